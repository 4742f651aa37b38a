/*
 * Writes Date values as "MM/dd/yyyy" text and parses text back, accepting two-digit or four-digit
 * years. A null date formats as an empty string, and blank text parses to null.
 */
package com.drarator.aurora.ui.logic.stringparser;

import java.text.ParseException;
import java.util.Date;

/**
 * Parses the String representation of Date instances.
 */
public class DateParser extends StringParser<Date> {
	
	public static final String DATE_FORMAT_STRING = "MM/dd/yyyy";
	
	// Member Variables
	
	private final SafeSimpleDateFormat DATE_FORMAT = new SafeSimpleDateFormat(DATE_FORMAT_STRING);
	/**
	 * Parsing tries "MM/dd/yy" with "MM/dd/yyyy" as the alternative, while output always comes
	 * from DATE_FORMAT.
	 */
	private final SafeSimpleDateFormat DATE_PARSER = new AlternativeParserDateFormat("MM/dd/yy", "MM/dd/yyyy");

	// Public Methods
	
	@Override
	public String format(Date val, StringParserContext context) {
		if (val == null) {
			return "";
		}
		return DATE_FORMAT.format(val);
	}

	@Override
	public String getExpectation(StringParserContext context) {
		Date sampleDate = StringParserPreferences.SAMPLE_DATE;
		return "date in the format " + DATE_FORMAT.format(sampleDate);
	}
	
	@Override
	public Date parse(String str, StringParserContext context) throws ParseException {
		// Whitespace is trimmed before the empty check, so whitespace-only input also yields null.
		str = str.trim();
		if ("".equals(str)) {
			return null;
		}
		return DATE_PARSER.parse(str);
	}
}
