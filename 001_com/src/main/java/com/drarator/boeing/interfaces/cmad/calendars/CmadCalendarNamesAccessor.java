package com.drarator.boeing.interfaces.cmad.calendars;

import com.drarator.aurora.util.ShaiCalendar;
import com.drarator.boeing.interfaces.cmad.CmadDatabaseConnectionFactory;
import com.drarator.boeing.interfaces.cmad.CmadDatabaseUtil;
import com.drarator.boeing.interfaces.cmad.CmadIntegrationManager;
import com.dordelio.database.DatabaseConnection;
import com.dordelio.database.DatabaseStatement;
import com.dordelio.database.format.DatabaseResultFormat;
import com.dordelio.database.format.DatabaseResultFormatList;
import com.dordelio.database.format.DatabaseResultFormatRow;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.LinkedList;
import java.util.List;

/** 
 * This class is used to access the names for all of the calendars associated
 * with a given program. This package will retrieve the calendar information,
 * but will not parse the information (other than to package it into 
 * CalendarDefinition instances)
 * 
 */
public class CmadCalendarNamesAccessor {
    
    
    /*
	 * In order to test calendar import pathways while CMAD is not available,
	 * we will create a mocked-up set of calendar names.
	 */
    public static int NUM_TEST_INSTANCES = 10;
    
  
    /**
	 * This will request the basic names, IDs, and owner names for all 
	 * calendars associated with the specified program.
	 *   
	 * @param program
	 * @return - List<CalendarDefinition> containing a CalendarDefinition for 
	 * 	each calendar associated with the program.
	 */
	public List<CalendarDefinition> requestCalendarNames(String program){

		// When the debug flag is set no connection is opened at all and the program name is only
		// used to label the generated calendars.
		if (CmadIntegrationManager.FAKE_CMAD_FOR_DEBUGGING) {
			return constructTestData(program);
		}
		
		// Starts empty so any failure below still returns an empty list rather than null; callers
		// such as runCalendarNameQuery call size() on it.
		List<CalendarDefinition> results = new LinkedList<CalendarDefinition>();
		
		DatabaseConnection c = null;
		try {
			c = CmadDatabaseConnectionFactory.getCmadDatabaseConnection();
			
			// The stored procedure call must run before the query, because the query reads
			// AuroraCalendarTemp, which this call is expected to fill for the given program on the
			// same connection.
			c.sqlUpdate(new DatabaseStatement(FUNCTION_CALL, program));
			
			results = getCalendars(c);
			
			// Commit only after the rows have been read, so the temporary table contents are still
			// visible to the select above.
			c.commit();
			
		}catch (Exception e){
			// The connection may be null if obtaining it threw; rollback is attempted only when it
			// exists, and its own failure is printed without hiding the original error.
			if (c != null) {
				try {
					c.rollback();
				} catch (SQLException e1) {
					e1.printStackTrace();
				}
			}
			e.printStackTrace();
			CmadIntegrationManager.reportCmadError("querying CMAD for calendar names",
					e.toString());

		} finally {
			if (c != null) {
				try {
					c.close();
				} catch (Exception e2) {
					e2.printStackTrace();
				}
			}
		}
		
		return results; 
	}
	
    
    /**
     * Returns whatever the list format builds, one CalendarDefinition per row of the temp table;
     * the connection is left open and uncommitted for the caller.
     */
    public List<CalendarDefinition> getCalendars(DatabaseConnection c) throws SQLException {
		return (List<CalendarDefinition>) c.sqlQuery(QUERY_STATEMENT).getObject(CmadCalendarNameDataFormat);
	}
	
	/**
	 * For testing purposes we will create a batch of "valid" calendar definitions.
	 * These won't actually be limited to valid calendars -- they will include
	 * lots of options, such as multiple shifts, so we can test lots of different 
	 * types of calendars.
	 * 
	 * @param program
	 * @return
	 */
	protected List <CalendarDefinition> constructTestData(String program) {
		
		List<CalendarDefinition> testData = new LinkedList<CalendarDefinition>();
		
		String[] owners = {"Annaka","David","Kyle"};
		int[] numShifts = {1,2,3,4};
		ShaiCalendar now = new ShaiCalendar(); //used for last modified
		
		// Ids are assigned sequentially so each fixed definition gets 0 through 5, and the
		// generated ones continue from 6.
		int id=0;
		
		CalendarDefinition def = new CalendarDefinition(
				id, 
				program, 
				id +":" + "Order insensitive",
				"David", 
				"make sure our breaks are order insensitive", 
				new ShaiCalendar(2010, 0, 1), 
				constructMtoFWorkArray(),
				1);
			
		// Increment after construction so the id in the name prefix matches the id passed to the
		// definition.
		id++;
		testData.add(def);
		
		def = new CalendarDefinition(
				id, 
				program, 
				id +":" + "Order insensitive 2",
				"Kyle", 
				"a couple test shifts to make sure that we're order insensitive", 
				new ShaiCalendar(2010, 0, 1), 
				constructMtoFWorkArray(),
				3);
		id++;
		testData.add(def);
		
		def = new CalendarDefinition(
				id, 
				program, 
				id +":" + "Day baseline test 1",
				"Kyle", 
				"test shifts to stress the day baseline", 
				new ShaiCalendar(2010, 0, 1), 
				constructMtoFWorkArray(),
				3);
		id++;
		testData.add(def);
		
		def = new CalendarDefinition(
				id, 
				program, 
				id +":" + "Day baseline test 2",
				"Kyle", 
				"test shifts to stress the day baseline", 
				new ShaiCalendar(2010, 0, 1), 
				constructMtoFWorkArray(),
				2);
		id++;
		testData.add(def);
		
		def = new CalendarDefinition(
				id, 
				program, 
				id +":" + "2023 day baseline problem - break after midnight",
				"Annaka", 
				"Tests issue with calendar that has a break after midnight on the third shift", 
				new ShaiCalendar(2023, 11, 6), 
				constructMtoFWorkArray(),
				3);
		id++;
		testData.add(def);
		
		def = new CalendarDefinition(
				id, 
				program, 
				id +":" + "2023 day baseline test - shift start after midnight",
				"Annaka", 
				"Tests issue with calendar that has a break after midnight on the third shift", 
				new ShaiCalendar(2023, 11, 6), 
				constructMtoFWorkArray(),
				4);
		id++;
		testData.add(def);


		// Ten generated calendars with ids 6 to 15; owner cycles through three names and shift
		// count through 1 to 4, e.g. ii=5 gives owner index 2 and 2 shifts.
		for(int ii = 0; ii<10; ii++) {
			
			int index = id+ii;
			String defName = program + " calendar " + index;
			String owner = owners[ii%owners.length];
			String description = "Iterative calendar created by " + owner;
			// Each generated calendar is dated one day earlier than the previous one, starting
			// today.
			ShaiCalendar lastModified = now.getRelativeDay(-ii, true);
			boolean[] workArray = constructTestWorkArray( ii);
			int shifts = numShifts[ii%numShifts.length];
			
			def = new CalendarDefinition(
					index, 
					program, 
					defName,
					owner, 
					description, 
					lastModified, 
					workArray,
					shifts);
			
			testData.add(def);
			
		}

		return testData;
	}
	
	/**
	 * Index 0 and 6 stay false, so days 1 to 5 are the work days; this assumes index 0 is the
	 * first day of a Sunday-first week.
	 */
	protected boolean[] constructMtoFWorkArray() {
		boolean[] workDays=new boolean[7];
		workDays[1] = true;
		workDays[2] = true;
		workDays[3] = true;
		workDays[4] = true;
		workDays[5] = true;
		
		boolean[] monToFri = workDays;
		return monToFri;
	}
	
	/**
	 * Creates a work array for a test calendar
	 * 
	 * true = work day; false = off day
	 * 
	 * @param testElNumber: numbering of this item in a set of test calendars
	 * @return
	 */
	protected boolean[] constructTestWorkArray(int testElNumber) {
		boolean[] workArray = new boolean[7];
		
		// Day runs 1 to 7 so the modulus never divides by zero; index day-1 is a work day when the
		// test number is a multiple of day, e.g. 6 gives indexes 0, 1, 2 and 5, and 0 makes every
		// day a work day.
		for (int day=1; day<=7; day++) {
			boolean workDay = (testElNumber%day==0);
			workArray[day-1] = workDay;
		}
		
		return workArray;
	}
	
	
	/** Maps each result row to a CalendarDefinition
	 */ 
	private static final DatabaseResultFormat CmadCalendarNameDataFormat = 
		new DatabaseResultFormatList(new DatabaseResultFormatRow(){
			@Override
			public Object getResultRow(ResultSet resultSet) throws SQLException {
				CalendarDefinition ret = 
						new CalendarDefinition();
				
				// Column 2 is skipped; columns 7 to 13 hold the seven day flags in array order and
				// 14 the shift count.
				ret.setCalendarId(CmadDatabaseUtil.getInteger(resultSet, 1));
				ret.setName(CmadDatabaseUtil.getString(resultSet, 3));
				ret.setOwnerName(CmadDatabaseUtil.getString(resultSet, 4));
				ret.setDescription(CmadDatabaseUtil.getString(resultSet, 5));
				ret.setLastModifiedDate(CmadDatabaseUtil.getShaiCalendar(resultSet, 6));
				boolean[] workArray = new boolean[7];
				// The program name is not read from the row, so it stays unset on definitions
				// built here.
				workArray[0] = isWorkDay(CmadDatabaseUtil.getString(resultSet, 7));
				workArray[1] = isWorkDay(CmadDatabaseUtil.getString(resultSet, 8));
				workArray[2] = isWorkDay(CmadDatabaseUtil.getString(resultSet, 9));
				workArray[3] = isWorkDay(CmadDatabaseUtil.getString(resultSet, 10));
				workArray[4] = isWorkDay(CmadDatabaseUtil.getString(resultSet, 11));
				workArray[5] = isWorkDay(CmadDatabaseUtil.getString(resultSet, 12));
				workArray[6] = isWorkDay(CmadDatabaseUtil.getString(resultSet, 13));
				
				ret.setWorkDayArray(workArray);
				ret.setShiftCount(CmadDatabaseUtil.getInteger(resultSet, 14));

				return ret;
			}
		});
	
    private static final String FUNCTION_CALL = 
		"CALL AuroraPackage.GetCalendarNames(?)";
	
	/**
	 * Anything other than exactly "Y", including null or lowercase, counts as an off day; values
	 * that are neither "Y" nor "N" are also logged.
	 */
	protected static boolean isWorkDay(String dbStr) {
		if (!"Y".equals(dbStr) && !"N".equals(dbStr)) {
			System.out.println("Received unexpected workday string: '"+dbStr+"'");
		}
		return "Y".equals(dbStr);
	}

	
	private static final DatabaseStatement QUERY_STATEMENT = 
		new DatabaseStatement(
			"SELECT * FROM AuroraCalendarTemp" 
	);
}
