package com.drarator.aurora.engine.rules;

import com.drarator.aurora.messaging.AuroraMessage;
import com.drarator.aurora.model.DomainException;
import com.drarator.aurora.model.curator.RuleActionHandler;
import com.drarator.aurora.util.AttributeValue;
import com.drarator.aurora.util.identifiers.Identifier;

import java.util.ArrayList;
import java.util.List;

/**
 *
 * Shared functionality for Aurora schedulables.
 *
 */
public abstract class EditAuroraEl extends AuroraInterpretedPropRule
{

	public EditAuroraEl(String msgText)
	{
		super(msgText);
	}

	@Override
	public boolean isTriggered(RuleActionHandler rah, AuroraMessage msg) throws DomainException
	{
		if (super.isTriggered(rah, msg))
		{
			// At least one changed attribute is required before subclasses fire, so they can rely
			// on a non-empty list.
			if (((List<?>) msg.getField("changedAttributes")).size() > 0)
			{
				return true;
			}
		}
		return false;
	}

	/**
	 *
	 * Returns the list of changed attributes.
	 *
	 * @param msg
	 *            The model event notification.
	 * @return A list of AttributeValues.
	 */
	@SuppressWarnings("unchecked")
	protected List<AttributeValue> getChangedAttributes(AuroraMessage msg)
	{
		List<AttributeValue> changedAttributes = (List<AttributeValue>) msg.getField("changedAttributes");
		return changedAttributes;
	}

	/**
	 *
	 * Applies the property manipulator to each of the attributes.
	 */
	// TODO: What happens if we're editing a lot of stuff? Won't this duplicate
	// effort?
	protected List<AttributeValue> manipulateAttributeList(List<AttributeValue> attributes, RuleActionHandler rah,
			Identifier elId) throws DomainException
	{
		// Apply the property manipulator.
		List<AttributeValue> attsToSend = new ArrayList<AttributeValue>();
		for (AttributeValue att : attributes)
		{
			List<AttributeValue> newVal = _propertyManipulator.getManipulatedProperty(rah, elId, att);
			attsToSend.addAll(newVal);
		}
		return attsToSend;
	}

}
