/*
 * Builds a JDBC DataSource for SQL Server or Oracle by loading the vendor class by name and
 * setting its URL through reflection. Because of this, the vendor driver only has to be present at
 * run time. If the type is OTHER, or the vendor class cannot be loaded, instantiated or
 * configured, the failure is logged and null is returned, so callers must check for null. Runtime
 * exceptions outside that list are rethrown, and any other checked exception is wrapped in a
 * RuntimeException.
 */
package com.drarator.aurora.database;

import java.lang.reflect.InvocationTargetException;

import javax.sql.DataSource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A class for creating database data sources
 *
 */
public class DataSourceFactory
{
	private static Logger LOGGER = LoggerFactory.getLogger(DataSourceFactory.class);
	
	private static String MSQLSERVER_SOURCE = "com.microsoft.sqlserver.jdbc.SQLServerDataSource";
	private static String ORACLE_SOURCE = "oracle.jdbc.pool.OracleDataSource";
	
	
	/**
	 * Create and return a data source for the given database driver type and connection URL 
	 */
	public static DataSource createDataSource(DatabaseDriverType dbType, String connectionUrl)
	{
		LOGGER.debug("Creating DataSource for driver type %s and connection URL %s", dbType, connectionUrl);
		
		DataSource dataSource;
		
		try
		{
			switch (dbType)
			{
			case MSQLSERVER:
				Class<?> msqlClass = Class.forName(MSQLSERVER_SOURCE);
				dataSource = (DataSource)msqlClass.newInstance();
				// javax.sql.DataSource has no URL setter, so setURL(String) is looked up on the
				// concrete class and invoked reflectively.
				msqlClass.getMethod("setURL", String.class).invoke(dataSource, connectionUrl);
				return dataSource;
			case ORACLE:
				Class<?> oracleClass = Class.forName(ORACLE_SOURCE);
				dataSource = (DataSource)oracleClass.newInstance();
				oracleClass.getMethod("setURL", String.class).invoke(dataSource, connectionUrl);
				return dataSource;
			// OTHER ends up here and falls through to the null return after the error is logged.
			default:
				LOGGER.error("Could not create data source for unknown database type");
			}
		}
		catch (Exception e)
		{
			// These are the reflection failures, which are logged so that the method still returns
			// null.
			if (e instanceof ClassNotFoundException
					||
				e instanceof IllegalArgumentException
					||
				e instanceof SecurityException
					||
				e instanceof IllegalAccessException 
					||
				e instanceof InvocationTargetException
					||
				e instanceof NoSuchMethodException
					||
				e instanceof InstantiationException)
			{
				LOGGER.error(String.format("Failed to instantiate DataSource class for type %s", dbType), e);
			}
			else if (e instanceof RuntimeException)
				throw (RuntimeException)e;
			else
				throw new RuntimeException(e);
		}
		
		return null;
	}
	
	
}
