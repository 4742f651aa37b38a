/*
 * Builds the insert and remove messages for an activity, using the element's "flow" property to
 * pick between a flow variant and a tree variant. Both methods read only the element and ignore
 * the mediator.
 */
package com.drarator.aurora.util.undo.notifiers;

import com.drarator.aurora.messaging.AuroraMessage;
import com.drarator.aurora.model.ModelElement;
import com.drarator.aurora.util.identifiers.Identifier;
import com.drarator.aurora.util.undo.ModelMediationHelper;

import java.util.HashMap;
import java.util.Map;

/**
 * Class for sending creation and deletion notifications for
 * activities.
 * 
 */
public class ActivityLifeChangeNotifier extends
		TypeSpecificLifeChangeNotifier {

	@Override
	public AuroraMessage constructCreationNotification(ModelElement element, 
			                                        ModelMediationHelper mediator) {
		// A non-null "flow" Identifier means the activity belongs to a flow, and null means it
		// sits in the tree. A value of any other type fails this cast with a ClassCastException.
		Identifier flow = (Identifier) element.getPropertyValue("flow");
		Map<String, Object> params = new HashMap<String, Object>();
		// insert in model
		params.put("uniqueName", element.getId());		
		params.put("attributes", element.getPropertiesClone());
		// insert in views
		if (flow != null) {
			params.put("flowName", flow);
			params.put("isInstance", element.getPropertyValue("isInstance"));
			// Only the flow insert carries the instance flag and a true "update flow" flag; the
			// tree insert carries the parent's unique name instead.
			params.put("update flow", true);
			return new AuroraMessage("DomainInsertActivityInFlow", params);
		} else {
			params.put("parentUniqueName", element.getPropertyValue("parent"));
			return new AuroraMessage("DomainInsertActivityInTree", params);
		}		
	}

	@Override
	public AuroraMessage constructDeletionNotification(ModelElement element, 
			                                        ModelMediationHelper mediator) {
		Identifier flow = (Identifier) element.getPropertyValue("flow");
		Map<String, Object> params = new HashMap<String, Object>();
		// remove from model
		params.put("uniqueName", element.getId());
		// The instance flag goes into both removal messages; only the flow path adds the flow
		// identifier so the receiver knows which flow to remove it from.
		params.put("isInstance", element.getPropertyValue("isInstance"));
		// remove from views
		if (flow != null) {
			params.put("flowName", flow);
			return new AuroraMessage("DomainRemoveActivityFromFlow", params);
		} else
			return new AuroraMessage("DomainRemoveActivityFromTree", params);
		
	}

}
