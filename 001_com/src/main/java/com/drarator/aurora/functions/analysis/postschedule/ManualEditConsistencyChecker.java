/*
 * Checks, after scheduling, that each activity's scheduled date agrees with the date a user
 * entered by hand, and records every mismatch as an error row. The DateChecker base calls
 * checkJobStart and checkJobEnd for each activity. Forward-scheduled jobs are judged only on their
 * start, and any other method only on its end. Failures are written into the results object that
 * createErrorAnalysisResults builds, whose two date columns hold the scheduled value and the
 * manual value.
 */
package com.drarator.aurora.functions.analysis.postschedule;

import com.google.common.base.Objects;
import com.drarator.aurora.CoreFacade;
import com.drarator.aurora.functions.analysis.preschedule.AnalysisResults;
import com.drarator.aurora.functions.analysis.preschedule.DateChecker;
import com.drarator.aurora.functions.analysis.preschedule.SchedulingPreprocessor;
import com.drarator.aurora.model.elements.Activity;
import com.drarator.aurora.model.elements.Flow;
import com.drarator.aurora.model.elements.properties.ManualSchedEdits;
import com.drarator.aurora.model.rules.imprt.EditUtilities;
import com.drarator.aurora.util.ShaiCalendar;

/**
 * 
 * <p>
 * Title: ManualEditConsistencyChecker
 * </p>
 * 
 * <p>
 * Description: checks that scheduling results match any dates that have been manually edited
 * </p>
 * 
 * 
 */
public class ManualEditConsistencyChecker extends DateChecker {

	public ManualEditConsistencyChecker(SchedulingPreprocessor preprocessor) {
		super(preprocessor);
	}

	@Override
	protected AnalysisResults createErrorAnalysisResults() {
		return new ManualDateAnalysisResults();
	}

	@Override
	protected boolean checkJobStart(Activity activity) {
		// The property falls back to "forward schedule" when absent, and a null value is also
		// treated as forward.
		String schedMethod = activity.getPropertyValue("schedule method", "forward schedule");
		boolean isForward = schedMethod == null || "forward schedule".equals(schedMethod);
		// Jobs that are not forward-scheduled pass here, because their manual constraint is
		// checked in checkJobEnd instead.
		if (!isForward) {
			return true;
		}
		// check to make sure the schedule start date is the same as the manual start date
		ManualSchedEdits manualEdits = EditUtilities.getManualEdits(activity);
		if (manualEdits == null || manualEdits.getManualStartDate() == null) {
			return true;
		}
		// Only direct manual edits are enforced on the start. A start date that came from some
		// other edit path is not compared.
		if (!manualEdits.isDirectEdit()) {
			return true;
		}
		ShaiCalendar schedStart = activity.getStartDate();
		ShaiCalendar manualStart = manualEdits.getManualStartDate();
		// Objects.equal is null-safe. A null scheduled start against a set manual start counts as
		// a mismatch.
		if (!Objects.equal(schedStart, manualStart)) {
			// The flow is looked up only to put its name in the report row. The cast assumes the
			// activity's flow id resolves to a Flow.
			Flow flow = (Flow) CoreFacade.getDomainModel().getModelElement(activity.getFlow());
			getErrorAnalysisResults().addResult(activity.getId(), activity.getPrimaryIdentifier(), activity.getName(), flow.getName(),
					"job's scheduled start does not match the manual start", schedStart, manualStart);
			return false;
		}
		return true;
	}

	@Override
	protected boolean checkJobEnd(Activity activity) {
		String schedMethod = activity.getPropertyValue("schedule method", "forward schedule");
		boolean isForward = schedMethod == null || "forward schedule".equals(schedMethod);
		if (isForward) {
			return true;
		}
		// check to make sure the schedule end date is the same as the manual end date
		ManualSchedEdits manualEdits = EditUtilities.getManualEdits(activity);
		// Here any manual end date is compared, with no direct-edit test. Jobs without one pass.
		if (manualEdits == null || manualEdits.getManualEndDate() == null) {
			return true;
		}
		ShaiCalendar schedEnd = activity.getEndDate();
		ShaiCalendar manualEnd = manualEdits.getManualEndDate();
		if (!Objects.equal(schedEnd, manualEnd)) {
			Flow flow = (Flow) CoreFacade.getDomainModel().getModelElement(activity.getFlow());
			getErrorAnalysisResults().addResult(activity.getId(), activity.getPrimaryIdentifier(), activity.getName(), flow.getName(),
					"job's scheduled end does not match the manual end", schedEnd, manualEnd);
			return false;
		}
		return true;
	}

	@Override
	protected AnalysisResults createWarningAnalysisResults() {
		return null;
	}

	@Override
	public String getName() {
		return "Manual/Schedule Date Verifier";
	}

	/**
	 * Gives the mismatch table its title and labels the two date columns in the order addResult
	 * receives them: scheduled date first, then manual date.
	 */
	protected static class ManualDateAnalysisResults extends DateChecker.DateAnalysisResults {

		public ManualDateAnalysisResults() {
			super("Schedule Results Violate Manual Edits");
		}

		public ManualDateAnalysisResults(String resultName, boolean useIdentifier) {
			super(resultName, useIdentifier);
		}

		@Override
		protected String getDateColumn1() {
			return "Scheduled Date";
		}

		@Override
		protected String getDateColumn2() {
			return "Manual Date";

		}
	}

}
