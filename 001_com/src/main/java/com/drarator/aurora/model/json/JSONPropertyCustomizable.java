package com.drarator.aurora.model.json;

import com.drarator.aurora.domain.api.impl.AuroraInterfaceImpl;
import com.drarator.aurora.util.identifiers.Identifier;

/**
 * Implemented by JSON model elements that can carry properties not pre-defined by Aurora.
 */
public interface JSONPropertyCustomizable {

	/**
	 * Imports the custom properties of this element into the given AuroraInterfaceImpl.
	 * 
	 * @param scopedId    the Identifier of the object in question
	 * @param api         the AuroraInterfaceImpl instance that is being imported into.
	 */
	public void importCustomProperties(Identifier scopedId, AuroraInterfaceImpl api);
	
	
}
