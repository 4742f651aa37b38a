/*
 * Gives every criteria coordinator one filter list and reattaches its query filters to it.
 * FILTER_LISTS and a FILTER_LIST_ID column on QUERY_FILTERS are created first. Then, for each
 * CRITERIA_COORDINATORS row, a sequence value becomes a new FILTER_LISTS row at LIST_INDEX 0, and
 * that coordinator's filters get the new id. Foreign keys are added and QUERY_FILTERS loses
 * CRITERIA_COORDINATOR_ID, all under one transaction committed at the end.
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

/**
 * Utility to upgrade databases for intersection filtering: moves query filters
 * from criteria coordinators onto new filter lists.
 */
public class IntersectionFilteringDBConversionUtility extends DatabaseUtility {
	public static void main(String[] args) throws IOException {
		ConfigObject config = AuroraEntry.parseCommandLine(args);
		InfoLogger.attach(System.out);
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
		
		setAccessInfo(config, in);
		
		System.out.println("Connecting to db...");
		Session session = HibernateUtil.getCurrentSession();
		Transaction tx = null;
		
		Connection connection = null;
		try {
			tx = session.beginTransaction();
			connection = session.connection();
			connection.setAutoCommit(false);
			
			//creating table
			System.out.println("Creating FILTER_LISTS table...");
			PreparedStatement createTable = connection.prepareStatement("create table FILTER_LISTS (FILTER_LIST_ID number(19,0) not null, CRITERIA_COORDINATOR_ID number(19,0), LIST_INDEX number(10,0), primary key (FILTER_LIST_ID))");
			createTable.execute();
			
			//altering existing table
			System.out.println("Adding FILTER_LIST_ID column to QUERY_FILTERS table...");
			PreparedStatement addColumn = connection.prepareStatement("alter table QUERY_FILTERS add FILTER_LIST_ID number(19,0)");
			addColumn.execute();
			
			//populate
			System.out.print("Populating FILTER_LISTS table");
			PreparedStatement selectIDs = connection.prepareStatement("select CRITERIA_COORDINATOR_ID from CRITERIA_COORDINATORS");
			ResultSet results = selectIDs.executeQuery();
			PreparedStatement sequenceQuery = connection.prepareStatement("select hibernate_sequence.NEXTVAL from dual");
			// Parameters are the new list id and the owning coordinator id; LIST_INDEX is fixed at
			// 0, since each coordinator gets exactly one list.
			PreparedStatement insert = connection.prepareStatement("insert into FILTER_LISTS VALUES (?, ?, 0)");
			PreparedStatement update = connection.prepareStatement("update QUERY_FILTERS set FILTER_LIST_ID = ? where CRITERIA_COORDINATOR_ID = ?");
			// Example: coordinator 5 with a sequence value of 90 yields FILTER_LISTS row (90, 5,
			// 0), and every QUERY_FILTERS row with CRITERIA_COORDINATOR_ID 5 gets FILTER_LIST_ID
			// 90. A coordinator without filters still gets a list.
			while(results.next()) {
				//get id
				int criteriaCoordinatorID = results.getInt(1);
				
				//get new filterListID
				ResultSet sequenceResult = sequenceQuery.executeQuery();
				sequenceResult.next();
				int filterListID = sequenceResult.getInt(1);
				sequenceResult.close();
				
				//insert new FilterList
				insert.setInt(1, filterListID);
				insert.setInt(2, results.getInt(1));
				insert.execute();
				
				//connect all filters to FilterList
				update.setInt(1, filterListID);
				update.setInt(2, criteriaCoordinatorID);
				update.execute();
				
				// One dot per coordinator serves as a progress line, ended by the println after
				// the loop.
				System.out.print('.');
			}
			sequenceQuery.close();
			insert.close();
			update.close();
			System.out.println();
			
			//add foreign key constraints
			System.out.println("Adding foreign key constraints...");
			// Keys are added only after population, so that every FILTER_LIST_ID written refers to
			// a row already present. Filters whose coordinator is not in CRITERIA_COORDINATORS
			// keep a null FILTER_LIST_ID.
			PreparedStatement filterListToCriteria = connection.prepareStatement("alter table FILTER_LISTS add constraint FK53EA13EED10CCEDC foreign key (CRITERIA_COORDINATOR_ID) references CRITERIA_COORDINATORS");
			filterListToCriteria.execute();
			PreparedStatement queryFilterToFilterList = connection.prepareStatement("alter table QUERY_FILTERS add constraint FK76D1CF44544FE55D foreign key (FILTER_LIST_ID) references FILTER_LISTS");
			queryFilterToFilterList.execute();
			
			//drop outdated column
			System.out.println("Removing column CRITERIA_COORDINATOR_ID from QUERY_FILTERS table...");
			// The old column goes last because the update loop above still matches filters on it.
			PreparedStatement dropColumn = connection.prepareStatement("alter table QUERY_FILTERS drop column CRITERIA_COORDINATOR_ID");
			dropColumn.execute();
			
			//commit work
			tx.commit();
			
		} catch (Exception e) {
			e.printStackTrace();
			try {
				if (tx != null)
					tx.rollback();
			} catch (Exception e2) {
				e2.printStackTrace();
			}
		}
		
		// Reached after either a commit or a caught failure.
		System.out.println("Done!");
	}
}
