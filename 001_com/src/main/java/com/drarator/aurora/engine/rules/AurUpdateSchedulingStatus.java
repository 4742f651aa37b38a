/*
 * Rule that passes both "AurUpdateSchedulingStatus" and "AurUpdateOptimizationStatus" messages to
 * the application unchanged.
 */
package com.drarator.aurora.engine.rules;

import com.drarator.aurora.messaging.AuroraMessage;
import com.drarator.aurora.model.DomainException;
import com.drarator.aurora.model.curator.MessageRule;
import com.drarator.aurora.model.curator.RuleActionHandler;

public class AurUpdateSchedulingStatus extends MessageRule
{
	public AurUpdateSchedulingStatus()
	{
		super("AurUpdateSchedulingStatus");
		
		// The optimization status message is handled identically, through the same fire method.
		addTriggerMessageType("AurUpdateOptimizationStatus");
	}

	@Override
	public void fire(RuleActionHandler rah, AuroraMessage msg) throws DomainException
	{
		// basically, forward to the application
		rah.sendAuroraMessage(msg);
	}
}
