package com.dordelio.database;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Vector;

import javax.sql.DataSource;

/**
 * A class to represent one connection to a specific database. It represents a
 * single one shot connection, a connection pool connection, or a connection for
 * a transaction. It should be obtained from a
 * {@link DatabaseConnectionManager}.
 */
public class DatabaseConnection {
	private DataSource dataSource;
	
	private boolean autoCommit;
	
	private Connection connection;

	private boolean batchMode = false;
	
	/**
	 * If this connection was manually created with its own connection,
	 * then this value allows us to avoid trying to create a connection
	 * from our "dataSource".
	 */
	private boolean manageConnectionManually = false;

	/**
	 * Create connection with the data source found in sources under tag.
	 * 
	 * @param info
	 *            The appropriate database source info to use.
	 */
	DatabaseConnection(DatabaseConnectionManager.DataSourceInfo info) {
		this(info.src);
	}

	/**
	 * Create connection with the specified DataSource
	 * 
	 */
	DatabaseConnection(DataSource dataSource) {
		this.dataSource = dataSource;
		// New pooled or one-shot connections start in auto-commit mode; a transaction begins only
		// after setAutoCommit(false) and the first statement.
		this.autoCommit = true;
	}
	
	/**
	 * Create a DatabaseConnection with the provided Connection.
	 * 
	 * @param connection
	 *            The Connection to use.
	 * @param autoCommit
	 *            The autoCommit mode the connection should use.
	 */
	public DatabaseConnection(Connection connection, boolean autoCommit) {
		// With a supplied Connection, dataSource stays null. Every statement uses this one
		// connection, and getConnection never acquires another.
		this.manageConnectionManually = true;
		this.connection = connection;
		this.autoCommit = autoCommit;
	}

	/**
	 * Returns the auto-commit setting for this connection.
	 * @return boolean
	 */
	public boolean getAutoCommit() {
		return autoCommit;
	}
	
	/**
	 * Change the auto-commit behavior of this connection. Only changed if
	 * necessary. If called during a transaction, {link SQLException} is thrown.
	 * 
	 * @param auto
	 *            The new auto-commit mode.
	 * @throws SQLException
	 *             Thrown when called during a transaction.
	 */
	public void setAutoCommit(boolean auto) throws SQLException {
		if (auto == autoCommit) {
			// No need to active driver if not changing setting
			return;
		}

		// In this class a transaction means a held connection, so the mode cannot flip while one
		// is open. The mode can change again only after a commit, rollback or close.
		if (isInTransaction()) {
			throw new SQLException("change auto-commit mode during transaction",
					DatabaseConnection.SQL_STATE_GENERAL_ERROR);
		}
		
		autoCommit = auto;
	}
	
	public void setBatchMode(boolean batchMode) {
		this.batchMode = batchMode;
	}

	/**
	 * Commits the current transaction on this connection. If auto-commit is
	 * enabled, an {link SQLException} is thrown.
	 * 
	 * @throws SQLException
	 *             Thrown when auto-commit is enabled or the commit fails.
	 */
	public synchronized void commit() throws SQLException {
		if (getAutoCommit()) {
			throw new SQLException("commit called with auto-commit enabled", DatabaseConnection.SQL_STATE_GENERAL_ERROR);
		}
		// With no held connection there is nothing to commit, so the call does nothing rather than
		// failing.
		if (isInTransaction()) {
			connection.commit();
			// Outside batch mode, a commit ends the transaction by releasing the connection; the
			// next statement starts a new transaction on a fresh connection.
			if (!batchMode && !manageConnectionManually) {
				close();
			}
		}
	}
	
	/**
	 * Rollback the current transaction on this connection. If auto-commit is
	 * on, an {link SQLException} is thrown. Otherwise the transaction is
	 * rolled back.
	 * 
	 * @throws SQLException Thrown when there is an error while rolling back.
	 */
	public synchronized void rollback() throws SQLException {
		if (getAutoCommit()) {
			throw new SQLException("rollback called with auto-commit enabled",
					DatabaseConnection.SQL_STATE_GENERAL_ERROR);
		}
		if (isInTransaction()) {
			connection.rollback();
			if (!batchMode && !manageConnectionManually) {
				close();
			}
		}
	}
	
	/**
	 * Closes the held connection, if any, and forgets it.
	 */
	public synchronized void close() throws SQLException {
		if (connection != null) {
			connection.close();
			// Clearing the field is what marks the transaction as ended for isInTransaction.
			connection = null;
		}
	}
	
	/**
	 * Executes a query against the database and returns the result. If an error
	 * occurs, the query is tried a second time. If the second query succeeds,
	 * no problem. If the second fails, a <code>SQLException</code> is thrown.
	 * 
	 * @param st
	 *            A select statement.
	 * @return The result of the query.
	 * @throws SQLException
	 *             Query failed.
	 */
	public DatabaseResult sqlQuery(DatabaseStatement st) throws SQLException {
		// First try may be on an existing connection that might be bad.
		Connection conn = getConnection();
		try {
			return executeQuery(st, conn);
		} catch (SQLException e) {
			// Close the bad connection
			if (getAutoCommit()) {
				conn.close();
				conn = getConnection();
			}
			
			try {
				return executeQuery(st, conn);
			} catch (SQLException e2) {
				// Close the connection even on error
				if (getAutoCommit()) {
					conn.close();
				}
				// Add the SQL to the error message
				String msg = e2.getMessage() + "  SQL: " + st.getSql();
				// The SQL state and error code are copied into the new exception, so callers can
				// still check them after the SQL is appended to the message.
				SQLException exc = new SQLException(msg, e2.getSQLState(), e2
						.getErrorCode());
				exc.setStackTrace(e2.getStackTrace());
				throw exc;
			}
		}
	}

	protected DatabaseResult executeQuery(DatabaseStatement st, Connection conn)
			throws SQLException {
		// The statement and connection are not closed here because the returned result owns them
		// and must release them with the result set.
		PreparedStatement pst = st.getPreparedStatement(conn);
		ResultSet rs = pst.executeQuery();
		st.completeStatement(pst);
		// The result keeps the statement and connection so they can be
		// released together with the result set.
		return new DatabaseResult(rs, pst, conn);
	}
	
	/**
	 * Provides direct access to a connection appropriate for the current
	 * auto-commit mode. Prefer putting database logic inside this class.
	 */
	public Connection getConnectionTemp() throws SQLException {
		return getConnection();
	}
	
	/**
	 * Executes an update against the database and returns the number of rows
	 * updated. If the update fails, a <code>SQLException</code> is thrown.
	 * 
	 * @param st
	 *            An update statement.
	 * @return The number of updated rows.
	 * @throws SQLException
	 *             Update failed.
	 */
	public int sqlUpdate(DatabaseStatement st) throws SQLException {
		// In auto-commit mode this is a fresh connection, closed in the finally block; in a
		// transaction it is the held one and stays open.
		Connection conn = getConnection();
		PreparedStatement pstmt = null;
		try {
			pstmt = st.getPreparedStatement(conn);
			int ret = pstmt.executeUpdate();
			st.completeStatement(pstmt);
			pstmt.close();
			return ret;
		} catch (SQLException e2) {
			// Add the SQL to the error message
			String msg = e2.getMessage() + "  SQL: " + st.getSql();
			SQLException exc = new SQLException(msg, e2.getSQLState(), e2.getErrorCode());
			exc.setStackTrace(e2.getStackTrace());
			throw exc;
		} finally {
			if (pstmt != null) {
				pstmt.close();
			}
			if (getAutoCommit() && !manageConnectionManually) {
				conn.close();
			}
		}
	}

	/**
	 * Similar to {@link #sqlUpdate} but an optimized, direct way of efficiently inserting
	 * multiple rows into a DB Table.
	 * <p>
	 * The word "Array" here is to distinguish between other possible batch updates.
	 * 
	 * @param sqlInsert An insert statement with placeholders for the object properties.
	 * 		Note that standard SQL INSERT syntax must be used.
	 * @param rows A vector of vectors of property values objects, bound like the
	 * 		arguments of a {@link DatabaseStatement}.
	 * @return The total number of inserted rows.
	 * @throws SQLException Thrown when an insert fails.
	 */
	public int sqlArrayInsert(String sqlInsert, Vector rows) throws SQLException {
		Connection conn = getConnection();
		// In auto-commit mode, all rows go into one transaction, so a failure part way through
		// commits none of them.
		if (getAutoCommit()) {
			conn.setAutoCommit(false);
		}
		try {
			int count = 0;
			for (int r=0; r<rows.size(); r++) {
				Vector row = (Vector)rows.get(r);
				// Each row is a plain statement whose values bind in order to the "?" placeholders
				// of sqlInsert.
				DatabaseStatement dst = new DatabaseStatement(sqlInsert, row.iterator());
				PreparedStatement pst = dst.getPreparedStatement(conn);
				count += pst.executeUpdate();
				pst.close();
			}
			if (getAutoCommit()) {
				conn.commit();
				conn.setAutoCommit(true);
			}
			return count;
		} catch (SQLException e2) {
			if (getAutoCommit()) {
				try {
					conn.rollback();
					conn.setAutoCommit(true);
				} catch (SQLException ignored) {
				}
			}
			String msg = e2.getMessage() + "  SQL: " + sqlInsert;
			SQLException exc = new SQLException(msg, e2.getSQLState(),	e2.getErrorCode());
			exc.setStackTrace(e2.getStackTrace());
			throw exc;
		} finally {
			if (getAutoCommit() && !manageConnectionManually) {
				conn.close();
			}
		}
	}

	/**
	 * Determines whether or not this connection is currently in a transaction,
	 * which is defined by the existence of its internal connection.
	 * 
	 * @return True if a connection is held.
	 */
	private boolean isInTransaction() {
		// A held connection exists only while auto-commit is off, or when it was supplied to the
		// public constructor.
		if (connection != null) {
			return true;
		}
		return false;
	}

	/**
	 * Retrieve a connection appropriate for transactional or non-transactional
	 * use.
	 * 
	 * @return A connection to the database.
	 * @exception SQLException
	 *                Cannot obtain connection.
	 */
	private synchronized Connection getConnection() throws SQLException {
		// If we are managing our own connection, don't try to get one
		// from dataSource
		if (manageConnectionManually) {
			return connection;
		}
		
		// Auto-commit mode hands out a new connection on every call, and the caller must close it.
		if (getAutoCommit()) {
			Connection conn = acquireConnection();
			conn.setAutoCommit(true);
			return conn;
		} else if (!isInTransaction()) {
			// Start a new transaction on a fresh connection
			connection = acquireConnection();
			connection.setAutoCommit(false);
		}
		return connection;
	}

	/**
	 * Get a connection from {@link #dataSource}
	 */
	private Connection acquireConnection() throws SQLException {
		return dataSource.getConnection();
	}
	
	public static final String SQL_STATE_GENERAL_ERROR = "HY000";
}
