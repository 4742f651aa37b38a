/*
 * Base for axis labelers that follow a work calendar. It settles which calendar applies and the
 * date that flow calculations start from, and gives subclasses shift and workday tests. The
 * constructor calls reinit, which takes the calendar from the DisplayCalendarProvider, falls back
 * to the data model's first calendar, and then sets the basis to the first flow's early start date
 * or to the global start of time. determineShift finds where a time of day falls among the
 * calendar's shifts, and isWorkPeriod uses it to pick which day's workday status applies.
 */
package com.drarator.boeing.ui.plugins.plot.logic;

import com.drarator.aurora.ui.logic.SchedulingGuiDataModel;
import com.drarator.aurora.ui.logic.element.FlowWrapper;
import com.drarator.aurora.ui.logic.element.SchedulingCalendarWrapper;
import com.drarator.aurora.ui.plugins.plot.logic.DisplayCalendarProvider;
import com.drarator.aurora.ui.plugins.plot.logic.TemporalAxisDisplayLogic;
import com.drarator.aurora.ui.plugins.plot.logic.TemporalAxisLogic;
import com.drarator.aurora.util.Duration;
import com.drarator.aurora.util.ShaiCalendar;
import com.drarator.aurora.util.identifiers.Identifier;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

public abstract class WorkCalendarAxisDisplayLogic extends TemporalAxisDisplayLogic {
    private final SchedulingGuiDataModel _dataModel;
    private SchedulingCalendarWrapper _calendar;
    private ShaiCalendar _flowStart;
    protected final DisplayCalendarProvider _calendarProvider;

    public WorkCalendarAxisDisplayLogic(
    		TemporalAxisLogic axisLogic,
    		SchedulingGuiDataModel dataModel, 
    		DisplayCalendarProvider calendarProvider) 
    {
        super(axisLogic);
        this._dataModel = dataModel;
        this._calendarProvider = calendarProvider;
        // This runs inside the constructor before any subclass fields are set, so a subclass
        // override of reinit would see them unset.
        reinit();
    }

    @Override
    public void reinit() {
        super.reinit();
        _calendar = _calendarProvider.getCalendar();
        if (_calendar == null) {
            System.out.println("Using default calendar");
            // if no calendar, fall back onto first known
            List<Identifier> allCalendars = _dataModel.getAllCalendarIds();
            // When there are no calendars at all, it returns early: _calendar stays null and
            // _flowStart keeps its previous value, so shift checks then report no shift.
            if (allCalendars == null || allCalendars.size() == 0) {
                // no calendars known
                return;
            }
            _calendar = _dataModel.getCalendarElement(allCalendars.get(0));
        }
        _flowStart = getCalculationBasis();
    }

    protected ShaiCalendar getCalculationBasis() {
        // use first flow as basis for calcs
        FlowWrapper flow = _dataModel.getFirstFlowInstance();
        if (flow != null) {
            // Both property values are cast to ShaiCalendar, so a value of another type throws
            // ClassCastException.
            return (ShaiCalendar) flow.getPropertyValue("early start date");
        } else {
            // fall back on project start
            return (ShaiCalendar) _dataModel.getGlobalValue("start_of_time");
        }
    }

    protected SchedulingCalendarWrapper getCalendar() {
        return _calendar;
    }

    protected ShaiCalendar getFlowStart() {
        return _flowStart;
    }

    @Override
    abstract public String getLabel(Date date);

    // Util methods for whatever period axis logic is using
    protected boolean isWorkPeriod(ShaiCalendar cal) {
        int shift = determineShift(cal, false);
        // A time outside every shift, or a missing calendar, is not a work period.
        if (shift == Integer.MIN_VALUE) {
        	return false;
        }

        // A negative shift means the time belongs to the previous day's last shift running past
        // midnight, so the previous day's workday status decides.
        if (shift < 0) {
            cal = new ShaiCalendar(cal.getTime());
            cal.add(Calendar.DAY_OF_MONTH, -1);
            shift += getCalendar().getNumberShifts(cal);
        }
        return getCalendar().isActualWorkday(cal);
    }

    /**
     * @return Shift number that current time falls into, or Integer.MIN_VALUE if
     * no calendar is set or the time is not within a shift (shift breaks count
     * only if includeShiftBreaks is true)
     */
    protected int determineShift(ShaiCalendar cal, boolean includeShiftBreaks) {
        if (getCalendar() == null)
            return Integer.MIN_VALUE;

        // Time of day in fractional hours: 07:30:36 gives 7 + (30 + 0.6) / 60 = 7.51.
        double hours = cal.get(Calendar.HOUR_OF_DAY) + (cal.get(Calendar.MINUTE) + cal.get(Calendar.SECOND) / 60.0) / 60.0;
        int numShifts = getCalendar().getNumberShifts(cal);
        for (int i = 0; i < numShifts; i++) {
            double startHours = getCalendar().getShiftStart(cal, i);
            double durationHours = getCalendar().getShiftHours(cal, i);
            if (hours < startHours) {
                // A time before the first shift may still belong to the previous day's last shift.
                // If that shift starts at 22 and lasts 8 hours, 03:00 becomes 27, which lies in 22
                // to 30, so -1 is returned.
                if (i == 0) {
                    double prevHours = hours + 24.0; // check previous day
                    double prevStart = getCalendar().getShiftStart(cal, numShifts-1);
                    double prevDuration = getCalendar().getShiftHours(cal, numShifts-1);
                    if (prevHours >= prevStart && prevHours < prevStart + prevDuration)
                        return i - 1;
                }
                // A time in the break before shift i counts toward the shift before it when breaks
                // are included; otherwise the loop keeps looking.
                if (includeShiftBreaks)
                    return i - 1;
            }
            else if (hours >= startHours && hours < startHours + durationHours) {
                return i;
            }
        }
        return Integer.MIN_VALUE;
    }

    @Override
    protected Duration getDivisionUpperBound() {
        // Axis divisions never span more than one day.
        return Duration.days(1.0);
    }
}
