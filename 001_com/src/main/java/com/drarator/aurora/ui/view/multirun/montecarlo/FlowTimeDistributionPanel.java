/*
 * Draws a relative-frequency histogram of each run's flow time or lateness, chosen by the basis,
 * and maps every result to the histogram bin it falls in. createChart fills _flowTimes, builds the
 * chart and axes, adds a mean marker and ±1σ/±2σ bands when the values differ, then builds the bin
 * map. setBinCount rebuilds the dataset and bin map from the stored _flowTimes and clears the
 * selection. The constructor sets _binCount before calling createChartPanel, since both the
 * histogram and the bin map read it.
 */
package com.drarator.aurora.ui.view.multirun.montecarlo;

import com.google.common.primitives.Doubles;
import com.drarator.aurora.functions.multirun.DefaultMultirunResults;
import com.drarator.aurora.functions.multirun.DefaultRunResult;
import com.drarator.aurora.ui.view.multirun.AbstractFlowTimeDistributionPanel;
import com.drarator.aurora.ui.view.multirun.FlowTimeResultUi;
import com.drarator.aurora.util.probability.DistributionAnalysisHelper;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.Rectangle2D;
import java.awt.geom.RectangularShape;
import java.util.Arrays;
import java.util.List;

import org.jfree.chart.ChartFactory;
import org.jfree.chart.ChartPanel;
import org.jfree.chart.axis.NumberAxis;
import org.jfree.chart.plot.IntervalMarker;
import org.jfree.chart.plot.PlotOrientation;
import org.jfree.chart.plot.ValueMarker;
import org.jfree.chart.plot.XYPlot;
import org.jfree.chart.renderer.xy.StandardXYBarPainter;
import org.jfree.chart.renderer.xy.XYBarRenderer;
import org.jfree.data.statistics.HistogramDataset;
import org.jfree.data.statistics.HistogramType;
import org.jfree.ui.Layer;
import org.jfree.ui.RectangleAnchor;
import org.jfree.ui.RectangleEdge;
import org.jfree.ui.TextAnchor;

public class FlowTimeDistributionPanel extends AbstractFlowTimeDistributionPanel<DefaultRunResult> {
	private static final long serialVersionUID = 1L;

	private static final Color ZERO_MARKER_COLOR = Color.blue.darker();
	private static final BasicStroke ZERO_MARKER_STROKE = new BasicStroke(2f);
	private static final Color SIGMA_BACKGROUND_1 = new Color(0f, 0f, 1f, 0.3f);
	private static final Color SIGMA_BACKGROUND_2 = new Color(0f, 0f, 1f, 0.15f);

	private XYPlot _plot;

	/**
	 * Number of equal-width histogram bins; also bounds the indices used by buildBinToResultsMap.
	 */
	private int _binCount;
	/**
	 * One value per result, in result-list order; reused by setBinCount so the results are not
	 * read again.
	 */
	private double[] _flowTimes;

	public FlowTimeDistributionPanel(FlowTimeResultUi<DefaultRunResult> coordinatedUi,
			DefaultMultirunResults<DefaultRunResult> results, int binCount, TargetValue basis) {
		super(coordinatedUi, results, basis);
		_binCount = binCount;

		ChartPanel chartPanel = createChartPanel();
		if (chartPanel != null) this.add(chartPanel);
	}

	public void setBinCount(int newBinCount) {
		if (_binCount != newBinCount) {
			_binCount = newBinCount;

			// Rebuilds the histogram from the stored values with the new bin count, keeping
			// relative frequencies.
			HistogramDataset dataset = new HistogramDataset();
			dataset.setType(HistogramType.RELATIVE_FREQUENCY);
			dataset.addSeries("Monte Carlo", _flowTimes, _binCount);

			_plot.setDataset(dataset);

			// Old bin indices no longer match the new bins, so the map is emptied before it is
			// rebuilt.
			_binToResultsMap.clear();
			buildBinToResultsMap(_results.getResults());

			clearSelectedResults();
		}
	}

	@Override
	protected void createChart() {
		HistogramDataset dataset = new HistogramDataset();
		dataset.setType(HistogramType.RELATIVE_FREQUENCY);

		List<DefaultRunResult> resultList = _results.getResults();
		_flowTimes = new double[resultList.size()];
		for (int i = 0; i < resultList.size(); i++) {
			DefaultRunResult result = resultList.get(i);
			Double value = getValue(result);
			// Entries for a null result or a null value are left at 0.0 and still go into the
			// histogram.
			if (result != null && value != null) _flowTimes[i] = value;
		}
		dataset.addSeries("Monte Carlo", _flowTimes, _binCount);

		// The title uses "Flow Time" for the FLOW_TIME basis and "Lateness" for any other basis.
		_chart = ChartFactory.createHistogram(
				(TargetValue.FLOW_TIME.equals(_basis) ? "Flow Time" : "Lateness") + " Distribution in Days " + _results.getContext(),
				null, null, dataset, PlotOrientation.VERTICAL, false, true, false);
		_plot = (XYPlot) _chart.getPlot();

		// More than one distinct value counts as variance; when all values are equal, the
		// histogram has a single bar and no mean or sigma markers.
		boolean flowTimeVariance = Arrays.stream(_flowTimes).distinct().count() > 1;
		XYBarRenderer xybarrenderer = createXyBarRenderer();
		if (!flowTimeVariance) xybarrenderer.setBarPainter(new NoFlowTimeVarianceBarPainter());
		_plot.setRenderer(xybarrenderer);

		NumberAxis domainAxis = (NumberAxis) _plot.getDomainAxis();
		if (!flowTimeVariance) {
			double singleFlowTime = _flowTimes[0];
			// The axis spans ±1 around the value, or ±|value| when |value| is below 1; a value of
			// 0 gets a fixed span of 0.01 so the range is not empty.
			double axisPadding = Math.abs(singleFlowTime) >= 1.0 ? 1 : Math.abs(singleFlowTime);
			double axisLength = 2 * axisPadding;
			if (axisLength == 0) axisLength = 0.01;

			// Example: a value of 5 gives the range 4 to 6, 0.5 gives 0 to 1, and 0 gives -0.005
			// to 0.005.
			domainAxis.setRangeAboutValue(singleFlowTime, axisLength);
			// The minimum size keeps an automatic range recalculation from shrinking the axis
			// below this span.
			domainAxis.setAutoRangeMinimumSize(axisLength);
		} else domainAxis.setAutoRangeIncludesZero(false);

		domainAxis.setTickLabelFont(MonteCarloResultUi.TICK_LABEL_FONT);

		NumberAxis rangeAxis = (NumberAxis) _plot.getRangeAxis();
		rangeAxis.setNumberFormatOverride(MonteCarloResultUi.PERCENT_FORMAT);
		rangeAxis.setTickLabelFont(MonteCarloResultUi.TICK_LABEL_FONT);

		if (flowTimeVariance) {
			double mean = DistributionAnalysisHelper.getMean(_flowTimes);
			highlightMean(mean);

			double stdDev = DistributionAnalysisHelper.getStdDev(_flowTimes, mean);
			// Bands from the mean out to one and to two standard deviations on each side, with the
			// inner bands shaded more strongly.
			highlightStandardDeviationArea(mean, mean + stdDev, SIGMA_BACKGROUND_1, 1);
			highlightStandardDeviationArea(mean + stdDev, mean + 2 * stdDev, SIGMA_BACKGROUND_2, 2);

			highlightStandardDeviationArea(mean - stdDev, mean, SIGMA_BACKGROUND_1, -1);
			highlightStandardDeviationArea(mean - 2 * stdDev, mean - stdDev, SIGMA_BACKGROUND_2, -2);
		}

		buildBinToResultsMap(_results.getResults());
	}

	private void highlightMean(double mean) {
		ValueMarker valueMarker = new ValueMarker(mean, ZERO_MARKER_COLOR, ZERO_MARKER_STROKE);
		valueMarker.setLabel("0");
		valueMarker.setLabelFont(MonteCarloResultUi.TICK_LABEL_FONT);
		valueMarker.setLabelAnchor(RectangleAnchor.TOP_RIGHT);
		valueMarker.setLabelTextAnchor(TextAnchor.TOP_LEFT);

		_plot.addDomainMarker(valueMarker);
	}

	/**
	 * sigmaNum becomes the label, e.g. "2σ" or "-1σ"; its sign anchors the label at the band's
	 * right edge for positive values and at its left edge for negative ones.
	 */
	private void highlightStandardDeviationArea(double start, double end, Color color, int sigmaNum) {
		IntervalMarker intervalMarker = new IntervalMarker(start, end, color);
		intervalMarker.setLabel(sigmaNum+"\u03C3");
		intervalMarker.setLabelAnchor(sigmaNum > 0 ? RectangleAnchor.TOP_RIGHT : RectangleAnchor.TOP_LEFT);
		intervalMarker.setLabelTextAnchor(sigmaNum > 0 ? TextAnchor.TOP_RIGHT : TextAnchor.TOP_LEFT);
		intervalMarker.setLabelFont(MonteCarloResultUi.TICK_LABEL_FONT);

		// The background layer puts the bands behind the histogram bars.
		_plot.addDomainMarker(intervalMarker, Layer.BACKGROUND);
	}

	@Override
	protected void buildBinToResultsMap(List<DefaultRunResult> resultList) {
		// Bins span the stored minimum to maximum, the same span the histogram's equal-width bins
		// divide.
		double minimum = Doubles.min(_flowTimes);
		double maximum = Doubles.max(_flowTimes);

		for (DefaultRunResult result: resultList) {
			if (result != null && getValue(result) != null) {
				double flowTime = getValue(result);

				int binIndex = _binCount - 1; //results at the maximum go in the last bin
				// Example: with a minimum of 10, a maximum of 20 and 5 bins, a value of 14 gives a
				// fraction of 0.4 and bin 2, and 20 goes to bin 4. When all values are equal,
				// every value equals the maximum, so the division by a zero span is never reached.
				if (flowTime < maximum) {
					double fraction = (flowTime - minimum) / (maximum - minimum);

					// Values below the stored minimum (such as a null-valued entry counted as 0.0)
					// are clamped into the first bin.
					if (fraction < 0.0) fraction = 0.0;
					binIndex = (int) (fraction * (_binCount));

					// Guards against rounding pushing a value just under the maximum to index
					// _binCount.
					if (binIndex >= _binCount) binIndex = _binCount - 1;
				}

				_binToResultsMap.put(binIndex, result);
			}
		}
	}

	/**
	 * Widens each bar by WIDTH_PADDING pixels; used when the flow times have
	 * no variance.
	 */
	private class NoFlowTimeVarianceBarPainter extends StandardXYBarPainter {
		private static final long serialVersionUID = 1L;
		private static final int WIDTH_PADDING = 4;
		public void paintBar(Graphics2D g2,
				                 XYBarRenderer renderer, int row, int column, RectangularShape bar, RectangleEdge base) {
			// Integer division gives 2, so moving left by half the padding keeps the widened bar
			// centred on its original position.
			double xNew = bar.getX() - (WIDTH_PADDING / 2);
			double widthNew = bar.getWidth() + WIDTH_PADDING;
			bar.setFrame(new Rectangle2D.Double(xNew, bar.getY(), widthNew, bar.getHeight()));

			super.paintBar(g2, renderer, row, column, bar, base);
		}
	}
}
