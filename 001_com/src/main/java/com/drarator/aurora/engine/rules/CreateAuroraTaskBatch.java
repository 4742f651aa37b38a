/*
 * Answers a completed batch activity creation by pushing flows' activities to the engine. fire
 * sends the one flow named in flowName, or every flow instance known to the handler when that
 * field is null. Each flow gets an OgSetAttribute message carrying its activities property.
 */
package com.drarator.aurora.engine.rules;

import com.drarator.aurora.messaging.AuroraMessage;
import com.drarator.aurora.model.DomainException;
import com.drarator.aurora.model.SchedulingRuleActionHandler;
import com.drarator.aurora.model.curator.RuleActionHandler;
import com.drarator.aurora.util.AttributeValue;
import com.drarator.aurora.util.identifiers.Identifier;

import java.util.ArrayList;
import java.util.List;

public class CreateAuroraTaskBatch extends CreateAuroraTask
{
    public CreateAuroraTaskBatch()
    { super("CompleteBatchActivityCreate"); }

    public boolean isTriggered(RuleActionHandler rah, AuroraMessage msg)
        throws DomainException
    { return true; }    //all existing messages should trigger it

    @Override
    public void fire(RuleActionHandler rah, AuroraMessage msg) throws DomainException
    {
        Identifier flow = (Identifier) msg.getField("flowName");

        List<Identifier> flowsToSend = new ArrayList();
        if(flow != null)
            flowsToSend.add(flow);
        else
            flowsToSend = ((SchedulingRuleActionHandler)rah).getFlowInstances();

        for(Identifier currFlow : flowsToSend)
            sendFlowActivities(currFlow, rah);
    }

    protected void sendFlowActivities(Identifier flow, RuleActionHandler rah) throws DomainException
    {
        AttributeValue av = new AttributeValue("activities", rah.getPropertyValueSingle(flow, "activities"));
        AttributeValue[] fields =
            { 	new AttributeValue("id", flow),
                new AttributeValue("type", "Task"),
                new AttributeValue("attribute", av)
            };
        // The attribute field holds a single nested AttributeValue, unlike the attribute list used
        // when creating instances.
        rah.sendAppMessage("OgSetAttribute", fields);
    }
}
