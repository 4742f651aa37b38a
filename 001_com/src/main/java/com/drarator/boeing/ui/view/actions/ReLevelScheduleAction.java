/*
 * Re-levels the schedule by building on the unschedule/schedule action it extends and changing
 * what gets sent. A click first passes a size check, which asks for confirmation when the model
 * holds 2000 or more activities, and then hands over to the parent action. The overrides below
 * replace the parent's message-building and sending steps. The parent's message is retyped as a
 * re-level request that carries the priority methods and the flows to process. An update-now
 * message goes out ahead of it, unless the user declines.
 */
package com.drarator.boeing.ui.view.actions;

import com.drarator.aurora.messaging.AuroraMessage;
import com.drarator.aurora.messaging.AuroraMessageType;
import com.drarator.aurora.ui.logic.GuiFacade;
import com.drarator.aurora.ui.logic.SchedulingGuiDataModel;
import com.drarator.aurora.ui.logic.element.GuiModelElementWrapper;
import com.drarator.aurora.ui.view.GuiUtil;
import com.drarator.aurora.util.ConfigObject;
import com.drarator.aurora.util.identifiers.Identifier;
import com.drarator.boeing.analysis.scheduling.execution.ccpm.CriticalChainAnalyzer;

import java.awt.Component;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.util.Arrays;
import java.util.List;

import javax.swing.JOptionPane;

public class ReLevelScheduleAction extends UnscheduleScheduleAction {

	/**
	 * Public so other code can refer to the same key that getRemoteTriggerKey reports.
	 */
	public static final String RELEVEL_TRIGGER = "ReLevelScheduleAction";
	
	public ReLevelScheduleAction(SchedulingGuiDataModel dataModel, boolean scheduleAllFlows, boolean showGui) {
		super(dataModel, scheduleAllFlows, showGui);
	}

	@Override
	public void actionPerformed(ActionEvent evt) {
		if (verifyScheduling(evt))
			super.actionPerformed(evt);
	}

	/**
	 * Returns true at once below the threshold: 1999 activities run without a prompt, and 2000
	 * show the dialog. Only OK proceeds; Cancel and closing the dialog both return false. When the
	 * prompt is needed, the event source must be a Component, because it is cast to find the
	 * parent window.
	 */
	protected boolean verifyScheduling(ActionEvent evt) {
		List<GuiModelElementWrapper> activities = _dataModel.getElementsOfType(
				"activity");
		if (activities.size() < 2000)
			return true;
		Window parent = GuiUtil.getParentWindow((Component) evt.getSource());
		String message = "<html>Re-leveling the schedule can take several minutes or more.<br>" + "Click OK to continue.<br>" + "Click Cancel or close the dialog to cancel.</html>";
		String title = "Confirm Re-Level Schedule";
		int option = JOptionPane.showConfirmDialog(parent, message, title, JOptionPane.OK_CANCEL_OPTION);
		if (option == JOptionPane.OK_OPTION) {
			return true;
		} else {
			return false;
		}
	}

	@Override
	protected String getRemoteTriggerKey() {
		return RELEVEL_TRIGGER;
	}
	
	@Override
	public AuroraMessage createScheduleMsg(Identifier[] selectedFlowIds, int schedMode, boolean suppressReports) {
		// Starts from the parent's message so its fields, including "tasks", are kept. The type is
		// then overwritten so the receiver handles it as a re-level request.
		AuroraMessage message = super.createScheduleMsg(selectedFlowIds, schedMode, suppressReports);
		// The full list of configured priority methods goes out under "prioritizers".
		List<String> priorityMethods = _dataModel.getScheduleSettings().getAllPriorityMethods();
		@SuppressWarnings("unused")
		int required = _dataModel.getScheduleSettings().getRequiredPriorityMethodCount();
		message.setField("prioritizers", priorityMethods);
		message.setMessageType(new AuroraMessageType("ReLevelSchedule"));
		// Flows come from the parent's "tasks" field when it holds at least one id. A null or
		// empty array falls back to every flow instance in the model, so an empty selection
		// re-levels all flows. Arrays.asList gives a fixed-size list view over the same array.
		Identifier[] flowIDs = (Identifier[]) message.getField("tasks");
		List<Identifier> flowList;
		if (flowIDs != null && flowIDs.length > 0)
			flowList = Arrays.asList(flowIDs);
		else
			flowList = _dataModel.getFlowInstanceList();
		message.setField("flowIdentifiers", flowList);
		return message;
	}
	
	@Override
	public void sendScheduleMessage(Identifier[] selectedFlowIds) {
		// The one-argument form always uses the buffer scheduling mode and the inherited
		// _suppressWarnings flag.
		sendScheduleMessage(selectedFlowIds, CriticalChainAnalyzer.BUFFER_SCHED_MODE, _suppressWarnings);
	}
	
	@Override
	protected void sendScheduleMessage(Identifier[] selectedFlowIds, int scheduleMode, boolean suppressProblemReports) {
		// The update-now message must go out before the schedule message; if the user declines,
		// neither is sent.
		if (!sendUpdateNowMessage())
			return;
		super.sendScheduleMessage(selectedFlowIds, scheduleMode, suppressProblemReports);
	}
	
	/** Returns false if the user declines execution-mode scheduling; otherwise sends the update-now message.
	 */
	private boolean sendUpdateNowMessage() {
		// The prompt appears only when the configured domain equals this one value; in every other
		// domain the update-now message is sent without asking. Only an explicit No aborts:
		// closing the dialog gives CLOSED_OPTION, and scheduling continues.
		if ("Los Alamos National Laboratories".equals(ConfigObject.DOMAIN)) {
			String msg = "This is an execution-mode scheduling option.\nIt will reset all 'early start date' properties that are earlier than the current time now\nto time now (moving them over so that they happen in the future).\nIf you do not want this automated edit to your 'early start date' properties,\nPlease select 'no' and use the regular 'Schedule' option instead.\n\nContinue with execution-mode scheduling?";
			String title = "Confirm Execution-Mode Scheduling";
			int option = JOptionPane.showConfirmDialog(GuiFacade.getMainWindow(), msg, title, JOptionPane.YES_NO_OPTION);
			if (option == JOptionPane.NO_OPTION)
				return false;
		}
		AuroraMessage msg = new AuroraMessage("UpdateNowVariable");
		GuiFacade.getDispatcher().sendMessage(msg);
		
		return true;
	}
}
