/*
 * Compares the size of a candidate collection with an Integer target, after unwrapping a
 * one-element target collection and treating a null target as zero.
 */
package com.drarator.aurora.ui.view.query;

import com.drarator.aurora.util.identifiers.Identifier;

import java.util.Collection;

/**
 * List size relation. Matches the size of a candidate collection against
 * an integer target (a missing target means zero).  
 */
public class ListSizeRelation extends QueryRelation {

	protected String _relation;


	public boolean meetsRelation(Identifier subject, String propertyName, Object targetVal,
			Object candidate) {
		
		// A one-element target such as [3] is unwrapped to 3; larger target collections then fail
		// the Integer check below.
		if (targetVal instanceof Collection && targetVal != null) {
			if (((Collection<?>)targetVal).size() == 1)
				targetVal = ((Collection<?>)targetVal).iterator().next(); 
		}
		
		if (!(candidate instanceof Collection) || (targetVal != null && !(targetVal instanceof Integer)))
			return false; 
		Collection<?> collection = (Collection<?>)candidate;
		if (targetVal == null) 
			targetVal = 0;
		int target = ((Integer)targetVal).intValue();
		
		// Example: target 0 matches an empty collection, and target 3 matches a collection of
		// exactly three items.
		if (target == 0) {
			if (collection == null || collection.size() == 0)
				return true;
			return false; 
		}
		else {
			if (collection.size() == target)
				return true; 
			return false; 
		}
	}

}
