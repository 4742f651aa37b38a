/*
 * Orders objects by their position in the given list; an object not in the list gets index -1 and
 * sorts before every listed one.
 */
package com.drarator.boeing.analysis.scheduling.execution.ccpm.comparator;

import java.util.Comparator;
import java.util.List;

public class ListIndexComparator implements Comparator<Object> {

	private final List<?> theList;
	
	public ListIndexComparator(List<?> list) {
		theList = list;
	}
	
	public int compare(Object o1, Object o2) {
		return theList.indexOf(o1) - theList.indexOf(o2);
	}

}
