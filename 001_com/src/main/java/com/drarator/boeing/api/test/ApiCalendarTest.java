/*
 * Interactive console test of the calendar module. It creates a calendar with workdays 2, 4 and 6
 * and two shifts, adds four holidays, and reads back the shift schedule for 2 to create a second
 * calendar from it. It then lists the holidays found between two search dates. Each stage waits
 * for the user to press return.
 */
package com.drarator.boeing.api.test;

import com.drarator.aurora.util.Pair;
import com.drarator.aurora.util.ShaiCalendar;
import com.drarator.aurora.util.identifiers.Identifier;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class ApiCalendarTest extends ApiTestAbstract {

	public static void main(String[] args) {
		new ApiCalendarTest();
	}
	
	/**
	 * Both flags are passed to ApiTestAbstract, whose constructor is expected to drive the test.
	 */
	public ApiCalendarTest() {
		super(true, true);
	}

	@Override
	protected void performTest() {
		System.out.println("Hit return to create a calendar and some holidays");
		_scanner.nextLine();
		
		Set<Integer> workdays = new HashSet<Integer>();
		workdays.add(2);
		workdays.add(4);
		workdays.add(6);
		
		// shift hours have a start then an end
		List<Pair<Double, Double>> shiftTimesHours = new ArrayList<Pair<Double, Double>>();
		// The two shifts are 8 and 2 hours long, 10 hours in total for each workday.
		shiftTimesHours.add(new Pair<Double, Double>(8d, 16d));
		shiftTimesHours.add(new Pair<Double, Double>(18d, 20d));

		Identifier cal1 = _api.getCalendarModule().createCalendar("My Calendar", workdays, shiftTimesHours);
		List<ShaiCalendar> holidays = new ArrayList<ShaiCalendar>();
		holidays.add(new ShaiCalendar(2020, 0x01, 0x0F));
		holidays.add(new ShaiCalendar(2020, 0x02, 0x0F));
		holidays.add(new ShaiCalendar(2020, 0x03, 0x0F));
		holidays.add(new ShaiCalendar(2020, 0x04, 0x0F));
		
		_api.getCalendarModule().addHolidays(holidays);
		// Uses 2, a member of the workday set, so the copy comes from a day that was given shifts.
		List<Pair<Double, Double>> copiedShiftTimes = _api.getCalendarModule().getShiftSched(cal1, 2);
		_api.getCalendarModule().createCalendar("My Calendar 2", workdays, copiedShiftTimes);
		
		ShaiCalendar holidaySearchStart = new ShaiCalendar(2020, 0, 1);
		ShaiCalendar holidaySearchEnd = new ShaiCalendar(2020, 6, 1);
		List<ShaiCalendar> holidayList = _api.getCalendarModule().getHolidays(holidaySearchStart, holidaySearchEnd);
		
		System.out.println("Holidays:");
		for (ShaiCalendar holiday : holidayList) {
			System.out.println("\t" + holiday.standardFormat());
		}
		
		System.out.println("Hit return to complete test");
		_scanner.nextLine();
		
	}

}
