/*
 * Handles "SetGlobalValue" messages by taking the global's name from the "prop" field and its new
 * value from the "value" field, then storing it through the action handler. It then sends a
 * "GlobalValueChanged" message that carries the same name and value. setGlobalValue also reports
 * whether the value actually differed from the previous one.
 */
package com.drarator.aurora.model.rules;

import com.drarator.aurora.messaging.AuroraMessage;
import com.drarator.aurora.model.DomainException;
import com.drarator.aurora.model.SchedulingMessageRule;
import com.drarator.aurora.model.SchedulingRuleActionHandler;
import com.drarator.aurora.util.AttributeValue;

public class SetGlobalValue extends SchedulingMessageRule {
    public static final String SET_GLOBAL_VALUE_MESSAGE = "SetGlobalValue";
    public static final String GLOBAL_VALUE_CHANGED_RESULT_MSG = "GlobalValueChanged";
    
	public static final String PROPERTY_PROP = "prop";
	public static final String PROPERTY_VALUE = "value";
	
    public SetGlobalValue() {
        super(SET_GLOBAL_VALUE_MESSAGE);
    }
    
	@Override
	public void fire(SchedulingRuleActionHandler srah, AuroraMessage msg) throws DomainException {
		String globalName = (String) msg.getField(PROPERTY_PROP);
		Object propVal = msg.getField(PROPERTY_VALUE);
		setGlobalValue(globalName, propVal, srah);
    }

	protected boolean setGlobalValue(String globalName, Object propVal,
			SchedulingRuleActionHandler srah) throws DomainException {
		Object prevVal = srah.getGlobal(globalName);
		// True only when the two values are not the same reference and neither equals the other,
		// checked in both directions so a null on either side is handled: null to null gives
		// false, null to "x" gives true.
		boolean changed = !(prevVal == propVal) &&
				!(prevVal != null && prevVal.equals(propVal)) &&
				!(propVal != null && propVal.equals(prevVal));
		srah.setGlobal(globalName, propVal);
        
        AttributeValue[] fields = new AttributeValue[] {
                new AttributeValue(PROPERTY_PROP, globalName),
                new AttributeValue(PROPERTY_VALUE, propVal)
        };
        // Sent whether or not the value changed; fire ignores the returned flag.
        srah.sendAuroraMessage(GLOBAL_VALUE_CHANGED_RESULT_MSG, fields);

		return changed;
	}
    	
}
