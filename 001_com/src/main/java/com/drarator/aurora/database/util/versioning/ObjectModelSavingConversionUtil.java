/*
 * Renumbers the LIST_INDEX of MODEL_ELEMENTS rows so that each model listed in MODEL_INFO gets
 * consecutive indexes 0, 1, 2 and so on. For each model id it reads the element ids and queues one
 * update per element on a plain statement batch. The batch runs every 100 updates and once more at
 * the end, and everything shares one transaction that is committed after the last model.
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
import java.sql.Statement;
import java.util.Date;

import org.hibernate.Session;
import org.hibernate.Transaction;

public class ObjectModelSavingConversionUtil extends DatabaseUtility {
	
	public static void main(String [] argv) throws IOException {
		ConfigObject config = AuroraEntry.parseCommandLine(argv);
		InfoLogger.attach(System.out);
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
		setAccessInfo(config, in);
		
		System.out.println("Connecting...");
		Session session = HibernateUtil.getCurrentSession();
		Transaction tx = null; 
		Connection connection = null;
		try{ 
			tx = session.beginTransaction(); 
			connection = session.connection();
			connection.setAutoCommit(false);
			PreparedStatement selectStatement = connection.prepareStatement("Select MODEL_INFO_ID FROM MODEL_INFO");
			ResultSet resultSet = selectStatement.executeQuery();
			System.out.println("Inserting MODEL_IDs into new OBJECT_MODELS table...");
			while(resultSet.next()) {
				int id = resultSet.getInt(1);
				System.out.println(new Date(System.currentTimeMillis()) + ": updating id " + id);
				PreparedStatement innerSelect = connection.prepareStatement("Select ELEMENT_ID FROM MODEL_ELEMENTS where MODEL_ID = " + id);
				ResultSet innerSet = innerSelect.executeQuery();
				Statement innerUpdate = connection.createStatement();
				// The counter is declared inside the model loop, so each model's numbering starts
				// again at 0.
				int counter = 0;
				while(innerSet.next()) {
					int elId = innerSet.getInt(1);
					// Indexes follow whatever order the select returns the elements in, since the
					// query has no ORDER BY.
					innerUpdate.addBatch("update MODEL_ELEMENTS set LIST_INDEX = " + counter + " where MODEL_ID = " + id + " and ELEMENT_ID = " + elId);
					++counter;
					// With 250 elements the batch runs after the 100th and 200th updates, and the
					// final flush sends the last 50; with exactly 200, the final flush sends an
					// empty batch.
					if(counter%100==0) {
						innerUpdate.executeBatch();
						innerUpdate.clearBatch();
					}
				}
				// flush the remaining partial batch
				innerUpdate.executeBatch();
				innerUpdate.close();
				innerSet.close();
				innerSelect.close();
			}
			selectStatement.close();
			System.out.println(new Date(System.currentTimeMillis()) + ": Finished!");
			// Committing only here means a failure on any model rolls back the renumbering of
			// every model.
			tx.commit();
		} catch(Exception e) {
		     e.printStackTrace(); 
		     try {if (tx!=null) tx.rollback();}catch(Exception exception) { exception.printStackTrace(); }
		} finally {
		        // The commit or rollback closes the thread-bound session; one still open is closed here.
		        if (session.isOpen()) session.close();
		}
	}
}
