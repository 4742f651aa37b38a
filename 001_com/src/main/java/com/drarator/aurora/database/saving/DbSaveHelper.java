/*
 * Writes the whole in-memory model to the database over a single JDBC connection. writeToDB takes
 * a write lock keyed by the model id, then splits the ordered elements between table savers that
 * insert rows directly and Hibernate. With overwrite, the model's existing rows are deleted first.
 * The savers then run in order, sending progress messages to the dispatcher, and Hibernate saves
 * the remaining elements on the same connection before the final commit. Any exception rolls the
 * connection back and yields false; once a session was obtained, the lock is always released and
 * the connection closed. The helper also caches array column descriptors for the savers through
 * ArrayDescriptorGetter.
 */
package com.drarator.aurora.database.saving;

import com.drarator.aurora.CoreFacade;
import com.drarator.aurora.database.ColumnDescriptor;
import com.drarator.aurora.database.DatabaseHandler;
import com.drarator.aurora.database.DatabaseInterface;
import com.drarator.aurora.database.DeleteHelper;
import com.drarator.aurora.database.ObjectModelDatabaseHelper;
import com.drarator.aurora.database.hibernate.HibernateUtil;
import com.drarator.aurora.database.specific.sqlserver.TypeColumnDescriptor;
import com.drarator.aurora.database.util.format.AllParentsDbFormatter;
import com.drarator.aurora.database.util.format.DatabaseFormatHelper;
import com.drarator.aurora.messaging.Dispatcher;
import com.drarator.aurora.messaging.MessagingFacade;
import com.drarator.aurora.model.ModelElement;
import com.drarator.aurora.model.elements.PrepareForHibernate;
import com.drarator.aurora.model.elements.ResetForHibernate;
import com.drarator.aurora.util.MarkTracker;
import com.drarator.aurora.util.progress.ProgressSender;

import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Savepoint;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.hibernate.HibernateException;
import org.hibernate.Session;
import org.hibernate.Transaction;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DbSaveHelper extends ObjectModelDatabaseHelper.DbInteractionHelper implements ArrayDescriptorGetter{

    private static final Logger LOGGER = LoggerFactory.getLogger(DbSaveHelper.class);

    /**
     * Keys for MarkTracker timings: the manual key accumulates a total across all table savers,
     * while the Hibernate and full-write keys each time one span.
     */
    protected static final String SAVE_TABLE_MANUAL = "save table to db";
    protected static final String SAVE_TABLE_HIBERNATE = "total table save (hibernate)";

    protected static final String SAVING_MESSAGE = "Saving to database...";

    protected static final String DB_WRITE = "full write to the db";

    protected ProgressSender _progressSender;
    protected DeleteHelper _deleteHelper = new DeleteHelper(HibernateUtil.getConfiguration());

    /**
     * Cache of array column descriptors by SQL type name, filled lazily by getArrayDescriptor and
     * kept for the life of this helper.
     */
    protected Map<String, ColumnDescriptor<?>> _arrayDescriptorMap = new HashMap<String, ColumnDescriptor<?>>();

    public DbSaveHelper(ObjectModelDatabaseHelper clientDbManager) {
        super(clientDbManager);
        _deleteHelper = new DeleteHelper(HibernateUtil.getConfiguration());
        _progressSender = new ProgressSender();
    }

    /**
     * Saves the current model under its current id as a deep save (shallowSave false). overwrite
     * deletes the model's existing rows first; saveAs changes when ResetForHibernate elements are
     * reset relative to the manual saves. Returns false on any failure.
     */
    public boolean writeToDB(boolean overwrite, boolean saveAs) {
        MarkTracker.markStart(DB_WRITE);

        ModelElement[] elements = getModel().getOrderedElements();

        Dispatcher dispatcher = MessagingFacade.coreDispatcher();

        DatabaseInterface dbi = CoreFacade.getDatabaseInterface();
        long id = dbi.getCurrentModelId();
        String username = CoreFacade.getUsername();
        // The write lock is keyed by model id, e.g. id 42 gives "ID-42".
        String lockKey = "ID-"+id;

        boolean success = writeToDB(elements, dispatcher, dbi, id, username, lockKey, overwrite, saveAs, false);

        return success;
    }

    protected boolean writeToDB(ModelElement[] elements, Dispatcher dispatcher, DatabaseInterface dbi, long id, String username, String lockKey, boolean overwrite, boolean saveAs, boolean shallowSave) {
        boolean writeAccess = true;
        LOGGER.info("ObjectModel writeToDB opening connection");
        // A null session is treated below as the lock being held by someone else.
        Session session = dbi.getDBSession(username, lockKey, writeAccess, 60);
        boolean success = true;

        if (session != null) {
            Connection manualConn = null;
            int progressBase;

            try {
                // The deletes, the manual inserts and the Hibernate save all run on this one
                // connection.
                manualConn = getManualConnection(false);

                // With TRACING on, Oracle SQL tracing is switched on for this connection with a
                // trace file tagged by model id; the finally block switches it off again.
                if (ObjectModelDatabaseHelper.TRACING) {
                    manualConn.createStatement().executeUpdate("ALTER SESSION SET sql_trace = true");
                    manualConn.createStatement().executeUpdate("ALTER SESSION SET tracefile_identifier = save_"+id);
                }

                // With overwrite, the delete is given the first half of the progress range, so
                // saving reports within 50..100; otherwise saving spans 0..100.
                if (overwrite) {
                    progressBase = 50;
                } else {
                    progressBase = 0;
                }

                double progressFactor = (100 - progressBase);

                /*
                 * do the manual saves
                 */

                List<TableSaver> savers = DbSaveConfigurationHelper.getTableSavers(createCollectionSqlHelper(), createClassSqlHelper(), createBatchSaveExecutor(), manualConn, this, !shallowSave);
                List<ModelElement> manualSaveList = new ArrayList<ModelElement>();
                List<ModelElement> hibernateSaveList = new ArrayList<ModelElement>();
                List<ResetForHibernate> resetList = new ArrayList<ResetForHibernate>();

                // Each element goes to exactly one list, chosen by its class; only Hibernate-saved
                // elements that implement ResetForHibernate are collected for reset.
                for (ModelElement me : elements) {
                    if (DbSaveConfigurationHelper.letHibernateSave(me.getClass())) {
                        hibernateSaveList.add(me);
                        if (me instanceof ResetForHibernate) {
                            resetList.add((ResetForHibernate) me);
                        }
                    } else {
                        manualSaveList.add(me);
                    }
                }

                // For saveAs the reset runs before the delete and the manual saves; otherwise it
                // runs after the manual saves. Either way it precedes the Hibernate save.
                if (saveAs) {
                    for (ResetForHibernate reset : resetList) {
                        reset.hibernateReset();
                    }
                }

                if (overwrite) {
                    // A shallow save passes the elements to the delete helper; a deep save instead
                    // passes the dispatcher and progress base so the delete can report its own
                    // progress.
                    if (shallowSave) {
                        _deleteHelper.doShallowDelete(manualConn, id, elements);
                    } else {
                        _deleteHelper.delete(manualConn, false, id, dispatcher, SAVING_MESSAGE, progressBase);
                    }
                }



                int manualSaves = savers.size();
                // The denominator counts every manual saver plus each class Hibernate saves, e.g.
                // 6 savers and 4 Hibernate classes give 10.
                double totalSaves = manualSaves + DbSaveConfigurationHelper.LET_HIBERNATE_SAVE.length;

                for (int i = 0; i < manualSaves; i++) {
                    MarkTracker.markStart(SAVE_TABLE_MANUAL);
                    TableSaver saver = savers.get(i);
                    // Every saver receives the whole manual list and uses the same connection.
                    saver.saveTable(manualSaveList, manualConn);

                    MarkTracker.markEndAddToTotal(SAVE_TABLE_MANUAL, SAVE_TABLE_MANUAL, false);

                    // Progress is computed before counting the current saver, with double division
                    // keeping the fraction: with overwrite and totalSaves 10, i=3 gives 50 +
                    // (int)(0.3*50) = 65.
                    int percentDone = progressBase + (int) ((i / totalSaves) * progressFactor);
                    _progressSender.sendProgressMessage(dispatcher, SAVING_MESSAGE, percentDone);
                }


                // Reports the accumulated times for all savers and for row fetching inside them.
                long tableSaveTime = MarkTracker.getTotal(SAVE_TABLE_MANUAL);
                MarkTracker.printDifference(MarkTracker.getTotal(TableSaver.GET_NEXT_ROW_TO_SAVE), "total get row to save time (manual)");
                MarkTracker.printDifference(tableSaveTime, "total table save time (manual)");

                if (!saveAs) {
                    for (ResetForHibernate reset : resetList) {
                        reset.hibernateReset();
                    }
                }

                /*
                 * let hibernate save the rest of the elements
                 */
                MarkTracker.markStart(SAVE_TABLE_HIBERNATE);

                // The flag allows a single format-fix retry inside doHibernateSave. Hibernate saves
                // on the manual connection, so the deletes and the manual rows are committed only
                // with its rows, and a Hibernate failure rolls them back as well.
                doHibernateSave(hibernateSaveList, session.getSessionFactory().openSession(manualConn), username, lockKey, true);
                // Reached only when doHibernateSave returned normally, including after a
                // successful format-fix retry.
                manualConn.commit();

                MarkTracker.markEnd(SAVE_TABLE_HIBERNATE);

            } catch (Exception e) {
                // Exceptions from the delete, the savers or Hibernate all land here: each is
                // logged and reported, everything uncommitted on the connection is rolled back,
                // and false is returned after the finally block runs.
                getEventLogger().logEvent(1, 2, 0x1010, "Error saving to database: "+e.getMessage());
                DatabaseHandler.recordAndSendDatabaseError(e, true);
                success = false;

                System.out.println(String.format("Format exception = %s", DatabaseFormatHelper.isFormatException(e)));

                try {
                    if (manualConn != null) {
                        manualConn.rollback();
                    }
                } catch (Exception e2) {
                    // ignore, since we're already processing an exception
                    e2.printStackTrace();
                }

                e.printStackTrace();
                return false;
            } finally {
                // Runs on success and on failure: progress is forced to 100, the lock is released,
                // tracing is switched off and the connection is closed.
                _progressSender.sendProgressMessage(dispatcher, SAVING_MESSAGE, 100);

                LOGGER.info("ObjectModel writeToDB closing connection");
                dbi.releaseLock(username, lockKey, writeAccess);
                try {
                    if (manualConn != null) {
                        if (ObjectModelDatabaseHelper.TRACING) {
                            manualConn.createStatement().executeUpdate("ALTER SESSION SET sql_trace = false");
                        }
                        manualConn.close();
                    }
                } catch (SQLException e) {
                    getEventLogger().logEvent(1, 2, 0x1003, "Error closing database connection after save: "+e.getMessage());
                    e.printStackTrace();
                }
            }
        } else {
            // Without a session nothing was opened, so there is no lock to release and no
            // connection to close.
            success = false;
            Exception e = new Exception("Failed to obtain a database connection because someone else has the lock.");
            DatabaseHandler.recordAndSendDatabaseError(e, true);
        }

        // Reached on success and when no session was obtained; the failure path has already
        // returned from the catch block.
        MarkTracker.markEnd(DB_WRITE);

        return success;
    }

    /**
     * Saves the elements in one Hibernate transaction, calling prepareForHibernateSave on
     * PrepareForHibernate elements before it and finalizeHibernateSave after it. On failure it
     * rolls back to the savepoint. If attemptFormattingFix is true and the error is a format
     * error, it fixes every element and recurses once with the flag false; otherwise it closes the
     * session and rethrows.
     */
    private void doHibernateSave(List<ModelElement> hibernateSaveList, Session session, String username, String lockKey, boolean attemptFormattingFix) throws Exception {
        Transaction tx = null;
        Savepoint savepoint = null;

        // Tracing needs at least one element because the trace file is tagged with the first
        // element's model id.
        boolean doTracing = ObjectModelDatabaseHelper.TRACING && !hibernateSaveList.isEmpty();

        try {
            /*
             * do any notification that we're about to be saved
             */
            for (ModelElement el : hibernateSaveList) {
                if (el instanceof PrepareForHibernate) {
                    ((PrepareForHibernate) el).prepareForHibernateSave();
                }
            }

            tx = session.beginTransaction();
            // The savepoint is taken right after the transaction begins, so rows written earlier
            // on the same connection are kept when rolling back to it.
            savepoint = session.connection().setSavepoint();

            if (doTracing) {
                session.createSQLQuery("ALTER SESSION SET sql_trace = true").executeUpdate();
                session.createSQLQuery("ALTER SESSION SET tracefile_identifier = save_hib_"+hibernateSaveList.get(0).getId().getModelId()).executeUpdate();
            }

            for (ModelElement me : hibernateSaveList) {
                session.save(me);
            }

            // finalizeHibernateSave runs only after the commit and the session close have
            // succeeded.
            tx.commit();
            session.close();

            /*
             * notify that the save has run - no transaction needed here
             */
            for (ModelElement el : hibernateSaveList) {
                if (el instanceof PrepareForHibernate) {
                    ((PrepareForHibernate) el).finalizeHibernateSave();
                }
            }
        } catch (Exception e) {

            try {
                if (tx != null) {
                    if (doTracing) {
                        session.createSQLQuery("ALTER SESSION SET sql_trace = false").executeUpdate();
                    }
                    // Only this step's rows are undone; the rows saved before it stay for the retry.
                    session.connection().rollback(savepoint);
                }
            } catch (HibernateException | SQLException he) {
                LOGGER.error("Error: Unable to rollback transaction.");
            }

            if (attemptFormattingFix && DatabaseFormatHelper.isFormatException(e)) {
                /*
                 * try to fix and then rerun the save
                 */
                System.out.println("DB Formatting exception detected in hibernate saves, attempting to fix and trying again");

                for (ModelElement me : hibernateSaveList) {
                    AllParentsDbFormatter.getInstance().fix(me);
                }

                DatabaseInterface dbi = CoreFacade.getDatabaseInterface();
                // The lock is released and taken again, and the retry gets a fresh session on the
                // same connection; if another user takes the lock in between, the null session
                // fails the retry.
                dbi.releaseLock(username, lockKey, true);
                session = dbi.getDBSession(username, lockKey, true, 60).getSessionFactory().openSession(session.close());

                doHibernateSave(hibernateSaveList, session, username, lockKey, false);
            } else {
                session.close();
                throw e;
            }
        }
    }

    /**
     * Builds the descriptor from ObjectModelDatabaseHelper.getArrayType on the first request for a
     * type and caches it by type name; conn is not used.
     */
    @Override
    public ColumnDescriptor<?> getArrayDescriptor(String sqlType, Connection conn) {
        ColumnDescriptor<?> ret = _arrayDescriptorMap.get(sqlType);

        if (ret == null) {
            ret = new TypeColumnDescriptor(ObjectModelDatabaseHelper.getArrayType(sqlType));
            if (ret != null) {
                _arrayDescriptorMap.put(sqlType, ret);
            }
        }

        return ret;
    }

    /**
     * Factory hooks that let a subclass change the SQL generation and batch execution handed to
     * the table savers.
     */
    protected SqlGenerationHelper createCollectionSqlHelper() {
        return new SqlGenerationHelper();
    }

    protected SqlGenerationHelper createClassSqlHelper() {
        return new ModelElementSqlGenerationHelper();
    }


    protected BatchSaveExecutor createBatchSaveExecutor() {
        return new BatchSaveExecutor();
    }

}
