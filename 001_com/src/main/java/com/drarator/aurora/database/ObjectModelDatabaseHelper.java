/*
 * Gives an object model its database access. The constructor reads the Hibernate driver class to
 * pick a DatabaseDriverType, and that type then decides which save helper writeToDB hands off to
 * and how getManualConnection opens JDBC connections. Loading and saving go to DbLoadHelper and
 * DbSaveHelper, which reach back through the nested DbInteractionHelper for the model, event
 * logger and connections this object holds. runSql runs a list of raw SQL statements as one batch
 * in a single manual transaction. Static helpers build array type names and gather the
 * identifiable elements, with their loaded resource combinations, from a list of model elements.
 */
package com.drarator.aurora.database;

import com.drarator.aurora.CoreFacade;
import com.drarator.aurora.database.hibernate.HibernateUtil;
import com.drarator.aurora.database.loading.DbLoadHelper;
import com.drarator.aurora.database.saving.BatchSaveExecutor;
import com.drarator.aurora.database.saving.DbSaveHelper;
import com.drarator.aurora.database.specific.oracle.OracleDbSaveHelper;
import com.drarator.aurora.database.util.format.DatabaseFormatHelper;
import com.drarator.aurora.model.ModelElement;
import com.drarator.aurora.model.ObjectModel;
import com.drarator.aurora.model.elements.IdentifiableElement;
import com.drarator.aurora.model.elements.ResourceCombination;
import com.drarator.aurora.util.eventlog.EventLogger;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.sql.DataSource;

import org.hibernate.Session;
import org.hibernate.collection.AbstractPersistentCollection;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ObjectModelDatabaseHelper
{
	public static boolean TRACING = false;
	
	public static boolean DEBUG_SQL = false; // Generate and print debugging info for SQL errors?
	
	private static final Logger LOGGER = LoggerFactory.getLogger(ObjectModelDatabaseHelper.class);

	protected ObjectModel _model;
		
	/**
	 * Fixed element count written into every name that getArrayType builds.
	 */
	public final static int ARRAY_SIZE = 100;

	/**
	 * Turns an SQL type into an array type name: closing parentheses are dropped, opening
	 * parentheses, commas and spaces become underscores, ARRAY_ and ARRAY_SIZE are prefixed, and
	 * the result is upper-cased; for example "number(10,2)" becomes "number_10_2" and then
	 * ARRAY_100_NUMBER_10_2.
	 */
	public static String getArrayType(String sqlType)
	{
		// Closing parentheses are removed rather than replaced, so a type ending in ")" gets no
		// trailing underscore.
		String cleanedType = sqlType.replace(")", "");
		cleanedType = cleanedType.replace("(", "_");
		cleanedType = cleanedType.replace(",", "_");
		cleanedType = cleanedType.replace(" ", "_");
		String ret = new StringBuilder("ARRAY_").append(ARRAY_SIZE).append("_").append(cleanedType).toString();
		return ret.toUpperCase();
	}

	/**
	 * Created on first use by getManualConnection for any type other than OTHER, then reused for
	 * every later connection.
	 */
	private DataSource _dataSource;
	protected DatabaseDriverType _dbType; // Database Driver Type
	
	protected EventLogger _eventLogger; // Log database save steps

	public ObjectModelDatabaseHelper(ObjectModel om)
	{
		_model = om;
		_eventLogger = EventLogger.getEventLogger();
		// Runs in the constructor so _dbType is settled before createDbSaveHelper or
		// getManualConnection read it.
		determineDatabaseType();
	}
	
	/**
	 * Reads connection.driver_class, falling back to hibernate.connection.driver_class, and
	 * matches case-sensitive substrings: Oracle gives ORACLE, SQLServer gives MSQLSERVER, mysql
	 * leaves _dbType as it was, and any other driver or no driver at all gives OTHER.
	 */
	protected void determineDatabaseType()
	{
		String driver = HibernateUtil.getConfiguration().getProperty("connection.driver_class");
		if (driver == null)
		{
			driver = HibernateUtil.getConfiguration().getProperty("hibernate.connection.driver_class");
			if (driver == null)
			{
				LOGGER.info("Could not identify driver; none set");
				_dbType = DatabaseDriverType.OTHER;
				return;
			}
		}
		
		if (driver.contains("Oracle"))
			_dbType = DatabaseDriverType.ORACLE;
		else if (driver.contains("SQLServer"))
			_dbType = DatabaseDriverType.MSQLSERVER;
		// a MySQL driver leaves the driver type unset
		else if (!driver.contains("mysql"))
		{
			System.out.println(new StringBuilder("ERROR: no database source mapping found for driver ").append(driver).toString());
			_dbType = DatabaseDriverType.OTHER;
		}
	}

	/**
	 * Builds a fresh load helper on each call through the overridable createDbLoadHelper and
	 * returns that helper's result.
	 */
	public boolean readFromDB(long modelNum, boolean showProgress)
	{
		DbLoadHelper loadHelper = createDbLoadHelper();
		return loadHelper.readFromDB(modelNum, showProgress);
	}

	protected DbLoadHelper createDbLoadHelper()
	{
		DbLoadHelper loadHelper = new DbLoadHelper(this);
		return loadHelper;
	}

	/**
	 * Execute the specified SQL statements, all using the same connection so that they can be rolled back in case of error.
	 * @param sqlStatements the SQL statements to run
	 * @param dbi DatabaseInterface
	 * @param username username of the user generating the statements to use if generation locking
	 * @return true if successful, else returns false 
	 * @Param lockKey If non null, will be used as lock key when generating statements.  This will make sure everything in the transaction is locked atomically with some object. Can be null.
	 */
	public boolean runSql(DatabaseInterface dbi, String username, String lockKey, List<String> sqlStatements)
	{
		// A null session is taken to mean the lock is held elsewhere: the error is recorded and
		// false is returned without running any statement. The session is not used further here;
		// the statements go through a separate manual connection.
		Session session = dbi.getDBSession(username, lockKey, true, 60);
		boolean success = true;
		
		if (session == null)
		{
			success = false;
			Exception e = new Exception("Failed to obtain a database connection because someone else has the lock.");
			DatabaseHandler.recordAndSendDatabaseError(e, true);
		}
		else
		{
			Connection manualConn = null;
			Statement statement = null;
	
			try
			{		
				// The connection is read-write and has auto-commit off, so the batch is committed
				// or rolled back as one unit.
				manualConn = getManualConnection(false);
				statement = manualConn.createStatement();
				
				for (String sql : sqlStatements)
				{
					System.out.println(sql);
					statement.addBatch(sql);
				}
				// executeBatch comes before commit, so a failing statement throws into the catch,
				// where the rollback discards the uncommitted batch.
				statement.executeBatch();
				manualConn.commit();
			}
			catch (Exception e)
			{
				_eventLogger.logEvent(1, 2, 4112,
						new StringBuilder("Error saving to database: ").append(e.getMessage()).toString());
				
				DatabaseHandler.recordAndSendDatabaseError(e, true);				
				success = false;
				System.out.println(String.format("Format exception = %s", DatabaseFormatHelper.isFormatException(e)));
				// The rollback has its own try, so a failed rollback cannot hide the original
				// error, which is still printed and still makes the method return false.
				try
				{
					if (manualConn != null)
						manualConn.rollback();
				}
				catch (Exception e1)
				{
					e1.printStackTrace();
				}
				
				e.printStackTrace();
			}
			finally
			{
				// Separate try blocks let the connection close even when closing the statement
				// fails.
				try
				{
					if (statement != null)
						statement.close();
				}
				catch (Exception e2)
				{
					e2.printStackTrace();
				}
				try
				{
					if (manualConn != null)
						manualConn.close();
				}
				catch (Exception e3)
				{
					e3.printStackTrace();
				}
			}
		}
				
		return success;
	}
	
	/**
	 * overwrite and saveAs are passed straight to a new helper from createDbSaveHelper, whose
	 * class depends on _dbType.
	 */
	public boolean writeToDB(boolean overwrite, boolean saveAs)
	{
		DbSaveHelper saveHelper = createDbSaveHelper();
		
		return saveHelper.writeToDB(overwrite, saveAs);
	}
	
	/**
	 * ORACLE gets OracleDbSaveHelper, OTHER gets a DbSaveHelper whose BatchSaveExecutor is built
	 * with false, and MSQLSERVER or an unset type gets the plain DbSaveHelper.
	 */
	protected DbSaveHelper createDbSaveHelper()
	{
		DbSaveHelper saveHelper = null;
		if (_dbType == DatabaseDriverType.ORACLE)
		{
			saveHelper = new OracleDbSaveHelper(this);
		}
		else if (_dbType == DatabaseDriverType.OTHER)
		{
			// another driver (such as the stand-in database's) takes the inserts as prepared
			// statements, not as calls
			saveHelper = new DbSaveHelper(this) {
				@Override
				protected BatchSaveExecutor createBatchSaveExecutor()
				{
					return new BatchSaveExecutor(false);
				}
			};
		}
		else
		{
			saveHelper = new DbSaveHelper(this);
		}
		return saveHelper;		
	}
	
	/**
	 * OTHER connects through DriverManager with the CoreFacade URL and credentials, while other
	 * types use a DataSource built once from the driver type and URL; null is returned if no
	 * DataSource can be made. Each returned connection has auto-commit off, so callers must commit
	 * or roll back themselves, and it is read-only when asked.
	 */
	public Connection getManualConnection(boolean readOnly) throws SQLException
	{
		Connection conn;
		// the driver of another kind of database (such as the stand-in database's) connects by
		// its URL, as Hibernate's own connections do
		if (_dbType == DatabaseDriverType.OTHER)
			conn = DriverManager.getConnection(CoreFacade.getDatabaseUrl(), CoreFacade.getDatabaseUsername(), CoreFacade.getDatabasePassword());
		else
		{
			if (_dataSource == null)
				_dataSource = DataSourceFactory.createDataSource(_dbType, CoreFacade.getDatabaseUrl());
			
			if (_dataSource == null)
				return null;
							
			conn = this._dataSource.getConnection(CoreFacade.getDatabaseUsername(), CoreFacade.getDatabasePassword());
		}
		conn.setAutoCommit(false);
		conn.setReadOnly(readOnly);
		return conn;
	}
	
	/**
	 * Same as the two-argument form, with nothing skipped.
	 */
	public static List<IdentifiableElement> getIdentifiableElements(List<ModelElement> elements)
	{
		return getIdentifiableElements(elements, new HashSet<IdentifiableElement>());
	}

	/**
	 * Collects, in list order, each element not in skipSet followed by its resource requirement
	 * combinations not in skipSet. The list reserves 20 percent more slots than there are
	 * elements; for example, 50 elements reserve 60.
	 */
	public static List<IdentifiableElement> getIdentifiableElements(List<ModelElement> elements, Set<IdentifiableElement> skipSet)
	{
		List<IdentifiableElement> identifiables  = new ArrayList<IdentifiableElement>((int) (elements.size() * 1.2));
		for (ModelElement el : elements)
		{
			if (!skipSet.contains(el))
				identifiables.add(el);

			// The element itself is added before this check. Its resource requirements are skipped
			// when Hibernate has not yet initialized that persistent collection, so this loop
			// never iterates it and so never loads it; a null list adds nothing.
			@SuppressWarnings("unchecked")
			List<ResourceCombination> rsrcReqs = (List<ResourceCombination>) el.getPropertyValue("resource requirement");
			if (rsrcReqs instanceof AbstractPersistentCollection
					&& !((AbstractPersistentCollection) rsrcReqs).wasInitialized())
				continue;
		
			if (rsrcReqs != null)
			{
				for (ResourceCombination rsrcCombo : rsrcReqs)
				{
					if (!skipSet.contains(rsrcCombo))
						identifiables.add(rsrcCombo);
				}
			}
		}
		return identifiables;
	}
	
	/**
	 * Common components of both DbSaveHelper and DbLoadHelper
	 */
	public static class DbInteractionHelper
	{
		/**
		 * The single owner shared by the helper: the model, the event logger and connections all
		 * come from it, so the helper sees the same driver type and cached DataSource.
		 */
		protected ObjectModelDatabaseHelper _dbManager;
		
		public DbInteractionHelper(ObjectModelDatabaseHelper clientDbManager)
		{
			_dbManager = clientDbManager;
		}
		
		protected ObjectModelDatabaseHelper getDbManager()
		{
			return _dbManager;
		}
		
		protected EventLogger getEventLogger()
		{
			return (_dbManager._eventLogger);
		}
		
		protected ObjectModel getModel()
		{
			return (_dbManager._model);
		}
		
		protected Connection getManualConnection(boolean readOnly) throws SQLException
		{
			return (_dbManager.getManualConnection(readOnly));
		}		
	}	
}
