/*
 * Builds the insert and remove messages for a resource. Insertion sends the id, parent and
 * attribute map; removal sends the id and instance flag.
 */
package com.drarator.aurora.util.undo.notifiers;

import com.drarator.aurora.messaging.AuroraMessage;
import com.drarator.aurora.model.ModelElement;
import com.drarator.aurora.util.undo.ModelMediationHelper;

import java.util.HashMap;
import java.util.Map;

/**
 * Class for sending creation and deletion notifications for
 * resources.
 * 
 */
public class ResourceLifeChangeNotifier extends TypeSpecificLifeChangeNotifier {

	@Override
	public AuroraMessage constructCreationNotification(ModelElement element, 
			                                        ModelMediationHelper mediator) {
		Map<String, Object> params = new HashMap<String, Object>();
		// insert in model
		params.put("uniqueName", element.getId());
		// The parent travels as "parentUniqueName", the same key the flow and tree activity
		// inserts use for their parent.
		params.put("parentUniqueName", element.getPropertyValue("parent"));
		params.put("attributes", element.getPropertiesClone());
		return new AuroraMessage("DomainInsertResource", params);
	}

	@Override
	public AuroraMessage constructDeletionNotification(ModelElement element, 
			                                        ModelMediationHelper mediator) {
		Map<String, Object> params = new HashMap<String, Object>();
		// remove from model
		params.put("uniqueName", element.getId());
		// The instance flag is read from the element itself; the mediator is not consulted.
		params.put("isInstance", element.getPropertyValue("isInstance"));
		return new AuroraMessage("DomainRemoveResource", params);
	}

}
