package com.drarator.aurora.ui.logic.stringparser;

/**
 * Duration parser whose unit is hours and which shows the stored value
 * without any model-to-view conversion.
 */
public class HourDurationAsHoursParser extends DurationParser {

	public HourDurationAsHoursParser() {
		_units = DurationUnit.HOURS;
	}
	
	@Override
	protected double getModelToViewFactor() {
		return 1;
	}
}
