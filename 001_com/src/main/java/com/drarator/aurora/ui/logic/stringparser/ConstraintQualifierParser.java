/*
 * Parses and formats a constraint qualifier, accepting only text that exactly matches one of the
 * temporal qualifier strings.
 */
package com.drarator.aurora.ui.logic.stringparser;

import com.drarator.aurora.model.elements.properties.ConstraintProperties;

import java.text.ParseException;

public class ConstraintQualifierParser extends StringParser<String> {
	
	/**
	 * The trim only serves the blank check; matching uses the text as given.
	 */
	public String parse(String str, StringParserContext context) throws ParseException {
		if("".equals(str.trim())){
			throw new ParseException("Empty String is not allowed", 0);
		}
		if(ConstraintProperties.TemporalConstraintProperties.QUALIFIER_STRINGS.contains(str)){
			return str;
		} else {
			throw new ParseException("Not a possible constraint value" ,0);
		}
	}

	/**
	 * A null qualifier formats as an empty string.
	 */
	@Override
	public String format(String val, StringParserContext context) {
		return val == null ? "" : val;
	}
	
	@Override
	public String getExpectation(StringParserContext context) {
		return ConstraintProperties.TemporalConstraintProperties.QUALIFIER_STRINGS.toString();
	}

}
