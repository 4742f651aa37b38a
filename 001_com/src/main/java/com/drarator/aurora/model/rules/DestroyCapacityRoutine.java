package com.drarator.aurora.model.rules;

import com.drarator.aurora.messaging.AuroraMessage;
import com.drarator.aurora.model.DomainException;
import com.drarator.aurora.model.SchedulingMessageRule;
import com.drarator.aurora.model.SchedulingRuleActionHandler;
import com.drarator.aurora.util.AttributeValue;
import com.drarator.aurora.util.identifiers.Identifier;

import java.util.ArrayList;
import java.util.List;

/**
 * Inheriting classes may override getDomainRemoveMsg and getResourcePropertyName
 *
 */
public class DestroyCapacityRoutine extends SchedulingMessageRule
{
	public static final String GUI_DESTROY_CAPACITY_ROUTINE_MSG = "GuiDestroyCapacityRoutine";
	public static final String ID_PARAM = "name";
	// if true, then system needs to find the resource referencing this capacity requirement and fix it
	public static final String CLEANUP_RSRC_REF = "cleanup resource reference";
	
	public DestroyCapacityRoutine()
	{
		super(GUI_DESTROY_CAPACITY_ROUTINE_MSG);
	}
	
	public DestroyCapacityRoutine(String msg)
	{
		super(msg);
	}

	
	
	@Override
	public void fire(SchedulingRuleActionHandler srah, AuroraMessage msg) throws DomainException 
	{
		Identifier name = (Identifier)msg.getField(ID_PARAM);
		Identifier client = null;
		
		// The cleanup defaults to true when the message does not carry the field.
		Boolean cleanupRsrcRef = msg.getBooleanField(CLEANUP_RSRC_REF, true);
		if(cleanupRsrcRef)
		{
			if(srah.hasProperty(name, "client"))
				client = (Identifier)srah.getPropertyValueSingle(name, "client");
			// Cleanup is skipped when the routine has no client or the client element no longer
			// exists.
			if(client != null && srah.hasElement(client))
			{
				List plan = srah.getPropertyValueMultiple(client, getResourcePropertyName(), true);
				// A missing list is treated as empty, so the resource is then sent an empty list.
				if(plan == null)
					plan = new ArrayList();
				plan.remove(name);
				
				ArrayList<AttributeValue> planHusk = new ArrayList<AttributeValue>();
				// set this to be the list of all plans NOT including the one being deleted
				planHusk.add(new AttributeValue(getResourcePropertyName(), plan));
				
				AttributeValue[] changes = { new AttributeValue("name", client), new AttributeValue("slotsChangedArray", planHusk) };
				srah.sendRuleMessage("EditResource", changes);
			}
		}
		
		// The removal notice is sent before deleteElement, with the id under the same "name" key
		// the trigger message uses.
		AuroraMessage removeMsg = new AuroraMessage(getDomainRemoveMsg());
		removeMsg.setField(ID_PARAM, name);
		srah.sendAuroraMessage(removeMsg);
		srah.deleteElement(name);
	}

	protected String getResourcePropertyName()
	{
		return "capacity plan";
	}
	
	protected String getDomainRemoveMsg()
	{
		return "DomainRemoveCapacityRoutine";
	}
}
