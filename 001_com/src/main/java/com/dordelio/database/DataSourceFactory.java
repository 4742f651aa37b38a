package com.dordelio.database;

import com.microsoft.sqlserver.jdbc.SQLServerDataSource;
import com.dordelio.database.util.ConnectionCacheImpl;
import com.dordelio.database.util.SQLServerConnectionCacheImpl;

import java.sql.SQLException;

import javax.sql.DataSource;

import oracle.jdbc.pool.OracleDataSource;

import org.firebirdsql.pool.FBSimpleDataSource;
import org.firebirdsql.pool.FBWrappingDataSource;

/**
 * A class that has helper methods for creating data sources for supported
 * databases.
 */
final class DataSourceFactory {
	
	/**
	 * Creates a data source for an Oracle database.
	 * @param url URL identifying the database to load.
	 * @param user User name for the database.
	 * @param password Password for the database.
	 * @param loginTimeOut Timeout for login to the database.
	 * @param pooling True if connection pooling is desired; false if
	 * a simple data source is desired.
	 * @return A data source.
	 * @throws SQLException Thrown when the data source cannot be created.
	 */
	public static DataSource createOracleDataSource(
			String url,
			String user,
			String password,
			int loginTimeOut,
			boolean pooling) throws SQLException {
		// The pooled branch returns a connection cache rather than a plain data source, so callers
		// get pooling just by calling getConnection.
		if (pooling) {
			OracleDataSource src = new OracleDataSource();
			// Set the source properties
			src.setURL(url);
			src.setUser(user);
			src.setPassword(password);
			src.setLoginTimeout(loginTimeOut);
			// Caps the Oracle cache at 10 connections per data source; more simultaneous requests
			// than that are left to the cache's own policy.
			return new ConnectionCacheImpl(src, 10);
		}
		
		// Setup data source
		OracleDataSource src = new OracleDataSource();
		src.setURL(url);
		src.setUser(user);
		src.setPassword(password);
		src.setLoginTimeout(loginTimeOut);		
		return src;
	};

	
	/**
	 * Creates a data source for a Firebird database.
	 * @param url URL identifying the database to load.
	 * @param user User name for the database.
	 * @param password Password for the database.
	 * @param loginTimeOut Timeout for login to the database.
	 * @param pooling True if connection pooling is desired; false if
	 * a simple data source is desired.
	 * @return A data source.
	 * @throws SQLException Thrown when the data source cannot be created.
	 */
	public static DataSource createFirebirdDataSource(
			String url,
			String user,
			String password,
			int loginTimeOut,
			boolean pooling) throws SQLException {
		if (pooling) {
			FBWrappingDataSource src = new FBWrappingDataSource();
			src.setDatabase(url);
			src.setUserName(user);
			src.setPassword(password);
			src.setLoginTimeout(loginTimeOut);
			// Firebird keeps at least one connection open once the pool is in use.
			src.setMinConnections(1);
			// Pooling on the wrapping source is enabled explicitly here; the simple source below
			// never pools.
			src.setPooling(true);
			return src;
		}

		// Setup a simple data source
		FBSimpleDataSource src = new FBSimpleDataSource();
		src.setDatabase(url);
		src.setUserName(user);
		src.setPassword(password);
		src.setLoginTimeout(loginTimeOut);
		return src;
	}

	
	/**
	 * Creates a data source for a SQL Server database.
	 * @param url URL identifying the database to load.
	 * @param user User name for the database.
	 * @param password Password for the database.
	 * @param loginTimeOut Timeout for login to the database.
	 * @param pooling True if connection pooling is desired; false if
	 * a simple data source is desired.
	 * @return A data source.
	 * @throws SQLException Thrown when the data source cannot be created.
	 */
	public static DataSource createSQLServerDataSource(
			String url,
			String user,
			String password,
			int loginTimeOut,
			boolean pooling) throws SQLException {
		// Setup data source
		SQLServerDataSource src = new SQLServerDataSource();
		// The URL is used as the server name, so it must be in the "hostname:port\dbName" form
		// built by DatabaseConnectionManager for SQLSERVER.
		src.setServerName(url);
		src.setUser(user);
		src.setPassword(password);
		src.setLoginTimeout(loginTimeOut);
		
		// Unlike Oracle and Firebird, pooling wraps the same configured source, so both branches
		// share one set of connection properties.
		if (pooling) {
			// The -1 argument is passed through unchanged to the cache.
			return new SQLServerConnectionCacheImpl(src, -1);
		}

		return src;
	}
	
}
