package com.drarator.aurora.ui.plugins.gantt.logic;

/**
 * The vertical scale consists of 2 scales: 
 * a height-scale, which affects the height of the stripes, and
 * a spacing-scale, which affects the spacing between the stripes.
 * 
 * Both are derived from a single "source of truth" scale, which is the one set directly by the user.
 * Above 1 only the spacing is scaled; below 1 the height is scaled first, and the spacing is
 * shortened afterwards.
 */
@Deprecated
public class GanttVerticalScaleManager
{
	private double _scale = 1;
	private double _spacingScale = _scale;
	private double _heightScale = _scale;
	
	
	/**
	 * Worked number: 1/13 - 0.4 is about -0.32, so this minimum is negative with the current
	 * constants.
	 */
	private static final double MIN_SPACING_SCALE = 
		1.0 / GanttVerticalScaleModel.MIN_STRIPE_SPACING - 
		GanttVerticalScaleManager.TOTAL_RANGE_BELOW_ONE_SPACING_NOT_SCALED;
	/**
	 * Worked number: 1/10 - 0.4 = -0.3; with the spacing minimum above, MIN_SCALE comes out at
	 * -0.3.
	 */
	private static final double MIN_HEIGHT_SCALE = 
		1.0 / GanttVerticalScaleModel.MIN_STRIPE_HEIGHT - 
		GanttVerticalScaleManager.TOTAL_RANGE_BELOW_ONE_HEIGHT_NOT_SCALED;
	/**
	 * The larger of the two minimums is kept, so neither the height nor the spacing scale is
	 * pushed below its own floor.
	 */
	private static final double MIN_SCALE = Math.max(MIN_SPACING_SCALE, MIN_HEIGHT_SCALE);
	
	/**
	 * Below 1, there is a range which is actually not scaled, but simply hidden.
	 */
	private static final double ONLY_SCALE_SPACING_RANGE_MIN_1 = 1;
	private static final double ONLY_SCALE_HEIGHT_RANGE_MIN = 0.6;
	private static final double ONLY_SCALE_SPACING_RANGE_MIN_2 = 0.2;
	/**
	 * TODO: make this a range; make the variable names describe it as a range
	 */
	private static final double TOTAL_RANGE_BELOW_ONE_SPACING_NOT_SCALED = 0.4;
	private static final double TOTAL_RANGE_BELOW_ONE_HEIGHT_NOT_SCALED = 
		ONLY_SCALE_SPACING_RANGE_MIN_1 - ONLY_SCALE_HEIGHT_RANGE_MIN;
	
	private static final double DEFAULT_LEAF_STRIPE_SPACING = 13;
	private static final double DEFAULT_LEAF_STRIPE_HEIGHT = 10;
	
	/**
	 * Clamps the proposed scale to MIN_SCALE and returns true only when the stored scale actually
	 * changed; the derived scales are left untouched otherwise.
	 */
	protected boolean updateScale(double proposedScale)
	{
		double origScale = _scale;
		if(proposedScale > MIN_SCALE)
		{
			_scale = proposedScale;
		}
		else if(_scale > MIN_SCALE)
		{
			_scale = MIN_SCALE;
		}
		boolean scaleChanged = _scale != origScale;
		if(scaleChanged)
		{
			// The proposed value, not the clamped _scale, selects the range here, so a clamped
			// request lands in the lowest branch.
			updateSpacingAndHeightScales(proposedScale);
		}
		return scaleChanged;
	}
	
	public boolean shouldHideTopAndBottomLabels()
	{
		if(_spacingScale < 1)
		{
			return true;
		}
		return false;
	}

	public boolean shouldHideLeftAndRightLabels()
	{
		if(_heightScale < 1)
		{
			return true;
		}
		return false;
	}
	
	public int getVisibleTopOrBottomLines()
	{
		return (int)(getSpacingScale());
	}

	protected double getScale()
	{
		return _scale;
	}
	protected double getSpacingScale()
	{
		return _spacingScale;
	}
	protected double getHeightScale()
	{
		return _heightScale;
	}

	private void updateSpacingAndHeightScales(double proposedScale)
	{
		// Ranges run from the top down: above 1 only spacing grows, from 0.6 to 1 only height
		// shrinks, from 0.2 to 0.6 spacing shrinks while height stays at 0.6.
		if(proposedScale > ONLY_SCALE_SPACING_RANGE_MIN_1)
		{
			_spacingScale = _scale;
			_heightScale = 1.0;
		}
		else if(proposedScale > ONLY_SCALE_HEIGHT_RANGE_MIN)
		{
			_spacingScale = 1.0;
			_heightScale = _scale;
		}
		else if(proposedScale > ONLY_SCALE_SPACING_RANGE_MIN_2)
		{
			// Worked number: a scale of 0.5 gives a spacing scale of 0.9 and keeps the height
			// scale at 0.6.
			_spacingScale = _scale + TOTAL_RANGE_BELOW_ONE_SPACING_NOT_SCALED;
			_heightScale = ONLY_SCALE_HEIGHT_RANGE_MIN;
		}
		else
		{
			_spacingScale = _scale + TOTAL_RANGE_BELOW_ONE_SPACING_NOT_SCALED;
			// Worked number: a scale of 0.1 gives 0.5 spacing and 0.5 height.
			_heightScale = _scale + TOTAL_RANGE_BELOW_ONE_HEIGHT_NOT_SCALED;
		}
	}
}
