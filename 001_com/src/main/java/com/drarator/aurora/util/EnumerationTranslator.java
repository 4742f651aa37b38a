package com.drarator.aurora.util;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The application-wide register of enumeration values that are known by their full names and
 * are added to the enumeration configuration when it is read: for each property, the full names
 * of its values in registration order.
 */
public class EnumerationTranslator {

	/**
	 * Created when the class loads, so every caller sees the same register. All access to the map
	 * is synchronized on this instance.
	 */
	private static final EnumerationTranslator INSTANCE = new EnumerationTranslator();

	/**
	 * Insertion order: setting a property again keeps its first position.
	 */
	private final Map<String, List<String>> _fullNames = new LinkedHashMap<String, List<String>>();

	public static EnumerationTranslator getInstance() {
		return INSTANCE;
	}

	/**
	 * Sets the full names of the values of the property; an empty collection removes the
	 * property.
	 */
	public synchronized void setFullNames(String propertyName, Collection<String> fullNames) {
		if (fullNames == null || fullNames.isEmpty()) {
			_fullNames.remove(propertyName);
		} else {
			// The names are copied, so later changes to the caller's collection are not seen;
			// duplicates are kept.
			_fullNames.put(propertyName, new ArrayList<String>(fullNames));
		}
	}

	/**
	 * @return the properties that have values registered, in registration order
	 */
	public synchronized Set<String> getPropertyNames() {
		// A copy, so the caller can iterate it after the lock is released while setFullNames
		// changes the map.
		return Collections.unmodifiableSet(new java.util.LinkedHashSet<String>(_fullNames.keySet()));
	}

	/**
	 * @return the full names of the values of the property (never empty for a registered
	 * property), or an empty list
	 */
	public synchronized List<String> getFullNames(String propertyName) {
		List<String> names = _fullNames.get(propertyName);
		// setFullNames always stores a new list and never changes a stored one, so the returned
		// view stays the same.
		return (names == null) ? Collections.<String>emptyList() : Collections.unmodifiableList(names);
	}
}
