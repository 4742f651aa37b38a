/*
 * Maps weekday text to the value that ShaiCalendar.getWeekdayFromText returns, with blank input
 * giving null. format only accepts Integer values and names them through ShaiCalendar, returning
 * null for anything else.
 */
package com.drarator.aurora.ui.logic.stringparser;

import com.drarator.aurora.util.ShaiCalendar;

import java.text.ParseException;

public class WeekdayParserIntVal extends StringParser<Object> {
	@Override
	public Object parse(String str, StringParserContext context) throws ParseException {
		if (str == null || "".equals(str.trim())) {
			return null;
		}
		return ShaiCalendar.getWeekdayFromText(str);
	}

	@Override
	public String format(Object val, StringParserContext context) {
		if (val == null || !(val instanceof Integer)) {
			return null;
		}
		
		return ShaiCalendar.getWeekdayName((Integer) val);
	}

	@Override
	public String getExpectation(StringParserContext context) {
		return "Monday/Tuesday/Wednesday/Thursday/Friday/Saturday/Sunday";
	}
}
