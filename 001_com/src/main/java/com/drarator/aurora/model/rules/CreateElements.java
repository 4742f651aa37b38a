package com.drarator.aurora.model.rules;

import com.drarator.aurora.exceptionhandling.CentralExceptionHandler;
import com.drarator.aurora.messaging.AuroraMessage;
import com.drarator.aurora.messaging.AuroraMessageType;
import com.drarator.aurora.model.DomainException;
import com.drarator.aurora.model.SchedulingMessageRule;
import com.drarator.aurora.model.SchedulingRuleActionHandler;
import com.drarator.aurora.util.AttributeValue;
import com.drarator.aurora.util.identifiers.Identifier;

import java.util.ArrayList;
import java.util.List;

/**
 * Generic command processor that (mostly trivially) adds the notion of
 * completion events for element creation (the real work is farmed out to the
 * create XXX command processors).  
 */
public class CreateElements extends SchedulingMessageRule {

	public static final String TRIGGER_MSG = "CreateElementsMsg";

	public static final String START_MSG = "CreateElementsStartMsg";
	public static final String COMPLETE_MSG = "CreateElementsCompleteMsg";

	public static final String CREATE_MSG_PARAM = "creation message";

	public static final String TO_CREATE_PARAM = "to create";

	public static final String CREATED_IDS_RESULT = "created IDs";

	/**
	 * Constructor 
	 */
	public CreateElements() {
		super(TRIGGER_MSG);
	}

	/**
	 * @see com.drarator.aurora.model.SchedulingMessageRule#fire(com.drarator.aurora.model.SchedulingRuleActionHandler, com.drarator.aurora.messaging.AuroraMessage)
	 */
	@Override
	public void fire(SchedulingRuleActionHandler srah, AuroraMessage msg) 
		throws DomainException {
		// The name of the per-element command to run comes from the trigger message, and it also
		// selects the batch start and finish notices sent to CreateActivityInFlow.
		String toTrigger = (String)msg.getField(CREATE_MSG_PARAM);
		List<List<AttributeValue>> toCreate = 
			(List<List<AttributeValue>>)msg.getField(TO_CREATE_PARAM);
		// A missing or empty list becomes an empty list, so no creations are sent and the complete
		// message still goes out with an empty ID list.
		if (toCreate == null || toCreate.isEmpty())
			toCreate = new ArrayList<List<AttributeValue>>(0);
		doPreparation(srah, msg, toTrigger);
		AuroraMessage creationMsg = buildCreationMsg(msg, toTrigger);
		// The start message is sent only when there is at least one element to create, but the
		// complete message below is always sent.
		if (toCreate.size() > 0 && creationMsg != null)
			srah.sendAuroraMessage(new AuroraMessage(START_MSG));
		List<Identifier> newIds = sendCreations(srah, creationMsg, toCreate);
		// Finalization runs after every creation has been attempted, so the batch is always closed
		// once it has been opened.
		doFinalization(srah, msg, toTrigger, newIds);
		AuroraMessage completeMsg = new AuroraMessage(COMPLETE_MSG);
		// The ID list has the same order and length as the "to create" list, with null where a
		// creation failed or returned nothing.
		completeMsg.setField(CREATED_IDS_RESULT, newIds);
		srah.sendAuroraMessage(completeMsg);
	}
	
	protected void doPreparation(SchedulingRuleActionHandler srah, AuroraMessage msg, String createRule) 
			throws DomainException{
		if ("CreateActivityInFlow".equals(createRule)) {
			// tell create activity in flow command processor that several
			// activities are going to be created (so it can adjust accordingly)
			srah.sendRuleMessage("CreateActivityInFlow", 
					new AuroraMessage("StartBatchActivityCreate"));
		}
	}
	
	protected void doFinalization(SchedulingRuleActionHandler srah, AuroraMessage msg, String createRule, List<Identifier> newIds) 
	throws DomainException{
		if ("CreateActivityInFlow".equals(createRule)) {
			// tell create activity in flow command processor that the batch
			// of activity creations is complete
			srah.sendRuleMessage("CreateActivityInFlow", 
					new AuroraMessage("CompleteBatchActivityCreate"));
		}
	}

	protected AuroraMessage buildCreationMsg(AuroraMessage origin, String toTrigger) {
		// The clone keeps the caller's other fields, and only the two fields that drive this rule
		// are stripped from it.
		AuroraMessage newMsg = origin.clone();
		newMsg.setMessageType(new AuroraMessageType(toTrigger));
		newMsg.removeField(CREATE_MSG_PARAM);
		newMsg.removeField(TO_CREATE_PARAM);
		newMsg.setField("translated", Boolean.FALSE);
		newMsg.setField("single side message", Boolean.TRUE);
		return newMsg;
	}

	/**
	 * Sends a creation message for each of the passed elements.
	 * 
	 * @param srah action handler
	 * @param creationMsg template message on which the attributes are set
	 * 		for each creation.
	 * @param properties the properties for each element we want to create.
	 * 
	 * @return the set of IDs created.
	 * 
	 * @throws DomainException
	 */
	protected List<Identifier> sendCreations(SchedulingRuleActionHandler srah, 
			AuroraMessage creationMsg, List<List<AttributeValue>> properties
			) throws DomainException {
		// One template message is reused for every element: prepMessage overwrites its slots field
		// each time, so slots from one element never carry over to the next.
		List<Identifier> created = new ArrayList<Identifier>(properties.size());
		for (List<AttributeValue> elProps : properties) {
			// Any exception from one element is reported and recorded as a null, so the remaining
			// elements are still created.
			try {
				Identifier newId = sendCreation(srah, creationMsg, elProps);
				created.add(newId);
			} catch (Exception e) {
				// ignore exceptions caused by one creation -- that way we can
				// continue and gather up the other IDs.
				CentralExceptionHandler.forServer().handleException(e);
				created.add(null);
			}
		}
		return created;
	}

	/**
	 * @param srah
	 * @param creationTemplateMsg
	 * @param properties
	 * @return the identifier of the created element.
	 * 
	 * @throws DomainException
	 */
	protected Identifier sendCreation(SchedulingRuleActionHandler srah, 
			AuroraMessage creationTemplateMsg, List<AttributeValue> properties)  
		throws DomainException {
		
		// prep the creation message
		AuroraMessage creationMsg = prepMessage(creationTemplateMsg, properties);

		// send it
		List<?> retVal = srah.sendRuleMessage(creationMsg.getMsgName(), creationMsg);
		// An empty or null reply only logs a warning, and a reply with several entries uses the
		// first one.
		if (retVal == null || retVal.size() != 1)
			System.out.println("WARNING: received unexpected return when creating element");
		if (retVal != null && !retVal.isEmpty()) 
			return (Identifier)retVal.get(0);
		else
			return null;
	}
	
	protected AuroraMessage prepMessage(AuroraMessage creationMsg, List<AttributeValue> properties) {
		// convert properties to attribute values
		List<AttributeValue> slots = convertToAttributeValues(properties);
		// The attribute list is set as the SLOTS_CHANGED_PROP field of the template message
		// itself, not on a copy.
		creationMsg.setField(EditSchedulable.SLOTS_CHANGED_PROP, slots);	

		return creationMsg;
	}
	
	protected List<AttributeValue> convertToAttributeValues(List<AttributeValue> properties) {
		// This returns the list unchanged, null included, and is meant to be overridden by
		// subclasses that convert values.
		return 
			properties == null ? null : 
				properties;
	}
}
