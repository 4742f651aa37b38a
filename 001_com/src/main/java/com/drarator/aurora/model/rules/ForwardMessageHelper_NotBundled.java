/*
 * Forwards like ForwardMessageHelper under its own trigger, but sets "bypass bundling" to TRUE on
 * the forwarded message.
 */
package com.drarator.aurora.model.rules;

import com.drarator.aurora.messaging.AuroraMessage;

public class ForwardMessageHelper_NotBundled extends ForwardMessageHelper
{
    public static final String TRIGGER_MSG = "ForwardMessageHelper_NotBundled";

    public ForwardMessageHelper_NotBundled()
    {
        super(TRIGGER_MSG);
    }

    @Override
    protected AuroraMessage getMessageToForward(final AuroraMessage msg)
    {
        final AuroraMessage msgToForward = super.getMessageToForward(msg);

        if (msgToForward != null)
        {
            // The field is set on the object taken from the trigger message itself, so that
            // message changes too.
            msgToForward.setField("bypass bundling", Boolean.TRUE);
        }

        return msgToForward;
    }
}
