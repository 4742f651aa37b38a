/*
 * Forwards the message in "to forward" only when the Schedule rule's logic checks pass for the
 * trigger message. Otherwise it sends a ShowMessage notification, adding the optional "failure
 * message" text, and forwards nothing.
 */
package com.drarator.aurora.model.rules;

import com.drarator.aurora.messaging.AuroraMessage;
import com.drarator.aurora.model.DomainException;
import com.drarator.aurora.model.SchedulingMessageRule;
import com.drarator.aurora.model.SchedulingRuleActionHandler;

public class ForwardMessageIfPassesSchedChecks extends SchedulingMessageRule
{
    public static final String TRIGGER_MSG = "ForwardMessageIfPassesSchedChecks";
    public static final String MSG_TO_FORWARD = "to forward";
    public static final String FAILURE_MSG = "failure message";

    public ForwardMessageIfPassesSchedChecks()
    {
        super(TRIGGER_MSG);
    }

    @Override
    public void fire(final SchedulingRuleActionHandler srah, final AuroraMessage msg) throws DomainException
    {
        // The Schedule rule is looked up on the first fire and cached on this instance for later
        // calls.
        if (_schedHelper == null)
        {
            _schedHelper = (Schedule) srah.getRule("Schedule");
        }

        // On failure the notification replaces the forward entirely, and the message to forward is
        // dropped.
        if (!_schedHelper.runLogicChecksExternal(srah, msg))
        {
            final AuroraMessage notification = new AuroraMessage("ShowMessage");
            notification.setField("title", "Logic Checks Failed");
            String notificationContent = "The scheduling logic checks failed.";
            final String failureDetail = (String) msg.getField(FAILURE_MSG);
            if (failureDetail != null)
            {
                // The caller's detail goes on a new line after the fixed sentence.
                notificationContent += "\n" + failureDetail;
            }
            notification.setField("message", notificationContent);

            srah.sendAuroraMessage(notification);
            return;
        }

        final AuroraMessage msgToForward = (AuroraMessage) msg.getField(MSG_TO_FORWARD);

        // A passing check with no message to forward sends nothing.
        if (msgToForward != null)
        {
            System.out.println("Forwarding message " + msgToForward);
            srah.sendAuroraMessage(msgToForward);
        }
    }

    protected Schedule _schedHelper;
}
