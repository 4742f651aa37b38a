/*
 * Deletes one named property from a flow, broadcasts DomainRemoveProperty, and then sends
 * DestroyFlowProperty with the same propertyName to each child flow. The recursion stops at any
 * flow that lacks the property.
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

/**
 * <code>DestroyFlowProperty</code> is a rule that handles flow property destruction.
 */
public class DestroyFlowProperty extends SchedulingMessageRule {

    public static final String GUI_DESTROY_PROPERTY_MSG = "GuiDestroyFlowProperty";

    /**
     * Constructor registering this rule to receive messages by {@link #GUI_DESTROY_PROPERTY_MSG}
     */
    public DestroyFlowProperty() {
        super(GUI_DESTROY_PROPERTY_MSG);
    }

    @Override
    public void fire(SchedulingRuleActionHandler srah, AuroraMessage msg) throws DomainException {
        Identifier name = (Identifier) msg.getField("name");
        String propName = (String) msg.getField("propertyName");

        // If this flow lacks the property, nothing is removed and the children are not visited,
        // even if they hold the property.
        if (srah.hasProperty(name, propName)) {
            srah.deleteProperty(name, propName);

            // Notify Controller.
            AttributeValue[] fields = {new AttributeValue("uniqueName", name),
                    new AttributeValue("property", propName)};

            // Sent after the property is deleted, carrying the flow id and property name.
            srah.sendAuroraMessage("DomainRemoveProperty", fields);

            List<AttributeValue> msgFields = new ArrayList<>();
            // Propogate deletion down the hierarchy
            msgFields.add(new AttributeValue("propertyName", propName));
            // Each child repeats this same check, so deletion spreads down the hierarchy only
            // through flows that still have the property.
            srah.sendRuleMessageToChildren(name, "name", msgFields, "DestroyFlowProperty");
        }
    }
}
