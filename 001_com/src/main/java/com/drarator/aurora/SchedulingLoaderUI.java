/*
 * Starts up the client side of scheduling applications that have a GUI. initialize loads message
 * types onto the UI dispatcher, then blocks in getInitInfoFromServer until the server's
 * ServerInitClient reply has been merged into the shared ConfigObject, so the later steps (date
 * formats, auto-load, exception handler) see server-supplied settings. Startup also forwards three
 * one-shot server messages to the UI dispatcher and queues an optional file load until the GUI
 * window exists. initGuiDataModel builds the GUI data model and also publishes it through a static
 * accessor. Subclasses supply the file manager and may override the other hooks.
 */
package com.drarator.aurora;

import com.drarator.aurora.database.DatabaseInterfaceDelegator;
import com.drarator.aurora.engine.AuroraEngineLink;
import com.drarator.aurora.exceptionhandling.CentralExceptionHandler;
import com.drarator.aurora.exceptionhandling.OutOfMemoryExceptionDelegate;
import com.drarator.aurora.exceptionhandling.StuckProgressBarResolver;
import com.drarator.aurora.exceptionhandling.UserNotifierOfExceptions;
import com.drarator.aurora.filing.filer.FileManager;
import com.drarator.aurora.messaging.AuroraMessage;
import com.drarator.aurora.messaging.CommunicationLink;
import com.drarator.aurora.messaging.DelayForMsgCondMessage;
import com.drarator.aurora.messaging.DelayForNCyclesMessage;
import com.drarator.aurora.messaging.Dispatcher;
import com.drarator.aurora.messaging.MessagingFacade;
import com.drarator.aurora.messaging.Publisher;
import com.drarator.aurora.messaging.Subscriber;
import com.drarator.aurora.model.elements.properties.SchedulingGlobalInfoProperties;
import com.drarator.aurora.ui.logic.GuiFacade;
import com.drarator.aurora.ui.logic.SchedulingGuiDataModel;
import com.drarator.aurora.ui.logic.stringparser.DateFormatRegistry;
import com.drarator.aurora.ui.plugins.plot.function.FunctionException;
import com.drarator.aurora.ui.plugins.plot.function.LoadingFunctionModel;
import com.drarator.aurora.ui.plugins.plot.function.PlotLabelFunctionModel;
import com.drarator.aurora.ui.view.SchedulingGui;
import com.drarator.aurora.util.ConfigObject;
import com.drarator.aurora.util.UserAttributesManager;
import com.drarator.aurora.util.preferences.SelectedPreferences;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 Client-side loader for scheduling applications with a GUI
 */
public abstract class SchedulingLoaderUI extends AuroraLoaderUI
                                         implements SchedulingGlobalInfoProperties
{
    public static final String UI_READY_MSG = "UiIsReady";
    private static final Logger LOGGER = LoggerFactory.getLogger(SchedulingLoaderUI.class);
    protected SchedulingGuiDataModel _guiDataModel;
    /**
     * Holds the last model built by initGuiDataModel in any instance; it is null until then.
     */
    private static SchedulingGuiDataModel _staticGuiDataModel = null;
    protected static final String MESSAGES_FILENAME = "messages.txt";
    public static final String FUNCTIONS_CONFIG_FILE = "functions.txt";

    /**
     * Guards _initInfoRcvd and carries the wait/notify handshake between getInitInfoFromServer and
     * the ServerInitClient subscriber.
     */
    private Object _lock;
    private boolean _initInfoRcvd;
    protected ConfigObject _config;


    public void initialize(ConfigObject config, CommunicationLink link,
                           boolean loadMessages)
    {
        LOGGER.info("Initializing SchedulingLoaderClient");
        GuiFacade.setHasGui(true);
        _lock = new Object();
        _initInfoRcvd = false;
        _config = config;
        _link = link;
        
        if( loadMessages ) {
            try { // load engine set
                MessagingFacade.uiDispatcher().loadMessageTypes(
                        AuroraEngineLink.class.getResource("messages.txt"));
            } catch (IOException ioe) {
                LOGGER.error("Could not load EngineLink messages in SchedulingLoaderClient");
            }

            // A missing engine set is only logged, but a missing default set ends the process with
            // status 1.
            try { // load default message set
                MessagingFacade.uiDispatcher().loadMessageTypes(
                        SchedulingLoaderUI.class.getResource(MESSAGES_FILENAME));
            } catch (IOException e) {
                LOGGER.error("FATAL: Could not load scheduling messages in SchedulingLoaderClient.");
                System.exit(1);
            }
        }

        // Cron jobs and the file manager are set up before the server is contacted, so they see
        // only local config; the steps after getInitInfoFromServer see the merged parameters.
        initCronJobs(config);

        constructFileManager(_config);

        // Blocks for the server reply and may exit the process; on return, _config holds every
        // parameter the server sent.
        getInitInfoFromServer();

        configureDateFormatRegistry();

        tryAutoLoad(_config);

        initExceptionHandler();

        // Only ever sets the static flag to true; an override returning false leaves whatever
        // value the flag already has.
        if( enableHistoryNavigation() )
            SchedulingGui.SUPPORT_HISTORY_NAVIGATION = true;
    }

    protected boolean enableHistoryNavigation() {
        return true;
    }

    protected void initExceptionHandler()
    {
        Dispatcher dispatcher = MessagingFacade.uiDispatcher();
        CentralExceptionHandler centralExcHandler
                = CentralExceptionHandler.getInstance(CentralExceptionHandler.AppSystem.CLIENT);
        centralExcHandler.setDispatcher(dispatcher);
        centralExcHandler.registerPersistentDelegate(new OutOfMemoryExceptionDelegate());
        centralExcHandler.registerPersistentDelegate(new UserNotifierOfExceptions(dispatcher));
        centralExcHandler.registerPersistentDelegate(new StuckProgressBarResolver(dispatcher));
        Thread.setDefaultUncaughtExceptionHandler(centralExcHandler);
    }

    protected void tryAutoLoad(ConfigObject config)
    {
        // With no "file" parameter nothing is loaded. An "io" value must match an IoStrategy
        // constant name exactly, since Enum.valueOf throws IllegalArgumentException otherwise;
        // without "io", FILE is used.
        String fileToLoad = config.getStringParam("file");
        if( fileToLoad != null ) {
            SelectedPreferences.IoStrategy loadStrategy = null;
            if( config.hasParam("io") ) {
                String ioParam = config.getStringParam("io");
                loadStrategy = SelectedPreferences.IoStrategy.valueOf(ioParam);
            }
            if( loadStrategy == null )
                loadStrategy = SelectedPreferences.IoStrategy.FILE;

            tryAutoLoad(fileToLoad, loadStrategy);
        }
    }

    protected void tryAutoLoad(String fileToLoad, SelectedPreferences.IoStrategy loadStrategy)
    {
        Map<String,Object> params = new HashMap<String,Object>();
        params.put(FileManager.FILENAME_PARAM, fileToLoad);
        params.put(FileManager.PRIMARY_IO_STRATEGY, loadStrategy);
        params.put("perform pre checks", false);
        System.out.println("Trying to auto-load file: "+fileToLoad+", "+loadStrategy);
        AuroraMessage loadMessage = new AuroraMessage(FileManager.REOPEN_FILE,
                params);


        // Hold the load message until the GUI window is initialized
        DelayForMsgCondMessage delayedMsg
                = new DelayForMsgCondMessage(MessagingFacade.uiDispatcher(),
        loadMessage, "GuiWindowInit");
        MessagingFacade.uiDispatcher().acceptDelayedMsg(delayedMsg);
    }

    protected void getInitInfoFromServer()
    {
        // Subscribing before the request is sent means a fast reply cannot be missed.
        subscribe();

        // The request is sent while holding _lock, and the subscriber must take _lock to set the
        // flag, so its notifyAll cannot come before wait() releases the lock. A reply delivered
        // synchronously on this thread just sets the flag before the loop, since the lock is
        // reentrant.
        synchronized( _lock ) {
            AuroraMessage msg = new AuroraMessage("ClientStartup");
            msg.setField("translated", true);
            _link.sendOutgoingMessage(msg);
            final long timeoutPeriod = 45*1000;
            // Each wait lasts at most 45 000 ms; if it returns with the flag still false, the
            // process exits with status 1. An interrupt skips that check and loops back to wait
            // again.
            while( !_initInfoRcvd ) {
                try {
                    _lock.wait(timeoutPeriod);
                    if( !_initInfoRcvd ) {
                        System.out.println("Timed out waiting for initialization " +
                                "info from server");
                        System.exit(1);
                    }
                } catch( InterruptedException ie ) {    }
            }
        }
    }

    protected void subscribe()
    {
        String msgType = "ServerInitClient";
        _link.subscribe(new Subscriber() {
            public boolean receiveMsg(AuroraMessage msg) {
                // Copies each server parameter into _config, overwriting any local value with the
                // same key, before signalling the waiting thread.
                ConfigObject configInfo = (ConfigObject)msg.getField("configInfo");
                for( Map.Entry<String,Object> param : configInfo.getParams() )
                {
                    String key = param.getKey();
                    Object val = param.getValue();
                    _config.setParam(key, val);
                }
                
                synchronized( _lock ) {
                    _initInfoRcvd = true;
                    _lock.notifyAll();
                }

                // One-shot: the subscriber removes itself after the first ServerInitClient
                // message, using msgType captured from the enclosing method.
                _link.unsubscribe(this, msgType); 
                return true;
            }
        }, msgType, 0);


        // Each of these registers itself on the link in its constructor, so no reference needs to
        // be kept.
        new ForwardAndUnsubscribeSubscriber("SetEnumerationInformation", _link );
        new ForwardAndUnsubscribeSubscriber("SetPropertyInfo", _link );
        new ForwardAndUnsubscribeSubscriber("SetUiComponentHelp", _link );
    }

    /**
     * Relays only the first occurrence of one message from a publisher. It subscribes in its
     * constructor; on receipt it re-posts a clone to the UI dispatcher, wrapped to be delayed by
     * 10 cycles, and then unsubscribes.
     */
    public class ForwardAndUnsubscribeSubscriber implements Subscriber
    {
        Publisher _publisher;
        String _msg;
        public ForwardAndUnsubscribeSubscriber(String msg, Publisher publisher)
        {
            _msg = msg;
            _publisher = publisher;
            _publisher.subscribe(this, msg);
        }
        public boolean receiveMsg(AuroraMessage msg)
        {
            MessagingFacade.uiDispatcher().acceptMsg(new DelayForNCyclesMessage(msg.clone(), 10));
            _publisher.unsubscribe(this, _msg);
            return true;
        }

    }

    protected void initializeUserAttributes(File file)
    {
        try {
            UserAttributesManager.getInstance().loadAttributePropertiesFromFile(file);
        }
        catch( IOException ex ) {
            LOGGER.error("Unexpected exception", ex);
        }
    }

    public SchedulingGuiDataModel initGuiDataModel(ConfigObject config)
    {
        // The model is created through the overridable createGuiDataModel, then stored both on
        // this instance and in the static field read by getStaticDataModel.
        _guiDataModel = createGuiDataModel();
        _guiDataModel.initConfigInfo(config);
        _staticGuiDataModel = _guiDataModel;
        
        // Load user-defined plot functions, titles
        String filename = config.getFullPath("RuntimeConfigDir")
                + "/" + FUNCTIONS_CONFIG_FILE;
        try {
            initFunctions(filename);
        }
        catch( FunctionException ex ) {
            LOGGER.error("Unexpected exception", ex);
        }
        return _guiDataModel;
    }

    protected void initFunctions(String filename)
        throws FunctionException
    {
        LOGGER.info("Loading User Functions from '"+filename+"'");
        LoadingFunctionModel functionModel = new LoadingFunctionModel(_guiDataModel);
        InputStream is = FileManager.generalizedGetStream(filename);
        // A missing functions file only prints a warning, and PlotLabelFunctionModel's model is
        // left unchanged.
        if (is == null) {
            System.out.println("WARNING: could not read label function information from "
                    + filename);
        }
        else {
            BufferedReader reader = new BufferedReader(new InputStreamReader(is));
            // The model is registered before loading, so it is set even if loadFunctions throws.
            PlotLabelFunctionModel.setModel(functionModel);
            functionModel.loadFunctions(reader);
        }
    }

    protected SchedulingGuiDataModel createGuiDataModel()
    {
        return new SchedulingGuiDataModel(true);
    }

    public DatabaseInterfaceDelegator initDatabaseInterface(CommunicationLink requestHandler,
                                                CommunicationLink server)
    {
        return null;
    }

    protected void configureDateFormatRegistry() {
        DateFormatRegistry.getInstance().setIncludeSeconds(false);
    }

    /**
     * Empty hook: the client schedules no cron jobs unless a subclass overrides this.
     */
    protected void initCronJobs(ConfigObject config)    {    }

    public static SchedulingGuiDataModel getStaticDataModel()
    {
        return _staticGuiDataModel;
    }

    protected abstract void constructFileManager(ConfigObject config);
}
