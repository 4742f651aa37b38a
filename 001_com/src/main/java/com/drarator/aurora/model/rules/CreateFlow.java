/*
 * Handles the "GuiCreateFlow" message by reading parent, instance, manifest, inherit, name and
 * changed slots from it, then having "CreateFlowMain" build the flow as a child of the parent. If
 * changed slots were supplied, they are sent on to "EditFlow" for the new element. The new
 * identifier is then returned to the caller and the pending change-tracker event is closed.
 */
package com.drarator.aurora.model.rules;

import com.drarator.aurora.messaging.AuroraMessage;
import com.drarator.aurora.model.DomainException;
import com.drarator.aurora.model.SchedulingMessageRule;
import com.drarator.aurora.model.SchedulingRuleActionHandler;
import com.drarator.aurora.util.AttributeValue;
import com.drarator.aurora.util.identifiers.Identifier;
import com.drarator.aurora.util.tracking.ChangeTracker;

import java.util.List;

/**
 * Rule addressing
 * 		GuiCreateFlow(parent, isInstance, manifest, slotsChanged, inherit, name)
 */
public class CreateFlow extends SchedulingMessageRule {

	/**
	 * Constructor 
	 */
	public CreateFlow() {
		super("GuiCreateFlow");
	}

	/**
	 * @see com.drarator.aurora.model.SchedulingMessageRule#fire(com.drarator.aurora.model.SchedulingRuleActionHandler, com.drarator.aurora.messaging.AuroraMessage)
	 */
	@Override
	public void fire(SchedulingRuleActionHandler srah, AuroraMessage msg) 
		throws DomainException {
		Identifier parent = (Identifier)msg.getField("parent");
		Boolean isInstance = (Boolean)msg.getField("isInstance");
		// Manifest and inherit are optional: each is read only when its field is present,
		// otherwise null is passed on.
		Identifier manifest = 
			msg.isField("manifest") ? 
					(Identifier)msg.getField("manifest") : null;
		List<AttributeValue> slotsChanged = (List<AttributeValue>)msg.getField(EditFlow.SLOTS_CHANGED_PROP);
		Boolean inherit = (Boolean)(msg.isField("inherit") ? msg.getField("inherit") : null);
		String name = (String)msg.getField("name");
		Identifier newElement = 
			createFlow(srah, parent, isInstance, manifest, inherit, name, slotsChanged);
		// A null slot list skips the follow-up edit entirely.
		if (slotsChanged != null) {
			AttributeValue[] pippen = new AttributeValue[2];
			pippen[0] = new AttributeValue("name", newElement);
			pippen[1] = new AttributeValue("slotsChangedArray", slotsChanged);
			srah.sendRuleMessage("EditFlow", pippen);
		}
		// The value is returned before the pending change event is closed out.
		srah.returnValue(msg, newElement);
		ChangeTracker.getChangeTracker().closeOutPendingEvent();
	}

	protected Identifier createFlow(SchedulingRuleActionHandler srah, 
			Identifier parent, Boolean isInstance, Identifier manifest, 
			Boolean inherit, String name, List<AttributeValue> slotsChanged
			) throws DomainException {
		// The parent is passed as "original", so the new flow is a child copy of it; get(0) needs
		// a non-empty reply, and a null reply would throw.
		Identifier newElement =
			(Identifier)srah.sendRuleMessage("CreateFlowMain", 
					new AttributeValue("original", parent),
					new AttributeValue("isChild", Boolean.TRUE),
					new AttributeValue("isInstance", isInstance),
					new AttributeValue("manifest", manifest),
					new AttributeValue("inherit", inherit),
					new AttributeValue("name", name),
					new AttributeValue(EditFlow.SLOTS_CHANGED_PROP, slotsChanged)
			).get(0);

		// explicitly clear any flags set by the copying functionality so that
		// they are not inherited
		for (String propName : srah.getPropertyNames(newElement))
			srah.clearFlag(newElement, propName, 2);
		
		return newElement;
	}
}
