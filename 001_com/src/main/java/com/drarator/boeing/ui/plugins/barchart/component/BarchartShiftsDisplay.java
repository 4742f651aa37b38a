/*
 * Paints a strip along a temporal axis with one colored rectangle for each shift of each day in
 * the repainted region, using the shift list from the display calendar's daily routine.
 * paintComponent turns the clip bounds into a date range and walks it day by day. For each shift
 * it calls paintShift, which converts the shift's start and end hours into screen x positions
 * through the temporal axis logic. setCalendar turns a fractional hour value into calendar fields.
 */
package com.drarator.boeing.ui.plugins.barchart.component;

import com.drarator.aurora.model.elements.calendar.DailyRoutine;
import com.drarator.aurora.model.elements.calendar.DailyRoutine.Shift;
import com.drarator.aurora.ui.logic.element.SchedulingCalendarWrapper;
import com.drarator.aurora.ui.plugins.plot.component.AxisDisplay;
import com.drarator.aurora.ui.plugins.plot.component.PlotDisplay;
import com.drarator.aurora.ui.plugins.plot.component.TemporalPlotDisplay;
import com.drarator.aurora.ui.plugins.plot.component.XAxisDisplay;
import com.drarator.aurora.ui.plugins.plot.control.AxisControl;
import com.drarator.aurora.ui.plugins.plot.control.TimelineControl;
import com.drarator.aurora.ui.plugins.plot.events.PlotEventHandler;
import com.drarator.aurora.ui.plugins.plot.logic.AxisDisplayLogic;
import com.drarator.aurora.ui.plugins.plot.logic.AxisLogic;
import com.drarator.aurora.ui.plugins.plot.logic.DisplayCalendarProvider;
import com.drarator.aurora.ui.plugins.plot.logic.FlowTimeDisplayLogic;
import com.drarator.aurora.ui.plugins.plot.logic.TemporalAxisLogic;
import com.drarator.aurora.ui.view.GuiUtil;
import com.drarator.aurora.ui.view.calendar.ShiftHoursWidget;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.util.Calendar;
import java.util.Date;

/**
 * A display for shift-specific properties such as shift length and shift number.  This
 * is implemented pretty hackishly right now: it is just a blank display with colored rectangles at each shift.
 */
@Deprecated
public class BarchartShiftsDisplay extends AxisDisplay {
	private static final long serialVersionUID = 423844038337149923L;

	public BarchartShiftsDisplay(PlotDisplay plotDisplay,
			AxisDisplayLogic displayLogic, int layerSize, int tickHeight,
			PlotEventHandler eventHandler) {
		super(plotDisplay, displayLogic, layerSize, tickHeight, eventHandler);
	}

	@Override
	protected AxisControl createAxisControl() {
		return new TimelineControl(this, getEventHandler());
	}

	@Override
	public TemporalPlotDisplay getPlotDisplay() {
		return (TemporalPlotDisplay)super.getPlotDisplay();
	}
	
	@Override
	public FlowTimeDisplayLogic getDisplayLogic() {
		return (FlowTimeDisplayLogic)super.getDisplayLogic();
	}

	@Override
	public Dimension getPreferredSize() {
		final AxisLogic<?> logic = getDisplayLogic().getLogic();
		// The width follows the axis logic size, so the strip spans the whole axis, and the height
		// is the minor axis size.
		return new Dimension(logic.getSize(), getMinorAxisSize());
	}
	
	@Override
	protected void paintComponent(Graphics g) {
		super.paintComponent(g);
		
		final DisplayCalendarProvider calendarProvider = getPlotDisplay().getDisplayCalendarProvider();
		final SchedulingCalendarWrapper displayCalendar = calendarProvider.getCalendar();
    	final TemporalAxisLogic logic = getDisplayLogic().getLogic();
    	final Rectangle clipBounds = g.getClipBounds();
		final Date start = logic.getAxisLocation(clipBounds.x);
		// The right clip edge is clamped to the axis size, so the date range never runs past the
		// end of the axis.
		final Date last = logic.getAxisLocation(Math.min(logic.getSize(), clipBounds.x + clipBounds.width));
		final Calendar current = Calendar.getInstance();
		
		// Walking begins at the zeroed-out start date and steps one calendar day at a time, so
		// shifts of a day that begins left of the clip are still reached.
		current.setTime(GuiUtil.zeroOutDate(start));
		
		// The loop stops once the day is no longer before last, so an empty range paints nothing.
		while (current.getTime().before(last)) {
			final DailyRoutine dailyRoutine = displayCalendar.getDailyRoutine(current);

			for (int i=0; i<dailyRoutine.getNumberShifts(); ++i) {
				final Shift shift = dailyRoutine.getShifts().get(i);
				// The shift's position in the day's list picks its color, so the first shift of
				// every day gets the same color.
				paintShift(g, current, logic, shift, i);
			}
			
			current.add(Calendar.DATE, 1);
		}
	}

	private void paintShift(Graphics g, Calendar current, TemporalAxisLogic logic, Shift shift, int shiftIndex) {
		// Clones keep setCalendar from changing current, which the caller steps forward one day
		// per iteration.
		final Calendar start = (Calendar)current.clone();
		final Calendar end = (Calendar)current.clone();
		
		setCalendar(start, shift.getStart());
		int left = logic.getScreenLocation(start.getTime());
		setCalendar(end, shift.getEnd());
		int right = logic.getScreenLocation(end.getTime());

		g.setColor(ShiftHoursWidget.getColorForShift(shiftIndex));
		// The rectangle is one pixel shorter than the minor axis size, leaving the bottom row for
		// the border line drawn below.
		g.fillRect(left, 0, right - left, _minorAxisSize - 1);
		
		g.setColor(XAxisDisplay.getDividerColor(_plotDisplay, 1));
		g.drawLine(left, 0, left, getHeight());
		g.drawLine(right, 0, right, getHeight());
		
		g.setColor(Color.black);
		// The black top and bottom borders span the full axis size on every call, whatever the
		// clip.
		g.drawLine(0, 0, _displayLogic.getSize(), 0);
		g.drawLine(0, _minorAxisSize - 1, _displayLogic.getSize(), _minorAxisSize - 1);
	}
	
	/**
	 * Splits fractional hours into hour, minute and second. For example, 8.75 gives hour 8, then
	 * 0.75 × 60 gives minute 45, and the remainder 0 gives second 0, so the time is 08:45:00.
	 * Milliseconds keep whatever value the calendar already had.
	 */
	private void setCalendar(Calendar calendar, double time) {
		int hour = (int)Math.floor(time);
		time -= hour;
		int minute = (int)Math.floor(time*60);
		time -= minute/60.;
		int second = (int)Math.floor(time * 3600);
		calendar.set(Calendar.HOUR_OF_DAY, hour);
		calendar.set(Calendar.MINUTE, minute);
		calendar.set(Calendar.SECOND, second);
	}
}
