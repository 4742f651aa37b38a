package com.drarator.aurora.networking;

import com.drarator.aurora.networking.ssl.SslAuroraBrokerFactory;
import com.drarator.aurora.util.ConfigObject;
import com.drarator.aurora.util.FileHelpers;
import com.drarator.aurora.util.LoggingHusk;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.apache.activemq.broker.BrokerService;
import org.apache.activemq.broker.region.DestinationInterceptor;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Creates the JMS message brokers the meta server, the servers and the level loading helpers
 * talk through. A broker runs in a process of its own ("independent session"), started by
 * {@link #createBrokerInIndependentSession}, whose main method builds the broker with the same
 * kind of factory.
 * <p>
 * With the "UseSSL" configuration parameter set, {@link #initUseSSL} switches the whole
 * application to SSL: the brokers get SSL connectors and the links convert their URLs.
 */
public class AuroraBrokerFactory {

	protected static final Logger LOGGER = LoggerFactory.getLogger(AuroraBrokerFactory.class);

	/** the configuration parameter that turns SSL on */
	public static final String USE_SSL_PARAM = "UseSSL";

	/** whether brokers and links use SSL instead of plain TCP */
	public static boolean USE_SSL = false;

	/** how long the link monitors sleep between two reports */
	public static long MONITOR_NAP_LENGTH_MS = 60000;

	/** the argument that tells the broker process to use SSL */
	private static final String SSL_ARG = "-ssl";

	private static AuroraBrokerFactory _instance;

	/**
	 * The instance is created on the first call, unless one was set with setInstance before that.
	 */
	public static synchronized AuroraBrokerFactory getInstance() {
		if (_instance == null) {
			_instance = new AuroraBrokerFactory();
		}
		return _instance;
	}

	public static synchronized void setInstance(AuroraBrokerFactory instance) {
		_instance = instance;
	}

	/**
	 * Reads whether SSL is to be used from the configuration; if so, the shared factory becomes
	 * one that makes SSL brokers.
	 */
	public static void initUseSSL(ConfigObject config) {
		// The default is plain TCP when the parameter is missing.
		USE_SSL = config.getBooleanParam(USE_SSL_PARAM, false);
		if (USE_SSL) {
			LOGGER.info("Using SSL for message brokers");
			new SslAuroraBrokerFactory();
		}
	}

	/**
	 * Starts a broker listening at the URL in a new JVM.
	 *
	 * @param brokerUrl where the broker listens, e.g. "tcp://localhost:61616"
	 * @param nickname names the process in the console output
	 * @param memMax the heap limit of the process in MB, or null for the JVM's default
	 * @return the broker process
	 * @throws IllegalStateException if the process cannot be started
	 */
	public Process createBrokerInIndependentSession(String brokerUrl, String nickname, Integer memMax) {
		List<String> jvmArgs = new ArrayList<String>();
		if (memMax != null) {
			// For example, memMax 512 gives -Xmx512m.
			jvmArgs.add("-Xmx" + memMax + "m");
		}
		if (USE_SSL) {
			// This is a JVM option, so it goes before the main class, and the java launcher reads
			// the file's lines as arguments.
			jvmArgs.add("@" + writeSslArgFile());
		}
		String[] javaArgs = jvmArgs.toArray(new String[0]);
		// The URL must come first and "-ssl" second, since main reads them by position.
		String[] args = USE_SSL ? new String[] { brokerUrl, SSL_ARG } : new String[] { brokerUrl };
		List<String> command = LoggingHusk.getCommandList(javaArgs, args, AuroraBrokerFactory.class.getName(), nickname);
		Process process = FileHelpers.startProcess(command, nickname, null,
				"Could not start message broker " + nickname + " at " + brokerUrl, true, (Set<String>) null);
		// This check means callers never get a null process.
		if (process == null) {
			throw new IllegalStateException("Could not start message broker " + nickname + " at " + brokerUrl);
		}
		return process;
	}

	/**
	 * An SSL broker reads its key and trust stores from the javax.net.ssl properties, as this JVM
	 * does (see SslHelper). They reach the broker's JVM in an argument file that only this user can
	 * read, so that no store password shows on its command line.
	 *
	 * @return the path of the argument file
	 */
	private static String writeSslArgFile() {
		try {
			// On POSIX systems temporary files are created readable by their owner only, which is
			// what keeps this file private.
			Path file = Files.createTempFile("broker-ssl", ".args");
			// The file is deleted when this JVM exits, not the broker's, so it still exists while
			// the broker starts.
			file.toFile().deleteOnExit();
			List<String> lines = new ArrayList<String>();
			for (String name : System.getProperties().stringPropertyNames()) {
				if (name.startsWith("javax.net.ssl.")) {
					// Each argument is quoted, with backslashes and quotes escaped, because
					// argument files treat both specially. Values with spaces or backslashes then
					// arrive unchanged.
					lines.add("\"-D" + name + "=" + System.getProperty(name).replace("\\", "\\\\").replace("\"", "\\\"") + "\"");
				}
			}
			Files.write(file, lines);
			return file.toString();
		} catch (IOException e) {
			throw new IllegalStateException("Could not pass the SSL settings to the message broker", e);
		}
	}

	/**
	 * Stops a broker process started by createBrokerInIndependentSession and waits for its end.
	 */
	public void terminateBrokerInIndependentSession(Process brokerProcess) {
		if (brokerProcess == null) {
			return;
		}
		brokerProcess.destroy();
		// The method returns only once the process has ended.
		LoggingHusk.waitForProcessTermination(brokerProcess);
	}

	/**
	 * @return a new, non-persistent broker
	 */
	protected BrokerService createBrokerService() {
		BrokerService service = new BrokerService();
		service.setPersistent(false);
		return service;
	}

	/**
	 * @return the URL the broker listens at for the address: the address itself if it has a
	 * scheme, otherwise the address as a TCP URL
	 */
	protected String getUrl(String externalAddress) {
		return externalAddress.contains("://") ? externalAddress : "tcp://" + externalAddress;
	}

	/**
	 * Prepares a broker before it is started: no persistence and no JMX, virtual topics only if
	 * asked for, and a connector at the address.
	 */
	public void configureBrokerService(BrokerService broker, String externalAddress, boolean useVirtualTopics) throws Exception {
		broker.setPersistent(false);
		broker.setUseJmx(false);
		if (!useVirtualTopics) {
			// An empty interceptor array replaces ActiveMQ's default interceptors, which provide
			// virtual topics.
			broker.setDestinationInterceptors(new DestinationInterceptor[0]);
		}
		addConnector(broker, getUrl(externalAddress));
	}

	/**
	 * Adds a connector listening at the URL.
	 */
	protected void addConnector(BrokerService service, String externalAddress) throws Exception {
		service.addConnector(externalAddress);
	}

	/**
	 * Runs a broker until it is stopped: the first argument is the URL to listen at, an optional
	 * "-ssl" makes it an SSL broker.
	 */
	public static void main(String[] args) throws Exception {
		if (args.length < 1) {
			System.err.println("Usage: AuroraBrokerFactory <broker URL> [" + SSL_ARG + "]");
			// The process exits before args[0] is read.
			System.exit(1);
		}
		String brokerUrl = args[0];
		if (args.length > 1 && SSL_ARG.equals(args[1])) {
			// The flag is set before the factory is taken and the broker built, in the same order
			// as initUseSSL.
			USE_SSL = true;
			new SslAuroraBrokerFactory();
		}
		AuroraBrokerFactory factory = getInstance();
		BrokerService broker = factory.createBrokerService();
		// Broker processes started through main always have virtual topics.
		factory.configureBrokerService(broker, brokerUrl, true);
		broker.start();
		LOGGER.info("Message broker running at " + factory.getUrl(brokerUrl));
		// This blocks the main thread, so the process lives as long as the broker.
		broker.waitUntilStopped();
	}
}
