package com.dordelio.database.util;

import javax.sql.DataSource;

/**
 * The connection cache for SQL Server data sources.
 */
public class SQLServerConnectionCacheImpl extends ConnectionCacheImpl {

	/**
	 * Create a cache of the connections of the SQL Server data source.
	 * 
	 * @param dataSource The SQL Server data source.
	 * @param maxLimit The maximum number of connections in use at the same
	 *            time, or -1 for no limit.
	 */
	public SQLServerConnectionCacheImpl(DataSource dataSource, int maxLimit) {
		// Only passes the arguments on; caching and limits are the same as for any other data
		// source.
		super(dataSource, maxLimit);
	}
}
