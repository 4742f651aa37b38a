/*
 * Creates calendar elements in two ways: once at initialization, a round-the-clock root calendar
 * whose identifier is stored as the global "rootCalendarId", and afterwards one calendar per GUI
 * message. Both paths create the element through the action handler, set name and description, and
 * store a one-entry routine list whose single Routine shares one DailyRoutine across the chosen
 * weekdays. The message path falls back to all seven weekdays and one eight-hour shift starting at
 * the calendar baseline. It names unnamed calendars from the root calendar's "child count", then
 * sends a domain insert followed by one edit message per requested edit. fire depends on
 * initialize having stored the root calendar id whenever a message arrives without a name.
 */
package com.drarator.aurora.model.rules;

import com.drarator.aurora.messaging.AuroraMessage;
import com.drarator.aurora.model.DomainException;
import com.drarator.aurora.model.SchedulingMessageRule;
import com.drarator.aurora.model.SchedulingRuleActionHandler;
import com.drarator.aurora.model.elements.calendar.CalendarException;
import com.drarator.aurora.model.elements.calendar.DailyRoutine;
import com.drarator.aurora.model.elements.calendar.Routine;
import com.drarator.aurora.util.AttributeValue;
import com.drarator.aurora.util.ConfigObject;
import com.drarator.aurora.util.Pair;
import com.drarator.aurora.util.ShaiCalendar;
import com.drarator.aurora.util.identifiers.Identifier;
import com.drarator.aurora.util.tracking.ChangeTracker;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Imports and declares a calendar element into the domain.
 */
public class CreateCalendar extends SchedulingMessageRule {
	/**
	 * Every constructor call overwrites this, so createRootCalendar works through the most
	 * recently constructed rule; calling it before any CreateCalendar has been constructed fails
	 * on a null reference.
	 */
	protected static CreateCalendar _instance;
	public static final String GUI_CREATE_CALENDAR_MSG = "GuiCreateCalendar";

	public CreateCalendar() {
		super(GUI_CREATE_CALENDAR_MSG);
		_instance = this;
	}

	/**
	 * @param rah
	 *            Imports a basic calendar object whose chronology spans all time and in which every minute is considered
	 *            working.
	 * @return the identifier of the newly created calendar
	 * @throws DomainException
	 */
	public static Identifier createRootCalendar(SchedulingRuleActionHandler rah) throws DomainException {
		return _instance.createCalendar(rah);
	}

	/**
	 * Creates a new calendar with default values.
	 * @throws DomainException
	 */
	protected Identifier createCalendar(SchedulingRuleActionHandler rah) throws DomainException {
		Identifier calendar = rah.createCalendar();

		rah.setProperty(calendar, "isVisible", Boolean.valueOf(true));

		rah.setProperty(calendar, "name", "24/7 Calendar");
		rah.setProperty(calendar, "description",
				"This is a basic calendar where every minute of every day is schedulable.");
		// Starting the counter at zero makes the first unnamed calendar created by fire become
		// "Calendar 1".
		rah.setProperty(calendar, "child count", Integer.valueOf(0));

		/* Default spans every day of the week, around the clock: */
		List<Integer> workdays = initDefaultWorkdays();
		List<Pair<Double, Double>> shifts = initDefaultShift();
		// This path uses fixed ShaiCalendar bounds, while fire takes the start_of_time and
		// end_of_time globals instead.
		List<Routine> routineList = initDefaultRoutine(new ShaiCalendar(1990, 0, 1),
				new ShaiCalendar(2058, 0, 1),
				workdays, shifts);
		rah.setProperty(calendar, "routines", routineList);
		return calendar;
	}

	@Override
	public void initialize(SchedulingRuleActionHandler rah, ConfigObject config) throws DomainException {

		Identifier calendar = createCalendar(rah);

		// Stored so that fire can find the root calendar and advance its child count when a
		// message has no name.
		rah.setGlobal("rootCalendarId", calendar);

		// The config receives the root calendar element itself, not only its identifier.
		config.setParam("rootCalendar", rah.getElement(calendar));
	}

	@Override
	@SuppressWarnings("unchecked")
	public void fire(SchedulingRuleActionHandler rah, AuroraMessage msg) throws DomainException {
		// extract the message parameters:
		String name = (String) msg.getField("name");
		String description = (String) msg.getField("description");
		List<AttributeValue> editList = (List<AttributeValue>) msg.getField("editList");

		// A missing workdays field means all seven days of the week.
		List<Integer> workdays = (List<Integer>) msg.getField("workdays");
		if (workdays == null) {
			workdays = initDefaultWorkdays();
		}
		List<Pair<Double, Double>> shifts = (List<Pair<Double, Double>>) msg.getField("shifts");
		if (shifts == null) {
			// A missing shifts field means one eight-hour shift starting at the baseline hour; for
			// example, a baseline of 28800 seconds gives the single pair (8.0, 8.0).
			shifts = initDefaultShift(getDayBaseline(rah), 8.0);
		}

		// Example: a root child count of 4 yields the name "Calendar 5" and stores 5 back on the
		// root, and a null count is treated as 0; the counter only advances for unnamed calendars,
		// so explicitly named ones use up no numbers.
		if (name == null || name.length() == 0) {
			/*
			 * try to come up with a default name
			 */
			Identifier rootCal = (Identifier) rah.getGlobal("rootCalendarId");
			Integer childCount = (Integer) rah.getPropertyValueSingle(rootCal, "child count");
			if (childCount == null) {
				childCount = 0;
			}
			int newCount = childCount.intValue() + 1;
			name = "Calendar " + newCount;
			rah.setProperty(rootCal, "child count", newCount);
		}
		if (description == null) {
			description = "";
		}

		// Create calendar instance and initialize fields:
		Identifier calendar = rah.createCalendar();
		rah.setProperty(calendar, "name", name);
		rah.setProperty(calendar, "description", description);

		// Create routine instance and initialize fields:

		List<Routine> routineList = initDefaultRoutine((ShaiCalendar) rah.getGlobal("start_of_time"),
				(ShaiCalendar) rah.getGlobal("end_of_time"),
				workdays, shifts);
		rah.setProperty(calendar, "routines", routineList);

		/*
		 * Send the insert message:
		 */
		AttributeValue[] fields = { new AttributeValue("uniqueName", calendar), new AttributeValue("properties",
				rah.getPropertyMap(calendar)) };
		// The insert carries the full property map taken after the routines are set, so it
		// includes name, description and routines together.
		rah.sendAuroraMessage("DomainInsertCalendar", fields);
		/*
		 * Send the edit messages:
		 */
		if (editList != null) {
			// Each editList entry becomes its own EditCalendar rule message naming the new
			// calendar, with action "edit" and the entry's attribute and value; all of them are
			// sent after the insert.
			for (AttributeValue prop : editList) {
				AttributeValue[] special = { new AttributeValue("name", calendar),
						new AttributeValue("property", prop.getAttribute()),
						new AttributeValue("action", "edit"),
						new AttributeValue("value", prop.getValue()) };
				rah.sendRuleMessage("EditCalendar", special);
			}

		}

		rah.returnValue(msg, calendar);

		ChangeTracker.getChangeTracker().closeOutPendingEvent();

	}

	/**
	 * Converts the calendar baseline in seconds to hours of the day.
	 */
	private double getDayBaseline(SchedulingRuleActionHandler rah) throws DomainException {
		// The baseline is read as a Long count of seconds; whole hours and whole minutes are kept
		// and leftover seconds are dropped, e.g. 30630 gives hours 8, minutes (510.5 − 480) cast
		// to 30, result 8.5.
		Long baseline = (Long) rah.getGlobal("calendarBaseline");
		
		//clunky...
		int baselineHours = (int) (baseline / 60.0 / 60.0);
		int baselineMinutes = (int) ((baseline / 60.0) - (baselineHours * 60.0));
		return baselineHours + (baselineMinutes / 60.0);
	}

	protected List<Routine> initDefaultRoutine(ShaiCalendar start, ShaiCalendar end, List<Integer> workdays,
			List<Pair<Double, Double>> shifts) {
		// One Routine covers the whole span from start to end.
		Routine defaultRoutine = new Routine(start, end);

		// Set shift:
		DailyRoutine dailyRoutine = new DailyRoutine();
		try {
			int counter = 1;
			for (Pair<Double, Double> shift : shifts) {
				// Shifts are named "shift 1", "shift 2" and so on in list order; each Pair is a
				// start hour and a length in hours, as built by initDefaultShift.
				dailyRoutine.addShift(shift.getFirst(), shift.getSecond(), "shift " + counter++);
			}

			// Set default weekly routine:
			for (Integer workDay : workdays) {
				// The same DailyRoutine instance is set for every listed weekday, so all workdays
				// get identical shifts; an empty workdays list leaves the routine with no daily
				// routine at all.
				defaultRoutine.setDailyRoutineForWeekday(workDay, dailyRoutine);
			}
		} catch (CalendarException e) {
			// the supplied shifts or weekdays were rejected by the calendar model
			throw new IllegalArgumentException(e);
		}

		// Assemble and set routine list
		List<Routine> routineList = new ArrayList<Routine>(1);
		routineList.add(defaultRoutine);
		return routineList;
	}

	/**
	 * Uses the java.util.Calendar weekday constants, Sunday through Saturday.
	 */
	protected List<Integer> initDefaultWorkdays() {
		List<Integer> workdays = new ArrayList<Integer>(7);
		workdays.add(Calendar.SUNDAY);
		workdays.add(Calendar.MONDAY);
		workdays.add(Calendar.TUESDAY);
		workdays.add(Calendar.WEDNESDAY);
		workdays.add(Calendar.THURSDAY);
		workdays.add(Calendar.FRIDAY);
		workdays.add(Calendar.SATURDAY);
		return workdays;
	}

	protected List<Pair<Double, Double>> initDefaultShift() {
		// The default covers the whole day: a single shift starting at hour 0.0 and lasting 24.0
		// hours.
		return initDefaultShift(0.0, 24.0);
	}

	protected List<Pair<Double, Double>> initDefaultShift(double startTime, double shiftLen) {
		List<Pair<Double, Double>> shifts = new ArrayList<Pair<Double, Double>>(1);
		shifts.add(new Pair<Double, Double>(startTime, shiftLen));
		return shifts;
	}
}
