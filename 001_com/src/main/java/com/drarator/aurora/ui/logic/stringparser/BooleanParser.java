/*
 * Parses text into a Boolean after trimming it, matching "true" or "false" case-insensitively.
 * Null or blank text yields false, and any other text throws a ParseException at offset 0.
 * Formatting turns null into "", which parses back as false.
 */
package com.drarator.aurora.ui.logic.stringparser;

import com.google.common.collect.Lists;

import java.text.ParseException;
import java.util.List;

public class BooleanParser extends StringParser<Boolean>
{

	@Override
	public Boolean parse(String text, StringParserContext context) throws ParseException
	{
		if (text == null || "".equals(text.trim()))
		{
			return false;
		}
		if ("false".equalsIgnoreCase(text.trim()))
		{
			return false;
		}
		else if ("true".equalsIgnoreCase(text.trim()))
		{
			return true;
		}
		else
		{
			throw new ParseException("Unparseable boolean: " + text, 0);
		}
	}

	@Override
	public String format(Boolean val, StringParserContext context)
	{
		return val == null ? "" : val.toString();
	}

	@Override
	public String getExpectation(StringParserContext context)
	{
		return "\"true\" or \"false\"";
	}

	@Override
	public List<String> getDefaultOptions()
	{
		return Lists.newArrayList(Boolean.TRUE.toString(), Boolean.FALSE.toString());
	}

}
