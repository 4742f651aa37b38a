package com.drarator.aurora.functions.analysis.preschedule;

import com.drarator.aurora.model.elements.Activity;
import com.drarator.aurora.model.elements.Flow;
import com.drarator.aurora.util.ShaiCalendar;
import com.drarator.aurora.util.identifiers.Identifier;

import java.util.ArrayList;
import java.util.List;

/**
 * Checks instance activities that have a duration of unknown (-1 day), so that
 * these activities are fenced into a reasonable duration by setting the late
 * end date (or flow based late end date) at a plausible timeframe.
 */
public class UnknownDurationChecker extends ActivityInstanceVerificationStep {

	protected boolean _checkFlowBased;

	/**
	 * Constructor.
	 * @param preprocessor the preprocessor.
	 * @param checkFlowBased whether the flow based late end date properties
	 * 		should be checked for the necessary unknown duration fencing.
	 */
	public UnknownDurationChecker(
			SchedulingPreprocessor preprocessor, boolean checkFlowBased) {
		super(preprocessor);
		_checkFlowBased = checkFlowBased;
	}

	    @Override
    public String getName() {
        return "Unknown Duration Check";
    }
    
	@Override
	protected AnalysisResults createErrorAnalysisResults() {
		return new UnknownDurationAnalysisResults(getPreprocessor().usePrimaryIdentifierProperty());
	}

	@Override
	protected AnalysisResults createWarningAnalysisResults() {
		// Returning null means this step never collects warnings, so checkForWarnings is left
		// empty as well.
		return null;// no warnings for this
	}

	@Override
	public UnknownDurationAnalysisResults getErrorAnalysisResults() {
		return (UnknownDurationAnalysisResults) _errorResults;
	}

	@Override
	protected boolean activityIsValidForScheduling(Activity activity) {
		Flow flow = (Flow) getDomainModel().getModelElement(activity.getFlow());
		// An activity with no resolvable flow is passed rather than reported, since the result row
		// needs a flow name.
		if (flow == null) {
			return true;
		}

		boolean passedChecks = true;
		if (hasUnknownDuration(activity) && !isFenced(activity, flow)) {
			getErrorAnalysisResults().addResult(
					activity.getId(),
					activity.getPrimaryIdentifier(),
					activity.getName(),
					flow.getName());
			passedChecks = false;
		}

		// no warnings for this particular checker class

		return passedChecks;
	}

	protected boolean hasUnknownDuration(Activity activity) {
		Double daysDuration = activity.getDaysDuration();
		// Only exactly -1.0 means unknown; a null duration or any other negative value is not
		// reported here.
		if (daysDuration != null && (daysDuration.doubleValue() == -1.0)) {
			return true;
		}
		return false;
	}

	protected boolean isFenced(Activity activity, Flow flow) {
		ShaiCalendar lateEnd = activity.getLateEndDate();
		int maxFenceSpan = 3650; // #days to be a fence (about 10 years)

		// The fence is an absolute date: a late end earlier than 3650 calendar days after the
		// current time, so a late end far in the past also counts as fenced.
		if (lateEnd != null && lateEnd.before(new ShaiCalendar().getRelativeDay(maxFenceSpan, true))) {
			return true;
		}

		// Checked only when the activity's own late end is missing or too far out; a fenced flow
		// late end covers every unknown-duration activity in that flow.
		lateEnd = flow.getLateEndDate();
		if (lateEnd != null && lateEnd.before(new ShaiCalendar().getRelativeDay(maxFenceSpan, true))) {
			return true;
		}

		if (!_checkFlowBased) {
			return false;
		}

		Integer flowBasedES = (Integer) activity.getPropertyValue("flow based early start date");
		Integer flowBasedLE = (Integer) activity.getPropertyValue("flow based late end date");
		
		if (flowBasedES  != null) {
			// The flow based properties hold seconds; integer division by 86400 floors to whole
			// days, e.g. 172800 becomes 2.
			flowBasedES = flowBasedES / (60*60*24);
		}
		if (flowBasedLE  != null) {
			flowBasedLE = flowBasedLE / (60*60*24);
		}
		if (flowBasedES != null && flowBasedLE != null) {
			// A span under 3650 days between the flow based start and end fences the activity,
			// wherever that window falls.
			if ((flowBasedLE - flowBasedES) < maxFenceSpan) {
				return true;
			}
		}
		if (flowBasedLE != null) {
			// Without a usable span, the flow based late end alone is compared as a day count
			// against 3650.
			if (flowBasedLE < maxFenceSpan) {
				return true;
			}
		}
		// nothing else set, so can't guarantee it is fenced
		return false;
	}

	protected void checkForWarnings(Activity activity, Double duration) {
		// nothing to do
	}

	/**
	 * A structure for holding unknown duration results. Contains a method for
	 * adding a result with the standard columns.
	 */
	protected static class UnknownDurationAnalysisResults extends AnalysisResults {

		private static final long serialVersionUID = -3457652333419083646L;
		private boolean _useIdentifier;

		/**
		 * Empty constructor for serialization.
		 */
		public UnknownDurationAnalysisResults() {
			// EMPTY CONSTRUCTOR FOR SERIALIZATION
		}

		/**
		 * Main constructor specifying whether the primary identifier column
		 * is filled in.
		 */
		public UnknownDurationAnalysisResults(boolean useIdentifier) {
			_useIdentifier = useIdentifier;
		}

		@Override
		public boolean isError() {
			return true;
		}

		@Override
		public String getResultName() {
			return "Unfenced Use of Unknown Duration";
		}

		@Override
		public String getDescription() {
			return "Listed job(s) have their duration set to unknown, but they do not have a plausible late end date specified";
		}

		/**
		 * Adds a single result with standard info.
		 */
		protected void addResult(Identifier id, String ipNumber, String name,
				String flowName) {
			List<Object> properties = new ArrayList<Object>();
			// The identifier column is present only when _useIdentifier is set;
			// getResultColumnClasses must add or skip it the same way so the row and column counts
			// stay aligned.
			if (_useIdentifier) {
				properties.add(ipNumber);
			}
			properties.add(name);
			properties.add(flowName);
			BasicAnalysisResult result = new BasicAnalysisResult(id,
					properties.toArray());
			addResult(result);
		}

		@Override
		public Class<?>[] getResultColumnClasses() {
			List<Class<?>> classes = new ArrayList<Class<?>>();
			if (_useIdentifier) {
				classes.add(String.class);
			}
			classes.add(String.class);
			classes.add(String.class);
			return classes.toArray(new Class[] {});
		}

		@Override
		public String[] getResultColumnNames() {
			List<String> columns = new ArrayList<String>();
			// The primary id column is added only when _useIdentifier is set, matching the rows
			// and column classes.
			if (_useIdentifier) {
				columns.add(getPrimaryIdColumn());
			}
			columns.add("Name");
			columns.add("Project");
			return columns.toArray(new String[] {});
		}
	}
}
