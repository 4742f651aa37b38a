/*
 * Loads one calendar's shifts and exception days, either by running a stored procedure on the CMAD
 * connection and then reading two temporary tables, or, when
 * CmadIntegrationManager.FAKE_CMAD_FOR_DEBUGGING is set, from built-in test data. Both paths end
 * in constructDetailedCalendar, which drops rows for other calendars, sorts shifts by shift ID and
 * folds each break into the nearest real shift before it. The procedure call, both reads and the
 * commit share one connection, so they succeed or roll back together. Rows become objects through
 * createShift and createException, which turn "HHMM" start times into fractional hours and "Y"/"N"
 * flags into booleans.
 */
package com.drarator.boeing.interfaces.cmad.calendars;

import com.drarator.aurora.util.AuroraUtil;
import com.drarator.aurora.util.ShaiCalendar;
import com.drarator.boeing.interfaces.cmad.CmadDatabaseConnectionFactory;
import com.drarator.boeing.interfaces.cmad.CmadDatabaseUtil;
import com.drarator.boeing.interfaces.cmad.CmadIntegrationManager;
import com.dordelio.database.DatabaseConnection;
import com.dordelio.database.DatabaseStatement;
import com.dordelio.database.format.DatabaseResultFormat;
import com.dordelio.database.format.DatabaseResultFormatList;
import com.dordelio.database.format.DatabaseResultFormatRow;

import java.sql.Date;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class CmadCalendarAccessor {
	
	public static final boolean DEBUG_CALENDAR_ACCESSOR = true;
	
	/**
	 * Returns null after rolling back, printing and reporting to CmadIntegrationManager on any
	 * failure, so callers must check for null; either holiday bound may be null.
	 */
	public DetailedCalendarDefinition requestCalendarDetails(String programName, CalendarDefinition calendar, ShaiCalendar holidayStart, ShaiCalendar holidayEnd) {
		
		if (CmadIntegrationManager.FAKE_CMAD_FOR_DEBUGGING)
			return constructTestData(calendar, holidayStart, holidayEnd);
		
		List<CmadCalendarShift> shiftResults = null;
		List<CmadCalendarException> exceptionResults = null;
		
		// A null bound stays null, so the procedure gets an SQL NULL for that parameter.
		Date dbHolidayStart = holidayStart == null ? null : new Date(holidayStart.getTimeInMillis());
		Date dbHolidayEnd = holidayEnd == null ? null : new Date(holidayEnd.getTimeInMillis());
		
		DatabaseConnection connection = null;
		
		try {
			System.out.println("\tbounds = " + dbHolidayStart + "-" + dbHolidayEnd);
			connection = CmadDatabaseConnectionFactory.getCmadDatabaseConnection(); 
			// The four arguments fill the four placeholders of FUNCTION_CALL in order: program
			// name, calendar name, start bound, end bound.
			DatabaseStatement statement = new DatabaseStatement(FUNCTION_CALL, programName, calendar.getName(), dbHolidayStart, dbHolidayEnd);
			// The procedure runs first on this connection, so the two SELECTs below read the
			// temporary tables in the state it leaves them.
			connection.sqlUpdate(statement);
			
			// A null target keeps every row; filtering by calendar happens later in
			// constructDetailedCalendar, which logs the rows it drops.
			shiftResults = getCalendarShifts(connection, null);
			exceptionResults = getCalendarExceptions(connection, null);
			System.out.println("\tReceived " + shiftResults.size() + " shifts and " + exceptionResults.size() + " calendar exceptions");
			connection.commit();
			
		} catch (Exception e) {
			// The connection is null if the factory threw; a failed rollback is only printed, so
			// the first error is still the one reported.
			if (connection != null)
				try {
					connection.rollback();
				} catch (SQLException e1) {
					e1.printStackTrace();
				}
			e.printStackTrace();
			CmadIntegrationManager.reportCmadError("querying CMAD for detailed calendar information for " + calendar.getName(), e.toString());
			return null;
		}
		
		return constructDetailedCalendar(calendar, shiftResults, exceptionResults);
	}
	
	/**
	 * Reads every row through CmadShiftDataFormat; with a non-null targetId, keeps only shifts
	 * whose calendar ID matches and logs how many matched.
	 */
	public List<CmadCalendarShift> getCalendarShifts(DatabaseConnection connection, Integer targetId) throws SQLException {
		List<CmadCalendarShift> shifts = (List<CmadCalendarShift>) connection.sqlQuery(SHIFT_QUERY_STATEMENT).getObject(CmadShiftDataFormat);
		if (targetId == null)
			return shifts;
		
		List<CmadCalendarShift> shiftsForTarget = new ArrayList<CmadCalendarShift>();
		for (CmadCalendarShift shift : shifts)
			if (shift.getCalendarId() == targetId)
				shiftsForTarget.add(shift);
		
		System.out.println(shiftsForTarget.size() + " of " + shifts.size() + " applicable to " + targetId);
		return shiftsForTarget;
	}
	
	
	/**
	 * Same as getCalendarShifts for exception rows; the Integer target is unboxed against the int
	 * calendar ID, so the match is by value.
	 */
	public List<CmadCalendarException> getCalendarExceptions(DatabaseConnection connection, Integer targetId) throws SQLException {
		List<CmadCalendarException> exceptions = (List<CmadCalendarException>) connection.sqlQuery(CAL_EXCEPTION_QUERY_STATEMENT).getObject(CmadExceptionDataFormat);
		if (targetId == null)
			return exceptions;
		
		List<CmadCalendarException> exceptionsForTarget = new ArrayList<CmadCalendarException>();
		for (CmadCalendarException exception : exceptions)
			if (exception.getCalendarId() == targetId)
				exceptionsForTarget.add(exception);
		
		System.out.println(exceptionsForTarget.size() + " of " + exceptions.size() + " applicable to " + targetId);
		return exceptionsForTarget;
	}
	
	/**
	 * Both lists must be non-null; they are only read, and the result gets new lists holding only
	 * rows for basicDefinition's calendar ID.
	 */
	public DetailedCalendarDefinition constructDetailedCalendar(CalendarDefinition basicDefinition, List<CmadCalendarShift> shiftResults, List<CmadCalendarException> exceptionResults) {
		// parse shifts results
		List<CmadCalendarShift> validShifts = new ArrayList<CmadCalendarShift>(shiftResults.size());
		List<CmadCalendarException> validExceptions = new ArrayList<CmadCalendarException>(exceptionResults.size());
		
		for (CmadCalendarShift shift : shiftResults) {
			if (shift.getCalendarId() == basicDefinition.getCalendarId())
				validShifts.add(shift);
			else
				System.out.println("Received unexpected shift " + shift.getName() + " (belongs to calendar " + shift.getCalendarId() + ", not " + basicDefinition.getCalendarId());
		}
		
		// sort by shift ID, with each real shift placed before the breaks that share its ID
		Collections.sort(validShifts, new Comparator<CmadCalendarShift>() {

			@Override
			public int compare(CmadCalendarShift o1, CmadCalendarShift o2) {
				// Collections.sort is stable, so breaks with the same ID keep their input order:
				// calendar 0's test breaks at 0800, 1400, 1200 and 1000 stay in that order after
				// "shift 1".
				int shift1 = o1._shiftId, shift2 = o2._shiftId;
				if (shift1 == shift2) {
					// break shifts come after real shifts
					if (!o1.isBreak() && o2.isBreak())
						return -1;
					if (!o2.isBreak() && o1.isBreak())
						return 1;
					return 0;
				}
				if (shift1 < shift2)
					return -1;
				return 1;
			}
			
		});
		
		// now associate all of the breaks with their real shifts
		Set<CmadCalendarShift> toRemove = new HashSet<CmadCalendarShift>();
		// Carries across IDs, so a break whose ID has no real shift joins the last real shift with
		// a lower ID.
		CmadCalendarShift currRealShift = null;
		for (CmadCalendarShift shift : validShifts) {
			if (shift.isBreak()) {
				// A break sorted before every real shift is only logged; it stays in validShifts
				// as a break entry.
				if (currRealShift == null) {
					System.out.println("WARNING: expected first shift to be a real shift. Cannot process break " + shift);
					continue;
				}
				currRealShift.addBreak(shift);
				// Breaks are removed after the loop so the list is not changed while it is
				// iterated.
				toRemove.add(shift);
			}
			else {
				currRealShift = shift;
			}
		}
		validShifts.removeAll(toRemove);
		
		// Exceptions are filtered but kept in input order.
		for (CmadCalendarException exception : exceptionResults) {
			if (exception.getCalendarId() == basicDefinition.getCalendarId())
				validExceptions.add(exception);
			else
				System.out.println("Received unexpected calendar exception " + exception.getDescription() + " on " + exception.getExceptionDate() + " (belongs to calendar " + exception.getCalendarId() + ", not " + basicDefinition.getCalendarId());
		}
		
		DetailedCalendarDefinition detailedCal = new DetailedCalendarDefinition();
		detailedCal.setCalendarDefinition(basicDefinition);
		detailedCal.setExceptions(validExceptions);
		detailedCal.setShifts(validShifts);
		return detailedCal;
	}
	
	/**
	 * Calendar IDs 0 to 5 get hand-made shifts that test breaks listed before their shift, breaks
	 * sharing an ID and shifts running past midnight; other IDs get evenly split shifts. All are
	 * passed through constructDetailedCalendar like database rows.
	 */
	protected DetailedCalendarDefinition constructTestData(CalendarDefinition calendar, ShaiCalendar holidayStart, ShaiCalendar holidayEnd) {
		List<CmadCalendarShift> shifts = new ArrayList<CmadCalendarShift>();
		
		if (calendar.getCalendarId() == 0) {
			shifts.add(createShift(1, calendar.getCalendarId(), "break 1 shift 1", "0800", 30, true)); // out of order
			shifts.add(createShift(1, calendar.getCalendarId(), "shift 1", "0700", 480, false)); // 0700 - 1500
			
			shifts.add(createShift(1, calendar.getCalendarId(), "break 1 shift 1", "1400", 30, true));
			shifts.add(createShift(1, calendar.getCalendarId(), "break 1 shift 1", "1200", 30, true));
			shifts.add(createShift(1, calendar.getCalendarId(), "break 1 shift 1", "1000", 30, true));
		}

		else if (calendar.getCalendarId() == 1) {
			// Listed before its real shift with ID 0; the sort moves it after "shift 3", which
			// then owns it.
			shifts.add(createShift(0, calendar.getCalendarId(), "break 1 shift 3", "0000", 60, true)); // 0000 - 0100 break
			
			shifts.add(createShift(1, calendar.getCalendarId(), "break 1 shift 1", "0800", 30, true));
			shifts.add(createShift(1, calendar.getCalendarId(), "shift 1", "0700", 480, false)); // 0700 - 1500
			shifts.add(createShift(0, calendar.getCalendarId(), "shift 3", "2300", 120, false)); // 2300 - 0100
			shifts.add(createShift(2, calendar.getCalendarId(), "shift 0", "0400", 60, false)); // 0400 - 0500
		}

		else if (calendar.getCalendarId() == 2) {
			shifts.add(createShift(0, calendar.getCalendarId(), "shift 3", "2300", 480, false)); // 2300 - 0700
			shifts.add(createShift(0, calendar.getCalendarId(), "break 1 shift 3", "0200", 60, true)); // 0200 - 0300 break
			
			shifts.add(createShift(1, calendar.getCalendarId(), "break 1 shift 1", "0800", 30, true));
			shifts.add(createShift(1, calendar.getCalendarId(), "shift 1", "0700", 480, false)); // 0700 - 1500
			shifts.add(createShift(2, calendar.getCalendarId(), "shift 0", "0400", 60, false)); // 0400 - 0500
		}
			
		else if (calendar.getCalendarId() == 3) {
			shifts.add(createShift(0, calendar.getCalendarId(), "shift 3", "2300", 24, false)); // 2300 - 2324
			shifts.add(createShift(1, calendar.getCalendarId(), "shift 1", "2330", 30, false)); // 2330 - 0000
		}

		else if (calendar.getCalendarId() == 4) {
			shifts.add(createShift(0, calendar.getCalendarId(), "shift 1", "0530", 510, false)); // 0530 - 1400
			shifts.add(createShift(1, calendar.getCalendarId(), "shift 2", "1400", 510, false)); // 1400 - 2230
			shifts.add(createShift(2, calendar.getCalendarId(), "shift 3", "2230", 390, false)); // 2230 - 0500
			
			shifts.add(createShift(0, calendar.getCalendarId(), "shift 1 lunch", "1030", 30, true)); // 1030 - 1100
			shifts.add(createShift(1, calendar.getCalendarId(), "shift 2 lunch", "1900", 30, true)); // 1900 - 1930
			shifts.add(createShift(2, calendar.getCalendarId(), "shift 3 lunch", "0100", 30, true)); // 0100 - 0130
		}
		
		else if (calendar.getCalendarId() == 5) {
			shifts.add(createShift(0, calendar.getCalendarId(), "shift 1", "0530", 510, false)); // 0530 - 1400
			shifts.add(createShift(1, calendar.getCalendarId(), "shift 2", "1400", 510, false)); // 1400 - 2230
			shifts.add(createShift(2, calendar.getCalendarId(), "shift 3", "2230", 90, false)); // 2230 - 0000
			shifts.add(createShift(3, calendar.getCalendarId(), "shift 4", "0100", 90, false)); // 0100 - 0230
			
			shifts.add(createShift(0, calendar.getCalendarId(), "shift 1 lunch", "1030", 30, true)); // 1030 - 1100
			shifts.add(createShift(1, calendar.getCalendarId(), "shift 2 lunch", "1900", 30, true)); // 1900 - 1930
		}

		else {
			// generic shift creation
			// assumes that all shifts are split evenly and the day begins at midnight
			double shiftLength = 24.0 / calendar.getShiftCount();
			// In hours; subtracted from each shift so it ends half an hour before the next begins.
			// With a shift count of 3: starts 0, 8 and 16 give "0000", "0800" and "1600", each 450
			// minutes long. A count of 0 gives no shifts.
			double breakLength = 0.5;
			for (int index = 0; index < calendar.getShiftCount(); index++) {
				String shiftName = "CMAD shift " + (index + 1);
				// create start time
				double startTime = shiftLength * index;
				int startTimeHours = (int) Math.floor(startTime);
				// Minutes are truncated to an int, not rounded.
				String startTimeStr = String.format("%02d%02d", startTimeHours, (int) ((startTime - startTimeHours) * 60.0));
				
				shifts.add(createShift(index, calendar.getCalendarId(), shiftName, startTimeStr, (int) ((shiftLength - breakLength) * 60.0), false));
			}
		}
		
		List<CmadCalendarException> exceptions = new ArrayList<CmadCalendarException>();
		// Exception IDs 0 and 1 go to the two bound dates, which may be null; the loop below goes
		// on from ID 2.
		exceptions.add(createException(0, calendar.getCalendarId(), "Y", holidayStart, "start holiday"));
		exceptions.add(createException(1, calendar.getCalendarId(), "N", holidayEnd, "end exception"));
		
		// Adds 18 exceptions for days 2 to 19; DAY_OF_WEEK runs 1 to 7, so minus 1 indexes a
		// work-day array that must have at least 7 entries.
		for (int index = 2; index < 20; index++) {
			ShaiCalendar day = new ShaiCalendar(2009, 8, index);
			String isException = calendar.getWorkDayArray()[day.get(Calendar.DAY_OF_WEEK) - 1] ? "Y" : "N";
			exceptions.add(createException(index, calendar.getCalendarId(), isException, day, "auto gen exception " + index)); 
		}
		
		DetailedCalendarDefinition detailedDef = constructDetailedCalendar(calendar, shifts, exceptions);
		return detailedDef;
	}
	
	/**
	 * Any flag other than "Y", null included, is logged if not "N" and becomes false; exceptionId
	 * only appears in the log message.
	 */
	protected static CmadCalendarException createException(int exceptionId, int calendarId, String isHolidayStr, ShaiCalendar exceptionDate, String description) {
		if (!"Y".equals(isHolidayStr) && !"N".equals(isHolidayStr))
			System.out.println("Received unexpected string for isHoliday: '" + isHolidayStr + "' on exception " + exceptionId);
		
		boolean isHoliday = "Y".equals(isHolidayStr);
		return new CmadCalendarException(calendarId, isHoliday, exceptionDate, description);
	}
	
	/**
	 * Pads to four characters, then reads the first two as hours and all the rest as minutes:
	 * "730" becomes "0730", giving 7.5 hours, and 480 minutes gives 8.0 hours. A part that
	 * AuroraUtil.isInteger rejects becomes "00" with a warning; a null start string throws.
	 */
	protected static CmadCalendarShift createShift(int shiftId, int calendarId, String name, String startTimeStr, int minutesDuration, boolean isBreak) {
		double hoursDuration = minutesDuration / 60.0;
		
		while (startTimeStr.length() < 4)
			startTimeStr = "0" + startTimeStr;
		
		double startTime = 0.0;
		
		String hoursStartStr = startTimeStr.substring(0, 2);
		if (!AuroraUtil.isInteger(hoursStartStr)) {
			System.out.println("Poorly formatted shift start string " + startTimeStr + " on shift " + shiftId);
			hoursStartStr = "00";
		}
		
		String minuteStartStr = startTimeStr.substring(2);
		if (!AuroraUtil.isInteger(minuteStartStr)) {
			System.out.println("Poorly formatted shift start string " + startTimeStr + " on shift " + shiftId);
			minuteStartStr = "00";
		}
		
		startTime = Integer.parseInt(hoursStartStr);
		startTime += Integer.parseInt(minuteStartStr) / 60.0;
		
		return new CmadCalendarShift(calendarId, shiftId, name, startTime, hoursDuration, isBreak);
	}
	
	
	/**
	 * SELECT * is read by position: shift ID, calendar ID, name, "HHMM" start, minutes, break
	 * flag; changing the table's column order breaks the mapping.
	 */
	private static final DatabaseResultFormat CmadShiftDataFormat = new DatabaseResultFormatList(new DatabaseResultFormatRow() {

		@Override
		public Object getResultRow(ResultSet resultSet) throws SQLException {
			int shiftId = CmadDatabaseUtil.getInteger(resultSet, 1);
			int calendarId = CmadDatabaseUtil.getInteger(resultSet, 2);
			String name = CmadDatabaseUtil.getString(resultSet, 3);
			String startTimeStr = CmadDatabaseUtil.getString(resultSet, 4);
			int minutesDuration = CmadDatabaseUtil.getInteger(resultSet, 5);
			boolean isBreak = CmadDatabaseUtil.getBoolean(resultSet, 6);
			
			CmadCalendarShift shift = createShift(shiftId, calendarId, name, startTimeStr, minutesDuration, isBreak);
			System.out.println(shift);
			return shift;
		}
	});
	
	/**
	 * Columns by position: exception ID, calendar ID, "Y"/"N" holiday flag, date, description.
	 */
	private static final DatabaseResultFormat CmadExceptionDataFormat = new DatabaseResultFormatList(new DatabaseResultFormatRow() {

		@Override
		public Object getResultRow(ResultSet resultSet) throws SQLException {
			int exceptionId = CmadDatabaseUtil.getInteger(resultSet, 1);
			int calendarId = CmadDatabaseUtil.getInteger(resultSet, 2);
			String isHoliday = CmadDatabaseUtil.getString(resultSet, 3);
			ShaiCalendar date = CmadDatabaseUtil.getShaiCalendar(resultSet, 4);
			String description = CmadDatabaseUtil.getString(resultSet, 5);
			
			CmadCalendarException exception = createException(exceptionId, calendarId, isHoliday, date, description);
			return exception;
		}
	});
	
	/**
	 * Must be run before the two queries below, on the same connection.
	 */
	private static final String FUNCTION_CALL = "CALL AuroraPackage.GetCalendar(?, ?, ?, ?)";
	private static final DatabaseStatement SHIFT_QUERY_STATEMENT = new DatabaseStatement("SELECT * FROM AuroraCalendarShiftTemp");
	private static final DatabaseStatement CAL_EXCEPTION_QUERY_STATEMENT = new DatabaseStatement("SELECT * FROM AuroraCalendarExceptionTemp");
}
