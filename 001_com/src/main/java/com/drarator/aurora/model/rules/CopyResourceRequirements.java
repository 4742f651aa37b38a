/*
 * Copies a list of resource combinations onto a schedulable element. For each source combination
 * it appends an empty combination to the element and mirrors that on the domain side. It then
 * copies each of the source's ROEs into the element through CopyResourceOptionElement rule
 * messages. A combination without requirements still yields one empty slot.
 */
package com.drarator.aurora.model.rules;

import com.drarator.aurora.messaging.AuroraMessage;
import com.drarator.aurora.model.DomainException;
import com.drarator.aurora.model.SchedulingMessageRule;
import com.drarator.aurora.model.SchedulingRuleActionHandler;
import com.drarator.aurora.model.elements.ResourceCombination;
import com.drarator.aurora.util.AttributeValue;
import com.drarator.aurora.util.identifiers.Identifier;

import java.util.List;

public class CopyResourceRequirements extends SchedulingMessageRule
{

	public static final String COPY_RESOURCE_REQUIREMENTS = "CopyResourceRequirements";

	public CopyResourceRequirements()
	{
		super("Not Triggered");
	}

	@Override
	public void fire(SchedulingRuleActionHandler srah, AuroraMessage msg) throws DomainException
	{
		Identifier element = (Identifier)msg.getField("element");
		@SuppressWarnings("unchecked")
		List<ResourceCombination> requirements =
				(List<ResourceCombination>)msg.getField("requirement");
		/*
		 * For each requirement:
		 * >Add an empty combination to hold the requirement
		 * >Fill out the requirement using CopyResourceOptionElement
		 */
		for (ResourceCombination rol : requirements)
		{
			srah.addToList(element, "resource requirement", new ResourceCombination());
			
			// Add a new option to the domain side
			AttributeValue[] fields = {
					new AttributeValue("element", element),
			};
			
			srah.sendAuroraMessage("DomainInsertResourceOptionList", fields);
			
			if (rol.hasRequirements())
			{
				for (Identifier roe : rol.getRequirements())
				{
					// The option index is read from the source ROE's own whichOption property, not
					// from the position of the combination appended above.
					AttributeValue[] copyFields = {
							new AttributeValue("origRoe", roe),
							new AttributeValue(CopyResourceOptionElement.ID_PROP, element),
							new AttributeValue("whichOption", srah.getPropertyValueSingle(roe, "whichOption")),
							new AttributeValue("invokedByCopy", msg.getField("invokedByCopy"))
					};
					// invokedByCopy is forwarded unchanged. CopyResourceOptionElement.createRoe
					// unboxes it to choose the new ROE's parent, so the incoming message must
					// carry it.
					srah.sendRuleMessage(CopyResourceOptionElement.class.getSimpleName(), copyFields);
				}
			}
		}
	}
}
