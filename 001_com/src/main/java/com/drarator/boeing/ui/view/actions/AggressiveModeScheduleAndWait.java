/*
 * Switches the schedule to the "aggressive duration" setting before scheduling, with the work
 * split across two callbacks. sendScheduleMessage stores the selected flows, ticks the check box,
 * sends the duration-set request through a DurationTypeUpdateListener and raises a waiting flag.
 * receiveMsg is subscribed to "CompleteSendSetDuration" on the UI dispatcher; it clears the flag
 * and only then passes the stored flows to the inherited conditional scheduling.
 * schedulingRequired lets that scheduling be skipped when the saved parameters already record
 * aggressive duration as active.
 */
package com.drarator.boeing.ui.view.actions;

import com.drarator.aurora.messaging.AuroraMessage;
import com.drarator.aurora.messaging.MessagingFacade;
import com.drarator.aurora.messaging.Subscriber;
import com.drarator.aurora.ui.logic.SchedulingGuiDataModel;
import com.drarator.aurora.util.identifiers.Identifier;
import com.drarator.boeing.ui.view.menu.BoeingMenuBar;

import java.util.Map;

import javax.swing.JCheckBoxMenuItem;

/**
 * Sets the aggressive duration toggle, waits to hear back successful completion of the duration set,
 * and sends the scheduling message
 */
public class AggressiveModeScheduleAndWait extends ConditionalScheduleAndWait implements Subscriber {
	// State information for after set duration operation completion
	private Identifier[] selectedFlowIds;
	private final DurationTypeUpdateListener durationSetHelper;
	private final JCheckBoxMenuItem checkBox;
	/**
	 * True only between sending the duration request and receiving its completion, so completion
	 * messages that arrive at other times do not start scheduling.
	 */
	private boolean waitCompleteSendSetDuration = false;
	
	
	public AggressiveModeScheduleAndWait(SchedulingGuiDataModel dataModel, 
			boolean scheduleAllFlows, boolean showGui, String triggerMsg, BoeingMenuBar menuBar,
			final JCheckBoxMenuItem dur50) {
		super(dataModel, scheduleAllFlows, showGui, triggerMsg);
		
		MessagingFacade.uiDispatcher().subscribe(this, "CompleteSendSetDuration");
		
		this.checkBox = dur50;
		this.durationSetHelper = new DurationTypeUpdateListener("aggressive duration", menuBar);
	}
	
	
	@Override
	public void sendScheduleMessage(Identifier[] selectedFlowIds) {
		this.selectedFlowIds = selectedFlowIds;
		
		// Send the set duration message, wait for it to complete, and reschedule
		if (checkBox != null) {
			checkBox.setSelected(true);
		}
		waitCompleteSendSetDuration = true;
		// The null event is acceptable because DurationTypeUpdateListener.actionPerformed ignores
		// its argument and only sends the set-duration message.
		durationSetHelper.actionPerformed(null);
	}
	
	
	
	@Override
	public boolean receiveMsg(AuroraMessage msg) {
		String msgName = msg.getMsgName();
		// The flag is cleared before scheduling, so a duplicate completion message does not
		// schedule the stored flows a second time.
		if (this.waitCompleteSendSetDuration && msgName.equals("CompleteSendSetDuration")) {
			this.waitCompleteSendSetDuration = false;
			super.sendScheduleMessage(selectedFlowIds);
		}
		
		return true;
	}


	@Override
	@SuppressWarnings("unchecked")
	public boolean schedulingRequired() {
		Map<String, Object> savedSchedParams = 
			(Map<String, Object>)_dataModel.getGlobalValue("saved scheduling parameters");
		if (savedSchedParams == null) {
			return true;
		}
		
		// A missing map or a missing key returns true. A map with "active duration" = "aggressive
		// duration" returns false, so the parent sends the trigger message at once without
		// rescheduling.
		return !"aggressive duration".equals(savedSchedParams.get("active duration"));
	}
}
