/*
 * Finishes a scheduling run when schedule information has been updated. It runs an overridable
 * result hook, passes the run's mode on in a DoneSendingScheduleInfo message, and then records the
 * time of the run and marks the schedule as fresh.
 */
package com.drarator.aurora.model.rules;

import com.drarator.aurora.messaging.AuroraMessage;
import com.drarator.aurora.model.DomainException;
import com.drarator.aurora.model.SchedulingMessageRule;
import com.drarator.aurora.model.SchedulingRuleActionHandler;
import com.drarator.aurora.util.AttributeValue;
import com.drarator.aurora.util.ShaiCalendar;

public class ProcessSchedResults extends SchedulingMessageRule {
	
	public ProcessSchedResults() {
		super("DoneUpdatingScheduleInfo");
	}

	@Override
	public void fire(SchedulingRuleActionHandler srah, AuroraMessage msg)
			throws DomainException {
		handleSchedResults(srah);
		
		AttributeValue [] modeAtt = { 
			new AttributeValue("mode", msg.getField("mode")),
		};
		srah.sendAuroraMessage("DoneSendingScheduleInfo", modeAtt);

		// Failures while setting these globals are only printed, so the completion message already
		// sent stands.
		try {
			srah.setGlobal("last scheduled", new ShaiCalendar(true, true));
			srah.setGlobal("is_schedule_stale", false);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Hook for subclasses; here it does nothing.
	 */
	protected void handleSchedResults(SchedulingRuleActionHandler srah) throws DomainException {
		return;
	}
}
