package com.drarator.aurora.functions.multirun.sensitivityanalysis;

import com.drarator.aurora.exceptionhandling.CentralExceptionHandler;
import com.drarator.aurora.functions.multirun.MultirunFramework;
import com.drarator.aurora.functions.multirun.RunAnalysisStep;
import com.drarator.aurora.functions.multirun.RunPreparationStep;
import com.drarator.aurora.functions.multirun.montecarlo.AbstractMonteCarloMultirun;
import com.drarator.aurora.functions.multirun.montecarlo.MonteCarloMultirunResults;
import com.drarator.aurora.messaging.AuroraMessage;
import com.drarator.aurora.messaging.Dispatcher;
import com.drarator.aurora.model.DomainException;
import com.drarator.aurora.model.ModelElement;
import com.drarator.aurora.model.SchedulingDomainModel;
import com.drarator.aurora.model.SchedulingRuleActionHandler;
import com.drarator.aurora.model.elements.Flow;
import com.drarator.aurora.model.rules.imprt.EditUtilities;
import com.drarator.aurora.util.identifiers.Identifier;
import com.drarator.aurora.util.progress.ProgressBarKeeper;
import com.drarator.boeing.analysis.montecarlo.distributions.ConstantDistribution;
import com.drarator.boeing.analysis.montecarlo.distributions.ProbabilityDistribution;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.stream.Collectors;

public class SensitivityAnalysisMultirun extends AbstractMonteCarloMultirun<MonteCarloMultirunResults> {

	/* message and parameter names */
	public static final String 		TRIGGER_MSG		= "SensitivityAnalysisMultirunStartMsg";
	public static final String 		STARTING_MSG	= "SensitivityAnalysisMultirunStartingMsg";
	public static final String 		COMPLETION_MSG	= "SensitivityAnalysisMultirunEndMsg";
	public static final String		SELECTED_ACTIVITIES_PARAM	= "selected activities";
	
	public static final int SENSITIVITY_DEFAULT_MAX_MULTIPLIER		= 100;

	/* list of selected activities to be tested */
	protected List<ModelElement>	_targetActivities;
	protected int 					_activityIndex	= 0;
	protected transient Double 		_currActDuration = null;
	protected SensitivityAnalysisMultirunResults _resultsPerActivity;

	public SensitivityAnalysisMultirun(SchedulingDomainModel dataModel, Dispatcher dispatcher) {
		super(dataModel, dispatcher, TRIGGER_MSG);
	}

	@Override
	public String getMultirunName() {
		return "Sensitivity Analysis";
	}

	@Override
	protected String getStartingMsg() {
		return STARTING_MSG;
	}

	@Override
	protected String getCompletionMsg() {
		return COMPLETION_MSG;
	}

	/**
	 * @return an instance of {@link SensitivityAnalysisKickoffMessagingHelper}
	 */
	@Override
	protected MultirunFramework<MonteCarloMultirunResults, MonteCarloMultirunResults>.MessagingHelper createKickoffListener(String triggerMsg) {
		return new SensitivityAnalysisKickoffMessagingHelper(triggerMsg);
	}

	/**
	 * Sets the list of activities
	 */
	protected void setTargetActivities(List<Identifier> actIds) {
		_targetActivities = new ArrayList<ModelElement>(actIds.size());
		for (Identifier actId : actIds) {
			ModelElement act = _dataModel.getElement(actId);
			if (act != null)
				_targetActivities.add(act);
		}
		
		_resultsPerActivity = new SensitivityAnalysisMultirunResults(actIds.size());
	}

	/**
	 * @return the collection of target activities that should be checked
	 *         during simulation
	 */
	@Override
	protected Collection<ModelElement> getActivitiesToCheck() {
		return _targetActivities;
	}

	/**
	 * Resets the activity index and starts the run with two extra iterations
	 */
	@Override
	public void startMultirun(int numIterations) {
		_activityIndex = 0;
		// Two extra iterations are added because generateDurationSamplingInHours always uses two
		// of the requested count for the min and the max. For example, a request of 10 gives 12
		// values: the min, 10 evenly spaced samples and the max.
		numIterations += 2;
		super.startMultirun(numIterations);
	}

	@Override
	protected void decrementIterationsRemaining() {
		super.decrementIterationsRemaining();
		if (_iterationsRemaining == 0) {
			completeActivityAnalysis(getCurrentActivity());
			if (isCurrActivityFinalActivity()) {
				return;
			}
			_activityIndex++;
			_iterationsRemaining = _numTotalIterations;
			_runResults = createRunResults();
		}
	}

	/**
	 * @return <code>true</code> if we're at the last iteration <b>and</b> the
	 *         final activity. <code>false</code> otherwise
	 */
	@Override
	protected boolean isFinalIteration() {
		if (super.isFinalIteration() && isCurrActivityFinalActivity()) {
			return true;
		}
		return false;
	}

	protected boolean isCurrActivityFinalActivity() {
		if (_activityIndex == _targetActivities.size() - 1) {
			return true;
		}
		return false;
	}

	/**
	 * This writes the cached original "days duration" back to the activity, because the runs for
	 * this activity edit its duration. A DomainException is reported and does not stop the run.
	 */
	protected void completeActivityAnalysis(ModelElement currTargetAct) {
		SchedulingRuleActionHandler srah = (SchedulingRuleActionHandler) _dataModel.getCurator().getActionHandler();
		Double originalDuration = _durationCache.get(currTargetAct);
		try {
			EditUtilities.editActivity(srah, currTargetAct.getId(), "days duration", originalDuration);
		} catch (DomainException e) {
			CentralExceptionHandler.forServer().handleException(e);
		}
	}

	/**
	 * Prints the current run results, if any
	 */
	@Override
	protected void printResults() {
		if (_runResults != null)
			_runResults.printResults();
	}

	/**
	 * @return the currently-selected activity
	 */
	protected ModelElement getCurrentActivity() {
		return _targetActivities.get(_activityIndex);
	}

	@Override
	public RunPreparationStep createRunPreparationStep() {
		return new SensitivityAnalysisPreparationStep(_dataModel);
	}

	/**
	 * @return a monte carlo result analyzer
	 */
	@Override
	public RunAnalysisStep<MonteCarloMultirunResults> createRunResultAnalyzer() {
		return new MonteCarloResultAnalyzer(_dataModel);
	}

	/**
	 * Extends default behavior to create results associated with current
	 * activity, using duration values
	 */
	@Override
	protected MonteCarloMultirunResults createRunResults() {
		// The count requested comes from the iterations still remaining, and it is then replaced
		// by the number of durations actually generated, so an activity with a single duration
		// runs only once.
		int totalIterations = _iterationsRemaining;
		MonteCarloMultirunResults currActResults = new MonteCarloMultirunResults(totalIterations);
		ModelElement currAct = getCurrentActivity();
		List<Double> durations = getDurationList(currAct, totalIterations);
		_resultsPerActivity.setCurrResult(currActResults, currAct, durations, (Double) currAct.getPropertyValue("days duration"));
		_iterationsRemaining = durations.size();
		return currActResults;
	}

	/**
	 * Given an activity (and its duration distribution if applicable),
	 * generates a list of durations for testing a range of possible values. If
	 * the provided activity has no possible range of values, a single-valued
	 * list is returned
	 * 
	 * @param currAct
	 *            activity to generate duration values for
	 * @param totalIterations number of iterations requested
	 * @return a list of durations
	 */
	protected List<Double> getDurationList(ModelElement currAct, int totalIterations) {
		SchedulingRuleActionHandler srah = (SchedulingRuleActionHandler) _dataModel.getCurator().getActionHandler();
		ProbabilityDistribution distribution = currAct.getPropertyValue("duration distribution", null);
		Double basisDuration = (Double) currAct.getPropertyValue("days duration");
		boolean validDist = prepareProbabilityDistribution(srah, currAct, basisDuration);
		boolean isCanceled = false;
		String jobStatus = (String) currAct.getPropertyValue("job status");
		if (jobStatus != null && "Canceled".equals(jobStatus))
			isCanceled = true;

		// A missing, constant, invalid or canceled distribution leaves nothing to vary, so the
		// activity is tested once at its data duration.
		if (distribution == null || distribution instanceof ConstantDistribution || !validDist || isCanceled) // use durations provided in data
			return Arrays.asList(basisDuration);
		
		List<Double> sampling = generateDurationSamplingInHours(currAct, distribution, totalIterations);
		// Samples are in hours and are converted to days, so 48.0 hours becomes 2.0 days.
		List<Double> samplingInDays = sampling.stream().map(hourSample -> hourSample / 24).collect(Collectors.toList());
		return samplingInDays;
	}

	/**
	 * Samples the distribution and picks evenly spaced values from the sorted
	 * sampling, including its min and max
	 * 
	 * @return a list of durations in hours
	 */
	protected List<Double> generateDurationSamplingInHours(ModelElement act, ProbabilityDistribution distribution, int numSamples) {
		// The distribution is primed in hours, so a duration of 2 days becomes 48 hours. A null or
		// negative duration is passed on as null.
		Double basisDurationDays = (Double) act.getPropertyValue("days duration");
		Double basisDurationHours = (basisDurationDays == null || basisDurationDays < 0) ? null : basisDurationDays * 24;
		distribution.primeBasisDuration(basisDurationHours, true);
		// The draws fill the shared static array, so only one sampling can run at a time. The
		// result may be shorter than the array, in which case it is trimmed before sorting.
		int actualSamples = distribution.rollDice(sampling, 2000);
		double[] finSample = actualSamples == sampling.length ? sampling : Arrays.copyOf(sampling, actualSamples);
		Arrays.sort(finSample);
		// min and max are taken MIN_MAX_OFFSET samples in from each end
		double min = finSample[MIN_MAX_OFFSET];
		double max = finSample[finSample.length - 1 - MIN_MAX_OFFSET];
		// A spread under 0.01 hours is treated as a single fixed value.
		if (max - min < .01) {
			return Arrays.asList(min);
		}
		List<Double> samples = new ArrayList<Double>(numSamples);
		// The two slots reserved for min and max are removed here. Negative samples, including the
		// min, are dropped, so the list can be shorter than requested.
		numSamples -= 2;
		if (min >= 0) 
			samples.add(min);
		// This uses integer division over the sampling length. With 10 interior samples and a full
		// sampling the spacing is 500000/11 = 45454, and the indices run from 45454 to 454540.
		double sampleShift = finSample.length / (numSamples + 1);
		for (int ii = 0; ii < numSamples; ii++) {
			int sampleIndex = (int) Math.round(sampleShift * (ii + 1));
			double sample = finSample[sampleIndex];
			if (sample >= 0)
				samples.add(sample);
		}
		samples.add(max);
		return samples;
	}

	static double[] sampling = new double[500000];
	/** Offset of the min and max values from the ends of the sorted sampling */
	public static final int MIN_MAX_OFFSET = 10;

	@Deprecated
	protected void addIntermediatePoints(double start, double end, List<Double> durations, int numSamples) {
		double spread = end - start;
		double delta = spread / (numSamples + 1);
		for (int ii = 1; ii <= numSamples; ii++) {
			Double duration = start + delta * ii;
			durations.add(duration);
		}
	}

	/**
	 * Update progress bar to show percentage of total number of test iterations
	 */
	@Override
	protected void updateProgressBar() {
		// Progress counts every activity times the per-activity iteration count. For example, 3
		// activities of 12 iterations, on activity index 1 at iteration 6, gives 18/36 = 50%.
		double numTotalIterations = _targetActivities.size() * _numTotalIterations;
		double numActivitiesCompleted = _activityIndex;
		double numIterationsCompleted = numActivitiesCompleted * _numTotalIterations + getCurrentIteration();
		ProgressBarKeeper.barKeeper().updateProgressBar(0, (int) ((numIterationsCompleted / numTotalIterations) * 100), "Running Simulation", false);
	}

	/**
	 * @return the per-activity results for display
	 */
	@Override
	protected Object getResultsToDisplay() {
		return _resultsPerActivity;
	}

	@Override
	protected void freeMemoryOnCompletion() {
		super.freeMemoryOnCompletion();
		_resultsPerActivity = null;
	}

	protected class SensitivityAnalysisKickoffMessagingHelper extends MultirunFramework<MonteCarloMultirunResults, MonteCarloMultirunResults>.MessagingHelper {

		public SensitivityAnalysisKickoffMessagingHelper(String triggerMsg) {
			super(triggerMsg);
		}

		@Override
		protected void cacheRelevantParams(AuroraMessage msg) {
			List<Identifier> selectedActivities = (List<Identifier>) msg.getField(SELECTED_ACTIVITIES_PARAM);
			// When no activities are given, the activities of a non-root flow are used. If several
			// flows qualify, the last one visited wins.
			if (selectedActivities == null) { // use all activities available
				for (Flow flow : SensitivityAnalysisMultirun.this._dataModel.getFlows()) {
					if (!flow.getId().equals(SensitivityAnalysisMultirun.this._dataModel.getGlobal("rootFlowId"))) {
						selectedActivities = flow.getActivities();
					}
				}
			}
	
			// If there are still no activities, the targets and the multiplier are left unset.
			if (selectedActivities == null) {
				return;
			}
			SensitivityAnalysisMultirun.this.setTargetActivities(selectedActivities);
			SensitivityAnalysisMultirun.this.setMaxMultiplier(msg);
		}
	}

	protected class SensitivityAnalysisPreparationStep extends AbstractMonteCarloMultirun<MonteCarloMultirunResults>.MonteCarloPreparationStep {

		public SensitivityAnalysisPreparationStep(SchedulingDomainModel dataModel) {
			super(dataModel);
		}

		/**
		 * Configure the run such that the activity under study and its
		 * constraints will be examined
		 */
		@Override
		public void prepareForRun() {
			// This is reset for each run and set again by calculateActiveDurationHours. A single
			// fixed duration cuts the current activity to one iteration.
			_hasVariableDuration = false;
			SchedulingRuleActionHandler srah = (SchedulingRuleActionHandler) _dataModel.getCurator().getActionHandler();
			ModelElement currActivity = SensitivityAnalysisMultirun.this.getCurrentActivity();
			setActDuration(srah, currActivity);
			if (!_hasVariableDuration) {
				SensitivityAnalysisMultirun.this._iterationsRemaining = 1;
			}
		}
		
		@Override
		protected Double calculateActiveDurationHours(ModelElement activity) {
			int iteration = SensitivityAnalysisMultirun.this.getCurrentIteration();
			// This returns the duration in days for the current iteration, and the result is
			// converted to hours for the model.
			Double duration = SensitivityAnalysisMultirun.this._resultsPerActivity.getRunDuration(iteration);
			SensitivityAnalysisMultirun.this._currActDuration  = duration;
			if (SensitivityAnalysisMultirun.this._resultsPerActivity.getDurationInfo().size() > 1)
				_hasVariableDuration = true;
			double hourDuration = duration * 24;
			return hourDuration;
		}

		// for sensitivity check, if duration has changed, then we want to
		// inform the results collector
		@Override
		protected Double getSanityCheckedActiveDuration(ModelElement activity, Double hoursDuration) {
			Double daysDuration = hoursDuration / 24;
			Double activeDuration = super.getSanityCheckedActiveDuration(activity, hoursDuration);
			// if different, update the run's results with the duration
			// actually used
			if (daysDuration > (activeDuration + .10)) {
				int iteration = SensitivityAnalysisMultirun.this.getCurrentIteration();
				SensitivityAnalysisMultirun.this._resultsPerActivity.setRunDuration(iteration, activeDuration);
			}
			return activeDuration;
		}
		
	}

	@Override
	protected void setMaxMultiplier(AuroraMessage msg) {
		super.setMaxMultiplier(msg);
	}

	@Override
	protected Integer getDefaultMaxMultiplier() {
		return SENSITIVITY_DEFAULT_MAX_MULTIPLIER;
	}

}
