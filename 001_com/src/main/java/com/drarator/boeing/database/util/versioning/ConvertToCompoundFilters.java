/*
 * Migrates saved query filters to a tree of compound filters inside one transaction. It first adds
 * the FILTER, CLASS, CONJUNCTION and PARENT_ID columns and marks existing filters as plain
 * QueryFilter rows. Each criteria coordinator then gets a new active OR CompoundFilter as its
 * root, recorded in coordinatorToRootFilter. Each FILTER_LISTS row gets a new active AND
 * CompoundFilter under its coordinator's OR root, and the filters belonging to that list are
 * re-parented under the AND. The result is an OR of ANDs per coordinator, with every new id drawn
 * from hibernate_sequence.
 */
package com.drarator.boeing.database.util.versioning;

import com.google.common.collect.Maps;
import com.drarator.aurora.AuroraEntry;
import com.drarator.aurora.database.hibernate.HibernateUtil;
import com.drarator.aurora.database.util.DatabaseUtility;
import com.drarator.aurora.util.ConfigObject;
import com.drarator.aurora.util.InfoLogger;
import com.drarator.boeing.database.hibernate.BoeingHibernateConfigFactory;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Map;

import org.hibernate.Session;
import org.hibernate.Transaction;

public class ConvertToCompoundFilters extends DatabaseUtility{
    public static void main(String[] args) {

        Transaction tx = null;
        Connection connection = null;
        try {
        ConfigObject config = AuroraEntry.parseCommandLine(args);

        InfoLogger.attach(System.out);
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        setAccessInfo(config, in);

        System.out.println("Connecting...");

            HibernateUtil.init(new BoeingHibernateConfigFactory());
            Session session = HibernateUtil.getCurrentSession();

            tx = session.beginTransaction();
            connection = session.connection();
            connection.setAutoCommit(false);

            Statement statement = connection.createStatement();
            statement.execute("alter table CRITERIA_COORDINATORS add FILTER number(19,0) unique");
            statement.execute("alter table QUERY_FILTERS add (CLASS varchar2(255 char), CONJUNCTION varchar2(255 char)," +
                    " PARENT_ID number(19,0))");
            // Rows that existed before the CLASS column was added become QueryFilter; the compound
            // rows inserted below set their class explicitly.
            statement.execute("update QUERY_FILTERS set CLASS='QueryFilter' where CLASS is null");



            // now do the updating

            Map<Long, Long> coordinatorToRootFilter = Maps.newHashMap();

            int orCounter =0;
            ResultSet rs = statement.executeQuery("select CRITERIA_COORDINATOR_ID from CRITERIA_COORDINATORS");
            PreparedStatement setFilter = connection.prepareStatement("update CRITERIA_COORDINATORS set FILTER=? where CRITERIA_COORDINATOR_ID=?");
            PreparedStatement insertOr  =connection.prepareStatement("insert into QUERY_FILTERS (QUERY_FILTER_ID, " +
                    "class, CONJUNCTION, ACTIVE) values (?, ?, ?, ?)");
            // Each coordinator gets exactly one OR root. Its id is allocated, written into the
            // coordinator's FILTER column, inserted as a QUERY_FILTERS row and remembered for the
            // FILTER_LISTS pass.
            while (rs.next()) {

                // allocate a record in the filter table
                long coordinatorId = rs.getLong(1);
                long queryFilterId = getNextId(connection);

                // now register the appropriate ID in the CRITERIA_COORDINATORS table
                setFilter.setLong(1, queryFilterId);
                setFilter.setLong(2, coordinatorId);
                setFilter.addBatch();

                // and now allocate a NEW filter that will become the new root filter
                // insert a new filter record. These must then be be used for updating the records below
                insertOr.setLong(1, queryFilterId);
                insertOr.setString(2, "CompoundFilter");
                insertOr.setString(3, "OR");
                insertOr.setBoolean(4, true);
                insertOr.addBatch();

                coordinatorToRootFilter.put(coordinatorId, queryFilterId);
                orCounter++;
                // Both batches are sent every 300 coordinators, with the OR inserts sent before
                // the coordinator updates that reference them. The calls after the loop send the
                // remainder, so 650 coordinators go out as 300, 300 and 50.
                if(orCounter % 300==0){
                    insertOr.executeBatch();
                    setFilter.executeBatch();
                }
            }

            insertOr.executeBatch();
            setFilter.executeBatch();

            insertOr.close();
            setFilter.close();


            // now do the filter list table

            int andCounter=0;
            int parentCounter =0;
            rs = statement.executeQuery("select CRITERIA_COORDINATOR_ID, FILTER_LIST_ID, LIST_INDEX from " +
                    "FILTER_LISTS");

            PreparedStatement insertAnd = connection.prepareStatement("insert into QUERY_FILTERS (QUERY_FILTER_ID, " +
                    "class, CONJUNCTION, PARENT_ID, LIST_INDEX, ACTIVE) values (?, ?, ?, ?, ?, ?)");

            PreparedStatement updateParentId =
                    connection.prepareStatement("update QUERY_FILTERS set PARENT_ID=?,LIST_INDEX=? where QUERY_FILTER_ID=?");

            // For each filter list, an AND filter is placed under the coordinator's OR root, and
            // the list's LIST_INDEX becomes its position among that root's children.
            while(rs.next()){

                long coordinatorId = rs.getLong(1);
                long filterListId =rs.getLong(2);
                int filterIndex = rs.getInt(3);

                // allocate a record in the filter table for the AND
                long andFilterId = getNextId(connection);

                // obtain the record that is now the root filter
                long orParentFilter = coordinatorToRootFilter.get(coordinatorId);

                // and now allocate a NEW filter that will become the new root filter
                // insert a new filter record. These must then be be used for updating the records below
                insertAnd.setLong(1, andFilterId);
                insertAnd.setString(2, "CompoundFilter");
                insertAnd.setString(3, "AND");
                insertAnd.setLong(4, orParentFilter);
                insertAnd.setInt(5, filterIndex);
                insertAnd.setBoolean(6, true);
                insertAnd.addBatch();


                // now, for each item in the list, update
                PreparedStatement findChildFilter = connection.prepareStatement("select QUERY_FILTER_ID from " +
                        "QUERY_FILTERS where FILTER_LIST_ID=? order by LIST_INDEX");
                findChildFilter.setLong(1, filterListId);
                ResultSet childRs = findChildFilter.executeQuery();
                int listIndex=0;
                while (childRs.next()) {
                    long childFilterId = childRs.getLong(1);
                    updateParentId.setLong(1, andFilterId);
                    updateParentId.setInt(2, listIndex++);
                    updateParentId.setLong(3, childFilterId);
                    updateParentId.addBatch();
                    parentCounter++;
                    // Re-parenting updates are counted across all lists and sent every 300,
                    // independently of the AND insert batches; the executeBatch calls after the
                    // loop send whatever remains of both.
                    if(parentCounter%300==0){
                        updateParentId.executeBatch();
                    }
                }
                findChildFilter.close();


                andCounter++;
                if(andCounter % 300==0){
                    insertAnd.executeBatch();
                }
            }

            insertAnd.executeBatch();
            updateParentId.executeBatch();

            insertAnd.close();
            updateParentId.close();

            System.out.println("Finished!");

            // The commit comes only after every batch has been sent, so an exception at any
            // earlier step reaches the rollback instead.
            tx.commit();
        } catch (Exception e) {

            // catch and get rid of exception so database can clean up
            e.printStackTrace();
            try {
                if (tx != null) {
                    tx.rollback();
                }
            } catch (Exception e2) {
                e2.printStackTrace();
            }
        }
    }

    /**
     * Fetches one value from hibernate_sequence with its own statement, so every allocated filter
     * id costs a separate query against the database.
     */
    private static long getNextId(Connection conn) throws SQLException {
        Statement stmt = conn.createStatement();
        ResultSet rs = stmt.executeQuery("select hibernate_sequence.nextval from dual");
        rs.next();
        long id = rs.getLong(1);
        stmt.close();
        return id;
    }
}
