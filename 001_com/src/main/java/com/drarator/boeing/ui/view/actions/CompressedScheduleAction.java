/*
 * Requests the initial compressed schedule by sending a field-less "InitCompressedSchedule"
 * message. The stored data model is not consulted when the action fires.
 */
package com.drarator.boeing.ui.view.actions;

import com.drarator.aurora.messaging.AuroraMessage;
import com.drarator.aurora.ui.logic.GuiFacade;
import com.drarator.aurora.ui.logic.SchedulingGuiDataModel;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Action that requests the initial compressed schedule.
 */
public class CompressedScheduleAction implements ActionListener {
	protected SchedulingGuiDataModel dataModel;
	
	public CompressedScheduleAction(SchedulingGuiDataModel model) {
		this.dataModel = model;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		GuiFacade.getDispatcher().sendMessage(new AuroraMessage("InitCompressedSchedule"));
	}
}
