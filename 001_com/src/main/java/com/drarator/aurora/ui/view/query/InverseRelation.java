package com.drarator.aurora.ui.view.query;

import com.drarator.aurora.util.identifiers.Identifier;

/**
 * A relation that simply negates one of the regular relations it wraps.
 */
public class InverseRelation extends QueryRelation {
	
	/** Inverted relation. */
	private final QueryRelation _normalRelation;

	
	public InverseRelation(QueryRelation normalRelation) {
		super();
		_normalRelation = normalRelation;
	}


	public boolean meetsRelation(Identifier subject, String propertyName, Object targetVal,
			Object candidate) {
		// Also true whenever the wrapped relation rejects for a type mismatch or missing data.
		return !_normalRelation.meetsRelation(subject, propertyName, targetVal, candidate);
	}


	QueryRelation getNormalRelation() {
		return _normalRelation;
	}

}
