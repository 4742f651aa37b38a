/*
 * Hands out proxies over pooled physical connections of another data source. getConnection waits
 * while activeCount is at maxLimit, then reuses the first idle connection that still passes
 * isValid or opens a new one, and wraps it in a CachedConnectionHandler. Closing the proxy calls
 * release, which resets and requeues the physical connection, lowers activeCount and wakes any
 * waiting caller. Both methods hold the cache's monitor, so the count and the idle list always
 * change together.
 */
package com.dordelio.database.util;

import java.io.PrintWriter;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.util.LinkedList;
import java.util.logging.Logger;

import javax.sql.DataSource;

/**
 * A data source that caches the connections of another data source. Closing
 * a connection obtained from it returns the underlying connection to the
 * cache, from where the next request takes it again.
 * <p>
 * The number of connections in use at the same time can be limited; a
 * request beyond the limit waits for a connection to be returned, at most
 * for the login timeout of the data source (if one is set).
 */
public class ConnectionCacheImpl implements DataSource {
	/**
	 * The data source the connections come from.
	 */
	private final DataSource dataSource;

	/**
	 * The maximum number of connections in use at the same time; zero or a
	 * negative value means no limit.
	 */
	private final int maxLimit;

	/**
	 * Physical connections returned by release. They are taken from the front and added at the
	 * back, so the connection that has been idle longest is reused first. Only touched while
	 * holding this object's monitor.
	 */
	private final LinkedList<Connection> idleConnections = new LinkedList<Connection>();

	/**
	 * Number of proxies handed out and not yet closed. It rises in getConnection and falls in
	 * release, both of which are synchronized.
	 */
	private int activeCount = 0;

	/**
	 * Create a cache of the connections of the data source.
	 * 
	 * @param dataSource The data source of the connections.
	 * @param maxLimit The maximum number of connections in use at the same
	 *            time, or -1 for no limit.
	 */
	public ConnectionCacheImpl(DataSource dataSource, int maxLimit) {
		this.dataSource = dataSource;
		this.maxLimit = maxLimit;
	}

	/**
	 * Get a connection from the cache, or a new one from the data source when
	 * the cache has none.
	 */
	public synchronized Connection getConnection() throws SQLException {
		// The timeout is in seconds and is read once per call. With 5 seconds, the deadline is now
		// + 5000 ms. With 0, there is no deadline.
		long timeoutMillis = dataSource.getLoginTimeout() * 1000L;
		long deadline = System.currentTimeMillis() + timeoutMillis;
		while (maxLimit > 0 && activeCount >= maxLimit) {
			// With no timeout, waitMillis is 0 and wait(0) blocks until a release calls notifyAll.
			// The loop checks the limit again after every wakeup, since another waiter may already
			// have taken the freed slot.
			long waitMillis = (timeoutMillis > 0) ? deadline - System.currentTimeMillis() : 0;
			if (timeoutMillis > 0 && waitMillis <= 0) {
				throw new SQLException("No connection available within the login timeout");
			}
			try {
				wait(waitMillis);
			} catch (InterruptedException e) {
				// The interrupt flag is set again before the interruption is turned into an
				// SQLException, so callers further up can still see it.
				Thread.currentThread().interrupt();
				throw new SQLException("Interrupted while waiting for a connection", e);
			}
		}

		Connection physical = null;
		while (physical == null && !idleConnections.isEmpty()) {
			Connection candidate = idleConnections.removeFirst();
			// A connection the database has dropped is discarded.
			if (candidate.isValid(dataSource.getLoginTimeout())) {
				physical = candidate;
			}
		}
		if (physical == null) {
			physical = dataSource.getConnection();
		}
		// The count rises only after a connection has been obtained. If the data source throws, no
		// slot is used up.
		activeCount++;
		return (Connection) Proxy.newProxyInstance(Connection.class.getClassLoader(),
				new Class<?>[] { Connection.class }, new CachedConnectionHandler(physical));
	}

	/**
	 * Get a connection for another user; such connections are not cached.
	 */
	public Connection getConnection(String username, String password) throws SQLException {
		return dataSource.getConnection(username, password);
	}

	public PrintWriter getLogWriter() throws SQLException {
		return dataSource.getLogWriter();
	}

	public void setLogWriter(PrintWriter out) throws SQLException {
		dataSource.setLogWriter(out);
	}

	public void setLoginTimeout(int seconds) throws SQLException {
		dataSource.setLoginTimeout(seconds);
	}

	public int getLoginTimeout() throws SQLException {
		return dataSource.getLoginTimeout();
	}

	public Logger getParentLogger() throws SQLFeatureNotSupportedException {
		return dataSource.getParentLogger();
	}

	public <T> T unwrap(Class<T> iface) throws SQLException {
		if (iface.isInstance(this)) {
			return iface.cast(this);
		}
		return dataSource.unwrap(iface);
	}

	public boolean isWrapperFor(Class<?> iface) throws SQLException {
		return iface.isInstance(this) || dataSource.isWrapperFor(iface);
	}

	/**
	 * Return a connection to the cache. A transaction left open is rolled
	 * back, so that the next user starts in auto-commit mode.
	 */
	private synchronized void release(Connection physical) {
		try {
			// A connection that was already closed underneath is not requeued, but it still frees
			// its slot in the finally block.
			if (!physical.isClosed()) {
				if (!physical.getAutoCommit()) {
					physical.rollback();
					physical.setAutoCommit(true);
				}
				idleConnections.addLast(physical);
			}
		} catch (SQLException e) {
			// A connection that cannot be reset is not reused.
			try {
				physical.close();
			} catch (SQLException e2) {
				e2.printStackTrace();
			}
		} finally {
			// Runs on every path, including a failed reset, so the slot is always given back and
			// waiting callers are woken.
			activeCount--;
			notifyAll();
		}
	}

	/**
	 * Passes the calls of a handed out connection to the underlying
	 * connection, except close, which returns it to the cache.
	 */
	private class CachedConnectionHandler implements InvocationHandler {
		private final Connection physical;

		/**
		 * Per-proxy flag. A second close on the same proxy is ignored, so release runs at most
		 * once for each connection handed out.
		 */
		private boolean closed = false;

		CachedConnectionHandler(Connection physical) {
			this.physical = physical;
		}

		public Object invoke(Object proxy, Method method, Object[] methodArgs) throws Throwable {
			String name = method.getName();
			if (name.equals("close") && method.getParameterCount() == 0) {
				if (!closed) {
					closed = true;
					release(physical);
				}
				return null;
			}
			if (name.equals("isClosed") && method.getParameterCount() == 0) {
				return closed || physical.isClosed();
			}
			// Object methods are answered by the proxy itself, using identity for equals and
			// hashCode. They therefore keep working after close, unlike the Connection methods
			// below.
			if (method.getDeclaringClass() == Object.class) {
				if (name.equals("equals")) {
					return proxy == methodArgs[0];
				}
				if (name.equals("hashCode")) {
					return System.identityHashCode(proxy);
				}
				return "Cached " + physical;
			}
			if (closed) {
				throw new SQLException("Connection is closed");
			}
			try {
				return method.invoke(physical, methodArgs);
			} catch (InvocationTargetException e) {
				// The reflection wrapper is removed, so callers see the SQLException or runtime
				// exception that the physical connection actually threw.
				throw e.getCause();
			}
		}
	}
}
