/*
 * Turns one request into a DestroyConstraint rule message per constraint, then broadcasts a
 * completion message and returns true to the sender. The constraints come from the "constraints"
 * property of the element given in the message or, when no element is given, from the message's
 * explicit constraint list.
 */
package com.drarator.aurora.model.rules;

import com.drarator.aurora.messaging.AuroraMessage;
import com.drarator.aurora.model.DomainException;
import com.drarator.aurora.model.SchedulingMessageRule;
import com.drarator.aurora.model.SchedulingRuleActionHandler;
import com.drarator.aurora.util.AttributeValue;
import com.drarator.aurora.util.identifiers.Identifier;

import java.util.List;

public class DestroyConstraints extends SchedulingMessageRule {
    public static final String DESTROY_CONSTRAINTS_MESSAGE = "GuiDestroyConstraints";
    public static final String COMPLETION_MSG = "GuiDestroyConstraintsComplete";
    public static final String KILL_CHILDREN_PARAM = "killChildren";

    /**
     * Constraints to destroy for the {@link #DESTROY_CONSTRAINTS_MESSAGE}.
     */
    public static final String CONSTRAINTS_PARAM = "constraints";

    /**
     * Constructor that registers this rule to receive messages of type <code>GuiDestroyConstraints</code>.
     */
    public DestroyConstraints() {
        super(DESTROY_CONSTRAINTS_MESSAGE);
    }

    @Override
    public void fire(SchedulingRuleActionHandler srah, AuroraMessage msg) throws DomainException {
        Boolean killChildren = (Boolean) msg.getField(KILL_CHILDREN_PARAM);
        // When present, this element takes precedence over any list under CONSTRAINTS_PARAM.
        Identifier element = (Identifier) msg.getField("element");

        List<Identifier> constraints;

        if (element != null) {
            //Need to get all constraints incident upon the element.
            constraints = srah.getPropertyValueMultiple(element, "constraints", true);
        } else {
            constraints = (List<Identifier>) msg.getField(CONSTRAINTS_PARAM);
        }

        for (Identifier constraint : constraints) {
            // Identifiers no longer in the model get no message, such as constraints already
            // removed earlier in this loop.
            if (!srah.hasElement(constraint)) continue;
            // killChildren is passed on as received, possibly null; DestroyConstraint destroys
            // children unless this field matches Boolean.FALSE.
            AttributeValue[] fields = {new AttributeValue(DestroyConstraint.ID_PARAM, constraint), new AttributeValue(KILL_CHILDREN_PARAM, killChildren)};
            srah.sendRuleMessage("DestroyConstraint", fields);
        }

        // Broadcast after all per-constraint messages are sent, and also when the list is empty.
        srah.sendAuroraMessage(new AuroraMessage(COMPLETION_MSG));

        srah.returnValue(msg, Boolean.TRUE);
    }
}
