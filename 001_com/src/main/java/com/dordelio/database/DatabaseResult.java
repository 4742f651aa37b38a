package com.dordelio.database;

import com.dordelio.database.format.DatabaseResultFormat;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * The result of a query, obtained from
 * {@link DatabaseConnection#sqlQuery(DatabaseStatement)}. It holds the result
 * set together with its statement and connection, and releases them when it
 * is closed. Reading the result with one of the get methods closes it.
 */
public class DatabaseResult {
	private final ResultSet resultSet;

	private final PreparedStatement statement;

	private final Connection connection;

	private boolean closed = false;

	/**
	 * Create a result for the result set of the statement executed on the
	 * connection.
	 */
	DatabaseResult(ResultSet resultSet, PreparedStatement statement, Connection connection) {
		this.resultSet = resultSet;
		this.statement = statement;
		this.connection = connection;
	}

	/**
	 * Read the whole result with the format and close the result.
	 * 
	 * @param format The format turning the result set into an object.
	 * @return The object built by the format.
	 * @throws SQLException Thrown when the result cannot be read.
	 */
	public Object getObject(DatabaseResultFormat format) throws SQLException {
		try {
			return format.formatResult(resultSet);
		} finally {
			close();
		}
	}

	/**
	 * Read the whole result as a list of rows, each row a list of its column
	 * values, and close the result.
	 * 
	 * @return The rows of the result.
	 * @throws SQLException Thrown when the result cannot be read.
	 */
	public List<List<Object>> getDefaultObject() throws SQLException {
		List<List<Object>> rows = new ArrayList<List<Object>>();
		try {
			ResultSetMetaData metaData = resultSet.getMetaData();
			int columnCount = metaData.getColumnCount();
			while (resultSet.next()) {
				List<Object> row = new ArrayList<Object>(columnCount);
				// JDBC columns are numbered from 1, so the loop runs from 1 to columnCount
				// inclusive.
				for (int i = 1; i <= columnCount; i++) {
					row.add(resultSet.getObject(i));
				}
				rows.add(row);
			}
			return rows;
		} finally {
			close();
		}
	}

	/**
	 * Read the first column of the first row as an integer, for example the
	 * result of a COUNT query, and close the result.
	 * 
	 * @return The integer, or <code>null</code> if there is no row or the
	 *         value is NULL.
	 * @throws SQLException Thrown when the result cannot be read.
	 */
	public Integer getInteger() throws SQLException {
		try {
			// Only the first row is read; any further rows are dropped when the result closes.
			if (!resultSet.next()) {
				return null;
			}
			int value = resultSet.getInt(1);
			// getInt returns 0 for SQL NULL, so only wasNull tells a NULL apart from a real zero.
			return resultSet.wasNull() ? null : Integer.valueOf(value);
		} finally {
			close();
		}
	}

	/**
	 * Close the result set and its statement. A connection in auto-commit
	 * mode was obtained for this query only and is closed too; a connection
	 * in a transaction stays open for the transaction. Closing a closed result
	 * does nothing.
	 * 
	 * @throws SQLException Thrown when closing fails.
	 */
	public void close() throws SQLException {
		if (closed) {
			return;
		}
		// Set before anything is closed, so a close that throws is not attempted again by a later
		// call.
		closed = true;
		try {
			resultSet.close();
			statement.close();
		} finally {
			// Runs even when closing the result set or statement throws, so an auto-commit
			// connection is released. A transaction connection is left to its owner.
			if (connection != null && connection.getAutoCommit()) {
				connection.close();
			}
		}
	}
}
