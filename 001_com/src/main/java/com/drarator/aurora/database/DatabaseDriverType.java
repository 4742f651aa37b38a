package com.drarator.aurora.database;

/**
 * Type of database driver to use when connecting to the database via jdbc
 *
 */
public enum DatabaseDriverType
{
	/** Microsoft SQL Server driver */
	MSQLSERVER,
	
	/**
	 * Oracle driver
	 */
	ORACLE,
	
	/**
	 * For unspecified/unknown driver type
	 */
	OTHER;
}
