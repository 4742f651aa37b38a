/*
 * Answers each FlushDispatches message with a ReplyFlushDispatches message that has no fields,
 * ignoring any fields on the request.
 */
package com.drarator.aurora.model.rules;

import com.drarator.aurora.messaging.AuroraMessage;
import com.drarator.aurora.model.DomainException;
import com.drarator.aurora.model.SchedulingMessageRule;
import com.drarator.aurora.model.SchedulingRuleActionHandler;

public class FlushDispatches extends SchedulingMessageRule
{
    public static final String FLUSH_MESSAGE = "FlushDispatches";
    public static final String REPLY_FLUSH_MESSAGE = "ReplyFlushDispatches";

    public FlushDispatches()
    {
        super(FLUSH_MESSAGE);
    }

    @Override
    public void fire(final SchedulingRuleActionHandler srah,
                     final AuroraMessage msg)
    throws DomainException
    {
        // The reply goes out through the same sendAuroraMessage path as other domain messages.
        srah.sendAuroraMessage(new AuroraMessage(REPLY_FLUSH_MESSAGE));
    }
}
