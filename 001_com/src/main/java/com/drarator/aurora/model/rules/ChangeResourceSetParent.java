/*
 * Moves a resource from one resource set to another on "GuiChangeResourceSetParent". Unlike the
 * parent rules, both the old and new sets arrive in the message rather than being looked up. The
 * resource name is appended to the new set's "resources" list and removed from the old set's list
 * if present. Both lists are written back, and "DomainUpdateResourceSetTreeData" is sent with the
 * name and the new set under the key "newParent".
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

public class ChangeResourceSetParent extends SchedulingMessageRule
{

	public ChangeResourceSetParent()
	{
		super("GuiChangeResourceSetParent");
	}

	public void fire(SchedulingRuleActionHandler srah, AuroraMessage msg) throws DomainException
	{
		final String resourcesString = "resources";
		Identifier name = (Identifier) msg.getField("name");
		Identifier newSet = (Identifier) msg.getField("newSet");
		Identifier oldSet = (Identifier) msg.getField("oldSet");
		List<AttributeValue> slotsChanged = new ArrayList();
		List<Identifier> newSetResources = new ArrayList();
		List<Identifier> oldSetResources = new ArrayList();
		
		newSetResources = (List<Identifier>) srah.getPropertyValueSingle(newSet, resourcesString);
		oldSetResources = (List<Identifier>) srah.getPropertyValueSingle(oldSet, resourcesString);
		
		// The name is appended without a contains check, so a name already in the new set ends up
		// listed twice.
		newSetResources.add(name);
		// When the name is absent the old list is left as it is; when present, remove drops only
		// its first occurrence.
		if (oldSetResources.contains(name))
		{
			oldSetResources.remove(name);
		}

		
		slotsChanged.add(new AttributeValue(resourcesString,newSetResources));
		// The old set is written before the new one, and both are written before the tree update
		// is sent.
		srah.setProperty(oldSet,resourcesString,oldSetResources);
		srah.setProperty(newSet,resourcesString,newSetResources);
		
		AttributeValue[] updateFields =
		{ new AttributeValue("name", name), new AttributeValue("newParent", newSet) };
		srah.sendAuroraMessage("DomainUpdateResourceSetTreeData",updateFields);

	}

}
