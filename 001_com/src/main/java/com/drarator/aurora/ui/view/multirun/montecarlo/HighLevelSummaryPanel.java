/*
 * Shows summary statistics of the flow times of a set of run results as a two-column name/value
 * table. setSelectedResults turns the results into a double array, refreshPropertyNameValuePairs
 * rebuilds the pair list from it, and the table model reads that same list, so a data-changed
 * event must follow each rebuild. Subclasses change what is measured through getFlowTime, the rows
 * through refreshPropertyNameValuePairs, the headers through getColumnNames and the cell values
 * through the model's getFormattedValue.
 */
package com.drarator.aurora.ui.view.multirun.montecarlo;

import com.google.common.collect.Lists;
import com.google.common.primitives.Doubles;
import com.drarator.aurora.functions.multirun.DefaultRunResult;
import com.drarator.aurora.util.Pair;
import com.drarator.aurora.util.probability.DistributionAnalysisHelper;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.text.NumberFormat;
import java.util.List;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * Panel for all the analyst selected flow time properties (mean, max, min, etc.)<br>
 */
public class HighLevelSummaryPanel extends JPanel {
	private static final long serialVersionUID = 1L;

	private static final String MAX_FLOW_TIME_PROP_NAME = "Max Flow Time";
	private static final String MIN_FLOW_TIME_PROP_NAME = "Min Flow Time";
	private static final String MEAN_FLOW_TIME_PROP_NAME = "Mean Flow Time";
	private static final String MEDIAN_FLOW_TIME_PROP_NAME = "Median Flow Time";
	private static final String STANDARD_DEVIATION_PROP_NAME = "Standard Deviation";
	private static final String VARIANCE_PROP_NAME = "Variance";
	private static final String MINUS_ONE_SIGMA_FLOW_TIME_PROP_NAME = String.format("-1%s Flow Time", "\u03c3");
	private static final String PLUS_ONE_SIGMA_FLOW_TIME_PROP_NAME = String.format("+1%s Flow Time", "\u03c3");
	private static final String ONE_SIGMA_FLOW_TIME_RANGE_PROP_NAME = String.format("1%s Flow Time Range", "\u03c3");
	private static final String MINUS_TWO_SIGMA_FLOW_TIME_PROP_NAME = String.format("-2%s Flow Time", "\u03c3");
	private static final String PLUS_TWO_SIGMA_FLOW_TIME_PROP_NAME = String.format("+2%s Flow Time", "\u03c3");
	private static final String TWO_SIGMA_FLOW_TIME_RANGE_PROP_NAME = String.format("2%s Flow Time Range", "\u03c3");

	private JTable _propertiesTable;

	/**
	 * The model holds this same list instance, so it must be cleared and refilled in place, never
	 * replaced.
	 */
	protected List<Pair<String, Double>> _propertyNameValuePairs = Lists.newArrayList();

	public HighLevelSummaryPanel() {
		super(new BorderLayout());
		// Built through the overridable createTableModel so a subclass can supply its own model
		// over the panel's pair list.
		_propertiesTable = new JTable(createTableModel(_propertyNameValuePairs));
		_propertiesTable.setFont(MonteCarloResultUi.TICK_LABEL_FONT.deriveFont(Font.PLAIN));
		_propertiesTable.setRowHeight(_propertiesTable.getRowHeight() + 6);
		_propertiesTable.getTableHeader().setFont(MonteCarloResultUi.TICK_LABEL_FONT);
		_propertiesTable.getTableHeader().setReorderingAllowed(false);
		// Only the value column gets the two-decimal renderer; names in column 0 use the default
		// one.
		_propertiesTable.getColumnModel().getColumn(1).setCellRenderer(new PropertyValueCellRenderer());
		JScrollPane tableScrollPane = new JScrollPane(_propertiesTable);
		tableScrollPane.getViewport().setBackground(Color.white);
		add(tableScrollPane);
	}

	protected MyTableModel createTableModel(List<Pair<String, Double>> propertyNameValuePairs) {
		return new MyTableModel(propertyNameValuePairs);
	}

	public void setSelectedResults(List<? extends DefaultRunResult> selectedResults) {
		// Each slot matches one result by index; a null result or one without a flow time keeps
		// the default 0 and still counts toward the length and every statistic.
		double[] flowTimes = new double[selectedResults.size()];

		for (int i = 0; i < selectedResults.size(); i++) {
			DefaultRunResult result = selectedResults.get(i);
			//TODO - why is there ever a null?
			if (result != null && result.getFlowTime() != null) {
				flowTimes[i] = getFlowTime(result);
			}
		}

		// The list is rebuilt before the event, since the event makes the table re-read rows and
		// cells from it.
		refreshPropertyNameValuePairs(flowTimes);
		((MyTableModel) _propertiesTable.getModel()).fireTableDataChanged();
	}

	protected double getFlowTime(DefaultRunResult result) {
		return result.getFlowTime();
	}

	protected void refreshPropertyNameValuePairs(double[] flowTimes) {
		_propertyNameValuePairs.clear();

		// Empty input leaves no rows; returning early also keeps Guava's Doubles.max and min away
		// from an empty array, which they reject.
		if (flowTimes.length == 0) {
			return;
		}

		_propertyNameValuePairs.add(new Pair(MAX_FLOW_TIME_PROP_NAME, Doubles.max(flowTimes)));
		_propertyNameValuePairs.add(new Pair(MIN_FLOW_TIME_PROP_NAME, Doubles.min(flowTimes)));

		double mean = DistributionAnalysisHelper.getMean(flowTimes);
		_propertyNameValuePairs.add(new Pair(MEAN_FLOW_TIME_PROP_NAME, mean));

		double median = DistributionAnalysisHelper.getMedian(flowTimes);
		_propertyNameValuePairs.add(new Pair(MEDIAN_FLOW_TIME_PROP_NAME, median));

		double stdDev = DistributionAnalysisHelper.getStdDev(flowTimes, mean);
		_propertyNameValuePairs.add(new Pair(STANDARD_DEVIATION_PROP_NAME, stdDev));

		double variance = DistributionAnalysisHelper.getVariance(flowTimes, mean);
		_propertyNameValuePairs.add(new Pair(VARIANCE_PROP_NAME, variance));

		// With mean 10 and standard deviation 2, the rows read 8, 12 and a range of 4, then 6, 14
		// and a range of 8; the ranges are always twice and four times the deviation.
		double minusOneSigmaFlowTime = mean - stdDev;
		_propertyNameValuePairs.add(new Pair(MINUS_ONE_SIGMA_FLOW_TIME_PROP_NAME, minusOneSigmaFlowTime));

		double plusOneSigmaFlowTime = mean + stdDev;
		_propertyNameValuePairs.add(new Pair(PLUS_ONE_SIGMA_FLOW_TIME_PROP_NAME, plusOneSigmaFlowTime));

		double oneSigmaFlowTimeRange = plusOneSigmaFlowTime - minusOneSigmaFlowTime;
		_propertyNameValuePairs.add(new Pair(ONE_SIGMA_FLOW_TIME_RANGE_PROP_NAME, oneSigmaFlowTimeRange));

		double minusTwoSigmaFlowTime = mean - 2 * stdDev;
		_propertyNameValuePairs.add(new Pair(MINUS_TWO_SIGMA_FLOW_TIME_PROP_NAME, minusTwoSigmaFlowTime));

		double plusTwoSigmaFlowTime = mean + 2 * stdDev;
		_propertyNameValuePairs.add(new Pair(PLUS_TWO_SIGMA_FLOW_TIME_PROP_NAME, plusTwoSigmaFlowTime));

		double twoSigmaFlowTimeRange = plusTwoSigmaFlowTime - minusTwoSigmaFlowTime;
		_propertyNameValuePairs.add(new Pair(TWO_SIGMA_FLOW_TIME_RANGE_PROP_NAME, twoSigmaFlowTimeRange));
	}

	protected Pair<String, String> getColumnNames() {
		return new Pair<String, String>("Flow Analysis Property", "Value in Days");
	}

	/**
	 * Row count and cells follow whatever the shared list holds at call time.
	 */
	protected class MyTableModel extends AbstractTableModel {
		private static final long serialVersionUID = 1L;

		private List<Pair<String, Double>> _propertyNameValuePairs;

		protected MyTableModel(List<Pair<String, Double>> propertyNameValuePairs) {
			_propertyNameValuePairs = propertyNameValuePairs;
		}

		@Override
		public int getRowCount() {
			return _propertyNameValuePairs.size();
		}

		@Override
		public int getColumnCount() {
			return 2;
		}

		@Override
		public String getColumnName(int column) {
			return column == 0 ? getColumnNames().first : getColumnNames().second;
		}

		@Override
		public Object getValueAt(int rowIndex, int columnIndex) {
			Pair<String, Double> pair = _propertyNameValuePairs.get(rowIndex);
			return columnIndex == 0 ? pair.first : getFormattedValue(pair);
		}

		/**
		 * The raw Double is returned so the renderer can format it; a subclass returning anything
		 * else, such as a String, skips that number formatting.
		 */
		protected Object getFormattedValue(Pair<String, Double> pair) {
			return pair.second;
		}
	}

	private static class PropertyValueCellRenderer extends DefaultTableCellRenderer {
		private static final long serialVersionUID = 1L;

		/**
		 * Exactly two fraction digits in the default locale, so 1234.5 shows as 1,234.50 under a
		 * US locale.
		 */
		private static final NumberFormat NUMBER_FORMAT = NumberFormat.getNumberInstance();

		static {
			NUMBER_FORMAT.setMinimumFractionDigits(2);
			NUMBER_FORMAT.setMaximumFractionDigits(2);
		}

		@Override
		public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
			// The superclass call sets colours, border and a default text; the text is then
			// replaced for Double values only.
			super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
			if (value instanceof Double) { // non-numeric keys wouldn't get any
											// formatting
				setText(NUMBER_FORMAT.format(value));
			}

			return this;
		}
	}
}
