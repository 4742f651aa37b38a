/*
 * Relays the engine's AurDoneOptimizing message as a DoneOptimizing Aurora message.
 */
package com.drarator.aurora.engine.rules;

import com.drarator.aurora.messaging.AuroraMessage;
import com.drarator.aurora.model.DomainException;
import com.drarator.aurora.model.curator.RuleActionHandler;
import com.drarator.aurora.util.AttributeValue;

public class DoneAurOptimizing extends EngineRule {

    /**
     * Type of the outgoing message.
     */
    public static final String DONE_OPTIMIZING = "DoneOptimizing";

    public DoneAurOptimizing() { super("AurDoneOptimizing"); }

    public void fire(RuleActionHandler rah, AuroraMessage msg) throws DomainException
    {
        // iterUsed and isOptimized are copied unchanged from the engine's message, and no other
        // fields are passed on.
        AttributeValue fields[] =
            {
                new AttributeValue("iterUsed", msg.getField("iterUsed")),
                new AttributeValue("isOptimized", msg.getField("isOptimized"))
            };
        rah.sendAuroraMessage(DONE_OPTIMIZING, fields);
    }
}
