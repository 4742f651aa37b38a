/*
 * Handles activity insertion by running the inherited task creation and then, for activity-in-flow
 * messages, pushing the flow's "activities" property to Aurora in an OgSetAttribute message.
 * Elements are matched with a type-instance checker for "activity".
 */
package com.drarator.aurora.engine.rules;

import com.drarator.aurora.messaging.AuroraMessage;
import com.drarator.aurora.model.DomainException;
import com.drarator.aurora.model.curator.RuleActionHandler;
import com.drarator.aurora.util.AttributeValue;
import com.drarator.aurora.util.identifiers.Identifier;

public class CreateAuroraActivity extends CreateAuroraTask {

    public CreateAuroraActivity() {
        super("DomainInsertActivityInFlow");
    }

    @Override
    protected AuroraInterpretedPropRule.AuroraElementChecker createElementChecker() {
        return new AuroraInterpretedPropRule.AuroraTypeInstanceChecker("activity");
    }

    @Override
    public void fire(RuleActionHandler rah, AuroraMessage msg)
    throws DomainException {
        // Skip messages that are marked as not being a real add.
        if(msg.hasField("isRealAdd")
        && !((Boolean)msg.getField("isRealAdd")))
            return;
        super.fire(rah, msg);
        // The flow update is sent only after super.fire, and only when "update flow" is absent or
        // true; an explicit false skips it. The value sent is whatever the flow's "activities"
        // property holds at this point.
        if(this.isMsgType(msg, "DomainInsertActivityInFlow")) {
            if(msg.getField("update flow") == null
            || (Boolean)msg.getField("update flow")) {
                Identifier flow = (Identifier)msg.getField("flowName");
                AttributeValue av = new AttributeValue("activities", rah.getPropertyValueSingle(flow, "activities"));
                AttributeValue[] fields = new AttributeValue[] {
                        new AttributeValue("id", flow),
                        new AttributeValue("type", "Task"),
                        new AttributeValue("attribute", av)
                };
                rah.sendAppMessage("OgSetAttribute", fields);
            }
        }
    }

}
