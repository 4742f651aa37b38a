package com.dordelio.database.format;

import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * Turns the result set of a query into an object, for example a list of
 * value objects.
 * 
 * @see com.dordelio.database.DatabaseResult#getObject(DatabaseResultFormat)
 */
public interface DatabaseResultFormat {

	/**
	 * Read the result set and build the object it represents.
	 * 
	 * @param resultSet The result set, positioned before the first row.
	 * @return The object.
	 * @throws SQLException Thrown when the result set cannot be read.
	 */
	public Object formatResult(ResultSet resultSet) throws SQLException;
}
