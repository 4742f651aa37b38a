/*
 * Builds a three-tab scheduling summary of overall summary, critical chain gaps and labor
 * utilization, either after a schedule finishes or when a message names this report. Each
 * generation creates fresh sub-reports and stores them in _latestReport under their tab titles.
 * With a GUI the tabs appear in a non-modal dialog that reuses the last window bounds; without
 * one, this report goes to the configured callback. Generation stops early with a warning when the
 * data model has no flow instances.
 */
package com.drarator.boeing.ui.view.reports;

import com.drarator.aurora.messaging.AuroraMessage;
import com.drarator.aurora.ui.logic.GuiFacade;
import com.drarator.aurora.ui.logic.SchedulingGuiDataModel;
import com.drarator.aurora.ui.logic.element.ResourceWrapper;
import com.drarator.aurora.ui.plugins.spatial.logic.AssignmentPage;
import com.drarator.aurora.ui.view.helpers.PositionMemoryDialog;
import com.drarator.aurora.ui.view.reports.Report;
import com.drarator.aurora.ui.view.reports.TabularReport;
import com.drarator.aurora.util.identifiers.Identifier;
import com.drarator.boeing.ui.view.menu.SchedulingOptionsDialog;

import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JTabbedPane;

public class CompositeSchedulingSummaryReport extends Report {

	public static final String SUMMARY_REPORT_NAME = "Scheduling Summary Report";

	public static final String SUMMARY = "Summary";
	public static final String CRITICAL_CHAIN = "Critical Chain";
	public static final String LABOR_UTILIZATION = "Labor Utilization";

	/**
	 * Static, so every instance of this report shares and updates the same remembered dialog
	 * bounds.
	 */
	private static final Rectangle savedBounds = new Rectangle();								// Remember last used bounds
	
	/**
	 * Each generation overwrites all three entries; getLatestReport returns this map itself, not a
	 * copy.
	 */
	protected Map<String, TabularReport<?, ?>> _latestReport = new HashMap<String, TabularReport<?, ?>>();
	
	public CompositeSchedulingSummaryReport(boolean subscribe) {
		super(subscribe);
		
		// Only a subscribing instance listens for the schedule-done message; one built with false
		// runs only when generateReport is called directly.
		if (subscribe) {
			GuiFacade.getDispatcher().subscribeToMessage("DoneSendingScheduleInfo", createReportSubscriber());
		}
	}
	
	public Map<String, TabularReport<?, ?>> getLatestReport() {
		return _latestReport;
	}
	
	protected ReportSubscriber createReportSubscriber() {
		return new ReportSubscriber() {
			

			@Override
			public boolean receiveMsg(AuroraMessage msg) {
				// && binds tighter than ||, so the report runs in two cases. One is a
				// schedule-done message while the options dialog enables the summary and the
				// message does not ask to suppress problem reports. The other is any message whose
				// report-name field equals this report's name. The subscriber returns true in
				// every case.
				if ("DoneSendingScheduleInfo".equals(msg.getMsgName())
						&& SchedulingOptionsDialog.getInstance().isShowSummaryReport() 
						&& !Boolean.TRUE.equals(msg.getField("suppress problem reports"))
						|| CompositeSchedulingSummaryReport.this.getReportName().equals(msg.getField(Report.REPORT_NAME_FIELD))){
					CompositeSchedulingSummaryReport.this.generateReport(msg);
				}
				return true;
			}

		};
	}

	public void generateReport(AuroraMessage message) {
		SchedulingGuiDataModel dataModel = GuiFacade.getGuiDataModel();
		
		// With no flow instances the warning is recorded, a message box appears only when a GUI
		// exists, and _latestReport keeps its previous contents.
		if (dataModel.getFlowInstanceList().isEmpty()) {
			addWarning("No flow available for report generation");
			if (GuiFacade.hasGui()) {
				JOptionPane.showMessageDialog(GuiFacade.getMainWindow(),
						"No flow available for report generation",
						"Resource Report Error",
						JOptionPane.WARNING_MESSAGE);
			}
			return;
		}
		
		JTabbedPane tabs = new JTabbedPane();
		
		// Sub-reports are created with subscribe set to false, and their content panes go straight
		// into the tabs.
		SchedulingSummaryReport summary = new SchedulingSummaryReport(false);
		tabs.add(SUMMARY, summary.getContentPane());
		_latestReport.put(SUMMARY, summary);

		CriticalChainGapReport gaps = new CriticalChainGapReport(false);
		tabs.add(CRITICAL_CHAIN, gaps.getContentPane());
		_latestReport.put(CRITICAL_CHAIN, gaps);
		
		UtilizationPercentageReport utilization = new UtilizationPercentageReport(dataModel, false, new LaborPageBuilderHelper(dataModel));
		// The utilization report is given its assignment page, then its bounds are computed, then
		// updateReport(true) runs, all before its panel is taken for the tab.
		utilization._reportPage = utilization._helper.getPageBuilder().getAssignmentPage();
		utilization._helper.calculateReportBounds();
		utilization.updateReport(true);
		tabs.add(LABOR_UTILIZATION, utilization.getReportPanel());
		_latestReport.put(LABOR_UTILIZATION, utilization);

		if (GuiFacade.hasGui()) {
			JDialog dialog = new PositionMemoryDialog(GuiFacade.getMainWindow(), getReportName(), 
					false, 390, 520, savedBounds);
			
			
			dialog.setContentPane(tabs);
			dialog.setVisible(true);
		}
		else if (_configuredCallback != null) {
			_configuredCallback.callback(this);
		}
	}

	@Override
	public String getReportName() {
		return SUMMARY_REPORT_NAME;
	}
	
	/**
	 * Page builder helper that limits the utilization report to labor resources.
	 */
	protected static class LaborPageBuilderHelper extends PageBuilderHelper {

		public LaborPageBuilderHelper(SchedulingGuiDataModel dataModel) {
			super(dataModel);
		}

		public AssignmentPage getAssignmentPage() {
			return generateDefaultAssignmentPage();
		}

		/**
		 * Keeps resources whose isInstance is TRUE and whose resource type is exactly "Labor"; a
		 * null isInstance or type is excluded, and the order follows the data model's resource
		 * list.
		 */
		protected List<ResourceWrapper> getResourcesToInclude() {
			List<ResourceWrapper> resources = new ArrayList<ResourceWrapper>();
			for (Identifier resourceID : _dataModel.getResourceList()) {
				ResourceWrapper resource = _dataModel.getResource(resourceID);
				if (Boolean.TRUE.equals(resource.isInstance()) && "Labor".equals(resource.getPropertyValue("resource type"))) {
					resources.add(resource);
				}
			}
			return resources;
		}
		
	}
}
