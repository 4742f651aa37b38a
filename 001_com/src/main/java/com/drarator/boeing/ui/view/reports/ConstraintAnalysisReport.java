/*
 * Measures how much of the schedule each resource restricts. It counts every instance activity and
 * groups those whose "restricting resource" property resolves to a resource under that resource's
 * descriptive name. It then shows each group's share of all instance activities, plus a total row,
 * in a table dialog. generateReport first runs analyzeConstraints to fill a ConstraintInfo from
 * the data model, then displayReportInfo, which turns that into rows through getReportContents.
 */
package com.drarator.boeing.ui.view.reports;

import com.drarator.aurora.messaging.AuroraMessage;
import com.drarator.aurora.ui.logic.SchedulingGuiDataModel;
import com.drarator.aurora.ui.logic.element.ActivityWrapper;
import com.drarator.aurora.ui.logic.element.ResourceWrapper;
import com.drarator.aurora.ui.view.DialogManager;
import com.drarator.aurora.ui.view.helpers.PositionMemoryDialog;
import com.drarator.aurora.ui.view.reports.TabularReport;
import com.drarator.aurora.util.Pair;
import com.drarator.aurora.util.identifiers.Identifier;

import java.awt.BorderLayout;
import java.awt.Container;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.swing.JPanel;

/**
 * Resource-centric view of activity restrictions: it provides information on which
 * resources are constraining activities, and by what degree.
 */
public class ConstraintAnalysisReport extends TabularReport {

	/**
	 * Source of activities and resources, also read by the inner ConstraintInfo when it resolves
	 * restricting resources.
	 */
	SchedulingGuiDataModel _dataModel;

	public ConstraintAnalysisReport(SchedulingGuiDataModel dataModel) {
		this(dataModel, true);
	}

	public ConstraintAnalysisReport(SchedulingGuiDataModel dataModel, boolean subscribe) {
		super(subscribe);
		_dataModel = dataModel;
	}

	public static String CONSTRAINT_REPORT_NAME = "Resource Driver Analysis";

	@Override
	public String getReportName() {
		return CONSTRAINT_REPORT_NAME;
	}

	@Override
	public Pair<String, String> getCommentary() {
		String shortHint =
            "Displays information about resources that are restricting activities";
        String longHint = null;
        return new Pair<String,String>(shortHint, longHint);
	}

	public void generateReport(AuroraMessage message) {
		ConstraintInfo info = analyzeConstraints();
		displayReportInfo(info);
	}

	/**
	 * Inner, non-static class so it can reach the report's _dataModel.
	 */
	protected class ConstraintInfo {

		protected void tryAddActivity(ActivityWrapper activity) {
			// Non-instance activities are ignored entirely; an instance is counted even when it
			// has no restricting resource or that resource cannot be found, so such activities
			// lower every fraction.
			if (activity.isInstance()) {
				if (activity.hasProperty("restricting resource")) {
					Identifier rsrc = (Identifier) activity.getPropertyValue("restricting resource");
					ResourceWrapper resource = (rsrc == null ? null : _dataModel.getResource(rsrc));
					if (resource != null) {
						addActivity(resource, activity);
					}
				}
				_numActivities++;
			}
		}

		protected void addActivity(ResourceWrapper resource, ActivityWrapper activity) {
			// Groups by descriptive name, so two resources with the same name share one list and
			// one row.
			String rsrcName = resource.getDescriptiveName();
			List<ActivityWrapper> clientList = _constraintMap.get(rsrcName);
			if (clientList == null) {
				clientList = new ArrayList<ActivityWrapper>();
				_constraintMap.put(rsrcName, clientList);
			}
			clientList.add(activity);
		}

		// Resource name to client list
		HashMap<String, List<ActivityWrapper>> _constraintMap = new HashMap<String, List<ActivityWrapper>>();

		// Number of real activities
		int _numActivities = 0;
	}

	/**
	 * Analyze the constraints on a system
	 *
	 * @return the constraint info mapping resource names to the activities they restrict
	 */
	protected ConstraintInfo analyzeConstraints() {
		ConstraintInfo info = new ConstraintInfo();

		List<Identifier> activities = _dataModel.getAllActivityIds();
		for (Identifier actId : activities) {
			ActivityWrapper activity = _dataModel.getActivity(actId);
			info.tryAddActivity(activity);
		}

		return info;
	}

	protected Object[][] getReportContents(ConstraintInfo reportInfo) {
		// One row per resource plus a final total row, with resource rows in HashMap order. Each
		// fraction is the group size over all counted instance activities: with 10 instances, 3
		// restricted by one resource and 2 by another, the rows read 0.3 and 0.2 and the total
		// 0.5. With no instance activities the map is empty as well, so no division happens and
		// the total is 0.0.
		Object[][] report = new Object[reportInfo._constraintMap.size()+1][2];

		int cntr = 0;
		double constrainedTotal = 0.0;
		for (String rsrc : reportInfo._constraintMap.keySet()) {
			Object[] line = new Object[2];
			line[0] = rsrc;

			double fraction = reportInfo._constraintMap.get(rsrc).size() / ((double) reportInfo._numActivities);
			line[1] = new Double(fraction);
			constrainedTotal += fraction;

			report[cntr++] = line;
		}
		Object[] summary = {"Resource Total", new Double(constrainedTotal) };
		report[cntr] = summary;

		return report;
	}

	protected void displayReportInfo(ConstraintInfo reportInfo) {
		Object[] columnKey = new Object[] {"constraint", "fraction"};
		Class[] columnClasses = new Class[] {String.class, Double.class };
		Container tablePane = getTablePane(getTable(getReportContents(reportInfo), columnKey, columnClasses));

		JPanel contentPane = new JPanel(new BorderLayout());
		contentPane.add(tablePane, BorderLayout.CENTER);
		// The dialog keeps its last position through the bounds object passed in.
		PositionMemoryDialog dlg = new PositionMemoryDialog(DialogManager.getInstance().requestDialogParent(), contentPane, _savedBounds);
		dlg.setTitle("Resource Driver Analysis");
		dlg.setVisible(true);
	}
}
