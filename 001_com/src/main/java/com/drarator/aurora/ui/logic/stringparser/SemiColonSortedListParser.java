package com.drarator.aurora.ui.logic.stringparser;

/**
 * A parser for sorted lists of values of a given type seperated by semicolons ';'. For example, "0.0;10.0;-5"
 * could be the string representation of sorted list of three elements, each element having
 * a type of Double. The individual element's parser, which in the case of the example
 * handles the Double values, can be obtained by calling getSingleParser().
 * 
 * @param <T> The type of element in the list that this StringParser handles
 */
public class SemiColonSortedListParser<T> extends SortedListParser<T> {


	/**
	 * Creates an instance that uses a semicolon as the delimiter between list elements
	 */
	@SuppressWarnings("unchecked")
	public SemiColonSortedListParser() {
		// Only the delimiter differs from SortedListParser, so elements are sorted on format with
		// the same comparator; parsing splits on ';' through the ListParser base.
		super(";");
	}
}
