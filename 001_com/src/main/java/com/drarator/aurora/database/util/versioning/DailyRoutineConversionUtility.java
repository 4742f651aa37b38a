/*
 * Moves each routine's workdays and shift lists onto a new daily-routine record. New tables and
 * DAILY_ROUTINE_ID columns are created first, then every ROUTINES row gets a fresh sequence id in
 * DAILY_ROUTINES. Its WORKDAYS rows are copied into DAILY_ROUTINE_MAP, and its SHIFT_NAMES,
 * SHIFT_STARTS and SHIFT_HOURS rows are pointed at that id. Last, the shift tables are rekeyed on
 * DAILY_ROUTINE_ID and LIST_INDEX, their ROUTINE_ID columns are dropped and WORKDAYS is removed,
 * all on the session's connection with one commit at the end.
 */
package com.drarator.aurora.database.util.versioning;

import com.drarator.aurora.AuroraEntry;
import com.drarator.aurora.database.hibernate.HibernateUtil;
import com.drarator.aurora.database.util.DatabaseUtility;
import com.drarator.aurora.util.ConfigObject;
import com.drarator.aurora.util.InfoLogger;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

import org.hibernate.Session;
import org.hibernate.Transaction;

public class DailyRoutineConversionUtility extends DatabaseUtility{
	public static void main(String[] args) throws IOException {
		ConfigObject config = AuroraEntry.parseCommandLine(args);
		InfoLogger.attach(System.out);
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
		
		// Receives the parsed configuration and the console reader before the Hibernate session is
		// requested below.
		setAccessInfo(config, in);
		
		System.out.println("Connecting...");
		Session session = HibernateUtil.getCurrentSession();
		Transaction tx = null;
		
		Connection connection = null;
		try {
			tx = session.beginTransaction();
			connection = session.connection();
			// Autocommit is turned off so the statements wait for the single tx.commit() at the
			// end of the try block.
			connection.setAutoCommit(false);
			
			//create tables
			String[] commands = new String[] {
				"create table DAILY_ROUTINES (DAILY_ROUTINE_ID number(10,0) not null, primary key (DAILY_ROUTINE_ID))",
				"create table DAILY_ROUTINE_MAP (ROUTINE_ID number(19,0) not null, DAILY_ROUTINE_ID number(10,0) not null, DAY_OF_WEEK number(10,0) not null, primary key (ROUTINE_ID, DAY_OF_WEEK))",
				"alter table SHIFT_HOURS add  (DAILY_ROUTINE_ID number(10, 0))",
				"alter table SHIFT_STARTS add  (DAILY_ROUTINE_ID number(10, 0))",
				"alter table SHIFT_NAMES add  (DAILY_ROUTINE_ID number(10, 0))"
			};
			System.out.println("Creating new tables...");
			for(String command : commands) {
				PreparedStatement statement = connection.prepareStatement(command);
				statement.executeUpdate();
			}
			
			//convert
			PreparedStatement routineIdQuery = connection.prepareStatement("select ROUTINE_ID from ROUTINES");
			ResultSet routineResults = routineIdQuery.executeQuery();
			PreparedStatement workdayQuery = connection.prepareStatement("select WORKDAY from WORKDAYS where ROUTINE_ID=?");
			PreparedStatement sequenceQuery = connection.prepareStatement("select hibernate_sequence.NEXTVAL from dual");
			PreparedStatement insertDailyRoutineQuery = connection.prepareStatement("insert into DAILY_ROUTINES values (?)");
			PreparedStatement insertDailyRoutineMapQuery = connection.prepareStatement("insert into DAILY_ROUTINE_MAP values (?, ?, ?)");
			PreparedStatement updateShiftNames = connection.prepareStatement("update SHIFT_NAMES set DAILY_ROUTINE_ID=? where ROUTINE_ID=?");
			PreparedStatement updateShiftStarts = connection.prepareStatement("update SHIFT_STARTS set DAILY_ROUTINE_ID=? where ROUTINE_ID=?");
			PreparedStatement updateShiftHours = connection.prepareStatement("update SHIFT_HOURS set DAILY_ROUTINE_ID=? where ROUTINE_ID=?");
			
			System.out.println("Updating Routines...");
			// Example: routine 7 with workdays 1 and 3, and a sequence value of 42, yields
			// DAILY_ROUTINES row 42, map rows (7, 42, 1) and (7, 42, 3), and DAILY_ROUTINE_ID 42
			// on every shift row with ROUTINE_ID 7.
			while(routineResults.next()) {
				int routineId = routineResults.getInt(1);
				
				//add daily_routine
				ResultSet sequenceResult = sequenceQuery.executeQuery();
				sequenceResult.next();
				int dailyRoutineId = sequenceResult.getInt(1);
				sequenceResult.close();
				insertDailyRoutineQuery.setInt(1, dailyRoutineId);
				insertDailyRoutineQuery.executeUpdate();
				
				workdayQuery.setInt(1, routineId);
				ResultSet workdayResults = workdayQuery.executeQuery();
				while(workdayResults.next()) {
					int workday = workdayResults.getInt(1);
					// Parameters follow the column order of the DAILY_ROUTINE_MAP create
					// statement: ROUTINE_ID, then DAILY_ROUTINE_ID, then DAY_OF_WEEK. A workday
					// listed twice for one routine breaks that table's primary key and sends
					// control to the catch block.
					insertDailyRoutineMapQuery.setInt(1, routineId);
					insertDailyRoutineMapQuery.setInt(2, dailyRoutineId);
					insertDailyRoutineMapQuery.setInt(3, workday);
					insertDailyRoutineMapQuery.executeUpdate();
				}
				workdayResults.close();
				
				updateShiftNames.setInt(1, dailyRoutineId);
				updateShiftNames.setInt(2, routineId);
				updateShiftNames.executeUpdate();
				
				updateShiftStarts.setInt(1, dailyRoutineId);
				updateShiftStarts.setInt(2, routineId);
				updateShiftStarts.executeUpdate();
				
				updateShiftHours.setInt(1, dailyRoutineId);
				updateShiftHours.setInt(2, routineId);
				updateShiftHours.executeUpdate();
			}
			routineIdQuery.close();
			
			//drop old columns
			commands = new String[] {
				"alter table SHIFT_HOURS drop PRIMARY KEY",
				"alter table SHIFT_HOURS drop column ROUTINE_ID",
				"alter table SHIFT_HOURS add PRIMARY KEY (DAILY_ROUTINE_ID, LIST_INDEX)",
				"alter table SHIFT_STARTS drop PRIMARY KEY",
				"alter table SHIFT_STARTS drop column ROUTINE_ID",
				"alter table SHIFT_STARTS add PRIMARY KEY (DAILY_ROUTINE_ID, LIST_INDEX)",
				"alter table SHIFT_NAMES drop PRIMARY KEY",
				"alter table SHIFT_NAMES drop column ROUTINE_ID",
				"alter table SHIFT_NAMES add PRIMARY KEY (DAILY_ROUTINE_ID, LIST_INDEX)",
				"drop table WORKDAYS"
			};
			// These run only after the loop, because the loop still reads WORKDAYS and matches
			// shift rows by ROUTINE_ID. Each old key is dropped before its column, and the new key
			// is added once DAILY_ROUTINE_ID is filled.
			for(String command : commands) {
				PreparedStatement statement = connection.prepareStatement(command);
				statement.executeUpdate();
			}
			
			tx.commit();
			System.out.println("Complete!");
		} catch (Exception e) {
			// On any failure the stack trace is printed and a rollback is tried if a transaction
			// was begun; the method then returns without rethrowing.
			e.printStackTrace();
			try {
				if (tx != null)
					tx.rollback();
			} catch (Exception e2) {
				e2.printStackTrace();
			}
		}
	}
}
