package com.drarator.aurora.util;

import java.util.Collections;
import java.util.Enumeration;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Properties that list their keys in the order they were first put, e.g. the order of a loaded
 * file, instead of hash order. Defaults are not listed.
 */
public class OrderedProperties extends java.util.Properties {

	private static final long serialVersionUID = 1L;

	/**
	 * A key keeps the place of its first put. Putting an existing key again does not move it.
	 */
	private final Set<Object> _orderedKeys = new LinkedHashSet<Object>();

	@Override
	public synchronized Object put(Object key, Object value) {
		_orderedKeys.add(key);
		return super.put(key, value);
	}

	@Override
	public synchronized Object remove(Object key) {
		_orderedKeys.remove(key);
		return super.remove(key);
	}

	@Override
	public synchronized void clear() {
		_orderedKeys.clear();
		super.clear();
	}

	@Override
	public synchronized Enumeration<Object> keys() {
		// The keys are copied before enumerating, so a put made during the enumeration cannot
		// disturb it.
		return Collections.enumeration(new LinkedHashSet<Object>(_orderedKeys));
	}

	@Override
	public Enumeration<?> propertyNames() {
		// Defaults are not listed because only this table's own keys are enumerated.
		return keys();
	}
}
