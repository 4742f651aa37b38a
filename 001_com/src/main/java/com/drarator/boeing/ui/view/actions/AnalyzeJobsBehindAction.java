/*
 * Asks for a jobs-behind analysis by sending an "AnalyzeJobsBehind" message that carries the
 * current flow identifiers and whether a report should be shown when the analysis finishes.
 */
package com.drarator.boeing.ui.view.actions;

import com.drarator.aurora.messaging.AuroraMessage;
import com.drarator.aurora.ui.logic.GuiFacade;
import com.drarator.aurora.ui.logic.SchedulingGuiDataModel;
import com.drarator.aurora.util.identifiers.Identifier;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AnalyzeJobsBehindAction implements ActionListener {

	protected boolean showReportOnFinish;
	protected SchedulingGuiDataModel dataModel;
	
	public AnalyzeJobsBehindAction(SchedulingGuiDataModel model, boolean showReport) {
		this.showReportOnFinish = showReport;
		this.dataModel = model;
	}
	
	@Override
	public void actionPerformed(ActionEvent e) {
		Map<String, Object> data = new HashMap<String, Object>();
		data.put("showReportOnFinish", showReportOnFinish);
		// The flow list is read when the action fires, not at construction, so the message
		// reflects the flows in the model at click time.
		List<Identifier> flowList = dataModel.getFlowInstanceList();
		data.put("flowIdentifiers", flowList);
		
		AuroraMessage msg = new AuroraMessage("AnalyzeJobsBehind", data);
		GuiFacade.getDispatcher().sendMessage(msg);
	}
}
