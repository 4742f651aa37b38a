/*
 * Rewrites EXCLUSIVITY_RELATION values in EXCLUSIVITIES from each ExclusivityRelationType
 * constant's toString() form to its name() form. The work runs inside one transaction on the
 * session's connection, and the total number of rows updated is printed.
 */
package com.drarator.aurora.database.util.versioning;

import com.drarator.aurora.AuroraEntry;
import com.drarator.aurora.database.hibernate.HibernateUtil;
import com.drarator.aurora.database.util.DatabaseUtility;
import com.drarator.aurora.util.ConfigObject;
import com.drarator.aurora.util.InfoLogger;
import com.drarator.boeing.model.exclusivity.ExclusivityRelationType;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.sql.Connection;

import org.hibernate.Session;
import org.hibernate.Transaction;

public class EnumFixUtil extends DatabaseUtility {
	public static void main(String[] args) throws IOException {
		ConfigObject config = AuroraEntry.parseCommandLine(args);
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
			connection.setAutoCommit(false);
			
			int count = 0;
			
			String sql = "update EXCLUSIVITIES set EXCLUSIVITY_RELATION='%s' where EXCLUSIVITY_RELATION='%s'";
			String sqlInstance;
			// One update runs per constant. A constant whose name() equals its toString() still
			// matches its rows and adds them to the count, although the stored text stays the
			// same.
			for(ExclusivityRelationType type : ExclusivityRelationType.values()) {
				sqlInstance = String.format(sql, type.name(), type.toString());
				count += connection.createStatement().executeUpdate(sqlInstance);
			}
			
			System.out.println("Finished. " + count + " rows affected");
			// The count is printed before the commit, so it reports rows changed even if the
			// commit then fails.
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
	}
}
