/*
 * Parses a pair of strings, using a NonParser for both the first and the second element.
 */
package com.drarator.aurora.ui.logic.stringparser;

public class UserAttributeParser extends PairParser<String,String> {
	@Override
	protected StringParser<String> createFirstParser() {
		return new NonParser();
	}

	@Override
	protected StringParser<String> createSecondParser() {
		return new NonParser();
	}
}
