package com.drarator.aurora.database.specific.sqlserver;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Helpers for SQL Server connections.
 */
public class SqlServerUtilities
{
	private static final Logger LOGGER = LoggerFactory.getLogger(SqlServerUtilities.class);

	/**
	 * Names of the native authentication library of the SQL Server JDBC driver, newest first.
	 * Integrated (Windows) security needs one of them on java.library.path.
	 */
	private static final String[] AUTH_LIBRARY_NAMES = {
		"mssql-jdbc_auth-12.8.1." + (System.getProperty("os.arch", "").contains("64") ? "x64" : "x86"),
		"sqljdbc_auth"
	};

	/**
	 * Guarded by the lock of initWindowsAuthenticationCapability. A failed attempt leaves it
	 * false, so a later call tries again.
	 */
	private static boolean _authenticationLoaded = false;

	/**
	 * Loads the driver's native authentication library, so that connections with
	 * integratedSecurity=true can log in with the Windows account of the user. Only the first
	 * successful call does anything. If no library can be loaded, a warning is logged and such
	 * connections will fail when they are opened.
	 */
	public static synchronized void initWindowsAuthenticationCapability()
	{
		if (_authenticationLoaded)
			return;
		for (String libraryName : AUTH_LIBRARY_NAMES)
		{
			try
			{
				// loadLibrary takes the bare name; the platform adds the file prefix and suffix,
				// e.g. ".dll" on Windows.
				System.loadLibrary(libraryName);
				_authenticationLoaded = true;
				LOGGER.info("Loaded SQL Server authentication library " + libraryName);
				return;
			}
			catch (UnsatisfiedLinkError | SecurityException e)
			{
				// The next name is tried; the warning below is logged only when every name has
				// failed.
				LOGGER.debug("Could not load " + libraryName + ": " + e.getMessage());
			}
		}
		LOGGER.warn("No SQL Server authentication library found on java.library.path ("
				+ System.getProperty("java.library.path") + "); Windows authentication is not available");
	}
}
