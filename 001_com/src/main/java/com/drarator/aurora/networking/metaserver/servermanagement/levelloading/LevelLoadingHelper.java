/*
 * Runs one helper process per machine that starts entry-server JVMs when the MetaServer asks for
 * them over a JMS link. At startup, main checks that no other helper is listening at this address,
 * then init starts a local primary broker and a heartbeat broker and opens a link on the primary
 * one. It then registers its MetaServer message handlers and blocks until the MetaServer answers
 * with JVM and database settings. Those settings, kept under a shared lock, are later turned into
 * the command line of each spawned server. A kill message or a startup timeout ends in shutdown,
 * which stops the brokers and exits the JVM.
 */
package com.drarator.aurora.networking.metaserver.servermanagement.levelloading;

import com.google.common.base.MoreObjects;
import com.drarator.aurora.AuroraEntry;
import com.drarator.aurora.AuroraLoaderCore;
import com.drarator.aurora.exceptionhandling.CentralExceptionHandler;
import com.drarator.aurora.messaging.AuroraMessage;
import com.drarator.aurora.messaging.AuroraMessageType;
import com.drarator.aurora.messaging.Subscriber;
import com.drarator.aurora.networking.AuroraBrokerFactory;
import com.drarator.aurora.networking.jms.JmsHandler;
import com.drarator.aurora.networking.jms.JmsLink;
import com.drarator.aurora.networking.metaserver.MetaServer;
import com.drarator.aurora.networking.server.AuroraEntryServer_Startup;
import com.drarator.aurora.networking.utils.CheckForExistingListener;
import com.drarator.aurora.util.ConfigObject;
import com.drarator.aurora.util.FileHelpers;
import com.drarator.aurora.util.PidUtility;
import com.drarator.aurora.util.eventlog.EventLogger;

import java.io.PrintStream;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;

import org.apache.activemq.broker.BrokerService;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A utility class that launches AURORA EntryServers remotely, on behalf
 * of the MetaServer.<br>  There will typically be one LevelLoadingHelper
 * running on each computer in the network.
 *
 */

public class LevelLoadingHelper
{
	private static final Logger LOGGER = LoggerFactory.getLogger(LevelLoadingHelper.class);

	/**
	 * Topic name used both to send and to receive on the helper's own link, and by the existence
	 * check in main that finds another running helper.
	 */
	public static final String LLH_COMM_TOPIC = "LlhCommunicationsTopic";

	/**
	 * The primary broker listens on this port and the heartbeat broker on the next one; URLs
	 * passed in have any port of their own stripped first.
	 */
	private static final int PRIMARY_COMM_PORT = 61618;
	private static final int HEARTBEAT_COMM_PORT = 61619;
	private static final boolean HEARTBEAT_ON_SEPARATE_PORT = true;

	public static final String JVM_MAX_PARAM = "jvmMax";
	public static final String JVM_MAX_HIGH_MEM_PARAM = "jvmMaxHighMem";
	public static final String SPAWN_SERVER_MSG = "spawnServerMsg";
	public static final String IS_LOADER_ALIVE_MSG = "isLoaderAliveMsg";
	public static final String LOADER_ALIVE_MSG = "loaderAliveMsg";

	/**
	 * Root File output folder
	 */
	public static String OUTPUT_FOLDER = "Server_Logs";

	/**
	 * The fields from here to _jvmMaxHighMem are filled from RootDir and SpawnedServerConfig in
	 * init, or from the MetaServer's init-info and DB-update messages, and are read when building
	 * a spawn command line.
	 */
	private String configFile=null;
	private String configDir=null;
	private String classpath=null;
	private Boolean _useDatabase=true;
	private String databaseUsername=null;
	private String databasePassword=null;
	private String databaseUrl=null;
	private String jvmMax=null;   // max memory setting (-Xmx) passed to virtual machine
	private String _jvmMaxHighMem=null; // alternate max memory setting, used for high memory servers
	protected JmsLink metaServerLink;
	protected JmsLink _llhLink;
	/**
	 * Monitor that guards initInfoRcvd and the database and JVM fields; both the startup wait and
	 * the spawn handler wait on it until the init-info handler calls notifyAll.
	 */
	protected Object lock = new Object();
	protected boolean initInfoRcvd;
	protected BrokerService broker;
	protected Process brokerProcess;
	protected Process heartbeatBrokerProcess;
	public static final boolean SEPARATE_BROKER_PROCESS = true;
	protected String serverURL;   // URL to connect to metaserver activemq instance
	protected String brokerURL;   // URL to use for local activemq instance (started by this LLH)
	protected String heartBeatBrokerURL;
	protected EventLogger eventLogger;
	private LevelLoaderFileScrubber fileScrubber;
	private boolean startOwnBroker;

	/**
	 * Static and increased after each use, so each debuggable server gets its own port: the first
	 * gets 34341, the next 34342.
	 */
	protected static int debugPort = 34341;

	public LevelLoadingHelper(String serverURL) throws Exception
	{
		this.serverURL = serverURL;
		// Only the MetaServer link is opened here; the local brokers and the helper's own link
		// wait until init, because they need the config.
		metaServerLink = new JmsLink(false, "LevelLoadingHelper", "jms/topic.llHelpersToMetaServer", "jms/topic.metaServerToLLHelpers", serverURL, CentralExceptionHandler.getInstance(CentralExceptionHandler.AppSystem.LEVEL_LOADING_HELPER));
		eventLogger = EventLogger.getEventLogger();
	}

	/**
	 * Get the URL this helper should advise its activeMQ to listen on
	 * @param config
	 * @return
	 */
	protected static String getLoadingHelperUrl(ConfigObject config)
	{
		// Find the URL we should use for our AQ listener
		String loadingHelperURL = config.getStringParam("LoadingHelperURL");
		if (loadingHelperURL == null)
		{
			System.out.println("No LoadingHelperURL specified; auto-deriving...");
			try
			{
				InetAddress address = InetAddress.getLocalHost();
				loadingHelperURL = "tcp://" + address.getHostAddress();
				System.out.println("\t" + loadingHelperURL);
			}
			catch (UnknownHostException e)
			{
				e.printStackTrace();
			}
		}

		int portIndex = loadingHelperURL.indexOf(":", 5);
		if (portIndex != -1)    // "tcp://" means that a colon follows the protocol. There may be an additional colon followed by a specified port.
		{
			// There appears to be a port specified. Chop it off, we'll add our own based on whether or not we're using a separate broker process for heartbeats
			loadingHelperURL = loadingHelperURL.substring(0, portIndex);
		}
		System.out.println("Loading helper URL=" + loadingHelperURL);
		return loadingHelperURL;
	}

	public static String getLogOutputFolder(ConfigObject config)
	{
		if(config.hasParam("ServerLogFolder"))
		{
			// This also overwrites the static OUTPUT_FOLDER, which later spawns and log streams
			// use.
			OUTPUT_FOLDER = config.getFullPath("ServerLogFolder");
			return OUTPUT_FOLDER;
		}
		return OUTPUT_FOLDER;
	}
	protected void init(ConfigObject config)
	{
		configDir = config.getStringParam("RootDir");
		configFile = config.getStringParam("SpawnedServerConfig");

		startOwnBroker = config.getBooleanParam("StartOwnBroker", true);

		// Set up stuff for user launches
		final String groupId = config.getStringParam("GroupId");
		final String loadingHelperUrl = getLoadingHelperUrl(config);

		final String externalBrokerUrl = config.getStringParam("ExternalBrokerURL");

		String serverLogFolder = config.getFullPath("ServerLogFolder");
		if(serverLogFolder != null)
		{
			OUTPUT_FOLDER = serverLogFolder;
			System.out.println("Set logging output folder to " + OUTPUT_FOLDER);
		}

		System.out.println("PID = " + PidUtility.getProcessID());
		System.out.println("Running with " + System.getProperty("java.vm.version"));

		// The broker has to exist before initLinks, because the helper's link connects to
		// brokerURL.
		initBroker(loadingHelperUrl, externalBrokerUrl, config);

		// Sleep for a bit to ensure we give the Broker enough time to start up... the ability to get new links isn't immediate after broker creation.
		try
		{
			Thread.sleep(3000);
		}
		catch (InterruptedException e)
		{
			e.printStackTrace();
		}

		// If the broker failed to start, brokerURL is null here and link creation fails; _llhLink
		// then stays null, which is why the next check is there.
		initLinks();

		// Answer existence checks from other LLHs on our link.
		if (_llhLink != null)
		{
			CheckForExistingListener.subscribeExistenceCheck(_llhLink, brokerURL, CentralExceptionHandler.getInstance(CentralExceptionHandler.AppSystem.LEVEL_LOADING_HELPER));
		}

		try
		{
			// the LoadingHelper needs to be able to write and unwrite messages for the serialization/deserialization
			AuroraMessageType.loadMessageTypes(MetaServer.class.getResource("metaServerMessages.txt"));
		}
		catch (Exception e)
		{
			LOGGER.error("FATAL: Could not load metaserver messages in LevelLoadingHelper");
			System.exit(1);
		}

		// Handlers are registered before the config request below is sent, so the MetaServer's
		// reply cannot arrive before anyone is listening for it.
		subscribe();

		// Blocks until the init-info handler has stored the JVM and database settings, or shuts
		// the process down if that takes too long.
		getConfigInfoFromMetaServer(groupId);

		fileScrubber = new LevelLoaderFileScrubber(config);

		System.out.println("Level loading helper ready.  Group ID: " + groupId);
	}

	protected void initBroker(String loadingHelperURL, String externalBrokerUrl, ConfigObject config)
	{
		if(!startOwnBroker)
		{
			// With an external broker, the primary and heartbeat traffic share one URL; the
			// external URL is used when given, else the loading-helper URL with its port removed.
			brokerURL = heartBeatBrokerURL  = MoreObjects.firstNonNull(externalBrokerUrl, loadingHelperURL);
			return;
		}

		try
		{
			// The URL we advertise to the MetaServer is what will appear in our advisory messages,
			// so we need to narrow it down exactly.

			brokerURL = loadingHelperURL + ":" + PRIMARY_COMM_PORT;
			if (HEARTBEAT_ON_SEPARATE_PORT)
				heartBeatBrokerURL = loadingHelperURL + ":" + HEARTBEAT_COMM_PORT;
			else
				heartBeatBrokerURL = brokerURL;

			System.out.println("Starting broker on " + brokerURL);
			System.out.println("Starting heartbeat broker on " + heartBeatBrokerURL);

			Integer memMax = null;
			if (config.hasParam("AQ_Max"))
			{
				memMax = config.getIntegerParam("AQ_Max");
			}
			// AQ_Max falls back to 1200 when it is absent, and HRT_AQ_Max below falls back to
			// 1000; both values go to the broker factory as given.
			if (memMax == null)
			{	// Default memory for LLH AQs
				memMax = 1200;
			}

			brokerProcess = AuroraBrokerFactory.getInstance().createBrokerInIndependentSession(brokerURL, "LL", memMax);

			memMax = null;
			if (config.hasParam("HRT_AQ_Max"))
			{
				memMax = config.getIntegerParam("HRT_AQ_Max");
			}
			if (memMax == null)
			{	// Default memory for LLH heartbeat AQs
				memMax = 1000;
			}
			heartbeatBrokerProcess = AuroraBrokerFactory.getInstance().createBrokerInIndependentSession(heartBeatBrokerURL, "LLHRT", memMax);
		}
		catch (Exception e)
		{
			eventLogger.logEvent(1, 4, 4105, "Error creating message broker");
			e.printStackTrace();
			broker = null;

			// Clearing both URLs means the newLLHMsg and spawned servers get null broker addresses
			// instead of ones that point at nothing.
			brokerURL = heartBeatBrokerURL = null;
		}
	}

	protected void initLinks()
	{
		try
		{
			_llhLink = new JmsLink(false, "LLH", LLH_COMM_TOPIC, LLH_COMM_TOPIC, brokerURL, JmsHandler.JmsConfiguration.QUEUE, CentralExceptionHandler.getInstance(CentralExceptionHandler.AppSystem.LEVEL_LOADING_HELPER));
		}
		catch (Exception e)
		{
			String error = "Unable to create LLH listening link";
			LOGGER.error(error + ":");
			e.printStackTrace();
			_llhLink = null;
		}
	}

	/**
	 * wait releases the lock, which lets the init-info handler take it and set initInfoRcvd. The
	 * loop also soaks up interrupts and early wakeups. Each try lasts 60 seconds, and if no reply
	 * has come by then, shutdown ends the JVM.
	 */
	protected void getConfigInfoFromMetaServer(String groupId)
	{
		synchronized (lock)
		{
			initInfoRcvd = false;
			AuroraMessage msg = new AuroraMessage("newLLHMsg");
			msg.setField("groupId", groupId);
			msg.setField("url", brokerURL);
			msg.setField("heartbeat_url", heartBeatBrokerURL);
			metaServerLink.sendOutgoingMessage(msg);

			while (!initInfoRcvd)
			{
				try
				{
					lock.wait(60000);

					if (!initInfoRcvd)
					{
						System.out.println("Timed out waiting for response from meta server");
						shutdown();
					}
				}
				catch (InterruptedException e)
				{
				}
			}
		}
	}

	protected void subscribe()
	{
		subscribeInitInfo();
		subscribeSpawnServer();
		subscribeShutdown();
		subscribeAliveCheck();
		subscribeDbInfo();
	}

	protected void subscribeAliveCheck()
	{
		metaServerLink.subscribe(new Subscriber()
		{
			@Override
			public boolean receiveMsg(AuroraMessage msg)
			{
				// The reply copies the request's convId so the MetaServer can tell which of its
				// alive checks this answers.
				AuroraMessage reply = new AuroraMessage(LOADER_ALIVE_MSG);
				reply.setField("convId", msg.getField("convId"));

				metaServerLink.sendOutgoingMessage(reply);
				return false;
			}

		}, IS_LOADER_ALIVE_MSG);
	}

	protected void subscribeInitInfo()
	{
		metaServerLink.subscribe(new Subscriber()
		{
			@Override
			public boolean receiveMsg(AuroraMessage msg)
			{
				synchronized (lock)
				{
					// The classpath is this JVM's own, so spawned servers load the same classes as
					// the helper.
					classpath = System.getProperty("java.class.path");
					databaseUsername = (String) msg.getField("databaseUsername");
					databasePassword = (String) msg.getField("databasePassword");
					databaseUrl = (String) msg.getField("databaseUrl");
					_useDatabase = (Boolean) msg.getField("useDatabase");
					jvmMax = (String) msg.getField(JVM_MAX_PARAM);
					_jvmMaxHighMem = (String) msg.getField(JVM_MAX_HIGH_MEM_PARAM);

					System.out.println("Set JVM max to " + jvmMax + " (regular), " + _jvmMaxHighMem + " (high)");

					initInfoRcvd = true;
					// Wakes both the startup wait in getConfigInfoFromMetaServer and any spawn
					// handlers parked until the settings arrive.
					lock.notifyAll();
				}
				return true;
			}

		}, "llhInitInfoMsg");
	}

	/**
	 * Replaces only the database settings, under the same lock the command builder depends on, so
	 * later spawns use the new credentials while JVM settings stay as they are.
	 */
	protected void subscribeDbInfo()
	{
		metaServerLink.subscribe(new Subscriber()
		{
			@Override
			public boolean receiveMsg(AuroraMessage msg)
			{
				System.out.println("Updating DB access information");
				synchronized (lock)
				{
					databaseUsername = (String) msg.getField("databaseUsername");
					databasePassword = (String) msg.getField("databasePassword");
					databaseUrl = (String) msg.getField("databaseUrl");
					_useDatabase = (Boolean) msg.getField("useDatabase");
				}
				System.out.println("\t" + (_useDatabase ? "using DB" : "not using DB"));
				System.out.println("\t" + databaseUrl);
				return true;
			}

		}, "updateDbAccess");
	}

	protected void subscribeSpawnServer()
	{
		metaServerLink.subscribe(new Subscriber()
		{
			@Override
			@SuppressWarnings("unchecked")
			public boolean receiveMsg(AuroraMessage msg)
			{
				synchronized (lock)
				{
					// A spawn request can come before the init info. It waits up to 60 seconds,
					// then logs the problem and sets the flag so later spawns do not wait again;
					// the spawn then goes ahead with whatever settings are held.
					while (!initInfoRcvd)
					{
						try
						{
							lock.wait(60000);
							if (!initInfoRcvd)
							{
								eventLogger.logEvent(2, 4, 4101,
												"LevelLoadingHelper received request to spawn a server, but configuration info hasn't been received from the MetaServer");
								System.out.println("Spawn requested, but we haven't received init info from the metaserver yet.");
								initInfoRcvd = true; // Set to true to prevent error loops
							}
						}
						catch (InterruptedException e)
						{
						}
					}
				}
				// spawnServer runs outside the synchronized block, so a slow process start does
				// not hold up other handlers that need the lock.
				spawnServer((Integer) msg.getField("assignedId"), (Integer) msg.getField("convId"), (String) msg.getField("userName"),
								(String) msg.getField("log ID"), (Boolean) msg.getField("shared"), (Boolean) msg.getField("is high memory"), (List<String>) msg.getField("supplemental args"));
				return true;
			}

		}, SPAWN_SERVER_MSG);
	}

	protected void subscribeShutdown()
	{
		metaServerLink.subscribe(new Subscriber()
		{
			@Override
			public boolean receiveMsg(AuroraMessage msg)
			{
				// Runs on its own thread, so the handler returns at once while shutdown sleeps for
				// 20 seconds and then exits the JVM.
				Thread t = new Thread("Shutdown Thread")
				{
					@Override
					public void run()
					{
						System.out.print("Shutting level loading helper down . . . ");
						shutdown();
						System.out.println(" done");
					}
				};
				t.start();
				return true;
			}

		}, "killMsg");
	}

	protected String getWindowsAuthenticationArgs()
	{
		String dllPath = "libs\\sqlserver\\auth\\x86";
		String arch = System.getProperty("os.arch");
		// os.arch picks the native library folder: "x86" gives the x86 path, and "amd64" has no
		// "86" and gives the x64 path.
		if (arch.contains("86"))
		{
			//x86 dll
			dllPath = "libs\\sqlserver\\auth\\x86";
		}
		else
		{
			//x64 dll
			dllPath = "libs\\sqlserver\\auth\\x64";
		}

		// The result is one JVM option that points java.library.path at the chosen folder.
		String fullCommand = "-Djava.library.path=\"" + dllPath + "\"";
		return fullCommand;

	}

	/**
	 * Order matters: JVM options come before the main class name, and everything after it is an
	 * argument to the entry server. supplementalArgs is appended last, and spawnServer appends
	 * -user and -shared after that.
	 */
	protected List<String> getCommandList(int serverId, int convId, boolean remoteDebugging, boolean isHighMem, List<String> supplementalArgs)
	{
		List<String> commandList = new ArrayList<String>();

		commandList.add("java");

		if (remoteDebugging)
		{
			// Source level debugging. Since java debugging on a socket can only happen once
			// per socket, we need unique debugging ports (and we'll choose a static scheme to
			// make it easy on debug programmers).  This should only happen in non-release mode.

			System.out.println("Session will be debuggable on port " + debugPort);
			commandList.add("-Xdebug");
			commandList.add("-Xrunjdwp:transport=dt_socket,server=y,suspend=n,address=" + debugPort++);
		}

		commandList.add("-Xms10m");

		if(isHighMem)
		{
			// The value is passed through as it stands, so a jvmMax of "512m" gives "-Xmx512m".
			commandList.add("-Xmx" + _jvmMaxHighMem);
		}
		else
		{
			commandList.add("-Xmx" + jvmMax);
		}

		commandList.add("--add-opens");
		commandList.add("java.base/sun.security.ssl=ALL-UNNAMED");
		commandList.add("--add-opens");
		commandList.add("java.base/java.lang=ALL-UNNAMED");

		commandList.add(getWindowsAuthenticationArgs());
		commandList.add("-classpath");
		commandList.add(classpath);
		commandList.add(AuroraEntryServer_Startup.class.getName());

		commandList.add("-config");
		commandList.add(configFile);

		commandList.add("-assignedId");
		commandList.add(Integer.toString(serverId));

		// A null _useDatabase counts as using the database: only an explicit false sends "-useDb
		// false" in place of the three credential arguments.
		if(_useDatabase != null && ! _useDatabase)
		{
			commandList.add("-useDb");
			commandList.add(_useDatabase + "");
		}
		else
		{
			commandList.add("-dbUsername");
			commandList.add(databaseUsername);
			commandList.add("-dbPassword");
			commandList.add(databasePassword);
			commandList.add("-dbUrl");
			commandList.add(databaseUrl);
		}

		commandList.add("-convId");
		commandList.add(Integer.toString(convId));

		commandList.add("-LoadingHelperURL");
		commandList.add(brokerURL);

		commandList.add("-LoadingHelperHeartbeatURL");
		commandList.add(heartBeatBrokerURL);

		if (configDir != null && configDir.length() > 0)
		{
			commandList.add("-dir");
			commandList.add(configDir);
		}

		if (supplementalArgs != null)
		{
			commandList.addAll(supplementalArgs);
		}

		// The password is masked only in a copy made for printing; the returned list still holds
		// it.
		List<String> printableList = new ArrayList<String>(commandList);
		int passwordIndex = printableList.indexOf("-dbPassword");
		if (passwordIndex != -1 && passwordIndex + 1 < printableList.size())
		{
			printableList.set(passwordIndex + 1, "****");
		}
		System.out.println("Starting user server with args " + printableList);
		return commandList;
	}

	protected void spawnServer(int serverId, int convId, String userName, String logId, boolean isShared, Boolean isHighMem, List<String> supplementalArgs)
	{
		if(isHighMem == null)
		{
			isHighMem = false;
		}

		// Remote debugging, and with it the use of a debug port, happens only outside release
		// mode.
		boolean supportRemoteDebugging = ! AuroraLoaderCore.isReleaseMode();
		List<String> commandLine = getCommandList(serverId, convId, supportRemoteDebugging, isHighMem, supplementalArgs);

		commandLine.add("-user");
		commandLine.add(userName);
		commandLine.add("-shared");
		commandLine.add(isShared+ "");

		// The process is labelled with the server id and log id, and its output goes under
		// OUTPUT_FOLDER, which init or getLogOutputFolder may have changed.
		FileHelpers.startProcess(commandLine, "SERVER " + serverId + " " + logId, OUTPUT_FOLDER, "Could not spawn new server", true, null);
	}

	protected PrintStream constructStreamToFile(String fileName)
	{
		return FileHelpers.constructStreamToFile(fileName, OUTPUT_FOLDER);
	}

	public void shutdown()
	{
		// The scrubber is not created yet if init timed out waiting for the MetaServer
		if (fileScrubber != null)
		{
			fileScrubber.exit();
		}
		// The MetaServer link is closed before the 20-second wait, so no new spawn or kill
		// messages come in while the brokers are shutting down.
		metaServerLink.close();
		if (startOwnBroker)
		{
			try
			{
				Thread.sleep(20000);    // Give our links a bit of time to get everything sent - ideally, the other AQs we launched will have shut down already.

				System.out.println("Destroying broker process");
				AuroraBrokerFactory.getInstance().terminateBrokerInIndependentSession(brokerProcess);
				if (HEARTBEAT_ON_SEPARATE_PORT&& heartbeatBrokerProcess != null)
				{
					AuroraBrokerFactory.getInstance().terminateBrokerInIndependentSession(heartbeatBrokerProcess);
				}
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}

		// Exits with status 0 in every case, including broker termination errors and the
		// startup-timeout path.
		System.exit(0);
	}

	public static void main(String[] args)
	{
		AuroraEntry.scrubFiles();

		// Retrieve the arguments passed into this JVM
		ConfigObject config = AuroraEntry.parseCommandLine(args);

		// Configure ssl for the broker connections
		AuroraBrokerFactory.initUseSSL(config);

		// URL of the broker of the MetaServer
		String serverURL = config.getStringParam("ServerURL");
		if (serverURL == null)
		{
			System.err.println("Must provide -serverUrl argument with url to activemq server");

			System.exit(-1);
		}

		String llhUrl = getLoadingHelperUrl(config);
		// The check uses the same address and primary port that initBroker will bind, so a second
		// helper on this machine finds the first one's link and stops.
		llhUrl = llhUrl + ":" + PRIMARY_COMM_PORT;

		// Only one LLH may run per address
		System.out.println("Checking for existing LLHs on " + llhUrl);
		if (CheckForExistingListener.checkForPreexistingListener(llhUrl, "LLH", LLH_COMM_TOPIC, LLH_COMM_TOPIC, JmsHandler.JmsConfiguration.QUEUE, CentralExceptionHandler.getInstance(CentralExceptionHandler.AppSystem.LEVEL_LOADING_HELPER)))
		{
			System.out.println("\tFound existing LLH. Terminating.");
			return;
		}
		System.out.println("\tNo existing LLH. Proceeding.");

		try
		{
			LevelLoadingHelper llh = new LevelLoadingHelper(serverURL);
			// init blocks until the MetaServer sends its config, and shuts down on timeout; a
			// failure while constructing is only logged here.
			llh.init(config);
		}
		catch (Exception e)
		{
			EventLogger.getEventLogger().logEvent(1, 4, 4105, "Error starting LevelLoadingHelper: " + e.getMessage());
			e.printStackTrace();
		}

	}
}
