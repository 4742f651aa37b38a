package com.dordelio.database.format;

import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * A format for one row of a result set. Used on its own, it formats the
 * first row of the result, or gives <code>null</code> when there is none; a
 * {@link DatabaseResultFormatList} uses it for every row.
 */
public abstract class DatabaseResultFormatRow implements DatabaseResultFormat {

	/**
	 * Build the object of the current row of the result set.
	 * 
	 * @param resultSet The result set, positioned on the row.
	 * @return The object of the row.
	 * @throws SQLException Thrown when the row cannot be read.
	 */
	public abstract <T> T getResultRow(ResultSet resultSet) throws SQLException;

	/**
	 * Format the first row of the result set.
	 * 
	 * @return The object of the first row, or <code>null</code> if the result
	 *         has no rows.
	 */
	public Object formatResult(ResultSet resultSet) throws SQLException {
		// Moves onto the first row; any later rows are not read. The result is still closed by
		// DatabaseResult.
		if (!resultSet.next()) {
			return null;
		}
		return getResultRow(resultSet);
	}
}
