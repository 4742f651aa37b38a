/*
 * Client-side counterpart of the core loader. A subclass is located by name through the context
 * class loader and created with Class.newInstance. It then supplies the GUI data model, the view
 * and the database delegator, and a communication bridge is built from the protected _link field.
 * networkedVersionPrep switches GuiFacade into client-server mode and registers the transmitter
 * and receiver halves opposite to the server's; some of these transmissions are chunked by the
 * MaxBytesPerChunk setting. initFeedback attaches a progress tracker for compound edits.
 */
package com.drarator.aurora;

import com.drarator.aurora.database.DatabaseInterfaceDelegator;
import com.drarator.aurora.engine.EngineException;
import com.drarator.aurora.filing.filer.networked.FileMessageManipulator;
import com.drarator.aurora.filing.filer.networked.FileReceiver;
import com.drarator.aurora.filing.filer.networked.FileTransmitter;
import com.drarator.aurora.filing.filer.networked.LoadFileMessageManipulator;
import com.drarator.aurora.filing.filer.networked.SaveFileMessageManipulator;
import com.drarator.aurora.filing.filer.networked.SaveFileReceiver;
import com.drarator.aurora.filing.filer.networked.StartSaveConverter;
import com.drarator.aurora.filing.filer.networked.TextFileMessageManipulator;
import com.drarator.aurora.functions.feedback.FeedbackTracker;
import com.drarator.aurora.messaging.CommunicationBridge;
import com.drarator.aurora.messaging.CommunicationLink;
import com.drarator.aurora.messaging.Dispatcher;
import com.drarator.aurora.messaging.bundling.BundlingManager;
import com.drarator.aurora.ui.logic.GuiFacade;
import com.drarator.aurora.ui.logic.SchedulingGuiDataModel;
import com.drarator.aurora.ui.view.SchedulingGui;
import com.drarator.aurora.util.ConfigObject;

public abstract class AuroraLoaderUI  {

    /**
     * This class never assigns the field. initialize receives a CommunicationLink, and
     * initCommunicationBridge passes whatever the field holds, which is null if a subclass has not
     * set it before that call.
     */
    protected CommunicationLink _link;

    public static AuroraLoaderUI loadLoader(String loaderClass) throws AuroraException {
        ClassLoader loader;
        try  {
            loader = Thread.currentThread().getContextClassLoader();
            return loadLoader( loader.loadClass( loaderClass ) );
        } catch( ClassNotFoundException cnfe ) {
            throw new EngineException(  "Unable to find class " + loaderClass );
        }
    }

    public static AuroraLoaderUI loadLoader(Class<?> loaderClass) throws AuroraException {
        AuroraLoaderUI ogmaLoader;
        try  {
            // Class.newInstance needs an accessible no-argument constructor, and it rethrows any
            // exception the constructor throws without wrapping it, unlike the core loader. A
            // class that does not extend AuroraLoaderUI fails the cast with an uncaught
            // ClassCastException.
            ogmaLoader = (AuroraLoaderUI) loaderClass.newInstance();
        } catch( InstantiationException ie ) {
            throw new EngineException(  "Unable to instantiate class " + loaderClass );
        } catch( IllegalAccessException iae ) {
            throw new EngineException(  "Unable to access class " + loaderClass );
        }
        return ogmaLoader;
    }



    public abstract void initialize(ConfigObject config, CommunicationLink link, boolean isOpenSourceVersion);

    /**
     * config is not read here; only _link, copyMsgs and bundlingMgr reach the bridge.
     */
    public CommunicationBridge initCommunicationBridge(ConfigObject config,boolean copyMsgs, BundlingManager bundlingMgr) {
		return new CommunicationBridge(_link, copyMsgs, bundlingMgr);
	}


    public abstract SchedulingGuiDataModel initGuiDataModel(ConfigObject config);

    public abstract SchedulingGui initGui(ConfigObject config);

    public abstract DatabaseInterfaceDelegator initDatabaseInterface(CommunicationLink loadLink, CommunicationLink saveLink);

    /**
     * GuiFacade must already hold a GUI data model with a ConfigObject, because both are
     * dereferenced before any handler is registered. Client-server mode is switched on first.
     */
    public void networkedVersionPrep(Dispatcher clientDispatcher) {
        GuiFacade.setIsClientServer(true);
        // The chunk size goes only to the load transmitter and the structured-backup transmitter;
        // the other transmitters use the constructor that takes no chunk size.
        Integer maxBytesPerChunk = GuiFacade.getGuiDataModel().getConfigObject().getIntegerParam("MaxBytesPerChunk");
        new FileTransmitter(clientDispatcher, new LoadFileMessageManipulator(true, true),
                maxBytesPerChunk);
        new StartSaveConverter(clientDispatcher);
        // Save data comes in through SaveFileReceiver, which takes two extra flags here, true then
        // false, after the manipulator.
        new SaveFileReceiver(clientDispatcher, new SaveFileMessageManipulator(false, false), true, false);
        FileMessageManipulator removeSendCompare = new FileMessageManipulator("RemoveSendFileComparisonMessage",
                "SendFileComparisonMessage", true, true);
        new FileTransmitter(clientDispatcher, removeSendCompare).includeForwardedMsg();
        FileMessageManipulator removeQueueCompare = new FileMessageManipulator("RemoveQueueFileComparisonSourceMsg",
                "QueueFileComparisonSourceMsg", true, true);
        new FileTransmitter(clientDispatcher, removeQueueCompare).includeForwardedMsg();
        TextFileMessageManipulator removeRespChanges = new TextFileMessageManipulator("RemoveRespondChangeLog",
                "RespondChangeLog", false, false);
        new FileReceiver(clientDispatcher, removeRespChanges);
        FileMessageManipulator removeStructRestore = new FileMessageManipulator("RemovePerformStructuredFileBackup",
                "PerformStructuredFileBackup", true, true);
        new FileTransmitter(clientDispatcher, removeStructRestore, maxBytesPerChunk).includeForwardedMsg();
        // Uses the same names and "chm" value as the server's sendFileUpdate, with false, false
        // because this side receives.
        FileMessageManipulator receiveFileUpdate = new FileMessageManipulator("RemoveSendFileUpdate",
                "SendFileUpdate", "chm", false, false);
        new FileReceiver(clientDispatcher, receiveFileUpdate);
    }

    /**
     * The tracker opens on "StartCompoundEdit", which the core also uses as a bundling start
     * message. It closes on "RespondCompoundEditComplete", and "CompoundEditProgress" is passed as
     * the third name; the single-element arrays 0 and 100 go into the update configuration as
     * given.
     */
    public void initFeedback(Dispatcher clientDispatcher) {
        new FeedbackTracker(clientDispatcher, "StartCompoundEdit", "RespondCompoundEditComplete",
                "CompoundEditProgress", "Compound edit", FeedbackTracker.generateUpdateConfiguration(new Integer[]{0}, new Integer[]{100}));
    }

}
