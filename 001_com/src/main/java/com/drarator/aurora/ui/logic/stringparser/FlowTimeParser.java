/*
 * Converts between a count of seconds and text of the form "days hours:minutes". On input the days
 * part and the hours part are optional. Formatting rounds to whole minutes and pads each part to
 * at least two digits.
 */
package com.drarator.aurora.ui.logic.stringparser;

import java.text.ParseException;

public class FlowTimeParser extends StringParser<Integer> {

	@Override
	public Integer parse(String str, StringParserContext context) throws ParseException {
		if ("".equals(str))
			return null;

		// Splitting on single spaces means input such as "1  02:00" with two spaces gives three
		// parts and is rejected.
		String[] strings = str.trim().split(" ");

		String dayString;
		String hourMinString;
		String hourString;
		String minString;

		if (strings.length == 2) {
			dayString = strings[0];
			hourMinString = strings[1];
		} else if (strings.length == 1) {
			dayString = "0";
			hourMinString = strings[0];
		} else {
			throw new ParseException("Invalid format", 0);
		}

		strings = hourMinString.split(":");

		if (strings.length == 1) {
			hourString = "0";
			minString = strings[0];
		} else if (strings.length == 2) {
			hourString = strings[0];
			minString = strings[1];
		} else {
			throw new ParseException("Invalid format", 0);
		}

		try {
			int days = Integer.parseInt(dayString);
			int hours = Integer.parseInt(hourString);
			int mins = Integer.parseInt(minString);
			// E.g. "1 02:30" gives 86400 + 7200 + 1800 = 95400 seconds.
			return days * 24 * 60 * 60 + hours * 60 * 60 + mins * 60;
		} catch (NumberFormatException e) {
			throw new ParseException("Invalid format", 0);
		}
	}

	@Override
	public String format(Integer val, StringParserContext context) {
		return getFlowTimeFromSeconds(val);
	}

	public static String getFlowTimeFromSeconds(Integer val) {
		if (val == null) {
			return "";
		}

		int days = (val / 24 / 60 / 60);
		
		int hours = (val / 60 / 60);
		hours -= (days * 24);
		
		double doubleMins = val / 60.0;
		// Minutes are rounded from the full count of seconds, and the whole days and hours are
		// then subtracted. E.g. 3599 s gives 0 hours and 60 minutes, which the carry below turns
		// into 01:00.
		int roundedMins = (int) Math.round(doubleMins);
		roundedMins -= (days * 24 * 60 + hours * 60);
		
		
		if (roundedMins == 60) {
			hours++;
			roundedMins = 0;
			if (hours == 24) {
				days++;
				hours = 0;
			}
		}

		return String.format("%02d %02d:%02d", days, hours, roundedMins);
	}
	
	@Override
	public String getExpectation(StringParserContext context) {
		return new StringBuilder()
				.append("number in the format ").append(format(2880, context))
				.toString();
	}
}
