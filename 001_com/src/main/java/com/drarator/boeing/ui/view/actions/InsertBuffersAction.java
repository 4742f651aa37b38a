package com.drarator.boeing.ui.view.actions;

import com.drarator.aurora.ui.logic.SchedulingGuiDataModel;
import com.drarator.boeing.ui.view.menu.BoeingMenuBar;

import javax.swing.JCheckBoxMenuItem;

/**
 * Aggressive-mode schedule action that triggers inserting buffers into the schedule.
 */
public class InsertBuffersAction extends AggressiveModeScheduleAndWait {

	public InsertBuffersAction(SchedulingGuiDataModel dataModel, BoeingMenuBar menuBar, JCheckBoxMenuItem dur50) {
		// Passes the flags true and false and the trigger name "InsertBuffers" to the base
		// aggressive-mode action.
		super(dataModel, true, false, "InsertBuffers", menuBar, dur50);
	}
}
