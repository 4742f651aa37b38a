/*
 * Counts the activities flagged as instances in the domain model and fails preprocessing when that
 * count exceeds a configured limit. On failure it records a single error row holding the count and
 * the limit. No warnings are reported, because the warning results factory returns null.
 */
package com.drarator.aurora.functions.analysis.preschedule;

import com.drarator.aurora.model.elements.Activity;

public class ActivityLimitCheck extends SyncPreprocessingStep {
	/**
	 * Maximum number of instance activities allowed; zero or a negative value turns the check off.
	 */
	private final int _configuredLimit;

	public ActivityLimitCheck(SchedulingPreprocessor preprocessor, int limit) {
		super(preprocessor);
		_configuredLimit = limit;
	}

	@Override
	protected AnalysisResults createErrorAnalysisResults() {
		return new ActivityLimitAnalysisResults();
	}

	@Override
	protected AnalysisResults createWarningAnalysisResults() {
		return null;
	}

	@Override
	public String getName() {
		return "Activity Count Limiter";
	}

	@Override
	protected boolean preprocess() {
		int instanceCount = 0;
		for (Activity activity : getDomainModel().getActivities()) {
			// Boolean.TRUE.equals treats a null flag as not an instance, so it avoids unboxing a
			// null.
			if (Boolean.TRUE.equals(activity.getIsInstance())) {
				instanceCount++;
			}
		}
		// Example: with a limit of 50, 50 instances pass and 51 fail, recording the row (51, 50).
		// With a limit of 0 the step passes whatever the count.
		if (_configuredLimit <=0 || instanceCount <= _configuredLimit)
			return true;
		getErrorAnalysisResults().addResult(
				new ActivityLimitAnalysisResult(instanceCount, _configuredLimit));
		return false;
	}

	static class ActivityLimitAnalysisResult extends AnalysisResults.AnalysisResult {
		private static final long serialVersionUID = -6245765874293489579L;
		
		private final int _instanceCount;
		private final int _limit;

		public ActivityLimitAnalysisResult(int instanceCount, int limit) {
			// The row concerns the whole model rather than one element, so its identifier is null.
			super(null);
			_instanceCount = instanceCount;
			_limit = limit;
		}

		@Override
		public Object[] getArrayFormOfResult() {
			// The order count, then limit, matches the column names and the Integer column classes
			// below.
			return new Object[] { _instanceCount, _limit };
		}
	}

	static class ActivityLimitAnalysisResults extends AnalysisResults {
		private static final long serialVersionUID = 7616056092325097207L;

		@Override
		public Class<?>[] getResultColumnClasses() {
			return new Class<?>[] { Integer.class, Integer.class };
		}

		@Override
		public String[] getResultColumnNames() {
			return new String[] { "Activity Count", "Activity Limit"  };
		}

		@Override
		public String getResultName() {
			return "Activity Limit Reached";
		}

		@Override
		public boolean isError() {
			return true;
		}
	}
}
