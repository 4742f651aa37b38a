package com.drarator.aurora.ui.logic.stringparser;

/**
 * A ListParser that delimits its string representation with semicolons (';')
 * @param <T> The type of elements in the list that this parser parses
 */
public class SemicolonDelimitedListParser<T> extends ListParser<T> {


	public SemicolonDelimitedListParser() {
		// The semicolon is handed to ListParser, which uses it both for splitting on parse and
		// joining on format.
		super(";");
	}


	@Override
	/**
	 * Overrides the ListParser implementation to state that the list consists of elements separated by semicolons
	 */
	public String getExpectation(StringParserContext context) {
		// The wording is built from the element parser's expectation, so it changes whenever
		// getSingleParser() returns a different parser.
		return "Semicolon separated list of " + getSingleParser().getExpectation(context);
	}
}
