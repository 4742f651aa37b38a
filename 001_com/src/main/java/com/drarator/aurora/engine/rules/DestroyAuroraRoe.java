/*
 * Removes a resource option element from the engine in two steps. First it resets the owning
 * task's resource requirement to the remaining options. Then it lets the parent destroy the option
 * itself, identified by the resourceOptionElement field.
 */
package com.drarator.aurora.engine.rules;

import com.drarator.aurora.messaging.AuroraMessage;
import com.drarator.aurora.model.DomainException;
import com.drarator.aurora.model.curator.RuleActionHandler;
import com.drarator.aurora.model.elements.ResourceCombination;
import com.drarator.aurora.util.AttributeValue;
import com.drarator.aurora.util.identifiers.Identifier;

import java.util.List;

public class DestroyAuroraRoe extends DestroyAuroraInstanceEl
{
    public DestroyAuroraRoe()
    { super("DomainRemoveResourceOptionElement", "ResourceOptionElement"); }

    @Override
    public void fire(RuleActionHandler rah, AuroraMessage msg) throws DomainException
    {
        // The owning task whose requirement list is rewritten.
        Identifier element = (Identifier)msg.getField("element");
        List<ResourceCombination> unconvertedRoes = (List<ResourceCombination>) msg.getField("remainingRoes");

        // Each remaining combination becomes a list of identifiers, the form sent as the task's
        // resource requirement.
        List<List<Identifier>> remainingRoes =
                ResourceCombination.getConvertedResourceRequirements(unconvertedRoes);

        AttributeValue[] fields =
        {
                new AttributeValue("id", element),
                new AttributeValue("type", "Task"),
                new AttributeValue("attribute", new AttributeValue("resource requirement", remainingRoes))
        };
        rah.sendAppMessage("OgSetAttribute", fields);
        // The destroy message is sent after the task update message.
        super.fire(rah, msg);
    }

    @Override
    protected Identifier getElFromMsg(AuroraMessage msg)
    { return (Identifier)msg.getField("resourceOptionElement"); }
}
