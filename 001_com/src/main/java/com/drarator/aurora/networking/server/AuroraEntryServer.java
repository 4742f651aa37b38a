/*
 * Starts the server process and keeps it running. The constructor records the machine's time zone
 * before switching the JVM default zone. initialize then builds, in order, the messaging
 * subsystem, the JMS links to clients, the loader, the dispatch manager, the optional meta server
 * and VAA links, the database settings, the domain model and the engine, and finally starts
 * heartbeats. go and shutdown rely on the fields that initialize sets, so they must follow it.
 * DatabaseConnectionHelper re-runs the database setup whenever an UpdateDbConnInfo message arrives
 * on the core dispatcher.
 */
package com.drarator.aurora.networking.server;

import com.google.common.base.Objects;
import com.drarator.aurora.AuroraLoaderCore;
import com.drarator.aurora.CoreFacade;
import com.drarator.aurora.DispatchManagerCore;
import com.drarator.aurora.EntryInterface;
import com.drarator.aurora.database.DatabaseInterface;
import com.drarator.aurora.database.hibernate.HibernateUtil;
import com.drarator.aurora.engine.EngineException;
import com.drarator.aurora.engine.EngineInterface;
import com.drarator.aurora.exceptionhandling.CentralExceptionHandler;
import com.drarator.aurora.messaging.AuroraMessage;
import com.drarator.aurora.messaging.AuroraMessageType;
import com.drarator.aurora.messaging.DelayForNCyclesMessage;
import com.drarator.aurora.messaging.Dispatcher;
import com.drarator.aurora.messaging.MessagingFacade;
import com.drarator.aurora.messaging.Subscriber;
import com.drarator.aurora.model.DomainModel;
import com.drarator.aurora.model.ModelElement;
import com.drarator.aurora.model.ObjectModel;
import com.drarator.aurora.model.PropertyMap;
import com.drarator.aurora.model.propmg.flagset.BooleanPropertyManager;
import com.drarator.aurora.networking.AuroraBrokerFactory;
import com.drarator.aurora.networking.NetworkedEntry;
import com.drarator.aurora.networking.jms.JmsLink;
import com.drarator.aurora.networking.metaserver.MetaServer;
import com.drarator.aurora.networking.metaserver.heartbeat.HeartbeatSender;
import com.drarator.aurora.util.ConfigObject;
import com.drarator.aurora.util.PidUtility;
import com.drarator.aurora.util.eventlog.EventLogger;
import com.drarator.aurora.util.timezone.TimeZoneManager;
import com.drarator.aurora.util.tracking.io.database.ChangeLogMetaServerHelper;
import com.drarator.boeing.interfaces.velocity.VelocityGarroVik;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AuroraEntryServer implements EntryInterface {
  private static final Logger LOGGER = LoggerFactory.getLogger(AuroraEntryServer.class);

  /**
   * Class.getResource resolves this relative name against the package of the class it is called
   * on, here AuroraMessageType.
   */
  private static String MESSAGES = "messages.txt";

  private MessagingFacade _messaging;
  private DomainModel _domainModel;
  private DispatchManagerCore _dispatchManager;
  /**
   * _clientHeartbeatLink may be the very same object as _clientsLink. _metaServerLink and _vaaLink
   * stay null unless usingMetaServer is true.
   */
  private JmsLink _clientsLink, _clientHeartbeatLink, _metaServerLink, _vaaLink;
  private HeartbeatSender _heartbeatSender;
  private EngineInterface _engineInterface;
  /**
   * When set, this suffix is appended to both client topic names and passed to the heartbeat
   * sender; when null, the default topic names are used unchanged.
   */
  private String _assignedId;
  private AuroraLoaderCore _serverLoader;
  protected EventLogger _eventLogger;

  public static final String UPDATE_DB_CONNECTION_INFO = "UpdateDbConnInfo";

  public AuroraEntryServer() {
    System.out.println("PID = " + PidUtility.getProcessID());
    System.out.println("Logging config: " + System.getProperty("logback.configurationFile"));
    _eventLogger = EventLogger.getEventLogger();

    // The real local zone is stored first, because after the next line TimeZone.getDefault returns
    // the Pacific zone for the whole JVM. Swapping the two lines would store PST8PDT as the local
    // zone.
    TimeZoneManager.setLocalTimeZone(TimeZone.getDefault());
    TimeZone.setDefault(TimeZone.getTimeZone("PST8PDT"));

    System.out.println("Local timezone = " + TimeZoneManager.getLocalTimeZone() + "; " + "default timezone = " + TimeZone.getDefault());
  }

  @Override
  public void initialize(ConfigObject config) {
    // The SSL choice is applied before any JmsLink below is created.
    AuroraBrokerFactory.initUseSSL(config);
    try {
      String clientToServerTopic = "jms/topic.clientToServer";
      String serverToClientTopic = "jms/topic.serverToClients";
      // For example, assignedId "7" gives the topics "jms/topic.clientToServer7" and
      // "jms/topic.serverToClients7", so each server instance talks on its own topic pair.
      _assignedId = config.getStringParam("assignedId");
      if (_assignedId != null) {
        clientToServerTopic = clientToServerTopic + _assignedId;
        serverToClientTopic = serverToClientTopic + _assignedId;
      }

      // A missing flag defaults to true and is written back, so later readers of config see the
      // same value. A value that is not a Boolean throws ClassCastException, which the outer catch
      // turns into exit status 1.
      Boolean metaServerBool = (Boolean) config.getParam("usingMetaServer");
      if (metaServerBool == null) { // avoid auto-unboxing NPE
        metaServerBool = true;
        config.setParam("usingMetaServer", true);
      }
      boolean usingMetaServer = metaServerBool;

      _messaging = new MessagingFacade();
      // The core dispatcher only exists after initializeSubsystem, and its message types are
      // loaded before any link or subscriber uses them.
      MessagingFacade.initializeSubsystem(config, MessagingFacade.DispatcherType.CORE);
      MessagingFacade.addFileSaveOnHold();
      final Dispatcher serverDispatcher = MessagingFacade.coreDispatcher();
      serverDispatcher.loadMessageTypes(AuroraMessageType.class.getResource(MESSAGES));

      try {
        String loadingHelperURL = NetworkedEntry.getLoadingHelperBroker(config);
        String loadingHelperHeartbeatURL = NetworkedEntry.getLoadingHelperHeartbeatBroker(config);
        System.out.println("Trying to connect to " + serverToClientTopic + " on " + loadingHelperURL);
        _clientsLink = new JmsLink(false, "Server", serverToClientTopic, clientToServerTopic, loadingHelperURL, CentralExceptionHandler.getInstance(CentralExceptionHandler.AppSystem.SERVER));
        // Objects.equal is null-safe, so two equal URLs (or two nulls) mean one link carries both
        // the model messaging and the heartbeat.
        if (Objects.equal(loadingHelperURL, loadingHelperHeartbeatURL)) { // _clientsLink can be used to send the heartbeat
          _clientHeartbeatLink = _clientsLink;
        } else { // _clientsLink is used for model messaging; _clientHeartbeatLink for heartbeat only
          _clientHeartbeatLink = new JmsLink(false, "Server", serverToClientTopic, clientToServerTopic, loadingHelperHeartbeatURL, CentralExceptionHandler.getInstance(CentralExceptionHandler.AppSystem.SERVER));
        }
      } catch (Exception e) {
        _eventLogger.logEvent(1, 2, 4105, "Error creating link to Client");
        // The rethrow reaches the outer catch, which logs the error and exits with status 1.
        throw e;
      }

      // _serverLoader must be assigned before updateDbConfigurations runs, because that method
      // calls _serverLoader.initDatabaseInterface.
      Class<?> appLoaderClass = config.getClassParam("MasterLoader");
      AuroraLoaderCore serverLoader = AuroraLoaderCore.loadLoader(appLoaderClass);
      _serverLoader = serverLoader;
      serverLoader.initialize(config);

      LOGGER.info("Initializing dispatch manager");
      // The dispatch manager is built around the client link; go later runs its manage loop.
      _dispatchManager = new DispatchManagerCore(_clientsLink);
      _dispatchManager.initialize(config);

      // Metaserver
      if (usingMetaServer) {
        // set up the communication link to the Meta Server; it is also handed
        // to the database interface
        try {
          // Without these message types the process exits with status 1 at once, without reaching
          // the outer catch.
          AuroraMessageType.loadMessageTypes(MetaServer.class.getResource("metaServerMessages.txt")); // messaging to metaserver
        } catch (Exception e) {
          // Need metaserver to continue
          LOGGER.error("FATAL: Could not load metaserver messages in AuroraEntryServer");
          System.exit(1);
        }
        try {
          _metaServerLink = new JmsLink(false, "Server", "jms/topic.serversToMetaServer", "jms/topic.metaServerToServers", NetworkedEntry.getMetaServerBroker(config), CentralExceptionHandler.getInstance(CentralExceptionHandler.AppSystem.SERVER));
        } catch (Exception e) {
          _eventLogger.logEvent(1, 2, 4105, "Error creating link to MetaServer");
          throw e;
        }

        // similar link for velocity
        try {
          // Unlike the meta server message types, a failure here is only logged and initialization
          // continues.
          AuroraMessageType.loadMessageTypes(VelocityGarroVik.class.getResource("messages.txt")); // messaging to VAA
        } catch (IOException e) {
          LOGGER.error("Unexpected exception", e);
        }
        try {
          // This link uses the meta server broker and registers with the role "Client", while the
          // other links use "Server".
          _vaaLink = new JmsLink(false, "Client", "jms/topic.serversToVAA", "jms/topic.vaaToServers", NetworkedEntry.getMetaServerBroker(config), CentralExceptionHandler.getInstance(CentralExceptionHandler.AppSystem.SERVER));
        } catch (Exception e) {
          _eventLogger.logEvent(1, 2, 4105, "Error creating link to VAA");
          throw e;
        }

        // subscribe registers handlers on _metaServerLink, so it can only run after that link
        // exists.
        subscribe();
      }

      // The new instance is not kept; afterwards only CoreFacade's static setters and getters are
      // used.
      new CoreFacade(config);
      CoreFacade.setUsername(config.getStringParam("user"));
      // UsingDb falls back to whether DatabaseUrl is present. For example, a config with
      // DatabaseUrl but no UsingDb turns database use on.
      CoreFacade.setUsingDatabase(config.getBooleanParam("UsingDb", config.hasParam("DatabaseUrl")));
      // Passing true makes updateDbConfigurations keep the flag set just above and skip refreshing
      // the object model, which has not been created yet.
      updateDbConfigurations(config, usingMetaServer, true);

      // The helper subscribes itself in its constructor, so no reference needs to be kept.
      new DatabaseConnectionHelper(serverDispatcher, config);

      // Create the model
      _domainModel = serverLoader.initDomainModel(config);

      // set data curator for use later
      _dispatchManager.setModelCurator(_domainModel.getAppCurator());

      // start up the baseapp
      try {
        // A failure here exits with status 1. A null result is allowed; calc support is then
        // simply left unset.
        _engineInterface = serverLoader.initBaseAppInterface(config);
      } catch (Exception e) {
        LOGGER.error("Unexpected exception", e);
        LOGGER.error("FATAL: Could not load baseapp");
        System.exit(1);
      }
      if (_engineInterface != null) { // store the calc support in CoreFacade
        CoreFacade.setAuroraCalcSupport(_engineInterface.getCalcSupport());
      }

      // store globals in the config in case we transfer them
      ModelElement globalEl = _domainModel.getModelElement(ObjectModel.GLOBALS);
      // Each GLOBALS property value is copied into a plain map, together with the
      // BooleanPropertyManager under "boolean info". The map is stored in config before
      // initSessionManager receives that config.
      PropertyMap pm = globalEl.getProperties();
      Map<String, Object> globals = new HashMap<String, Object>();
      for (String prop : pm.getPropertySet()) {
        globals.put(prop, pm.get(prop).getValue());
      }
      globals.put("boolean info", BooleanPropertyManager.getInstance());
      config.setParam("globals", globals);

      serverLoader.networkedVersionPrep(serverDispatcher);

      serverLoader.initSessionManager(config, _clientsLink);

      LOGGER.info("AuroraEntryServer initialized...");
      // Heartbeats start only once every earlier initialization step has succeeded.
      startSendingHeartBeats();

      // notify the metaserver that the server has finished loading
      if (usingMetaServer) {
        // initialize processing for getting data change notifications
        new ChangeLogMetaServerHelper(_metaServerLink, serverDispatcher);
        // The convId from the config is echoed back so the meta server can match this notice.
        AuroraMessage doneLoading = new AuroraMessage("serverLoadedMsg");
        doneLoading.setField("convId", config.getParam("convId"));
        _metaServerLink.sendOutgoingMessage(doneLoading);
      }
    } catch (Exception e) {
      // Any exception escaping initialization ends the process with status 1, so go is never
      // reached.
      System.out.println("Fatal error:  Unable to initialize application.");
      LOGGER.error("Unexpected exception", e);
      System.exit(1);
    }
  }

  /**
   * On the primary call, the UsingDb flag already in CoreFacade is used. Later calls re-read
   * UsingDb from config, defaulting to the current flag. When the database is on, the credentials
   * and URL are set, and the loader builds a database interface from all four links; the meta
   * server and VAA links are null when the meta server is off. Later calls then refresh the object
   * model's database support. When the database is off, the interface is cleared to null, which
   * shutdown checks.
   */
  protected void updateDbConfigurations(ConfigObject config, boolean usingMetaServer, boolean isPrimaryInitialization) {
    boolean isUsingDatabase = CoreFacade.isUsingDatabase();
    if (!isPrimaryInitialization) {
      isUsingDatabase = config.getBooleanParam("UsingDb", isUsingDatabase);
      CoreFacade.setUsingDatabase(isUsingDatabase);
    }

    if (isUsingDatabase) {
      System.out.println("Configuring database access");
      CoreFacade.setDatabaseUsername(config.getStringParam("DatabaseUser"));
      CoreFacade.setDatabasePassword(config.getStringParam("DatabasePassword"));
      CoreFacade.setDatabaseUrl(config.getStringParam("DatabaseUrl"));

      DatabaseInterface dbInterface = null;
      dbInterface = _serverLoader.initDatabaseInterface(config, _metaServerLink, _vaaLink, _clientsLink, usingMetaServer);
      CoreFacade.setDatabaseInterface(dbInterface);

      if (!isPrimaryInitialization) {
        CoreFacade.getDomainModel().getObjectModel().updateDbSupport();
      }
    } else {
      CoreFacade.setDatabaseInterface(null);
    }
  }

  /**
   * subscribe to metaserver instructions
   */
  protected void subscribe() {
    // The work runs on a new thread so that receiveMsg returns at once instead of blocking for the
    // optional two-minute pause.
    _metaServerLink.subscribe(new Subscriber() {
      @Override
      public boolean receiveMsg(final AuroraMessage msg) {
        new Thread("Shutdown Thread") {
          @Override
          public void run() {
            // A missing field counts as FALSE. When it is true, the thread sleeps 120 seconds
            // before sending the terminate message.
            Boolean autoSave = msg.getBooleanField("permit auto-save", Boolean.FALSE);
            if (autoSave) {
              System.out.println("Pausing to permit auto-save to hopefully complete...");
              try {
                Thread.sleep(120 * 1000);
              } catch (InterruptedException e) {
                e.printStackTrace();
              }
            }

            // send a terminate message that forces termination, delayed by a
            // few dispatch cycles
            Map<String, Object> data = new HashMap<String, Object>();
            data.put("message", msg.getField("message"));
            data.put("force terminate", Boolean.TRUE);
            // The terminate message is wrapped in DelayForNCyclesMessage, so the dispatcher holds
            // it for 5 cycles before delivery.
            int nCycles = 5;
            System.out.println("Sending terminate message with delay of " + nCycles + " cycles");
            AuroraMessage terminateMsg = new AuroraMessage("GuiTerminateMsg", data);
            terminateMsg.addContext("AuroraEntryServer.subscribe", msg, "terminating in response to kill msg from MS");
            MessagingFacade.coreDispatcher().acceptMsg(new DelayForNCyclesMessage(terminateMsg, nCycles));
          }
        }.start();
        return true;
      }
    }, "killMsg");

    _metaServerLink.subscribe(new Subscriber() {
      @Override
      public boolean receiveMsg(final AuroraMessage msg) {
        // post-process the data a bit
        Map<String, Object> data = new HashMap<String, Object>();
        // The admin text moves from the "message" field into "directions", and a fixed window
        // title is added for the warning display.
        data.put("directions", msg.getField("message"));
        data.put("windowTitle", "Message from Administrator");
        MessagingFacade.coreDispatcher().acceptMsg(new AuroraMessage("DisplayWarning", data));
        return true;
      }
    }, "infoMsg");

    _metaServerLink.subscribe(new Subscriber() {
      @Override
      public boolean receiveMsg(AuroraMessage msg) {
        System.out.println("Forwarding message " + msg);
        // The message is passed on unchanged to the local core dispatcher.
        MessagingFacade.coreDispatcher().acceptMsg(msg);
        return true; // message consumed
      }
    }, "Message");
  }

  protected void startSendingHeartBeats() {
    _heartbeatSender = new HeartbeatSender(_clientHeartbeatLink, "serverHeartbeatMsg", "serverHeartbeatLostMsg", "SR-C", _assignedId);
    // The argument is in milliseconds: 15000 means one heartbeat every 15 seconds.
    _heartbeatSender.start(15000l); // every 15 seconds
  }

  @Override
  public void go() {
    // run the dispatch manager
    if (_dispatchManager != null) {
      // go returns only when manage returns; AuroraEntryServer_Startup then calls shutdown. If
      // initialize never created the dispatch manager, go returns immediately.
      _dispatchManager.manage();
    }
  }

  @Override
  public void shutdown(boolean exitVM) {
    // Hibernate is shut down only when a database interface was configured.
    if (CoreFacade.getDatabaseInterface() != null) {
      HibernateUtil.shutdown();
    }
    _heartbeatSender.stop();
    _messaging.terminateSubsystem();
    _domainModel.terminateSubsystem();
    if (_clientsLink != null) {
      _clientsLink.close();
    }
    // The identity check stops the shared link from being closed twice when heartbeat and model
    // messaging use one link.
    if (_clientHeartbeatLink != null && _clientHeartbeatLink != _clientsLink) {
      _clientHeartbeatLink.close();
    }
    if (_metaServerLink != null) {
      _metaServerLink.close();
    }
    if (_vaaLink != null) {
      _vaaLink.close();
    }

    try {
      if (_engineInterface != null) {
        _engineInterface.unloadApp();
      }
    } catch (EngineException e) {
      LOGGER.error("Unexpected exception", e);
    }
    // The startup main passes true, so the JVM exits with status 0 after cleanup.
    if (exitVM) {
      System.exit(0);
    }
  }

  /**
   * Only messaging and the domain model are stopped here; links, heartbeats and the engine keep
   * running.
   */
  public void closeConnection() {
    _messaging.terminateSubsystem();
    _domainModel.terminateSubsystem();
  }

  /**
   * Server-side helper to handle updating the database connection upon an UpdateDbConnInfo message
   */
  public class DatabaseConnectionHelper implements Subscriber {
    /**
     * This is the same ConfigObject passed to initialize, so the values written here are seen by
     * every other holder of that object.
     */
    ConfigObject _config;

    public DatabaseConnectionHelper(Dispatcher dispatcher, ConfigObject config) {
      dispatcher.subscribe(this, UPDATE_DB_CONNECTION_INFO);
      _config = config;
    }

    @Override
    public boolean receiveMsg(AuroraMessage msg) {
      System.out.println("Received updated DB info");
      // update the config based on the settings sent
      String[] toTransfer = new String[] { "UsingDb", "DatabaseUser", "DatabaseUrl", "DatabasePassword" };
      for (String param : toTransfer) {
        Object newVal = msg.getField(param);
        if (!"DatabasePassword".equals(param)) {
          System.out.println("\t" + param + "=" + newVal);
        }
        _config.setParam(param, newVal);
      }

      // updateDbConfigurations is always called with usingMetaServer true here. The false flag
      // makes it re-read UsingDb from the config and refresh the object model's database support.
      boolean usingMetaServer = true;
      boolean isPrimaryInitialization = false;
      AuroraEntryServer.this.updateDbConfigurations(_config, usingMetaServer, isPrimaryInitialization);
      return true;
    }
  }
}
