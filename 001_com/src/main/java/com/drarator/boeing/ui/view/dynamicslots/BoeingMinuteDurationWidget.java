/*
 * Sets up the base duration widget with a conversion factor of 1, where the hour variant uses 60.
 */
package com.drarator.boeing.ui.view.dynamicslots;

public class BoeingMinuteDurationWidget extends BoeingDurationWidget
{
	public static final double CONV_FACTOR = 1;

	public BoeingMinuteDurationWidget()
	{
		super(CONV_FACTOR, false);
	}

}
