/*
 * Maps axis values to horizontal pixels for a PERT plot as (value − min) × scale and back,
 * widening the min/max range on the fly when a value outside it is located. Extents come from
 * PertXExtentsCalculator instances registered per PERT panel; pack replaces min and max with the
 * union of their results, while resetMinMax zeroes them. Scale changes and range growth post an
 * X-axis PlotNeedsRescaleEvent so listeners re-layout, and getSize turns the range into a pixel
 * width with a minimum span.
 */
package com.drarator.aurora.ui.plugins.pert.logic;

import com.google.common.base.Preconditions;
import com.google.common.collect.Lists;
import com.drarator.aurora.ui.plugins.pert.component.PertPlotPanel;
import com.drarator.aurora.ui.plugins.plot.component.AbstractPlotPlugin;
import com.drarator.aurora.ui.plugins.plot.config.DefaultDefinitions;
import com.drarator.aurora.ui.plugins.plot.events.PlotConfigEvent;
import com.drarator.aurora.ui.plugins.plot.events.PlotEventHandler;
import com.drarator.aurora.ui.plugins.plot.events.PlotNeedsRescaleEvent;
import com.drarator.aurora.ui.plugins.plot.logic.AxisLogic;
import com.drarator.aurora.ui.plugins.plot.logic.ScreenRange;

import java.util.List;

public class PertXAxisLogic extends AxisLogic<Double>
{
	/**
	 * Pixels per axis unit.
	 */
	double _scale = 1;
    /**
     * _min and _max start at 0 and change only through pack, resetMinMax or growth while locating
     * a value.
     */
    double _min = 0;
    double _max = 0;

    private boolean _updateImmediately = false;
    /**
     * One calculator per PERT panel sharing this axis; pack needs at least one.
     */
    private final List<PertXExtentsCalculator> _extentsCalcs =
    		Lists.newArrayList();

    // TODO: maybe this should be based on the scale? Or not even here
    // TODO: should this be configurable?
    private static final int PLOT_EDGE_BUFFER = 15;

    public PertXAxisLogic(PlotEventHandler eventHandler)
	{
		super(eventHandler);
	}
    
    public void setScale(double scale)
    {
    	// An infinite scale is clamped to Double.MAX_VALUE, and this event always asks for an
    	// immediate update, unlike growth events.
    	_scale = Double.isInfinite(scale) ? Double.MAX_VALUE : scale;
    	postEvent(new PlotNeedsRescaleEvent(PlotConfigEvent.WhichAxis.X, true));
    }

    public double getScale()
    {
        return _scale;
    }

    /**
     * Sets whether the rescale events posted when the axis grows
     * ask for an immediate update.
     */
	public void setUpdateImmediately(boolean updateImmediately)
	{
		_updateImmediately = updateImmediately;
	}

	public int getScreenLocation(Double obj, boolean isStart)
	{
		// The isStart flag is ignored, and every lookup here may grow the range.
		return getScreenLocationWithResizeOption(obj, true);
	}

	public int getScreenLocationWithResizeOption(Double obj, boolean shouldResize)
    {
        double val = obj;
        if (shouldResize)
        {
        	// A value outside the range pushes that edge past it by PLOT_EDGE_BUFFER × _scale,
        	// posts a rescale, then recurses without resizing to get the pixel. With _min 0, scale
        	// 2 and value -10, _min becomes -40 and the result is (−10 + 40) × 2 = 60.
        	if (val < _min)
        	{
        		// TODO: need to write test for this
        		_min = val - (PLOT_EDGE_BUFFER * _scale);
        		postEvent(new PlotNeedsRescaleEvent(PlotConfigEvent.WhichAxis.X, _updateImmediately));
        		return getScreenLocationWithResizeOption(obj, false);
        	}
        	else if (val > _max)
        	{
        		// TODO: need to write test for this
        		_max = val + (PLOT_EDGE_BUFFER * _scale);
        		postEvent(new PlotNeedsRescaleEvent(PlotConfigEvent.WhichAxis.X, _updateImmediately));
        		return getScreenLocationWithResizeOption(obj, false);
        	}
        }
        return (int)((val - _min) * _scale);
    }

	@Override
	public boolean isValidLocation(Double location)
	{
		// TODO: anything else?
		return true;
	}

	@Override
	public ScreenRange getScreenRange(Double obj)
	{
		return new ScreenRange(getScreenLocation(obj), 0);
	}

    public Double getAxisLocation(int px)
	{
    	// Inverse of the pixel mapping: with _min -40 and scale 2, pixel 60 gives 60/2 − 40 = −10.
    	return new Double((double)px / _scale + _min);
    }

    public int getSize()
    {
    	double diff = _max-_min;
    	double minDiff = DefaultDefinitions.getInstance()
    					.getDefaultPertPlotElementSize().width + 2*PLOT_EDGE_BUFFER;
    	// The span never drops below one default element width plus two edge buffers, so an empty
    	// or reset range still has width: min 0, max 50, element width 100 and scale 2 give
    	// max(50, 130) × 2 = 260 pixels.
    	if (diff < minDiff)
    	{
    		diff = minDiff;
    	}
        return (int)((_scale*(diff)));
    }

    @Override
	public void changeScale(double percent)
	{
    	// percent acts as a factor, so 1.1 enlarges by a tenth; routing through setScale keeps the
    	// clamp and the event.
    	setScale(_scale * percent);
	}

    public void configureForPlot(PertPlotPanel panel)
    {
    	_extentsCalcs.add(panel.getXExtentsCalculator());
    }

    @Override
    public void configureForPlugin(AbstractPlotPlugin otherPlot)
    {
        super.configureForPlugin(otherPlot);
        // Only PERT panels contribute extents; other plugins get just the superclass setup.
        if (otherPlot.getPlotPanel() instanceof PertPlotPanel)
        {
            final PertPlotPanel pertPanel = (PertPlotPanel)otherPlot.getPlotPanel();
            _extentsCalcs.add(pertPanel.getXExtentsCalculator());
        }
    }

    @Override
    public void deconfigureForPlugin(AbstractPlotPlugin otherPlot)
    {
        super.deconfigureForPlugin(otherPlot);
        if (otherPlot.getPlotPanel() instanceof PertPlotPanel)
        {
            final PertPlotPanel pertPanel = (PertPlotPanel)otherPlot.getPlotPanel();
            // List.remove drops the first element equal to the panel's calculator, so removal
            // relies on getXExtentsCalculator returning an equal object.
            _extentsCalcs.remove(pertPanel.getXExtentsCalculator());
        }
    }

    public void pack()
    {
    	// Fails with IllegalStateException when no panel has been registered.
    	Preconditions.checkState(!_extentsCalcs.isEmpty());
    	// Before doing this, reset the min end the max.
    	double min = Double.MAX_VALUE;
		double max = -Double.MAX_VALUE;
    	// The range is replaced rather than widened, so it can shrink to the union of all
    	// calculators' extents.
    	for (final PertXExtentsCalculator calc : _extentsCalcs)
    	{
    		PertXExtentsCalculator.Extents extents = calc.calculate();
        	min = Math.min(min, extents.min);
        	max = Math.max(max, extents.max);
    	}
    	_min = min;
    	_max = max;
    }
    
    public void resetMinMax()
    {
    	_min = 0;
        _max = 0;
    }
    
    public double getMin()
    {
    	return _min;
    }
    
    public double getMax()
    {
    	return _max;
    }

	public Double getAxisLocationFromOffset(Double location, Object offset)
	{
		// The offset is a plain difference of axis values.
		Double pertOffset = (Double)offset;
		return location + pertOffset;
	}

	public Object getAxisOffset(Double location1, Double location2)
	{
		// getAxisLocationFromOffset undoes this: locations 5 and 8 give 3, and 5 + 3 = 8.
		return location2 - location1;
	}

    @Override
    public PlotConfigEvent.WhichAxis getWhichAxis()
    {
        return PlotConfigEvent.WhichAxis.X;
    }
}
