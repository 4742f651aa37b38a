/*
 * Negation of HasStatusRelation: holds exactly when a private HasStatusRelation says the relation
 * does not hold for the same arguments. Manual entry of a target is never allowed.
 */
package com.drarator.aurora.ui.view.query;

import com.drarator.aurora.util.identifiers.Identifier;

public class DoesNotHaveStatusRelation extends QueryRelation {
	
	private final HasStatusRelation _hasStatusRelation = new HasStatusRelation(); 

	@Override
	public boolean meetsRelation(Identifier subject, String propertyName, Object targetVal, Object candidate) {
		return !_hasStatusRelation.meetsRelation(subject, propertyName, targetVal, candidate);
	} 
	
	public boolean allowsManualEntry() {
		return false;
	}
	
}
