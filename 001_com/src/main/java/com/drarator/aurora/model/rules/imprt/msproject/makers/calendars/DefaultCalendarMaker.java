/*
 * Turns an MPXJ calendar into an Aurora calendar with weekly working shifts and a holiday set. A
 * child calendar starts from the shifts and exceptions already recorded for its base calendar in
 * the shared baseInfoMap, and builds the base first if it is missing. Its own weekday hours then
 * override the inherited days. Its file exceptions become work or no-work entries appended to the
 * inherited ones. The whole list is sent as one holiday set, whose id goes with the shifts to
 * CreationUtilities.createCalendar.
 */
package com.drarator.aurora.model.rules.imprt.msproject.makers.calendars;

import com.drarator.aurora.model.DomainException;
import com.drarator.aurora.model.SchedulingRuleActionHandler;
import com.drarator.aurora.model.elements.calendar.CalendarException;
import com.drarator.aurora.model.elements.calendar.RoutineException;
import com.drarator.aurora.model.elements.calendar.exceptions.WorkException;
import com.drarator.aurora.model.elements.calendar.holidays.RecurringDate;
import com.drarator.aurora.model.rules.imprt.CreationUtilities;
import com.drarator.aurora.util.AttributeValue;
import com.drarator.aurora.util.Pair;
import com.drarator.aurora.util.ProjectXmlLogger;
import com.drarator.aurora.util.ShaiCalendar;
import com.drarator.aurora.util.identifiers.Identifier;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import net.sf.mpxj.DateRange;
import net.sf.mpxj.Day;
import net.sf.mpxj.ProjectCalendar;
import net.sf.mpxj.ProjectCalendarException;
import net.sf.mpxj.ProjectCalendarHours;

public class DefaultCalendarMaker implements I_CalendarMaker
{
	protected SchedulingRuleActionHandler srah;
	protected ProjectXmlLogger logger;

	/**
	 * Time-of-day and month/day patterns, used only to build readable exception names such as
	 * "08:00 - 12:00" or "12/24".
	 */
	protected static final SimpleDateFormat shiftFormat = new SimpleDateFormat("HH:mm");
	protected static final SimpleDateFormat dateOnlyFormat = new SimpleDateFormat("MM/dd");

	public DefaultCalendarMaker(SchedulingRuleActionHandler srah, ProjectXmlLogger logger)
	{
		this.srah = srah;
		this.logger = logger;
	}

	@Override
	public void prepare()
	{
	}

	@Override
	public Identifier makeCalendar(ProjectCalendar cal,
		Map<Integer, CalendarInfo> baseInfoMap) throws DomainException
	{
		Map<Integer, List<Pair<Double, Double>>> workdayShifts = null;
		List<RoutineException> exceptions = null;
		// A null parent means a root calendar, which starts with no working days and no
		// exceptions.
		ProjectCalendar baseCal = cal.getParent();
		if (baseCal == null)
		{
			workdayShifts = new HashMap<Integer, List<Pair<Double, Double>>>();
			exceptions = new ArrayList<RoutineException>();
		}
		else
		{
			CalendarInfo baseInfo = baseInfoMap.get(baseCal.getUniqueID());
			if (baseInfo == null)
			{
				// The recursive call registers the base's info under its unique ID before
				// returning, so the lookup on the next line finds it; the returned calendar id is
				// not needed here.
				makeCalendar(baseCal, baseInfoMap); // make this cal, add it to the map
				baseInfo = baseInfoMap.get(baseCal.getUniqueID());
			}
			// Both the map and the list are copied, so the additions and removals below leave the
			// base's recorded info unchanged.
			workdayShifts = new HashMap<Integer, List<Pair<Double, Double>>>(baseInfo.workdayShifts);
			exceptions = new ArrayList<RoutineException>(baseInfo.exceptions);
		}
		CalendarInfo currInfo = new CalendarInfo();
		currInfo.workdayShifts = workdayShifts;
		currInfo.exceptions = exceptions;
		// Registered before the loop, and holding the same collections that are edited below, so
		// the stored info ends up with this calendar's final shifts and exceptions.
		baseInfoMap.put(cal.getUniqueID(), currInfo);

		// Walks day numbers 1 to 7 as Day.getInstance maps them. Hours with ranges replace the
		// inherited shifts, and empty hours remove the day. With no hours, a non-working day is
		// removed, but a working day keeps whatever it inherited.
		for (int i = 1; i <= 7; i++)
		{
			Day day = Day.getInstance(i);
			ProjectCalendarHours hours = cal.getCalendarHours(day);
			if (hours != null)
			{
				Iterator<DateRange> hoursIt = hours.iterator();
				if (hoursIt.hasNext())
				{
					/* There are hours on this day, so it is working */
					workdayShifts.put(i, getShifts(hoursIt));
				}
				else
					workdayShifts.remove(Integer.valueOf(i));
			}
			else if (!cal.isWorkingDay(day))
			{
				workdayShifts.remove(Integer.valueOf(i));
			}
		}
		// May be null when there are no exceptions at all, or when the rule message fails.
		Identifier holidaySetId = makeHolidaySet(cal, exceptions, workdayShifts);

		return CreationUtilities.createCalendar(srah, logger, cal.getName(),
			workdayShifts, holidaySetId);
	}

	protected Identifier makeHolidaySet(ProjectCalendar cal,
		List<RoutineException> aurExceptions, Map<Integer, List<Pair<Double, Double>>> workdayShifts) throws DomainException
	{
		// Exceptions are appended to aurExceptions, which already holds the base's exceptions, so
		// the holiday set covers both the inherited exceptions and this calendar's own.
		List<ProjectCalendarException> fileExceptions = cal.getCalendarExceptions();
		String calName = cal.getName();
		if (fileExceptions != null)
		{
l1:
			for (ProjectCalendarException fileException : fileExceptions)
			{
				Date startDate = fileException.getFromDate();
				Date endDate = fileException.getToDate();
				ShaiCalendar start = new ShaiCalendar(startDate);
				ShaiCalendar end = new ShaiCalendar(endDate);
				if (fileException.getWorking())
				{
					boolean success = true;
					/* A work day that is exceptional. */
					StringBuffer exceptionName = new StringBuffer("Work Day");
					/* Create the shifts from the list of time ranges */
					List<Pair<Double, Double>> shifts = new ArrayList<Pair<Double, Double>>();
					// Each range adds a shift and extends the name, so two ranges give "Work Day,
					// 08:00 - 12:00, 13:00 - 17:00".
					Iterator<DateRange> ranges = fileException.iterator();
					while (ranges.hasNext())
					{
						DateRange range = ranges.next();
						addShift(exceptionName, shifts, range.getStart(), range.getEnd());
					}
					// With no ranges, the shifts of the lowest-numbered weekday that has shifts
					// are used; with no such day either, the fixed default shifts are used.
					if (shifts.isEmpty())
					{ // Just use the shifts of the first working day of the week
						for (int i = 1; i <= 7; i++)
						{
							List<Pair<Double, Double>> theseShifts = workdayShifts.get(i);
							if (theseShifts != null && !theseShifts.isEmpty())
							{
								shifts = theseShifts;
								break;
							}
						}
					}
					if (shifts.isEmpty())
						shifts = makeDefaultShifts();
					WorkException workException = new WorkException(exceptionName.toString(),
						start, end);
					// Shifts are labelled "Shift 1", "Shift 2" and so on. The counter advances
					// even when an add fails.
					int counter = 1;
					for (Pair<Double, Double> shift : shifts)
					{
						try
						{
							workException.addShift(shift.getFirst(), shift.getSecond(),
								"Shift " + counter++);
						}
						catch (CalendarException e)
						{
							// A single failed shift drops the whole work exception rather than
							// keeping a partial one.
							success = false;
							logger.exception(e);
						}
					}
					if (success)
						aurExceptions.add(workException);
					else
						logger.warning(String.format("Skipping a work exception for %s due to error",
							calName));
				}
				else
				{
					String startStr = dateOnlyFormat.format(startDate);
					String endStr = dateOnlyFormat.format(endDate);
					StringBuffer name = new StringBuffer("No Work ").append(startStr);
					// A one-day exception is named "No Work 12/24", and a span is named "No Work
					// 12/24 - 12/26".
					if (!endStr.equals(startStr))
						name.append(" - ").append(endStr);
					aurExceptions.add(new RecurringDate(name.toString(), start, end, false, false));
				}
			}
		}

		if (aurExceptions.isEmpty())
			return null;

		Map<String, Object> params = new HashMap<String, Object>();
		List<AttributeValue> editList = new ArrayList<AttributeValue>();
		editList.add(new AttributeValue("holidays", aurExceptions));
		params.put("editList", editList);
		// The holidays list travels as the single "holidays" entry of an editList parameter, and
		// the first result is taken as the new holiday set's id.
		List<?> results = srah.sendRuleMessage("CreateHolidaySet", params);
		if (results == null || results.isEmpty())
		{
			logger.warning("Failed to create a Holiday Set for " + calName);
			return null;
		}
		return (Identifier) results.get(0);
	}

	protected void addShift(StringBuffer buffer, List<Pair<Double, Double>> shifts,
		Date start, Date end)
	{
		shifts.add(CreationUtilities.getShift(start, end));
		// Appends ", HH:mm - HH:mm" to the exception name in the same order as the shift list.
		buffer.append(", ").append(shiftFormat.format(start)).append(" - ").append(shiftFormat.format(end));
	}

	protected List<Pair<Double, Double>> getShifts(Iterator<DateRange> hoursIt)
	{
		List<Pair<Double, Double>> shifts = new ArrayList<Pair<Double, Double>>();
		while (hoursIt.hasNext())
		{
			DateRange range = hoursIt.next();
			shifts.add(CreationUtilities.getShift(range.getStart(), range.getEnd()));
		}
		return shifts;
	}

	/**
	 * Two fixed pairs used as the shifts of a work exception when neither the exception nor any
	 * weekday supplies shifts.
	 */
	protected List<Pair<Double, Double>> makeDefaultShifts()
	{
		List<Pair<Double, Double>> shifts = new ArrayList<Pair<Double, Double>>();
		shifts.add(new Pair<Double, Double>(Double.valueOf(8), Double.valueOf(4)));
		shifts.add(new Pair<Double, Double>(Double.valueOf(13), Double.valueOf(4)));
		return shifts;
	}
}
