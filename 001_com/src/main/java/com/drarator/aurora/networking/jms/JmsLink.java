package com.drarator.aurora.networking.jms;

import com.drarator.aurora.AuroraLoaderCore;
import com.drarator.aurora.exceptionhandling.CentralExceptionHandler;
import com.drarator.aurora.messaging.AuroraMessage;
import com.drarator.aurora.messaging.CommunicationLink;
import com.drarator.aurora.networking.AuroraBrokerFactory;
import com.drarator.aurora.ui.logic.GuiFacade;
import com.drarator.aurora.util.ShaiCalendar;
import com.drarator.aurora.util.eventlog.EventLogger;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputFilter;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.ConcurrentModificationException;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.zip.GZIPOutputStream;

import javax.jms.BytesMessage;
import javax.jms.DeliveryMode;
import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.MessageProducer;
import javax.jms.Session;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class JmsLink extends CommunicationLink {

	public static final boolean PERFORM_BOEING_IP_SWAP = false;

	protected static long SLEEP_TIME = 0;

	/**
	 * Sets the topic that the message should be sent to. Overrides the
	 * connection target property.
	 */
	public static final String TARGET_PROP = "target";

	/**
	 * Sets the topic the receiving activemq should use for its reply. This can
	 * be any valid topic in a virtual topic (ActiveMQ's TCP API supports
	 * virtual topics, MQTT does not)
	 */
	public static final String RESPONSE_TARGET_PROP = "response target";

	/**
	 * Equivalent to response target.
	 */
	public static final String REPLY_TO_PROP = "replyTo";

	/**
	 * For internally passing through link data
	 */
	public static final String PASS_THROUGH_LINK_TARGET_PROP = "pass through link target";

	/**
	 * Specifies a message should be broadcast to all recipients.
	 */
	public static final String NO_TARGET_SPECIFIED = "ALL";

	private static final Logger LOGGER = LoggerFactory.getLogger(JmsLink.class);

	/**
	 * Classes that the fields of a message may hold: the program's own, the JDK's and Guava's
	 * collections.
	 */
	private static final ObjectInputFilter MESSAGE_CLASSES = ObjectInputFilter.Config.createFilter(
	        "com.drarator.**;com.dordelio.**;com.syvoto.**;y.**;jpdf.**;priritec.**;PelbeVik.**;prilezo.**;garroVik.**;"
	        + "java.**;javax.swing.**;javax.print.**;com.google.common.collect.*;!*");

	/**
	 * Lets through only {@link #MESSAGE_CLASSES} and exceptions, as errors are sent with the
	 * exceptions of the libraries that raised them (a database error with the driver's).
	 */
	private static final ObjectInputFilter MESSAGE_FILTER = info -> info.serialClass() != null
	        && Throwable.class.isAssignableFrom(info.serialClass()) ? ObjectInputFilter.Status.ALLOWED
	        : MESSAGE_CLASSES.checkInput(info);

	/*
	 * Static configuration values. These are not intended to be changed after class
	 * initialization time.
	 */

	protected static boolean verbose = false;

	public static final boolean CONVERT_LOCALHOST = true;

	/**
	 * If true, uses a loop back address. If CONVERT_LOCALHOST is true, this is the
	 * address that localhost will be converted to. Depending on your network
	 * configuration, a loop back address may or may not work for LAN communication.
	 */
	public static final boolean USE_LOOP_BACK = false;

	/**
	 * If {@link #CONVERT_LOCALHOST} is true, this is the address that localhost will be
	 * converted to. Default address will typically (always?) be the internal LAN
	 * address.
	 */
	public static final boolean USE_DEFAULT_IP = true;

	public static Map<String, String> _sanitizedUrls = new HashMap<>();

	/*
	 * Dynamic instance values. Instance specific settings that may be configured
	 * after class initialization time.
	 */

	private int _outgoingMessageCount = 0;
	private JmsHandler incomingBroadcastJms = null, incomingUniqueJms = null,
			outgoingJms = null;
	private MessageProducer outgoing = null;

	private static final long TIME_TO_LIVE = 0;
	private static final boolean NONZERO_TIME_TO_LIVE = false;

	private final long sleepTime = SLEEP_TIME;

	private final String senderId;
	protected String url;
	private String uniqueTopic;
	private boolean closed;
	private final Object lock;

	private List<JmsListener> _incomingListeners = new ArrayList<>(2);

	// If true, incoming messages will be dispatched in a separate thread. This
	// should be
	// the default order and should only be changed if there is a compelling
	// reason.
	private final boolean _processIncomingAsynchronously = true;
	private final MessageDispatchHelper _incomingMsgDispatcher;

	/**
	 * Set this field to indicate that a message should be send TO the network.
	 * The idea is that some messages are used internally for other components (like
	 * the UI) but that messages should not be sent by link infrastructure.
	 */
	public static final String SEND_MESSAGE_ACROSS_NETWORK = "valid network message";

	/**
	 * Assumes the following arrangement: - Receives messages TO this application on
	 * recieveTopic - Sends messages FROM this application on sendTopic. The same
	 * connection is used for both topics.
	 */
	public JmsLink(boolean verifyMessages, String inSenderId, String sendTopic,
			String receiveTopic, String brokerUrl, CentralExceptionHandler ceHandler)
	        throws Exception {
		this(verifyMessages, inSenderId, sendTopic, receiveTopic, brokerUrl,
		        JmsHandler.JmsConfiguration.VIRTUAL_TOPICS, ceHandler, 60000);
	}

	public JmsLink(boolean verifyMessages, String inSenderId, String sendTopic,
			String receiveTopic, String brokerUrl, JmsHandler.JmsConfiguration config,
			CentralExceptionHandler ceHandler) throws Exception {
		this(verifyMessages, inSenderId, sendTopic, receiveTopic, brokerUrl, config,
		        ceHandler, 60000);
	}

	public JmsLink(boolean verifyMessages, String inSenderId, String sendTopic,
			String receiveTopic, String rawBrokerUrl, JmsHandler.JmsConfiguration config,
			CentralExceptionHandler ceHandler, int timeToLiveOutgoingMilli)
	        throws Exception {
		super(verifyMessages, ceHandler);

		String brokerUrl = rawBrokerUrl;
		if (AuroraBrokerFactory.USE_SSL) {
			LOGGER.info("Doing URL conversion for JmsLink");
			brokerUrl = brokerUrl.replace("tcp", "ssl");
			LOGGER.info("Updated url=" + brokerUrl);
		}

		_incomingMsgDispatcher = new MessageDispatchHelper();
		closed = false;
		lock = new Object();

		url = getSanitizedUrl(brokerUrl);

		long milliTime = System.currentTimeMillis();

		senderId = inSenderId + " " + milliTime;

		if (sendTopic != null) {
			outgoingJms = new JmsHandler(senderId + " outgoing", url, sendTopic, config,
			        true);
			makeOutgoing(outgoingJms, timeToLiveOutgoingMilli);
		}

		if (receiveTopic != null) {

			String baseName = senderId + " incoming";

			// Create the broadcast listener
			incomingBroadcastJms = new JmsHandler(baseName + " broadcast", url,
			        receiveTopic, config, false);
			makeIncoming(incomingBroadcastJms);

			// Generate a unique topic name
			String username = GuiFacade.getUsername();

			uniqueTopic = receiveTopic + "_";

			if (username != null) uniqueTopic += username;
			uniqueTopic += milliTime;

			// Create the unique listener
			incomingUniqueJms = new JmsHandler(baseName + " unique", url, uniqueTopic,
			        config, false);
			makeIncoming(incomingUniqueJms);
		}

		_incomingMsgDispatcher.start();
		
	}

	public String getUrl() {
		return url;
	}

	public String getUniqueResponseTarget() {
		if (incomingBroadcastJms == null) return null;
		return incomingBroadcastJms.getUniqueResponseTarget();
	}

	public String getUniqueTopic() {
		return uniqueTopic;
	}

	public static void printLocalhostInfo() {
		System.out.println("Debug info for address analysis:");

		try {
			System.out.println(
			        "Host addr: " + InetAddress.getLocalHost().getHostAddress());
		} catch (UnknownHostException ex) {
			ex.printStackTrace();
		}

		Enumeration<NetworkInterface> interfaces = null;

		try {
			interfaces = NetworkInterface.getNetworkInterfaces();
		} catch (SocketException ex) {
			ex.printStackTrace();
		}

		if (interfaces == null) return;

		while (interfaces.hasMoreElements()) {
			NetworkInterface networkInterface = interfaces.nextElement();
			System.out.println("Interface: " + networkInterface.getName());
			Enumeration<InetAddress> addresses = networkInterface.getInetAddresses();
			while (addresses.hasMoreElements()) {
				InetAddress addr = addresses.nextElement();
				System.out.println("  " + addr.getHostAddress());
			}
		}

	}

	public static String getHostAddress() {
		try {
			InetAddress address = InetAddress.getLocalHost();

			String ipAddress = address.getHostAddress();
			LOGGER.info("Updating addresses using " + ipAddress + " (" + address
			        + ")");

			return ipAddress;
		} catch (UnknownHostException e) {
			return "localhost";
		}
	}

	public static String getSanitizedUrl(String url) {
		if (_sanitizedUrls.containsKey(url)) {
			return _sanitizedUrls.get(url);
		}

		// do not process urls that don't have localhost
		if (!url.contains("localhost")) return url;

		String originalUrl = url;

		try {
			String ipAddress = getHostAddress();
			System.out.println(url + " --> ");

			url = url.replace("localhost", ipAddress);
			System.out.println("\t" + url);
		} catch (Exception e) {
			e.printStackTrace();
		}
		_sanitizedUrls.put(originalUrl, url);

		return url;
	}

	/**
	 * Configures a JmsHandler to receive messages.
	 */
	protected void makeIncoming(JmsHandler handler) {
		JmsListener listener = new JmsListener(handler);
		_incomingListeners.add(listener);
		_erroredOut = LinkUtilities.makeIncoming(handler, listener, senderId,
		        _erroredOut);
	}

	/**
	 * Returns the minimum number of milliseconds from the last time any incoming
	 * link received a message.
	 */
	public long getMilliSinceLastMessage() {
		long minMilli = -1;
		for (JmsListener listener : _incomingListeners) {
			long milliSinceLast = listener.getMilliSinceLastMsg();

			if (minMilli == -1 || (milliSinceLast != -1 && milliSinceLast < minMilli)) {
				minMilli = milliSinceLast;
			}
		}
		return minMilli;
	}

	/**
	 * Configures a JmsHandler to send messages.
	 */
	protected void makeOutgoing(JmsHandler handler, int timeToLiveMilli) {
		_outgoingMessageCount = 0;
		try {
			outgoing = createProducer(handler);

			if (timeToLiveMilli != -1) {
				// set up a backup for the default time to live
				outgoing.setTimeToLive(timeToLiveMilli);
			}
		} catch (Exception e) {
			String error = "Error creating JMS connections: ";

			EventLogger.getEventLogger().logEvent(1, 5, 4105, error + ": "
			                + e.getMessage());

			System.err.println(error + e);

			if (!_erroredOut) {
				_erroredOut = true;
				JmsHandler.printExceptionInfo(e);
				LOGGER.error("Unexpected exception", e);
			}
		}
	}

	protected MessageProducer createProducer(JmsHandler handler) throws JMSException {
		return createProducer(handler, 0);
	}

	/**
	 * Sometimes the client ID isn't properly released after a JMS connection is
	 * closed. The result is that the connection cannot be re-established This method
	 * catches that issue and tries to remedy it by resetting the client ID (i.e.,
	 * setting a new one.
	 */
	protected MessageProducer createProducer(JmsHandler handler, int attempts)
	        throws JMSException {
		MessageProducer producer = null;
		try {
			producer = handler.getSession().createProducer(handler.getDestination());
		} catch (JMSException e) {
			if (attempts > 9) {
				throw e;
			}
			handler.resetClientID();
			attempts++;
			return createProducer(handler, attempts);
		}

		if (handler.isDurable()) {
			producer.setDeliveryMode(DeliveryMode.PERSISTENT);
		} else {
			producer.setDeliveryMode(DeliveryMode.NON_PERSISTENT);
		}

		return producer;
	}

	@Override
	protected void sendOutgoingMessageHelper(AuroraMessage msg) {
		if (outgoing != null) {
			try {
				// if this is a local message, it will have no target, in
				// which case it
				// should be forwarded over the link. For this message to be
				// routed properly,
				// it MUST have its reply topic set

				if (!msg.hasField(REPLY_TO_PROP)) {
					msg.setField(REPLY_TO_PROP, uniqueTopic);
				}

				if (!msg.hasField(RESPONSE_TARGET_PROP)) {
					msg.setField(RESPONSE_TARGET_PROP, getUniqueResponseTarget());
				}

				if (DEBUG_LINK_MSGS) {
					_monitor.incrementEnqueued(url, msg);
				}

				// send the message over activeMQ
				sendToActiveMQ(msg, outgoingJms);
			} catch (JMSException e) {
				if (!_erroredOut) {
					EventLogger.getEventLogger().logEvent(1, 5, 4105,
					        "Error sending a message: " + e.getMessage());

					_erroredOut = true;
					JmsHandler.printExceptionInfo(e);
					LOGGER.error("Unexpected exception", e);
				}
			}
		} else {
			LOGGER.error(
			        "Attempting to send a message through a JMSLink with no outgoing connection");
		}
	}

	/**
	 * Sends a message to any listeners that this link communicates with.
	 */
	@Override
	public void receiveIncomingMessage(AuroraMessage msg) {
		/*
		 * To process the message asynchronously: 1) queue the message 2) notify the
		 * message's listeners that the message is starting dispatching
		 * ({@link AuroraMessage#startDispatching()}) 3) wake up the thread that
		 * processes the queue
		 */
		_incomingMsgDispatcher.acceptMsg(msg);
	}

	protected Message constructMessage(AuroraMessage msg, int messageNumber, String sender,
	        JmsHandler handler) {
		// Fill a default byte stream, again if a list in the message changed while it was written
		// (in the client, a GUI subscriber gets the message on the EDT as the bridge sends it here)
		ByteArrayOutputStream basicEncoding;
		int numWritten;
		do {
			basicEncoding = new ByteArrayOutputStream();
			numWritten = writeMessage(msg, basicEncoding);
		} while (numWritten < 0);

		// Fill a byte stream for the message header
		ByteArrayOutputStream header = new ByteArrayOutputStream();
		writeHeader(msg, numWritten, messageNumber, sender, header);

		ByteArrayOutputStream compressedInfo = compressMessage(header, basicEncoding);

		// Create the message itself
		Session session = handler.getSession();
		BytesMessage outMessage = null;

		// Attempt to fill out the message
		try {

			outMessage = session.createBytesMessage();

			String target = (String) (msg.hasField(TARGET_PROP) ? msg.getField(TARGET_PROP)
			        : NO_TARGET_SPECIFIED);
			outMessage.setStringProperty(TARGET_PROP, target);// default
			                                                  // target

			byte[] compressedBytes = compressedInfo.toByteArray();
			outMessage.writeBytes(compressedBytes);

			compressedInfo.close();
		} catch (Exception e) {
			if (!_erroredOut) {
				JmsHandler.printExceptionInfo(e);
				_erroredOut = true;
				LOGGER.error("Unexpected exception", e);
			}
		}

		return outMessage;
	}

	protected ByteArrayOutputStream compressMessage(ByteArrayOutputStream header,
	        ByteArrayOutputStream basicEncoding) {

		ByteArrayOutputStream compressedInfo = new ByteArrayOutputStream(
		        header.size() + basicEncoding.size() + 8);

		try {

			// store the size of the header and any message parts
			ObjectOutputStream sizeWriter = new ObjectOutputStream(compressedInfo);
			sizeWriter.writeInt(header.size());
			sizeWriter.writeInt(basicEncoding.size());
			sizeWriter.close();

			// store the header info and message parts
			GZIPOutputStream zipper = new GZIPOutputStream(compressedInfo);
			byte[] headerBytes = header.toByteArray();
			zipper.write(headerBytes);
			header.close();

			byte[] encodingBytes = basicEncoding.toByteArray();

			zipper.write(encodingBytes);
			basicEncoding.close();

			zipper.close();
		} catch (IOException e) {
			if (!_erroredOut) {
				_erroredOut = true;
				JmsHandler.printExceptionInfo(e);
				LOGGER.error("Unexpected exception", e);
			}
		}

		return compressedInfo;
	}

	/**
	 * Writes a String/Object field map to the given stream.
	 *
	 * @param origin
	 *            Any non-serializable objects will be filtered and not written to the
	 *            stream.
	 * @param stream
	 *            The stream to write to. This stream will be closed once the map is
	 *            written.
	 * @return The number of fields sent; -1 if a value changed while it was written.
	 */
	protected int writeMessage(AuroraMessage origin, OutputStream stream) {
		int numWritten = 0;
		try {
			ObjectOutputStream objectStream = new ObjectOutputStream(stream);

			List<String> keys = origin.getKeyList();
			for (String key : keys) {
				Object val = origin.getField(key);
				if (val instanceof Serializable) {
					numWritten++;
					objectStream.writeObject(key);
					objectStream.writeObject(val);
				} else if (val != null && !AuroraLoaderCore.isReleaseMode()) {
					System.out.println("WARNING: filtering " + key + " from "
					        + origin.getMsgName()
					        + " because it is not Serializable");
				}
			}
			objectStream.close();

			return numWritten;
		} catch (ConcurrentModificationException e) {
			return -1;
		} catch (IOException e) {
			if (!_erroredOut) {
				_erroredOut = true;
				JmsHandler.printExceptionInfo(e);
				LOGGER.error("Unexpected exception", e);
			}
		}

		return numWritten;
	}

	/**
	 * Fills a byte stream with information that should be sent in the header of the
	 * message.
	 *
	 * @param fieldsWritten
	 *            The number of fields that will be sent (same number returned by
	 *            {@link #writeMessage(AuroraMessage, OutputStream)}
	 * @param stream
	 *            The stream to write data to. This stream will be closed after the
	 *            data is written.
	 */
	protected void writeHeader(AuroraMessage origin, int fieldsWritten,
	        int messageNumber, String sender, OutputStream stream) {
		try {
			ObjectOutputStream objectStream = new ObjectOutputStream(stream);

			String msgName = origin.getMsgName();
			objectStream.writeObject(msgName);
			objectStream.writeInt(fieldsWritten);
			objectStream.close();

		} catch (IOException e) {
			if (!_erroredOut) {
				_erroredOut = true;
				JmsHandler.printExceptionInfo(e);
				LOGGER.error("Unexpected exception", e);
			}
		}
	}

	protected void sendToActiveMQ(AuroraMessage msgObj, JmsHandler handler)
	        throws JMSException {
		synchronized (lock) {
			if (closed) return;
		}

		Boolean sendMessage = (Boolean) msgObj.getField(SEND_MESSAGE_ACROSS_NETWORK);
		if (sendMessage != null && sendMessage == false) return;

		Session session = handler.getSession();

		_outgoingMessageCount++;
		Message message = constructMessage(msgObj, _outgoingMessageCount, senderId,
		        handler);
		outgoing.send(message);

		if (handler.isTransacted()) session.commit();

		if (sleepTime > 0) {
			try {
				Thread.sleep(sleepTime);
			} catch (InterruptedException e) {
			}
		}
	}

	@Override
	public String toString() {
		return String.format("JMS Link: unique topic=%s, sender ID=%s, url=%s",
		        uniqueTopic, senderId, url);
	}

	/**
	 * @deprecated Use {@link #close()}
	 */
	@Deprecated
	public void exit() {
		close();
	}

	@Override
	public void close() {
		try {
			synchronized (lock) {
				if (outgoingJms != null) outgoingJms.close();
				if (incomingBroadcastJms != null) incomingBroadcastJms.close();
				if (incomingUniqueJms != null) incomingUniqueJms.close();

				closed = true;
			}
		} catch (JMSException e) {
			String error = "Error closing connection: ";

			EventLogger.getEventLogger().logEvent(1, 5, 4105, error + ": "
			                + e.getMessage());
			System.err.println(error + e);
		}

		_incomingMsgDispatcher._continueDispatch = false;
		_incomingMsgDispatcher.processQueue();
	}

	protected class MessageDispatchHelper extends Thread {
		/**
		 * The minimum time (ms) that should pass between queue polls. This will help
		 * check the queue for messages as frequently as it needs to while preventing
		 * super-tight loop iteration.
		 */
		protected final static long DISPATCH_LOOP_DURATION_MS = 100;

		private final List<AuroraMessage> _msgQueue = Collections
		        .synchronizedList(new LinkedList<AuroraMessage>());
		private boolean _continueDispatch = true;
		private final Object _qMonitor = new Object();

		/**
		 * Accepts a message for dispatching.
		 */
		public void acceptMsg(AuroraMessage msg) {
			_msgQueue.add(msg);

			int numMsgs = _msgQueue.size();
			if (numMsgs % 10 == 0) {
				System.out.println("" + numMsgs + " on queue");
			}

			msg.startDispatching();

			synchronized (_qMonitor) {
				_qMonitor.notify();
			}
		}

		@Override
		public void run() {
			while (_continueDispatch) {

				long loopStart = System.currentTimeMillis();

				dispatchMessages();

				long currTime = System.currentTimeMillis();
				long elapsed = currTime - loopStart;

				long pauseLength = DISPATCH_LOOP_DURATION_MS - elapsed;
				if (pauseLength > 0) {
					try {
						synchronized (_qMonitor) {
							_qMonitor.wait(pauseLength);
						}
					} catch (InterruptedException e) {
						// do nothing
					}
				}
			}
		}

		public void dispatchMessages() {
			while (hasMessages()) {
				processQueue();
			}
		}

		public boolean hasMessages() {
			if (_msgQueue.size() > 0) return true;
			return false;
		}

		public void processQueue() {
			if (_msgQueue.size() > 0) {
				processMessage(_msgQueue.remove(0));
			}
		}

		protected void processMessage(AuroraMessage msg) {
			JmsLink.this.publishMessage(msg);
			msg.completeDispatching();
		}
	}

	/**
	 * Listens (generically) to a JMS stream. This class is not responsible for
	 * dispatching the message to any listeners. It is only
	 * responsible for converting a JMS bytes message into an AuroraMessage object and
	 * telling the encompassing JMS link that a valid message has been received.
	 *
	 * The link IS responsible for notifying any listeners that a message has arrived.
	 */
	class JmsListener extends AbstractJmsListener {

		long _lastReceivedTime = -1;

		public JmsListener(JmsHandler hand) {
			super(hand);
		}

		public long getMilliSinceLastMsg() {
			if (_lastReceivedTime == -1) return -1;
			long lastReceived = _lastReceivedTime;

			long currTime = System.currentTimeMillis();
			return currTime - lastReceived;
		}

		protected void receiveIncomingAuroraMessage(AuroraMessage message) {
			_lastReceivedTime = System.currentTimeMillis();

			if (message.hasField(PASS_THROUGH_LINK_TARGET_PROP)) {
				// wait on forwarding the pass through property until after
				// route proof.
				// this evenutally has it sent across the second link, but not
				// the
				// first link (i.e as opposed to it being forwarded back across
				// the first link because this link does not perform route
				// proof)
				message.setField(TARGET_PROP,
				        message.getField(PASS_THROUGH_LINK_TARGET_PROP));
				message.setField(PASS_THROUGH_LINK_TARGET_PROP, null);

				// forwarded messages will not have this field prior to route
				// proof
				message.removeField("forwarded");

				JmsLink.this.sendOutgoingMessageHelper(message);
			}

			JmsLink.this.receiveIncomingMessage(message);
		}

		/**
		 * Handles a new message. The message is decoded and forwarded to the
		 * enclosing link.
		 */
		@Override
		protected void handleByteMessage(Message message) throws JMSException {
			AuroraMessage om = getInternalMessage(message);
			receiveIncomingAuroraMessage(om);

		}

		/**
		 * Decodes a JMS message and transforms it into an {@link AuroraMessage}.
		 */
		protected AuroraMessage getInternalMessage(Message inMsg) throws JMSException {
			AuroraMessage msg = null;
			ByteArrayInputStream[] input = getData(inMsg);

			try {
				// Extract the basic information from the header
				ObjectInputStream objectInput = new ObjectInputStream(input[0]);
				objectInput.setObjectInputFilter(MESSAGE_FILTER);

				String msgName = (String) objectInput.readObject();
				int numFields = objectInput.readInt();
				msg = new AuroraMessage(msgName);

				objectInput.close();

				// Fill out the data part of the message, as it knows it

				objectInput = new ObjectInputStream(input[1]);
				objectInput.setObjectInputFilter(MESSAGE_FILTER);
				for (int fieldIndex = 0; fieldIndex < numFields; fieldIndex++) {

					String key = (String) objectInput.readObject();
					Object value = objectInput.readObject();

					msg.setField(key, value);

				}
				objectInput.close();

				// Close input streams
				for (ByteArrayInputStream stream : input) {
					stream.close();
				}

			} catch (Exception e) {
				if (!_erroredOut) {
					_erroredOut = true;
					JmsHandler.printExceptionInfo(e);
					LOGGER.error("Unexpected exception", e);
				}

			}

			return msg;
		}
	}

	public static boolean DEBUG_LINK_MSGS = false;
	static protected class LinkMonitor extends Thread {

		public void terminateMonitoring() {
			_monitor = false;
		}

		@Override
		public void run() {

			System.out.println("Starting monitor loop");

			while (_monitor) {
				try {
					Thread.sleep(AuroraBrokerFactory.MONITOR_NAP_LENGTH_MS);

					System.out.println("------ " + new ShaiCalendar());
					for (String key : _enqueued.keySet()) {
						System.out.println(key + ":\t" + getEnqueued(key));
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			System.out.println("Monitor terminated");

		}

		protected synchronized void incrementEnqueued(String url,
		        AuroraMessage message) {
			long enqueued = getEnqueued(url);
			setEnqueued(url, enqueued + 1);

		}

		protected synchronized long getEnqueued(String url) {
			Long enqueued = _enqueued.get(url);
			if (enqueued == null) return 0;
			return enqueued;
		}

		protected synchronized void setEnqueued(String url, long enqueued) {
			_enqueued.put(url, enqueued);
		}

		Map<String, Long> _enqueued = new HashMap<>();
		boolean _monitor = true;
	}

	static LinkMonitor _monitor;

	static {
		if (DEBUG_LINK_MSGS) {
			_monitor = new LinkMonitor();
			_monitor.start();
		}
	}

	boolean _erroredOut = false;
}
