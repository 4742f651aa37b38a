/*
 * Paints a strip under a temporal plot that shades each working shift of each day in the range to
 * draw. On every repaint it gets the scheduling calendar from the plot's display calendar provider
 * and the date range from GuiUtil and the axis logic. It then steps one day at a time from
 * midnight of the first day, filling one colored band per shift between the screen positions of
 * its start and end. Shift times arrive as fractional hours, and setCalendar turns them into clock
 * fields.
 */
package com.drarator.aurora.ui.plugins.plot.component;

import com.drarator.aurora.model.elements.calendar.DailyRoutine;
import com.drarator.aurora.ui.logic.element.SchedulingCalendarWrapper;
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
import com.drarator.aurora.util.Pair;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.util.Calendar;
import java.util.Date;

public class ShiftsDisplay extends AxisDisplay
{
	private static final long serialVersionUID = 1L;
	
	public ShiftsDisplay(PlotDisplay plotDisplay, AxisDisplayLogic displayLogic, int layerSize, int tickHeight, PlotEventHandler eventHandler)
	{
		super(plotDisplay, displayLogic, layerSize, tickHeight, eventHandler);
	}

	@Override
	protected AxisControl createAxisControl()
	{
		return new TimelineControl(this, getEventHandler());
	}

	@Override
	public TemporalPlotDisplay getPlotDisplay()
	{
		return (TemporalPlotDisplay)super.getPlotDisplay();
	}
	
	@Override
	public FlowTimeDisplayLogic getDisplayLogic()
	{
		return (FlowTimeDisplayLogic)super.getDisplayLogic();
	}

	@Override
	public Dimension getPreferredSize()
	{
		AxisLogic<?> logic = getDisplayLogic().getLogic();
		// Width follows the axis logic's size, so the strip spans the whole plot axis; height is
		// the fixed minor-axis size.
		return new Dimension(logic.getSize(), getMinorAxisSize());
	}
	
	@Override
	protected void paintComponent(Graphics g)
	{
		super.paintComponent(g);
		DisplayCalendarProvider calendarProvider = getPlotDisplay().getDisplayCalendarProvider();
		SchedulingCalendarWrapper displayCalendar = calendarProvider.getCalendar();
		TemporalAxisLogic logic = getDisplayLogic().getLogic();
		Pair<Date,Date> rangeToDraw = GuiUtil.getDateRangeToDraw(g, logic);
		Date start = rangeToDraw.first, last = rangeToDraw.second;
		Calendar current = Calendar.getInstance();
		// Walk day by day, starting from the beginning of the first visible day
		current.setTime(GuiUtil.zeroOutDate(start));
		while(current.getTime().before(last))
		{
			DailyRoutine dailyRoutine = displayCalendar.getDailyRoutine(current);
			// The loop index, not the shift itself, picks the band color, so the nth shift of
			// every day gets the same color.
			for(int i = 0; i < dailyRoutine.getNumberShifts(); i++)
			{
				DailyRoutine.Shift shift = dailyRoutine.getShifts().get(i);
				paintShift(g, current, logic, shift, i);
			}
			current.add(Calendar.DAY_OF_MONTH, 1);
		}
	}
	
	private void paintShift(Graphics g, Calendar current, TemporalAxisLogic logic, DailyRoutine.Shift shift, int shiftIndex)
	{
		// Clones keep the loop cursor in paintComponent unchanged; setCalendar only overwrites the
		// time fields, so each copy stays on the same day.
		Calendar start = (Calendar)current.clone();
		Calendar end = (Calendar)current.clone();
		setCalendar(start, shift.getStart());
		int left = logic.getScreenLocation(start.getTime());
		setCalendar(end, shift.getEnd());
		int right = logic.getScreenLocation(end.getTime());
		
		g.setColor(ShiftHoursWidget.getColorForShift(shiftIndex));
		// The fill stops one pixel short of the minor-axis size, leaving that row for the black
		// bottom border drawn below.
		g.fillRect(left, 0, right - left, _minorAxisSize - 1);
		g.setColor(XAxisDisplay.getDividerColor(_plotDisplay, 1));
		g.drawLine(left, 0, left, getHeight());
		g.drawLine(right, 0, right, getHeight());
		g.setColor(Color.black);
		g.drawLine(0, 0, _displayLogic.getSize(), 0);
		g.drawLine(0, _minorAxisSize - 1, _displayLogic.getSize(), _minorAxisSize - 1);
	}
	
	/**
	 * Example: 8.5 gives hour 8, minute 30, second 0. For 17.9999, minute is floor(59.994) = 59
	 * and the remainder rounds to 60 seconds, so the carry makes 17:60:00, which a lenient
	 * calendar reads as 18:00:00.
	 */
	public static void setCalendar(Calendar calendar, double time)
	{
		// Extract out the hour
		int hour = (int)Math.floor(time);
		time -= hour;
		
		// Extract out the minutes
		int minute = (int)Math.floor(time * 60);
		time -= minute / 60.0;
		
		// Extract out the seconds
		int second = (int)Math.round(time * 3600);
		
		// If the seconds rounded up to 60, carry them over into the minutes;
		// the calendar rolls any resulting overflow into the larger fields
		if(second == 60)
		{
			second = 0;
			minute += 1;
		}
		
		calendar.set(Calendar.HOUR_OF_DAY, hour);
		calendar.set(Calendar.MINUTE, minute);
		calendar.set(Calendar.SECOND, second);
	}
}
