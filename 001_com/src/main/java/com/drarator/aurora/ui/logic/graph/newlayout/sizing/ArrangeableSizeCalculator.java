package com.drarator.aurora.ui.logic.graph.newlayout.sizing;

import com.drarator.aurora.ui.logic.element.Arrangeable;

/**
 * A ratio of 1.0 means exactly one unit size; implementations may answer height and width
 * independently for the same element.
 */
public interface ArrangeableSizeCalculator
{
	/** @return the relative height of the arrangeable, relative to the "unit size" */
	public double getHeightRatio(Arrangeable el);
	/** @return the relative width of the arrangeable, relative to the "unit size" */
	public double getWidthRatio(Arrangeable el);
}
