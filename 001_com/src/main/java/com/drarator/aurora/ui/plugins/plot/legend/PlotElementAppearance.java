package com.drarator.aurora.ui.plugins.plot.legend;

import com.drarator.aurora.ui.plugins.plot.component.ShapeEnum;

import java.awt.Color;
import java.awt.Font;

/** Holds the colors, etc. used to draw a plot element in the legend. */
public class PlotElementAppearance {

	public Color   _bgColor;
	public Color   _borderColor;
	public int     _borderWidth;
	public boolean _roundedCorners;
	public ShapeEnum _shape;
	public Font    _textFont;
	public Color   _textColor;
	public boolean _grayscaleMode;
	public boolean _semicircleSides;
}
