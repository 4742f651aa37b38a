/*
 * Labels each workday on a time axis with its flow day number, such as D3 in compact mode or DAY 3
 * otherwise, and leaves days that are not workdays blank. Each date goes through a
 * FlowTimeDisplayLogic helper, which shifts it for the baseline, turns it into elapsed flow
 * seconds, and also steps and rounds dates along the axis. The plot definition's "include flow day
 * 0" property decides whether numbering passes through zero. It is read at construction and again
 * whenever the timeline reports a configuration update.
 */
package com.drarator.boeing.ui.plugins.plot.logic;

import com.drarator.aurora.ui.logic.SchedulingGuiDataModel;
import com.drarator.aurora.ui.plugins.plot.component.MultiLayeredTimeline;
import com.drarator.aurora.ui.plugins.plot.component.TemporalPlotDisplay;
import com.drarator.aurora.ui.plugins.plot.config.PlotDefinition;
import com.drarator.aurora.ui.plugins.plot.logic.DisplayCalendarProvider;
import com.drarator.aurora.ui.plugins.plot.logic.FlowTimeDisplayLogic;
import com.drarator.aurora.ui.plugins.plot.logic.PlotDisplayLogic;
import com.drarator.aurora.ui.plugins.plot.logic.TemporalAxisDisplayLogic;
import com.drarator.aurora.ui.plugins.plot.logic.TemporalAxisLogic;
import com.drarator.aurora.util.ShaiCalendar;

import java.util.Date;

/**
 * Adds labels for flow days: 'D1', 'D2', ...
 */
public class FlowDayAxisDisplayLogic extends WorkCalendarAxisDisplayLogic
    implements MultiLayeredTimeline.UpdateListener 
{
    /**
     * The constructor overwrites this through configurationsUpdated, so labels never use this
     * initial true.
     */
    boolean _includeDay0 = true;
    boolean _compact;
    FlowTimeDisplayLogic _flowTimeHelper;
    
    public FlowDayAxisDisplayLogic(
        MultiLayeredTimeline associatedTimeline,
        TemporalPlotDisplay plotDisplay,
        TemporalAxisLogic axisLogic,
        SchedulingGuiDataModel dataModel,
        DisplayCalendarProvider calendarProvider,
        boolean compact)
    {
        super(axisLogic, dataModel, calendarProvider);
        _flowTimeHelper = new FlowTimeDisplayLogic(axisLogic, dataModel, calendarProvider);
        _compact = compact;
        {
            // Reads the flag once from the current plot definition so labels are right before any
            // update arrives. The definition must not be null; a null timeline only skips listener
            // registration.
            PlotDisplayLogic plotDisplayLogic = plotDisplay.getPlotPanel().getLogic().getDisplayLogic();
            PlotDefinition plotDefinitions = plotDisplayLogic.getPlotDefinition();
            configurationsUpdated(associatedTimeline, plotDefinitions);
            if (associatedTimeline != null)
            {
            	associatedTimeline.addUpdateListener(this);
            }
        }
    }

    
    @Override
    public void configurationsUpdated(
        MultiLayeredTimeline timeline,
        PlotDefinition plotDefinitions) 
    {
        // Only a Boolean TRUE turns day 0 on, so a missing, null or non-Boolean value leaves it
        // off. The timeline argument is not used.
        _includeDay0 = Boolean.TRUE.equals(plotDefinitions.getProperty("include flow day 0"));
    }

    @Override
    public MajorDateChangeAnalyzer createDefaultDateChangeAnalyzer() 
    {
        return new DayChangeAnalyzer();
    }
    
    
    @Override
    public void setDateInfo(TemporalAxisDisplayLogic source)
    {
    	// Each neighbouring date from the source is shifted for the baseline, and a null stays
    	// null.
    	_prevDate = getBaselineModifiedDate(source.getPrevDate());
        _currentDate = getBaselineModifiedDate(source.getCurrentDate());
        _nextDate = getBaselineModifiedDate(source.getNextDate());
    }
    
    
    protected Date getBaselineModifiedDate(Date inDate)
    {
    	if (inDate == null) return inDate;
        return _flowTimeHelper.adjustForBaseline(new ShaiCalendar(inDate), 1).getTime();
    }
    
    
    @Override
    public String getLabel(Date date) 
    {
        // A null flow day means the date is not an actual workday, and such dates get a blank
        // label.
        Integer flowDay = getFlowDay(date);
        if (flowDay == null) 
        {
            return "";
        }

        if (_compact)
        {
            return String.format("D%d", flowDay);
        }else
        {
            return String.format("DAY %d", flowDay);
        }
    }
    
    
    protected Integer getFlowDay(Date date) {
        ShaiCalendar day = _flowTimeHelper.adjustStartForBaseline(new ShaiCalendar(date));
        
        if (!_flowTimeHelper.getCalendar().isActualWorkday(day)) {
            return null;
        }
        int flowTime = _flowTimeHelper.getFlowTime(day.getTime());
        // Flow time is counted in seconds, so integer division truncates to whole elapsed days:
        // 129600 seconds, a day and a half, gives 1.
        int flowDay = flowTime / 86400; // 24 hours

        // The start day defaults to 1 when absent. With day 0 excluded, a start at or below zero
        // moves up by one.
        Integer flowStartDay = (Integer) _calendarProvider.getPlotDefinition().getProperty("flow start day");
        if (flowStartDay == null) {
            flowStartDay = 1;
        } else if (flowStartDay <= 0 && !_includeDay0) {
            flowStartDay += 1;
        }

        // Trace with start 1: flow days 0, 1, 2 give 0, 1, 2. With start -1 and day 0 excluded,
        // the start becomes 0, and flow days 0, 1, 2 give -1, 0, 1 before the next step.
        int modifiedFlowDay = flowStartDay + flowDay - 1; // account for 'day 1'
        // Without day 0, every value at or below zero moves down one, so the trace above ends as
        // -2, -1, 1 and 0 never appears.
        if (modifiedFlowDay <= 0 && !_includeDay0) {
            // skip 0
            modifiedFlowDay--;
        }

        return modifiedFlowDay;
    }
    
    protected Integer getMaxDays() 
    {
        return null;
    }

    @Override
    public int getCharCount() {
        // The widths match the two label formats: three characters for compact labels like D42,
        // seven for labels like DAY 123.
        if (_compact) {
            return 3;
        } else {
            return 7;
        }
    }

    
    @Override
    public Date incrementDate(Date date) {
    	// Stepping and rounding both go to the same helper that computes flow time, so tick
    	// positions agree with the label numbering.
    	Date incrementedDate = _flowTimeHelper.incrementDateWithCaching(date);
    	return incrementedDate;
    }

    
    @Override
    public Date roundDownDate(Date date) 
    {
    	Date roundedDate = _flowTimeHelper.roundDownDate(date);
    	return roundedDate;
    }

    
	@Override
	public TimeGranularity getTimeGranularity() 
	{
		// No fixed time granularity
		return null;
	}
}
