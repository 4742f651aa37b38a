/*
 * Moves user attributes out of the single string column of BOEING_ACTIVITIES into a new
 * USER_ATTRIBUTES table, with one row per attribute pair. After access info is set, main creates
 * the table, reads each activity's id, model id and attribute string, and splits that string into
 * pairs. Each pair is queued as an insert in one JDBC batch, and the batch runs after all rows are
 * read. Everything runs on the Hibernate session's connection within one transaction with
 * auto-commit off. An exception is printed and leads to a rollback.
 */
package com.drarator.boeing.database.util.versioning;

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

public class UserAttributeConversionUtility extends DatabaseUtility {

    public static void main(String[] args) throws IOException {
        ConfigObject config = AuroraEntry.parseCommandLine(args);
        InfoLogger.attach(System.out);
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));

        setAccessInfo(config, in);

        System.out.println("Connecting...");

        Session hibSession = HibernateUtil.getCurrentSession();
        Transaction tx = null;
        Connection conn = null;

        try
        {
            tx = hibSession.beginTransaction();
            conn = hibSession.connection();
            conn.setAutoCommit(false);

            System.out.println("Creating USER_ATTRIBUTES table...");

            // If the create fails, for example because the table already exists, the catch path
            // runs and no attributes are copied.
            PreparedStatement crStmt = conn
                    .prepareStatement("create table USER_ATTRIBUTES ( "
                            + "B_ACTIVITY_ID number(10,0) not null, "
                            + "MODEL_ID number(19,0) not null, "
                            + "FIRST varchar2(64), "
                            + "SECOND varchar2(256))");

            crStmt.executeUpdate();
            crStmt.close();

            System.out
                    .println("Retreiving old user attributes from BOEING_ACTIVITIES...");
            // B_ACTIVITY_MID is read here and stored as MODEL_ID in the new table.
            PreparedStatement selectStmt = conn
                    .prepareStatement("Select B_ACTIVITY_ID, B_ACTIVITY_MID, USER_ATTRIBUTES FROM BOEING_ACTIVITIES");

            ResultSet rSet = selectStmt.executeQuery();

            System.out
                    .println("Inserting user attributes into new USER_ATTRIBUTES table...");
            // With no column list, values fill the columns in table order: B_ACTIVITY_ID,
            // MODEL_ID, FIRST, SECOND.
            PreparedStatement batchStmt = conn
                    .prepareStatement("INSERT INTO USER_ATTRIBUTES VALUES(?, ?, ?, ?)");

            while (rSet.next())
            {
                int id = rSet.getInt(1);
                int mid = rSet.getInt(2);
                String att = rSet.getString(3);

                if (att != null)
                {
                    // Pairs are separated by semicolons, and the whitespace around them is
                    // dropped: "a.1 ; b.2" gives "a.1" and "b.2". A leading separator, as in "
                    // ;a.1", gives an empty first element, and split drops trailing empties.
                    String[] attObj = att.split("\\s*;\\s*");

                    for (String attVal : attObj)
                    {
                        // Each pair is split on its first '.', so "color.dark.red" gives "color"
                        // and "dark.red". Empty pairs add no row; a pair with no '.' gets a null value.
                        if (attVal.length() == 0)
                            continue;
                        String[] av = attVal.split("\\.", 2);
                        batchStmt.setInt(1, id);
                        batchStmt.setInt(2, mid);
                        batchStmt.setString(3, av[0]);
                        batchStmt.setString(4, av.length > 1 ? av[1] : null);
                        batchStmt.addBatch();
                    }
                }
            }

            // The batch runs once after every activity has been read. All inserts then wait for
            // the commit below.
            batchStmt.executeBatch();
            batchStmt.close();
            selectStmt.close();

            System.out.println("Finished!");
            tx.commit();
        } catch (Exception exc1)
        {
            exc1.printStackTrace();
            try
            {
                if (tx != null)
                    tx.rollback();
            } catch (Exception exc2)
            {
                exc2.printStackTrace();

            }
        } finally
        {
            // The commit or rollback closes the thread-bound session; one still open is closed here.
            if (hibSession.isOpen())
                hibSession.close();
        }
    }

}
