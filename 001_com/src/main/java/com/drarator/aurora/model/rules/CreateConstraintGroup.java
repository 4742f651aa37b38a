/*
 * Creates a constraint group whose "keyTask" comes from the message, sends a domain insert
 * carrying the group's identifier and property map, and closes the pending change event. Unlike
 * the other creation rules here, it sets no return value on the message.
 */
package com.drarator.aurora.model.rules;

import com.drarator.aurora.messaging.AuroraMessage;
import com.drarator.aurora.model.DomainException;
import com.drarator.aurora.model.SchedulingMessageRule;
import com.drarator.aurora.model.SchedulingRuleActionHandler;
import com.drarator.aurora.util.AttributeValue;
import com.drarator.aurora.util.identifiers.Identifier;
import com.drarator.aurora.util.tracking.ChangeTracker;

public class CreateConstraintGroup extends SchedulingMessageRule {

	public CreateConstraintGroup() {
		super("GuiCreateConstraintGroup");
	}

	@Override
	public void fire(SchedulingRuleActionHandler rah, AuroraMessage msg) throws DomainException {

		Identifier keyTask = (Identifier) msg.getField("keyTask");

		Identifier group = rah.createConstraintGroup();

		rah.setProperty(group, "keyTask", keyTask);
		
		AttributeValue[] fields = { new AttributeValue("uniqueName", group),
				new AttributeValue("attributes", rah.getPropertyMap(group)) };
		rah.sendAuroraMessage("DomainInsertConstraintGroup", fields);

		ChangeTracker.getChangeTracker().closeOutPendingEvent();
	}

}
