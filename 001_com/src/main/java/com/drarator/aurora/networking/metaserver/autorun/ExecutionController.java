/*
 * Launches separate JVM auto-exec client processes, one per configured category, and exchanges
 * messages with them over JMS. The constructor opens a link on a pair of topics and schedules a
 * daily restart task. setReadyForRequests(true) then starts a client for each category, giving
 * each a fresh id. Each started client is tracked in _clientConnection, and messages to it are
 * queued until the client sends an initialized message naming a reply-to topic. At that point a
 * per-topic link from _replyToMap is attached and the queue is flushed. Restart messages tear a
 * client down and start it again, and the daily task restarts every tracked client one after
 * another.
 */
package com.drarator.aurora.networking.metaserver.autorun;

import com.drarator.aurora.CoreFacade;
import com.drarator.aurora.database.DatabaseInterface;
import com.drarator.aurora.database.ModelInfo;
import com.drarator.aurora.exceptionhandling.CentralExceptionHandler;
import com.drarator.aurora.messaging.AuroraMessage;
import com.drarator.aurora.messaging.Dispatcher;
import com.drarator.aurora.messaging.Publisher;
import com.drarator.aurora.messaging.Subscriber;
import com.drarator.aurora.networking.jms.JmsLink;
import com.drarator.aurora.networking.metaserver.MetaServer;
import com.drarator.aurora.networking.metaserver.communication.MetaServerMessagingHelper;
import com.drarator.aurora.networking.metaserver.servermanagement.levelloading.LevelLoadingHelper;
import com.drarator.aurora.util.ConfigObject;
import com.drarator.aurora.util.FileHelpers;
import com.drarator.aurora.util.eventlog.EventLogger;

import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicBoolean;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ExecutionController {
    /**
     * The controller sends on this topic and listens on the next one, as passed to tryCreateLink
     * in AutoClientSubscriber.subscribe.
     */
    public static final String CONTROLLER_TO_AUTOMATED_CLIENT_TOPIC = "jms/topic.controllerToAutoClient";
    public static final String AUTOMATED_CLIENT_TO_CONTROLLER_TOPIC = "jms/topic.autoClientToController";
    public static final String CATEGORY_PARAM = "category";

    public static final String RESTART_AUTOMATED_CLIENT_MSG = "RestartAutoClientMsg";
    public static final String KILL_AUTOMATED_CLIENT_MSG = "KillAutoClientMsg";
    public static final String REPLY_KILL_AUTOMATED_CLIENT_MSG = "ReplyKillAutoClientMsg";
    public static final String TERMINATE_MSG = "controllerTerminate";

    public static final String AUTO_EX_INITIALIZED_MSG = "autoExecInitializedMsg";
    public static final String LOAD_MODEL_MSG = "loadModelMsg";
    public static final String DONE_LOADING_MODEL_MSG = "doneLoadingModelMsg";
    public static final String LOAD_FILE_MSG = "loadFileMsg";
    public static final String DONE_LOADING_FILE_MSG = "doneLoadingFileMsg";

    /**
     * Message field naming the topic a sender wants replies on; it is read both from a client's
     * initialized message and from a terminate request.
     */
    public static final String REPLY_TO_FIELD = "replyTo";

    protected static final String AUTO_RUN_LOG_FOLDER = "Auto_Run_Logs";

    public static final boolean REMOTE_DEBUG = false;

    private static final Logger LOGGER = LoggerFactory.getLogger(ExecutionController.class);

    /**
     * Atomic, because the flag can be read by threads other than the one that sets it.
     */
    private final AtomicBoolean _readyForRequests = new AtomicBoolean(false);
    /**
     * Next id handed to a new client; it grows on every start, including restarts, so a restarted
     * category gets a new id.
     */
    private int _interfaceCounter = 0;
    private static int _debugPort = 35351;
    protected ConfigObject _config;
    /**
     * Heap limit for the child JVM; if null, it is replaced with 6000M the first time a command is
     * built and keeps that value afterwards.
     */
    private String _vmMax = null;
    protected final Dispatcher _guiDispatcher;
    protected EventLogger _eventLogger;

    /**
     * One outgoing link per reply topic, created on first use and kept for the controller's
     * lifetime; every access synchronizes on the map itself.
     */
    protected final Map<String, JmsLink> _replyToMap = new HashMap<String, JmsLink>();
    protected final Timer _autoRunTimer;
    /**
     * Keyed by category, which is null when no categories are configured; insertion order makes
     * terminate and the daily refresh walk categories in start order.
     */
    protected Map<Object, AutoClientConnection> _clientConnection = new LinkedHashMap<>();
    protected AutoClientSubscriber _autoExecComm;
    protected MetaServer _metaserver;

    public ExecutionController(ConfigObject config, String maxVmSize, Dispatcher guiDispatcher, MetaServer metaserver) {
        _config = config;
        _guiDispatcher = guiDispatcher;
        _vmMax = maxVmSize;
        _eventLogger = EventLogger.getEventLogger();
        _metaserver = metaserver;

        // Must run after _guiDispatcher and _eventLogger are assigned, because the subscriber
        // built here subscribes to the dispatcher and logs link failures through the event logger.
        initializeCommunications();
        metaserver.addDataDumpHelper(new AutoExecuteDataDumpHelper());

        // The timer is created after the link exists because the restart task subscribes to that
        // link when it is built.
        _autoRunTimer = new Timer("Auto Exec Timer");
        // If the link could not be created, _vaiLink is null here, and no restart task is
        // scheduled.
        if (_autoExecComm._vaiLink != null) {
            schedulePeriodicTasks(_autoExecComm._vaiLink, _autoRunTimer);
        }

        System.out.println("Execution Controller Ready");
        System.out.println("--");
    }

    /**
     * Subclasses can override createAutoRunRestartTimer to return null, which skips the daily
     * restart entirely.
     */
    protected void schedulePeriodicTasks(JmsLink clientLink, Timer timer) {
        RefreshAutoRunClient restartClientTask = createAutoRunRestartTimer(clientLink);
        if (restartClientTask != null) {
            scheduleTaskDaily(restartClientTask, timer, "auto restart");
        }
    }

    protected RefreshAutoRunClient createAutoRunRestartTimer(JmsLink clientLink) {
        return new RefreshAutoRunClient(clientLink);
    }

    /**
     * The first run is at 01:00:00 local time on the next calendar day, then every 86,400,000 ms;
     * a call at 15:30 or at 00:30 both first fire at 01:00 the following day, not later the same
     * night.
     */
    public void scheduleTaskDaily(TimerTask task, Timer timer, String comment) {
        Calendar cal = new GregorianCalendar();
        cal.add(Calendar.DAY_OF_MONTH, 1);
        cal.set(Calendar.HOUR_OF_DAY, 1); // 1 AM
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);

        Date firstRefresh = cal.getTime();
        timer.scheduleAtFixedRate(task, firstRefresh, 1000L * 60 * 60 * 24);
        System.out.println("First " + comment + " refresh scheduled for " + firstRefresh);
    }

    public boolean isReadyForRequests() {
        return _readyForRequests.get();
    }

    /**
     * Clients start only when the flag turns true and none is tracked yet, so a repeated true call
     * starts nothing new; setting false only clears the flag.
     */
    public void setReadyForRequests(boolean readyForRequests) {
        _readyForRequests.set(readyForRequests);

        if (readyForRequests && _clientConnection.isEmpty()) {
            List<Object> categories = getCategories();
            System.out.println("Will start " + categories);
            if (categories != null) {
                for (int ii = 0; ii < categories.size(); ii++) {
                    Object category = categories.get(ii);

                    System.out.println("Starting auto-run for " + category);
                    startAutoExecClient(category, true);

                    // The pause is skipped after the last category, so three categories block the
                    // calling thread for about 210 seconds in total.
                    if (ii < categories.size() - 1) {
                        long waitTime = 105;    // seconds
                        System.out.println("Waiting " + waitTime + " seconds for " + category + " to start, before starting next");

                        try {
                            Thread.sleep(waitTime * 1000);
                        } catch (InterruptedException e) {
                            // ignore
                        }
                    }
                }
            } else {
                // With no categories, a single client is started under the null key, using model
                // "test_model".
                startAutoExecClient(null, true);
            }
        }
    }

    /**
     * An empty configured list is treated the same as a missing one, so both lead to a single
     * uncategorized client.
     */
    public List<Object> getCategories() {
        List<Object> categories = _config.getListParam("auto-run categories");
        if (categories != null && categories.size() == 0) {
            return null;
        }

        return categories;
    }

    protected void initializeCommunications() {
        _autoExecComm = new AutoClientSubscriber();
    }

    public synchronized void terminate() {
        // The key set is copied because terminateAutoClient removes each entry while the loop is
        // running.
        for (Object category : new ArrayList<Object>(_clientConnection.keySet())) {
            terminateAutoClient(category, null);
        }
        _autoRunTimer.cancel();
        _autoExecComm.terminate();
    }

    /**
     * The id is taken and incremented even if the model lookup then fails and no client starts.
     */
    protected void startAutoExecClient(Object category, boolean isFirstTime) {
        startAutoExecClient(category, _interfaceCounter++, isFirstTime);
    }

    protected void startAutoExecClient(Object category, int id, boolean isFirstTime) {
        // Category "alpha" gives "test_model_alpha", and a null category gives "test_model".
        String modelName = "test_model" + (category == null ? "" : ("_" + category.toString()));
        ModelInfo executionModel = getModelInfo(modelName);
        // Without an approved execution model, no process is started and no connection entry is
        // added for the category.
        if (executionModel == null) {
            System.out.println("WARNING: no execution model located in the database. Will not start auto-update loop");
            return;
        }

        // startAutoClient puts the connection into the map, so the get on the next lines finds it;
        // the load message stays queued until the client reports its reply topic.
        startAutoClient(category, id);
        configureTimersForNewCategory(category, executionModel.getName());
        _clientConnection.get(category).sendMessage(new AuroraMessage(LOAD_MODEL_MSG).setFields("model", executionModel));
    }

    /**
     * Empty hook for subclasses; it runs after the connection exists but before the model is sent.
     */
    protected void configureTimersForNewCategory(Object category, String modelName) {
    }

    /**
     * Returns the model only when its status is "approved" and its type is "execution", compared
     * case-insensitively; any exception during lookup is logged and yields null.
     */
    public ModelInfo getModelInfo(String modelName) {
        DatabaseInterface dbInterface = CoreFacade.getDatabaseInterface();
        if (dbInterface == null) {
            System.out.println("WARNING: no database connected. Cannot start auto-run execution client");
            // A missing database clears the ready flag.
            setReadyForRequests(false);
            return null;
        }

        try {
            ModelInfo model = dbInterface.getModelInfoForName(modelName);
            if ("approved".equalsIgnoreCase(model.getFileStatus()) && "execution".equalsIgnoreCase(model.getFileType())) {
                return model;
            } else {
                System.out.println("WARNING: " + modelName + " is not an approved execution model");
                return null;
            }
        } catch (Exception e) {
            LOGGER.error("Unexpected exception", e);
            return null;
        }
    }

    /**
     * An existing client for the same category is terminated first, so each category has at most
     * one tracked connection; the new one has no link until its initialized message arrives.
     */
    protected void startAutoClient(Object category, int id) {
        if (_clientConnection.get(category) != null) {
            terminateAutoClient(category, null);
        }
        _clientConnection.put(category, new AutoClientConnection(id));
        startAutoClientProcess(category, id);
    }

    protected void startAutoClientProcess(Object category, int id) {
        String pathToConfigDir = _config.getStringParam("AutorunConfig");

        List<String> commandList = new ArrayList<String>();
        populateAutoExCommandList(commandList, pathToConfigDir, category, id);
        // mask the database password before printing the arguments
        List<String> printedArgs = new ArrayList<String>(commandList);
        // Only the value after "-dbPassword" is masked, and only in the printed copy; the database
        // password itself goes to the client in its environment, not on its command line.
        int passwordIndex = printedArgs.indexOf("-dbPassword");
        if (passwordIndex >= 0 && passwordIndex + 1 < printedArgs.size()) {
            printedArgs.set(passwordIndex + 1, "****");
        }
        System.out.println("Starting auto-exec client with args " + printedArgs);
        ProcessBuilder builder = new ProcessBuilder(commandList);
        // The password goes only into the child's environment, and only when one is set.
        if (CoreFacade.getDatabasePassword() != null) {
            builder.environment().put(AutomatedClient.DB_PASSWORD_VARIABLE, CoreFacade.getDatabasePassword());
        }
        FileHelpers.startProcess(builder, "AUTO_EX " + id, "AUTO_EX " + id, LevelLoadingHelper.OUTPUT_FOLDER, "Could not spawn new auto-ex client", true, true, null);
    }

    /**
     * Builds, for example: java -Xms10m -Xmx6000M -classpath <this JVM's classpath> <client class>
     * [-dir path] -server <external broker> [-dbUsername u] [-dbURL url] [-category c] -id n. A
     * blank config dir is omitted.
     */
    protected void populateAutoExCommandList(List<String> commandList, String pathToConfigDir, Object category, int id) {
        commandList.add("java");
        commandList.add("-Xms10m");
        if (_vmMax == null) {
            _vmMax = "6000M";
        }
        commandList.add("-Xmx" + _vmMax);

        commandList.add("-classpath");
        commandList.add(System.getProperty("java.class.path"));

        commandList.add(getAutomatedClientClass().getName());

        if (pathToConfigDir != null && !pathToConfigDir.trim().equals("")) {
            commandList.add("-dir");
            commandList.add(pathToConfigDir);
        }

        commandList.add("-server");
        commandList.add(MetaServer.EXTERNAL_BROKER_URL);

        if (CoreFacade.getDatabaseUsername() != null) {
            commandList.add("-dbUsername");
            commandList.add(CoreFacade.getDatabaseUsername());
        }
        if (CoreFacade.getDatabaseUrl() != null) {
            commandList.add("-dbURL");
            commandList.add(CoreFacade.getDatabaseUrl());
        }

        if (category != null) {
            commandList.add("-" + CATEGORY_PARAM);
            commandList.add(category.toString());
        }
        commandList.add("-id");
        commandList.add(String.valueOf(id));
    }

    /**
     * Subclasses can override this to launch a different main class with the same arguments.
     */
    protected Class<?> getAutomatedClientClass() {
        return AutomatedClient.class;
    }

    protected PrintStream constructStreamToFile(String fileName) {
        return FileHelpers.constructStreamToFile(fileName, AUTO_RUN_LOG_FOLDER);
    }

    /**
     * The reply link is created, and cached, even when no connection is tracked for the category;
     * a second initialized message for the same connection makes setLink throw, which is caught
     * and logged below.
     */
    protected synchronized void autoExClientInitialized(Object category, Integer id, String replyTo) {
        try {
            JmsLink replyLink = getReplyTo(replyTo);

            AutoClientConnection clientConnection = _clientConnection.get(category);
            if (clientConnection == null) {
                System.out.println("ERROR: received auto-ex initialization complete, but _clientConnection is null for " + category + ". Error case.");
                return;
            }
            clientConnection.setLink(replyLink);
        } catch (Exception e) {
            LOGGER.error("Unable to create link to new auto-ex client:");
            LOGGER.error("Unexpected exception", e);
        }
    }

    /**
     * Links are created lazily on the external broker URL, while the controller's own link uses
     * the local broker URL.
     */
    protected JmsLink getReplyTo(String topic) throws Exception {
        JmsLink link = null;
        synchronized (_replyToMap) {
            if (!_replyToMap.containsKey(topic)) {
                _replyToMap.put(topic, new JmsLink(false, "VelocityGarroVik", topic, null, MetaServer.EXTERNAL_BROKER_URL, CentralExceptionHandler.getInstance(CentralExceptionHandler.AppSystem.META_SERVER)));
                // More than one cached topic only prints a note; the new link is still kept and
                // returned.
                if (_replyToMap.size() > 1) {
                    System.out.println("NOTE: assumption of one replyTo is false: " + _replyToMap);
                }
            }
            link = _replyToMap.get(topic);
        }
        return link;
    }

    /**
     * The restarted client receives a new id from the counter and reloads its model from the
     * database.
     */
    protected void restartAutoClient(Object category) {
        terminateAutoClient(category, null);
        startAutoExecClient(category, false);
    }

    /**
     * A reply is sent only when terminateMsg carries a replyTo field; every call in this class
     * passes null, so no reply is sent from here.
     */
    protected void terminateAutoClient(Object category, AuroraMessage terminateMsg) {
        String replyTo = terminateMsg == null ? null : (String) terminateMsg.getField(REPLY_TO_FIELD);
        System.out.println("Killing auto-exec client");
        boolean success = true;

        //send terminate message to interface
        if (_clientConnection.get(category) == null) {
            System.out.println("\tNo active auto-ex client found");
            success = false;
        } else {
            System.out.println("\tKilling auto-ex client");

            // The terminate message goes through the connection, so it is queued rather than sent
            // if the client has not yet reported its reply topic.
            _clientConnection.get(category).sendMessage(new AuroraMessage(ExecutionController.TERMINATE_MSG));

            //remove interface from gui

            AuroraMessage removeMessage = new AuroraMessage("vaaGuiRemoveInterfaceMsg").setFields("name", category);
            _guiDispatcher.acceptMsg(removeMessage);
        }
        // success is false when no client was tracked for the category.
        if (replyTo != null) {
            Map<String, Object> data = new HashMap<String, Object>();
            data.put("success", success);
            sendMessage(REPLY_KILL_AUTOMATED_CLIENT_MSG, data, replyTo);
        }

        // The entry is removed whether or not a client was found.
        _clientConnection.remove(category);
    }

    public void sendMessage(String type, Map<String, Object> data, String sendTo) {
        sendMessage(new AuroraMessage(type, data), sendTo);
    }

    /**
     * Failures to create the link or send are logged and not rethrown, so callers cannot tell
     * whether delivery happened.
     */
    protected void sendMessage(AuroraMessage msg, String sendTo) {
        System.out.println("Sending " + msg.getMsgName() + " to " + sendTo);
        System.out.flush();
        try {
            JmsLink replyLink = getReplyTo(sendTo);
            System.out.println("\t\t(" + replyLink + ")");
            System.out.flush();
            replyLink.sendOutgoingMessage(msg);
            System.out.println("\t\tDone sending " + msg.getMsgName());
            System.out.flush();
        } catch (Exception e) {
            LOGGER.error("Unable to create JMSLink to " + sendTo + ":");
            LOGGER.error("Unexpected exception", e);
        }
    }

    /**
     * Buffers messages for one client until its link is known, then sends them in the order they
     * were queued.
     */
    protected class AutoClientConnection {
        private JmsLink _link = null;
        private final int _id;
        private final List<AuroraMessage> _messageQueue = new ArrayList<AuroraMessage>();

        public AutoClientConnection(int id) {
            _id = id;
        }

        public int getID() {
            return _id;
        }

        /**
         * Both methods synchronize on the connection, so a concurrent sendMessage either lands in
         * the queue before the flush or goes straight to the link after it, and order is kept.
         */
        public synchronized void setLink(JmsLink link) {
            if (_link != null) {
                throw new UnsupportedOperationException("Cannot set the JMSLink more than once");
            }
            _link = link;

            for (AuroraMessage message : _messageQueue) {
                link.sendOutgoingMessage(message);
            }
            _messageQueue.clear();
        }

        public synchronized void sendMessage(AuroraMessage message) {
            if (_link == null) {
                _messageQueue.add(message);
            } else {
                _link.sendOutgoingMessage(message);
            }
        }
    }

    /**
     * Subscribes as soon as it is constructed; if link creation fails, _vaiLink stays null, but
     * the GUI dispatcher subscription is still made.
     */
    protected class AutoClientSubscriber implements Subscriber {
        protected JmsLink _vaiLink;

        public AutoClientSubscriber() {
            subscribe();
        }

        public JmsLink getVaiLink() {
            return _vaiLink;
        }

        protected void subscribe() {
            _vaiLink = tryCreateLink(CONTROLLER_TO_AUTOMATED_CLIENT_TOPIC, AUTOMATED_CLIENT_TO_CONTROLLER_TOPIC, "Error creating link to AutoExecuteClient: ");
            if (_vaiLink != null) {
                _vaiLink.subscribe(this, AUTO_EX_INITIALIZED_MSG);
                _vaiLink.subscribe(this, RESTART_AUTOMATED_CLIENT_MSG);
                _vaiLink.subscribe(this, DONE_LOADING_MODEL_MSG);
                _vaiLink.subscribe(this, DONE_LOADING_FILE_MSG);
                _vaiLink.subscribe(this, KILL_AUTOMATED_CLIENT_MSG);
            }

            if (_guiDispatcher != null) {
                _guiDispatcher.subscribe(this, KILL_AUTOMATED_CLIENT_MSG);
            }
        }

        protected void terminate() {
            if (_vaiLink != null) {
                _vaiLink.close();
            }
        }

        /**
         * Returns null instead of throwing, after recording the failure in the event log and the
         * logger.
         */
        protected JmsLink tryCreateLink(String sendTopic, String receiveTopic, String errorMsg) {
            try {
                JmsLink newLink = new JmsLink(false,
                        "ExecutionController",
                        sendTopic,
                        receiveTopic,
                        MetaServer.getLocalBrokerUrl(),
                        CentralExceptionHandler.getInstance(CentralExceptionHandler.AppSystem.META_SERVER));

                return newLink;
            } catch (Exception e) {
                String error = errorMsg;
                _eventLogger.logEvent(1,
                        7,
                        4105,
                        error + e.getMessage());
                LOGGER.error("Unexpected exception", e);
                return null;
            }
        }

        /**
         * Only restart and initialized messages cause action; done-loading messages are printed,
         * any other subscribed name is ignored, and the method returns true in every case.
         */
        @Override
        public boolean receiveMsg(AuroraMessage msg) {
            String msgName = msg.getMsgName();
            System.out.println("Received client link message " + msg.getMsgName());
            System.out.flush();
            if (msgName.equals(RESTART_AUTOMATED_CLIENT_MSG)) {
                restartAutoClient(msg.getField(CATEGORY_PARAM));
            } else if (msgName.equals(AUTO_EX_INITIALIZED_MSG)) {
                // The id field must hold an Integer and the replyTo field a String, or the casts
                // throw ClassCastException.
                autoExClientInitialized((Object) msg.getField(CATEGORY_PARAM), (Integer) msg.getField("id"), (String) msg.getField(REPLY_TO_FIELD));
            } else if (msgName.equals(DONE_LOADING_MODEL_MSG) || msgName.equals(DONE_LOADING_FILE_MSG)) {
                System.out.println("Auto-Ex client is loaded and ready to go.");
            }

            return true;
        }
    }

    /**
     * Registered with the meta server but sends nothing when asked for a data dump.
     */
    public class AutoExecuteDataDumpHelper extends MetaServerMessagingHelper.DataDumpHelper {
        @Override
        public void sendDataDump(Dispatcher dispatcher) {
        }
    }

    /**
     * Restarts tracked categories one at a time and, after each restart, waits until a
     * done-loading message arrives or 1,200,000 ms (20 minutes) pass, so one hung client delays
     * the rest by at most that long.
     */
    public class RefreshAutoRunClient extends TimerTask implements Subscriber {
        private final int _maxWait = 1000 * 60 * 20;
        private final Object _waiter = new Object();

        public RefreshAutoRunClient(Publisher publisher) {
            // Subscribes to the controller's client link; a done-loading message from any client
            // wakes the waiting task.
            publisher.subscribe(this, DONE_LOADING_MODEL_MSG, 0);
            publisher.subscribe(this, DONE_LOADING_FILE_MSG, 0);
        }

        @Override
        public void run() {
            System.out.println(new Date() + ": Starting refresh of Auto Exec client.");
            // Snapshot of the keys, because each restart removes and re-adds its category in the
            // map.
            List<Object> toRestart = new ArrayList<Object>(_clientConnection.keySet());
            for (Object category : toRestart) {
                if (category != null) {
                    System.out.println("\tRestarting " + category);
                }

                // The restart runs while holding _waiter, and receiveMsg needs the same lock to
                // notify, so a done message arriving during the restart waits until wait()
                // releases the lock and is not missed.
                synchronized (_waiter) {
                    restartAutoClient(category);

                    try {
                        _waiter.wait(_maxWait);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
            System.out.println(new Date() + ": Finished restarting auto exec client");
        }

        @Override
        public boolean receiveMsg(AuroraMessage msg) {
            // notify wakes the refresh thread if it is waiting; with no waiter, the notification
            // has no effect.
            synchronized (_waiter) {
                _waiter.notify();
            }
            return true;
        }
    }
}
