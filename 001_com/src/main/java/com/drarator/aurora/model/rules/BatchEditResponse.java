/*
 * Replies to a CompleteCompoundEdit message with a RespondCompoundEditComplete message. Only three
 * fields are copied into the reply: progressText, progress and module, and any other fields are
 * dropped.
 */
package com.drarator.aurora.model.rules;

import com.drarator.aurora.messaging.AuroraMessage;
import com.drarator.aurora.model.DomainException;
import com.drarator.aurora.model.curator.MessageRule;
import com.drarator.aurora.model.curator.RuleActionHandler;

public class BatchEditResponse extends MessageRule
{

	public BatchEditResponse()
	{

		super("CompleteCompoundEdit");

	}

	@Override
	public void fire(final RuleActionHandler rah, final AuroraMessage msg)
	throws DomainException
	{

		final AuroraMessage copy = new AuroraMessage("RespondCompoundEditComplete");
		copy.setField("progressText",msg.getField("progressText"));
		copy.setField("progress",msg.getField("progress"));
		copy.setField("module",msg.getField("module"));
		// A new message is built rather than the incoming one forwarded, so its name differs from
		// the trigger.
		rah.sendAuroraMessage(copy);

	}

}
