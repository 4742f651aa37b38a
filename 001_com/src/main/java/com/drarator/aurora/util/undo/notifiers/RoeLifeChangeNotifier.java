/*
 * Builds the insert and remove messages for a resource option element, which is attached to an
 * owning element named by its "element" property. Removal also asks the mediator for two
 * properties of that owning element, so the mediator must be able to resolve its Identifier.
 */
package com.drarator.aurora.util.undo.notifiers;

import com.drarator.aurora.messaging.AuroraMessage;
import com.drarator.aurora.model.ModelElement;
import com.drarator.aurora.util.MasterCloner;
import com.drarator.aurora.util.identifiers.Identifier;
import com.drarator.aurora.util.undo.ModelMediationHelper;

import java.util.HashMap;
import java.util.Map;

public class RoeLifeChangeNotifier extends TypeSpecificLifeChangeNotifier {

	@Override
	public AuroraMessage constructCreationNotification(ModelElement element, 
			                                        ModelMediationHelper mediator) {
		Map<String, Object> params = new HashMap<String, Object>();
		// Insertion takes everything from the element itself: its owner, which option list it
		// belongs to, its own id under "roe", and its property map.
		params.put("element", element.getPropertyValue("element"));
		params.put("whichOption", element.getPropertyValue("whichOption"));
		params.put("roe", element.getId());
		params.put("properties", element.getPropertiesClone());
		return new AuroraMessage("DomainInsertResourceOptionElement", params);
	}

	@Override
	public AuroraMessage constructDeletionNotification(ModelElement element, 
			                                        ModelMediationHelper mediator) {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("element", element.getPropertyValue("element"));
		// The instance flag comes from the owning element through the mediator, not from this
		// element. A non-Identifier "element" value fails the cast.
		params.put("isInstance", mediator.getPropertyValue((Identifier) element.getPropertyValue("element"),
				                                                               "isInstance"));
		// The same "whichOption" value is sent under the key "whichList" in this message.
		params.put("whichList", element.getPropertyValue("whichOption"));
		params.put("resourceOptionElement", element.getId());
		// The owner's "resource requirement" value is passed through MasterCloner.clone before it
		// is stored, so the message holds that clone rather than the mediator's own object.
		params.put("remainingRoes", MasterCloner.clone(mediator.getPropertyValue((Identifier) element.getPropertyValue("element"),
                "resource requirement")));
		return new AuroraMessage("DomainRemoveResourceOptionElement", params);
	}

}
