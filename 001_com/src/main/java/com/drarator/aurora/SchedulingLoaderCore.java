/*
 * Sets up the server side of scheduling applications that run without a GUI. initialize loads the
 * engine configuration into the shared ConfigObject, then registers message types on the core
 * dispatcher, builds the subclass's file manager, schedules the optional autosave and installs the
 * central exception handler, in that order. The remaining init methods are separate hooks that
 * create feedback trackers, the session manager and the database interface. Subclasses supply the
 * file manager and may override any step.
 */
package com.drarator.aurora;

import com.drarator.aurora.database.DatabaseInterface;
import com.drarator.aurora.engine.AuroraEngineLink;
import com.drarator.aurora.exceptionhandling.CentralExceptionHandler;
import com.drarator.aurora.exceptionhandling.OutOfMemoryExceptionDelegate;
import com.drarator.aurora.exceptionhandling.StuckProgressBarResolver;
import com.drarator.aurora.exceptionhandling.UserNotifierOfExceptions;
import com.drarator.aurora.functions.feedback.FeedbackTracker;
import com.drarator.aurora.functions.feedback.SchedulingFeedbackTracker;
import com.drarator.aurora.messaging.AuroraMessage;
import com.drarator.aurora.messaging.CommunicationLink;
import com.drarator.aurora.messaging.Dispatcher;
import com.drarator.aurora.messaging.MessagingFacade;
import com.drarator.aurora.model.DomainException;
import com.drarator.aurora.model.DomainModel;
import com.drarator.aurora.networking.server.ServerSessionManager;
import com.drarator.aurora.ui.logic.GuiFacade;
import com.drarator.aurora.util.ConfigObject;
import com.drarator.aurora.util.Duration;
import com.drarator.aurora.util.cron.CronJob;

import java.io.File;
import java.io.IOException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 Server-side loader core for scheduling applications, without a GUI
 */
public abstract class SchedulingLoaderCore extends AuroraLoaderCore
{
    private static final Logger LOGGER = LoggerFactory.getLogger(SchedulingLoaderCore.class);
    protected static final String MESSAGES_FILENAME = "messages.txt";
    public static final String AURORA_INIT = "aurora.ini";

    @Override
    public void initialize(ConfigObject config)
    {
        LOGGER.info("Initializing SchedulingLoaderServer");
        GuiFacade.setHasGui(false);
        try {
            // An explicit EngineConfigDir wins: the file named by EngineConfigFile inside it is
            // loaded, e.g. dir conf and file engine.ini load conf/engine.ini on Unix.
            if( config.hasParam("EngineConfigDir") ) {
                String engineConfigDir = config.getFullPath("EngineConfigDir");
                String engineConfigFile = config.getStringParam("EngineConfigFile");
                config.load(engineConfigDir+File.separator+engineConfigFile);
            }
            else {
                // Otherwise both directories are derived and written back into config:
                // EngineConfigDir becomes RuntimeConfigDir plus "/aurora", EngineLibraryDir
                // becomes BaseAppDir, and aurora.ini is read from the library directory's full
                // path.
                String auroraBaseDir = config.getStringParam("BaseAppDir");
                String auroraRuntimeDir = config.getStringParam("RuntimeConfigDir") + "/aurora";
                config.setParam("EngineConfigDir", auroraRuntimeDir);
                config.setParam("EngineLibraryDir", auroraBaseDir);
                config.load(config.getFullPath("EngineLibraryDir") + "/" + AURORA_INIT);
            }
            // This sits in the same try as the config load, so a failed init-file read also skips
            // the engine message set; the error is only logged and startup continues.
            MessagingFacade.coreDispatcher().loadMessageTypes(
                  AuroraEngineLink.class.getResource("messages.txt"));
        } catch (IOException ioe) {
            LOGGER.error("Unable to load Aurora init file...");
        }

        // Runs after the config load; subclasses extend this hook to add their own message sets,
        // as the database variant does.
        initializeMessages();

        constructFileManager(config);

        initCronJobs(config);
        initExceptionHandler();
    }

    protected void initializeMessages() {
        try {
            // load default message set
            MessagingFacade.coreDispatcher().loadMessageTypes(
                    SchedulingLoaderCore.class.getResource(MESSAGES_FILENAME));
        } catch (IOException e1) {
            // Unlike the init-file failure above, a missing default message set ends the process
            // with status 1.
            LOGGER.error("FATAL Could not find messages.txt file in " +
                    "SchedulingLoaderServer.");
            System.exit(1);
        }
    }

    public void initSchedulingFeedbackTracker()
    {
        new SchedulingFeedbackTracker(MessagingFacade.coreDispatcher());
    }

    /**
     * Registers the scheduling tracker plus two FeedbackTrackers, each pairing a start message
     * with a completion message and a label, e.g. SendingDataDumpMsg to DataDumpCompleteMsg
     * labelled "Transferring Schedule Info".
     */
    public DomainModel initDomainModel(ConfigObject config)
        throws DomainException
    {
        initSchedulingFeedbackTracker();
        new FeedbackTracker(MessagingFacade.coreDispatcher(),
                "DomainRestoreScheduleState",
                "DomainCompleteRestoreScheduleState",
                "Restoring Schedule State");
        new FeedbackTracker(MessagingFacade.coreDispatcher(),
                "SendingDataDumpMsg",
                "DataDumpCompleteMsg",
                "Transferring Schedule Info");

        DomainModel domainModel = null;
        return domainModel;
    }

    protected abstract void constructFileManager(ConfigObject config);

    public ServerSessionManager initSessionManager(ConfigObject config,
                                                   CommunicationLink link)
    {
        // Subclasses can replace the supplier by overriding createServerToClientInfoSupplier.
        ServerSessionManager ssm = new ServerSessionManager(
                createServerToClientInfoSupplier(), config, link);
        return ssm;
    }

    protected ServerSessionManager.ServerToClientInfoSupplier createServerToClientInfoSupplier()
    {
        return new ServerSessionManager.ServerToClientInfoSupplier();
    }

    public DatabaseInterface initDatabaseInterface(ConfigObject config,
                                                   CommunicationLink metaLink,
                                                   CommunicationLink vaaLink,
                                                   CommunicationLink clientLink,
                                                   boolean usingMetaServer)
    {
        return null;
    }

    protected void initCronJobs(ConfigObject config)
    {
        // Only when AutoSave is true: AutoSaveRunnable then runs as a cron job on the core
        // dispatcher every five minutes.
        if( config.getBooleanParam("AutoSave") )
            MessagingFacade.coreDispatcher().addCronJob(new CronJob(new AutoSaveRunnable(),
                Duration.minutes(5.0), false));
    }

    protected void initExceptionHandler()
    {
        // The dispatcher is set before the delegates are registered; the last step installs the
        // handler as the JVM-wide default for uncaught exceptions in every thread that has no
        // handler of its own.
        Dispatcher dispatcher = MessagingFacade.coreDispatcher();
        CentralExceptionHandler centralExcHandler
                = CentralExceptionHandler.getInstance(CentralExceptionHandler.AppSystem.SERVER);
        centralExcHandler.setDispatcher(dispatcher);
        centralExcHandler.registerPersistentDelegate(new OutOfMemoryExceptionDelegate());
        centralExcHandler.registerPersistentDelegate(new UserNotifierOfExceptions(dispatcher));
        centralExcHandler.registerPersistentDelegate(new StuckProgressBarResolver(dispatcher));
        Thread.setDefaultUncaughtExceptionHandler(centralExcHandler);
    }


    /**
     * Posts an AutoSave message to the core dispatcher each time the cron job fires; the save
     * itself is left to whichever subscriber handles that message.
     */
    private static class AutoSaveRunnable implements Runnable
    {
        public void run()
        {
            LOGGER.info("Sending autosave message...");
            MessagingFacade.coreDispatcher().acceptMsg(new AuroraMessage("AutoSave"));
        }
    }
}
