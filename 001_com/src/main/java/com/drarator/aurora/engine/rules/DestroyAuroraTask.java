package com.drarator.aurora.engine.rules;

import com.drarator.aurora.messaging.AuroraMessage;
import com.drarator.aurora.model.DomainException;
import com.drarator.aurora.model.curator.RuleActionHandler;

public class DestroyAuroraTask extends DestroyAuroraInstanceEl
{
    public DestroyAuroraTask()
    {
        super("DomainRemoveFlow", "Task");
        addTriggerMessageType("DomainRemoveActivityFromTree");
        addTriggerMessageType("DomainRemoveActivityFromFlow");
    }

    @Override
    public boolean isTriggered(RuleActionHandler rah, AuroraMessage msg)
        throws DomainException
    {
        // Only an explicit isRealDelete of false blocks the destroy; a missing flag counts as
        // true.
        if(super.isTriggered(rah, msg))
        {
            if(msg.hasField("isRealDelete") && !(Boolean)msg.getField("isRealDelete"))
                return false;   //our flag's in there and it's false
            return true;    //it's either not in there, or it's in there and is true
        }
        return false;

    }
}
