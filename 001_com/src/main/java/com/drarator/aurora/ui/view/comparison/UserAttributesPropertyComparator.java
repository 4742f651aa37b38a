/*
 * Sorts elements by the values of one user-attribute key. The base class supplies the element's
 * "user attributes" property as a list of pairs, and this class keeps only the values whose first
 * item equals the configured key. Those values are joined with ", " into one string for
 * comparison.
 */
package com.drarator.aurora.ui.view.comparison;

import com.google.common.base.Joiner;
import com.drarator.aurora.ui.logic.element.GuiModelElementWrapper;
import com.drarator.aurora.util.Pair;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class UserAttributesPropertyComparator extends PropertyComparator {

	/**
	 * May be null; Objects.equals then matches only pairs whose key is null.
	 */
	private String _attributeKey = null;

	public UserAttributesPropertyComparator(String attributeKey,
			boolean isAscending) {
		super("user attributes", isAscending);
		_attributeKey = attributeKey;
	}

	public UserAttributesPropertyComparator(boolean isAscending) {
		this(null, isAscending);
	}

	@Override
	protected Object getPropertyValue(GuiModelElementWrapper element) {
		@SuppressWarnings("unchecked")
		List<Pair<?, ?>> pairList = (List<Pair<?, ?>>) super.getPropertyValue(element);
		// A null list gives null, and a list with no matches gives an empty string; pairs (color,
		// red), (size, L), (color, blue) with key color give "red, blue".
		return pairList == null ? null : Joiner.on(", ").join(getMatchingValues(pairList));
	}

	private List<String> getMatchingValues(List<Pair<?, ?>> pairList) {
		List<String> matchingVals = new ArrayList<String>();
		if (pairList != null) {
			for (Pair<?, ?> pair : pairList) {
				// Skips null pairs, pairs with other keys, and null values.
				if (pair == null || !Objects.equals(_attributeKey, pair.getFirst())
						|| pair.getSecond() == null) {
					continue;
				}

				// Matching values must be Strings, since the cast throws otherwise.
				matchingVals.add((String) pair.getSecond());
			}
		} else {
			return matchingVals;
		}
		return matchingVals;
	}
}
