/*
 * Arrangeable adapter for a cluster of layer nodes in which relative size follows absolute size.
 * Setting the absolute height or width also sets the matching relative value. The relative width
 * is cached in _relativeWidth, so getRelativeWidth returns it rounded to an int. Both scale-factor
 * getters return the constant 1.
 */
package com.drarator.aurora.ui.plugins.pert.logic;

import com.drarator.aurora.ui.plugins.plot.logic.ArrangeablePlotEntity;
import com.drarator.aurora.ui.view.hierarchy.UiLayerNodeIdentifier;

import java.util.List;

public class ClusterArrangeableAdapter extends PertArrangeableAdapter {

	List<UiLayerNodeIdentifier> _cluster;
	double _heightScaleFactor = 1;
	double _widthScaleFactor = 1;
	double _relativeWidth = 1;
	
	public ClusterArrangeableAdapter(List<UiLayerNodeIdentifier> cluster, ArrangeablePlotEntity entity, Object qualifier) {
		super(entity, qualifier);
		_cluster = cluster;
	}

	@Override
	public void setAbsoluteHeight(double absoluteHeight)
	{
		super.setAbsoluteHeight(absoluteHeight);
		// Relative height takes the same value as the absolute height.
		setRelativeHeight(absoluteHeight);
	}
	
	@Override
	public void setAbsoluteWidth(double absoluteWidth)
	{
		super.setAbsoluteWidth(absoluteWidth);
		setRelativeWidth(absoluteWidth);
	}
	
	public void setWidthScaleFactor(double widthScaleFactor)
	{
		_widthScaleFactor = widthScaleFactor;
	}
	
	/**
	 * Returns 1 whatever setWidthScaleFactor stored in _widthScaleFactor.
	 */
	@Override
	public double getWidthScaleFactor()
	{
		return 1;
	}

	public void setHeightScaleFactor(double heightScaleFactor)
	{
		// not used for now
	}
	
	@Override
	public double getHeightScaleFactor()
	{
		// not used for now
		return 1;
	}
	
	@Override
	public void setRelativeWidth(double axisWidth)
	{
		super.setRelativeWidth(axisWidth);
		_relativeWidth = axisWidth;
	}
	
	/**
	 * Math.round rounds halves up, so a stored 12.5 becomes 13.
	 */
	@Override
	public int getRelativeWidth()
	{
		// Reads _relativeWidth, which setRelativeWidth keeps current.
		return (int)Math.round(_relativeWidth);
	}

	@Override
	public void setPosition(double x, double y)
	{
		super.setPosition(x, y);
	}
}
