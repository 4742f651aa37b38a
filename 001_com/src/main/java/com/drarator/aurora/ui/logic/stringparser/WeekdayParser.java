/*
 * Parses a weekday through the enumeration parser, always using the all_days constraint, and then
 * turns the matched value into its long weekday name.
 */
package com.drarator.aurora.ui.logic.stringparser;

import com.drarator.aurora.ui.view.dynamicslots.WeekdayWidget;

import java.text.ParseException;

public class WeekdayParser extends EnumerationParser {
	public static final String WEEKDAY_MARKER = "all_days";
	
	public WeekdayParser() {
		_constraint = WEEKDAY_MARKER;
	}
	
	@Override
	public void setConstraint(String constraint) {
		// The argument is ignored, so the constraint always stays WEEKDAY_MARKER.
		super.setConstraint(WEEKDAY_MARKER);
	}
	
	@Override
	public Object parse(String str, StringParserContext context)
			throws ParseException {
		
		String value = (String) super.parse(str, context);
		value = WeekdayWidget.getLongWeekdayName(value);
		return value;
	}
}
