/*
 * Starts and runs the central coordinator process that sits between clients, server processes and
 * level loading helpers (LLHs), all reached through JMS links on one message broker.
 * startMetaServer parses the config, probes for an already running instance, prompts for missing
 * database credentials, then calls init, which loads message types, starts the broker process,
 * opens the three links and the dispatcher, sets up the database, registers message handlers,
 * starts heartbeats and an LLH availability thread, and schedules hourly backup thinning. Loader
 * records live in a shared synchronized map, and pending client requests in a map of one-shot
 * subscribers keyed by conversation id. exit() tears all of this down in reverse and is guarded so
 * it runs once.
 */
package com.drarator.aurora.networking.metaserver;

import com.drarator.aurora.AuroraEntry;
import com.drarator.aurora.AuroraException;
import com.drarator.aurora.BasicDispatchManager;
import com.drarator.aurora.CoreFacade;
import com.drarator.aurora.DispatchManager;
import com.drarator.aurora.database.DatabaseInterface;
import com.drarator.aurora.database.hibernate.HibernateConfigFactory;
import com.drarator.aurora.database.hibernate.HibernateUtil;
import com.drarator.aurora.database.settingsexport.SettingsDBInterface;
import com.drarator.aurora.exceptionhandling.CentralExceptionHandler;
import com.drarator.aurora.exceptionhandling.CentralExceptionHandler.AppSystem;
import com.drarator.aurora.filing.filer.FileManager;
import com.drarator.aurora.filing.server.ServerFileAccessImpl;
import com.drarator.aurora.messaging.AuroraMessage;
import com.drarator.aurora.messaging.AuroraMessageType;
import com.drarator.aurora.messaging.Dispatcher;
import com.drarator.aurora.messaging.MessagingFacade;
import com.drarator.aurora.messaging.Subscriber;
import com.drarator.aurora.networking.AuroraBrokerFactory;
import com.drarator.aurora.networking.jms.JmsLink;
import com.drarator.aurora.networking.metaserver.clientjar.ClientJarSupplier;
import com.drarator.aurora.networking.metaserver.clientmanagement.ClientInfo;
import com.drarator.aurora.networking.metaserver.communication.MetaServerMessagingHelper;
import com.drarator.aurora.networking.metaserver.communication.SepVmMetaServerMessagingHelper;
import com.drarator.aurora.networking.metaserver.communication.SingleVmMetaServerMessagingHelper;
import com.drarator.aurora.networking.metaserver.database.ChangeLogHelper;
import com.drarator.aurora.networking.metaserver.database.DatabaseHandlerMetaServer;
import com.drarator.aurora.networking.metaserver.database.DatabaseInterfaceImplMetaServer;
import com.drarator.aurora.networking.metaserver.database.DatabaseLockTree;
import com.drarator.aurora.networking.metaserver.gui.MetaServerGui;
import com.drarator.aurora.networking.metaserver.heartbeat.HeartbeatSender;
import com.drarator.aurora.networking.metaserver.heartbeat.MetaServerHeartbeatLostListener;
import com.drarator.aurora.networking.metaserver.heartbeat.MetaServerHeartbeatReceiver;
import com.drarator.aurora.networking.metaserver.servermanagement.MsServerOptionHelper;
import com.drarator.aurora.networking.metaserver.servermanagement.ServerInfo;
import com.drarator.aurora.networking.metaserver.servermanagement.levelloading.LevelLoadingHelper;
import com.drarator.aurora.networking.metaserver.servermanagement.levelloading.LoaderInfo;
import com.drarator.aurora.networking.metaserver.usersettings.MetaServerUserDefaultsRegistry;
import com.drarator.aurora.networking.metaserver.usersettings.MetaServerUserSettingsHub;
import com.drarator.aurora.networking.userprofile.server.AuthenticationAccessManager;
import com.drarator.aurora.networking.userprofile.server.UserListAccessManager;
import com.drarator.aurora.networking.utils.CheckForExistingListener;
import com.drarator.aurora.util.ConfigObject;
import com.drarator.aurora.util.Duration;
import com.drarator.aurora.util.FileHelpers;
import com.drarator.aurora.util.LoggingHusk;
import com.drarator.aurora.util.PidUtility;
import com.drarator.aurora.util.PurgeOldFilesTimerTask_Thin;
import com.drarator.aurora.util.eventlog.EventLogger;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

import javax.swing.UIManager;

import org.apache.activemq.broker.BrokerService;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
*  The MetaServer is responsible for coordinating interaction between
*  the client, the server processes, and the servers.
*
*/
public class MetaServer implements MetaServerCommunicationInfo {

    /**
     * Shared by subclasses through getMetaServerLogger, so their output lands under this class's
     * logger name.
     */
    protected static final Logger LOGGER = LoggerFactory.getLogger(MetaServer.class);

    /**
     * When not -1, each spawned LLH JVM gets a remote debug agent on this port, and the port is
     * incremented after every use (see getLlhJavaArgs).
     */
    protected static int llhDebugPort = -1;

    /**
     * Config key read in init; it defaults to true, and then the GUI is created inside this JVM
     * rather than reached over JMS.
     */
    public static String GUI_CONFIG_STR = "GUI";
    /**
     * If this key is absent, startMetaServer may derive it, together with LLH_init, from a
     * -levelLoader command-line option.
     */
    public static String AUTO_RUN_LLH_CONFIG_STR = "auto_run_LLH";
    public static String LLH_INIT_CONFIG_STR = "LLH_init";

    /**
     * These statics are process-wide and mutable: init and checkForPreexistingMS overwrite them
     * from the config keys LocalBrokerURL, ExternalBrokerURL and StartOwnBroker.
     */
    public static String LOCAL_BROKER_URL = "vm://localhost";
    public static String EXTERNAL_BROKER_URL = "tcp://localhost:61616";
    public static boolean START_OWN_BROKER = true;

    /**
     * Evaluates to ceil(9.0) = 9 consecutive heartbeat failures before warnings start.
     */
    public static final int HB_TROUBLE_WAIT_FOR_WARNING_COUNT = (int) Math.ceil(4.5 * 2);
    /**
     * Evaluates to ceil(9 + 25.714...) = ceil(34.714...) = 35 failures, at which the client is
     * treated as gone and disconnected.
     */
    public static int HB_TROUBLE_WAIT_FOR_TERMINATE_COUNT = (int) Math.ceil(HB_TROUBLE_WAIT_FOR_WARNING_COUNT + ((18.0 / 7) * 10));


    public static final boolean SEPARATE_BROKER_PROCESS = true;
    /**
     * Resource name resolved relative to this class's package; if loading it fails, initMessages
     * stops the process.
     */
    public static final String MESSAGES_FILENAME = "metaServerMessages.txt";
    public static final String SPAWNED_SERVER_CONFIG = "SpawnedServerConfig";
    /**
     * Config keys for the max heap settings passed to LLHs in llhInitInfoMsg; the high-memory key
     * falls back to the plain one when absent.
     */
    public static final String JVM_MAX_CONFIG = "JVM_Max";
    public static final String JVM_BIG_MAX_CONFIG = "JVM_Max_HighMem";

    public static final boolean DO_MEM_MONITOR = false;

    /**
     * The config value means "allowed", so init stores its negation into
     * ClientServerManager.REJECT_UNKNOWN_ROLES.
     */
    public static final String UNKNOWN_ROLE_CONFIG = "UnknownUsersAllowed";
    public static final String UNKNOWN_ROLE_MSG_CONFIG = "UnknownUserMessage";

    /**
     * The ActiveMQ instance managed by the metaserver
     */
    protected BrokerService _broker;
    /**
     * The ActiveMQ instance started in an independent session
     */
    protected Process _brokerProcess;

    /**
     * Set in init from the local host name; stays null if host lookup fails.
     */
    protected String _serverName;

    /**
     * The interface to the client processes
     */
    protected JmsLink _clientsLink;
    /**
     * The interface to the server processes
     */
    protected JmsLink _serversLink;
    /**
     * The interface to the level loading helpers
     */
    protected JmsLink _loadingHelpersLink;

    /**
     * The metaserver's dispatcher - used for processing messages
     */
    protected Dispatcher _dispatcher;
    /**
     * Wraps _dispatcher; its manage() loop runs on a dedicated thread started in initLinks and is
     * stopped in exit().
     */
    protected DispatchManager _dispatchManager;

    protected ConfigObject _config;
    /**
     * Next conversation id handed out by addSubscriber; guarded by the _subscribers lock and reset
     * to 0 in init.
     */
    private int _conversationCounter;
    /**
     * The collection of subscribers used by the metaserver when
     * retrieving information for clients.  Whenever a client
     * requests some information that must be retrieved from a source
     * external to the metaserver, the metaserver adds a subscriber
     * to the collection.  When it receives a message that should
     * be used to respond to a client, the metaserver finds a
     * matching subscriber in this collection, and forwards the
     * message along to the subscriber.
     */
    protected Map<Integer, Subscriber> _subscribers;
    /**
     * Registered loaders keyed by LoaderInfo.getUniqueName(); every access except the availability
     * thread's loops synchronizes on the map itself.
     */
    protected Map<String, LoaderInfo> _loadingHelpers;
    protected DatabaseInterfaceImplMetaServer _dbInterface;
    protected HeartbeatSender _heartbeatSender;
    private MetaServerHeartbeatReceiver _heartbeatReceiver;
    protected UserListAccessManager _userListAccessManager;
    protected AuthenticationAccessManager _authenticationManager;
    /**
     * Ensures notifyFirstLlhConnected runs once, for the first LLH that registers.
     */
    private boolean _firstLLHConnected;

    protected EventLogger _eventLogger;


    protected ClientServerManager _clientManager;

    protected MetaServerUserDefaultsRegistry _userDefaultsRegistry;
    protected MetaServerUserSettingsHub _userSettingsHub;


    /**
     * Stays null until initGuiCommunications near the end of init; data dump helpers added before
     * then wait in _dataDumpers.
     */
    MetaServerMessagingHelper _messagingHelper;
    List<MetaServerMessagingHelper.DataDumpHelper> _dataDumpers = new ArrayList<MetaServerMessagingHelper.DataDumpHelper>();

    /**
     * Non-daemon timer thread that runs the backup thinning tasks; cancelled in exit().
     */
    private final Timer _timer;

    public MetaServer() {
        _timer = new Timer("MS_FileScrubber");
    }

    /**
     * Set only at the very end of exit(), so later calls to exit() return at once.
     */
    protected boolean _terminated = false;
    /**
     * Set by the shutdown hook so exit() skips System.exit, which would block if called from
     * inside a running shutdown hook.
     */
    private volatile boolean _inShutdownHook = false;
    /**
     * Records whether the last initDbInterface attempt failed at Hibernate init; the connectDb
     * handler checks it before enabling the database.
     */
    private boolean _dbInitFailed = false;

    /**
     * Order matters: the event logger must exist before initBroker (which logs failures through
     * it), the broker must be up before links connect, links must exist before the database
     * interface and subscribers that use them, and _clientManager must exist before the heartbeat
     * receiver and access managers that take its maps.
     */
    public void init(ConfigObject config) {
        System.out.println("PID = " + PidUtility.getProcessID());
        _config = config;
        // Called for its side effect on the log output folder; the returned value is not kept.
        LevelLoadingHelper.getLogOutputFolder(config);

        if (_config.hasParam("LocalBrokerURL")) {
            LOCAL_BROKER_URL = _config.getStringParam("LocalBrokerURL");
        }
        if (_config.hasParam("ExternalBrokerURL")) {
            EXTERNAL_BROKER_URL = _config.getStringParam("ExternalBrokerURL");
        }
        if (_config.hasParam("StartOwnBroker")) {
            START_OWN_BROKER = _config.getBooleanParam("StartOwnBroker");
        }

        // Log host name
        try {
            // Host details are only printed, except the short host name, which becomes
            // _serverName; a lookup failure is logged and startup continues.
            InetAddress address = InetAddress.getLocalHost();
            String hostName = address.getHostName();
            System.out.println("default IP address=" + address.getHostAddress());
            System.out.println("host name=" + hostName);
            _serverName = hostName;
            System.out.println("full host name=" + address.getCanonicalHostName());

            InetAddress[] addresses = InetAddress.getAllByName(address.getCanonicalHostName());

            if (addresses != null) {
                System.out.println("Host has " + addresses.length + " addresses");
                for (InetAddress iAddress : addresses) {
                    System.out.println(iAddress.getHostAddress());
                }
            }
        } catch (UnknownHostException e) {
            LOGGER.error("Host lookup exception", e);
            e.printStackTrace();
        }


        // The maps are created here rather than in the constructor, so they exist before any
        // subscriber or heartbeat thread below can touch them.
        _loadingHelpers = new HashMap<String, LoaderInfo>();
        _subscribers = new HashMap<Integer, Subscriber>();
        _conversationCounter = 0;
        _firstLLHConnected = false;

        _eventLogger = EventLogger.getEventLogger();

        initMessages();
        initBroker();

        // Gives the broker process started just above time to accept connections before initLinks
        // connects to it; an interrupt only cuts the wait short.
        try {
            Thread.sleep(3000);
        } catch (InterruptedException e) {

            e.printStackTrace();
        }

        startMemMonitor();

        initLinks();

        // The database interface is built even when no database is used, so later handlers and
        // getDatabaseLockTree can find it; the null argument is passed as-is.
        _dbInterface = new DatabaseInterfaceImplMetaServer(_clientsLink, _serversLink,
                null, this, _config);

        // Second parameter sets default value for UsingDb, in case that's
        // not already set.
        boolean useDb = _config.getBooleanParam("UsingDb", (_config.hasParam("DatabaseUrl")));
        // UsingDb defaults to true only if DatabaseUrl is configured; for example a config with
        // DatabaseUrl and no UsingDb goes into initDbInterface.
        if (useDb) {
            initDbInterface(_config);
        } else {
            CoreFacade.setUsingDatabase(false);
        }
        initServerFileAccessHelper();

        _userDefaultsRegistry = new MetaServerUserDefaultsRegistry(this, _clientsLink);

        _userSettingsHub = new MetaServerUserSettingsHub(this, _clientsLink);

        _clientManager = new ClientServerManager(this, config);
        // The supplier is not kept in a field; it is only constructed with this instance and the
        // config.
        new ClientJarSupplier(this
                , config);
        MsServerOptionHelper serverHelper = new MsServerOptionHelper(this);
        serverHelper.readServerOptions(config);
        // Registers the responder on the clients link that answers existence probes, the same kind
        // of probe checkForPreexistingMS sends on startup.
        CheckForExistingListener.subscribeExistenceCheck(_clientsLink, getLocalBrokerUrl()
                , CentralExceptionHandler.getInstance(AppSystem.META_SERVER));
        // Subscribers go in after the links and database interface exist, because each handler is
        // attached to one of those links or to _dispatcher.
        subscribe();


        startSendingHeartBeats();

        // Subclass hook; it runs after heartbeats start and before the user list and
        // authentication managers are created.
        initAdditionalComponents();

        _userListAccessManager = new UserListAccessManager(_clientManager
                , getLocalBrokerUrl(), _config.getFullPath("RuntimeConfigDir"), _dispatcher, this);
        _authenticationManager = new AuthenticationAccessManager(_clientManager, getLocalBrokerUrl(),
                _config.getFullPath("RuntimeConfigDir"));

        startReceivingHeartBeats();

        startLLHAvailablityCheck();

        // With no GUI key the default is true, so the GUI window opens in this JVM.
        boolean guiInVm = _config.getBooleanParam(GUI_CONFIG_STR, true);
        initGuiCommunications(guiInVm);

        // Thin out old files in the backup directories once an hour.
        PurgeOldFilesTimerTask_Thin.ThinningPolicy thinningPolicy = new PurgeOldFilesTimerTask_Thin.ThinningPolicy();
        // Age thresholds of 7, 14, 21 and 60 days, each paired with a coarser ThinRemainderT
        // setting, applied to both backup folders below.
        thinningPolicy.addThinPolicy(Duration.days(7),
                PurgeOldFilesTimerTask_Thin.ThinRemainderT.ONE_PER_FOUR_HOURS);
        thinningPolicy.addThinPolicy(Duration.days(14),
                PurgeOldFilesTimerTask_Thin.ThinRemainderT.ONE_PER_EIGHT_HOURS);
        thinningPolicy.addThinPolicy(Duration.days(21),
                PurgeOldFilesTimerTask_Thin.ThinRemainderT.ONE_PER_DAY);
        thinningPolicy.addThinPolicy(Duration.days(60),
                PurgeOldFilesTimerTask_Thin.ThinRemainderT.ONE_PER_WEEK);

        TimerTask savedModelBackupsTask =
                new PurgeOldFilesTimerTask_Thin(new File("saved_model_backups"),
                        false, true, thinningPolicy);
        // saved_model_backups is first thinned at once, then every hour; the backups folder below
        // starts 6000 ms later on the same hourly period.
        _timer.schedule(savedModelBackupsTask, 0, Duration.hours(1).toMillis());

        savedModelBackupsTask =
                new PurgeOldFilesTimerTask_Thin(new File("backups"),
                        true, true, thinningPolicy);
        _timer.schedule(savedModelBackupsTask, 6000, Duration.hours(1).toMillis());

        // Example: UnknownUsersAllowed=true sets REJECT_UNKNOWN_ROLES to false; the current
        // policy, negated, is the default if the value cannot be read as a boolean.
        if (config.hasParam(UNKNOWN_ROLE_CONFIG)) {
            Boolean unknownUsersAllowed = config.getBooleanParam(UNKNOWN_ROLE_CONFIG
                    , !ClientServerManager.REJECT_UNKNOWN_ROLES);
            ClientServerManager.REJECT_UNKNOWN_ROLES = !unknownUsersAllowed;
            System.out.println("Unknown role policy set to " + (ClientServerManager.REJECT_UNKNOWN_ROLES ?
                    "reject unknown" : "allow unknown to open a read-only session"));
        }
        if (config.hasParam(UNKNOWN_ROLE_MSG_CONFIG)) {
            ClientServerManager.UNKNOWN_ROLE_MSG = config.getStringParam(UNKNOWN_ROLE_MSG_CONFIG);
            System.out.println("Unknown role mssage set to " + ClientServerManager.UNKNOWN_ROLE_MSG);
        }

        // Approved backups are kept in full for the configured number of days,
        // then thinned out.
        Integer daysToKeepApprovedBackups = _config.getIntegerParam("DaysToKeepApprovedBackups");
        // With no DaysToKeepApprovedBackups the default is 30 days; zero or a negative value
        // schedules no thinning for approved backups at all.
        if (daysToKeepApprovedBackups == null) {
            daysToKeepApprovedBackups = 30;
        }
        if (daysToKeepApprovedBackups > 0) {
            PurgeOldFilesTimerTask_Thin.ThinningPolicy approvedBackupThinningPolicy =
                    new PurgeOldFilesTimerTask_Thin.ThinningPolicy();
            // Thresholds are offset from the configured value; with the default of 30 they fall at
            // 30, 37, 44 and 90 days.
            double startingDate = daysToKeepApprovedBackups;
            approvedBackupThinningPolicy.addThinPolicy(Duration.days(startingDate),
                    PurgeOldFilesTimerTask_Thin.ThinRemainderT.ONE_PER_FOUR_HOURS);
            approvedBackupThinningPolicy.addThinPolicy(Duration.days(startingDate + 7),
                    PurgeOldFilesTimerTask_Thin.ThinRemainderT.ONE_PER_EIGHT_HOURS);
            approvedBackupThinningPolicy.addThinPolicy(Duration.days(startingDate + 14),
                    PurgeOldFilesTimerTask_Thin.ThinRemainderT.ONE_PER_DAY);
            approvedBackupThinningPolicy.addThinPolicy(Duration.days(startingDate + 60),
                    PurgeOldFilesTimerTask_Thin.ThinRemainderT.ONE_PER_WEEK);

            TimerTask approvedBackupsTask =
                    new PurgeOldFilesTimerTask_Thin(new File(FileManager.DEFAULT_BACKUP_FOLDER),
                            false, true, approvedBackupThinningPolicy);
            _timer.schedule(approvedBackupsTask, 0, Duration.hours(1).toMillis());
        }

        System.out.println("Ready.");
    }

    public String getServerName() {
        return _serverName;
    }


    /**
     * Empty hooks for subclasses; exit() calls shutdownAdditionalComponents after the kill
     * messages go out.
     */
    protected void initAdditionalComponents() {
    }

    protected void shutdownAdditionalComponents() {
    }

    protected void startMemMonitor() {
    }


    /**
     * Loads the message types used by the metaserver, starting with
     * the file MESSAGES_FILENAME.
     */
    protected void initMessages() {
        // Any failure to load one of the four message-type resources ends the process with status
        // 1, since no message could be handled without them.
        try {
            AuroraMessageType.loadMessageTypes(MetaServer.class.getResource(MESSAGES_FILENAME));
            AuroraMessageType.loadMessageTypes(AuroraMessageType.class.getResource("messages.txt"));
            AuroraMessageType.loadMessageTypes(DatabaseInterface.class.getResource("messages.txt"));
            AuroraMessageType.loadMessageTypes(SettingsDBInterface.class.getResource("messages.txt"));
        } catch (Exception e) {
            LOGGER.error("Error when loading metaserver messages"
                    , e);
            LOGGER.error(
                    "FATAL: Could not load metaserver messages in MetaServer");

            System.exit(1);
        }
    }


    /**
     * If START_OWN_BROKER is set, this method starts an ActiveMQ message
     * broker in an independent process, enabling asynchronous
     * communication using the JMS interface.
     */
    protected void initBroker() {
        // When the config turns StartOwnBroker off, no process is started and the links expect a
        // broker already reachable at EXTERNAL_BROKER_URL.
        if (START_OWN_BROKER) {
            try {
                System.out.println("Starting MSAQ in another process");

                // Memory limit for the broker process from AQ_Max, 1000 when absent; passed to the
                // factory together with the "MS" name.
                Integer memMax = _config.getIntegerParam("AQ_Max");
                if (memMax == null) {
                    memMax = 1000;
                }
                _brokerProcess = AuroraBrokerFactory.getInstance()
                        .createBrokerInIndependentSession(EXTERNAL_BROKER_URL
                        , "MS", memMax);
            } catch (Exception e) {
                _eventLogger.logEvent(1
                        , 1, 4105, "Error creating message broker: " + e.getMessage());
                LOGGER.error("Error creating message broker", e);

                // Failing to start the broker shuts the whole coordinator down through exit().
                exit();
            }
        }
    }

    /**
     * This method creates the links to the client processes, the server
     * processes and the loading helpers, and the dispatcher to listen for
     * and respond to messages.
     */
    protected void initLinks() {
        // Each link is created independently; a failure is logged and leaves that link null, and
        // the remaining links are still attempted.
        try {
            System.out.println("Creating JMSLink to clients");

            // The clients link alone gets CLIENT_METASERVER_JMS_CONFIG, the same config
            // checkForPreexistingMS uses on these topics.
            _clientsLink = new JmsLink(false, "MetaServer",
                    "jms/topic.metaServerToClients", "jms/topic.clientsToMetaServer", getLocalBrokerUrl(),
                    CLIENT_METASERVER_JMS_CONFIG
                    , CentralExceptionHandler.getInstance(AppSystem.META_SERVER));
        } catch (Exception e) {
            String error = "Unable to create link to clients";
            _eventLogger.logEvent(1,
                    1, 4105,
                    error);
            LOGGER.error(error + ":");
            e.printStackTrace();
            _clientsLink = null;
        }

        try {
            System.out.println("Creating JMSLink to servers");

            _serversLink = new JmsLink(false, "MetaServer",
                    "jms/topic.metaServerToServers", "jms/topic.serversToMetaServer", getLocalBrokerUrl()
                    , CentralExceptionHandler.getInstance(AppSystem.META_SERVER));
        } catch (Exception e) {
            _eventLogger.logEvent(1,
                    1, 4105,
                    "Error creating link to servers: " + e.getMessage());
            LOGGER.error("Unable to create JMSLink to servers:");
            e.printStackTrace();
            _serversLink = null;
        }

        try {
            System.out.println("Creating JMSLink to loading helpers");

            _loadingHelpersLink = new JmsLink(false, "MetaServer",
                    "jms/topic.metaServerToLLHelpers", "jms/topic.llHelpersToMetaServer", getLocalBrokerUrl()
                    , CentralExceptionHandler.getInstance(AppSystem.META_SERVER));
        } catch (Exception e) {
            _eventLogger.logEvent(1,
                    1, 4105,
                    "Error creating link to LevelLoadingHelpers: " + e.getMessage());
            LOGGER.error("Unable to create JMSLink to loading helpers:");
            e.printStackTrace();
            _loadingHelpersLink = null;
        }


        // The dispatcher is also installed as the MessagingFacade core dispatcher, so internal
        // messages such as releaseLockMsg and msGuiExitMsg reach the handlers subscribed on it.
        _dispatcher = new Dispatcher(false
                , CentralExceptionHandler.getInstance(AppSystem.META_SERVER));
        MessagingFacade.setCoreDispatcher(_dispatcher);


        _dispatchManager = new BasicDispatchManager(_dispatcher);
        _dispatchManager.initialize(getConfig());
        // manage() runs on its own thread so init can continue; the loop ends when exit() calls
        // _dispatchManager.stop().
        Thread dispatchThread = new Thread("Message Dispatcher Thread") {
            public void run() {

                _dispatchManager.manage();
            }
        };
        dispatchThread.start();
    }




    /**
     * Writes a message to the client.
     *
     * @param msg : The message to send.
     * @param clientInfo : The client to send the message to.
     */
    public void sendMsgToClient(AuroraMessage msg, ClientInfo clientInfo) {
        sendMsgToClient(msg, clientInfo, false);
    }

    /**
     * With sendMsgBothWays the message goes first on the client's own link, then again over the
     * shared clients link addressed to the client's communication target.
     */
    public void sendMsgToClient(AuroraMessage msg, ClientInfo clientInfo, boolean sendMsgBothWays) {
        if (sendMsgBothWays) {
            // The message goes out both on the client's own link and
            // to the client's communication target.
            System.out.println("Sending two-pronged response");
        }
        clientInfo.getLink().sendOutgoingMessage(msg);
        if (sendMsgBothWays) {
            sendMsgToClient(msg, clientInfo.getCommunicationTarget());
        }
    }

    public void sendMsgToClient(AuroraMessage msg, String commTarget) {
        // An existing target field is kept, so a message already addressed elsewhere is not
        // redirected by commTarget.
        if (!msg.hasField("target")) {
            msg.setField("target", commTarget);
        }
        _clientsLink.sendOutgoingMessage(msg);
    }

    /**
     * Reads the database information from the given config.
     * Used to initialize the database interface.
     */
    protected void initDbInterface(ConfigObject config) {
        // Creates the CoreFacade instance only once; later calls, such as from the connectDb
        // handler, reuse it and just refresh the settings.
        if (!CoreFacade.isInitialized()) {
            new CoreFacade(1);
        }
        // Credentials and URL may be null when the config lacks them; they are copied as-is into
        // CoreFacade and later into messages sent to LLHs.
        CoreFacade.setUsingDatabase(
                config.getBooleanParam("UsingDb", (config.hasParam("DatabaseUrl"))));
        CoreFacade.setDatabaseUsername(config.getStringParam("DatabaseUser"));
        CoreFacade.setDatabasePassword(config.getStringParam("DatabasePassword"));
        CoreFacade.setDatabaseUrl(config.getStringParam("DatabaseUrl"));

        try {
            // On a Hibernate init failure the database is switched off, _dbInitFailed is set and
            // the method returns early, so no handler is attached and the interface is not
            // registered.
            HibernateUtil.init(getHibernateConfigFactory());
        } catch (AuroraException e) {
            e.printStackTrace();
            System.out.println("No database access");
            CoreFacade.setUsingDatabase(false);
            _dbInitFailed = true;

            return;
        }
        _dbInitFailed = false;
        // Reaching here means Hibernate started; the handler is attached only after that, and the
        // interface is then published through CoreFacade.
        _dbInterface.setHandler(new DatabaseHandlerMetaServer(_dispatcher, this));
        CoreFacade.setDatabaseInterface(_dbInterface);
    }

    /**
     * Initialize helper to enable file access for model building.
     */
    protected void initServerFileAccessHelper() {
        //To enable MS file access
        new ServerFileAccessImpl(_clientsLink);
    }

    /**
     * Overridable so a subclass can supply its own Hibernate configuration.
     */
    protected HibernateConfigFactory getHibernateConfigFactory() {
        return new HibernateConfigFactory();
    }


    /**
     * This method initializes the GUI interface.  If it exists, the GUI
     * may be in the same process space as the metaserver, and so needs
     * a direct reference to communicate with the metaserver.
     */
    protected void initGuiCommunications(boolean guiInSameVm) {
        // In-VM GUIs talk through the GUI's own link; otherwise the separate-VM helper is used,
        // whose link setup lives in that helper.
        if (guiInSameVm) {
            MetaServerGui gui = createMetaServerGui();
            gui.setVisible(true);
            _messagingHelper = new SingleVmMetaServerMessagingHelper(this, gui.getLink());
        } else {
            _messagingHelper = new SepVmMetaServerMessagingHelper(this);
        }

        // Helpers queued by addDataDumpHelper before this point are handed over once and the queue
        // is cleared, so later additions go straight to the helper.
        for (MetaServerMessagingHelper.DataDumpHelper dumpHelper :
                _dataDumpers) {
            _messagingHelper.addDataDumpHelper(dumpHelper);
        }
        _dataDumpers.clear();

        // Pushes the current state once the GUI exists, so a GUI that appears late still starts in
        // sync.
        _messagingHelper.sendCurrentStateToGui();
    }


    /**
     * Works at any time: before initGuiCommunications the helper is buffered, afterwards it is
     * forwarded directly.
     */
    public void addDataDumpHelper(MetaServerMessagingHelper.DataDumpHelper dataDumpHelper) {
        if (getMetaServerMessagingHelper() != null) {
            getMetaServerMessagingHelper().addDataDumpHelper(dataDumpHelper);
        } else {
            _dataDumpers.add(dataDumpHelper);
        }
    }

    protected MetaServerGui createMetaServerGui() {
        return new MetaServerGui(false);
    }

    /**
     * This method cycles through all the loading helpers and retrieves
     * the one currently with the fewest number of servers launched
     * from it.  This method is used when launching a new session so
     * that the session may be launched from the least busy loading
     * helper.
     */
    public String getLeastBusyLoadingHelper(String groupId) {
        // Picks, inside the caller's group, the available loader with the fewest servers; a null
        // groupId only matches loaders with no group. Example: loaders A (3 servers) and B (0
        // servers) in the group give B, and the loop stops early at a count of 0. Returns null
        // when none is available or none matches.
        synchronized (_loadingHelpers) {
            Set<String> helpers = _loadingHelpers.keySet();
            if ((helpers == null) || (helpers.isEmpty())) {
                return null;
            }

            int lowestNumber = Integer.MAX_VALUE;
            String lowestLoader = null;
            for (String loaderName : helpers) {
                // The lock is re-entrant, so this nested synchronized lookup under the same lock
                // does not block.
                LoaderInfo loader = getLoaderInfo(loaderName);
                String loaderGroup = loader.getGroupId();
                boolean rightGroup = (groupId == null) ? (loaderGroup == null) : groupId.equals(loaderGroup);
                if (rightGroup && loader.isAvailable()) {
                    int serverCount = loader.getServerCount();
                    if (serverCount < lowestNumber) {
                        lowestLoader = loaderName;
                        lowestNumber = serverCount;
                        if (serverCount == 0) {
                            break;
                        }
                    }
                }
            }
            return lowestLoader;
        }
    }

    /**
     * Subscribes to messages.
     */
    protected void subscribe() {
        // Handlers on the clients, LLH and servers links, plus internal ones on _dispatcher; all
        // the links and _dispatcher must exist first.
        subscribeChangeModel();
        subscribeNewLoadingHelper();
        subscribeServerLoaded();
        subscribeLoaderAlive();
        subscribeGUIExit();
        subscribeDBLockManagement();
        subscribeDBModelRefresh();
        subscribeDBAvailabilityUpdate();
        subscribeSaveChangeLog();
    }

    protected void startLLHAvailablityCheck() {
        // Runs forever at 10-second intervals. If no loader is available, all are made available
        // again at once; otherwise any loader whose getSetToUnavailable time is more than 5
        // minutes old is restored.
        Thread availabilityThread = new Thread("LLH Availabilty Check") {
            @Override
            public void run() {
                //check every 10 seconds
                while (true) {


                    try {
                        Thread.sleep(10 * 1000);
                    } catch (InterruptedException e) {

                        e.printStackTrace();
                    }

                    int numAvailable = 0;
                    for (LoaderInfo loader : _loadingHelpers.values()) {
                        if (loader.isAvailable()) {
                            numAvailable++;
                        }
                    }

                    boolean emergencyReset = (numAvailable == 0);

                    double waitTimeout = 5; //hardcode 5 minutes
                    // Example: at a current time of 1,000,000 ms the cutoff is 700,000 ms, so a
                    // loader marked unavailable at 650,000 ms is restored.
                    long cutoffTime = System.currentTimeMillis() - (long) (waitTimeout * 60 * 1000);
                    for (LoaderInfo loader : _loadingHelpers.values()) {
                        // Both this check and the reset run for every loader, including ones that
                        // are already available.
                        if (emergencyReset || (loader.getSetToUnavailable() < cutoffTime)) {
                            if (emergencyReset) {
                                System.out.println(String.format("Setting %s to available"
                                        + ", because system does not have any viable LLHs.", loader.getURL()));
                            } else {
                                System.out.println(String.format("It has been %s minutes"
                                                + " since the LLH at %s was set made unavailable, so"
                                                + " it is now available again.", waitTimeout
                                        , loader.getURL()));
                            }
                            loader.setAvailable(true);
                        }
                    }
                }
            }
        };
        availabilityThread.start();
    }

    protected void startSendingHeartBeats() {
        // Heartbeats to clients go out on the clients link, with "MS-C" and "MS" as names.
        _heartbeatSender =
                new HeartbeatSender(_clientsLink, "msHeartbeatLostMsg"
                        , "msHeartbeatLostMsg", "MS-C", "MS");
        _heartbeatSender.start(15000);
    }



    /**
     * Watches clients registered in _clientManager._clients, so _clientManager must be built
     * before this runs.
     */
    protected void startReceivingHeartBeats() {
        //setup heartbeat receiver
        _heartbeatReceiver = new MetaServerHeartbeatReceiver(_clientsLink,
                "Message", _clientManager._clients);
        _heartbeatReceiver.start(20000);
        // The listener gets the running failure count for a client and escalates from silence, to
        // occasional warnings, to disconnect.
        _heartbeatReceiver.addLostListener(new MetaServerHeartbeatLostListener() {
            @Override
            public void heartbeatLost(String clientName, int failureCount) {

                //Provide a grace period between heartbeat failures
                if ((failureCount > HB_TROUBLE_WAIT_FOR_WARNING_COUNT)
                        && (failureCount < HB_TROUBLE_WAIT_FOR_TERMINATE_COUNT)) {
                    //This will print once every 4 warnings
                    if ((failureCount - HB_TROUBLE_WAIT_FOR_WARNING_COUNT) % 4 == 1) {
                        // Warns at counts 10, 14, 18, ... 34, where (count - 9) % 4 == 1; counts
                        // up to 9 are silent.
                        LOGGER.warn("Connection to client " + clientName +
                                " may be lost (" + failureCount + ").");
                    }
                } else if (failureCount >= HB_TROUBLE_WAIT_FOR_TERMINATE_COUNT) {
                    LOGGER.warn("Connection to client " + clientName +
                            " is lost.  Terminating the corresponding server.");
                    System.out.println("Heartbeat lost; disconnecting client.");
                    // From 35 failures on, the client is disconnected through the client manager,
                    // which the log text says also ends the matching server.
                    _clientManager.clientDisconnected(clientName);
                }
            }
        });
    }

    public MetaServerMessagingHelper getMetaServerMessagingHelper() {
        return _messagingHelper;
    }

    public String getJvmMax() {
        return _config.getStringParam(JVM_MAX_CONFIG);
    }

    public String getHighJvmMax() {
        if (!_config.hasParam(JVM_BIG_MAX_CONFIG)) {
            return getJvmMax();
        }
        return _config.getStringParam(JVM_BIG_MAX_CONFIG);
    }

    /**
     * Returns the local broker url.
     *
     * @return the broker url
     */
    public static String getLocalBrokerUrl() {
        // Returns EXTERNAL_BROKER_URL, which every link and probe in this class connects to.
        return EXTERNAL_BROKER_URL;
    }

    /**
     * Subscriber for handling new LLH message.
     */
    private void subscribeNewLoadingHelper() {
        // An LLH announces itself with its reply topic, group, URL and heartbeat URL; a dedicated
        // outbound link to that topic is opened, or the registration is dropped if the link fails.
        _loadingHelpersLink.subscribe(new Subscriber() {
            public boolean receiveMsg(AuroraMessage msg) {
                String llhName = (String) msg.getField("replyTo");
                String groupId = (String) msg.getField("groupId");
                String loaderURL = (String) msg.getField("url");
                String heartbeatURL = (String) msg.getField("heartbeat_url");

                JmsLink llhLink = null;
                System.out.println("Linking new LLH " + llhName);
                try {
                    llhLink = new JmsLink(false, "MetaServerOutToLLHUnique"
                            , llhName, null, getLocalBrokerUrl()
                            , CentralExceptionHandler.getInstance(AppSystem.META_SERVER));
                } catch (Exception e) {
                    String error = "Unable to create connection to new loading helper";
                    _eventLogger.logEvent(1,
                            1, 4105,
                            error);
                    LOGGER.error(error + ":");
                    e.printStackTrace();
                    return false;
                }
                // The init message carries the current database settings, this JVM's classpath and
                // both heap limits, so the LLH can start servers with matching settings.
                AuroraMessage initInfo =
                        new AuroraMessage("llhInitInfoMsg");
                initInfo.setField("useDatabase", CoreFacade.isUsingDatabase());
                initInfo.setField("databaseUsername", CoreFacade.getDatabaseUsername());
                initInfo.setField("databasePassword", CoreFacade.getDatabasePassword());
                initInfo.setField("databaseUrl", CoreFacade.getDatabaseUrl());
                initInfo.setField("classpath", System.getProperty("java.class.path"));
                initInfo.setField("jvmMax", getJvmMax());
                initInfo.setField("jvmMaxHighMem", getHighJvmMax());

                llhLink.sendOutgoingMessage(initInfo);
                // The loader is recorded only after its init info is sent; addLoaderInfo also
                // tells the GUI, which must exist by then.
                LoaderInfo l = new LoaderInfo(MetaServer.this, llhName, llhLink, groupId,
                        loaderURL, heartbeatURL);
                addLoaderInfo(l);
                System.out.println("Level loading helper connected");

                if (!_firstLLHConnected) {
                    notifyFirstLlhConnected();
                    _firstLLHConnected = true;
                }
                return false;
            }
        }, "newLLHMsg");
    }

    /**
     * Empty hook, called after the first LLH registers.
     */
    protected void notifyFirstLlhConnected() {
    }

    /**
     * Subscriber for handling change model message
     */
    private void subscribeChangeModel() {
        // Moves the requesting client's user from the server's current model id to newModelId in
        // the database, then records the new id on the server. A missing claim field counts as a
        // claim; only an explicit FALSE skips adding the user to the new model.
        _clientsLink.subscribe(new Subscriber() {
            public boolean receiveMsg(AuroraMessage msg) {
                String replyTo = (String) msg.getField("replyTo");
                Long newId = (Long) msg.getField("newModelId");
                ClientInfo ci = _clientManager._clients.getElement(replyTo);
                if (ci != null) {
                    String username = ci.getData().getUserName();
                    ServerInfo si = _clientManager._servers.getElement(ci.getData().getServerName());

                    if (_dbInterface != null) {
                        _dbInterface.removeUser(username, si.getData().getModelId());
                        Boolean claim = (Boolean) msg.getField("claim");
                        if (!Boolean.FALSE.equals(claim)) {
                            _dbInterface.addUser(username, newId);
                        }
                        // otherwise, the user entry in the DB is left alone
                    }
                    si.getData().setModelId(newId);
                }
                return true;
            }
        }, "changeModelMsg");
    }

    private void subscribeDBLockManagement() {
        // Internal release request: username, lock key and access kind are passed straight to the
        // database interface.
        _dispatcher.subscribe(new Subscriber() {
            public boolean receiveMsg(AuroraMessage msg) {
                String username = (String) msg.getField("username");
                String lockKey = (String) msg.getField("lockKey");
                Boolean writeAccess = (Boolean) msg.getField("writeAccess");

                if (_dbInterface != null) {
                    _dbInterface.releaseLock(username, lockKey, writeAccess);
                }

                return false;
            }
        }, "releaseLockMsg");
    }

    private void subscribeDBModelRefresh() {
        _dispatcher.subscribe(new Subscriber() {
            public boolean receiveMsg(AuroraMessage msg) {
                System.out.println("Received MS request to refresh models");
                if (_dbInterface != null) {
                    _dbInterface.refreshKnownModels();
                }
                return false;
            }
        }, "refreshKnownModelsMsg");
    }

    private void subscribeDBAvailabilityUpdate() {
        // A missing DB_active field reads as false, so such a message turns the database off.
        _dispatcher.subscribe(new Subscriber() {
            public boolean receiveMsg(AuroraMessage msg) {
                boolean useDb = msg.getBooleanField("DB_active", Boolean.FALSE);
                setUsingDb(useDb);
                return false;
            }
        }, "updateDbAccess");

        // Retries the full database setup from the config; the database is switched on only if
        // that attempt got past Hibernate init.
        _dispatcher.subscribe(new Subscriber() {
            public boolean receiveMsg(AuroraMessage msg) {
                initDbInterface(_config);
                if (_dbInterface != null && !_dbInitFailed) {
                    setUsingDb(true);
                }
                return false;
            }
        }, "connectDb");
    }


    /**
     * Updates CoreFacade, the database interface and every registered LLH, in that order, so LLHs
     * always receive the already updated setting.
     */
    protected void setUsingDb(boolean useDb) {
        System.out.println("Received MS request to " + (useDb ? "enable" : "disable") + " DB");
        CoreFacade.setUsingDatabase(useDb);
        if (_dbInterface != null) {
            _dbInterface.setAvailable(useDb);
        }
        notifyLLHsOfDbChange();
        System.out.println("DB update complete");
    }

    private void notifyLLHsOfDbChange() {
        // Copies the loaders under the lock, then sends outside it, so slow sends do not block
        // registration or lookups.
        Collection<LoaderInfo> loaderInfo = new ArrayList<LoaderInfo>();
        synchronized (_loadingHelpers) {
            loaderInfo.addAll(_loadingHelpers.values());
        }
        System.out.println("Notifying LLHs of update");
        for (LoaderInfo loader : loaderInfo) {
            System.out.println("\t" + loader.getURL());
            AuroraMessage initInfo =
                    new AuroraMessage("updateDbAccess");
            initInfo.setField("useDatabase", CoreFacade.isUsingDatabase());
            initInfo.setField("databaseUsername", CoreFacade.getDatabaseUsername());
            initInfo.setField("databasePassword", CoreFacade.getDatabasePassword());
            initInfo.setField("databaseUrl", CoreFacade.getDatabaseUrl());
            loader.getLink().sendOutgoingMessage(initInfo);
        }
    }

    /**
     * Subscriber for handling LLH alive message.
     */
    private void subscribeLoaderAlive() {
        // LLH replies carry a convId; they are routed to the waiting one-shot subscriber, which is
        // then removed.
        _loadingHelpersLink.subscribe(new Subscriber() {
            public boolean receiveMsg(AuroraMessage msg) {
                forwardMsgToSubscriber(msg);
                return false;
            }
        }, "loaderAliveMsg");
    }

    private void subscribeServerLoaded() {
        // Same routing as loaderAliveMsg, for server-loaded replies coming from the servers link.
        _serversLink.subscribe(new Subscriber() {
            public boolean receiveMsg(AuroraMessage msg) {
                forwardMsgToSubscriber(msg);
                return false;
            }
        }, "serverLoadedMsg");
    }

    private void subscribeSaveChangeLog() {
        // Servers ship change log files as a name and raw bytes; saving is left entirely to
        // ChangeLogHelper.
        _serversLink.subscribe(new Subscriber() {
            public boolean receiveMsg(AuroraMessage msg) {
                String filename = (String) msg.getField("filename");
                byte[] fileBytes = (byte[]) msg.getField("fileBytes");

                ChangeLogHelper.saveLog(filename, fileBytes);

                return false;
            }
        }, "msSaveChangeLogMsg");
    }

    private void subscribeGUIExit() {
        // An exit request from the GUI shuts down the whole process through exit().
        _dispatcher.subscribe(new Subscriber() {
            public boolean receiveMsg(AuroraMessage msg) {
                exit();
                return false;
            }
        }, "msGuiExitMsg");
    }


    /**
     * The first loader ever added to an empty map is flagged as first; adding again under the same
     * unique name replaces the earlier record.
     */
    protected void addLoaderInfo(LoaderInfo loader) {
        synchronized (_loadingHelpers) {
            boolean isFirst = _loadingHelpers.isEmpty();
            loader.setFirst(isFirst);
            _loadingHelpers.put(loader.getUniqueName(), loader);
        }
        getMetaServerMessagingHelper().notifyGuiOfNewLlh(loader);
    }

    /**
     * Returns a copy, so callers can iterate while loaders join or leave.
     */
    public Set<String> getLlhs() {
        Set<String> llhNames;
        synchronized (_loadingHelpers) {
            llhNames = new HashSet<String>(_loadingHelpers.keySet());
        }
        return llhNames;
    }

    public LoaderInfo getLoaderInfo(String loaderName) {
        LoaderInfo info;
        synchronized (_loadingHelpers) {
            info = _loadingHelpers.get(loaderName);
        }
        return info;
    }

    /**
     * Logs the event before removing; removing an unknown name changes nothing, but the GUI is
     * still told.
     */
    public void removeLoader(String loaderName) {
        _eventLogger.logEvent(1,
                4,
                4116,
                "LevelLoadingHelper not responsive");
        synchronized (_loadingHelpers) {
            _loadingHelpers.remove(loaderName);
        }
        getMetaServerMessagingHelper().notifyGuiOfRemLlh(loaderName);
    }

    /**
     * Adds a subscriber to the collection of subscribers.
     *
     * @param sub: The subscriber to add
     * @return : An integer representing the conversation ID of the
     * subscriber, so that the subscriber may later be retrieved from
     * the collection.
     */
    public int addSubscriber(Subscriber sub) {
        // Ids start at 0 after init and rise by one per call; the returned id is the value before
        // the increment, e.g. counter 4 stores under 4 and returns 4.
        synchronized (_subscribers) {
            _subscribers.put(_conversationCounter, sub);
            _conversationCounter++;
            return _conversationCounter - 1;
        }
    }

    /**
     * Removes a subscriber to the collection of subscribers.
     *
     * @param convId: The integer conversation ID of the desired
     * subscriber
     */
    public void removeSubscriber(int convId) {
        synchronized (_subscribers) {
            _subscribers.remove(convId);
        }
    }

    /**
     * Forwards a message to the subscriber responsible for responding
     * to the client.  This method retrieves the forwarding subscriber
     * from the collection based on the conversation id provided in the
     * message's payload.  If request message does not receive a response
     * by the subscriber, it never gets removed.
     *
     * @param msg: The incoming message (from the server, or LLH) that
     * is meant to notify a client of information.
     */
    protected void forwardMsgToSubscriber(AuroraMessage msg) {
        // The subscriber is looked up under the lock but called outside it, then removed, so each
        // conversation gets one reply; an unknown convId is only printed.
        int convId = (Integer) msg.getField("convId");
        Subscriber s = null;
        synchronized (_subscribers) {
            s = _subscribers.get(convId);
        }


        if (s == null) {
            System.out.println(
                    "Error: Unable to find subscriber to forward this "
                            + "message to:" + "\n" + "  " + msg);
            return;
        } else {
            s.receiveMsg(msg);
            removeSubscriber(convId);
        }
    }

    /**
     * Order matters: the database is shut down first, heartbeats and the timer are stopped, kill
     * messages go to clients, servers, LLHs and the UI, links and managers are closed, the
     * dispatcher is stopped, then the broker process is destroyed.
     */
    public void exit() {
        if (_terminated) {
            System.out.println("Previously terminated");
            return;
        }

        System.out.print("Exiting . . . ");
        // Hibernate is shut down only while the database interface reports itself available.
        if (_dbInterface != null && _dbInterface.isAvailable()) {
            HibernateUtil.shutdown();
        }


        if (_heartbeatSender != null) {
            _heartbeatSender.stop();
        }
        if (_heartbeatReceiver != null) {
            _heartbeatReceiver.stop();
        }

        _timer.cancel();

        Map<String, Object> data = new HashMap<String, Object>();
        data.put("message", "The MetaServer has been closed.\nAurora will now "
                + "terminate; apologies for the inconvenience.");
        // The kill message allows an auto-save and records this method as its context, so
        // receivers can tell why they are being stopped.
        AuroraMessage killMsg = new AuroraMessage("killMsg", data);
        killMsg.setField("permit auto-save", Boolean.TRUE);
        killMsg.addContext("MetaServer.exit", null,
                "killing because the MetaServer is shutting down");
        System.out.println("Sending kill notification");
        if (_clientsLink != null) {
            _clientsLink.sendOutgoingMessage(killMsg);
        }
        if (_serversLink != null) {
            _serversLink.sendOutgoingMessage(killMsg);
        }
        if (_loadingHelpersLink != null) {
            _loadingHelpersLink.sendOutgoingMessage(killMsg);
        }

        shutdownAdditionalComponents();

        if (_messagingHelper != null) {
            _messagingHelper.sendMessageToUi(killMsg);
        }
        if (_serversLink != null) {
            _serversLink.close();
        }
        if (_loadingHelpersLink != null) {
            _loadingHelpersLink.close();
        }

        if (_userListAccessManager != null) {
            _userListAccessManager.exit();
        }
        if (_authenticationManager != null) {
            _authenticationManager.exit();
        }

        if (_dispatchManager != null) {
            _dispatchManager.stop();
        }


        // The 20-second pause lets the kill messages just sent pass through the broker before its
        // process is destroyed; any error there is printed and shutdown goes on.
        if (START_OWN_BROKER) {
            try {
                Thread.sleep(20 * 1000);
                System.out.println("Destroying broker process");

                AuroraBrokerFactory.getInstance().terminateBrokerInIndependentSession(_brokerProcess);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        _terminated = true;

        System.out.println("done");

        // System.exit is skipped from the shutdown hook, since the JVM is already exiting there.
        if (!_inShutdownHook) {
            System.exit(0);
        }
    }

    /**
     * Waits until the host reports an IP address other than localhost,
     * checking once a second for up to numCyclesToWait cycles (60 if not
     * given), then proceeds either way.
     */
    protected static void waitForValidIp(Integer numCyclesToWait) {
        // Example: with no MaxIpWaitCycles this tries 60 times, sleeping 1 second after each
        // failed check, then returns anyway after the warning.
        if (numCyclesToWait == null) {
            numCyclesToWait = 60;
        }

        for (int ii = 0; ii < numCyclesToWait; ii++) {
            String ipAddress = JmsLink.getHostAddress();
            boolean isLocalhost = ipAddress.contains("localhost")
                    || ipAddress.contains("127.0.0.1");
            if (!isLocalhost) {
                System.out.println("IP Address " + ipAddress
                        + " found; proceeding with startup");
                return;
            }
            System.out.println("No IP Address available yet; cycle=" + (ii + 1));
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
            }
        }
        System.out.println("WARNING: Could not confirm that this server"
                + " has a valid IP address; giving up and trying anyway");

    }

    /**
     * Looks for an already running MS listening on the broker URL.
     *
     * @param config
     * @return true if a running MS was found
     */
    protected boolean checkForPreexistingMS(ConfigObject config) {
        // Runs before init, so the broker URL override must be applied here for the probe to reach
        // the right broker; init applies it again later.
        if (config.hasParam("ExternalBrokerURL")) {
            EXTERNAL_BROKER_URL = config.getStringParam("ExternalBrokerURL");
            System.out.println("Setting MSAQ broker URL to " + EXTERNAL_BROKER_URL);
        }

        String testUrl = getLocalBrokerUrl();
        // Passes the client-side topic pair in the reverse order of the clients link in initLinks,
        // with the same JMS config.
        return CheckForExistingListener.checkForPreexistingListener(testUrl, "MS",
                "jms/topic.clientsToMetaServer", "jms/topic.metaServerToClients",
                CLIENT_METASERVER_JMS_CONFIG, CentralExceptionHandler.getInstance(AppSystem.META_SERVER));
    }

    /**
     * Checks whether the database is used and the database user or
     * password still has to be asked for.
     * @param config
     * @return true if the database credentials must be requested
     */
    protected static boolean needsDbInfo(ConfigObject config) {
        // True only when the database is used and at least one of DatabaseUser or DatabasePassword
        // is missing from the config.
        boolean useDb = config.getBooleanParam("UsingDb", (config.hasParam("DatabaseUrl")));

        if (!useDb) {
            return false;
        }

        if (config.hasParam("DatabaseUser") && config.hasParam("DatabasePassword")) {
            return false;
        }
        return true;
    }


    public static void main(String[] args) {
        MetaServer metaServer = new MetaServer();
        startMetaServer(metaServer, args);
    }

    /**
     * Startup order: wait for an IP, stop if another instance answers, set SSL and logging, fill
     * in database credentials, init, optionally launch an LLH, then install the shutdown hook.
     */
    public static void startMetaServer(MetaServer metaServer, String[] args) {
        ConfigObject config =
                AuroraEntry.parseCommandLine(args,
                        "config/metaServer.ini");
        waitForValidIp(config.getIntegerParam("MaxIpWaitCycles"));

        if (metaServer.checkForPreexistingMS(config)) {
            System.out.println("Found a MS already running on server."
                    + " Terminating.");
            return;
        }
        System.out.println("No MS found; proceeding with startup.");

        AuroraBrokerFactory.initUseSSL(config);

        AuroraEntry.initLogging(config);


        // Credentials are read from standard input before init, so initDbInterface finds them in
        // the config; a read error is only logged.
        if (needsDbInfo(config)) {
            BufferedReader stdin =
                    new BufferedReader(new InputStreamReader(System.in));

            try {
                if (!config.hasParam("DatabaseUser")) {
                    System.out.print("Database Username: ");
                    config.setParam("DatabaseUser", stdin.readLine());
                }
                if (!config.hasParam("DatabasePassword")) {
                    System.out.print("Database Password: ");
                    config.setParam("DatabasePassword", stdin.readLine());
                }
            } catch (Exception e) {
                LOGGER.error("Unexpected exception"
                        , e);
            }
        }


        System.out.println("Loading...");

        try {
            UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
        } catch (Exception e) {
            e.printStackTrace();
        }

        metaServer.init(config);

        // If the auto-run parameter is set either to true or to false,
        // use it as is.  If it's not set, but the runtime line includes
        // a -levelLoader option, then insert the value of that
        // option into the config object.
        if (!config.hasParam(AUTO_RUN_LLH_CONFIG_STR)) {
            // Example: args "-levelLoader llh.ini" give index 0, so auto_run_LLH=true and
            // LLH_init=llh.ini; a trailing -levelLoader with no value adds nothing.
            int index = Arrays.asList(args).indexOf("-levelLoader");
            if ((index >= 0) && (index + 1 < args.length)) {
                config.addParam(AUTO_RUN_LLH_CONFIG_STR, "true");
                String levelLoaderConfig = args[index + 1];
                config.addParam(LLH_INIT_CONFIG_STR, levelLoaderConfig);
            }
        }
        metaServer.kickOffLevelLoader(config);

        final Thread mainThread = Thread.currentThread();
        // The hook runs exit() with System.exit suppressed, then waits for the main thread to
        // finish.
        Runtime.getRuntime().addShutdownHook(new Thread() {
            public void run() {
                System.out.println("Terminating via shutdown hook");
                metaServer._inShutdownHook = true;
                metaServer.exit();

                try {
                    mainThread.join();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Launches an LLH only when auto_run_LLH is true and LLH_init names its config file; otherwise
     * it prints instructions for a manual start.
     */
    protected void kickOffLevelLoader(ConfigObject config) {
        boolean autoStartLlh = config.getBooleanParam(AUTO_RUN_LLH_CONFIG_STR
                , false);
        String llhConfig = config.getStringParam(LLH_INIT_CONFIG_STR);

        if (!autoStartLlh) {
            return;
        }
        if (llhConfig == null) {
            System.out.println("WARNING: could not auto-start LLH;"
                    + " no LLH ini file defined (usage: LLH_init=runtime/example/"
                    + "exampleLoadingHelper.ini in metaServer.ini file)");
            System.out.println("Administrator should start LLH manually"
                    + " in separate process");
            return;
        }

        // The LLH gets its config file and, when configured, the resolved server log folder as
        // command-line options.
        List<String> additionalArgs = new ArrayList<>(Arrays.asList("-config"
                , llhConfig));
        if (config.hasParam("ServerLogFolder")) {
            //passes the logging output folder along
            additionalArgs.add("-ServerLogFolder");
            additionalArgs.add(config.getFullPath("ServerLogFolder"));
        }
        String[] additionalArgArray = new String[additionalArgs.size()];
        additionalArgArray = additionalArgs.toArray(additionalArgArray);

        List<String> commandList = LoggingHusk.getCommandList(getLlhJavaArgs()
                , additionalArgArray, LevelLoadingHelper.class.getName()
                , "LevelLoadingHelper");

        // Output is captured under the "LLH" label in the LLH log folder; lines with prefixes in
        // _loggingPrefixSkip are passed along as the skip set.
        FileHelpers.startProcess(commandList, "LLH", LevelLoadingHelper.getLogOutputFolder(config)
                , "Failed to kick off LevelLoadingHelper", true, _loggingPrefixSkip);
    }

    /**
     * Initialised at construction, so it is ready before kickOffLevelLoader runs.
     */
    Set<String> _loggingPrefixSkip = new HashSet<>(Arrays.asList("SERVER"));

    /**
     * Every LLH JVM opens java.base/sun.security.ssl to unnamed modules. With a debug port of
     * 5005, the first call adds a non-suspending debug agent on 5005 and the next on 5006.
     */
    protected String[] getLlhJavaArgs() {
        if (llhDebugPort != -1) {
            return new String[]{"--add-opens", "java.base/sun.security.ssl=ALL-UNNAMED", "-Xdebug",
                    "-Xrunjdwp:transport=dt_socket,server=y,suspend=n,address="
                            + llhDebugPort++};
        } else {
            return new String[]{"--add-opens", "java.base/sun.security.ssl=ALL-UNNAMED"};
        }
    }


    public void addServer(JmsLink link, String serverName) {
        _clientManager._servers.addServer(link, serverName);
    }

    /**
     * Returns a new set each call, so callers can iterate while servers are added or removed;
     * getClients below does the same.
     */
    public Set<ServerInfo> getServers() {
        return new HashSet<ServerInfo>(_clientManager._servers.getElements());
    }

    public ServerInfo getServerInfo(String serverName) {
        return _clientManager._servers.getElement(serverName);
    }

    public Set<ClientInfo> getClients() {
        return new HashSet<ClientInfo>(_clientManager._clients.getElements());
    }

    public ClientInfo getClientInfo(String clientName) {
        return _clientManager._clients.getElement(clientName);
    }

    public JmsLink getClientLink() {
        return _clientsLink;
    }

    /**
     * Null only when no database interface has been built yet, i.e. before init.
     */
    public DatabaseLockTree getDatabaseLockTree() {
        if (_dbInterface == null) {
            return null;
        }
        return _dbInterface.getDatabaseLockTree();
    }


    /**
     * Returns the same dispatcher as getDispatcher; GUI-side code can use either.
     */
    public Dispatcher getGUIDispatcher() {
        return _dispatcher;
    }


    public EventLogger getEventLogger() {
        return _eventLogger;
    }

    public ConfigObject getConfig() {
        return _config;
    }

    public Dispatcher getDispatcher() {
        return _dispatcher;
    }

    public UserListAccessManager getUserListAccessManager() {
        return _userListAccessManager;
    }

    public MetaServerUserDefaultsRegistry getUserDefaultsRegistry() {
        return _userDefaultsRegistry;
    }

    public Logger getMetaServerLogger() {
        return LOGGER;
    }

}
