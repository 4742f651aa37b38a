/*
 * Destroys each constraint that has a buffer element at either end. fire walks a snapshot of all
 * constraints and tests both endpoints for a true "is buffer element" property. For each match it
 * sends DestroyConstraint unless isConstraintInConflict vetoes it; as shown, that method returns
 * false, so every match is destroyed.
 */
package com.drarator.boeing.model.rules;

import com.google.common.collect.Lists;
import com.drarator.aurora.messaging.AuroraMessage;
import com.drarator.aurora.model.DomainException;
import com.drarator.aurora.model.ModelElement;
import com.drarator.aurora.model.SchedulingMessageRule;
import com.drarator.aurora.model.SchedulingRuleActionHandler;
import com.drarator.aurora.model.elements.Constraint;
import com.drarator.aurora.util.AttributeValue;
import com.drarator.aurora.util.identifiers.Identifier;

import java.util.List;

public class DeleteBufferConstraints extends SchedulingMessageRule
{

	
	public DeleteBufferConstraints()
	{
		super("Not Triggered");
	}
	@Override
	public void fire(SchedulingRuleActionHandler srah, AuroraMessage msg)
			throws DomainException
	{
		List<ModelElement> elements = srah.getObjectModel().getElementsOfType("constraint");
		// Iterate over a copy, since deleting constraints modifies the model
		List<ModelElement> unassignedList = Lists.newArrayList(elements);
		
		for (ModelElement constraint : unassignedList) {
			// The cast assumes every element of type "constraint" is a Constraint.
			if (isBufferConstraint((Constraint)constraint,srah)) {
				if (!isConstraintInConflict(constraint,srah))
				{
					deleteConstraint(constraint.getId(),srah);
				}
			}
		}
	}

	private boolean isConstraintInConflict(ModelElement constraint,
			SchedulingRuleActionHandler srah)
	{
		return false;
	}

	private boolean isBufferConstraint(Constraint constraint,
			SchedulingRuleActionHandler srah) throws DomainException
	{
		Identifier firstTask = constraint.getFirstElement();
		Identifier secondTask = constraint.getSecondElement();
		
		// A constraint missing either endpoint is never treated as a buffer constraint, even if
		// its other end is a buffer.
		if (firstTask==null || secondTask==null) return false;
		
		if (isBufferElement(firstTask,srah) || isBufferElement(secondTask,srah))
			return true;
		
		return false;
	}

	private boolean isBufferElement(Identifier elId,
			SchedulingRuleActionHandler srah)
					throws DomainException
	{
		// An identifier no longer in the model, a missing property and a null value all count as
		// not a buffer.
		if (!srah.hasElement(elId)) return false;
		
		if (srah.hasProperty(elId, "is buffer element"))
		{
			Boolean isBuffer = (Boolean)srah.getPropertyValueSingle(elId, "is buffer element");
			if (isBuffer!=null && isBuffer) return true;
			return false;
		}
		return false;
	}
	
	private void deleteConstraint(Identifier constraintId,
			SchedulingRuleActionHandler srah) throws DomainException
	{
		
		// The constraint identifier goes in the "name" field that DestroyConstraint reads.
		AttributeValue[] changes = 
				{new AttributeValue("name", constraintId)};
		srah.sendRuleMessage("DestroyConstraint", changes);

	}
	

}
