/*
 * Turns a message's "results" map into a tabbed set of tables, one tab per key, and shows them in
 * a modal dialog. Each table row holds one daily entry with its day, shift, man hours and shift
 * maximum headcount. generateReport reads the field, displayReportInfo builds each tab from
 * getReportInfo rows, and showInDialog sizes and opens the window.
 */
package com.drarator.boeing.ui.view.reports;

import com.drarator.aurora.messaging.AuroraMessage;
import com.drarator.aurora.ui.logic.GuiFacade;
import com.drarator.aurora.ui.view.GuiUtil;
import com.drarator.aurora.ui.view.helpers.HighlightedDialog;
import com.drarator.aurora.ui.view.reports.TabularReport;
import com.drarator.aurora.ui.view.tabs.HighlightedTabbedPane;
import com.drarator.aurora.util.ShaiCalendar;
import com.drarator.boeing.analysis.busplan.DailyBusinessPlanData;

import java.awt.Container;
import java.util.HashMap;
import java.util.List;

import javax.swing.JTabbedPane;

public class BusinessPlanReport extends TabularReport {

	public BusinessPlanReport(boolean subscribe) {
		super(subscribe);
	}

	public String getReportName() {
		return "Business Plan Report";
	}
	
	public void generateReport(AuroraMessage message) {
		// The "results" field must hold a HashMap from tab title to a list of daily entries.
		HashMap<String, List<DailyBusinessPlanData>> map = (HashMap<String, List<DailyBusinessPlanData>>) message.getField("results");
		generateBusinessPlanReport(map);
	}

	protected void generateBusinessPlanReport(HashMap<String, List<DailyBusinessPlanData>> results) {
		JTabbedPane report = displayReportInfo(results);
		showInDialog(report);
		
	}

	protected JTabbedPane displayReportInfo(HashMap<String, List<DailyBusinessPlanData>> reportInfo) {
		JTabbedPane reportPane = new HighlightedTabbedPane();
		// Column titles and classes must match the column order written by getReportInfo; tabs
		// follow the HashMap's iteration order, which is unspecified.
		Object[] columnKey = new Object[] {"WPI", "day", "shift", "man hours", "shift max headcount" };
		Class<?>[] columnClasses = new Class[] {String.class, ShaiCalendar.class, Integer.class, Double.class, Double.class };

		for (String key : reportInfo.keySet()) {
			Object[][] tableInfo = getReportInfo(reportInfo.get(key));
			Container pane = getTablePane(getTable(tableInfo, columnKey, columnClasses));
			reportPane.addTab(key, pane);
		}

		return reportPane;
	}
	
	protected void showInDialog(JTabbedPane report) {
		HighlightedDialog dialog = new HighlightedDialog(
				GuiFacade.getMainWindow(),
				"Business Planning Data",
				true);
		dialog.getContentPane().add(report);
		dialog.pack();											// Compute size of dialog components
		dialog.highlightContents();
		dialog.setLocation(10, 38);
		GuiUtil.limitWindowSize(dialog); // Limit size of report window to the maximum
												// allowed		
		dialog.setVisible(true);

	}
	
	protected Object[][] getReportInfo(List<DailyBusinessPlanData> data) {
		// One row per entry, five columns in the order of the column titles; an empty list gives a
		// table with no rows.
		Object[][] report = new Object[data.size()][5];
		for (int ii=0; ii<data.size(); ii++) {
			report[ii][0] = data.get(ii).getWorkPackageId();
			report[ii][1] = data.get(ii).getDay();
			report[ii][2] = data.get(ii).getShiftNumber();
			report[ii][3] = data.get(ii).getShiftQuant();
			report[ii][4] = data.get(ii).getShiftMaxQuant();
		}
		return report;
	}
}
