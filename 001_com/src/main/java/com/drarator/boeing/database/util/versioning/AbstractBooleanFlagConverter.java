/*
 * Converts the packed boolean-flag word of every MODEL_ELEMENTS row from one bit layout to
 * another. runFlagConversion opens a Hibernate session and builds an HQL query over ModelElement.
 * doConversion scrolls the rows and passes each flag word to updateFlag, which picks a
 * property-map class from the element type and copies each property known to the previous-layout
 * manager into a fresh word through the current-layout manager. The converted words are collected
 * in a map keyed by model and element id, then written back with batched SQL updates in the same
 * transaction. Subclasses supply the two layout managers and the cacheInfoOfInterest and
 * performAnyFinalMods hooks that run around each conversion.
 */
package com.drarator.boeing.database.util.versioning;

import com.drarator.aurora.AuroraException;
import com.drarator.aurora.database.hibernate.HibernateConfigFactory;
import com.drarator.aurora.database.hibernate.HibernateUtil;
import com.drarator.aurora.database.util.DatabaseUtility;
import com.drarator.aurora.filing.filer.conversions.AbstractPersistentBooleanPropConverter;
import com.drarator.aurora.model.ModelElementPropertyMap;
import com.drarator.aurora.model.elements.properties.CapacityRoutinePropertyMap;
import com.drarator.aurora.model.elements.properties.ConstraintPropertyMap;
import com.drarator.aurora.model.elements.properties.FlowPropertyMap;
import com.drarator.aurora.model.elements.properties.GlobalInfoElementPropertyMap;
import com.drarator.aurora.model.elements.properties.HolidaySetPropertyMap;
import com.drarator.aurora.model.elements.properties.ResourcePropertyMap;
import com.drarator.aurora.model.elements.properties.ResourceSetPropertyMap;
import com.drarator.aurora.model.elements.properties.SchedulingCalendarPropertyMap;
import com.drarator.aurora.util.ConfigObject;
import com.drarator.aurora.util.InfoLogger;
import com.drarator.aurora.util.Pair;
import com.drarator.boeing.database.hibernate.BoeingHibernateConfigFactory;
import com.drarator.boeing.model.elements.properties.BoeingActivityPropertyMap;
import com.drarator.boeing.model.elements.properties.BoeingBufferPropertyMap;
import com.drarator.boeing.model.elements.properties.BoeingJobPropertyMap;
import com.drarator.boeing.model.elements.properties.BoeingResourceRequirementPropertyMap;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.sql.Connection;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.hibernate.CacheMode;
import org.hibernate.ScrollMode;
import org.hibernate.ScrollableResults;
import org.hibernate.Session;
import org.hibernate.Transaction;

/**
 * Field initializers create both state managers by calling the abstract factory methods while this
 * class is being constructed, before a subclass's own field initializers have run, so those
 * factory methods cannot rely on subclass fields.
 */
public abstract class AbstractBooleanFlagConverter extends DatabaseUtility{

    /**
     * When true, the converted words are written and the transaction committed; when false, only
     * the read-and-convert pass runs and the collected results are dropped when the method ends.
     */
    public static final boolean COMMIT_TO_DB =true;

    /**
     * Manages the previous boolean state
     */
    AbstractPersistentBooleanPropConverter _prevBooleanState = createPrevBooleanPropMgr();

    /**
     * Manages the new boolean state
     */
    AbstractPersistentBooleanPropConverter _currBooleanState = createCurrBooleanPropMgr();

    /**
     * @return the manager of the prior version of the booleans
     */
    protected abstract AbstractPersistentBooleanPropConverter createPrevBooleanPropMgr();

    
    /**
     * @return the manager of the newer version of the booleans
     */
    protected abstract AbstractPersistentBooleanPropConverter createCurrBooleanPropMgr();

    /**
    * @return the hibernate config factory to use
     **/
    protected HibernateConfigFactory createHibernateConfigFactory() {
        // Subclasses may override this to use another Hibernate configuration; runFlagConversion
        // passes the result to HibernateUtil.init before any session is opened.
        return new BoeingHibernateConfigFactory();
    }

    /**
     * Runs the whole conversion in one transaction. Any exception after the session is opened is
     * printed and the transaction rolled back, which undoes the update batches already sent
     * through the same connection.
     */
    public void runFlagConversion(ConfigObject config) throws IOException {
        InfoLogger.attach(System.out);

        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        setAccessInfo(config, in);

        try {
            // If Hibernate cannot be initialised, the stack trace is printed and the method
            // returns without touching the database.
            HibernateUtil.init(createHibernateConfigFactory());
        } catch (AuroraException e) {
            e.printStackTrace();
            return;
        }

        System.out.println("Connecting...");
        long startTime = System.currentTimeMillis();
        Session session = HibernateUtil.getCurrentSession();
        Transaction tx = null;
        Connection connection = null;
        try {
            tx = session.beginTransaction();
            connection = session.connection();
            // Auto-commit is turned off so the JDBC batches below stay inside the Hibernate
            // transaction and are undone by the rollback in the catch block.
            connection.setAutoCommit(false);

            // Keyed by the (model id, element id) pair; a pair seen twice keeps only its last
            // converted value.
            Map<Pair<Long, Integer>, Long> results = new HashMap<>();

                // now do the model element boolean flag conversion
                Map<String, List<Pair<String, String>>> tableToProp = createTableToPropMap();
                List<Pair<String, String>> flags = tableToProp.get("ModelElement");
                // With the two ModelElement pairs the query becomes select id.modelId,
                // id.elementId, elementType, booleanPropertySet from ModelElement, so result
                // columns 0 to 3 are the two ids, the type string and the flag word that
                // doConversion reads by position.
                String flagQuery = createQuery("ModelElement", flags);
                doConversion(session, flagQuery, results);

            if (COMMIT_TO_DB) {
                System.out.println("Now sending results");
                int count = 0;
                boolean hasWaiting = false;
                int size = results.size();

                Statement statement = connection.createStatement();
                for (Pair<Long, Integer> id : results.keySet()) {
                    count++;
                    if (count % 100 == 0) {
                        System.out.println("Updating: " + count + " / " + size);
                    }

                    // Values are formatted straight into the SQL text: the converted word, then
                    // MODEL_ID from the pair's first member and ELEMENT_ID from its second.
                    String update = String.format("update MODEL_ELEMENTS set BOOLEAN_PROPERTIES=%s where MODEL_ID=%s and ELEMENT_ID=%s",
                            results.get(id), id.getFirst(), id.getSecond());

                    statement.addBatch(update);
                    hasWaiting = true;
                    // Updates go out in JDBC batches of 20, with progress printed every 100. For
                    // example, 45 results send batches after the 20th and 40th updates, and
                    // hasWaiting makes the block after the loop send the last 5.
                    if (count % 20 == 0) {
                        statement.executeBatch();
                        statement.clearBatch();
                        // The session is flushed and cleared with each batch so its first-level
                        // cache does not grow across a long run.
                        session.flush();
                        session.clear();
                        hasWaiting = false;
                    }
                }

                if (hasWaiting) {
                    statement.executeBatch();
                    statement.clearBatch();
                    session.flush();
                    session.clear();
                }
                statement.close();

                tx.commit();

                long elapsedTime = System.currentTimeMillis() - startTime;
                // The millisecond difference is integer-divided down to whole seconds, so a 2,750
                // ms run reports 2.
                elapsedTime /= 1000;
                System.out.println(String.format("Finished. Took %s seconds", elapsedTime));
            }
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
     * Scrolls the query forward-only, read-only and outside the second-level cache so rows are
     * streamed rather than loaded at once. Each element's converted flag word is stored in
     * results. The session is flushed and cleared every 20 rows; the two counters only drive
     * progress output.
     */
    private void doConversion(Session session, String flagQuery, Map<Pair<Long, Integer>, Long> results) {
        int flushCounter = 0;
        System.out.println(String.format("Working on results from: %s", flagQuery));
        ScrollableResults resultSet = session.createQuery(flagQuery)
                .setCacheMode(CacheMode.IGNORE).setReadOnly(true).scroll(ScrollMode.FORWARD_ONLY);
        flushCounter = 0;
        int actCounter=0;
        while (resultSet.next()) {
            flushCounter++;
            if (flushCounter % 100 == 0) {
                System.out.println("ModelElement: " + flushCounter);
            }

            Long modelId = resultSet.getLong(0);
            Integer elementId = resultSet.getInteger(1);
            actCounter++;
            Pair<Long, Integer> idPair = new Pair<>(modelId, elementId);

            // obtain the old values
            // copy some of the values to the new values
            String type = resultSet.getString(2);
            Long flags = resultSet.getLong(3);
            // A null flag column is treated as 0, so every old property reads as false and the
            // element still gets a converted word written back.
            if (flags == null) {
                flags = 0L;
            }
            flags = updateFlag(flags, type);

            results.put(idPair, flags);

            if (flushCounter % 20 == 0) {
                session.flush();
                session.clear();
            }
        }
        System.out.println("Processed "+ actCounter +" elements");
    }

    /**
     * Converts one word. The property-map class is chosen from the unconverted word, then
     * cacheInfoOfInterest may rewrite the word through the one-element array while returning its
     * own cached object. Conversion starts from an all-clear word, so only properties the previous
     * manager knows for that class carry over, each by name into the current layout.
     * performAnyFinalMods then adjusts the result using the cached object.
     */
    long updateFlag(long flags, String type) {
        Class clazz = getClassOfInterest(flags, type);

        long[] flagHusk = new long[1];
        flagHusk[0] = flags;

        Object cachedInfo = cacheInfoOfInterest(clazz, flagHusk);
        flags = flagHusk[0];

        long oldBooleans = flags;
        long newBooleans = 0;

        // now for each flag determine if it has changed. If it has then convert it to the new value
        Set<String> knownProps = _prevBooleanState.getKnownProperties(clazz);
        for (String prop : knownProps) {

            // check the main flag value
            boolean oldVal = _prevBooleanState.getProperty(clazz, oldBooleans, prop);

            newBooleans = _currBooleanState.setProperty(clazz, newBooleans, prop, oldVal);
        }

        newBooleans = performAnyFinalMods(clazz, newBooleans, cachedInfo);

        return newBooleans;
    }

    /**
     * Called once per element before the copy loop. It receives the chosen class and the word in
     * flagHusk[0] and may replace that word. Its return value is passed unchanged to
     * performAnyFinalMods for the same element.
     */
    protected abstract Object cacheInfoOfInterest(Class clazz, long[] flagHusk);

    /**
     * do any final modifications to the newBooleans, for other dependencies
     * @param clazz
     * @param newBooleans
     * @param cachedInfo
     * @return
     */
    protected abstract long performAnyFinalMods(Class clazz, long newBooleans, Object cachedInfo);

    /**
     * @param flags
     * @param type
     * @return the class of interest
     */
    Class getClassOfInterest(long flags, String type) {
        // Matching is exact and case-sensitive, and the global element is spelled Global with a
        // capital letter. A null or unrecognised type prints a warning and falls back to
        // ModelElementPropertyMap.
        if ("activity".equals(type)) {
            // Activities are split by reading the old-layout is buffer element property through
            // the activity map: set gives the buffer map and clear gives the job map. This is why
            // the class is chosen from the word before any bits are rewritten.
            boolean isBuffer = _prevBooleanState.getProperty(BoeingActivityPropertyMap.class, flags, "is buffer element");
            if (isBuffer) {
                return BoeingBufferPropertyMap.class;
            } else {
                return BoeingJobPropertyMap.class;
            }
        }else if ("calendar".equals(type)) {
            return SchedulingCalendarPropertyMap.class;
        }else if ("capacity_routine".equals(type)) {
            return CapacityRoutinePropertyMap.class;
        }else if ("constraint".equals(type)) {
            return ConstraintPropertyMap.class;
        }else if ("flow".equals(type)) {
            return FlowPropertyMap.class;
        }else if ("holiday_set".equals(type)) {
            return HolidaySetPropertyMap.class;
        }else if ("resource".equals(type)) {
            return ResourcePropertyMap.class;
        }else if ("resource_set".equals(type)) {
            return ResourceSetPropertyMap.class;
        }else if ("resource_requirement".equals(type)) {
            return BoeingResourceRequirementPropertyMap.class;
        }else if ("Global".equals(type)) {
            return GlobalInfoElementPropertyMap.class;
        }else{
            System.out.println("WARNING: unknown type " + type +"; using default property map");
            return ModelElementPropertyMap.class;
        }
    }

    /**
     * @param tableName the table we are doing the conversion on
     * @param props the properties (both from and to)
     * @return the query to use
     */
    private String createQuery(String tableName, List<Pair<String, String>> props) {
        // With the ModelElement pairs, getColumnList returns elementType, booleanPropertySet with
        // a trailing space, and that space separates the last column from the from keyword. With
        // an empty list the comma is skipped, giving select id.modelId, id.elementId from the
        // table.
        StringBuilder sb = new StringBuilder();
        sb.append("select id.modelId, id.elementId");
        String columnList = getColumnList(props, "", ",");
        if (!"".equals(columnList)) {
            sb.append(",");
        }
        sb.append(" ");
        sb.append(columnList);
        sb.append("from ");
        sb.append(tableName);
        return sb.toString();
    }

    /**
     * Only the first member of each pair is written. Each one is followed by alwaysAdd, then the
     * separator between items, then a space after every item, including the last.
     */
    private String getColumnList(List<Pair<String, String>> props, String alwaysAdd, String separator) {
        StringBuilder sb = new StringBuilder("");
        Iterator<Pair<String, String>> it = props.iterator();
        while (it.hasNext()) {
            sb.append(it.next().getFirst());
            sb.append(alwaysAdd);
            if (it.hasNext()) {
                sb.append(separator);
            }
            sb.append(" ");
        }
        return sb.toString();
    }

    /**
     * @return the map which declares for each table which properties need to be copied or otherwise need to be
     * converted. If it is the same, then the identical name should be used
     */
    private Map<String, List<Pair<String, String>>> createTableToPropMap() {
        Map<String, List<Pair<String, String>>> ret = new LinkedHashMap<>(); // use a linked hash map so its deterministic in what it returns
        
        List<Pair<String,String>> props = new ArrayList<>();
        // The first member is the HQL property that createQuery selects; the second member is not
        // read anywhere in this class.
        props.add(new Pair<>("elementType","elem_type"));
        props.add(new Pair<>("booleanPropertySet","booleans"));
        ret.put("ModelElement",props);

        props = new ArrayList<>();
        ret.put("BoeingActivity", props);

        return ret;
    }

}
