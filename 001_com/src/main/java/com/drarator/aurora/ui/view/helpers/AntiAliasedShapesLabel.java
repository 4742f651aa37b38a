package com.drarator.aurora.ui.view.helpers;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;

import javax.swing.JLabel;

/**
 * A label that paints with anti-aliased shapes, so the lines of HTML tables and borders in its
 * text look smooth.
 */
public class AntiAliasedShapesLabel extends JLabel
{
	private static final long serialVersionUID = 1L;

	public AntiAliasedShapesLabel()
	{
		super();
	}

	public AntiAliasedShapesLabel(String text)
	{
		super(text);
	}

	@Override
	protected void paintComponent(Graphics g)
	{
		// Hints are set on a copy, so the caller's Graphics keeps its own for whatever it paints
		// next; the copy is disposed even if painting throws.
		Graphics2D g2 = (Graphics2D)g.create();
		try
		{
			g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
			super.paintComponent(g2);
		}
		finally
		{
			g2.dispose();
		}
	}
}
