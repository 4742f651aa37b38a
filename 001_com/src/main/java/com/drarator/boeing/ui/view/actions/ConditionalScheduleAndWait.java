package com.drarator.boeing.ui.view.actions;

import com.drarator.aurora.ui.logic.SchedulingGuiDataModel;
import com.drarator.aurora.ui.view.actions.PerFlowMessageDispatchAction;
import com.drarator.aurora.util.identifiers.Identifier;

/**
 * Send the scheduling process, followed by another message that a different
 * view will listen to.
 */
public abstract class ConditionalScheduleAndWait extends UnscheduleScheduleAction {

	/**
	 * When schedulingRequired() is true, this will fire off the schedule
	 * requested and the message specified in the constructor
	 */
	private CascadingMessageDispatcher _waitHelper;

	/**
	 * Performed when schedulingRequired() is false. This will just immediately send the 
	 * message specified in the constructor
	 */
	private PerFlowMessageDispatchAction _immediateHelper;
	
	
	/**
	 * @param scheduleAllFlows if true, then schedule the entire project
	 */
	public ConditionalScheduleAndWait(SchedulingGuiDataModel dataModel, boolean scheduleAllFlows, 
			boolean showGui, String triggerMsg)
	{
		super(dataModel, scheduleAllFlows, showGui);
		
		// Waits for DoneSendingScheduleInfo so the trigger message follows the finished schedule.
		this._waitHelper = new CascadingMessageDispatcher(dataModel, "DoneSendingScheduleInfo", triggerMsg);	
		this._immediateHelper = new PerFlowMessageDispatchAction(dataModel, triggerMsg);
	}
	
	
	@Override
	public void sendScheduleMessage(Identifier[] selectedFlowIds) {
		// Only perform the scheduling operation if required
		if (schedulingRequired()) {
			// The schedule request must go out before the waiter is queued so the trigger follows
			// it.
			super.sendScheduleMessage(selectedFlowIds);
			_waitHelper.sendMessage();
		} else {
			// No schedule is needed, so the trigger message is sent at once without waiting.
			_immediateHelper.sendMessage();
		}
	}
	
	
	/**
	 * True when the current state calls for a reschedule before the trigger message.
	 */
	public abstract boolean schedulingRequired();
}
