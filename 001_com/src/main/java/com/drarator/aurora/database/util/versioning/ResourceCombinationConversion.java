/*
 * Builds two new tables from SCHEDULABLE_RRS rows. Each distinct schedulable id, model id and
 * option number becomes one combination in SCHEDULABLE_RESOURCE_REQS, and each row's resource
 * requirement id becomes an entry of that combination in RESOURCE_COMBINATION_REQS. Combination
 * ids come from a counter and requirement list indexes from a per-combination count, both held in
 * memory for the whole run. Both kinds of insert are batched, flushed every 300 items and once at
 * the end. HibernateUtil is initialized before the session is taken, and an init failure is only
 * printed.
 */
package com.drarator.aurora.database.util.versioning;

import com.google.common.collect.Maps;
import com.drarator.aurora.AuroraEntry;
import com.drarator.aurora.AuroraException;
import com.drarator.aurora.database.hibernate.HibernateUtil;
import com.drarator.aurora.database.util.DatabaseUtility;
import com.drarator.aurora.util.ConfigObject;
import com.drarator.aurora.util.InfoLogger;
import com.drarator.boeing.database.hibernate.BoeingHibernateConfigFactory;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.sql.Types;
import java.util.Map;

import org.hibernate.Session;
import org.hibernate.Transaction;

public class ResourceCombinationConversion extends DatabaseUtility {

	/**
	 * The separator keeps fields apart, so ids 1 and 23 give "1|23|0" while 12 and 3 give
	 * "12|3|0".
	 */
	private static String createKey(int schedulableId, long modelId, int whichOption)
	{
		return String.format("%d|%d|%d", schedulableId, modelId, whichOption);
	}

	public static void main(String [] argv) throws IOException {
		ConfigObject config = AuroraEntry.parseCommandLine(argv);
		InfoLogger.attach(System.out);
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
		setAccessInfo(config, in);
		
		System.out.println("Connecting to db...");
		try {
			HibernateUtil.init(new BoeingHibernateConfigFactory());
		} catch (AuroraException e1) {
			e1.printStackTrace();
		}
		Session session = HibernateUtil.getCurrentSession();
		Transaction tx = null; 
		Connection connection = null;
		try{ 
			tx = session.beginTransaction(); 
			connection = session.connection();
			connection.setAutoCommit(false);
			Statement createStmt = connection.createStatement();
			System.out.println("Creating RESOURCE_COMBINATION_REQS");
			createStmt.execute("create table RESOURCE_COMBINATION_REQS (COMBO_ID number(10,0) not null, COMBO_MODEL_ID number(19,0) not null, REQUIRED_ID number(10,0), LIST_INDEX number(10,0) not null, primary key (COMBO_ID, COMBO_MODEL_ID, LIST_INDEX))");
			System.out.println("Creating SCHEDULABLE-RESOURCE_REQS");
			createStmt.execute("create table SCHEDULABLE_RESOURCE_REQS (COMBO_ID number(10,0) not null, COMBO_MODEL_ID number(19,0) not null, IS_ACTIVE number(1,0), DURATION double precision, SCHEDULABLE_ID number(10,0), MODEL_ID number(19,0), LIST_INDEX number(10,0), primary key (COMBO_ID, COMBO_MODEL_ID))");
			
			PreparedStatement select = connection.prepareStatement("select SCHEDULABLE_ID, MODEL_ID, RESOURCE_REQUIREMENT_ID, WHICH_OPTION from SCHEDULABLE_RRS");
			ResultSet rs = select.executeQuery();
			
			Map<String, Integer> comboMap = Maps.newHashMap();
			Map<String, Integer> comboSizeMap = Maps.newHashMap();
			PreparedStatement insertCombo = connection.prepareStatement("insert into SCHEDULABLE_RESOURCE_REQS ( COMBO_ID, COMBO_MODEL_ID, IS_ACTIVE, DURATION, SCHEDULABLE_ID, MODEL_ID, LIST_INDEX ) VALUES ( ?, ?, ?, ?, ?, ?, ? )");
			PreparedStatement insertReq = connection.prepareStatement("insert into RESOURCE_COMBINATION_REQS ( COMBO_ID, COMBO_MODEL_ID, REQUIRED_ID, LIST_INDEX ) values ( ?, ?, ?, ? )");
			
			int idCounter = 0;
			int reqCounter = 0;
			while(rs.next()) {
				int schedulableId = rs.getInt(1);
				long modelId = rs.getLong(2);
				int rrId = rs.getInt(3);
				int whichOption = rs.getInt(4);
				
				String uniqueComboKey = createKey(schedulableId, modelId, whichOption);
				Integer comboId = comboMap.get(uniqueComboKey);
				// Rows (5, 1, 0, A), (5, 1, 0, B) and (5, 1, 1, C) yield combination 0 for key
				// "5|1|0", with A at index 0 and B at index 1, then combination 1 for "5|1|1",
				// with C at index 0.
				if(comboId==null) {
					// idCounter is shared by all models, so combination ids are unique across the
					// whole table, not only within one model.
					comboId =idCounter;
					comboMap.put(uniqueComboKey, comboId);
					comboSizeMap.put(uniqueComboKey, 0);
					// create a new combination
					insertCombo.setInt(1, comboId);
					insertCombo.setLong(2, modelId);
					insertCombo.setBoolean(3, true);
					insertCombo.setNull(4, Types.DOUBLE);
					insertCombo.setInt(5, schedulableId);
					insertCombo.setLong(6, modelId);
					// The option number doubles as the combination's LIST_INDEX.
					insertCombo.setInt(7, whichOption);
					insertCombo.addBatch();
					++idCounter;
					
					if(idCounter%300==0) {
						System.out.println("Inserting 300 combinations");
						insertCombo.executeBatch();
					}
				}
				
				// Both maps gain a key at the same time, so this lookup always finds a count to
				// unbox.
				int currentSize = comboSizeMap.get(uniqueComboKey);
				insertReq.setInt(1, comboId);
				insertReq.setLong(2, modelId);
				insertReq.setInt(3, rrId);
				insertReq.setInt(4, currentSize);
				insertReq.addBatch();
				comboSizeMap.put(uniqueComboKey, currentSize+1);
				
				++reqCounter;
				if(reqCounter%300==0) {
					System.out.println("Inserting 300 requirements");
					// Pending combinations are flushed together with each requirement batch.
					insertCombo.executeBatch();
					insertReq.executeBatch();
				}
			}
			// These final calls send whatever is left below the 300 threshold.
			insertCombo.executeBatch();
			insertReq.executeBatch();
			tx.commit();
			connection.close();
		} catch(Exception e) {
		     if (tx!=null) tx.rollback();
		     e.printStackTrace(); 
		}
		System.out.println("Done!");
	}
}
