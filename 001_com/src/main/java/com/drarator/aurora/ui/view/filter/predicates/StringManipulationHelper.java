package com.drarator.aurora.ui.view.filter.predicates;

import java.util.function.Function;

/**
 * Simple interface to define objects that can assist with string
 * comparisons.  At creation they will take in the variables that
 * describe how they should manipulate strings
 */
public interface StringManipulationHelper extends Function<String, String> {

	/**
	 * Returns true when the given helper would manipulate strings the same way. This is used to
	 * recognise equivalent predicates.
	 */
	public boolean isManipulator(StringManipulationHelper possibleManipulator);
	
}
