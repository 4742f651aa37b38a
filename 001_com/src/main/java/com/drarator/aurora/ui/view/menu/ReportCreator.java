package com.drarator.aurora.ui.view.menu;

import com.drarator.aurora.ui.logic.SchedulingGuiDataModel;
import com.drarator.aurora.ui.view.reports.ProjectOverviewReport;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Creates the report on the model shown by the GUI: the project and network overview of the data
 * model, in a dialog of its own. The event itself is not read, so a null event is accepted.
 */
public class ReportCreator implements ActionListener {

	/**
	 * The model is passed to each new report, so every report shows its state at the time of the
	 * click.
	 */
	protected final SchedulingGuiDataModel _dataModel;

	public ReportCreator(SchedulingGuiDataModel dataModel) {
		_dataModel = dataModel;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		// The report is generated right here, so it does not listen for the show-report message;
		// otherwise every created report would open again on each later request.
		ProjectOverviewReport report = new ProjectOverviewReport(_dataModel) {
			// Left empty so that this report never subscribes.
			@Override
			protected void subscribe() {
			}
		};
		report.generateReport(null);
	}
}
