/*
 * Builds the insert and remove messages for a flow. Both messages carry the flow's id and instance
 * flag, and insertion also carries its parent and full attribute map.
 */
package com.drarator.aurora.util.undo.notifiers;

import com.drarator.aurora.messaging.AuroraMessage;
import com.drarator.aurora.model.ModelElement;
import com.drarator.aurora.util.undo.ModelMediationHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class FlowLifeChangeNotifier extends TypeSpecificLifeChangeNotifier {

	@Override
	public AuroraMessage constructCreationNotification(ModelElement element, 
			                                        ModelMediationHelper mediator) {
		Map<String, Object> params = new HashMap<String, Object>();
		// insert in model
		params.put("uniqueName", element.getId());
		// The parent is read from the element's "parent" property, and a missing parent is sent as
		// whatever getPropertyValue returns for it.
		params.put("parentUniqueName", element.getPropertyValue("parent"));
		params.put("attributes", element.getPropertiesClone());
		params.put("isInstance", element.getPropertyValue("isInstance"));
		return new AuroraMessage("DomainInsertFlow", params);
	}

	@Override
	public AuroraMessage constructDeletionNotification(ModelElement element, 
			                                        ModelMediationHelper mediator) {
		Map<String, Object> params = new HashMap<String, Object>();
		// remove from model
		params.put("uniqueName", element.getId());
		params.put("isInstance", element.getPropertyValue("isInstance"));
		// "activities" is a new empty ArrayList on every call, so the removal message never names
		// any of the flow's activities.
		params.put("activities", new ArrayList<>());
		return new AuroraMessage("DomainRemoveFlow", params);
	}

}
