/*
 * Compares any two objects by their toString text using RobustLogicalStringComparator, passing a
 * null object on as a null string instead of calling toString on it.
 */
package com.drarator.aurora.util;

import java.util.Comparator;

public class RobustLogicalStringComparator_Objects implements Comparator<Object> {

	RobustLogicalStringComparator _helper = new RobustLogicalStringComparator();
	
	@Override
	public int compare(Object o1, Object o2) {
		String str1 = o1 == null ? null : o1.toString();
		String str2 = o2 == null ? null : o2.toString();
		return _helper.compare(str1, str2);
	}

}
