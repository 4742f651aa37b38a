/*
 * Handles the SetDurationsOutOfDateMarker message by passing its boolean "value" field and the
 * action handler to EditActivity.setDurationsOutOfDate; the rule keeps no state of its own.
 */
package com.drarator.boeing.model.rules;

import com.drarator.aurora.messaging.AuroraMessage;
import com.drarator.aurora.model.DomainException;
import com.drarator.aurora.model.SchedulingMessageRule;
import com.drarator.aurora.model.SchedulingRuleActionHandler;

public class SetDurationsOutOfDateMarker extends SchedulingMessageRule 
{
	
	public static final String TRIGGER_MSG =
	    "SetDurationsOutOfDateMarker";
	public static final String VALUE_PARAM = "value";
		
	public SetDurationsOutOfDateMarker()
	{
		super(TRIGGER_MSG);
	}
		
	public void fire(SchedulingRuleActionHandler srah, AuroraMessage msg) throws DomainException 
	{
		Boolean value = msg.getBooleanField(VALUE_PARAM);
		EditActivity.setDurationsOutOfDate(srah, value);
	}
}
