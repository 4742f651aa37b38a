/*
 * Verification step for "activity" and "flow" elements that flags a task whose early start date
 * falls after its late end date, recording its primary identifier, name and both dates as one
 * error row. Elements with an actual end are accepted before any dates are read, and a task
 * missing either date also passes here. The declared column classes line up with the four values
 * put into each row.
 */
package com.drarator.aurora.functions.analysis.preschedule;

import com.drarator.aurora.model.ModelElement;
import com.drarator.aurora.model.elements.Task;
import com.drarator.aurora.util.ShaiCalendar;

import java.util.Arrays;
import java.util.Date;

public class EarlyStartBeforeLateEndCheck extends ModelElementVerificationStep {

	public EarlyStartBeforeLateEndCheck(SchedulingPreprocessor preprocessor) {
		super(preprocessor, Arrays.asList("activity", "flow"), true);
	}

	@Override
	public boolean isValidForScheduling(ModelElement element) {
		// Unchecked cast, so an element that is not a Task would throw ClassCastException here.
		Task task = (Task) element;
		
		ShaiCalendar actualEnd = (ShaiCalendar)element.getPropertyValue("actual end");
		if (actualEnd != null) {
			return true;
		}
		
		ShaiCalendar start = task.getEarlyStartDate();
		ShaiCalendar end = task.getLateEndDate();

		// after is strict, so equal dates pass; an early start and late end on the same instant is
		// valid, matching "on or after" in the description.
		if (start != null && end != null && start.after(end)) {
			String primaryName = task.getPrimaryIdentifier();
			String name = element.getName();
			Date earlyStart = start.getTime();
			Date lateEnd = end.getTime();
			// Row values are the Date objects taken from the calendars, matching the Date column
			// classes declared below.
			_errorResults.addResult(new AnalysisResults.BasicAnalysisResult(element.getId(),
					new Object[] { primaryName, name, earlyStart, lateEnd }));
			return false;
		}

		return true;
	}

	@Override
	protected AnalysisResults createErrorAnalysisResults() {
		return new MyAnalysisResults();
	}

	@Override
	protected AnalysisResults createWarningAnalysisResults() {
		// This step produces no warning results.
		return null;
	}

	@Override
	public String getName() {
		return "Early Start Before Late End Check";
	}

	private final static class MyAnalysisResults extends AnalysisResults {

		private static final long serialVersionUID = -8800073422365634858L;

		@Override
		public boolean isError() {
			return true;
		}

		@Override
		public String getResultName() {
			return "Late End before Early Start";
		}

		@Override
		public String getDescription() {
			return "A task's late end date must be on or after the task's early start date.";
		}

		@Override
		public Class<?>[] getResultColumnClasses() {
			return new Class<?>[] { String.class, String.class, Date.class, Date.class };
		}

		@Override
		public String[] getResultColumnNames() {
			return new String[] { getPrimaryIdColumn(), "Job Name", "Early Start Date", "Late End Date" };
		}
	}
}
