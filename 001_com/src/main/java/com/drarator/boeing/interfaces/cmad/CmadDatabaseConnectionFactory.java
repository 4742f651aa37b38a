/*
 * Keeps one process-wide CMAD setup in static fields. initialize reads the cmad.* settings and
 * registers a connection of the ORACLE_SERVICE_NAME type under the configured identifier with the
 * shared DatabaseConnectionManager. getCmadDatabaseConnection then hands out connections for that
 * identifier with auto-commit off, and fails with SQLException until initialize has succeeded.
 */
package com.drarator.boeing.interfaces.cmad;

import com.drarator.aurora.util.AuroraUtil;
import com.drarator.aurora.util.ConfigObject;
import com.dordelio.database.DatabaseConnection;
import com.dordelio.database.DatabaseConnectionManager;

import java.sql.SQLException;
import java.util.List;

/**
 * Static utility for interfacing to CMAD directly.
 */
public class CmadDatabaseConnectionFactory {

	public CmadDatabaseConnectionFactory() {
		// don't instantiate this, just use the static methods.
	}
	
	public static boolean initialize(ConfigObject configObject) throws SQLException {		
		// Runs its body once; later calls return true without rereading the config. A missing
		// identifier, or none in any case, returns false and leaves the factory uninitialized, so
		// a later call tries again.
		if (!isInitialized) {
			System.out.println("Initializing CMAD connection");
			cmadDbIdentifier = (String) configObject.getParam("cmad.identifier");
			if (cmadDbIdentifier == null || "none".equalsIgnoreCase(cmadDbIdentifier))
			{
				System.out.println("No CMAD identifier defined");
				return false;
			}
			DatabaseConnectionManager.getInstance().initialize(
					cmadDbIdentifier,
					DatabaseConnectionManager.DatabaseType.ORACLE_SERVICE_NAME, 
					configObject.getStringParam("cmad.hostname"), 
					configObject.getIntegerParam("cmad.port"), 
					getDatabaseParam(configObject), 
					configObject.getStringParam("cmad.user"), 
					configObject.getStringParam("cmad.password"),
					false,
					true);
			isInitialized = true;
			System.out.println("Initialized");
		}
		return true;
	}
	
	protected static String getDatabaseParam(ConfigObject configObject)
	{
		Object databaseParam = configObject.getParam("cmad.database");
		// A string or absent value passes through unchanged. A list is joined with the first token
		// alone and the rest alternating comma and equals, so [A, k1, v1, k2, v2] gives
		// A,k1=v1,k2=v2.
		if (null == databaseParam || databaseParam instanceof String)
			return (String)databaseParam;
		
		@SuppressWarnings("unchecked")
		List<String> databaseInfo = AuroraUtil.cast(databaseParam);
		StringBuilder builder = new StringBuilder();
		boolean isFirst = true;
		boolean comma = true;
		for (String token : databaseInfo)
		{
			if (isFirst)
				isFirst = false;
			else
			{
				if (comma)
					builder.append(",");
				else
					builder.append("=");
				comma = !comma;
			}
			builder.append(token);
		}
		
		return builder.toString();
	}
	
	public static final boolean DEBUG_CONNECTION = true;

	public static DatabaseConnection getCmadDatabaseConnection() throws SQLException {
		System.out.print(".");
		System.out.flush();
		
		// The counter starts at 1 and is tested before it is incremented, so a line is printed
		// when it was 10, 20 and so on, showing 11, 21 and so on. It still counts a request that
		// then throws because the factory is not initialized.
		if (_connectionRequests++ % 10 == 0)
			System.out.println(_connectionRequests + " connections");
		
		if (!isInitialized)
			throw new SQLException("CMAD DB connection not initialized.");
		
		DatabaseConnection cmadDatabaseConnection = DatabaseConnectionManager.getInstance().getDatabaseConnection(cmadDbIdentifier);
		// With auto-commit off, callers must commit or roll back themselves.
		cmadDatabaseConnection.setAutoCommit(false);
		return cmadDatabaseConnection;
	}
	
	/**
	 * @return true if the connection has been initialized.  You must call initialize() first.
	 */
	public static boolean isCmadConnectionInitialized()
	{
		return isInitialized;
	}
	
	private static boolean isInitialized = false;
	private static String cmadDbIdentifier = null;
	
	// Number of connection requests for debugging to see when connection leaks are occuring.
	protected static int _connectionRequests = 1;
}
