/*
 * Builds a Swing panel holding a relative-frequency histogram of sorted Monte Carlo samples.
 * Vertical lines mark the mean, one standard deviation either side of it, and the 50% and 85%
 * samples. The constructor copies the leading samples into two static buffers shared by every
 * instance: the first 99% of numSamples positions for drawing and the first 99.99% for the
 * statistics. All computation and chart setup happen in the constructor, and getPanel returns the
 * finished panel. Paired MarkTracker start and end calls bracket the timed stages.
 */
package com.drarator.boeing.ui.view.montecarlo.distributions;

import com.drarator.aurora.ui.plugins.charts.ChartUtils;
import com.drarator.aurora.util.MarkTracker;
import com.drarator.aurora.util.Pair;

import java.awt.BorderLayout;
import java.awt.Color;
import java.text.DecimalFormat;
import java.text.NumberFormat;

import javax.swing.JPanel;

import org.jfree.chart.ChartFactory;
import org.jfree.chart.ChartPanel;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.axis.NumberAxis;
import org.jfree.chart.plot.PlotOrientation;
import org.jfree.chart.plot.XYPlot;
import org.jfree.chart.renderer.xy.StandardXYBarPainter;
import org.jfree.chart.renderer.xy.XYBarRenderer;
import org.jfree.data.statistics.HistogramDataset;
import org.jfree.data.statistics.HistogramType;

public class DistributionSamplingPreviewUI {
	/**
	 * Shared formatter with at most one fraction digit, so 0.1234 shows as "12.3%".
	 */
	private static final NumberFormat PERCENT_FORMAT = NumberFormat.getPercentInstance();
	
	private JFreeChart _chart;
	private XYPlot _plot;
	private JPanel _panel;

	static{
		PERCENT_FORMAT.setMaximumFractionDigits(1);
	}

	/**
	 * 
	 * @param sortedSamplesAll -- all samples, sorted smallest to biggest
	 */	
	public DistributionSamplingPreviewUI(double[] sortedSamplesAll, int numBuckets, Pair<Double, Double> safeAggressiveEst, Double maxVal) {
		String title = null;
		double[] visibleSubset;
		double[] sortedSamples;
		
		int actualSampleCount = sortedSamplesAll.length;
		// Copies up to analysisSamples leading samples, and visibleSampling receives only indices
		// below visibleSamples. The break at the last given sample stops the loop from reading
		// past a shorter input.
		for (int ii = 0; ii < analysisSamples; ii++) {
			if (ii < visibleSamples) {
				visibleSampling[ii] = sortedSamplesAll[ii];
			}
			
			analysisSampling[ii] = sortedSamplesAll[ii];
			
			if (ii + 1 == actualSampleCount) {
				break;  // stop once every given sample has been copied
			}
		}
		
		// When the input is shorter than a buffer, the input itself is used, because the buffer
		// would hold entries from earlier runs or zeros past that point. Example: 500 samples is
		// fewer than 990000, so those 500 are plotted directly.
		visibleSubset = visibleSampling;
		if (actualSampleCount < visibleSamples) {
			visibleSubset = sortedSamplesAll;
		}

		sortedSamples = analysisSampling;
		if (actualSampleCount < analysisSamples) {
			sortedSamples = sortedSamplesAll;
		}
		
		
		MarkTracker.markStart("Compute basic statistics");
		double runningTotal = 0.0;
		for(int ii = 0; ii < sortedSamples.length;ii++) {
			runningTotal += sortedSamples[ii]; 
		}
		
		// This is the population standard deviation: it divides by n, not n - 1.
		double mean = runningTotal / sortedSamples.length;
		
		double sumSqDistanceToMean = 0;
		for(int ii = 0; ii < sortedSamples.length;ii++) {
			double distanceToMean = sortedSamples[ii] - mean;
			double sqDistanceToMean = distanceToMean * distanceToMean;
			sumSqDistanceToMean += sqDistanceToMean;
		}
		
		double aveSqDistanceToMean = sumSqDistanceToMean / sortedSamples.length;
		
		double stdDev = Math.sqrt(aveSqDistanceToMean);
		MarkTracker.markEnd("Compute basic statistics");
		
		MarkTracker.markStart("Compute 50/85");
		// Each index is ceil(n × p), capped at n - 1. Example: for n = 10, the 50% index is 5, the
		// 85% index is ceil(8.5) = 9, and the 99.9% index is ceil(9.99) = 10, capped to 9.
		int fiftyPercCount = Math.min((int) Math.ceil(((double) sortedSamples.length) / 2), sortedSamples.length - 1);
		int eightyFivePercCount = Math.min((int) Math.ceil(((double) sortedSamples.length * 0.85)), sortedSamples.length - 1);
		int nintyNinePercCount = Math.min((int) Math.ceil(((double) sortedSamples.length * 0.999)), sortedSamples.length - 1);
		double fiftyPercSample = sortedSamples[fiftyPercCount];
		double eightyFivePercSample = sortedSamples[eightyFivePercCount];
		double nintyNinePercSample = sortedSamples[nintyNinePercCount];
		MarkTracker.markEnd("Compute 50/85");
		
		// When an estimate pair is given, its first value is compared with the 50% sample and its
		// second with the 85% sample, printed to standard output only.
		if (safeAggressiveEst != null) {
			System.out.println("50% comparison: " + _doubleFormat.format(fiftyPercSample) + " vs " + _doubleFormat.format(safeAggressiveEst.first));
			System.out.println("85% comparison: " + _doubleFormat.format(eightyFivePercSample) + " vs " + _doubleFormat.format(safeAggressiveEst.second));
		}
		
		maxVal = nintyNinePercSample;

		
		
		
		MarkTracker.markStart("Building histogram");
		HistogramDataset dataset = new HistogramDataset();
		dataset.setType(HistogramType.RELATIVE_FREQUENCY);
		// With relative frequency, bar heights are fractions of the visible sample count.
		dataset.addSeries("Monte Carlo", visibleSubset, numBuckets);

		// Building the histogram
		_chart = ChartFactory.createHistogram(title, null, null, dataset, PlotOrientation.VERTICAL, false, true, false);
		_plot = (XYPlot) _chart.getPlot();

		// custom look
		XYBarRenderer xyBarRenderer = new MyXYBarRenderer();
		_plot.setRenderer(xyBarRenderer);
		NumberAxis rangeAxis = (NumberAxis) _plot.getRangeAxis();
		rangeAxis.setNumberFormatOverride(PERCENT_FORMAT);
		rangeAxis.setVisible(false);
		_plot.getDomainAxis();
		_panel = new JPanel(new BorderLayout());
		_panel.add(new ChartPanel(_chart));
		
		MarkTracker.markEnd("Building histogram");
		// showing #s
		double annotationYlow = _plot.getRangeAxis().getUpperBound() * 0.15;
		double annotationY = _plot.getRangeAxis().getUpperBound() * 0.9;
		
		ChartUtils.addLabeledVerticalLine(_plot, mean, "mean=" + _doubleFormat.format(mean), annotationYlow);
		ChartUtils.addLabeledVerticalLine(_plot, mean - stdDev, "-std dev", annotationYlow);
		ChartUtils.addLabeledVerticalLine(_plot, mean + stdDev, "+std dev=+" + _doubleFormat.format(stdDev), annotationYlow);
		ChartUtils.addLabeledVerticalLine(_plot, fiftyPercSample, "50% = " + _doubleFormat.format(fiftyPercSample), annotationY, Color.red);
		ChartUtils.addLabeledVerticalLine(_plot, eightyFivePercSample, "85% = " + _doubleFormat.format(eightyFivePercSample), annotationY, Color.blue);
	}
	
	NumberFormat _doubleFormat = new DecimalFormat("#.##");
	
	public static int numSamples = 1000000;
	/**
	 * With 1000000 samples these sizes are 990000 and 999900. They are computed once at class
	 * initialization, so a later change to numSamples does not resize the buffers.
	 */
	public static int visibleSamples = (int) Math.ceil(numSamples * 0.99);
	static double[] visibleSampling = new double[visibleSamples];

	public static int analysisSamples = (int) Math.ceil(numSamples * 0.9999);
	static double[] analysisSampling = new double[analysisSamples];
	

	public JPanel getPanel() {
		return _panel;
	}

	
	/**
	 * Flat bars in one fixed colour, since automatic series paint is off, with no shadow and a 10%
	 * margin that narrows each bar.
	 */
	private static class MyXYBarRenderer extends XYBarRenderer {
		
		private static final long serialVersionUID = 1L;

		private MyXYBarRenderer() {
			setBarPainter(new StandardXYBarPainter());
			setBasePaint(Color.decode("#FFE792"));
			setAutoPopulateSeriesPaint(false);
			// draw without shadow
			setShadowVisible(false);
			setMargin(0.1);
		}

	}
}
