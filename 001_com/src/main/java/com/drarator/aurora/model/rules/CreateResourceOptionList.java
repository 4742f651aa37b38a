/*
 * Adds an empty resource combination to an element's resource requirement list and tells the GUI.
 * It then forwards the same request, marked inherited, to every child, so the whole subtree below
 * the element gets a new combination. An inherited request skips any element whose requirement
 * property carries flag 4, yet still passes the request on to that element's children.
 */
package com.drarator.aurora.model.rules;

import com.drarator.aurora.messaging.AuroraMessage;
import com.drarator.aurora.model.DomainException;
import com.drarator.aurora.model.SchedulingMessageRule;
import com.drarator.aurora.model.SchedulingRuleActionHandler;
import com.drarator.aurora.model.elements.ResourceCombination;
import com.drarator.aurora.util.AttributeValue;
import com.drarator.aurora.util.identifiers.Identifier;

import java.util.ArrayList;
import java.util.List;

public class CreateResourceOptionList extends SchedulingMessageRule {
	
	public CreateResourceOptionList() {
		super("GuiCreateResourceOptionList");
	}

	public void fire(SchedulingRuleActionHandler srah, AuroraMessage msg)
			throws DomainException {
		Identifier element = (Identifier)msg.getField("element");
		boolean isInherited = isFieldValue(msg, "inherit", Boolean.TRUE);
		// A direct request always creates. An inherited one creates only when flag 4 is absent:
		// flag 4 set with inherit=TRUE skips this element.
		if(!isInherited || !srah.hasPropertyFlags(element
				, "resource requirement", 4)) {
			createResourceOptionList(srah, element, isInherited);
		}
		// Propagate to element's children
		List<AttributeValue> msgFields = new ArrayList<AttributeValue>();
		msgFields.add(new AttributeValue("inherit", Boolean.valueOf(true)));
		// Runs even when this element was skipped, so descendants below a flagged element still
		// receive the request.
		srah.sendRuleMessageToChildren(element, "element", msgFields, "CreateResourceOptionList");
	}

	protected void createResourceOptionList(SchedulingRuleActionHandler srah,
			Identifier element, boolean isInherited)
			throws DomainException {
		srah.addToList(element, "resource requirement", new ResourceCombination());
		AttributeValue[] fields = new AttributeValue[] {
				new AttributeValue("element", element)
		};
		srah.sendAuroraMessage("DomainInsertResourceOptionList", fields);
		// Flag 2 marks only the element that received the direct request, never the inherited
		// copies.
		if(!isInherited) srah.setFlag(element, "resource requirement", 2);		
	}
}
