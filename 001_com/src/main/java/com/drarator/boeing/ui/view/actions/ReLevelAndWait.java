/*
 * Re-levels like its parent but reports its own remote trigger key, and after sending the schedule
 * message it calls a helper built from "CompleteReLevelSchedule" and the caller's trigger message.
 */
package com.drarator.boeing.ui.view.actions;

import com.drarator.aurora.ui.logic.SchedulingGuiDataModel;
import com.drarator.aurora.util.identifiers.Identifier;

public class ReLevelAndWait extends ReLevelScheduleAction {

	public static final String RELEVEL_AND_WAIT_REMOTE_TRIGGER = "ReLevelAndWait";

	CascadingMessageDispatcher _actionHelper;

	public ReLevelAndWait(SchedulingGuiDataModel dataModel, boolean scheduleAllFlows, boolean showGui, String triggerMsg) {
		super(dataModel, scheduleAllFlows, showGui);

		_actionHelper = new CascadingMessageDispatcher(dataModel, "CompleteReLevelSchedule", triggerMsg);
	}

	@Override
	protected String getRemoteTriggerKey() {
		return RELEVEL_AND_WAIT_REMOTE_TRIGGER;
	}

	@Override
	public void sendScheduleMessage(Identifier[] selectedFlowIds) {
		super.sendScheduleMessage(selectedFlowIds);
		// Called only after the parent has sent the schedule message, so the helper always runs
		// second.
		_actionHelper.sendMessage();
	}

}
