/*
 * Applies one configuration change taken from the message's "param" and "value" fields to the
 * domain model's configuration and logs it to standard output. The value is passed through uncast,
 * so its type is checked, if at all, by setParam.
 */
package com.drarator.aurora.model.rules;

import com.drarator.aurora.CoreFacade;
import com.drarator.aurora.messaging.AuroraMessage;
import com.drarator.aurora.model.DomainException;
import com.drarator.aurora.model.SchedulingMessageRule;
import com.drarator.aurora.model.SchedulingRuleActionHandler;

public class SetConfiguration extends SchedulingMessageRule {
	
	public static final String TRIGGER_MSG = "SetConfigurationMsg";
	
	public static final String PARAM_NAME = "param";
	public static final String PARAM_VALUE = "value";
	
	public SetConfiguration() {
		super(TRIGGER_MSG);
	}

	@Override
	public void fire(SchedulingRuleActionHandler srah, AuroraMessage msg) throws DomainException {
		String param = (String)msg.getField(PARAM_NAME);
		Object value = msg.getField(PARAM_VALUE);
		System.out.println(new StringBuilder("Setting ").append(param).append(" to ").append(value).toString());
		CoreFacade.getDomainModel().getConfigurations().setParam(param, value);
	}
}
