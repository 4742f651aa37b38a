/*
 * Shows a named tabular report by sending the report-display message, with the report name added
 * to the parameters just before they are passed on. The name is written into the caller's map and
 * replaces any entry already under that key.
 */
package com.drarator.boeing.ui.view.actions;

import com.drarator.aurora.ui.view.actions.MessageDispatchAction;
import com.drarator.aurora.ui.view.reports.TabularReport;

import java.util.Map;

public class ReportMessageDispatchAction extends MessageDispatchAction {

	protected String _reportName;
	
	public ReportMessageDispatchAction(String reportName) {
		super(TabularReport.SHOW_REPORT_MESSAGE);
		_reportName = reportName;
	}
	
	@Override
	protected void sendMessage(Map<String, Object> params) {
		params.put(TabularReport.REPORT_NAME_FIELD, _reportName);
		super.sendMessage(params);
	}
}
