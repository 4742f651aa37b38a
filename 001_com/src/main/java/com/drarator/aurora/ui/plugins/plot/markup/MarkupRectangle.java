/*
 * A markup rectangle with an optional fill, an optional outline and a line weight, drawn into a
 * local box of the size it is given. copyInto, writeExternal and readExternal carry the same three
 * fields after the superclass state, and the read order must match the write order. Each setter
 * calls notifyAppearanceChanged so the change is shown.
 */
package com.drarator.aurora.ui.plugins.plot.markup;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.geom.Rectangle2D;
import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;

public class MarkupRectangle extends MarkupShape implements MarkupShape.ForegroundColorShape, MarkupShape.BackgroundColorShape, MarkupShape.LineWeightShape, Externalizable {
	private float _lineWidth = 1.0f;
	private Color _foregroundColor;
	private Color _backgroundColor;

	private static final long serialVersionUID = 1L;

	@Override
	protected MarkupShape createInstance() {
		return new MarkupRectangle();
	}

	@Override
	protected void copyInto(MarkupShape copy) {
		super.copyInto(copy);
		MarkupRectangle rectCopy = (MarkupRectangle) copy;
		rectCopy._lineWidth = _lineWidth;
		rectCopy._foregroundColor = _foregroundColor;
		rectCopy._backgroundColor = _backgroundColor;
	}

	public float getLineWeight() {
		return _lineWidth;
	}
	
	public void setLineWeight(float lineWidth) {
		_lineWidth = lineWidth;
		notifyAppearanceChanged();
	}

	public Color getForegroundColor() {
		return _foregroundColor;
	}

	public void setForegroundColor(Color foregroundColor) {
		_foregroundColor = foregroundColor;
		notifyAppearanceChanged();
	}

	public Color getBackgroundColor() {
		return _backgroundColor;
	}

	public void setBackgroundColor(Color backgroundColor) {
		_backgroundColor = backgroundColor;
		notifyAppearanceChanged();
	}

	@Override
	protected void draw(Graphics2D g, Dimension size, boolean flipX, boolean flipY, boolean selected) {
		// The box is inset by half the line weight so a stroke centred on the edge stays inside
		// the size: weight 4 and size 100x50 give a rectangle at (2,2), 96 by 46.
		Rectangle2D shape = new Rectangle2D.Double(getLineWeight() / 2f, getLineWeight() / 2f, size.width - getLineWeight(), size.height - getLineWeight());
		if (getBackgroundColor() != null) {
			g.setColor(getBackgroundColor());
			g.fill(shape);
		}
		if (getForegroundColor() != null) {
			g.setColor(getForegroundColor());
			// A weight of zero or less keeps whatever stroke g already has.
			if (getLineWeight() > 0) {
				g.setStroke(new BasicStroke(getLineWeight()));
			}
			g.draw(shape);
		}
	}

	/**
	 * Hit test in the shape's local coordinates. Hollow: a 5-pixel band each side of the edge, so
	 * size 100x50 gives outer (-5,-5,110,60) and inner (5,5,90,40); (2,25) hits and (50,25)
	 * misses. Filled: any point in the box hits.
	 */
	public boolean contains(int x, int y, Dimension size, boolean flipX, boolean flipY, boolean selected) {
		if (getBackgroundColor() == null) {
			//hollow rectangle: click must be within 5 pixels of one of the sides
			Rectangle outer = new Rectangle(-5, -5, size.width + 10, size.height + 10);
			Rectangle inner = new Rectangle(5, 5, size.width - 10, size.height - 10);
			if (outer.contains(x, y) && !inner.contains(x, y)) return true;
		} else {
			if (new Rectangle(0, 0, size.width, size.height).contains(x, y)) return true;
		}
		
		return false;
	}
	
	public void writeExternal(ObjectOutput out) throws IOException {
		super.writeExternal(out);
		// The float is boxed to a Float, which readExternal casts back.
		out.writeObject(_lineWidth);
		out.writeObject(_foregroundColor);
		out.writeObject(_backgroundColor);
	}

	public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
		super.readExternal(in);
		_lineWidth = (Float) in.readObject();
		_foregroundColor = (Color) in.readObject();
		_backgroundColor = (Color) in.readObject();
	}
	
}
