/*
 * Builds the insert and remove messages for a capacity routine from the element's id and
 * properties alone, with no branching.
 */
package com.drarator.aurora.util.undo.notifiers;

import com.drarator.aurora.messaging.AuroraMessage;
import com.drarator.aurora.model.ModelElement;
import com.drarator.aurora.util.undo.ModelMediationHelper;

import java.util.HashMap;
import java.util.Map;

/**
 * Class for sending creation and deletion notifications for
 * capacity routines.
 * 
 */
public class CapacityRoutineLifeChangeNotifier extends
		TypeSpecificLifeChangeNotifier {

	@Override
	public AuroraMessage constructCreationNotification(ModelElement element, 
			                                        ModelMediationHelper mediator) {
		Map<String, Object> params = new HashMap<String, Object>();
		// insert in model
		params.put("uniqueName", element.getId());		
		// The whole property map goes in under "attributes", the same key the activity, flow and
		// resource inserts use.
		params.put("attributes", element.getPropertiesClone());
		return new AuroraMessage("DomainInsertCapacityRoutine", params);
	}

	@Override
	public AuroraMessage constructDeletionNotification(ModelElement element, 
			                                        ModelMediationHelper mediator) {
		Map<String, Object> params = new HashMap<String, Object>();
		// remove from model
		params.put("name", element.getId());
		// The id is keyed as "name" here, whereas the insert message uses "uniqueName". Any change
		// to either key must match what the receiver of that message reads.
		return new AuroraMessage("DomainRemoveCapacityRoutine", params);
		
	}

}
