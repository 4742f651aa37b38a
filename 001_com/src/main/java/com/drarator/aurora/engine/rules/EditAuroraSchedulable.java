/*
 * Base class for element edit rules that handle every changed attribute in a message, not just the
 * first. fire takes the element id and the change list from the message and runs each change
 * through _propertyManipulator, which may return zero, one or several attributes. Null results are
 * skipped. sendEdit drops values flagged by isAuroraSet and passes the rest to sendOgSetAttribute,
 * which wraps them with the subclass's getType().
 */
package com.drarator.aurora.engine.rules;

import com.drarator.aurora.messaging.AuroraMessage;
import com.drarator.aurora.model.DomainException;
import com.drarator.aurora.model.curator.RuleActionHandler;
import com.drarator.aurora.util.AttributeValue;
import com.drarator.aurora.util.identifiers.Identifier;

import java.util.List;

/**
 * 
 * Shared functionality for Aurora schedulables.
 *
 */
public abstract class EditAuroraSchedulable extends EditAuroraEl
{

	public EditAuroraSchedulable()
	{
		super("DomainSetValue");
	}
	

	@Override
	protected AuroraElementChecker createElementChecker()
	{
		return new AuroraInstanceChecker();
	}	
	
	
	@Override
	public boolean isTriggered(RuleActionHandler rah, AuroraMessage msg) throws DomainException
	{
		// This adds nothing to the inherited check, so the non-empty change list test from
		// EditAuroraEl still applies.
		boolean triggered = super.isTriggered(rah, msg);
		return triggered;
	}

	@Override
	public void fire(RuleActionHandler rah, AuroraMessage msg) throws DomainException
	{
		Identifier task = getElFromMsg(msg);
        List<AttributeValue> changedAttributes = getChangedAttributes(msg);

        for (AttributeValue att : changedAttributes)
		{
			// One edit can expand into several engine attributes, so each result is sent
			// separately.
			List<AttributeValue> attsToSend = _propertyManipulator.getManipulatedProperty(rah, task, att);
			for (AttributeValue attrib : attsToSend)
			{
				if (attrib == null)
				{
					continue;
				}
				sendEdit(rah, task, attrib);
			}
		}
	}

	/**
	 * 
	 * Sends edits to the userver.
	 * 
	 * @param rah
	 *            The rule action handler.
	 * @param elId
	 *            The element to edit.
	 * @param attrib
	 *            The edit.
	 * @throws DomainException
	 */
	protected void sendEdit(RuleActionHandler rah, Identifier elId, AttributeValue attrib)
			throws DomainException
	{
		// Values with the flag set are dropped before any message is built.
		if (isAuroraSet(attrib))
		{
			return;
		}
		sendOgSetAttribute(rah, elId, attrib);
	}

	protected void sendOgSetAttribute(RuleActionHandler rah, Identifier task, AttributeValue attrib)
			throws DomainException
	{
		AttributeValue fields2[] = new AttributeValue[] {
				new AttributeValue("id", task),
				new AttributeValue("type", getType()),
				new AttributeValue("attribute", attrib) };
		rah.sendAppMessage("OgSetAttribute", fields2);
	}

	protected boolean isAuroraSet(AttributeValue value)
	{
		// The check relies only on flag index 6 of the value.
		return value.getFlag(6);
	}

	/**
	 * Supplies the engine type string placed in the "type" field of every OgSetAttribute message
	 * this class sends.
	 */
	protected abstract String getType();
}
