/*
 * Creates a buffer activity in a flow, optionally links it to a predecessor and a successor named
 * in the trigger message, and then announces it. createActivity copies the predecessor, successor
 * and constraint flag from the message into fields before the inherited creation runs. Those
 * fields are read later by createReferencedElements, which sends finish-to-start CreateConstraint
 * messages. createChildElement and setProperties supply a fresh BoeingBuffer linked to its flow,
 * and a completion message carrying the new buffer follows creation.
 */
package com.drarator.boeing.model.rules;

import com.drarator.aurora.messaging.AuroraMessage;
import com.drarator.aurora.model.DomainException;
import com.drarator.aurora.model.SchedulingRuleActionHandler;
import com.drarator.aurora.model.elements.Activity;
import com.drarator.aurora.util.AttributeValue;
import com.drarator.aurora.util.identifiers.Identifier;
import com.drarator.boeing.model.elements.BoeingBuffer;

import java.util.List;

public class CreateBufferInFlow extends CreateActivityInFlow {

	/** The trigger message **/
	public static final String TRIGGER_MSG 		 = "AddBufferToFlow";
	/** The predecessor message parameter */
	public static final String FEEDER_EL_PARAM = "feeder";
	/** The successor message parameter */
	public static final String CC_EL_PARAM		 = "cc_el";
	/** Create constraints */
	public static final String CREATE_CONSTRAINTS	= "create constraints";
	/** Fired upon completion of buffer creation **/
	public static final String COMPLETE_MSG		 	= "CompleteAddBufferToFlow";
	/** The newly created buffer **/
	public static final String NEW_BUFFER	  	= "new buffer";
	
	/**
	 * Per-message state written by createActivity; values from the previous message stay until the
	 * next createActivity overwrites them.
	 */
	protected Identifier _currPred;
	protected Identifier _currSucc;
	protected boolean    _createConstraints;
	
	
	public CreateBufferInFlow() {
		super(TRIGGER_MSG);
	}
	
	/**
	 * Overrides the parent class implementation of createActivity to store the current predecessor/successor
	 * and to announce the new buffer once it is created.
	 **/
	@Override
	protected Identifier createActivity(SchedulingRuleActionHandler srah, AuroraMessage msg) throws DomainException {
		_currPred = (Identifier)msg.getField(FEEDER_EL_PARAM);
		_currSucc = (Identifier)msg.getField(CC_EL_PARAM);
		// Constraints are created by default when the message omits this flag.
		_createConstraints = msg.getBooleanField(CREATE_CONSTRAINTS, true);
		Identifier buffer;
		buffer = super.createActivity(srah, msg);
		// The completion message is sent only after creation returns, so a DomainException during
		// creation means no announcement.
		AuroraMessage completeMsg = new AuroraMessage(COMPLETE_MSG);
		completeMsg.setField(NEW_BUFFER, buffer);
		srah.sendAuroraMessage(completeMsg);
		return buffer;
	}

	/**
	 * Creates the buffer.
	 */
	@Override
	protected Identifier createChildElement(SchedulingRuleActionHandler srah, Identifier parent) throws DomainException {
		// Each call inserts a new BoeingBuffer into the object model and returns its identifier.
		return srah.getObjectModel().insertElement(new BoeingBuffer(true));
	}

	/**
	 * Overrides the setting of properties for a newly instantiated activity.
	 */
	@Override
	protected void setProperties(Identifier activity, List<AttributeValue> attributes, Identifier parent, Identifier flow, 
			 Boolean isChild, Integer insertionIndex, SchedulingRuleActionHandler srah) throws DomainException {
		srah.addToList(flow, "activities", activity);
		srah.setProperty(activity, "flow",    flow);
        Boolean isInstance = (Boolean)srah.getPropertyValueSingle(flow, "isInstance");
        srah.setProperty(activity, "isInstance", isInstance);
        // isInstance is unboxed here, so a flow without that value throws NullPointerException; a
        // null isChild counts as a child.
        if (isInstance) {
        	if (isChild == null || isChild) {
        		setInstanceProperties((Activity)srah.getElement(activity), srah, attributes);
        	}
        }
	}
	
	/**
	 * Starts true and nothing here changes it; when false, no predecessor-to-buffer constraint is
	 * created even if constraints are enabled.
	 */
	protected boolean _createPredecessor = true;

	/**
	 * Creates the constraints from the predecessor to the new buffer and from the buffer to the successor.
	 */
	@Override
	protected void createReferencedElements(Identifier activity, Identifier parent, SchedulingRuleActionHandler srah, 
											boolean copyConstraints) throws DomainException {
		// Both constraints are finish-to-start with qualifier LEQ, offset 0 and importance 0.5;
		// this one runs from the predecessor to the buffer.
		if (_createConstraints && _createPredecessor) {
			AttributeValue changes[] = { new AttributeValue("first",      _currPred),
					                     new AttributeValue("second",     activity),
					                     new AttributeValue("importance", new Double(0.5)),
					                     new AttributeValue("type",       "temporalConstraintType"),
					                     new AttributeValue("relation",   "FS"),
					                     new AttributeValue("qualifier",  "LEQ"),
					                     new AttributeValue("offset",     0.0) };
			srah.sendRuleMessage("CreateConstraint", changes);
		}
		// The buffer-to-successor constraint needs a successor in the message; without one, only
		// the predecessor constraint can be created.
		if (_createConstraints && _currSucc != null) {
			AttributeValue changes[] = { new AttributeValue("first",      activity),
                    					 new AttributeValue("second",     _currSucc),
										 new AttributeValue("importance", new Double(0.5)),
										 new AttributeValue("type",       "temporalConstraintType"),
										 new AttributeValue("relation",   "FS"),
										 new AttributeValue("qualifier",  "LEQ"),
										 new AttributeValue("offset",     0.0) };
			srah.sendRuleMessage("CreateConstraint", changes);
		}
	}	
}
