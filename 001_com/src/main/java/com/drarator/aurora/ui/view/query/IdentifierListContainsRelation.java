package com.drarator.aurora.ui.view.query;

import com.drarator.aurora.util.identifiers.Identifier;

import java.util.List;

/**
 * Target value contained in candidate list. A null candidate only
 * matches a null target. 
 */
public class IdentifierListContainsRelation extends ComplexQueryRelation {
	public boolean meetsRelation(Identifier subject, String propertyName, Object targetVal,
			Object candidate) {
		
		// Two nulls match. A non-list candidate must equal the target.
		if (candidate == null && targetVal == null)
			return true; 
		if (!(candidate instanceof List)) {
			if (candidate != null && candidate.equals(targetVal))
				return true; 
			return false; 
		}
		
		return listContains((List<?>)candidate, targetVal); 
	}
}
