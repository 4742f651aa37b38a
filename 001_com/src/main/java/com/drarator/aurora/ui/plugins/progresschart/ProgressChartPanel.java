/*
 * Plots schedule progress on the fever chart frame: x is the percentage of the start-to-end span
 * used up at each data point's timestamp, and y is 100 minus the percentage of critical chain
 * complete. Points arrive either all at once through initAllDataPoints or one at a time through
 * changedState, and both paths go through addBufferIncursionDataPoint. That method converts and
 * plots a point and widens the shared xMaximum and yMaximum when a point falls past them, then
 * rebuilds the background bands. initBackground rebuilds four filled band series as plot dataset
 * 1, and initBackgroundColors gives the first of them its own colour before the parent colours the
 * rest.
 */
package com.drarator.aurora.ui.plugins.progresschart;

import com.drarator.aurora.ui.logic.SchedulingGuiDataModel;
import com.drarator.aurora.ui.plugins.feverchart.FeverChartPanel;
import com.drarator.aurora.util.ShaiCalendar;
import com.drarator.aurora.util.datachange.DataChangeEvent;
import com.drarator.aurora.util.identifiers.Identifier;
import com.drarator.boeing.model.elements.BufferIncursionDataPoint;

import java.awt.Color;
import java.util.Calendar;
import java.util.List;

import org.jfree.chart.plot.XYPlot;
import org.jfree.chart.renderer.xy.XYAreaRenderer;
import org.jfree.chart.renderer.xy.XYLineAndShapeRenderer;
import org.jfree.data.xy.XYSeries;
import org.jfree.data.xy.XYSeriesCollection;

public class ProgressChartPanel extends FeverChartPanel {
	private static final long serialVersionUID = 1992512503445792309L;

    /**
     * start and end fix the time span that every point's x value is measured against, so both must
     * be set before any point is added.
     */
    public ProgressChartPanel(SchedulingGuiDataModel dataModel, Identifier flowId, ShaiCalendar start, ShaiCalendar end, 
    							double startY1, double startY2, double endY1, double endY2) {
        super(dataModel, flowId, startY1, startY2, endY1, endY2);
        this.start = start;
        this.end = end;
    }


    @Override
    public void changedState(DataChangeEvent change) {
        // Events with any other property name are ignored; the new value must be a non-empty list,
        // and only its last element is plotted as the newest point.
        if (change.getPropertyName().equals("buffer incursion data")) {
            List<BufferIncursionDataPoint> points = (List<BufferIncursionDataPoint>) change.getNewValue();
            BufferIncursionDataPoint lastPoint = points.get(points.size() - 1);
            addBufferIncursionDataPoint(lastPoint);
        }
    }


    @Override
    public void initAllDataPoints() {
        // A null list means this flow has no stored points yet, and the chart is left empty.
        List<BufferIncursionDataPoint> points = getBufferIncursionData(_flowId);
        if (points == null) return;

        for (BufferIncursionDataPoint point : points) {
            addBufferIncursionDataPoint(point);
        }
    }


    /**
     * Example: start to end is 20 days and the timestamp is 5 days after start, so progress is 100
     * * 5 / 20 = 25; with 40 percent complete, raised is 60, and the point is plotted at (25, 60).
     */
    public void addBufferIncursionDataPoint(BufferIncursionDataPoint point) {
        double complete = point.getPercentCriticalChainComplete();
        Calendar asOf = point.getTimestamp();
        double chainLength = start.getDayDifference(end);
        double chainConsumed = start.getDayDifference(asOf);

        double progress = 100 * (chainConsumed / chainLength); // x axis is now in percentage
        double raised = 100 - complete; // y axis now gets smaller when complete percentage gets higher

        addDataPoint(_flowId, progress, raised);

        final double tolerance = 10;
        // A point past the right edge moves xMaximum 10 beyond it (progress 105 gives 115), and
        // the bands are redrawn so they reach the new width.
        if (progress > xMaximum) {
            xMaximum = progress + tolerance;
            initBackground(plot, (XYLineAndShapeRenderer) plot.getRenderer());
        }

        final double tolerance2 = 10;
        // For raised 104, the axis upper bound becomes 109 and yMaximum becomes 114, which moves
        // the top band and the warm band's second corner.
        if (raised > yMaximum) {
            yAxis.setUpperBound(raised + 5); // ensure the axis gets extended
            yMaximum = raised + tolerance2;
            initBackground(plot, (XYLineAndShapeRenderer) plot.getRenderer());
        }
    }

    @Override
    protected void initBackgroundColors(XYAreaRenderer areaRenderer, int seriesIndex) {
        // The faded blue goes to the first area series (cold), and the post-increment hands the
        // next index to the parent for the remaining series.
        areaRenderer.setSeriesPaint(seriesIndex++, getFadedColor(new Color(0x33, 0x66, 0x99)));
        super.initBackgroundColors(areaRenderer, seriesIndex);
    }


    @Override
    protected void initBackground(XYPlot plot, XYLineAndShapeRenderer plotRenderer) {
        // Each call builds fresh series and replaces dataset 1, so calling it again after a
        // maximum changes leaves no stale bands behind.
        XYSeries areaOfCold = new XYSeries("areaOfCold");
        XYSeries areaOfCool = new XYSeries("areaOfCool");
        XYSeries areaOfWarm = new XYSeries("areaOfWarm");
        XYSeries areaOfFire = new XYSeries("areaOfFire");

        XYSeriesCollection areaDataset = new XYSeriesCollection();
        areaDataset.addSeries(areaOfCold);
        areaDataset.addSeries(areaOfCool);
        areaDataset.addSeries(areaOfWarm);
        areaDataset.addSeries(areaOfFire);
        plot.setDataset(1, areaDataset);
        // Adding the plot as a listener makes the series additions below show up in the plot.
        areaDataset.addChangeListener(plot);

        // With the tab's values (startY1 0, endY1 100), cold runs from (0, 70) to (90, 0) and cool
        // runs from (0, 100) to (100, 0).
        areaOfCold.add(0.0, 100 - startY1 - 30);
        areaOfCold.add(endY1 - 10, 0.0);

        areaOfCool.add(0.0, 100 - startY1);
        areaOfCool.add(endY1, 0.0);

        // the warm area runs from (startY2, 100) down to (100, 100 - endY2); when the y axis
        // grows beyond 100, its second point is moved along that line to where it meets yMaximum
        double x = startY2;
        double y = 100;
        double farEndX = 100;
        double farEndY = 100 - endY2;
        if (yMaximum > 100) {
            // With startY2 20 and endY2 95, slope is -95 / 80 = -1.1875; a yMaximum of 120 gives
            // newEndX = 20 / -1.1875 + 20, about 3.16, which is kept as x.
            double slope = (farEndY - 100) / (farEndX - startY2);
            double newEndX = ((yMaximum - 100) / slope) + startY2;
            // With a yMaximum of 150, newEndX is about -22.1, so x is clamped to 0 and y becomes
            // -1.1875 * -20 + 100 = 123.75.
            if (newEndX < 0) {
                x = 0;
                y = (slope * (x - startY2)) + 100;
            }
            else {
                x = newEndX;
            }
        }
        areaOfWarm.add(0.0, 100);
        areaOfWarm.add(x, y);
        areaOfWarm.add(farEndX, farEndY);

        // The top band is a flat edge at yMaximum that spans the full width out to xMaximum.
        areaOfFire.add(0.0, yMaximum);
        areaOfFire.add(xMaximum, yMaximum);
    }


    @Override
    protected String getChartTitle() {
        return "Progress Chart";
    }

    @Override
    protected String getXAxisTitle() {
        return "% Project Time Consumed";
    }

    @Override
    protected String getYAxisTitle() {
        return "% Critical Chain Remaining";
    }
}
