/*
 * Maps one element property to an array of derived properties, and a type to the derived
 * properties' type.
 */
package com.drarator.aurora.ui.view.query;

import com.drarator.aurora.model.ElementProperty;
import com.drarator.aurora.ui.view.dynamicslots.TypeMultiplicity;

public interface QueryValueInterpreter {
	public ElementProperty[] interpretValue(ElementProperty property);
	public TypeMultiplicity getInterpretedType(TypeMultiplicity type);
}
