/*
 * Forwards the message held in the trigger's "to forward" field. When an Integer "delay" is
 * present, it is wrapped in a DelayForNCyclesMessage for that many cycles, and otherwise it is
 * sent at once. Subclasses can change the trigger name or adjust the message through
 * getMessageToForward.
 */
package com.drarator.aurora.model.rules;

import com.drarator.aurora.messaging.AuroraMessage;
import com.drarator.aurora.messaging.DelayForNCyclesMessage;
import com.drarator.aurora.model.DomainException;
import com.drarator.aurora.model.SchedulingMessageRule;
import com.drarator.aurora.model.SchedulingRuleActionHandler;

/**
 * Helper which simply forwards the message carried in the trigger message,
 * optionally delayed by a given number of cycles.
 */
public class ForwardMessageHelper extends SchedulingMessageRule
{
    public static final String TRIGGER_MSG = "ForwardMessage";
    public static final String MSG_TO_FORWARD = "to forward";
    public static final String DELAY = "delay";

    public ForwardMessageHelper()
    {
        super(TRIGGER_MSG);
    }

    /**
     * Lets subclasses bind the same forwarding logic to their own trigger message.
     */
    public ForwardMessageHelper(final String triggerMsg)
    {
        super(triggerMsg);
    }

    @Override
    public void fire(final SchedulingRuleActionHandler srah,
                     final AuroraMessage msg)
    throws DomainException
    {
        // A trigger without a message to forward is ignored silently.
        final AuroraMessage msgToForward = getMessageToForward(msg);

        if (msgToForward != null)
        {
            System.out.println("Forwarding message " + msgToForward);
            // "delay" must hold an Integer when present. A missing delay sends the message
            // immediately.
            final Integer delay = (Integer) msg.getField(DELAY);

            if (delay != null)
            {
                System.out.println("   delayed by " + delay + " cycles");
                srah.sendAuroraMessage(new DelayForNCyclesMessage(msgToForward,
                                                                  delay.intValue()));
            }
            else
            {
                srah.sendAuroraMessage(msgToForward);
            }
        }
    }

    /**
     * Hook that subclasses override to alter the message before it is sent. The base version
     * returns the field unchanged, or null.
     */
    protected AuroraMessage getMessageToForward(final AuroraMessage msg)
    {
        final AuroraMessage msgToForward = (AuroraMessage) msg.getField(MSG_TO_FORWARD);
        return msgToForward;
    }
}
