package com.drarator.aurora.model.rules;

import com.drarator.aurora.messaging.AuroraMessage;
import com.drarator.aurora.model.DomainException;
import com.drarator.aurora.model.SchedulingMessageRule;
import com.drarator.aurora.model.SchedulingRuleActionHandler;
import com.drarator.aurora.util.AttributeValue;
import com.drarator.aurora.util.identifiers.Identifier;

import java.util.ArrayList;
import java.util.List;

/**
 * Removes a property from an activity
 * and from its children too.
 *
 */
public class DestroyActivityProperty extends SchedulingMessageRule
{	
	public static final String GUI_DESTROY_PROPERTY_MSG = "GuiDestroyActivityProperty";
	
	public DestroyActivityProperty()
	{
		super(GUI_DESTROY_PROPERTY_MSG);
	}
		
	@Override
	public void fire(SchedulingRuleActionHandler srah, AuroraMessage msg) throws DomainException 
	{
		Identifier name = (Identifier)msg.getField("name");
		String propName = (String)msg.getField("propertyName");
		
		if(srah.hasProperty(name, propName))
		{
			srah.deleteProperty(name, propName);
			
			AttributeValue[] fields = { new AttributeValue("uniqueName", name), new AttributeValue("property", propName) };
			srah.sendAuroraMessage("DomainRemoveProperty", fields);
		
			List<AttributeValue> msgFields = new ArrayList<AttributeValue>();
			msgFields.add(new AttributeValue("propertyName", propName));
			// The same property is removed from every child by sending this rule again to each
			// child; each level stops where a child lacks the property.
			srah.sendRuleMessageToChildren(name, "name", msgFields, "DestroyActivityProperty");
		}
	}
}
