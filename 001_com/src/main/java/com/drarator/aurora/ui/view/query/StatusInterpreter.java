/*
 * Expands a property into status strings to choose from. "any" and "open" are always included,
 * followed by the status of a DelayInformation value when that status is non-empty.
 */
package com.drarator.aurora.ui.view.query;

import com.drarator.aurora.model.ElementProperty;
import com.drarator.aurora.ui.view.dynamicslots.TypeMultiplicity;
import com.drarator.boeing.model.elements.DelayInformation;

import java.util.ArrayList;
import java.util.List;

public class StatusInterpreter implements QueryValueInterpreter {
	@Override
	public ElementProperty[] interpretValue(ElementProperty property) {
		List<ElementProperty> elPropList = new ArrayList<ElementProperty>();
		// The two fixed entries always come first and reuse the property's name.
		elPropList.add( new ElementProperty( property.getName(), "String", false, "any") );
		elPropList.add( new ElementProperty( property.getName(), "String", false, "open") );
			
		Object val = property.getValue();
		if( val instanceof DelayInformation )
		{
			DelayInformation delayInfo = (DelayInformation)val;
			String status = delayInfo.getStatus();
			// A null or empty status adds nothing. For example, a status of "closed" gives any,
			// open, closed, and the list is not deduplicated.
			if( status != null && ! "".equals( status ) )
				elPropList.add( new ElementProperty( property.getName(), "String", false, status) );
		}
		return elPropList.toArray(new ElementProperty[0]);
	}

	@Override
	public TypeMultiplicity getInterpretedType(TypeMultiplicity type) {
		// Ignores the incoming type and always reports a single String value.
		return new TypeMultiplicity("String", false);
	}
}
