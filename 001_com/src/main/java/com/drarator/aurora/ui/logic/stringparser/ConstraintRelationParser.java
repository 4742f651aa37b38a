/*
 * Parses and formats a constraint relation, accepting text that exactly matches either a relation
 * string or a constraint type string.
 */
package com.drarator.aurora.ui.logic.stringparser;

import com.drarator.aurora.model.elements.properties.ConstraintProperties;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;

public class ConstraintRelationParser extends StringParser<String> {
	
	@Override
	public String parse(String str, StringParserContext context)
			throws ParseException {
		// The trim only serves the blank check; matching uses the text as given.
		if("".equals(str.trim())){
			throw new ParseException("Empty String is not allowed", 0);
		}
		if(ConstraintProperties.TemporalConstraintProperties.RELATION_STRINGS.contains(str) || ConstraintProperties.TemporalConstraintProperties.TYPE_STRINGS.contains(str)){
			return str;
		} else {
			throw new ParseException("Not a possible constraint value" ,0);
		}
	}
	
	@Override
	public String format(String val, StringParserContext context) {
		return val == null ? "" : val;
	}

	/**
	 * Lists the relation strings followed by the type strings as one bracketed list.
	 */
	public String getExpectation(StringParserContext context) {
		List<String> possibleRelations = new ArrayList<String>();
		possibleRelations.addAll(ConstraintProperties.TemporalConstraintProperties.RELATION_STRINGS);
		possibleRelations.addAll(ConstraintProperties.TemporalConstraintProperties.TYPE_STRINGS);
		return possibleRelations.toString();
	}

}
