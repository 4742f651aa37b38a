/*
 * Extends resource destruction so that three kinds of cleanup happen before the inherited removal
 * runs. A resource with both a parent and a line number has its line-specific string mapping
 * removed, and the elements in the parent's required_by list are refreshed. Every resource_set
 * whose preferred resource order names the resource gets that entry dropped through an
 * EditResourceSet rule message. The base removal comes last, so the parent and line number are
 * read while the resource still exists.
 */
package com.drarator.boeing.model.rules;

import com.drarator.aurora.model.DomainException;
import com.drarator.aurora.model.ModelElement;
import com.drarator.aurora.model.SchedulingRuleActionHandler;
import com.drarator.aurora.util.AttributeValue;
import com.drarator.aurora.util.Pair;
import com.drarator.aurora.util.identifiers.Identifier;

import java.util.ArrayList;
import java.util.List;

public class DestroyResource extends com.drarator.aurora.model.rules.DestroyResource{
	
	@Override
	public void destroyResource(SchedulingRuleActionHandler srah, Identifier name, List<AttributeValue> msgFields) throws DomainException {
		Identifier parent = (Identifier)srah.getPropertyValueSingle(name, "parent");
		String lineNumber = (String)srah.getPropertyValueSingle(name, "line number");
		
		// The mapping removal takes both the parent and the line number, so the step is skipped
		// when either property is missing.
		if ((parent != null) && (lineNumber != null)) {
			SwitchToMultishipMode._multishipMappings.removeLineSpecificResourceString(parent, lineNumber);
			List<Identifier> requiredBy = srah.getPropertyValueMultiple(parent, "required_by", false);
			SwitchToMultishipMode.refreshRoesInAurora(srah, requiredBy);
		}
		updatePreferredResourceOrders(srah, name);
		
		super.destroyResource(srah, name, msgFields);
	}

	/** Updates all of the resource sets in the domain' preferred resource orders to keep them consistent with the
	 * removed resource.
	 * 
	 * @param srah The scheduling rule action handler for this model
	 * @param rsrc The name of the resource that has been removed.
	 * @throws DomainException
	 */
	@SuppressWarnings("unchecked")
	protected void updatePreferredResourceOrders(SchedulingRuleActionHandler srah, Identifier rsrc) throws DomainException {
		
		List<ModelElement> rsrcSets = srah.getElementsOfType("resource_set");
		for(ModelElement set: rsrcSets) {
			List<Pair<Integer,Identifier>> preferredOrderInfo = (List<Pair<Integer,Identifier>>)srah.getPropertyValueMultiple(set.getId(), "preferred resource order", true);
			// Sets with no preferred resource order have nothing to update and are skipped.
			if(preferredOrderInfo == null) {
				continue;
			}
			Pair<Integer,Identifier> toRemove = null;
			// Only the first pair naming the resource is removed; a set listing the resource twice
			// keeps the later entry.
			for(Pair<Integer,Identifier> preference: preferredOrderInfo) {
				if(rsrc.equals(preference.getSecond())) {
					toRemove = preference;
					break;
				}
			}
			if(toRemove != null) {
				// The fetched list is changed and then sent whole as the new value, together with
				// the set's id, in a single-entry slots-changed list.
				preferredOrderInfo.remove(toRemove);
				final List<AttributeValue> slotsChanged = new ArrayList<AttributeValue>(1);
				slotsChanged.add(new AttributeValue("preferred resource order", preferredOrderInfo));
				AttributeValue[] fields = new AttributeValue[]{new AttributeValue(EditResource.ID_PROP, set.getId()),
                                                                new AttributeValue(EditResource.SLOTS_CHANGED_PROP, slotsChanged)};
				srah.sendRuleMessage("EditResourceSet", fields);
			}
		}
	}

}
