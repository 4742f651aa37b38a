/*
 * Sets up an ActiveMQ connection, one session and one destination from a client id, broker URL,
 * subject and JmsConfiguration. Construction order matters: the configuration flags come first
 * because they decide client-id suffixing, acknowledge mode and destination kind. The client id is
 * set next, then a connection is made on a separate thread bounded by a timeout, then the session
 * and destination are created. Listeners read the session and flags through the getters, and
 * renewSession swaps the session on the same connection. testUrl uses the bare constructor only to
 * check whether a broker can be reached.
 */
package com.drarator.aurora.networking.jms;

import com.drarator.aurora.networking.AuroraBrokerFactory;
import com.drarator.aurora.networking.ssl.SslHelper;
import com.drarator.aurora.util.eventlog.EventLogger;

import java.util.HashSet;
import java.util.Set;

import javax.jms.Connection;
import javax.jms.ConnectionFactory;
import javax.jms.Destination;
import javax.jms.ExceptionListener;
import javax.jms.JMSException;
import javax.jms.Session;

import org.apache.activemq.ActiveMQConnection;
import org.apache.activemq.ActiveMQConnectionFactory;
import org.apache.activemq.ActiveMQSslConnectionFactory;
import org.apache.activemq.util.IndentPrinter;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Core class for JMS stuff. Handles proper defaults, setup, and session
 * management
 * 
 */

public class JmsHandler {

	private static final Logger LOGGER = LoggerFactory.getLogger(JmsHandler.class);

	/**
	 * 3 * 60 * 1000 = 180000 ms, copied into each handler built by the full constructor.
	 */
	public static long INITIALIZATION_TIMEOUT = 3 * 60 * 1000;
	public static boolean USE_FAILOVER = true;

	public enum JmsConfiguration {
		VIRTUAL_TOPICS, DURABLE_TOPICS, TOPICS, QUEUE
	}

	protected long _initializationTimeout;

	protected Destination _destination;
	protected JmsConfiguration _config;

	// controls whether we use topics or queue
	protected boolean _useTopics = false;
	// controls whether we use virtual topics
	protected boolean _useVirtualTopics = true;
	// controls whether the connection is durable
	protected boolean _durable = false;

	// controls whether sessions are transacted
	protected boolean _transacted = false;

	protected String _rawClientId;
	protected String _clientID;

	protected String _uniqueResponseTarget;

	protected Connection _connection;
	protected Session _session;

	private final String _url;
	protected EventLogger _eventLogger;

	/**
	 * Leaves the flags at their field defaults, with no client id and no event logger, and is used
	 * only by testUrl; replace changes every "tcp" in the URL.
	 */
	protected JmsHandler(String url) {
		if (AuroraBrokerFactory.USE_SSL) {
			LOGGER.info("Doing URL conversion");
			url = url.replace("tcp", "ssl");
			LOGGER.info("Updated url=" + url);
		}
		System.out.println("Starting handler for " + url);
		_url = url;
	}

	public JmsHandler(String cid, String url, String topic, JmsConfiguration config, boolean isOutgoing) throws Exception {
		_initializationTimeout = INITIALIZATION_TIMEOUT;
		setJmsConfiguration(config);
		// Durable ids get the time and a random number appended so each run registers a distinct
		// client id; setClientId then turns dots and spaces into underscores.
		if (_durable) {
			cid = cid + System.currentTimeMillis() + "." + Math.random();
		}
		setClientId(cid);

		if (AuroraBrokerFactory.USE_SSL) {
			LOGGER.info("Doing URL conversion for JmsHandler");
			url = url.replace("tcp", "ssl");
			LOGGER.info("Updated url=" + url);
		}
		_url = url;

		_eventLogger = EventLogger.getEventLogger();
		initConnectionWithTimeoutSupport();

		_session = createSession(_connection);
		_destination = createDestination(topic, isOutgoing, cid);
	}

	/**
	 * Starts from durable virtual topics and clears flags per case: VIRTUAL_TOPICS gives
	 * non-durable virtual topics, DURABLE_TOPICS plain durable topics, TOPICS plain non-durable
	 * topics, QUEUE a non-durable queue, so only DURABLE_TOPICS stays durable.
	 */
	protected void setJmsConfiguration(JmsConfiguration config) {
		_config = config;
		_useVirtualTopics = true;
		_durable = true;
		setTopic(true);
		switch (config) {
		case VIRTUAL_TOPICS:
			_durable = false;
			break;
		case DURABLE_TOPICS:
			_useVirtualTopics = false;
			break;
		case TOPICS:
			_useVirtualTopics = false;
			_durable = false;
			break;
		case QUEUE:
			_useVirtualTopics = false;
			_durable = false;
			setTopic(false);
			break;
		}
	}

	/**
	 * Returns true once a connection is made, even if closing it then throws, and false on failure
	 * or timeout.
	 */
	public static boolean testUrl(String url, long timeout) {
		JmsHandler testHandler = new JmsHandler(url);
		testHandler._initializationTimeout = timeout;

		boolean success = false;

		try {
			testHandler.initConnectionWithTimeoutSupport();
			success = true;
			testHandler.close();
		} catch (Exception e) {
		}

		return success;
	}

	protected Session createSession(Connection connection) throws Exception {
		int acknowledgePolicy = _durable ? Session.CLIENT_ACKNOWLEDGE : Session.AUTO_ACKNOWLEDGE;
		return connection.createSession(_transacted, acknowledgePolicy);
	}

	/**
	 * Holding _lock across start means the worker cannot publish its connection or exception until
	 * this thread is inside wait, which releases the lock. If neither arrives within the timeout,
	 * the worker is marked abandoned so a late connection gets closed rather than stored. A
	 * timeout of 0 makes wait block until notified.
	 */
	protected void initConnectionWithTimeoutSupport() throws Exception {
		synchronized (_lock) {
			_connection = null;
			InitializationThread initThread = new InitializationThread();
			initThread.start();
			if (_connection != null) {
				return;
			}
			if (initThread._exception == null) {
				_lock.wait(_initializationTimeout);
			}
			if (initThread._exception != null) {
				throw initThread._exception;
			}
			if (_connection == null) {
				initThread._abandoned = true;
				throw new Exception("Could not create connection to " + _url);
			}
		}
	}

	/**
	 * Runs initConnection off the caller's thread; _exception and _abandoned are how it and the
	 * waiting caller signal each other.
	 */
	protected class InitializationThread extends Thread {
		Exception _exception = null;
		boolean _abandoned = false;

		@Override
		public void run() {
			try {
				initConnection();
			} catch (Exception e) {
				_exception = e;
				synchronized (_lock) {
					_lock.notifyAll();
				}
			}
		}
	}

	/**
	 * Guards the handoff of _connection between the worker and the waiting caller.
	 */
	private final Object _lock = new Object();

	protected void initConnection() throws Exception {
		Connection connection = createConnection();
		// The abandoned check and the assignment share the lock with the caller's timeout
		// decision, so a new connection is either stored for the caller or closed.
		synchronized (_lock) {
			Thread current = Thread.currentThread();
			if (current instanceof InitializationThread && ((InitializationThread) current)._abandoned) {
				connection.close();
				return;
			}
			_connection = connection;
			_lock.notifyAll();
		}
	}

	protected Connection createConnection() throws Exception {
		String betterUrl = _url;
		if (USE_FAILOVER) {
			if ((!_url.startsWith("http")) && (!_url.startsWith("https"))) {
				betterUrl = "failover://" + _url;
			}
		}
		// The set is static and shared by all handlers, so each distinct URL is logged once per
		// process.
		if (!_knownConnections.contains(betterUrl)) {
			LOGGER.info("Connecting to " + betterUrl);
			_knownConnections.add(betterUrl);
		}
		ConnectionFactory connectionFactory = null;
		if (AuroraBrokerFactory.USE_SSL) {
			LOGGER.info("Creating SSL connection factory");
			betterUrl = betterUrl.replace("tcp", "ssl");
			LOGGER.info("Updated url to " + betterUrl);

			ActiveMQSslConnectionFactory sslConnectionFactory = new ActiveMQSslConnectionFactory(betterUrl);
			sslConnectionFactory.setKeyAndTrustManagers(SslHelper.getKeyManager(), SslHelper.getTrustManager(), null);
			connectionFactory = sslConnectionFactory;
		} else {
			LOGGER.info("Creating regular connection factory");
			connectionFactory = new ActiveMQConnectionFactory(betterUrl);
		}
		System.out.println("Creating connection to " + betterUrl + " in JMS Handler");
		Connection connection = connectionFactory.createConnection();
		LOGGER.info("Initializing connection info");
		if (connection instanceof ActiveMQConnection) {
			connection.setExceptionListener(new ConnectionExceptionListener());
		}
		// The client id is set only for durable connections, and before start, as JMS requires it
		// before the connection is used.
		if (_durable) {
			if (_clientID != null) {
				connection.setClientID(_clientID);
			}
		}
		LOGGER.info("Starting connection");
		connection.start();
		System.out.println("Connection started");
		return connection;
	}

	/**
	 * Relies on _session already existing, which is why the constructor creates the session first.
	 * For virtual topics, consumer "a.b c" and subject "s" read from queue
	 * "Consumer.a_b_c.VirtualTopic.s", while outgoing links publish to topic "VirtualTopic.s".
	 */
	protected Destination createDestination(String subject, boolean outgoingLink, String consumerName) throws JMSException {
		Destination destination;
		if (_useTopics) {
			if (_useVirtualTopics) {
				consumerName = consumerName.replaceAll("\\.", "_");
				consumerName = consumerName.replaceAll(" ", "_");

				if (outgoingLink) {
					destination = _session.createTopic("VirtualTopic." + subject);
				} else {
					destination = _session.createQueue("Consumer." + consumerName + ".VirtualTopic." + subject);
				}
			} else {
				destination = _session.createTopic(subject);
			}
		} else {
			destination = _session.createQueue(subject);
		}

		return destination;
	}

	/**
	 * The session is closed before the connection that owns it.
	 */
	protected void close() throws JMSException {
		if (_session != null) {
			_session.close();
		}
		if (_connection != null) {
			_connection.close();
		}
	}

	protected void dumpStats(Connection connection) {
		ActiveMQConnection c = (ActiveMQConnection) connection;
		c.getConnectionStats().dump(new IndentPrinter());
	}

	protected class ConnectionExceptionListener implements ExceptionListener {
		@Override
		public void onException(JMSException exception) {
			System.out.println("Received connection exception for " + _clientID + " on " + _url + ":");
			JmsHandler.printExceptionInfo(exception);
		}
	}

	/**
	 * Return the Client ID for this process.
	 * 
	 * @return The Client ID
	 */
	public final String getClientID() {
		return _clientID;
	}

	/**
	 * The raw id keeps its spaces because resetClientID splits it on whitespace, while the cleaned
	 * id with underscores is what the broker and the response target use.
	 */
	protected void setClientId(String clientId) {
		_rawClientId = clientId;
		clientId = clientId.replaceAll("\\.", "_");
		clientId = clientId.replaceAll(" ", "_");
		_clientID = clientId;
		_uniqueResponseTarget = _clientID;
	}

	public String getUniqueResponseTarget() {
		return _uniqueResponseTarget;
	}

	/**
	 * Returns the current JMS connection
	 */

	public Connection getConnection() {
		return _connection;
	}

	/**
	 * Returns the current JMS session
	 */

	public Session getSession() {
		return _session;
	}

	/**
	 * Failures are logged and reported to the event logger, never thrown; if creation fails, the
	 * old closed session is returned.
	 */
	public Session renewSession() {
		try {
			System.out.println("Closing old session");
			_session.close();
		} catch (Exception e) {
			String error = "Error closing old session";
			_eventLogger.logEvent(1, 5, 4105, error + ": " + e.getMessage());
			System.out.println(error);
			LOGGER.error("Unexpected exception", e);
		}

		try {
			System.out.println("Creating new session");
			_session = createSession(_connection);
			System.out.println("Created new session successfully");
		} catch (Exception e) {
			String error = "Error creating new session";
			_eventLogger.logEvent(1, 5, 4105, error + ": " + e.getMessage());

			System.out.println(error);
			LOGGER.error("Unexpected exception", e);
		}
		return _session;
	}

	/**
	 * Returns the jms destination on the jms broker
	 */

	public final Destination getDestination() {
		return _destination;
	}

	/**
	 * Changes the jms destination on the jms broker
	 */
	public final void setDestination(Destination destination) {
		_destination = destination;
	}

	/**
	 * Returns whether the jms connection is durable or not
	 */
	public final boolean isDurable() {
		return _durable;
	}

	public final boolean isVirtualTopic() {
		return _useVirtualTopics;
	}

	/**
	 * Toggle whether the jms connection is durable or not
	 */
	public final void setDurable(boolean durable) {
		_durable = durable;
	}

	/**
	 * Returns whether a topic jms connection is used (versus a queue jms
	 * connection)
	 */
	public final boolean isTopic() {
		return _useTopics;
	}

	/**
	 * Toggle whether we use a topic or a queue -- typically mutually exclusive
	 */
	public final void setTopic(boolean topic) {
		_useTopics = topic;
	}

	/**
	 * Returns whether the jms connection is transacted or not
	 */
	public final boolean isTransacted() {
		return _transacted;
	}

	/**
	 * Toggles whether the jms sessions are transacted.
	 * 
	 */
	public final void setTransacted(boolean transacted) {
		_transacted = transacted;
	}

	/**
	 * Replaces the second-to-last whitespace token of the raw id with the current time and joins
	 * all tokens without spaces, so "app 1 x" becomes "app<ms>x". With fewer than two tokens the
	 * result is "<ms>fix". The 1 ms sleep makes calls in quick succession get different times.
	 */
	public void resetClientID() {
		String[] tokens = _rawClientId.split("\\s");

		// with a high probability, this will ensure unique times
		try {
			Thread.sleep(1);
		} catch (InterruptedException e1) {
		}

		if (tokens.length < 2) {
			System.out.println("Insufficient tokens: " + _clientID);
			tokens = new String[] { "temp", "fix" };
		}
		tokens[tokens.length - 2] = "" + System.currentTimeMillis();
		StringBuilder newID = new StringBuilder();

		for (String s : tokens) {
			newID.append(s);
		}
		setClientId(newID.toString());
	}

	public static void printExceptionInfo(Exception e) {
		System.out.println(e.toString());
	}

	private static Set<String> _knownConnections = new HashSet<String>();
}
