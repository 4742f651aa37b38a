package com.dordelio.database;

import com.dordelio.database.util.ByteArray;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

/**
 * A class for holding an SQL statement and the values of its "?" parameters.
 * <p>
 * The values are bound by their Java class: Boolean, Byte, Short, Integer, Long,
 * Float, Double, String, byte[] (or {@link ByteArray}) and Date (as a timestamp).
 * Other values are bound as objects. A <code>null</code> value is written as
 * NULL into the SQL instead of being bound.
 */
public class DatabaseStatement {
	/**
	 * The SQL text, with one "?" per argument.
	 */
	protected String sql;

	/**
	 * The argument values, in the order of the "?" placeholders of {@link #sql}.
	 */
	protected final List<Object> args = new ArrayList<Object>();

	/**
	 * Create an empty statement.
	 */
	public DatabaseStatement() {
	}

	/**
	 * Create a statement without arguments.
	 */
	public DatabaseStatement(String sql) {
		this();
		setSql(sql);
	}

	/**
	 * Create a statement with some initial values. See
	 * {@link #setSql(String, List)}.
	 */
	public DatabaseStatement(String sql, Object arg1) {
		this();
		setSql(sql, arg1);
	}

	/**
	 * Create a statement with some initial values. See
	 * {@link #setSql(String, List)}.
	 */
	public DatabaseStatement(String sql, Object arg1, Object arg2) {
		this();
		setSql(sql, arg1, arg2);
	}

	/**
	 * Create a statement with some initial values. See
	 * {@link #setSql(String, List)}.
	 */
	public DatabaseStatement(String sql, Object arg1, Object arg2, Object arg3) {
		this();
		setSql(sql, arg1, arg2, arg3);
	}

	/**
	 * Create a statement with some initial values. See
	 * {@link #setSql(String, List)}.
	 */
	public DatabaseStatement(String sql, Object arg1, Object arg2, Object arg3, Object arg4) {
		this();
		setSql(sql, arg1, arg2, arg3, arg4);
	}

	/**
	 * Create a statement with some initial values. See
	 * {@link #setSql(String, List)}.
	 */
	public DatabaseStatement(String sql, Object arg1, Object arg2, Object arg3, Object arg4, Object arg5) {
		this();
		setSql(sql, arg1, arg2, arg3, arg4, arg5);
	}

	/**
	 * Create a statement with some initial values. See
	 * {@link #setSql(String, List)}.
	 */
	public DatabaseStatement(String sql, Object arg1, Object arg2, Object arg3, Object arg4, Object arg5, Object arg6) {
		this();
		setSql(sql, arg1, arg2, arg3, arg4, arg5, arg6);
	}

	/**
	 * Create a statement with some initial values. See
	 * {@link #setSql(String, List)}.
	 */
	public DatabaseStatement(String sql, List args) {
		this();
		setSql(sql, args);
	}

	/**
	 * Create a statement with some initial values. See
	 * {@link #setSql(String, Iterator)}.
	 */
	public DatabaseStatement(String sql, Iterator it) {
		this();
		setSql(sql, it);
	}

	/**
	 * Get the SQL text of this statement.
	 */
	public String getSql() {
		return sql;
	}

	/**
	 * Set the SQL statement, without arguments.
	 */
	public void setSql(String sql) {
		setSql(sql, Collections.emptyIterator());
	}

	/**
	 * Set the SQL statement and the arguments for the statement.
	 */
	public void setSql(String sql, Object arg1) {
		// A null argument stays in the list; it becomes NULL in the SQL when the statement is
		// prepared.
		List list = new ArrayList(1);
		list.add(arg1);
		setSql(sql, list);
	}

	/**
	 * Set the SQL statement and the arguments for the statement.
	 */
	public void setSql(String sql, Object arg1, Object arg2) {
		List list = new ArrayList(2);
		list.add(arg1);
		list.add(arg2);
		setSql(sql, list);
	}

	/**
	 * Set the SQL statement and the arguments for the statement.
	 */
	public void setSql(String sql, Object arg1, Object arg2, Object arg3) {
		List list = new ArrayList(3);
		list.add(arg1);
		list.add(arg2);
		list.add(arg3);
		setSql(sql, list);
	}

	/**
	 * Set the SQL statement and the arguments for the statement.
	 */
	public void setSql(String sql,
			Object arg1, Object arg2, Object arg3, Object arg4) {
		List list = new ArrayList(4);
		list.add(arg1);
		list.add(arg2);
		list.add(arg3);
		list.add(arg4);
		setSql(sql, list);
	}

	/**
	 * Set the SQL statement and the arguments for the statement.
	 */
	public void setSql(String sql,
			Object arg1, Object arg2, Object arg3, Object arg4, Object arg5) {
		List list = new ArrayList(5);
		list.add(arg1);
		list.add(arg2);
		list.add(arg3);
		list.add(arg4);
		list.add(arg5);
		setSql(sql, list);
	}

	/**
	 * Set the SQL statement and the arguments for the statement.
	 */
	public void setSql(String sql,
			Object arg1, Object arg2, Object arg3, Object arg4, Object arg5, Object arg6) {
		List list = new ArrayList(6);
		list.add(arg1);
		list.add(arg2);
		list.add(arg3);
		list.add(arg4);
		list.add(arg5);
		list.add(arg6);
		setSql(sql, list);
	}

	/**
	 * Set the SQL statement and the arguments for the statement. There must be
	 * one argument for each "?" placeholder of the SQL, in the same order.
	 */
	public void setSql(String sql, List args) {
		// Passes the list's iterator on, so later changes to the caller's list have no effect on
		// this statement.
		setSql(sql, args.iterator());
	}

	/**
	 * Set the SQL statement and the arguments for the statement, taken from
	 * the iterator. See {@link #setSql(String, List)}.
	 */
	public void setSql(String sql, Iterator it) {
		// Reusing a statement replaces the previous SQL and arguments.
		this.sql = sql;
		// Clears through the protected hook, so a subclass that keeps more per-argument state can
		// clear it too.
		clearArgs();
		while (it.hasNext()) {
			// ByteArray is unwrapped here, so bindVariable only ever sees byte[].
			this.args.add(ByteArray.filterBytes(it.next()));
		}
	}

	/**
	 * Remove all arguments.
	 */
	protected void clearArgs() {
		args.clear();
	}

	/**
	 * Prepare this statement on the connection, with all arguments bound. A
	 * <code>null</code> argument is written into the SQL as NULL.
	 * 
	 * @param conn The connection to prepare the statement on.
	 * @return The prepared statement.
	 * @throws SQLException Thrown when the statement cannot be prepared.
	 */
	public PreparedStatement getPreparedStatement(Connection conn)
			throws SQLException {
		// The placeholder of a null argument is removed from the SQL, so the
		// later placeholders move down by one.
		int paramNum = 1;
		// This changes args and sql for good, so a second call finds no nulls left. Example: "a=?
		// AND b=? AND c=?" with [5, null, "x"]. 5 keeps placeholder 1 and paramNum becomes 2. The
		// null replaces placeholder 2, giving "a=? AND b=NULL AND c=?". "x" then becomes
		// placeholder 2.
		for (Iterator it = args.iterator(); it.hasNext();) {
			if (it.next() == null) {
				it.remove();
				replaceNullInSql(paramNum);
			} else {
				paramNum++;
			}
		}

		// Forward-only and read-only, so the result can be read once, in order, with next().
		PreparedStatement st = conn.prepareStatement(sql,
				ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY);
		int i = 1;
		// i advances with the iterator; after the null pass, argument k binds to placeholder k.
		for (Iterator it = args.iterator(); it.hasNext(); i++) {
			bindVariable(st, i, it.next());
		}
		return st;
	}

	/**
	 * Called after the prepared statement has been executed, to read back
	 * results that are not in the result set. A plain statement has none.
	 * 
	 * @param st The executed statement.
	 * @throws SQLException Thrown when the results cannot be read.
	 */
	protected void completeStatement(PreparedStatement st) throws SQLException {
		// Only calls with output parameters have something to read back.
	}

	/**
	 * Replace the paramNum-th "?" placeholder of the SQL (counting from 1)
	 * with NULL. Question marks inside quoted text are not placeholders.
	 * 
	 * @param paramNum The number of the placeholder.
	 */
	protected void replaceNullInSql(int paramNum) {
		boolean inQuote = false;
		int count = 0;
		for (int i = 0; i < sql.length(); i++) {
			char c = sql.charAt(i);
			// A doubled quote inside a literal toggles twice, so the state after it is still "in
			// quote".
			if (c == '\'') {
				inQuote = !inQuote;
			} else if (c == '?' && !inQuote) {
				count++;
				if (count == paramNum) {
					sql = sql.substring(0, i) + "NULL" + sql.substring(i + 1);
					return;
				}
			}
		}
		// Reached when there are more non-null arguments than placeholders outside quotes.
		throw new IllegalArgumentException("SQL has no parameter " + paramNum + ": " + sql);
	}

	/**
	 * Bind a value to a parameter of the statement, by its Java class.
	 * 
	 * @param st The statement.
	 * @param index The parameter index, from 1.
	 * @param value The value, not <code>null</code>.
	 * @throws SQLException Thrown when the value cannot be bound.
	 */
	protected void bindVariable(PreparedStatement st, int index, Object value)
			throws SQLException {
		if (value instanceof Boolean) {
			st.setBoolean(index, ((Boolean) value).booleanValue());
		} else if (value instanceof Byte) {
			st.setByte(index, ((Byte) value).byteValue());
		} else if (value instanceof Short) {
			st.setShort(index, ((Short) value).shortValue());
		} else if (value instanceof Integer) {
			st.setInt(index, ((Integer) value).intValue());
		} else if (value instanceof Long) {
			st.setLong(index, ((Long) value).longValue());
		} else if (value instanceof Float) {
			st.setFloat(index, ((Float) value).floatValue());
		} else if (value instanceof Double) {
			st.setDouble(index, ((Double) value).doubleValue());
		} else if (value instanceof String) {
			st.setString(index, (String) value);
		} else if (value instanceof byte[]) {
			st.setBytes(index, (byte[]) value);
		} else if (value instanceof Timestamp) {
			st.setTimestamp(index, (Timestamp) value);
		} else if (value instanceof Date) {
			// Every Date subclass, including java.sql.Date and java.sql.Time, is bound as a full
			// timestamp.
			st.setTimestamp(index, new Timestamp(((Date) value).getTime()));
		} else {
			// SQL vendor specific values are passed to the driver as they are.
			st.setObject(index, value);
		}
	}
}
