package com.drarator.aurora.ui.logic.element;

import com.drarator.aurora.model.PropertyMap;
import com.drarator.aurora.model.elements.SchedulingCalendar;
import com.drarator.aurora.model.elements.calendar.CalendarException;
import com.drarator.aurora.model.elements.calendar.DailyRoutine;
import com.drarator.aurora.model.elements.calendar.Routine;
import com.drarator.aurora.model.elements.properties.SchedulingCalendarProperties;
import com.drarator.aurora.ui.logic.GuiFacade;
import com.drarator.aurora.ui.view.SchedulingGuiUtil;
import com.drarator.aurora.util.ShaiCalendar;
import com.drarator.aurora.util.identifiers.Identifier;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Iterator;
import java.util.List;

import javax.swing.Icon;

/**
 * Wraps a SchedulingCalendar for the GUI and forwards most queries to it; it passes no button
 * manager to the superclass.
 */
public class SchedulingCalendarWrapper extends GuiModelElementWrapper implements SchedulingCalendarProperties
{
	// Define the formats we will be using
	private final static String _dayFormat = "EEEEE";
	/**
	 * Five pattern letters give the full month name, so "MMMMM" formats the same as "MMMM".
	 */
	private final static String _monthFormat = "MMMMM";
	/**
	 * Three pattern letters give the abbreviated month name, such as "Jan".
	 */
	private final static String _shortMonthFormat = "MMM";
	
	/**
	 * Constructs a new, clean SchedulingCalendarWrapper.
	 */
	public SchedulingCalendarWrapper(Identifier id, PropertyMap propMap) 
	{
		// Builds the model element first, so both constructors end in the same wrapping path.
		this(new SchedulingCalendar(id, propMap));
	}
	
	/**
	 * Constructs a new SchedulingCalendarWrapper around an existing SchedulingCalendar.
	 */
	public SchedulingCalendarWrapper(SchedulingCalendar cal)
	{
		super(cal, null);
	}
	
	/**
	 * Each property edit is followed by finalizeEdit, so the model can refresh any state derived
	 * from its properties.
	 */
	public void setPropertyValue(String propName, Object newValue, int newFlags)
	{
		super.setPropertyValue(propName, newValue, newFlags);
		getModelElement().finalizeEdit();
	}
	
	/**
	 * The cast is valid because both constructors store a SchedulingCalendar as the model element.
	 */
	public SchedulingCalendar getModelElement() { return (SchedulingCalendar)_modelElement; }
	
	/**
	 * Converts a day (int) to a string representation.
	 */
	public static String getDayString(int day)
	{
		// Uses the current date, so only the day-of-week field is set before formatting.
		Calendar cal = Calendar.getInstance();
		// The day uses Calendar constants, where SUNDAY is 1 and SATURDAY is 7.
		cal.set(Calendar.DAY_OF_WEEK, day);
		return new SimpleDateFormat(_dayFormat).format(cal.getTime());
	}
	
	/**
	 * Converts a month (int) to a string representation.
	 */
	public static String getMonthString(int month)
	{
		Calendar cal = Calendar.getInstance();
		// Sets day 1 before the month so a day such as the 31st cannot roll into the next month.
		// Without it, setting FEBRUARY on the 31st would format as March.
		cal.set(Calendar.DAY_OF_MONTH, 1);
		// The month is zero-based as in Calendar, so JANUARY is 0.
		cal.set(Calendar.MONTH, month);
		return new SimpleDateFormat(_monthFormat).format(cal.getTime());
	}
	
	/**
	 * Converts a month (int) to a shortened string representation.
	 */
	public static String getShortMonthString(int month)
	{
		Calendar cal = Calendar.getInstance();
		// Sets day 1 first for the same reason as in getMonthString, so the shortened name matches
		// the requested month.
		cal.set(Calendar.DAY_OF_MONTH, 1);
		cal.set(Calendar.MONTH, month);
		return new SimpleDateFormat(_shortMonthFormat).format(cal.getTime());
	}
	
	/**
	 * Returns the appropriate (default) icon.
	 */
	public Icon getIcon()
	{
		return SchedulingGuiUtil.CALENDAR_ICON;
	}
	
	/**
	 * Returns the description of this calendar.
	 */
	public String getDescription()
	{
		return getModelElement().getDescription();
	}
	
	/**
	 * Returns the routine for the given date.
	 */
	public Routine getRoutine(Calendar date)
	{
		return getModelElement().getRoutine(date);
	}
	
	/**
	 * Returns the standard daily routine for the given date.
	 */
	public DailyRoutine getDailyRoutine(Calendar date)
	{
		return getModelElement().getStandardDailyRoutine(date);
	}
	
	/**
	 * Returns the list of routines in this SchedulingCalendar.
	 */
	public List<Routine> getRoutines()
	{
		return getModelElement().getRoutines();
	}
	
	/**
	 * Returns true if this calendar has a subroutine for the specified date
	 */
	public boolean hasSubRoutine(Calendar date)
	{
		// The first routine in the list is the base routine and is skipped. The list must not be
		// empty, because next() throws on an empty list.
		List<Routine> list = getRoutines();
		Iterator<Routine> routines = list.iterator();
		Routine routine = routines.next();
		// If the date is null, we're just checking if there are more than one (only one base routine means no subroutines)
		if(date == null)
		{
			if(routines.hasNext())
			{
				return true;
			}
		}
		// If the date is specified, we will make sure there is at least one routine for the specified date
		else
		{
			boolean foundSubRoutine = false;
			// Walks the routines after the base one; a match returns true as soon as a later
			// routine does not contain the date, and otherwise at the end of the list.
			while(routines.hasNext())
			{
				routine = routines.next();
				if(routine.contains(date))
				{
					foundSubRoutine = true;
				}
				else
				{
					if(foundSubRoutine)
					{
						return true;
					}
				}
			}
			if(foundSubRoutine)
			{
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Adds the given Routine to the SchedulingCalendar, at the appropriate relative location.
	 * Throws an exception if a possible conflict (overlapping) occurs.
	 */
	public void addRoutine(Routine routine) throws CalendarException
	{
		// Position 0 holds the base routine, so the scan and any insert start at index 1. The list
		// is assumed to be kept in date order.
		List<Routine> list = getRoutines();
		int pos = 1;
		boolean go = true;
		// We'll have to do more testing to make absolutely sure it doesn't overlap
		while(pos < list.size() && go)
		{
			Routine myRoutine = list.get(pos);
			// Stops at the first routine that lies after the new one. The new routine goes just
			// before it, which keeps the list sorted.
			if(myRoutine.after(routine))
			{
				go = false;
			}
			else if(myRoutine.overlaps(routine))
			{
				// Throws before any change to the list, so a rejected routine leaves the calendar
				// as it was.
				throw new CalendarException("Cannot add routine "+routine.getName()+": overlaps with routine "+myRoutine.getName());
			}
			if(go) pos++;
		}
		// pos ends at list.size() when no later routine was found, so the routine is appended.
		list.add(pos, routine);
	}
	
	/**
	 * Returns true if the given date is schedulable.
	 */
	public boolean isSchedulable(ShaiCalendar date)
	{
		// Schedulability is defined here as being an actual workday, which includes exceptions and
		// holidays.
		return isActualWorkday(date);
	}
	
	/**
	 * Returns the number of shifts on a particular day.
	 */
	public int getNumberShifts(ShaiCalendar date)
	{
		// Shift counts come from the standard daily routine for the date, not from any work
		// exception.
		DailyRoutine routine = getDailyRoutine(date);
		return routine.getNumberShifts();
	}
	
	/**
	 * Get the number of available hours on a certain date/shift day.
	 */
	public double getShiftHours(ShaiCalendar date, int shift)
	{
		// Shift indexes are passed through unchanged to the daily routine.
		DailyRoutine routine = getDailyRoutine(date);
		return routine.getShiftHours(shift);
	}
	
	/**
	 * Get the time that this shift starts at.
	 */
	public double getShiftStart(ShaiCalendar date, int shift)
	{
		DailyRoutine routine = getDailyRoutine(date);
		return routine.getShiftStart(shift);
	}
	
	/**
	 * Returns true if a workday is scheduled for the given date (according to the given calendar's current state).
	 * Otherwise, it returns false.
	 */
	public boolean isStandardWorkday(ShaiCalendar date)
	{
		return getModelElement().isStandardWorkday(date);
	}
	
	/**
	 * Returns true if a workday is scheduled for the given date (according to the given calendar's current state).
	 * Otherwise, it returns false.
	 */
	public boolean isActualWorkday(ShaiCalendar date)
	{
		return getModelElement().isActualWorkday(date);
	}
	
	/**
	 * Returns true if this date is a holiday (according to this calendar) - based on the calendar's current state.
	 */
	public boolean isHoliday(ShaiCalendar date)
	{
		return getModelElement().isHoliday(date);
	}

	/**
	 * Returns true if this date is a holiday, but not included in the standard weekend definition.
	 */
	public boolean isHolidayObserved(ShaiCalendar date)
	{
		return getModelElement().isHolidayObserved(date);
	}
	
	/**
	 * Returns true if this date has a work exception that differs from both the standard work rules and the standard holiday calendar.
	 */	
	public boolean isWorkException(ShaiCalendar date)
	{
		return getModelElement().isWorkException(date);
	}
	
	/**
	 * Returns the standard work rules, for the given date.
	 */	
	public DailyRoutine getStandardDailyRoutine(Calendar date)
	{
		return getModelElement().getStandardDailyRoutine(date);
	}
	
	/**
	 * Returns the work exception rules for a given date.
	 */
	public DailyRoutine getWorkException(ShaiCalendar date)
	{
		return getModelElement().getWorkException(date);
	}
	
	/**
	 * Return the holiday name associated with the specified holiday or work exception date.
	 */
	public String getHolidayName(ShaiCalendar date) 
	{
		Identifier holidaySetId = getHolidaySet();
		// Looks up the holiday set wrapper by its identifier; getHolidaySet returns null when no
		// set is assigned.
		HolidaySetWrapper holidaySet = GuiFacade.getGuiDataModel().getHolidaySetElement(holidaySetId);
		return holidaySet.getHolidayName(date);
	}

	/**
	 * Returns the identifier for the associated holiday set, or null if none is set.
	 */
	public Identifier getHolidaySet()
	{
		return getModelElement().getHolidaySet();
	}
	
	/**
	 * @return true if a given date is the start of a routine
	 * @param date
	 */
	public boolean isRoutineStart(Calendar date)
	{
		Routine routine = getRoutine(date);
		// Compares with equals, so the date must match the routine start in every Calendar field,
		// not only the day.
		return routine.getStart().equals(date);
	}
	
	/**
	 * @return true if a given date is the end of a routine
	 * @param date
	 */
	public boolean isRoutineEnd(Calendar date)
	{
		Routine routine = getRoutine(date);
		return routine.getEnd().equals(date);
	}
	
	/**
	 * Returns the flow time between two dates.
	 * Setting calcWorkTime to false results in a "start" time (NOT very accurate) being returned.
	 */
	public int getFlowTime(ShaiCalendar referenceDate, ShaiCalendar date, double baselineModifierHours, boolean dateIsModified, boolean calcWorkTime)
	{
		return getModelElement().getFlowTime(referenceDate, date, baselineModifierHours, dateIsModified, calcWorkTime);
	}
	
	/**
	 * Returns the full work span between two dates.
	 */
	public int getFullWorkSpan(ShaiCalendar startDate, ShaiCalendar endDate, double baselineModifierHours, boolean dateIsModified)
	{
		// Always passes true for the final flag, so this wrapper does not expose the model's other
		// mode.
		return getModelElement().getFullWorkSpan(startDate, endDate, baselineModifierHours, dateIsModified, true);
	}
	
	/**
	 * Returns the number of work days between two dates.
	 */
	public int getNumWorkdays(ShaiCalendar startDate, ShaiCalendar endDate)
	{
		return getModelElement().getNumWorkdays(startDate, endDate);
	}
	
	/**
	 * Returns the date that lies the given flow time away from the reference date.
	 */
	public ShaiCalendar getRelativeDateByFlowTime(ShaiCalendar referenceDate, Integer flowTime, double baselineModifierHours, boolean dateIsModified)
	{
		// The Integer is unboxed, so a null flowTime throws a NullPointerException.
		return getModelElement().getRelativeDateByFlowTime(referenceDate, flowTime.intValue(), baselineModifierHours, dateIsModified, true);
	}
	
	/**
	 * These strings are message keys used for the edit and delete actions.
	 */
	public String getEditMessage() { return "GuiEditCalendar"; }
	public String getDeleteMessage() { return "GuiDestroyCalendar"; }
}
