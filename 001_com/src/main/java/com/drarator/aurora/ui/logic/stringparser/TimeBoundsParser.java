/*
 * Converts between text such as "15:00-15:50" or "15" and TimeBounds values held in hours. parse
 * splits on "-" into at most two times, and each time is "hh" or "hh:mm" with hours 0–24 and
 * minutes 0–59. For example, "15:30-16" gives TimeBounds(15.5, 16.0). format turns hours back into
 * minutes for TimeTextField, giving "start" or "start-end".
 */
package com.drarator.aurora.ui.logic.stringparser;

import com.drarator.aurora.ui.view.helpers.TimeTextField;
import com.drarator.aurora.util.AuroraUtil;
import com.drarator.aurora.util.bounds.TimeBounds;

import java.text.ParseException;

public class TimeBoundsParser extends StringParser<TimeBounds> {

	@Override
	public TimeBounds parse(String str, StringParserContext context) throws ParseException {
		// Blank input means no value and gives null, while non-blank input that cannot be parsed
		// raises a ParseException at offset 0.
		if (str == null || "".equals(str.trim())) return null;
		
		TimeBounds timeBounds = parse(str);
		if (timeBounds == null) {
			throw new ParseException("Invalid input: " + str, 0);
		}
		
		return timeBounds;
	}
	
	@Override
	public String format(TimeBounds timeBounds, StringParserContext context) {
		return format(timeBounds);
	}

	@Override
	public String getExpectation(StringParserContext context) {
		return "a time range, e.g. \"15:00-15:50\" or \"15:00\"";
	}
	
	public String format(TimeBounds timeBounds) {
		if (timeBounds == null) return null;
		
		String startStr = TimeTextField.getTimeText(getMinutes(timeBounds.getStart()), false);
		// Hours are multiplied by 60 (15.5 becomes 930.0) because getTimeText takes minutes. A
		// null end prints only the start.
		Double end = getMinutes(timeBounds.getEnd());
		if (end == null) return startStr;
		String endStr = TimeTextField.getTimeText(end, false);
		return String.format("%s-%s", startStr, endStr);
	}
	
	protected Double getMinutes(Double hourVal) {
		if (hourVal == null) return null;
		return hourVal * 60;
	}
	
	// Parses the given string and returns a TimeBounds object that represents the string. If
	// the string is illegal, null is returned
	public static TimeBounds parseTimeBounds(String str) {
		// String.split drops trailing empty parts, so "15-" yields one part and is read as a start
		// time with no end.
		String[] strParts = str.split("-");
		if (strParts.length > 2) return null;
		
		Double time1 = parseTime(strParts[0]);
		if (time1 == null) return null;
		if (strParts.length == 1) return new TimeBounds(time1, null);
		
		Double time2 = parseTime(strParts[1]);
		return time2 == null ? null : new TimeBounds(time1, time2);
	}
	
	public TimeBounds parse(String str) {
		return parseTimeBounds(str);
	}

	private static Double parseTime(String str) {
		// A time string can be "hh:mm" or just "hh". If the latter, then mm = 00.
		String[] strParts = str.split(":");
		if (strParts.length == 1)
			return parseNumber(str, 0, 24);

		if (strParts.length != 2 || 
			!AuroraUtil.isInteger(strParts[0]) || !AuroraUtil.isInteger(strParts[1]))
			return null;
		
		Double hours = parseNumber(strParts[0], 0, 24);
		if (hours == null) return null;
		
		Double minutes = parseNumber(strParts[1], 0, 59);
		// The minutes become a fraction of an hour, for example 15:45 gives 15 + 45/60 = 15.75.
		return minutes == null ? null : hours + (minutes / 60);
	}

	private static Double parseNumber(String str, int minVal, int maxVal) {
		if (!AuroraUtil.isInteger(str)) {
			return null;
		}
		
		int intVal = Integer.parseInt(str);
		return (intVal < minVal || intVal > maxVal) ? null : Double.valueOf((double) intVal);
	}
}
