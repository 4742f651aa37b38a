/*
 * Handles the GuiDestroyWorkAssignment message by destroying the named activity and, when no other
 * activity uses its calendar, destroying that calendar too. Both removals are sent as rule
 * messages, with the calendar message sent first. A name that no longer refers to an element makes
 * the rule return without sending anything.
 */
package com.drarator.boeing.model.rules;

import com.drarator.aurora.messaging.AuroraMessage;
import com.drarator.aurora.model.DomainException;
import com.drarator.aurora.model.SchedulingMessageRule;
import com.drarator.aurora.model.SchedulingRuleActionHandler;
import com.drarator.aurora.util.AttributeValue;
import com.drarator.aurora.util.identifiers.Identifier;

import java.util.List;

public class DestroyWorkAssignment extends SchedulingMessageRule {
							  
	public static final String DESTROY_WORK_ASSIGNMENT_MSG = "GuiDestroyWorkAssignment";
    public static final String ID_PARAM = "name";

    public DestroyWorkAssignment() {
        super(DESTROY_WORK_ASSIGNMENT_MSG);
    }

    @Override
    public void fire(SchedulingRuleActionHandler srah, AuroraMessage msg) throws DomainException {
    	Identifier target = (Identifier)msg.getField(ID_PARAM);
    	if (!srah.hasElement(target)) {
			return;
    	}
    	Identifier calendar = (Identifier)srah.getPropertyValueSingle(target, "calendar");
    	if ((calendar != null) && srah.hasElement(calendar)) {
    		List<Identifier> calClients = srah.getPropertyValueMultiple(calendar, "activities", false);
    		// Only remove the calendar when no other activity still uses it
    		boolean fairGameToDelete = ((calClients == null) || (calClients.size() <= 1));
    		if (fairGameToDelete) {
    			srah.sendRuleMessage("DestroyCalendar", new AttributeValue("name", calendar));
    		}	
    	}
    	srah.sendRuleMessage("DestroyActivity", new AttributeValue("name", target));
    }
}
