package com.drarator.aurora.ui.plugins.plot.component;

import java.awt.Graphics;
import java.awt.Rectangle;
import java.util.List;

/**
 * Decorators allow model elements to be decorated with other types of painting before the item is 
 * painted on the screen.
 */
public interface PlotElementDecorator 
{
	/**
	 * Called with every bounds rectangle of the element, so one decorator can paint several
	 * rectangles for one element.
	 */
	public void paint( Graphics g, PlotElement element, List<Rectangle> boundsList );
}
