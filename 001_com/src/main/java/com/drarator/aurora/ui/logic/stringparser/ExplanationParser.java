/*
 * Display-only parser that formats explanation text through the explanation formatter using the
 * data model. It reports that it cannot parse, and both parse and the expectation text throw if
 * called.
 */
package com.drarator.aurora.ui.logic.stringparser;

import com.drarator.aurora.ui.logic.ExplanationFormatter;

import java.text.ParseException;

public class ExplanationParser extends StringParser<String> {

	@Override
	public String format(String val, StringParserContext context) {
		return ExplanationFormatter.format(getDataModel(), val, false);
	}

	@Override
	public String parse(String str, StringParserContext context) throws ParseException {
		throw new UnsupportedOperationException("ExplanationParser.parse is not implemented");
	}
	
	@Override
	public boolean canParse(StringParserContext context) {
		return false;
	}
	
	@Override
	public String getExpectation(StringParserContext context) {
		throw new UnsupportedOperationException("ExplanationParser.getExpectation is not implemented");
	}
}
