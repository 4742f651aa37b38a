package com.drarator.aurora.ui.view.query;

import java.util.Iterator;
import java.util.List;

/**
 * A {@link QueryRelation} which bases its outcome on the truth
 * of multiple sub-queries.
 */
public abstract class ComplexQueryRelation extends QueryRelation {
	// Searches nested lists as well; a nested list may itself equal the value
	protected boolean listContains(List<?> list, Object value) {
		// Depth-first search that checks a nested list's contents first and then the list itself
		// with equals.
		Iterator<?> iterator = list.iterator();
		while(iterator.hasNext()) {
			Object obj = iterator.next();
			if(obj instanceof List<?> && listContains((List<?>)obj, value)) {
				return true;
			}
			// A null element throws a NullPointerException here; a null value never matches.
			if(obj.equals(value)) {
				return true;
			}
		}
		
		return false;
	}
}
