/*
 * Narrows a destroy rule to messages whose isInstance field is true.
 */
package com.drarator.aurora.engine.rules;

import com.drarator.aurora.messaging.AuroraMessage;
import com.drarator.aurora.model.DomainException;
import com.drarator.aurora.model.curator.RuleActionHandler;

public class DestroyAuroraInstanceEl extends DestroyAuroraEl
{
    public DestroyAuroraInstanceEl(String triggerMessageType, String auroraType)
        { super(triggerMessageType, auroraType); }

    public boolean isTriggered(RuleActionHandler rah, AuroraMessage msg)
        throws DomainException
    {
        // The message needs a Boolean isInstance field; a false value skips the destroy even when
        // the trigger type matches.
        if(super.isTriggered(rah, msg) && (Boolean)msg.getField("isInstance"))
            return true;
        return false;
    }
}
