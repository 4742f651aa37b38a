/*
 * Builds the insert and remove messages for a constraint. The insert message carries the full
 * property map, and the removal message copies selected properties out of the element.
 */
package com.drarator.aurora.util.undo.notifiers;

import com.drarator.aurora.messaging.AuroraMessage;
import com.drarator.aurora.model.ModelElement;
import com.drarator.aurora.util.undo.ModelMediationHelper;

import java.util.HashMap;
import java.util.Map;

/**
 * Class for sending creation and deletion notifications for
 * constraints.
 * 
 */
public class ConstraintLifeChangeNotifier extends TypeSpecificLifeChangeNotifier {

	@Override
	public AuroraMessage constructCreationNotification(ModelElement element, 
			                                        ModelMediationHelper mediator) {
		Map<String, Object> params = new HashMap<String, Object>();
		// insert in model
		params.put("uniqueName", element.getId());		
		// Constraints send their map under "properties", not "attributes", so a receiver written
		// for other element types would look under the wrong key.
		params.put("properties", element.getPropertiesClone());
		return new AuroraMessage("DomainInsertConstraint", params);
	}

	@Override
	public AuroraMessage constructDeletionNotification(ModelElement element, 
			                                        ModelMediationHelper mediator) {
		Map<String, Object> params = new HashMap<String, Object>();
		// remove from model
		params.put("uniqueName", element.getId());		
		// Removal copies the instance flag, type, first and second values out of the element. The
		// message then holds them on its own instead of depending on the element after removal.
		params.put("isInstance", element.getPropertyValue("isInstance"));
		params.put("type", element.getPropertyValue("type"));
		params.put("first", element.getPropertyValue("first"));
		params.put("second", element.getPropertyValue("second"));		
		return new AuroraMessage("DomainRemoveConstraint", params);
		
	}

}
