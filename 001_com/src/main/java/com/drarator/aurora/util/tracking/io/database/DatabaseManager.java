/*
 * Stores and queries DBChangeObject rows through Hibernate, using the embedded Derby driver. The
 * constructor builds one SessionFactory from a config file plus the object's mapping resource.
 * Each write or query then opens its own session and transaction, rolls back and rethrows on
 * failure, and closes the session in every case. main inserts 100 sample rows, each in its own
 * transaction, and times a query of all rows.
 */
package com.drarator.aurora.util.tracking.io.database;

import java.io.File;
import java.util.List;

import org.hibernate.Query;
import org.hibernate.Session;
import org.hibernate.SessionFactory;
import org.hibernate.cfg.Configuration;

public class DatabaseManager {

    private final SessionFactory sessionFactory;
    private Configuration config;
    private String hibernateFile;

    public DatabaseManager() {
        this("hibernate-dev.cfg.xml");
    }

    public DatabaseManager(String hibernateFilename) {
        // Creates an empty config file when none exists and loads the Derby driver by reflection.
        // Failures here are only printed, so construction still goes on to the Hibernate setup
        // below.
        try {
            File hibernate = new File(hibernateFilename);
            if (!hibernate.exists()) {
                hibernate.createNewFile();
            }
            Class.forName("org.apache.derby.jdbc.EmbeddedDriver").newInstance();
        } catch (Exception e) {
            e.printStackTrace();
        }

        config = new Configuration();
        config = config.configure(hibernateFilename);
        config.addResource("com/drarator/aurora/util/tracking/io/database/DBChangeObject.hbm.xml");
        sessionFactory = config.buildSessionFactory();
    }

    /**
     * Works inside the caller's session and transaction and commits nothing. A change with an id
     * is merged into the existing row, and one without an id is inserted with save.
     */
    public void batchAddChange(DBChangeObject change, Session session) {
        if (change.getId() != null) {
            session.merge(change);
        } else {
            session.save(change);
        }
    }

    public void addChange(DBChangeObject change) {
        Session session = sessionFactory.openSession();
        try {
            session.beginTransaction();
            batchAddChange(change, session);
            session.getTransaction().commit();
        } catch (Exception e) {
            e.printStackTrace();
            session.getTransaction().rollback();
            // The failure is rethrown after the rollback, so callers still see it.
            throw e;
        } finally {
            session.close();
        }
    }

    @SuppressWarnings("unchecked")
    public List<DBChangeObject> queryChanges() {
        return queryChanges("from DBChangeObject", new Object[0]);
    }

    @SuppressWarnings("unchecked")
    public List<DBChangeObject> queryChanges(String queryStr, Object[] parameters) {
        Session session = sessionFactory.openSession();
        try {
            session.beginTransaction();
            Query query = session.createQuery(queryStr);
            // Binds positional parameters in array order, starting at index 0. The array must not
            // be null, and an empty array binds nothing, which the no-argument overload relies on.
            for (int ii = 0; ii < parameters.length; ii++) {
                query.setParameter(ii, parameters[ii]);
            }
            List<DBChangeObject> result = query.list();
            session.getTransaction().commit();
            return result;
        } catch (Exception e) {
            session.getTransaction().rollback();
            throw e;
        } finally {
            session.close();
        }
    }


    public static void main(String[] args) {
        DatabaseManager dbMgr = new DatabaseManager();
        for (int index = 0; index < 100; ++index) {
            DBChangeObject change = new DBChangeObject(
                    new StringBuilder("CourseID:").append(index).toString(),
                    new StringBuilder("OldVal:").append(index).toString(),
                    new StringBuilder("NewVal:").append(index).toString(),
                    new StringBuilder("Property:").append(index).toString(),
                    new StringBuilder("User:").append(index).toString(),
                    new StringBuilder("Type:").append(index).toString()
            );
            dbMgr.addChange(change);
        }

        long start = System.currentTimeMillis();
        dbMgr.queryChanges();
        long end = System.currentTimeMillis();
        System.out.println(new StringBuilder("Query All Took ").append(end - start).append("ms").toString());
    }
}
