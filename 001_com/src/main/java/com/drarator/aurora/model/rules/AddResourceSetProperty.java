/*
 * Adds a property to a resource set element, using the fixed flag value 139 and no initial value,
 * and then sends the UI a DomainAddProperty message with the created property. Unlike the flow and
 * resource option rules, it stops there and sends no message to child elements.
 */
package com.drarator.aurora.model.rules;

import com.drarator.aurora.messaging.AuroraMessage;
import com.drarator.aurora.model.DomainException;
import com.drarator.aurora.model.SchedulingMessageRule;
import com.drarator.aurora.model.SchedulingRuleActionHandler;
import com.drarator.aurora.util.AttributeValue;
import com.drarator.aurora.util.identifiers.Identifier;

public class AddResourceSetProperty extends SchedulingMessageRule
{

    public AddResourceSetProperty()
    {

        super("GuiAddResourceSetProperty");

    }

    @Override
    public void fire(final SchedulingRuleActionHandler srah, final AuroraMessage msg)
        throws DomainException
    {
        final Identifier name = (Identifier) msg
            .getField("name");
        final String propName = (String) msg
            .getField("propertyName");
        final String propType = (String) msg
            .getField("type");
        final boolean isMultiple = ((Boolean) msg
            .getField("isMultiple")).booleanValue();

        /*
         * Set how this property is evaluated
         */
        int flagVal = 139;

        //	Create new property
        srah.createProperty(name, propName, propType, isMultiple, flagVal, null);

        //  Send a message to the UI to create that property
        final AttributeValue[] fields =
        {
            new AttributeValue("uniqueName", name),
            new AttributeValue("property", srah.getElementProperty(name, propName))
        };
        // This message is the last step, so the change affects only the named element.
        srah.sendAuroraMessage("DomainAddProperty", fields);
    }

}
