package com.dordelio.database.format;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * A format turning all rows of a result set into a list, each row formatted
 * by a row format.
 */
public class DatabaseResultFormatList implements DatabaseResultFormat {
	private final DatabaseResultFormatRow rowFormat;

	/**
	 * Create a list format using the row format for every row.
	 */
	public DatabaseResultFormatList(DatabaseResultFormatRow rowFormat) {
		this.rowFormat = rowFormat;
	}

	/**
	 * Format all rows of the result set, in their order.
	 * 
	 * @return A list with one element per row; empty if the result has no rows.
	 */
	public Object formatResult(ResultSet resultSet) throws SQLException {
		// Stays empty when the result has no rows, so callers never get null from this format.
		List<Object> list = new ArrayList<Object>();
		while (resultSet.next()) {
			// The row format reads only the current row. If it called next() itself, rows would be
			// skipped.
			list.add(rowFormat.getResultRow(resultSet));
		}
		return list;
	}
}
