package com.drarator.aurora.ui.plugins.charts;

import com.drarator.aurora.model.elements.Snapshot;
import com.drarator.aurora.model.elements.SnapshotName;
import com.drarator.aurora.ui.logic.GuiFacade;
import com.drarator.aurora.ui.logic.element.ActivityWrapper;
import com.drarator.aurora.ui.view.GuiUtil;
import com.drarator.aurora.ui.view.filter.PlotPredicateBuilder;
import com.drarator.aurora.util.Pair;
import com.drarator.aurora.util.ShaiCalendar;

import java.awt.Color;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

import org.jfree.chart.ChartPanel;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.annotations.XYTextAnnotation;
import org.jfree.chart.axis.DateAxis;
import org.jfree.chart.plot.ValueMarker;
import org.jfree.chart.plot.XYPlot;
import org.jfree.ui.Layer;
import org.jfree.ui.TextAnchor;

/**
 * Various utility functions for charts.
 */
public class ChartUtils {
	//---------------------------------------------------------------------------
	public static final String CURRENT_SCHEDULE = "current schedule";
	
	//---------------------------------------------------------------------------
	/**
	 * Adds a vertical line at the sent x location, drawn bottom to top, and also adds a text
	 * label rotated so it is vertical at the sent annotation location.
	 * @param plot The plot.
	 * @param cal The date.
	 * @param label The label text associated with the enw line.
	 * @return a {@link Pair} of the {@link ValueMarker} marker line added to the plot and {@link XYTextAnnotation} associated with the label.
	 */
	public static Pair<ValueMarker, XYTextAnnotation> addLabeledVerticalLine(XYPlot plot, Calendar cal, String label) {
		// Places the label at half the range axis upper bound, so it sits mid-height only when the
		// axis starts at zero.
		return addLabeledVerticalLine(plot, cal, label, getRangeAxisCenterY(plot));
	}

	//---------------------------------------------------------------------------
	/**
	 * Adds a vertical line at the sent x location, drawn bottom to top, and also adds a text
	 * label rotated so it is vertical at the sent annotation location.
	 * @param plot The plot.
	 * @param cal The date.
	 * @param label The label text associated with the enw line.
	 * @param annotationY The vertical location of the text label.
	 * @return a {@link Pair} of the {@link ValueMarker} marker line added to the plot and {@link XYTextAnnotation} associated with the label.
	 */
	public static Pair<ValueMarker, XYTextAnnotation> addLabeledVerticalLine(XYPlot plot, Calendar cal, String label, double annotationY) {
		// Converts to epoch milliseconds, the same units a DateAxis uses for domain values, so the
		// line lands on the date.
		long millis = cal.getTime().getTime();
		return addLabeledVerticalLine(plot, millis, label, annotationY);
	}

	//---------------------------------------------------------------------------
	/**
	 * Adds a vertical line at the sent x location, drawn bottom to top, and also adds a text
	 * label rotated so it is vertical at the sent annotation location.
	 * @param plot The plot.
	 * @param xLocation The x location to put the line.
	 * @param label The label text associated with the new line.
	 * @param annotationY The vertical location of the text label.
	 * @return a {@link Pair} of the {@link ValueMarker} marker line added to the plot and {@link XYTextAnnotation} associated with the label.
	 */
	public static Pair<ValueMarker, XYTextAnnotation> addLabeledVerticalLine(XYPlot plot, Number xLocation, String label, double annotationY) {
		return addLabeledVerticalLine(plot, xLocation, label, annotationY, Color.black);
	}

	//---------------------------------------------------------------------------
	/**
	 * Adds a vertical line at the sent x location, drawn bottom to top, and also adds a text
	 * label rotated so it is vertical at the sent annotation location.
	 * @param plot The plot.
	 * @param xLocation The x location to put the line.
	 * @param label The label text associated with the new line.
	 * @param annotationY The vertical location of the text label.
	 * @param color The {@link Color} to use.
	 * @return a {@link Pair} of the {@link ValueMarker} marker line added to the plot and {@link XYTextAnnotation} associated with the label.
	 */
	public static Pair<ValueMarker, XYTextAnnotation> addLabeledVerticalLine(XYPlot plot, Number xLocation, String label, double annotationY, Color color) {
        // The marker and the label share the same x value, so the text always sits on its line.
        final ValueMarker marker = new ValueMarker(xLocation.doubleValue());
        marker.setPaint(color);
        marker.setAlpha(1.0f);
        // Added to the background layer so the line is drawn behind the data series rather than
        // over the bars.
        plot.addDomainMarker(marker, Layer.BACKGROUND);

        final XYTextAnnotation annotation =  new XYTextAnnotation(label, xLocation.doubleValue(), annotationY);
        annotation.setFont(GuiUtil.LARGE_DEFAULT_BOLD_FONT);
        // Rotation and text share the BASELINE_CENTER anchor, so the text turns about the point it
        // is placed at and stays centred on the line.
        annotation.setRotationAnchor(TextAnchor.BASELINE_CENTER);
        annotation.setTextAnchor(TextAnchor.BASELINE_CENTER);
        // About minus pi over two radians, a quarter turn counter-clockwise, so the label reads
        // bottom to top.
        annotation.setRotationAngle(-1.57);
        annotation.setPaint(color);
        plot.addAnnotation(annotation);
        
        return new Pair<>(marker, annotation);
	}
	
	//---------------------------------------------------------------------------
	public static double getRangeAxisCenterY(XYPlot plot) {
		// Half the upper bound, not the midpoint of lower and upper; with a range of 0 to 40 this
		// gives 20, but with 10 to 40 it also gives 20 rather than 25.
		return plot.getRangeAxis().getUpperBound() / 2.0;
	}
	
	//---------------------------------------------------------------------------
	public static ShaiCalendar getStartOfWeek(ShaiCalendar cal) {
		// Works on a copy so the caller's calendar is left unchanged.
		cal = new ShaiCalendar(cal.getTime());
        // Moves to the Sunday of the current week as the Calendar's week rules define it, keeping
        // the time of day; the rounding step below handles the time.
        cal.set(Calendar.DAY_OF_WEEK, Calendar.SUNDAY);
        cal = ShaiCalendar.getRoundedCalendar(cal);
        
        return cal;
	}
	
	//---------------------------------------------------------------------------
	public static void customizeXyChart(JFreeChart chart) {
		chart.getTitle().setFont(GuiUtil.LARGE_DEFAULT_BOLD_FONT);	
        // Throws ClassCastException unless the chart has an XYPlot whose domain axis is a
        // DateAxis.
        XYPlot plot = (XYPlot)chart.getPlot();		
        
        plot.setBackgroundPaint(Color.white);
        DateAxis dateAxis = (DateAxis)plot.getDomainAxis();
        // A new SimpleDateFormat is made per call, since that class is not thread-safe and must
        // not be shared between charts.
        dateAxis.setDateFormatOverride(new SimpleDateFormat("yyyy-MM-dd"));
        
        plot.getRangeAxis().setLabelFont(GuiUtil.LARGE_DEFAULT_BOLD_FONT);
        plot.getRangeAxis().setTickLabelFont(GuiUtil.DEFAULT_FONT);
        dateAxis.setTickLabelFont(GuiUtil.DEFAULT_FONT);
	}
	
	//---------------------------------------------------------------------------
	public static ChartPanel createChartPanel(JFreeChart chart) {
        ChartPanel chartPanel = new ChartPanel(chart);
        // Raising the maximum draw size stops ChartPanel from drawing at a capped size and scaling
        // the image up, which would blur text on large panels.
        chartPanel.setMaximumDrawWidth(Integer.MAX_VALUE);
        chartPanel.setMaximumDrawHeight(Integer.MAX_VALUE);
        
        return chartPanel;
	}
	
	//---------------------------------------------------------------------------
	/**
	 * @param predicate The {@link ActivityWrapper} {@link Predicate}.
	 * @return The compound predicate start and end date limits, as a {@link Pair} of {@link Date} objects, each null if there is no such limit.
	 */
	public static Pair<Date, Date> getDateLimitsFromEasyFilters(Predicate<ActivityWrapper> predicate) {
		Date start = null;
		Date end = null;
		
		// Any predicate that is not a PlotCompoundPredicate, including null, yields two null
		// limits, meaning no date restriction.
		if(predicate instanceof PlotPredicateBuilder.PlotCompoundPredicate) {
			PlotPredicateBuilder.PlotCompoundPredicate<?> plotPredicate = (PlotPredicateBuilder.PlotCompoundPredicate<?>)predicate;
			Pair<ShaiCalendar, ShaiCalendar> dateLimits = plotPredicate.getBounds();
			
			if(dateLimits != null) {
				if(dateLimits.getFirst() != null) {
					start = dateLimits.getFirst().getDate();
				}
				if(dateLimits.getSecond() != null) {
					end = dateLimits.getSecond().getDate();
				}
			}
		}
		
		return new Pair<>(start, end);
	}
	
	//---------------------------------------------------------------------------
	/**
	 * Determines if the sent {@link Date} is within the bounds of the sent {@link Pair} of dates.  If the date is equal to the second item in the pair, it
	 * is considered NOT within.  If the first item in the pair is null, it is considered before any date, that is, it is considered within. Likewise, if the
	 * second item of the pair is null, it is considered after any date, that is, it is always considered within. 
	 * @param date The {@link Date} in question.
	 * @param dateLimits The {@link Pair} of dates.
	 * @return true if the date is within the pair of date bounds.
	 */
	public static boolean dateIsWithinEasyFiltersDateLimits(Date date, Pair<Date, Date> dateLimits) {
		// Throws NullPointerException if date or dateLimits is null; the range is half-open, start
		// included and end excluded.
		Date start = dateLimits.getFirst();
		if(start != null && date.before(start)) {
			return false;
		}
		
		Date end = dateLimits.getSecond();
		// Equal to end counts as outside, so back-to-back ranges never both claim the same
		// instant.
		if(end != null && (date.equals(end) || date.after(end))) {
			return false;
		}
		
		return true;
	}
	
	//---------------------------------------------------------------------------
	public static List<SnapshotName> getAvailableBaselinesSorted() {
		@SuppressWarnings("unchecked")
		List<SnapshotName> snapshotNames = (List<SnapshotName>)GuiFacade.getGuiDataModel().getGlobal("snapshotNames");
		if(snapshotNames == null) {
			// An absent global gives an empty list, so callers can iterate without a null check.
			return new ArrayList<>(0);
		}
		// Returns the stored list itself without sorting or copying, so a caller that changes it
		// changes the model global.
		return snapshotNames;
	}

	//---------------------------------------------------------------------------
	/**
	 * @param activity The activity.
	 * @param baseline The baseline ID (e.g. Baseline 1), or null for the current schedule.
	 * @param dateProperty One of the starting date properties.
	 * @return The current schedule value or the sent baseline value of the sent date property.
	 */
	public static ShaiCalendar getBaselineValue(ActivityWrapper activity, String baseline, String dateProperty) {
		// A null baseline reads the live property; the cast fails if that property is not a
		// ShaiCalendar.
		if(baseline == null) return (ShaiCalendar)activity.getPropertyValue(dateProperty);
		
		@SuppressWarnings("unchecked")
		Map<String, Snapshot> elSnapshots = (Map<String, Snapshot>)activity.getPropertyValue("snapshots");
		// Null is returned when there is no snapshots map, no entry for the baseline, or a date
		// property other than start or end date.
		Snapshot snapshot = elSnapshots == null ? null : elSnapshots.get(baseline);
		if(snapshot != null) {
			if("start date".equals(dateProperty)) {
				return snapshot.getStartDate();
			} else if("end date".equals(dateProperty)) {
				return snapshot.getEndDate();
			}
		}
		
		return null;
	}
}
