package com.drarator.aurora.ui.view.helpers;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;

import javax.swing.Icon;

/**
 * An icon that is a rectangle filled with one color (possibly transparent), for example a
 * legend swatch.
 */
public class ColorIcon implements Icon
{
	private final int _width;
	private final int _height;
	private final Color _color;

	/**
	 * A square icon.
	 */
	public ColorIcon(int size, Color color)
	{
		this(size, size, color);
	}

	public ColorIcon(int width, int height, Color color)
	{
		_width = width;
		_height = height;
		_color = color;
	}

	public Color getColor()
	{
		return _color;
	}

	@Override
	public void paintIcon(Component c, Graphics g, int x, int y)
	{
		// A null color paints nothing but keeps the icon's size, leaving a blank gap.
		if (_color == null)
			return;
		Color oldColor = g.getColor();
		g.setColor(_color);
		g.fillRect(x, y, _width, _height);
		// The previous color is restored because the same Graphics goes on painting the component.
		g.setColor(oldColor);
	}

	@Override
	public int getIconWidth()
	{
		return _width;
	}

	@Override
	public int getIconHeight()
	{
		return _height;
	}
}
