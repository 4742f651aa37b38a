/*
 * Applies one edit named in a message to a holiday set: edit replaces the property value, while
 * add and remove change list-valued properties. The old value is captured before the change and
 * the property's current value is read back afterwards, so the report carries the state after the
 * action. isLegacyEdit accepts any message with a property field.
 */
package com.drarator.aurora.model.rules;

import com.google.common.collect.Lists;
import com.drarator.aurora.messaging.AuroraMessage;
import com.drarator.aurora.model.DomainException;
import com.drarator.aurora.model.ElementProperty;
import com.drarator.aurora.model.SchedulingRuleActionHandler;
import com.drarator.aurora.util.AttributeValue;
import com.drarator.aurora.util.identifiers.Identifier;

import java.util.ArrayList;
import java.util.List;

/**
 * Rule that accepts messages to modify a Holiday Set. 
 */
public class EditHolidaySet_Legacy extends EditRule {

    public static final String GUI_EDIT_HOLIDAY_SET = "GuiEditHolidaySet";
    
	public EditHolidaySet_Legacy() {
		super( GUI_EDIT_HOLIDAY_SET );
	}  // end constructor
	
	
	public boolean isLegacyEdit(AuroraMessage msg) {
		String val = (String)msg.getField("property");
		if (val != null) return true;
		return false;
	}

    
	@Override
	public void fire(SchedulingRuleActionHandler srah, AuroraMessage msg) throws DomainException {
    	Identifier holidaySet = (Identifier)msg.getField( ID_PROP );
    	String property = (String)msg.getField( "property" );
    	String action = (String)msg.getField( "action" );
    	
    	Object value = msg.getField( "value" );
    	
    	// A property the holiday set doesn't have ends the rule with no report.
    	if (!srah.hasProperty(holidaySet, property)) {
    		return;
    	}

    	List<Object> oldVals = Lists.newArrayListWithCapacity(1);
		ElementProperty oldVal = srah.getElementProperty( holidaySet, property );
    	oldVals.add(oldVal == null ? null : oldVal.getValue());
    	
    	// Depending on the action, update the holiday set and then send back the result
    	Object setResults = null;
    	if (action.equals("edit")) {
    		if (DEBUG) {
    			checkForAggregate(srah, holidaySet, property, value);
    		}
    		srah.setProperty( holidaySet, property, value );
    	}
    	else if (srah.getElementProperty( holidaySet, property ).isAggregate()) {
	    	if (action.equals("add")) {
	    		srah.addToList( holidaySet, property, value );
	        }
	        else if (action.equals("remove")) {
	        	// Removes the value from the list that getPropertyValueMultiple returns when
	        	// passed false, with no setProperty call.
	        	srah.getPropertyValueMultiple( holidaySet, property, false ).remove(value);
	        }
    	}
    	// Aggregates are read back with getPropertyValueMultiple passed true, and single values
    	// with getPropertyValueSingle.
    	if (srah.getElementProperty( holidaySet, property ).isAggregate()) {
    		setResults = srah.getPropertyValueMultiple( holidaySet, property, true );
    	}
    	else {
    		setResults = srah.getPropertyValueSingle( holidaySet, property );
    	}
    	
		List<AttributeValue> attList = new ArrayList<AttributeValue>(1);
        attList.add(new AttributeValue( property, setResults, srah.getFlags(holidaySet, property)));
    	srah.sendDomainSetValue(holidaySet, attList, oldVals);
	}
	
}
