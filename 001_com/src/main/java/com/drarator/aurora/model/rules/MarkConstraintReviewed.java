/*
 * Handles a message carrying a list of constraint IDs by stamping each constraint with a reviewer
 * name and the current time. One shared list of the two slot changes is built, then an edit is
 * sent for every ID through the "EditConstraint" rule.
 */
package com.drarator.aurora.model.rules;

import com.drarator.aurora.messaging.AuroraMessage;
import com.drarator.aurora.model.DomainException;
import com.drarator.aurora.model.SchedulingMessageRule;
import com.drarator.aurora.model.SchedulingRuleActionHandler;
import com.drarator.aurora.model.rules.imprt.EditUtilities;
import com.drarator.aurora.util.AttributeValue;
import com.drarator.aurora.util.ShaiCalendar;
import com.drarator.aurora.util.identifiers.Identifier;

import java.util.Arrays;
import java.util.List;

/**
 * A rule to mark one or more constraints as being reviewed. Just set last reviewed by and
 * last reviewed on
 */
public class MarkConstraintReviewed extends SchedulingMessageRule {

	public static final String TRIGGER_MSG = "MarkConstraintReviewedMsg";
	public static final String ID_PARAM = "IDs";

	public MarkConstraintReviewed() {
		super(TRIGGER_MSG);
	}
	
	@SuppressWarnings("unchecked")
	@Override
	public void fire(SchedulingRuleActionHandler srah, AuroraMessage msg) throws DomainException {
		// An empty ID list sends no edits.
		List<Identifier> constraintIds = (List<Identifier>)msg.getField(ID_PARAM);
		
		//Determine the username to record as the reviewer
		String updateId = EditConstraint.getUsernameToRecord(msg,"last reviewed by");
		
		// The calendar is created once before the loop, so every constraint in one message gets
		// the same review time.
		List<AttributeValue> slotsChanged = Arrays.asList(new AttributeValue[] {
				new AttributeValue("last reviewed by",updateId),
				new AttributeValue("last reviewed on",new ShaiCalendar())
		});
		
		for(Identifier constraintId : constraintIds) {
			// The same slot list is passed for each constraint.
			EditUtilities.editElement(srah, constraintId, slotsChanged, "EditConstraint");
		}
	}
	

}
