/*
 * Parses and formats Duration values through a plain DoubleParser: text becomes a Double, which
 * subclasses map to a Duration, and formatting runs the same path in reverse.
 */
package com.drarator.aurora.ui.logic.stringparser;

import com.drarator.aurora.util.Duration;

import java.text.ParseException;

public abstract class DurationObjParser extends StringParser<Duration> {
	DoubleParser _parseHelper = new DoubleParser();
	
	@Override
	public Duration parse(String str, StringParserContext context) throws ParseException {
		// The empty string gives null from the helper, so the result is null instead of a
		// Duration.
		Double doubleVal = _parseHelper.parse(str, context);
		if (doubleVal == null)
			return null;
		else
			return fromDouble(doubleVal);
	}

	protected abstract Duration fromDouble(Double val);

	@Override
	public String format(Duration val, StringParserContext context) {
		Double doubleVal = toDouble(val);
		return _parseHelper.format(doubleVal, context);
	}

	protected abstract Double toDouble(Duration val);

	protected abstract String getTimeBasis();
	
	@Override
	public String getExpectation(StringParserContext context) {
		return "decimal time based in " + getTimeBasis() + ", e.g. 1.5";
	}
}
