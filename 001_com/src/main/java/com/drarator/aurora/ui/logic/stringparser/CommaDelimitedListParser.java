/*
 * Gives the list parser a comma separator and builds its expectation text from the element
 * parser's own expectation.
 */
package com.drarator.aurora.ui.logic.stringparser;

public class CommaDelimitedListParser<T> extends ListParser<T> {

	public CommaDelimitedListParser() {
		super(",");
	}

	@Override
	public String getExpectation(StringParserContext context) {
		return "Comma separated list of " + getSingleParser().getExpectation(context);
	}
}
