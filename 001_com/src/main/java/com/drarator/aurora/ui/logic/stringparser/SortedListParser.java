package com.drarator.aurora.ui.logic.stringparser;

import com.drarator.aurora.exceptionhandling.CentralExceptionHandler;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * A parser for sorted lists of values of a given type. For example, "10,0,-5" could be the
 * string representation of sorted a list of three values, each of type Integer. The
 * individual element's parser, which in the case of the example
 * handles the Integer values, can be obtained by calling getSingleParser().
 * 
 * @param <T> The type of element in the list that this StringParser handles
 * 
 * @see ListParser
 */
public class SortedListParser<T> extends ListParser<T> {


	/**
	 * Cached after the first lookup and never reset, so a later change to the single parser or to
	 * the context does not affect sorting.
	 */
	private Comparator<T> _comparator;


	/**
	 * Creates an instance with the default delimiter of the list parser
	 */
	public SortedListParser() {
		super();
	}


	/**
	 * Creates an instance with the specified delimiter
	 * @param delimiter - the delimiter for the list, between items
	 */
	public SortedListParser(String delimiter) {
		super(delimiter);
	}


	/**
	 * Returns a comparator for the elements in this parser's list. In this case the
	 * comparator will depend on the type of the elements (e.g., if they are numbers
	 * numerical sorting will be defined). The returned comparator is the single element
	 * parser's getComparator() result without any customization (e.g. allow it to compare
	 * the elements regardless of what custom field we use, which is a great feature if the
	 * elements themselves are comparable)
	 */
	@SuppressWarnings("unchecked")
	private Comparator<T> getCustomFieldAgnosticComparator(StringParserContext context) {
		 // cache result
		if (_comparator == null) {
			// A clone is changed instead of the shared element parser, so clearing the custom
			// field here never alters how the real parser formats values.
			StringParser<T> parser = getSingleParser();
			if (parser instanceof CustomizableElementParser) {
				// If clone() returns null, the next line's setCustomField call throws a
				// NullPointerException.
				parser = parser.clone();
				((CustomizableElementParser)parser).setCustomField(null);
			}
			// The context given on the first call is the only one used; later calls get the cached
			// comparator whatever context they pass.
			_comparator = parser.getComparator(context);
		}
		return _comparator;
	}
	
	
	/**
	 * Returns the string representation of the specified Collection of values of type T,
	 * with the values sorted. If sorting fails, the unsorted formatting is returned.
	 * @param vals the values to translate to a string
	 */
	@Override
	public String format(Collection<T> vals,
		                 StringParserContext context) {
		List<T> sortedVals = null;
		if (vals != null) {
			// Sorting works on a copy, so the caller's collection keeps its order.
			sortedVals = new ArrayList<T>(vals);
			try {
				// Any exception from the comparator, such as a ClassCastException on mixed types,
				// goes to the catch below and not to the caller.
				Collections.sort(sortedVals, getCustomFieldAgnosticComparator(context));
			} catch (Exception e) {
				// The unsorted values are formatted first so the error message can include them
				// and the same string can be returned.
				String oldFormatting = super.format(vals, context);
				CentralExceptionHandler.forClient().handleException(
						"Received error when sorting list for property display " + oldFormatting, e);
				return oldFormatting;
			}
		}
		// for the basic formating defined in the super class, reuse it by giving it our sort list instead of the original list 
		return super.format(sortedVals, context);
	}


}
