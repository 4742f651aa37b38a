/*
 * Guava Function that maps an Identifier to its DomainModel element, cast to the element type the
 * caller chooses.
 */
package com.drarator.aurora.util.function;

import com.google.common.base.Function;
import com.drarator.aurora.model.DomainModel;
import com.drarator.aurora.model.ModelElement;
import com.drarator.aurora.util.identifiers.Identifier;

public class IdToElement<R extends ModelElement> implements Function<Identifier, R> {
	private DomainModel _model;
	
	public IdToElement(DomainModel model) {
		_model = model;
	}
	
	@Override
	@SuppressWarnings("unchecked")
	public R apply(Identifier input) {
		// The cast is unchecked, so a wrong R fails only where the caller uses the result.
		return (R) _model.getModelElement(input);
	}

}
