/*
 * Command-line tool that deletes model elements whose MODEL_ID has no matching MODEL_INFO row. It
 * takes database access settings from the command line or from prompts, opens a Hibernate session
 * and collects the orphaned ids with one query. It then hands the ids to DeleteHelper inside a
 * single transaction. That transaction is committed on success and rolled back when nothing is
 * found or any step throws.
 */
package com.drarator.aurora.database.util;

import com.drarator.aurora.AuroraEntry;
import com.drarator.aurora.database.DeleteHelper;
import com.drarator.aurora.database.hibernate.HibernateUtil;
import com.drarator.aurora.util.ConfigObject;
import com.drarator.aurora.util.InfoLogger;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.sql.Connection;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.hibernate.Session;
import org.hibernate.Transaction;

public class DatabaseCleanupUtil extends DatabaseUtility {

	public static void main(String[] args) throws IOException {
		ConfigObject config = AuroraEntry.parseCommandLine(args);

		//Attach the info logger to stdout
		InfoLogger.attach(System.out);

		BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
		setAccessInfo(config, in);

		System.out.println("Connecting...");
		Session session = HibernateUtil.getCurrentSession();
		Transaction tx = null;
		Connection connection = null;
		try {
			tx = session.beginTransaction();
			connection = session.connection();
			// Auto-commit is switched off so that deletions made through this raw connection stay
			// in the transaction and take effect only at tx.commit().
			connection.setAutoCommit(false);

			//Find orphaned elements
			List<Long> orphanedIds = new ArrayList<Long>();
			// Because of distinct, each orphaned model id is listed once, however many elements
			// share it.
			ResultSet orphanRS = connection.createStatement().executeQuery(
					"select distinct MODEL_ID from MODEL_ELEMENTS where not MODEL_ID in (select MODEL_INFO_ID from MODEL_INFO)");
			while (orphanRS.next()) {
				orphanedIds.add(orphanRS.getLong(1));
			}

			if (orphanedIds.isEmpty()) {
				System.out.println("No orphaned elements found.  Finished.");
				// Nothing was changed, so the transaction is closed with a rollback rather than a
				// commit.
				tx.rollback();
			} else {
				DeleteHelper helper = new DeleteHelper(HibernateUtil.getConfiguration());

				helper.delete(connection, false, orphanedIds);

				System.out.println(new Date(System.currentTimeMillis()) + ": Finished!");
				tx.commit();
			}
			return;
		} catch (Exception e) {
			e.printStackTrace();
			try {
				if (tx != null) {
					tx.rollback();
				}
			} catch (Exception e1) {
				e1.printStackTrace();
			}
		}
	}
}
