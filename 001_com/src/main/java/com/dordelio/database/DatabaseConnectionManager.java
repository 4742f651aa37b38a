package com.dordelio.database;

import com.dordelio.database.util.Assert;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;

import javax.sql.DataSource;

/**
 * A class to manage access to databases.
 */
public class DatabaseConnectionManager {
	
	public enum DatabaseType {ORACLE, ORACLE_SERVICE_NAME, FIREBIRD, SQLSERVER};
	
	/**
	 * Package only for DatabaseConnection to use. Holds information for each
	 * known source.
	 */
	static class DataSourceInfo {
		public String url;
		public String user;
		public String password;
		public DataSource src;

		public DataSourceInfo(DataSource src, String url, String user,
				String password) {
			this.url = url;
			this.user = user;
			this.password = password;
			this.src = src;
		}

		/**
		 * Determine the information in this object matches the specified
		 * parameters.
		 * 
		 * @return True only if all values are identical.
		 */
		public boolean matches(String url, String user, String password) {
			// The source is not compared, so re-registering a tag with equal url, user and
			// password keeps the existing source.
			if (this.url.equals(url) && this.user.equals(user)
					&& this.password.equals(password)) {
				return true;
			}
			return false;
		}
	}

	final private Map<String, DataSourceInfo> sources = new HashMap<String, DataSourceInfo>();

	/// Singleton DatabaseManager. Only one should exist per process
	static private DatabaseConnectionManager instance = new DatabaseConnectionManager();

	/**
	 * This is a singleton class. Use {@link #getInstance} to retrieve the
	 * static reference.
	 */
	private DatabaseConnectionManager() {
	}

	/**
	 * Retrieves the static singleton instance of the DatabaseManager class.
	 * 
	 * @return the static singleton instance of the DatabaseManager class.
	 */
	static public DatabaseConnectionManager getInstance() {
		return instance;
	}
	
	/**
	 * User friendly wrapper for {@link #initialize} which always uses pooling.
	 */
	public void initializePooled(String tag, DatabaseType dbType, String hostname, int port, String dbName, String user, String password) throws SQLException {
		initialize(tag, dbType, hostname, port, dbName, user, password, true);
	}
	
	/**
	 * User friendly wrapper for {@link #initialize} which doesn't require a databaseString.
	 * The databaseString parameter is formatted according to the database type and hostname, port, and databaseName.
	 */
	public void initialize(String tag, DatabaseType dbType, String hostname, int port, String dbName, String user, String password, boolean usePool) throws SQLException {
		initialize(tag, dbType, hostname, port, dbName, user, password, usePool, false);
	}
	
	/**
	 * User friendly wrapper for {@link #initializeWithUrl} which doesn't require a databaseString.
	 * The databaseString parameter is formatted according to the database type and hostname, port, and databaseName.
	 * <p>
	 * Here are the URL formatting styles for each database type:
	 * <br>dbType = ORACLE                jdbc:oracle:thin:@hostname:port:dbName    	    
	 * <br>dbType = ORACLE_SERVICE_NAME   jdbc:oracle:thin:@//hostname:port/dbName    	    
	 * <br>dbType = FIREBIRD              //hostname:port/dbName            	        
	 * <br>dbType = SQLSERVER             hostname:port\dbName                 	        
	 * <p>
	 * Note that there is a constant variable LOGIN_TIMEOUT_SEC defined in this class which is used as the login timeout.
	 */
	public void initialize(String tag, DatabaseType dbType, String hostname, int port, String dbName, String user, String password, boolean usePool, boolean print) throws SQLException	{
		// Compute a databaseString based on the passed in parameters, which is specific to the database type
		String formatString = null;
		// Only the URL format depends on the type; the arguments are always filled in as hostname,
		// port and dbName.
		switch (dbType) {
			case ORACLE:				
				formatString = ORACLE_URL_FORMAT;
				break;
			case ORACLE_SERVICE_NAME:
				formatString = ORACLE_SERVICE_NAME_URL_FORMAT;
				break;
			case FIREBIRD:
				formatString = FIREBIRD_URL_FORMAT;
				break;
			case SQLSERVER:
				formatString = SQLSERVER_URL_FORMAT;
				break;
			default:
				Assert.isTrue(false);
				return;
		}
		if (print) {
			System.out.println("Format = " + formatString);
		}
		
		// For example, ORACLE with "db1", 1521 and "orcl" gives "jdbc:oracle:thin:@db1:1521:orcl",
		// and SQLSERVER with "db1", 1433 and "sales" gives "db1:1433\sales".
		String databaseString = String.format(formatString, hostname, port, dbName);
		if (print) {
			System.out.println("Tag = " + tag);
			System.out.println("Type = " + dbType);
			System.out.println("URL = " + databaseString);
			System.out.println("user = " + user);
			// The password is masked so that it never appears in the printed output.
			System.out.println("password = " + (password == null ? null : "****"));
			System.out.println("pooling = " + usePool);
		}
		initializeWithUrl(tag, dbType, databaseString, user, password, usePool);
	}
	
	/**
	 * User friendly wrapper for {@link #initializeWithUrl} which always uses pooling.
	 */
	public void initializePooledWithUrl(String tag, DatabaseType dbType, String url, String user, String password) throws SQLException	{
		initializeWithUrl(tag, dbType, url, user, password, true);
	}
	
	/**
	 * User friendly way to initialize a connection.
	 */
	public void initializeWithUrl(String tag, DatabaseType dbType, String databaseString, String user, String password, boolean pooling)
	throws SQLException	{
		DataSource dataSource;
		switch (dbType) {
		case ORACLE:
		// Both Oracle styles share one factory; only the URL they are given differs.
		case ORACLE_SERVICE_NAME:
			dataSource = DataSourceFactory.createOracleDataSource(databaseString, user, password, LOGIN_TIMEOUT_SEC, pooling);
			break;
		case FIREBIRD:
			dataSource = DataSourceFactory.createFirebirdDataSource(databaseString, user, password, LOGIN_TIMEOUT_SEC, pooling);
			break;
		case SQLSERVER:
			dataSource = DataSourceFactory.createSQLServerDataSource(databaseString, user, password, LOGIN_TIMEOUT_SEC, pooling);
			break;
		default:
			Assert.isTrue(false);
			return;
		}
		init(tag, dataSource, databaseString, user, password);
	}
	
	/**
	 * Provide access to the creation of DatabaseConnections w/ specific Connections.
	 * 
	 * @param databaseString JDBC URL passed to {@link DriverManager}.
	 * @param autoCommit The auto-commit mode of the new connection.
	 * @return A DatabaseConnection using its own connection.
	 * @throws SQLException Thrown when the connection cannot be opened.
	 */
	public DatabaseConnection createDatabaseConnection(String databaseString, boolean autoCommit) throws SQLException {
		// This connection is not registered under any tag, and closing it is up to the returned
		// DatabaseConnection.
		Connection connection = DriverManager.getConnection(databaseString);
		return new DatabaseConnection(connection, autoCommit);
	}
	
	/**
	 * This method is to provide {@link javax.sql.DataSource}s from 3rd party libraries. If DatabaseManager
	 * creates one of its own, use {@link #initialize}. Registration is synchronized
	 * to disallow multithreaded access.
	 * 
	 * @throws SQLException
	 *             If the data source cannot be used by getConnection.
	 */
	public void initializeWithSource(String tag, DataSource sourceIn, String url,
			String user, String password) throws SQLException {
		init(tag, sourceIn, url, user, password);
	}
	
	/**
	 * Add a data source to the list of sources under a specific tag. If the tag
	 * already has the same information, do nothing. Multithreaded: synchronized to allow safe adding of
	 * a new name:source pair.
	 * 
	 * @throws SQLException
	 *             If the data source cannot be used by getConnection.
	 */
	private synchronized void init(String tag, DataSource sourceIn, String url,
			String user, String password) throws SQLException {
		// Be sure we can get a connection
		Connection c = sourceIn.getConnection();
		c.close();

		DataSourceInfo info = sources.get(tag);
		// If tag exists but new info doesn't match old, must redefine it.
		if (info == null || !info.matches(url, user, password)) {
			sources.put(tag, new DataSourceInfo(sourceIn, url, user, password));
		}
	}
	
	/**
	 * Resets the datbase state by removing all accumulated data sources.
	 */
	public synchronized void destroy() {
		// Connections already created keep their sources; only later lookups fail.
		sources.clear();
	}

	private synchronized DataSourceInfo getDataSourceInfo(String tag) throws SQLException {
		DataSourceInfo info = sources.get(tag);
		// An unknown tag is reported as an SQLException, the same exception type as connection
		// failures.
		if (info == null) {
			throw new SQLException("Data source for " + tag + " does not exist");
		}
		return info;
	}

	/**
	 * Get database connection to a pre-existing tag, although might be a
	 * different actual DB if it was redefined.
	 * 
	 * @param tag
	 *            Name of the source to connect to.
	 * @return A DatabaseConnection
	 * @throws SQLException
	 *             If no data source exists for the tag.
	 */
	public DatabaseConnection getDatabaseConnection(String tag) throws SQLException {
		// Let DatabaseConnection do the connection in case the data source
		// shuts down and restarts in the background.
		return new DatabaseConnection(getDataSourceInfo(tag));
	}
	
	/** How many sec before giving up when trying to create a connection. */
	public static final int LOGIN_TIMEOUT_SEC = 2;

	/**
	 * See {@link #initialize(String, DatabaseType, String, int, String, String, String, boolean, boolean)}.
	 */
	private static final String ORACLE_URL_FORMAT = "jdbc:oracle:thin:@%s:%s:%s";
	
	/**
	 * See {@link #initialize(String, DatabaseType, String, int, String, String, String, boolean, boolean)}.
	 */
	private static final String ORACLE_SERVICE_NAME_URL_FORMAT = "jdbc:oracle:thin:@//%s:%s/%s";

	/**
	 * See {@link #initialize(String, DatabaseType, String, int, String, String, String, boolean, boolean)}.
	 */
	private static final String FIREBIRD_URL_FORMAT = "//%s:%s/%s";
	
	/**
	 * See {@link #initialize(String, DatabaseType, String, int, String, String, String, boolean, boolean)}.
	 */
	private static final String SQLSERVER_URL_FORMAT = "%s:%s\\%s";
}
