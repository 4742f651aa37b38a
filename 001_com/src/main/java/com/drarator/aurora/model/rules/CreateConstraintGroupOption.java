/*
 * Creates an option of a constraint group from the message's "parentGroup", "optionPriority" and
 * "optionConstraints" fields. It then has the core model element update its constraints' group
 * before sending a domain insert with the option's properties. The element is created before the
 * fields are read, and no return value is set on the message.
 */
package com.drarator.aurora.model.rules;

import com.drarator.aurora.messaging.AuroraMessage;
import com.drarator.aurora.model.DomainException;
import com.drarator.aurora.model.ModelElement;
import com.drarator.aurora.model.SchedulingMessageRule;
import com.drarator.aurora.model.SchedulingRuleActionHandler;
import com.drarator.aurora.model.elements.ConstraintGroupOption;
import com.drarator.aurora.util.AttributeValue;
import com.drarator.aurora.util.identifiers.Identifier;
import com.drarator.aurora.util.tracking.ChangeTracker;

import java.util.List;

public class CreateConstraintGroupOption extends SchedulingMessageRule {

	public CreateConstraintGroupOption() {
		super("GuiCreateConstraintGroupOption");
	}

	@SuppressWarnings("unchecked")
	@Override
	public void fire(SchedulingRuleActionHandler rah, AuroraMessage msg) throws DomainException {

		Identifier groupOption = rah.createConstraintGroupOption();

		Identifier parentGroup = (Identifier) msg.getField("parentGroup");
		// "optionPriority" must be present as a Double; unboxing a missing value throws a
		// NullPointerException after the option has already been created.
		double priority = (Double) msg.getField("optionPriority");
		List<Identifier> constraints = (List<Identifier>) msg.getField("optionConstraints");

		rah.setProperty(groupOption, "parentGroup", parentGroup);
		rah.setProperty(groupOption, "optionPriority", priority);
		rah.setProperty(groupOption, "optionConstraints", constraints);
		
		/*
		 * Force the option to update its constraints' group:
		 */
		ModelElement el = rah.getObjectModel().getCoreElement(groupOption);
		// The update runs only after all three properties are set, and only when the core element
		// really is a ConstraintGroupOption; otherwise it is skipped without notice.
		if (el instanceof ConstraintGroupOption)
		{
			ConstraintGroupOption opt = (ConstraintGroupOption) el;
			opt.updateToConstraintsToGroup();
		}
		
		AttributeValue[] fields = { new AttributeValue("uniqueName", groupOption),
				new AttributeValue("attributes", rah.getPropertyMap(groupOption)) };
		rah.sendAuroraMessage("DomainInsertConstraintGroupOption", fields);

		ChangeTracker.getChangeTracker().closeOutPendingEvent();
	}
}
