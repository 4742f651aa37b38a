package com.drarator.aurora.ui.logic.stringparser;

/**
	A DurationParser that shows day durations in hours.
	<p/>
	getModelToViewFactor() is overridden to return 24, and the units are set to hours.
*/
public class DayDurationAsHourDurationParser extends DurationParser {

	// Constructors
	
	public DayDurationAsHourDurationParser() {
		_units = DurationUnit.HOURS;
	}
	
	// Protected Methods
	
	@Override
	protected double getModelToViewFactor() {
		// The model holds days and the view hours, e.g. 1.5 days is shown as 36.
		return 24;
	}
	
	// Public Methods
	
	@Override
	public String getExpectation(StringParserContext context) {
		return super.getExpectation(context) + " (in decimal hours)";
	}
	
}
