/*
 * Reuses the summary panel to report lateness instead of flow time: it reads each result's
 * lateness, builds max, min, mean and standard deviation rows plus the shares of early, on-time
 * and late runs, and uses a model that prints the share rows as percentages.
 */
package com.drarator.aurora.ui.view.multirun.montecarlo;

import com.google.common.primitives.Doubles;
import com.drarator.aurora.functions.multirun.DefaultRunResult;
import com.drarator.aurora.util.AuroraUtil;
import com.drarator.aurora.util.Pair;
import com.drarator.aurora.util.probability.DistributionAnalysisHelper;

import java.text.NumberFormat;
import java.util.List;

public class LatenessSummaryPanel extends HighLevelSummaryPanel {
	private static final long serialVersionUID = 1L;

	private static final String MAX_FLOW_TIME_PROP_NAME = "Max Lateness";
	private static final String MIN_FLOW_TIME_PROP_NAME = "Min Lateness";
	private static final String MEAN_FLOW_TIME_PROP_NAME = "Mean Lateness";
	private static final String STD_DEV_FLOW_TIME_PROP_NAME = "Standard Deviation";
	private static final String PERCENT_EARLY = "% Early";
	private static final String PERCENT_ON_TIME = "% On Time";
	private static final String PERCENT_LATE = "% Late";

	@Override
	protected MyTableModel createTableModel(List<Pair<String, Double>> propertyNameValuePairs) {
		return new LatenessTableModel(propertyNameValuePairs);
	}

	/**
	 * Because the base class calls this only when getFlowTime is non-null, a run that has a flow
	 * time but no lateness scores 0 here, like a run without a flow time, which stays at 0; both
	 * count as on time.
	 */
	@Override
	protected double getFlowTime(DefaultRunResult result) {
		// A null lateness yields 0, which the counts below classify as on time.
		if (result == null || result.getLateness() == null) {
			return 0;
		}
		return result.getLateness();
	}

	@Override
	protected void refreshPropertyNameValuePairs(double[] flowTimes) {
		_propertyNameValuePairs.clear();

		if (flowTimes.length == 0) {
			return;
		}

		_propertyNameValuePairs.add(new Pair(MAX_FLOW_TIME_PROP_NAME, Doubles.max(flowTimes)));
		_propertyNameValuePairs.add(new Pair(MIN_FLOW_TIME_PROP_NAME, Doubles.min(flowTimes)));

		double mean = DistributionAnalysisHelper.getMean(flowTimes);
		_propertyNameValuePairs.add(new Pair(MEAN_FLOW_TIME_PROP_NAME, mean));

		_propertyNameValuePairs.add(new Pair(STD_DEV_FLOW_TIME_PROP_NAME, DistributionAnalysisHelper.getStdDev(flowTimes, mean)));

		int numEarly = 0;
		int numOnTime = 0;
		int numLate = 0;
		for (double flowTime : flowTimes) {
			// The AuroraUtil.equals test against 0 is checked first, so it decides on time before
			// the sign tests for early (negative) and late (positive).
			if (AuroraUtil.equals(flowTime, 0)) {
				numOnTime++;
			} else if (flowTime < 0) {
				numEarly++;
			} else if (flowTime > 0) {
				numLate++;
			} else {
				System.out.println("This should be impossible");
			}
		}

		// Shares are fractions of all runs: 1 early, 2 on time and 1 late out of 4 give 0.25, 0.5
		// and 0.25, shown as 25%, 50% and 25%.
		_propertyNameValuePairs.add(new Pair(PERCENT_EARLY, (double) numEarly / flowTimes.length));
		_propertyNameValuePairs.add(new Pair(PERCENT_ON_TIME, (double) numOnTime / flowTimes.length));
		_propertyNameValuePairs.add(new Pair(PERCENT_LATE, (double) numLate / flowTimes.length));
	}

	@Override
	protected Pair<String, String> getColumnNames() {
		return new Pair<String, String>("Lateness Property", "Value in Days (- is early), Percentages");
	}

	protected class LatenessTableModel extends MyTableModel {

		private NumberFormat _percentageFormat = NumberFormat.getPercentInstance();

		protected LatenessTableModel(List<Pair<String, Double>> propertyNameValuePairs) {
			super(propertyNameValuePairs);
		}

		@Override
		protected Object getFormattedValue(Pair<String, Double> pair) {
			// Rows are picked by a "%" in their name, which only the three share rows have; their
			// value becomes a percent String, so the renderer leaves it as is, while other rows
			// stay Double and get two decimals.
			if (pair.first.contains("%")) {
				return _percentageFormat.format(pair.second);
			} else {
				return super.getFormattedValue(pair);
			}
		}
	}
}
