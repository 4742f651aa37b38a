/*
 * Read-only identifier parser whose single custom element type is activity, while its set of
 * custom types also admits resources.
 */
package com.drarator.aurora.ui.logic.stringparser;

import java.util.HashSet;
import java.util.Set;

public class ConstrainedElIdentifierParser extends ReadOnlyIdentifierParser {

	@Override
	public String getCustomElementType() {
		return "activity";
	}

	@Override
	public Set<String> getCustomElementTypes() {
		// Each call builds a new set, so callers' changes never reach later calls.
		Set<String> elTypes = new HashSet<String>();
		elTypes.add("activity");
		elTypes.add("resource");
		return elTypes;
	}
}
