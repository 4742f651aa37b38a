/*
 * Generic destroy rule in which each trigger message becomes an OgDestroyInstance for one fixed
 * engine type. Subclasses change the trigger types, the field the identifier is read from, or the
 * fire step.
 */
package com.drarator.aurora.engine.rules;

import com.drarator.aurora.messaging.AuroraMessage;
import com.drarator.aurora.model.DomainException;
import com.drarator.aurora.model.curator.MessageRule;
import com.drarator.aurora.model.curator.RuleActionHandler;
import com.drarator.aurora.util.AttributeValue;
import com.drarator.aurora.util.identifiers.Identifier;

public class DestroyAuroraEl extends MessageRule
{
    /**
     * Engine type sent with every destroy; fixed per rule instance.
     */
    protected String _auroraType;

    public DestroyAuroraEl(String triggerMessageType, String auroraType)
        { super(triggerMessageType); _auroraType = auroraType; }

    public void fire(RuleActionHandler rah, AuroraMessage msg) throws DomainException
    {
        Identifier calendar = getElFromMsg(msg);

        AttributeValue taco[] =
        {
            new AttributeValue("id", calendar),
            new AttributeValue("type", _auroraType) 
        };

        rah.sendAppMessage("OgDestroyInstance", taco);
    }

    /**
     * Default source of the identifier; subclasses override it for messages that use other field
     * names.
     */
    protected Identifier getElFromMsg(AuroraMessage msg)
        { return (Identifier)msg.getField("uniqueName"); }
}
