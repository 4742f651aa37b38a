package com.drarator.aurora.util.tracking.config;

import java.io.Serializable;
import java.util.HashSet;
import java.util.Set;

/**
 * Configurations for exactly what should be tracked and what should not.
 *
 */
public class ChangeTrackingConfigurations implements Serializable {

	private static final long serialVersionUID = 7263091088121899541L;


	protected Set<String> _skipSet = new HashSet<String>();

	
	
	/**
	 * True only for exact, case-sensitive matches of names added through addSkipProperty.
	 */
	public boolean propertyStrickenFromRecord(String propName) {
		return _skipSet.contains(propName);
	}
	
	
	/**
	 * Adding a name twice has no effect, since the names are kept in a set.
	 */
	protected void addSkipProperty(String propName) {
		_skipSet.add(propName);
	}
	
}
