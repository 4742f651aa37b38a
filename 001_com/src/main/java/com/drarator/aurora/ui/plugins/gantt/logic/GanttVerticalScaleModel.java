package com.drarator.aurora.ui.plugins.gantt.logic;

import javax.swing.event.EventListenerList;

/**
 * Maintains the scale model that manages the spacing between Gantt stripes, 
 * as well as their height.
 */
public class GanttVerticalScaleModel 
{
	public static final int MIN_STRIPE_HEIGHT = 10;
	public static final int MAX_STRIPE_HEIGHT = 100;
	public static final int MIN_STRIPE_SPACING = 13;
	public static final int MAX_STRIPE_SPACING = 200;
	
	/**
	 * At this scale, the height and spacing match their default values 
	 * (10 and 13, respectively)
	 */
	private static final double DEFAULT_SCALE = 1;
	/**
	 * The height value of the stripes at the default scale
	 */
	public static final int DEFAULT_STRIPE_HEIGHT = 10;
	/**
	 * The spacing value of the stripes at the default scale
	 */
	public static final int DEFAULT_STRIPE_SPACING = 13;
	
	/**
	 * can be between 0 and Infinity
	 */
	private double _scale = DEFAULT_SCALE;
	
	/**
	 * The height of the stripe, at the default scale
	 */
	private double _unscaledHeight = DEFAULT_STRIPE_HEIGHT;
	/**
	 * The spacing between the stripe and other components above or below it, at the default scale
	 */
	private double _unscaledSpacing = DEFAULT_STRIPE_SPACING;
	
	private final EventListenerList _listenerList = new EventListenerList();
	
	/**
	 * 
	 * @param scale between 0 and Infinity
	 */
	public void setScale(double scale)
	{
		// Negative input is stored as 0; listeners are notified even when the value did not
		// change.
		_scale = Math.max(0., scale);
		for(GanttVerticalScaleListener listener : getScaleListener())
		{
			listener.verticalScaleChanged();
		}
	}
	
	public double getScale()
	{
		return _scale;
	}
	
	public void setScaledSpacing(double scaledSpacing)
	{
		// Dividing by a zero scale yields Infinity or NaN as the unscaled spacing.
		setUnscaledSpacing(scaledSpacing / _scale);
	}
	public int getScaledHeight()
	{
		// Never returns less than 1 pixel, even at scale 0; the cast truncates, so 0.95 * 10 gives
		// 9.
		return Math.max(1, (int) (_scale * _unscaledHeight));
	}

	public double getUnscaledSpacing()
	{
		return _unscaledSpacing;
	}
	public double getUnscaledHeight()
	{
		return _unscaledHeight;
	}

	public int getScaledSpacing()
	{
		return Math.max(1, (int) (_scale * _unscaledSpacing));
	}

	public void setUnscaledHeight(double unscaledHeight)
	{
		_unscaledHeight = unscaledHeight;
		for(GanttVerticalScaleListener listener : getScaleListener())
		{
			listener.verticalScaleChanged();
		}
	}
	
	public void setUnscaledSpacing(double unscaledSpacing)
	{
		_unscaledSpacing = unscaledSpacing;

		for(GanttVerticalScaleListener listener : getScaleListener())
		{
			listener.verticalScaleChanged();
		}
	}
	
	public boolean shouldHideTopAndBottomLabels()
	{
		if(getVisibleTopOrBottomLines() < 1)
		{
			return true;
		}
		return false;
	}
	public boolean shouldHideLeftAndRightLabels()
	{
		// Worked number: any scale below 1 with the default height of 10 truncates under 10 and
		// hides these labels.
		if(getScaledHeight() < DEFAULT_STRIPE_HEIGHT)
		{
			return true;
		}
		return false;
	}
	public int getVisibleTopOrBottomLines()
	{
		// Integer division: a scaled spacing of 25 with the default 13 gives one visible line, and
		// anything under 13 gives none.
		return (getScaledSpacing() / DEFAULT_STRIPE_SPACING);
	}
	
	
	/**
	 * Adds a listener to the list of objects interested in vertical scale changes
	 */
	public void addScaleListener(GanttVerticalScaleListener listener)
	{
		_listenerList.add(GanttVerticalScaleListener.class, listener);
	}
	
	/**
	 * Removes a listener from the list of objects interested in vertical scale changes
	 */
	public void removeScaleListener(GanttVerticalScaleListener listener)
	{
		_listenerList.remove(GanttVerticalScaleListener.class, listener);
	}

	
	
	/**
	 * Returns an array of all the scale listeners on this model. 
	 */
	private GanttVerticalScaleListener[] getScaleListener()
	{
		return _listenerList.getListeners(GanttVerticalScaleListener.class);
	}	
}
