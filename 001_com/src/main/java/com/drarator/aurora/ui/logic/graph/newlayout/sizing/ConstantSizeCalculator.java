/*
 * Gives every element a height and width ratio of 1.0, exactly one unit size, whatever the
 * element.
 */
package com.drarator.aurora.ui.logic.graph.newlayout.sizing;

import com.drarator.aurora.ui.logic.element.Arrangeable;

public class ConstantSizeCalculator implements ArrangeableSizeCalculator
{
    @Override
	public double getHeightRatio(Arrangeable el)
	{
		return 1.0;
	}

    @Override
	public double getWidthRatio(Arrangeable el)
	{
		return 1.0;
	}
}
