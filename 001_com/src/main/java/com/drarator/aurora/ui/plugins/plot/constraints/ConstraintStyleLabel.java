/*
 * Swing label that previews a ConstraintStyle as a horizontal line across its full width, over an
 * optional filled background inside an optional one-pixel border.
 */
package com.drarator.aurora.ui.plugins.plot.constraints;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.Stroke;

import javax.swing.JLabel;

public class ConstraintStyleLabel extends JLabel {

	private static final long serialVersionUID = 3042833232822630206L;

	public ConstraintStyleLabel(ConstraintStyleFactory.ConstraintStyle cStyle, Color bgColor, Color borderColor) {
		_cStyle = cStyle;
		_bgColor = bgColor;
		_borderColor = borderColor;
	}

	public ConstraintStyleLabel(ConstraintStyleFactory.ConstraintStyle cStyle) {
		this(cStyle, null, null);
	}

	@Override
	public void paintComponent(Graphics g) {

		Graphics2D g2 = (Graphics2D) g;
		g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);

		if (_bgColor != null) {
			g.setColor(_bgColor);
			g.fillRect(0, 0, getWidth(), getHeight());
		}

		if (_borderColor != null) {
			g.setColor(_borderColor);
			// Subtracting one keeps the right and bottom edges inside the component.
			g.drawRect(0, 0, getWidth() - 1, getHeight() - 1);
		}

		g.setColor(_cStyle._color);
		int x1 = 0;
		int y1 = getHeight() / 2;
		int x2 = getWidth();
		int y2 = getHeight() / 2;
		// Every stroke draws the same mid-height line in the style's colour, so dash and dot
		// strokes overlap; with a height of 20 the line sits at y=10.
		for (Stroke stroke : _cStyle._strokes) {
			Graphics2D g2D = (Graphics2D) g;
			g2D.setStroke(stroke);
			g.drawLine(x1, y1, x2, y2);
		}
	}

	private final ConstraintStyleFactory.ConstraintStyle _cStyle;
	private final Color _bgColor;
	private final Color _borderColor;
}
