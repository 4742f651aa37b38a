/*
 * Defines the server-side loader that a concrete subclass fills in. loadLoader resolves a class by
 * name through the thread's context class loader, builds it with its public no-argument
 * constructor and casts it to this type, turning each reflective failure into an EngineException
 * that names the class. The subclass then creates the engine interface, domain model, session
 * manager and database interface from a ConfigObject, and the last two also get communication
 * links. networkedVersionPrep registers file-transfer handlers on the server Dispatcher that
 * mirror the ones AuroraLoaderUI registers on the client: where one side transmits a message pair,
 * the other receives it.
 */
package com.drarator.aurora;

import com.drarator.aurora.database.DatabaseInterface;
import com.drarator.aurora.engine.EngineException;
import com.drarator.aurora.engine.EngineInterface;
import com.drarator.aurora.filing.filer.networked.CompleteLoadConverter;
import com.drarator.aurora.filing.filer.networked.FileMessageManipulator;
import com.drarator.aurora.filing.filer.networked.FileReceiver;
import com.drarator.aurora.filing.filer.networked.FileTransmitter;
import com.drarator.aurora.filing.filer.networked.FileUpdateChecker;
import com.drarator.aurora.filing.filer.networked.LoadFileMessageManipulator;
import com.drarator.aurora.filing.filer.networked.SaveFileMessageManipulator;
import com.drarator.aurora.filing.filer.networked.TextFileMessageManipulator;
import com.drarator.aurora.messaging.CommunicationLink;
import com.drarator.aurora.messaging.Dispatcher;
import com.drarator.aurora.model.DomainException;
import com.drarator.aurora.model.DomainModel;
import com.drarator.aurora.networking.server.ServerSessionManager;
import com.drarator.aurora.util.ConfigObject;

import java.lang.reflect.InvocationTargetException;

public abstract class AuroraLoaderCore  {

    /**
     * This is a compile-time constant, so isReleaseMode returns true in this build without reading
     * any configuration.
     */
    private static final boolean RELEASE_MODE = true;

    public static boolean isReleaseMode() {
        return RELEASE_MODE;
    }

    public static AuroraLoaderCore loadLoader(String loaderClass) throws AuroraException {
        try  {
            // The context class loader is used instead of this class's own loader, so a loader
            // class that only the thread's context loader can see is still found.
            ClassLoader loader = Thread.currentThread().getContextClassLoader();
            return loadLoader( loader.loadClass( loaderClass ) );
        } catch( ClassNotFoundException cnfe ) {
            throw new EngineException(  "Unable to find class " + loaderClass );
        }
    }

    public static AuroraLoaderCore loadLoader(Class<?> loaderClass) throws AuroraException {
        AuroraLoaderCore ogmaLoaderServer;
        try  {
            // getConstructor only finds a public no-argument constructor. If the class does not
            // extend AuroraLoaderCore, the cast throws ClassCastException, and none of the catch
            // blocks below handle it.
            ogmaLoaderServer = (AuroraLoaderCore) loaderClass.getConstructor().newInstance();
        } catch( InstantiationException ie ) {
            throw new EngineException(  "Unable to instantiate class " + loaderClass );
        } catch( IllegalAccessException iae ) {
            throw new EngineException(  "Unable to access class " + loaderClass );
        } catch (InvocationTargetException ite) {
            // This is raised when the constructor itself throws. The new message names only the
            // class and does not include the constructor's exception.
            throw new EngineException(  "Received an InvocationTargetException trying to instantiate class " + loaderClass );
        } catch( NoSuchMethodException nsme ) {
            throw new EngineException(  "No default constructor to instantiate class " + loaderClass );
        }
        return ogmaLoaderServer;
    }



    public abstract void initialize(ConfigObject config);

    public abstract EngineInterface initBaseAppInterface(ConfigObject config) throws EngineException;

    public abstract DomainModel initDomainModel(ConfigObject config) throws DomainException;

    public abstract ServerSessionManager initSessionManager(ConfigObject config, CommunicationLink link);

    public abstract DatabaseInterface initDatabaseInterface(ConfigObject config, CommunicationLink link, CommunicationLink dbTransferLink, CommunicationLink endpointLink, boolean distributedDB);

    /**
     * Each handler is built only for what its constructor does with serverDispatcher, and no
     * reference to it is kept. Receivers get manipulators built with false, false and transmitters
     * get true, true, which is the reverse of the client setup. A file message added here
     * therefore needs the opposite handler in AuroraLoaderUI.networkedVersionPrep.
     */
    public void networkedVersionPrep(Dispatcher serverDispatcher) {
        new FileReceiver(serverDispatcher, new LoadFileMessageManipulator(false, false));
        new CompleteLoadConverter(serverDispatcher);
        new FileTransmitter(serverDispatcher, new SaveFileMessageManipulator(true, true));

        FileMessageManipulator removeSendCompare = new FileMessageManipulator("RemoveSendFileComparisonMessage",
                "SendFileComparisonMessage", false, false);
        new FileReceiver(serverDispatcher, removeSendCompare);
        FileMessageManipulator removeQueueCompare = new FileMessageManipulator("RemoveQueueFileComparisonSourceMsg",
                "QueueFileComparisonSourceMsg", false, false);
        new FileReceiver(serverDispatcher, removeQueueCompare);
        TextFileMessageManipulator removeRespChanges = new TextFileMessageManipulator("RemoveRespondChangeLog",
                "RespondChangeLog", true, true);
        new FileTransmitter(serverDispatcher, removeRespChanges).includeForwardedMsg();
        FileMessageManipulator removeStructRestore = new FileMessageManipulator("RemovePerformStructuredFileBackup",
                "PerformStructuredFileBackup", false, false);
        new FileReceiver(serverDispatcher, removeStructRestore);
        // Unlike the other handlers, FileUpdateChecker gets only the dispatcher, and the client
        // side registers no counterpart to it.
        new FileUpdateChecker(serverDispatcher);
        // This is the only manipulator in the method given the extra "chm" argument; the client's
        // receiving manipulator for the same message pair passes the same value.
        FileMessageManipulator sendFileUpdate = new FileMessageManipulator("RemoveSendFileUpdate",
                "SendFileUpdate", "chm", true, true);
        new FileTransmitter(serverDispatcher, sendFileUpdate).includeForwardedMsg();
    }

}
