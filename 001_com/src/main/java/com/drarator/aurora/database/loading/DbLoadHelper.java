/*
 * Reads one model from the database in two passes while holding a read lock on it. First each leaf
 * class of the ModelElement hierarchy is queried through Hibernate and every element returned is
 * inserted into the client model; then each collection loader runs one plain JDBC query and the
 * resulting collections are set on the loaded elements. Progress runs from 0 to 18 percent for
 * elements and from 18 to 75 for collections, and the time of each step is summed in MarkTracker
 * and printed. The transaction is rolled back at the end, so the read leaves nothing to commit.
 */
package com.drarator.aurora.database.loading;

import com.drarator.aurora.CoreFacade;
import com.drarator.aurora.database.DatabaseHandler;
import com.drarator.aurora.database.DatabaseInterface;
import com.drarator.aurora.database.ObjectModelDatabaseHelper;
import com.drarator.aurora.database.hibernate.HibernateUtil;
import com.drarator.aurora.model.ModelElement;
import com.drarator.aurora.model.elements.IdentifiableElement;
import com.drarator.aurora.model.elements.PrepareForHibernate;
import com.drarator.aurora.util.MarkTracker;
import com.drarator.aurora.util.progress.ProgressBarKeeper;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.hibernate.CacheMode;
import org.hibernate.HibernateException;
import org.hibernate.Query;
import org.hibernate.ScrollMode;
import org.hibernate.ScrollableResults;
import org.hibernate.Session;
import org.hibernate.Transaction;
import org.hibernate.engine.SessionImplementor;
import org.hibernate.mapping.PersistentClass;
import org.hibernate.mapping.RootClass;
import org.hibernate.mapping.Table;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DbLoadHelper extends ObjectModelDatabaseHelper.DbInteractionHelper {

	private final static Logger LOGGER = LoggerFactory.getLogger(DbLoadHelper.class);
	/**
	 * readFromDB sets this to false before the element pass and loadAllCollections sets it to true
	 * before the collections are read; nothing here sets it back afterwards.
	 */
	public static boolean DO_CONVERSIONS;
	// flip these on for extra output
	final protected static boolean VERBOSE_COLLECTIONS = false;
	protected static final String DB_READ = "full read from the db";
	protected static final String MODEL_SIZE_QUERY = "model size query";
	protected static final String OBJECT_QUERY = "object query";
	protected static final String LOADING_COLLECTIONS = "loading collections";
	protected static final String LOAD_COLLECTIONS = "load collections of category";
	protected static final String ASSIGN_COLLECTIONS = "assign collections";
	protected static final String COLLECTION_PREP = "collection loading preparation";
	protected static final String PROCESSING_MODEL = "processing model results";
	protected static final String PROCESSING_CORE_MODEL = "processing primary objects";
	protected static final String PROCESSING_CLASS_CAT = "processing class category";
	protected static final String NEXT = "next";
	protected static final String GET = "get";
	protected static final String FLUSH = "flush";
	/**
	 * The two shares below add up to this value (18 + 57 = 75), which is where the bar is left
	 * after a successful load.
	 */
	public static final double DB_LOAD_PERCENT = 75;
	private static final double ME_LOAD_PERCENT = 18.0;
	private static final double COLL_LOAD_PERCENT = 57.0;


	public DbLoadHelper(ObjectModelDatabaseHelper clientDbManager) {
		super(clientDbManager);
	}

	public boolean readFromDB(long modelNum, boolean showProgress) {
		MarkTracker.markStart(DB_READ);
		if (showProgress) ProgressBarKeeper.barKeeper().updateProgressBar(0, 0, "Loading from database...", true);
		boolean success = true;
		LOGGER.info("ObjectModel readFromDB opening connection");

		DatabaseInterface dbi = CoreFacade.getDatabaseInterface();
		String username = CoreFacade.getUsername();
		// The lock key is per model, e.g. model 42 gives "ID-42"; the finally block releases it
		// with the same username, key and access flag.
		String lockKey = "ID-"+modelNum;
		boolean writeAccess = false;
		Session session = dbi.getDBSession(username, lockKey, writeAccess, 60);
		
		// A null session returns here, before the try block, so its finally block, which releases
		// the lock, does not run.
		if (session == null) {
			DatabaseHandler.recordAndSendDatabaseError(
					new Exception("Failed to obtain a database connection because someone else has the lock."), true);
			return false;
		}
		Transaction tx = null;

		try {
			tx = session.beginTransaction();

			DO_CONVERSIONS = false;
			
			// After every 20 elements the session is flushed and cleared, and CacheMode.IGNORE
			// keeps the query from reading or writing the second-level cache.
			int BATCH_SIZE = 20;
			CacheMode mode = CacheMode.IGNORE;

			String cacheMode = mode == CacheMode.IGNORE ? "ignore" : "normal";
			System.out.println(String.format("Using mode %s, batch size = %s, read-only", cacheMode, BATCH_SIZE));

			// turn on tracing if it's being used
			if (ObjectModelDatabaseHelper.TRACING) {
				// These are Oracle session statements; the trace file identifier carries the model
				// number, e.g. load_42.
				session.createSQLQuery("ALTER SESSION SET sql_trace = true").executeUpdate();
				session.createSQLQuery("ALTER SESSION SET tracefile_identifier = load_" + modelNum).executeUpdate();
			}

			int counter = 0;
			MarkTracker.markStart(MODEL_SIZE_QUERY);
			String count = "select count(*) From " + "ModelElement" +
				" where " + "model_id = "+ modelNum;
			// The count is narrowed with intValue before being stored; it is only used for
			// progress and the printed averages, so with an empty model the per-element average
			// prints NaN.
			long size = ((Long)session.createQuery(count).uniqueResult()).intValue();
			MarkTracker.markEnd(MODEL_SIZE_QUERY);
			// Progress is updated every tenth of the model: 250 elements give 25, and Math.max
			// keeps the modulo below from dividing by zero when there are fewer than 10 elements.
			long tenPercent = Math.max(1, size / 10);
			
			long totNextTime = 0;
			long totGetTime = 0;
			long maxNextTime = 0;
			long totObjQueryTime = 0;
			long flushTime=0;
			int numFlushes = 0;

			MarkTracker.markStart(PROCESSING_CORE_MODEL);
			long nextTime;
			long getTime;
			MarkTracker.markStart(PROCESSING_MODEL);
			Iterator<PersistentClass> classIt = HibernateUtil.getConfiguration().getClassMappings();
			while (classIt.hasNext()) {
				PersistentClass clazz = classIt.next();
				
				MarkTracker.markStart(PROCESSING_CLASS_CAT + " (" + clazz.getNodeName() + ")");
				
				RootClass root = clazz.getRootClass();
				
				// only leaf classes of the model element hierarchy are queried
				if (!clazz.getDirectSubclasses().hasNext() &&
						ModelElement.class.equals(root.getMappedClass())){

						Table table = clazz.getTable();
						// Column number 2 of the class table is taken as the model id column; the
						// HQL inlines the model number, e.g. "From <class> where <column> = 42".
						String idColumn = table.getColumn(2).getName();
						String sql = String.format("From %s where %s = %s", clazz.getClassName(), idColumn, modelNum);
						MarkTracker.markStart(OBJECT_QUERY);
						Query query = session.createQuery(sql).setReadOnly(true).setCacheMode(mode);
						// A forward-only scroll fetches rows as they are read instead of building
						// the whole result list first.
						ScrollableResults mes = query.scroll(ScrollMode.FORWARD_ONLY);
						
						long objQueryTime = MarkTracker.markEndAddToTotal(OBJECT_QUERY, OBJECT_QUERY, false);
						totObjQueryTime += objQueryTime;

						MarkTracker.markStart(NEXT);
						while (mes.next()) {
							// Only the time spent in next() is summed here, along with the slowest
							// single call.
							nextTime = MarkTracker.markEndSilently(NEXT);
							totNextTime += nextTime;
							if (nextTime > maxNextTime) maxNextTime = nextTime;

							MarkTracker.markStart(GET);
							ModelElement me = (ModelElement) mes.get(0);
							
							// The element is kept in the client model under its id, so it stays
							// reachable after the session is cleared.
							getModel().insertElement(me, me.getId());
							
							getTime = MarkTracker.markEndSilently(GET);
							totGetTime += getTime;

							counter++;
							// Clearing the session every 20 elements stops it holding every loaded
							// entity; the elements are read-only, so the flush has nothing to
							// write.
							if (counter % BATCH_SIZE == 0) {
								MarkTracker.markStart(FLUSH);
								session.flush();
								session.clear();
								flushTime += MarkTracker.markEndSilently(FLUSH);
								numFlushes++;
							}
							
							if (showProgress && counter % tenPercent == 0) {
								// For example 125 of 250 elements gives 125/250 * 18 = 9 percent.
								int currentPercent = (int)((double)counter/size * ME_LOAD_PERCENT);
								ProgressBarKeeper.barKeeper().updateProgressBar(0, currentPercent, true);
							}
							
							MarkTracker.markStart(NEXT);
						}
					}
				
				MarkTracker.markEnd(PROCESSING_CLASS_CAT + " (" + clazz.getNodeName() + ")",  PROCESSING_CLASS_CAT + " (" + clazz.getNodeName() + ")" , false);
			}
			// one last flush
			session.flush();
			session.clear();
			
			
			MarkTracker.printDifference(totObjQueryTime, "total summed object query time");
			MarkTracker.printDifference(totNextTime, "total summed next time");
			System.out.println("\t(ave = " + totNextTime / 1000.0 / size  + " per el)");
			System.out.println("\t(max = " + maxNextTime / 1000.0 + ")");
			MarkTracker.printDifference(totGetTime, "total summed get time");
			MarkTracker.printDifference(flushTime, "total flush time");
			// The label puts the measured total next to the sum of the four summed parts, to show
			// time not covered by them.
			MarkTracker.markEnd(PROCESSING_CORE_MODEL, PROCESSING_CORE_MODEL + " (vs " + (totObjQueryTime + totNextTime + totGetTime + flushTime) / 1000.0 + ")", true);
			

			MarkTracker.markStart(LOADING_COLLECTIONS);
			// read the collection tables and stuff the collections of the loaded elements
			loadAllCollections((SessionImplementor)session, modelNum, showProgress);
			
			long collPrepTime = MarkTracker.getTotal(COLLECTION_PREP);
			long runCollQueryTime = MarkTracker.getTotal(CollectionLoadingHelper.RUN_COLLECTION_QUERY);
			long collGetNextTime = MarkTracker.getTotal(CollectionLoadingHelper.COLLECTION_GET_NEXT);
			long collGetTime = MarkTracker.getTotal(CollectionLoadingHelper.COLLECTION_GET);
			long collInstantiateTime = MarkTracker.getTotal(CollectionLoadingHelper.COLLECTION_INSTANTIATE);
			
			// The sum of the collection steps is printed next to the measured collection load
			// total for the same comparison.
			long totalCollLoadTime = collPrepTime + runCollQueryTime + collGetNextTime + collGetTime + collInstantiateTime;
		
			MarkTracker.printDifference(runCollQueryTime, "total collection query time");
			MarkTracker.printDifference(collGetNextTime, "total collection next time");
			MarkTracker.printDifference(collGetTime, "total collection get time");
			MarkTracker.printDifference(collInstantiateTime, "total collection instantiation time");
			MarkTracker.printDifference(MarkTracker.getTotal(LOAD_COLLECTIONS), "total collection load time (vs " + totalCollLoadTime / 1000.0 + ")");
			MarkTracker.printDifference(MarkTracker.getTotal(ASSIGN_COLLECTIONS), "total collection assignment time");
			MarkTracker.markEnd(LOADING_COLLECTIONS);
			MarkTracker.markEnd(PROCESSING_MODEL);

			// need to do this after we've proxied and fixed all collections...
			for (ModelElement el : getModel().getElements()) {
				if (el instanceof PrepareForHibernate) {
					((PrepareForHibernate)el).finalizeHibernateLoad();
				}
			}

			if (showProgress) ProgressBarKeeper.barKeeper().updateProgressBar(0, 75, true);


		} catch (Exception e){
			getEventLogger().logEvent(1, 2, 4113, "Error loading from database: " + e.getMessage());
			success = false;
			DatabaseHandler.recordAndSendDatabaseError(e, true);
		
		} finally {
			// turn off tracing
			if (ObjectModelDatabaseHelper.TRACING) {
				session.createSQLQuery("ALTER SESSION SET sql_trace = false").executeUpdate();
			}
			
        	// The read is only ever rolled back; a rollback failure is logged and does not stop
        	// the lock from being released.
        	if (tx != null){
        		try {
					tx.rollback();
        		}
        		catch(HibernateException he) {
        			LOGGER.error("Error: Unable to rollback transaction.");
        		}
			}
            LOGGER.info("ObjectModel readFromDB closing connection");
            dbi.releaseLock(username, lockKey, writeAccess);

		}
		MarkTracker.markEnd(DB_READ);
		return success;
	}

	
	/**
	 * Runs every collection loader in turn on one JDBC connection taken from outside the Hibernate
	 * session, reporting progress after each tenth of the loaders.
	 */
	private void loadAllCollections(SessionImplementor session, long modelNum, boolean showProgress) throws HibernateException, SQLException {
		MarkTracker.markStart(COLLECTION_PREP);
		DO_CONVERSIONS = true;
		
		
		List<CollectionLoadingHelper> loaders = DbLoadConfigurationHelper.getCollectionLoaders(session);

		// give progress on how many collections we have
		int numCollections = loaders.size();
		// For example 50 loaders give an update every 5, and the progress is 18 plus the loaders'
		// share of 57: after 5 of 50, 18 + (int) 5.7 = 23.
		long tenPercent = Math.max(1, numCollections / 10);
		int counter = 0;

		// use plain JDBC to query the collections
		Connection conn = getManualConnection(true);
		try {
	
		// The preparation time ends here, so the collection queries are timed separately by each
		// helper.
		MarkTracker.markEndAddToTotal(COLLECTION_PREP, COLLECTION_PREP, true);
		
		if (ObjectModelDatabaseHelper.TRACING) {
			conn.createStatement().executeUpdate("ALTER SESSION SET sql_trace = true");
			conn.createStatement().executeUpdate("ALTER SESSION SET tracefile_identifier = load_coll_" + modelNum);
		}


		
		for (CollectionLoadingHelper helper : loaders) {
			loadCollection(helper, session, conn, modelNum);
			counter++;
			if (showProgress && counter % tenPercent == 0) {
				int currentPercent = (int)ME_LOAD_PERCENT + (int)((double)counter/numCollections * COLL_LOAD_PERCENT);
				ProgressBarKeeper.barKeeper().updateProgressBar(0, currentPercent, true);
			}

		}
		
		if (ObjectModelDatabaseHelper.TRACING) {
			conn.createStatement().executeUpdate("ALTER SESSION SET sql_trace = false");
		}

		// The connection is closed whether or not a query throws.
		} finally {
			// The connection is closed here even when a loader throws, and the exception still
			// reaches readFromDB.
			conn.close();
		}
	}


	/**
	 * Runs one helper's query for the whole model, then assigns the grouped collections to every
	 * element of the helper's owner class.
	 */
	private void loadCollection(CollectionLoadingHelper helper, SessionImplementor session, Connection conn, long modelNum) throws SQLException {
		
		String debugSql = null;
		if (debugSql != null && helper._sql.equals(debugSql)) {
			System.out.println("stop and see what's wrong");
		}


		// results are returned as a map keyed on the owner id
		MarkTracker.markStart(LOAD_COLLECTIONS + " (" + helper.getRole() + ")");
		Map<Integer, ?> collectionMap = helper.loadCollectionMap(session, conn, modelNum);
		MarkTracker.markEndAddToTotal(LOAD_COLLECTIONS + " (" + helper.getRole() + ")", LOAD_COLLECTIONS, false);
		
		// now assign it
		// it's up to the concrete subclass to handle lists vs maps, consecutive keys or anything, etc.
		MarkTracker.markStart(ASSIGN_COLLECTIONS + " (" + helper.getRole() + ")");

		Set<IdentifiableElement> processedSet = new HashSet<IdentifiableElement>();
		List<IdentifiableElement> assignableElements = null;
		do {
			// The loop ends only when getIdentifiableElements returns an empty list; every element
			// handled is added to processedSet, which is passed back to it on the next pass.
			assignableElements = ObjectModelDatabaseHelper.getIdentifiableElements(Arrays.asList(getModel().getElements()), processedSet);
			for (IdentifiableElement me : assignableElements) {
				// properClass accepts any element whose class is the owner's mapped class or a
				// subclass of it.
				if (helper.properClass(me)) {
					// An owner with no rows gets null, and setValue turns that into an empty
					// collection.
					Object value = collectionMap.get(me.getId().getValue());
					helper.setValue(me, value);
				}
				processedSet.add(me);
			}
	
		// now there might be collections on the collections...so loop again and again...
		} while (assignableElements.size() > 0);


		MarkTracker.markEndAddToTotal(ASSIGN_COLLECTIONS + " (" + helper.getRole() + ")", ASSIGN_COLLECTIONS, false);
	}

}
