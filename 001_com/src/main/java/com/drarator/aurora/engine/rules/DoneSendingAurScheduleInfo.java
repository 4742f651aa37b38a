/*
 * Relays the engine's AurDoneSendingScheduleInfo message as a DoneUpdatingScheduleInfo Aurora
 * message.
 */
package com.drarator.aurora.engine.rules;

import com.drarator.aurora.messaging.AuroraMessage;
import com.drarator.aurora.model.DomainException;
import com.drarator.aurora.model.curator.RuleActionHandler;
import com.drarator.aurora.util.AttributeValue;

public class DoneSendingAurScheduleInfo extends EngineRule {

    /**
     * Type of the outgoing message.
     */
    public final static String DONE_DISPATCHING_SCHEDULE_INFO = "DoneUpdatingScheduleInfo";

    public DoneSendingAurScheduleInfo()
        { super("AurDoneSendingScheduleInfo"); }

    public void fire(RuleActionHandler rah, AuroraMessage msg) throws DomainException
    {
        // Only the mode field is carried over, unchanged.
        AttributeValue modeAtt[] = {new AttributeValue("mode", msg.getField("mode"))};
        rah.sendAuroraMessage(DONE_DISPATCHING_SCHEDULE_INFO, modeAtt);
    }
}
