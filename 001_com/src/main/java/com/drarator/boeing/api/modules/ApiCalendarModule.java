package com.drarator.boeing.api.modules;

import com.drarator.aurora.domain.api.helpers.CalendarDailyRoutine;
import com.drarator.aurora.domain.api.helpers.CalendarRoutine;
import com.drarator.aurora.domain.api.impl.AuroraInterfaceImpl;
import com.drarator.aurora.model.elements.calendar.DailyRoutine;
import com.drarator.aurora.model.elements.calendar.Routine;
import com.drarator.aurora.ui.logic.GuiFacade;
import com.drarator.aurora.ui.logic.SchedulingGuiDataModel;
import com.drarator.aurora.ui.logic.element.GuiModelElementWrapper;
import com.drarator.aurora.ui.logic.element.HolidaySetWrapper;
import com.drarator.aurora.ui.logic.element.SchedulingCalendarWrapper;
import com.drarator.aurora.util.Pair;
import com.drarator.aurora.util.ShaiCalendar;
import com.drarator.aurora.util.identifiers.Identifier;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class ApiCalendarModule extends AbstractApiModule {

	public ApiCalendarModule(AuroraInterfaceImpl client) {
		super(client);
	}

	/** holidays */
	
	/**
	 * Gets the Default Holiday Set, creating it if it doesn't exist.
	 * 
	 * @return The Default HolidaySet (create if needed)
	 */
	public Identifier getDefaultHolidaySet() {
		SchedulingGuiDataModel dataModel = GuiFacade.getGuiDataModel();
		
		// When several holiday sets exist, the first one in the model is treated as the default.
		List<GuiModelElementWrapper> allHolidaySets = dataModel.getElementsOfType("holiday_set");
		
		//grab the first one we have, else make a new one
		if (allHolidaySets.size() > 0) {
			return allHolidaySets.get(0).getId();
		} else {
			// A missing set is created under the name "Default", so calling this method can change
			// the model.
			Identifier newHolidaySet = getNetworkedApi().createHolidaySet("Default");
			return newHolidaySet;
		}
	}

	public void addHolidays(List<ShaiCalendar> holidays) {
		addHolidays(getDefaultHolidaySet(), holidays);
	}

	public void addHolidays(Identifier holidaySet, List<ShaiCalendar> holidays) {
		AuroraInterfaceImpl api = getNetworkedApi();
		
		for (ShaiCalendar holiday : holidays) {
			api.addHolidayToSet(holidaySet, holiday.getDate());
		}
	}

	public void removeHolidays(List<ShaiCalendar> holidays) {
		removeHolidays(getDefaultHolidaySet(), holidays);
	}

	/**
	 * Does nothing at present; holidays passed here stay in the set.
	 */
	public void removeHolidays(Identifier holidaySet, List<ShaiCalendar> holidays) {
		//TODO support holiday set editing
	}

	/**
	 * Create a new calendar from a list of days and a list of shifts, defined as
	 * starting and ending times, measured in hours after midnight.
	 * 
	 * Example shift structure: [[8, 12], [13, 17]] creates two shifts, one from 8am to noon and one
	 * from 1pm to 5pm
	 */
	public Identifier createCalendarFromDayList(String calName,
			  									List<Integer> workdays,
			  									List<Pair<Double, Double>> shiftTimesHours) {
		// Duplicate day numbers fall away in the HashSet; e.g. [2, 2, 3] yields days 2 and 3.
		return createCalendar(calName, new HashSet<Integer>(workdays), shiftTimesHours);
	}

	public Identifier createCalendar(String calName,
									 Set<Integer> workdays,
									 List<Pair<Double, Double>> shiftTimesHours) {
		
		// The new calendar is linked to the default holiday set, which is created if none exists.
		Identifier newCalendar = getNetworkedApi().createCalendar(calName, getDefaultHolidaySet());
		getNetworkedApi().setCalendarRoutine(newCalendar, buildRoutine(workdays, shiftTimesHours));
		return newCalendar;
	}
	
	protected CalendarRoutine buildRoutine(Set<Integer> workdays,
										   List<Pair<Double, Double>> shiftTimesHours) {
		CalendarRoutine routine = new CalendarRoutine();
		// One daily schedule object is shared by every workday, so all listed days get identical
		// shifts.
		CalendarDailyRoutine workSchedule = new CalendarDailyRoutine();
		
		for (Pair<Double, Double> shift : shiftTimesHours) {
			double startHours = shift.first;
			double endHours = shift.second;
			
			double durationHours = endHours - startHours;
			
			// A shift whose end is before its start is kept with zero length instead of being
			// dropped.
			if (durationHours < 0) {
				durationHours = 0;
			}
			
			// Hours become whole seconds; e.g. shift [8.5, 12] starts at 30600 s and lasts 3.5 h =
			// 12600 s.
			double startSecs = startHours * 60 * 60;
			double durationSecs = durationHours * 60 * 60;

			workSchedule.addShift((int) Math.round(startSecs), (int) Math.round(durationSecs));
		}
		
		for (Integer workday : workdays) {
			// Day numbers are 1-based and index Day.values(); 0 or a number above the enum count
			// throws ArrayIndexOutOfBoundsException.
			int dayIndex = workday - 1;
			CalendarRoutine.Day day = CalendarRoutine.Day.values()[dayIndex];
			routine.set(day, workSchedule);
		}

		return routine;
	}
	
	public List<ShaiCalendar> getHolidays(ShaiCalendar startDate, ShaiCalendar endDate) {
		return getHolidays(getDefaultHolidaySet(), startDate, endDate);
	}

	public List<ShaiCalendar> getHolidays(Identifier holidaySetId, ShaiCalendar startDate, ShaiCalendar endDate) {
		HolidaySetWrapper holidaySet = GuiFacade.getGuiDataModel().getHolidaySetElement(holidaySetId);
		
		if (holidaySet == null) {
			return new ArrayList<>(0); //no set, no holidays
		}
		
		//validate date
		if (!startDate.before(endDate)) {
			endDate = startDate;
		}
		
		// The cutoff is one day after the end so that the end date is included in the loop.
		ShaiCalendar cutoff = endDate.getRelativeDay(1.0, true);//end is inclusive
		List<ShaiCalendar> holidays = new ArrayList<>();
		//search range for holidays
		for (ShaiCalendar curr=startDate; curr.before(cutoff); curr=curr.getRelativeDay(1.0, true)) {
			// Both actual holidays and observed holidays are included.
			if (holidaySet.isHoliday(curr) || holidaySet.isHolidayObserved(curr)) {
				holidays.add(curr);
			}
		}
		
		return holidays;
	}

	public List<Pair<Double, Double>> getShiftSched(String calName, Integer day) {
		return getShiftSched(lookupCalendarByName(calName), day);
	}

	public List<Pair<Double, Double>> getShiftSched(Identifier calendar, Integer day) {
		return getShiftSched(GuiFacade.getGuiDataModel().getCalendarElement(calendar), day);
	}
	
	/**
	 * Get the shift schedule (the shifts that are productive) for a
	 * calendar on a specified day
	 * 
	 * @param calendar Calendar to search
	 * @param day Day to check
	 * @return List of productive shift periods on the specified day, given as
	 * pairs (start, end).
	 */
	public List<Pair<Double, Double>> getShiftSched(SchedulingCalendarWrapper calendar, Integer day) {
		if (calendar == null) {
			return new ArrayList<>(0);
		}
		
		// Only the first routine of the calendar is read; a calendar without routines throws here.
		Routine routine = calendar.getRoutines().get(0);
		DailyRoutine dailyRoutine = routine.getDailyRoutineForWeekday(day);
		
		List<DailyRoutine.Shift> shifts = dailyRoutine.getShifts();
		
		// Start and end values are copied unchanged from the shift, so they keep that shift's
		// units.
		List<Pair<Double, Double>> workPeriods = new ArrayList<>(shifts.size());
		
		for (DailyRoutine.Shift shift : shifts) {
			workPeriods.add(new Pair<>(shift.getStart(), shift.getEnd()));
		}
		
		return workPeriods;
	}
	

	/** LOOKUP HELPERS NEEDED FROM OUTSIDE */
	
	public SchedulingCalendarWrapper lookupCalendarByName(String name) {
		SchedulingGuiDataModel dataModel = GuiFacade.getGuiDataModel();
		//TODO improve lookup
		List<GuiModelElementWrapper> els = dataModel.getElementsOfType("calendar");
		for (GuiModelElementWrapper calEl : els) {
			if (calEl.getName().equals(name)) {
				return (SchedulingCalendarWrapper) calEl;
			}
		}
		
		return null;
	}
}
