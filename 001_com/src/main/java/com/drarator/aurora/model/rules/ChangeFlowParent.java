/*
 * Moves a named element under a new parent in the flow tree when a "GuiChangeFlowParent" message
 * arrives. The element's current parent is read from its "parent" property. The element is then
 * taken out of the old parent's "children" list and appended to the new parent's list. Both lists
 * and the element's parent are written back through the handler, and a "DomainUpdateFlowTreeData"
 * message carrying the name and new parent announces the move.
 */
package com.drarator.aurora.model.rules;

import com.drarator.aurora.messaging.AuroraMessage;
import com.drarator.aurora.model.DomainException;
import com.drarator.aurora.model.SchedulingMessageRule;
import com.drarator.aurora.model.SchedulingRuleActionHandler;
import com.drarator.aurora.util.AttributeValue;
import com.drarator.aurora.util.identifiers.Identifier;

import java.util.ArrayList;
import java.util.List;

public class ChangeFlowParent extends SchedulingMessageRule
{
	public static final String TRIGGER_MSG = "GuiChangeFlowParent";

	public ChangeFlowParent()
	{
		super(TRIGGER_MSG);
	}

	public void fire(SchedulingRuleActionHandler srah, AuroraMessage msg) throws DomainException
	{
		final String parentString = "parent";
		final String childrenString = "children";
		Identifier name = (Identifier) msg.getField("name");
		Identifier newParent = (Identifier) msg.getField("newParent");
		// The old parent has to be read here, before any write, because the element's "parent"
		// property is overwritten further down.
		Identifier oldParent = (Identifier) srah.getPropertyValueSingle(name, parentString);
		List<Identifier> slotsChanged = null;

		Object newParentChildren = null;
		Object oldParentChildren = null;

		slotsChanged = new ArrayList<Identifier>();
		newParentChildren = srah.getPropertyValueSingle(newParent, childrenString);
		oldParentChildren = srah.getPropertyValueSingle(oldParent, childrenString);
		((List<Identifier>) newParentChildren).add(name);
		((List<Identifier>) oldParentChildren).remove(name);
		// The edited children lists are stored again explicitly through setProperty, first the new
		// parent's and then the old parent's.
		srah.setProperty(newParent, childrenString, newParentChildren);
		srah.setProperty(oldParent, childrenString, oldParentChildren);
		// The element's own parent pointer is switched only after both children lists have been
		// stored.
		srah.setProperty(name, parentString, newParent);

		AttributeValue[] updateFields =
		{ new AttributeValue("name", name), new AttributeValue("newParent", newParent) };
		// The tree update goes out only after all three properties have been set.
		srah.sendAuroraMessage("DomainUpdateFlowTreeData", updateFields);

	}

}
