package com.drarator.aurora.model.rules;

import com.google.common.collect.Lists;
import com.drarator.aurora.messaging.AuroraMessage;
import com.drarator.aurora.model.DomainException;
import com.drarator.aurora.model.SchedulingRuleActionHandler;
import com.drarator.aurora.util.AttributeValue;
import com.drarator.aurora.util.identifiers.Identifier;

import java.util.List;

/**
 * Copy a resource.
 *
 */
@SuppressWarnings("unchecked")
public class CopyResource extends CreateSchedulable
{

	public CopyResource()
	{
		super("GuiCopyResource");
	}

	/**
	 * Copies the resource without its children.
	 * 
	 * After copying the resource, a domain message gets sent out to create the domain-level object.
	 */
	@Override
	public void fire(SchedulingRuleActionHandler srah, AuroraMessage msg) throws DomainException
	{
		// Get parameters
		Identifier orig = (Identifier)msg.getField("orig");
		
		// Copy the element
		Identifier newElement = srah.copyElement(orig);
		
		// Set the basic properties
		setStarterProperties(srah, newElement);
		
		// Add the new resource to its parental resource
		Identifier parent = (Identifier)srah.getPropertyValueSingle(newElement, "parent");
		// The copy still holds the original's parent, so it joins the same parent's children list
		// as a sibling.
		srah.addToList(parent, "children", newElement);
		
		// Clear out the children
		srah.setProperty(newElement, "children", Lists.newArrayList());
		
		// Change the name
		String originalName = (String)srah.getPropertyValueSingle(orig, "name");
		srah.setProperty(newElement, "name", originalName + " copy");
		
		// Make the new resource the type (instance vs non-instance) requested by the message
		Boolean isInstance = (Boolean)msg.getField("isInstance");
		srah.setProperty(newElement, "isInstance", isInstance);
		
		// Clear the capacity plan if there is one
		if (((List<?>)srah.getPropertyValueMultiple(newElement, "capacity plan", false)) != null)
		{
			// Only replaced when the copy has a capacity plan; a null plan is left as it is.
			srah.setProperty(newElement, "capacity plan", Lists.newArrayList());
		}
		
		// Clear constraints, etc for instances
		if (isInstance)
		{
			srah.setProperty(newElement, "constraints", Lists.newArrayList());
			srah.setProperty(newElement, "resource assignments", Lists.newArrayList());
		}
		
		// Add the back links
		createBackLinks(srah, orig, newElement);
		
		// Create the new resource at the domain level
		AttributeValue[] fields = {
				new AttributeValue("uniqueName", newElement),
				new AttributeValue("parentUniqueName", parent),
				new AttributeValue("attributes", srah.getPropertyMap(newElement))};
		// Sent last so the domain insert carries every property set above, including the cleared
		// lists.
		srah.sendAuroraMessage("DomainInsertResource", fields);
		
		// Return the copied element
		srah.returnValue(msg, newElement);
	}

	/**
	 * Resets the membership lists so the copy starts with no "required_by" or "member_of" links
	 * copied from the original.
	 */
	protected void setStarterProperties(SchedulingRuleActionHandler srah, Identifier newElement) throws DomainException
	{
		srah.setProperty(newElement, "required_by", Lists.newArrayList());
		srah.setProperty(newElement, "member_of", Lists.newArrayList());
	}
}
