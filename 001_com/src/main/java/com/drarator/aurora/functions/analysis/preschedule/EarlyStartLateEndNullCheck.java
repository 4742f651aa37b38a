/*
 * Verification step for "activity" and "flow" elements that reports a task whose early start or
 * late end date is missing. Elements flagged as buffer elements are accepted without their dates
 * being read. Each failing task yields one error row with its primary identifier, name and a text
 * status for each date, so the row shows which of the two is blank.
 */
package com.drarator.aurora.functions.analysis.preschedule;

import com.drarator.aurora.model.ModelElement;
import com.drarator.aurora.model.elements.Task;
import com.drarator.aurora.util.ShaiCalendar;

import java.util.Arrays;

public class EarlyStartLateEndNullCheck extends ModelElementVerificationStep {

	public EarlyStartLateEndNullCheck(SchedulingPreprocessor preprocessor) {
		super(preprocessor, Arrays.asList("activity", "flow"), true);
	}

	@Override
	public boolean isValidForScheduling(ModelElement element) {
		
		// TODO: What about constructed buffer elements?
		Boolean isBuffer = (Boolean)element.getPropertyValue("is buffer element");
		// The null test comes first because unboxing a null Boolean would throw; elements without
		// the property are checked normally.
		if (isBuffer != null && isBuffer) {
			return true;
		}
		
		// The cast comes after the buffer test, so buffer elements need not be Tasks.
		Task task = (Task) element;
		ShaiCalendar start = task.getEarlyStartDate();
		ShaiCalendar end = task.getLateEndDate();
	
		if (start == null || end == null) {
			String primaryName = task.getPrimaryIdentifier();
			String name = element.getName() ;
			// E.g. a set start and a missing end give "Early Start is OK" and "Late End is blank".
			String earlyStart = (start == null) ? "Early Start is blank" : "Early Start is OK";
			String lateEnd = (end == null) ? "Late End is blank" : "Late End is OK";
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
		return null;
	}

	@Override
	public String getName() {
		return "Early Start/Late End Blank";
	}

	private static class MyAnalysisResults extends AnalysisResults {

		private static final long serialVersionUID = -8800073422365634858L;

		@Override
		public boolean isError() {
			return true;
		}

		@Override
		public String getResultName() {
			return "Early Start or Late End is Blank";
		}

		@Override
		public String getDescription() {
			return "A task's early start and late end must be set to a real value or to -/+ infinity";
		}

		@Override
		public Class<?>[] getResultColumnClasses() {
			// All four columns are String because the date columns hold status text rather than
			// dates.
			return new Class<?>[] { String.class, String.class, String.class, String.class };
		}

		@Override
		public String[] getResultColumnNames() {
			return new String[] { getPrimaryIdColumn(), "Job Name", "Early Start Date", "Late End Date" };
		}
	}

}
