/*
 * Reports how a sample of doubles is spread: printDiscrepancyFromDist prints how far its mean and
 * standard deviation are from target values, and displayDistribution prints its mean and standard
 * deviation and then opens a modeless histogram window over the main window. Both get their
 * statistics from DistributionAnalysisHelper, computing the mean first because the standard
 * deviation call takes it as input.
 */
package com.drarator.aurora.ui.view.probability;

import com.drarator.aurora.ui.logic.GuiFacade;
import com.drarator.aurora.util.probability.DistributionAnalysisHelper;

import java.awt.Color;
import java.awt.Dialog;
import java.text.DecimalFormat;
import java.text.NumberFormat;

import javax.swing.JDialog;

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

public class DistributionDisplay {
    public static void printDiscrepancyFromDist(double targetMean, double targetStdDev, double[] values) {
        double mean = DistributionAnalysisHelper.getMean(values);
        double stdDev = DistributionAnalysisHelper.getStdDev(values, mean);
        DecimalFormat format = new DecimalFormat("#0.0000");
        // Prints observed minus target, so a positive mean figure means the sample runs high; a
        // mean of 10.2 against a target of 10.0 prints "mean 0.2000".
        System.out.println("Deviation: " +
                "mean "+format.format(mean-targetMean)+", " +
                "sigma "+format.format(stdDev-targetStdDev)+" ("+targetMean+" +- "+targetStdDev+")");
    }

    public static void displayDistribution(String title, double[] values) {
        double mean = DistributionAnalysisHelper.getMean(values);
        double stdDev = DistributionAnalysisHelper.getStdDev(values, mean);
        DecimalFormat format = new DecimalFormat("#0.0000");
        System.out.println("Result: " +
                "mean - "+format.format(mean)+", " +
                "sigma - "+format.format(stdDev));

        // compute bins to scale with item count
        int binCount = Math.min(values.length, 50);
        // Later tests override earlier ones, giving roughly 10, 100 or 1000 values per bin as the
        // sample grows: 30 values give 30 bins, 500 give 50, 3000 give 300, 20000 give 200 and
        // 200000 give 200.
        int howMany = values.length;
        if (howMany > (1 * 500)) {
            binCount = (int) Math.ceil(howMany / 10.0d);
        }
        if (howMany > (10 * 500)) {
            binCount = (int) Math.ceil(howMany / 100.0d);
        }
        if (howMany > (100 * 500)) {
            binCount = (int) Math.ceil(howMany / 1000.0d);
        }

        HistogramDataset dataset = new HistogramDataset();
        // Relative frequency makes each bar height a fraction of the whole sample, which the range
        // axis below shows as a percent with at most one decimal.
        dataset.setType(HistogramType.RELATIVE_FREQUENCY);
        dataset.addSeries("Dist Values", values, binCount);
        // No axis labels, vertical bars, no legend, tooltips on and no URLs.
        JFreeChart chart = ChartFactory.createHistogram
        (
                title, null, null, dataset, PlotOrientation.VERTICAL, false, true, false
        );

        // bar styling
        XYPlot plot = (XYPlot) chart.getPlot();
        XYBarRenderer xybarrenderer = (XYBarRenderer)plot.getRenderer();
        xybarrenderer.setBarPainter(new StandardXYBarPainter());
        xybarrenderer.setBasePaint(Color.decode("#FFE792"));
        xybarrenderer.setAutoPopulateSeriesPaint(false);
        xybarrenderer.setShadowVisible(false);
        xybarrenderer.setMargin(0.1D);

        // set layout
        NumberAxis domainAxis = (NumberAxis)plot.getDomainAxis();
        // Lets the x axis fit the data range instead of stretching to include zero, which matters
        // for samples far from zero.
        domainAxis.setAutoRangeIncludesZero(false);
        domainAxis.setTickLabelFont(domainAxis.getTickLabelFont().deriveFont(20.0F));
        NumberAxis rangeAxis = (NumberAxis)plot.getRangeAxis();
        NumberFormat numberformat = NumberFormat.getPercentInstance();
        numberformat.setMaximumFractionDigits(1);
        rangeAxis.setNumberFormatOverride(numberformat);

        // make chart dialog
        ChartPanel chartPanel = new ChartPanel(chart);
        // Modeless so the chart can stay open while the main window is used; it is disposed, not
        // hidden, when closed.
        JDialog dialog = new JDialog(GuiFacade.getMainWindow(), Dialog.ModalityType.MODELESS);
        dialog.getContentPane().add(chartPanel);
        dialog.pack();
        dialog.setLocationRelativeTo(GuiFacade.getMainWindow());
        dialog.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
        dialog.setVisible(true);
    }
}
