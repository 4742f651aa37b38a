/*
 * Adds a property to a resource option element, setting its initial value from the message's
 * "value" field. The property is created with the fixed flag value 139. The UI then gets a
 * DomainAddProperty message with the created property, and the element's children receive the same
 * request under the rule name AddResourceOptionElementProperty.
 */
package com.drarator.aurora.model.rules;

import com.drarator.aurora.messaging.AuroraMessage;
import com.drarator.aurora.model.DomainException;
import com.drarator.aurora.model.SchedulingMessageRule;
import com.drarator.aurora.model.SchedulingRuleActionHandler;
import com.drarator.aurora.util.AttributeValue;
import com.drarator.aurora.util.identifiers.Identifier;

import java.util.ArrayList;
import java.util.List;

public class AddResourceOptionElementProperty extends SchedulingMessageRule
{

    public AddResourceOptionElementProperty()
    {

        super("GuiAddResourceOptionElementProperty");

    }

    @Override
    public void fire(final SchedulingRuleActionHandler srah, final AuroraMessage msg)
        throws DomainException
    {
        
        final Identifier name = (Identifier) msg.getField("name");
        final String propName = (String) msg.getField("propertyName");
        final String propType = (String) msg.getField("type");
        final boolean isMultiple = ((Boolean) msg.getField("isMultiple")).booleanValue();

        // The value is passed to createProperty exactly as it comes from the message, with no cast
        // or check.
        final Object value = msg.getField("value");

        /*
         * Set how this property is evaluated
         */
        int flagVal = 139;

        //	Create new property
        srah.createProperty(name, propName, propType, isMultiple, flagVal, value);

        //  Send a message to the UI to create that property
        AttributeValue[] fields =
        {
            new AttributeValue("uniqueName", name),
            new AttributeValue("property", srah.getElementProperty(name, propName))
        };
        // Reading the property back after it is created means the UI sees the initial value that
        // was just stored.
        srah.sendAuroraMessage("DomainAddProperty", fields);

        //	Now send a message to add properties to children
        List<AttributeValue> msgFields = new ArrayList<AttributeValue>();
        // The initial value is not forwarded, so children receive the property through this same
        // rule but with whatever value is in their own message's "value" field.
        msgFields.add(new AttributeValue("propertyName", propName));
        msgFields.add(new AttributeValue("type", propType));
        msgFields.add(new AttributeValue("isMultiple", Boolean.valueOf(isMultiple)));

        //	Message it
        srah.sendRuleMessageToChildren(name, "name", msgFields, "AddResourceOptionElementProperty");
    }

}
