/*
 * Answers height and width ratios by handing each to its own replaceable calculator, so height and
 * width can follow different sizing rules. Height queries reach only the height calculator's
 * getHeightRatio, and width queries reach only the width calculator's getWidthRatio.
 */
package com.drarator.aurora.ui.logic.graph.newlayout.sizing;

import com.drarator.aurora.ui.logic.element.Arrangeable;

public class ConfigurableSizeCalculator implements ArrangeableSizeCalculator
{
	protected ArrangeableSizeCalculator _heightCalculator;
	protected ArrangeableSizeCalculator _widthCalculator;
 
	public ConfigurableSizeCalculator()
	{
		// One shared ConstantSizeCalculator serves both directions, so every element gets 1.0 for
		// height and width until a setter replaces either calculator.
		_heightCalculator =
		_widthCalculator = new ConstantSizeCalculator();
	}
	
    public ConfigurableSizeCalculator(
            ArrangeableSizeCalculator heightCalculator, 
            ArrangeableSizeCalculator widthCalculator)
    {
        // Both calculators are stored unchecked and must be non-null before a ratio is requested.
        _heightCalculator = heightCalculator;
        _widthCalculator = widthCalculator;
    }

    @Override
	public double getHeightRatio(Arrangeable el)
	{
	    return _heightCalculator.getHeightRatio(el);
	}

    @Override
	public double getWidthRatio(Arrangeable el)
	{
	    return _widthCalculator.getWidthRatio(el);
	}

	public ArrangeableSizeCalculator getHeightCalculator() {
		return _heightCalculator;
	}

	public void setHeightCalculator(ArrangeableSizeCalculator heightCalculator) {
		this._heightCalculator = heightCalculator;
	}

	public ArrangeableSizeCalculator getWidthCalculator() {
		return _widthCalculator;
	}

	public void setWidthCalculator(ArrangeableSizeCalculator widthCalculator) {
		this._widthCalculator = widthCalculator;
	}

}
