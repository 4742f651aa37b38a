/*
 * Moves an activity under a new parent. It adds the activity to the new parent's children, removes
 * it from the old parent's children and points the activity's parent at the new parent. It then
 * builds an EditActivity request that copies the new parent's remaining properties onto the
 * activity, pairing each new value with the activity's current one, and finally tells the UI to
 * update the activity tree.
 */
package com.drarator.aurora.model.rules;

import com.drarator.aurora.messaging.AuroraMessage;
import com.drarator.aurora.model.DomainException;
import com.drarator.aurora.model.PropertyMap;
import com.drarator.aurora.model.SchedulingMessageRule;
import com.drarator.aurora.model.SchedulingRuleActionHandler;
import com.drarator.aurora.util.AttributeValue;
import com.drarator.aurora.util.identifiers.Identifier;

import java.util.ArrayList;
import java.util.List;

public class ChangeActivityParent extends SchedulingMessageRule
{
	public ChangeActivityParent()
	{
		super("GuiChangeActivityParent");
	}
	
	@Override
	@SuppressWarnings("unchecked")
	public void fire(final SchedulingRuleActionHandler srah, final AuroraMessage msg)
		throws DomainException
	{
		String parentString = "parent";
		String childrenString = "children";
		// Get new parent and name
		Identifier name = (Identifier)msg.getField("name");
		Identifier newParent = (Identifier)msg.getField("newParent");
		
		// Get the old parent
        Identifier oldParent = (Identifier)srah.getPropertyValueSingle(name, parentString);
    	
    	// Set children and parent of old and new parent
		List<AttributeValue> slotsChanged = new ArrayList<AttributeValue>();
    	List<AttributeValue> originalSlotValues = new ArrayList<AttributeValue>();
		// Both child lists are changed in place and then written back with setProperty.
		List<Identifier> newParentChildren = (List<Identifier>)srah.getPropertyValueSingle(newParent, childrenString);
		List<Identifier> oldParentChildren = (List<Identifier>)srah.getPropertyValueSingle(oldParent, childrenString);
		newParentChildren.add(name);
		// List.remove(Object) removes only the first matching entry and does nothing if the
		// activity is not in the list.
		oldParentChildren.remove(name);
		srah.setProperty(newParent, childrenString, newParentChildren);
		srah.setProperty(oldParent, childrenString, oldParentChildren);
		srah.setProperty(name, parentString, newParent);
		// Make sure this instance has all the same attributes as the new parent
		PropertyMap parentPMap = srah.getPropertyMap(newParent);
		// These four keys are removed so that the parent's identity and tree links are not copied
		// onto the child.
		parentPMap.remove(parentString);
		parentPMap.remove(childrenString);
		parentPMap.remove("isInstance");
		parentPMap.remove("name");
		// For each key, the activity's current value and the parent's value go into the two lists
		// at the same position. For example, the first key yields entry 0 in both lists.
		for(String next: parentPMap.getPropertySet())
		{
			AttributeValue oldAttributeValue = new AttributeValue(next, srah.getPropertyValueSingle(name, next));
			AttributeValue attributeValue = new AttributeValue(next, parentPMap.get(next).getValue());
			originalSlotValues.add(oldAttributeValue);
			slotsChanged.add(attributeValue);
		}
		
		// Build the edit message and send it to edit activity
		final AttributeValue[] fields =
        {
            new AttributeValue("name", name),
            new AttributeValue("slotsChangedArray", slotsChanged),
            new AttributeValue("originalSlotValuesArray", originalSlotValues)
        };
		// The property values are not set here; the EditActivity rule applies them from these
		// arrays.
		srah.sendRuleMessage("EditActivity", fields);

		// Now update the GUI
        final AttributeValue[] treeFields =
        {
			new AttributeValue("name", name),
            new AttributeValue("newParent", newParent)
        };
        // The tree update is sent after the edit request has been issued.
        srah.sendAuroraMessage("DomainUpdateActivityTreeData", treeFields);
	}
}
