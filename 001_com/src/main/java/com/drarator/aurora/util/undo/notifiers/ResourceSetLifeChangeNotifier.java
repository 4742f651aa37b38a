/*
 * Builds the insert and remove messages for a resource set. Insertion sends the id with the full
 * property map, and removal sends only the id.
 */
package com.drarator.aurora.util.undo.notifiers;

import com.drarator.aurora.messaging.AuroraMessage;
import com.drarator.aurora.model.ModelElement;
import com.drarator.aurora.util.undo.ModelMediationHelper;

import java.util.HashMap;
import java.util.Map;

/**
 * Class for sending creation and deletion notifications for
 * resource sets.
 * 
 */
public class ResourceSetLifeChangeNotifier extends TypeSpecificLifeChangeNotifier {

	@Override
	public AuroraMessage constructCreationNotification(ModelElement element, 
			                                        ModelMediationHelper mediator) {
		Map<String, Object> params = new HashMap<String, Object>();
		// insert in model
		params.put("uniqueName", element.getId());
		// The map is keyed "properties", as for constraints, rather than "attributes".
		params.put("properties", element.getPropertiesClone());
		return new AuroraMessage("DomainInsertResourceSet", params);
	}

	@Override
	public AuroraMessage constructDeletionNotification(ModelElement element, 
			                                        ModelMediationHelper mediator) {
		Map<String, Object> params = new HashMap<String, Object>();
		// remove from model
		params.put("uniqueName", element.getId());
		// The removal message carries only the id, with no instance flag, unlike the resource and
		// flow removals.
		return new AuroraMessage("DomainRemoveResourceSet", params);
	}

}
