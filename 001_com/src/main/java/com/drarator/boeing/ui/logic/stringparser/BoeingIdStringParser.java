/*
 * Converts between text and IdString, wrapping the raw text with a null first argument when
 * parsing and using toString when formatting.
 */
package com.drarator.boeing.ui.logic.stringparser;

import com.drarator.aurora.ui.logic.stringparser.StringParser;
import com.drarator.aurora.ui.logic.stringparser.StringParserContext;
import com.drarator.boeing.model.elements.properties.IdString;

import java.text.ParseException;

public class BoeingIdStringParser extends StringParser<IdString>
{
	@Override
	public IdString parse(String str, StringParserContext context)
			throws ParseException
	{
		return new IdString(null, str);
	}

	@Override
	public String format(IdString val, StringParserContext context)
	{
		// Null formats as an empty string.
		return (val == null ? "" : val.toString());
	}

	@Override
	public String getExpectation(StringParserContext context) {
		// Returns null instead of a description of the expected input.
		return null;
	}

}
