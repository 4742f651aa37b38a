package com.drarator.aurora.ui.view.helpers;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.BorderFactory;
import javax.swing.CellRendererPane;
import javax.swing.JComponent;
import javax.swing.SwingUtilities;
import javax.swing.border.Border;

/**
 * A titled border whose title is a component (a check box, a link ...) instead of text. The
 * title component is painted on the top line of an etched border, and mouse clicks on it are
 * passed to it, so it stays usable.
 */
public class ComponentTitledBorder implements Border
{
	private static final int TITLE_OFFSET = 5;

	private final JComponent _titleComponent;
	private final JComponent _container;
	private final Border _border = BorderFactory.createEtchedBorder();
	/**
	 * Paints the title component without it being added to any container.
	 */
	private final CellRendererPane _rendererPane = new CellRendererPane();

	public ComponentTitledBorder(JComponent titleComponent, JComponent container)
	{
		_titleComponent = titleComponent;
		_container = container;
		MouseAdapter forwarder = new MouseAdapter()
		{
			@Override
			public void mouseClicked(MouseEvent e)
			{
				forward(e);
			}

			@Override
			public void mousePressed(MouseEvent e)
			{
				forward(e);
			}

			@Override
			public void mouseReleased(MouseEvent e)
			{
				forward(e);
			}
		};
		// The title component is not in the container, so it gets no mouse events of its own. Only
		// clicks, presses and releases are forwarded, not moves or hovers.
		_container.addMouseListener(forwarder);
	}

	/**
	 * Passes a mouse event inside the title area on to the title component.
	 */
	private void forward(MouseEvent e)
	{
		Rectangle titleBounds = getTitleBounds(_container);
		if (!titleBounds.contains(e.getPoint()))
			return;
		// Into the title component's coordinates. Example: a click at (12, 6) with the title at
		// (5, 0) becomes (7, 6).
		Point local = new Point(e.getX() - titleBounds.x, e.getY() - titleBounds.y);
		// The same bounds as when painted, so the component's own hit tests match what the user
		// sees.
		_titleComponent.setBounds(titleBounds);
		MouseEvent moved = new MouseEvent(_titleComponent, e.getID(), e.getWhen(), e.getModifiersEx(), local.x, local.y,
			e.getClickCount(), e.isPopupTrigger(), e.getButton());
		_titleComponent.dispatchEvent(moved);
		// Repaints the title so a changed state, such as a toggled check box, shows.
		_container.repaint(titleBounds);
	}

	private Rectangle getTitleBounds(Component c)
	{
		Dimension size = _titleComponent.getPreferredSize();
		// At 5 pixels from the left edge and at the top, in container coordinates.
		return new Rectangle(TITLE_OFFSET, 0, size.width, size.height);
	}

	@Override
	public void paintBorder(Component c, Graphics g, int x, int y, int width, int height)
	{
		Rectangle titleBounds = getTitleBounds(c);
		// The etched line runs through the middle of the title. Example: a title 20 high puts it
		// at y + 10 and makes the border 10 shorter.
		int borderTop = y + titleBounds.height / 2;
		_border.paintBorder(c, g, x, borderTop, width, height - (borderTop - y));
		Graphics titleGraphics = g.create(x + titleBounds.x, y + titleBounds.y, titleBounds.width, titleBounds.height);
		try
		{
			_titleComponent.setBounds(titleBounds);
			SwingUtilities.paintComponent(titleGraphics, _titleComponent, _rendererPane, 0, 0,
				titleBounds.width, titleBounds.height);
		}
		finally
		{
			titleGraphics.dispose();
		}
	}

	@Override
	public Insets getBorderInsets(Component c)
	{
		Insets insets = _border.getBorderInsets(c);
		Dimension size = _titleComponent.getPreferredSize();
		// The top inset is at least the title's height, so the content does not cover the title.
		return new Insets(Math.max(insets.top, size.height), insets.left, insets.bottom, insets.right);
	}

	/**
	 * The etched line starts halfway down the title, so the strips above it and beside the title
	 * are not painted.
	 */
	@Override
	public boolean isBorderOpaque()
	{
		return false;
	}

}
