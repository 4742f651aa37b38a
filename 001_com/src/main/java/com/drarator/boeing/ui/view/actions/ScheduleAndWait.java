/*
 * A conditional schedule-and-wait action whose schedulingRequired check always answers true, for
 * any model state.
 */
package com.drarator.boeing.ui.view.actions;

import com.drarator.aurora.ui.logic.SchedulingGuiDataModel;

public class ScheduleAndWait extends ConditionalScheduleAndWait {

	public ScheduleAndWait(SchedulingGuiDataModel dataModel, boolean scheduleAllFlows, boolean showGui, String triggerMsg) {
		super(dataModel, scheduleAllFlows, showGui, triggerMsg);
	}
	
	@Override
	public boolean schedulingRequired() {
		return true;
	}
}
