/*
 * Guava Function that maps an Identifier to its GUI element wrapper in a SchedulingGuiDataModel,
 * cast to the wrapper type the caller chooses.
 */
package com.drarator.aurora.util.function;

import com.google.common.base.Function;
import com.drarator.aurora.ui.logic.SchedulingGuiDataModel;
import com.drarator.aurora.ui.logic.element.GuiModelElementWrapper;
import com.drarator.aurora.util.identifiers.Identifier;

public class IdToElementWrapper<R extends GuiModelElementWrapper> implements Function<Identifier, R>{
	private SchedulingGuiDataModel _model;
	
	public IdToElementWrapper(SchedulingGuiDataModel model) {
		_model = model;
	}
	
	@Override
	@SuppressWarnings("unchecked")
	public R apply(Identifier input) {
		// The cast is unchecked, so a mismatched R fails later, where the result is used.
		return (R) _model.getElement(input);
	}

}
