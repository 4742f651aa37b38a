/*
 * Presents a numeric constraint importance as a boolean: parse maps true to 1.0 and false to 0.5,
 * and format maps any value above 0.9 back to "true", so both parsed values round-trip.
 */
package com.drarator.boeing.ui.logic.stringparser;

import com.drarator.aurora.ui.logic.stringparser.BooleanParser;
import com.drarator.aurora.ui.logic.stringparser.DoubleParser;
import com.drarator.aurora.ui.logic.stringparser.StringParserContext;

import java.text.ParseException;

public class BoeingConstraintImportanceParser extends DoubleParser
{
	private final BooleanParser booleanParser = new BooleanParser();
	
	@Override
	public Double parse(String str, StringParserContext context) throws ParseException
	{
		return booleanParser.parse(str, context) ? 1.0 : 0.5;
	}

	@Override
	public String format(Double val, StringParserContext context)
	{
		// Null formats as "false", the same as 0.5.
		if (val == null)
			val = 0.0;
		return val > 0.9 ? Boolean.TRUE.toString() : Boolean.FALSE.toString();
	}

	@Override
	public String getExpectation(StringParserContext context) {
		return booleanParser.getExpectation(context);
	}

}
