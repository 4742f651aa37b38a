/*
 * Keeps sensitivity results for each activity, one entry each, in the order the activities are
 * analysed. setCurrResult appends a new entry and makes it current. getRunDuration, setRunDuration
 * and getDurationInfo all work on that current entry. So setCurrResult must be called before them
 * for each new activity.
 */
package com.drarator.aurora.functions.multirun.sensitivityanalysis;

import com.drarator.aurora.functions.multirun.DefaultMultirunResults;
import com.drarator.aurora.functions.multirun.DefaultRunResult;
import com.drarator.aurora.functions.multirun.montecarlo.MonteCarloMultirunResults;
import com.drarator.aurora.functions.multirun.montecarlo.MonteCarloRunResult;
import com.drarator.aurora.model.ModelElement;
import com.drarator.aurora.util.Pair;
import com.drarator.aurora.util.identifiers.Identifier;

import java.util.ArrayList;
import java.util.List;

public class SensitivityAnalysisMultirunResults extends DefaultMultirunResults<MonteCarloRunResult> {

	private static final long serialVersionUID = 1254400992664783055L;
	SensitivityAnalysisMultirunResult _currResults;
	List<SensitivityAnalysisMultirunResult> _resultsPerActivity;

	public SensitivityAnalysisMultirunResults() {
		super();
	}
	
	/**
	 * numRunsPlanned only sets the list's initial capacity. The no-argument constructor leaves the
	 * list null, so setCurrResult needs this constructor.
	 */
	public SensitivityAnalysisMultirunResults(int numRunsPlanned) {
		super();
		_resultsPerActivity = new ArrayList<SensitivityAnalysisMultirunResult>(numRunsPlanned);
	}

	/**
	 * Replaces the current entry rather than editing it. Earlier entries stay in the list
	 * unchanged.
	 */
	public void setCurrResult(MonteCarloMultirunResults currResult, ModelElement activity, List<Double>durations, Double defaultDuration) {
		this._currResults = new SensitivityAnalysisMultirunResult(activity.getId(), currResult, durations, defaultDuration);
		_resultsPerActivity.add(_currResults);
	}
	
	public List<SensitivityAnalysisMultirunResult> getResultsPerActivity() {
		return _resultsPerActivity;
	}
	
	public Double getRunDuration(int iteration) {
		return _currResults.getRunDuration(iteration);
	}
	
	public void setRunDuration(int iteration, Double value) {
		_currResults.setRunDuration(iteration, value);
	}
	
	public List<Double> getDurationInfo() {
		return _currResults.getDurationInfo();
	}
	
	@Override
	protected MonteCarloRunResult createRunResult(int runNumber) {
		return new MonteCarloRunResult(runNumber);
	}

	public class SensitivityAnalysisMultirunResult extends DefaultRunResult {

		protected Identifier _activityId;
		protected MonteCarloMultirunResults _mcResults;
		protected List<Double> _runDurations = null;
		protected Double _defaultDuration;

		public SensitivityAnalysisMultirunResult() {
			super();
		}

		public SensitivityAnalysisMultirunResult(Identifier activityId, MonteCarloMultirunResults mcResults, List<Double> durations, Double defaultDuration) {
			super();
			_activityId = activityId;
			_mcResults = mcResults;
			_runDurations = durations;
			_defaultDuration = defaultDuration;
		}
		
		public Double getDefaultDuration() {
			return _defaultDuration;
		}

		/**
		 * An iteration outside the duration list gives null instead of throwing.
		 */
		public Double getRunDuration(int iteration) {
			if (iteration < 0 || iteration >= _runDurations.size())
				return null;
			return _runDurations.get(iteration);
		}

		/**
		 * Removing and then inserting at the same index replaces the value in place and keeps the
		 * list size. An index outside the list throws on the remove.
		 */
		public void setRunDuration(int iteration, Double value) {
			_runDurations.remove(iteration);
			_runDurations.add(iteration, value);
		}

		public Identifier getActivityId() {
			return _activityId;
		}

		public MonteCarloMultirunResults getAnalysisResults() {
			return _mcResults;
		}

		/**
		 * Durations are stored in days and paired here in hours, so a duration of 1.5 becomes
		 * 36.0.
		 */
		public List<Pair<Double, Double>> getFlowTimeList() {
			List<Pair<Double, Double>> flowTimeList = new ArrayList<Pair<Double, Double>>(_runDurations.size());
			for (int ii = 0; ii < _runDurations.size(); ii++) {
				flowTimeList.add(new Pair<Double, Double>(_runDurations.get(ii) * 24, _mcResults.getResults().get(ii).getFlowTime()));
				// The loop stops after the last run result, so the list holds as many pairs as the
				// smaller of the two lists. For example, 5 durations and 3 results give 3 pairs.
				if (_mcResults.getResults().size() == ii + 1)
					break;
			}
			return flowTimeList;
		}
		
		public List<Double> getDurationInfo() {
			return _runDurations;
		}
	}
}
