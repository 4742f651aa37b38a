/*
 * Passes a property through unchanged as a one-element array, and reports its interpreted type as
 * the input type derived through deriveType(false).
 */
package com.drarator.aurora.ui.view.query;

import com.drarator.aurora.model.ElementProperty;
import com.drarator.aurora.ui.view.dynamicslots.TypeMultiplicity;

public class DefaultQueryValueInterpreter implements QueryValueInterpreter {

	@Override
	public ElementProperty[] interpretValue(ElementProperty property) {
		return new ElementProperty[]{property};
	}

	@Override
	public TypeMultiplicity getInterpretedType(TypeMultiplicity type) {
		return type.deriveType(false);
	}

}
