/*
 * Implements the database interface on the client by turning each call into an AuroraMessage sent
 * over the request-handler link and, for most calls, waiting through a DatabaseMessagingHelper for
 * a typed reply field. Query methods treat a null reply value as failure and route it to
 * handleFailedRequest, which rethrows the helper's exception or a time-out exception. Lock methods
 * map a null reply to false instead. The constructor subscribes handlers that republish
 * delete-model replies and show database errors from either link in a Swing dialog.
 */
package com.drarator.aurora.database;

import com.drarator.aurora.CoreFacade;
import com.drarator.aurora.exceptionhandling.CentralExceptionHandler;
import com.drarator.aurora.messaging.AuroraMessage;
import com.drarator.aurora.messaging.CommunicationLink;
import com.drarator.aurora.messaging.SingleVMLink;
import com.drarator.aurora.messaging.Subscriber;
import com.drarator.aurora.ui.logic.GuiFacade;
import com.drarator.aurora.util.AuroraUtil;
import com.drarator.aurora.util.eventlog.EventLogger;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The class that implements the DatabaseInterface by forwarding requests
 * as messages over the RequestHandler link.
 */
public class DatabaseInterfaceDelegator extends DatabaseInterface {
    //----------------------- Static Fields -----------------------//
    private static final Logger LOGGER = LoggerFactory.getLogger(DatabaseInterfaceDelegator.class);

    /** Error messages that indicate a problem with the database server itself;
     *  the displayed error gets an extra note for these. */
    protected static final String[] DB_SERVER_ERRORS = {
        "scrollable result sets are not enabled"
    };

    /**
     * Public so callers can recognise a time-out by comparing an exception's message with this
     * text.
     */
    public static final String TIMED_OUT_MESSAGE = "Timed out waiting for response from server";
    /**
     * Ten thousand, handed to every helper built by createMessagingHelper as its time-out.
     */
    private static final long TIME_OUT = 10 * 1000;

    //----------------------- Member Fields -----------------------//
    /** The link with the RequestHandler */
    private final CommunicationLink _requestHandlerLink;

    /**
     * Used by handleFailedRequest to record time-outs. Protected, so subclasses may replace it.
     */
    protected EventLogger                  _eventLogger;

    //----------------------- Member Methods -----------------------//

    public DatabaseInterfaceDelegator(CommunicationLink requestHandler, CommunicationLink server) {
        // The server link and the client exception handler go to the superclass; the server link
        // is reachable there as _oppositeCoreLink, which clientSubscribe also uses.
        super(server, CentralExceptionHandler.getInstance(CentralExceptionHandler.AppSystem.CLIENT));
        _requestHandlerLink = requestHandler;
        _eventLogger = EventLogger.getEventLogger();
        // Runs from the constructor, so any override of clientSubscribe executes before a subclass
        // constructor body has set that subclass's fields.
        clientSubscribe();
    }

    /**
     * Unlike the DB methods below, a missing reply is not converted into an exception; the caller
     * gets null and must check it.
     */
    public Map<String, Object> tryConnectToDB() {
        AuroraMessage dbAvailMsg = new AuroraMessage("isDbAvailMsg");
        dbAvailMsg.setField("translated", true);
        DatabaseMessagingHelper<Map<String, Object>> messagingHelper =
            createMessagingHelper("replyIsDbAvailMsg", "db_access_info");
        Map<String, Object> dbAvailInfo = messagingHelper.sendMessage(dbAvailMsg);
        if (dbAvailInfo == null)
            return null;
        return dbAvailInfo;
    }


    /**
     * Sets up whatever handling required by the client on DB messages.
     */
    protected void clientSubscribe() {
        // With no request-handler link, nothing is subscribed, including the error handler on
        // _oppositeCoreLink.
        if (_requestHandlerLink == null)
            return;

        // deleteModel sends without waiting, so its reply reaches listeners only through this
        // republishing subscriber.
        _requestHandlerLink.subscribe(new Subscriber() {
            @Override
            public boolean receiveMsg(AuroraMessage msg) {
                publishMessage(msg);
                return true;
            }
        }, "replyDeleteModelMsg");

        // One handler instance serves both links, so error messages arriving on either one follow
        // the same conversationId rule in GeneralErrorHandler.
        GeneralErrorHandler eh = new GeneralErrorHandler();
        _requestHandlerLink.subscribe(eh, "databaseErrorMsg");
        _oppositeCoreLink.subscribe(eh, "databaseErrorMsg");
    }

    /** Handles a database error message, recording and displaying it unless
     *  displayImmediately is false.
     */
    protected void handleError(AuroraMessage msg) {
        Exception ex = (Exception) msg.getField("exception");
        Boolean displayImmediately = (Boolean) msg.getField("displayImmediately");
        // A message without the flag is treated as wanting immediate display. When the flag is
        // false, the error is neither logged nor printed here.
        if (displayImmediately == null)
            displayImmediately = true;
        System.out.println("DID: Received Database error msg");
        if (displayImmediately)
            recordAndDisplayDatabaseError(ex);
    }

    public void recordAndDisplayDatabaseError(Exception ex) {
        // The LOGGER entry is skipped when the link is a SingleVMLink. The stack traces below are
        // printed in every case.
        if (!(_requestHandlerLink instanceof SingleVMLink)) {
            LOGGER.error("Unexpected exception", ex);
        }
        ex.printStackTrace();
        if (ex.getCause() != null) ex.getCause().printStackTrace();
        StringBuilder sb = new StringBuilder("Database error");
        String exMsg = ex.getMessage();
        if (exMsg != null) {
            // truncate the length of the display
            final int MAX_MSG_LENGTH = 100;
            // Example: a 150-character message keeps its first 100 characters and gets "..."
            // appended, giving 103 characters in the dialog.
            if (exMsg.length() > MAX_MSG_LENGTH) {
                exMsg = exMsg.substring(0, MAX_MSG_LENGTH);
                exMsg += "...";
            }
            sb.append(": ").append(exMsg);
        }
        sb.append("\nRefer to console or logs for more info.");
        // The comparison uses the possibly truncated message and needs exact equality, so a longer
        // message that merely contains a listed phrase gets no note. A null message matches
        // nothing.
        for (String errorMsg : DB_SERVER_ERRORS) {
            if (errorMsg.equals(exMsg)) {
                sb.append("\nNOTE: This type of error is most likely caused by a problem with the database server.");
                sb.append("\nPlease alert the person in charge of the database.");
                break;
            }
        }
        displayError(sb.toString());
    }

    protected void displayError(String msg) {
        final JFrame mainWindow = GuiFacade.getMainWindow();
        // Without a main window, the error is not shown at all. Otherwise the dialog is queued on
        // the Swing event thread, so this method returns before the user dismisses it.
        if (mainWindow != null) {
            SwingUtilities.invokeLater(new Runnable() {
                @Override
                public void run() {
                    JOptionPane.showMessageDialog(mainWindow, msg, "Error", JOptionPane.ERROR_MESSAGE);
                }
            });
        }
    }

    //----------------------- Internal utilities -----------------------//

    private <T> DatabaseMessagingHelper<T> createMessagingHelper(String replyMessageType, String replyMessageField) {
        // Each call builds a fresh helper, so time-out and exception state never carry over
        // between requests. The helper reads its result from replyMessageField of the first reply
        // of replyMessageType.
        return new DatabaseMessagingHelper<T>(_requestHandlerLink, replyMessageType, replyMessageField, TIME_OUT, this);
    }

    /** *Throws* an exception indicating failure to comms message */
    private void handleFailedRequest(DatabaseMessagingHelper<?> messageHelper) throws Exception {
        // A stored exception takes priority over a time-out. If neither is set, the method returns
        // normally and the caller passes its null result on.
        if (messageHelper.getException() != null) {
            throw messageHelper.getException();
        }
        else if (messageHelper.isTimedOut()) {
            // The time-out is recorded in the event log before the exception is thrown, naming the
            // reply type that never arrived.
            _eventLogger.logEvent(2, CoreFacade.getEnvironment(), 4101,
                    String.format("Timed out waiting for %s", messageHelper.getResponseMessageType()));
            throw new Exception(TIMED_OUT_MESSAGE);
        }
    }

    //----------------------- DB Methods -----------------------//

    @Override
    public Long saveModelInfo(ModelInfo info) throws Exception {

        AuroraMessage saveMessage = new AuroraMessage("saveModelInfoMsg");
        saveMessage.setField("info", info);
        saveMessage.setField("translated", true);
        DatabaseMessagingHelper<Long> messageHelper = createMessagingHelper("replySaveModelInfoMsg", "id");
        Long id = messageHelper.sendMessage(saveMessage);
        // A null id is only a failure signal. If the helper recorded neither an exception nor a
        // time-out, null is returned to the caller.
        if (id == null) {
            handleFailedRequest(messageHelper);
        }
        return id;
    }

    public void deleteModel(long id, String username) {
        Map<String, Object> data = new HashMap<String, Object>();
        data.put("id", id);
        data.put("username", username);
        AuroraMessage msg = new AuroraMessage("deleteModelMsg", data);
        msg.setField("translated", true);
        // Fire-and-forget: no helper is created, so no time-out or exception is reported to the
        // caller.
        _requestHandlerLink.sendOutgoingMessage(msg);
    }

    @Override
    public List<ModelInfo> getKnownModels() throws Exception {
        AuroraMessage modelsMessage = new AuroraMessage("getKnownModelsMsg");
        modelsMessage.setField("translated", true);
        DatabaseMessagingHelper<List<ModelInfo>> messagingHelper =
            createMessagingHelper("replyGetKnownModelsMsg", "models");
        List<ModelInfo> modelInfos = messagingHelper.sendMessage(modelsMessage);
        if (modelInfos == null) {
            handleFailedRequest(messagingHelper);
        }
        return modelInfos;
    }

    @Override
    public void refreshKnownModels() {
        AuroraMessage modelsMessage = new AuroraMessage("refreshKnownModelsMsg");
        modelsMessage.setField("translated", true);
        DatabaseMessagingHelper<List<ModelInfo>> messagingHelper =
            createMessagingHelper("replyRefreshKnownModelsMsg", "models");
        // The reply list is discarded, and failures are not passed to handleFailedRequest, so this
        // method never throws from a failed reply.
        messagingHelper.sendMessage(modelsMessage);
    }

    @Override
    public List<ModelInfo> getAssociatedModels(String controlStation, String lineNumber, String status, String type) throws Exception {
        AuroraMessage modelsMessage = new AuroraMessage("getAssociatedModelsMsg");

        // A null or empty control station counts as valid. Otherwise it must be an integer.
        boolean validCs = (controlStation == null || controlStation.equals(""));
        if (!validCs) validCs = AuroraUtil.isInteger(controlStation);
        // The request is skipped only when both checks fail. Example: ("abc", "x") logs a warning
        // with the current stack and returns an empty list, while ("", "x") or ("abc", "7") are
        // still sent.
        if (!AuroraUtil.isInteger(lineNumber) && !validCs) {
            System.out.println("WARNING: Trying to look up non-integer cs/ln " + controlStation + ", "
                               + lineNumber);
            System.out.println(AuroraUtil.getStackTraceString("\t"));
            System.out.flush();
            return Collections.emptyList();
        }

        modelsMessage.setField("controlStation", controlStation);
        modelsMessage.setField("lineNumber", lineNumber);
        modelsMessage.setField("status", status);
        modelsMessage.setField("type", type);
        modelsMessage.setField("translated", true);
        DatabaseMessagingHelper<List<ModelInfo>> messagingHelper =
            createMessagingHelper("replyGetAssociatedModelsMsg", "infos");

        List<ModelInfo> infos = messagingHelper.sendMessage(modelsMessage);
        if (infos == null) {
            handleFailedRequest(messagingHelper);
        }
        return infos;
    }

    @Override
    public boolean permissionToOverwrite(String username, long modelID) throws Exception {
        AuroraMessage permissionMessage = new AuroraMessage("permissionToOverwriteMsg");
        permissionMessage.setField("username", username);
        permissionMessage.setField("id", modelID);
        permissionMessage.setField("translated", true);
        DatabaseMessagingHelper<Boolean> messagingHelper =
            createMessagingHelper("replyPermissionToOverwriteMsg", "permission");
        Boolean permission = messagingHelper.sendMessage(permissionMessage);
        if (permission == null) {
            handleFailedRequest(messagingHelper);
        }
        // If handleFailedRequest returns without throwing, a missing reply is read as no
        // permission.
        return permission == null ? false : permission;
    }

    @Override
    public ModelInfo getModelInfoForName(String name) throws Exception {
        AuroraMessage infoMessage = new AuroraMessage("getInfoForNameMsg");
        infoMessage.setField("name", name);
        infoMessage.setField("translated", true);
        DatabaseMessagingHelper<ModelInfo> messagingHelper = createMessagingHelper("replyGetInfoForNameMsg", "info");
        ModelInfo info = messagingHelper.sendMessage(infoMessage);
        if (info == null) {
            // A null reply may also mean the server found no model, which the caller sees as null
            // only when the helper recorded no exception or time-out.
            handleFailedRequest(messagingHelper);
        }
        return info;
    }

    @Override
    public ModelInfo getModelInfoForId(long dbId) throws Exception {
        AuroraMessage infoMessage = new AuroraMessage("getInfoForIdMsg");
        infoMessage.setField("id", dbId);
        infoMessage.setField("translated", true);
        DatabaseMessagingHelper<ModelInfo> messagingHelper = createMessagingHelper("replyGetInfoForIdMsg", "info");
        ModelInfo info = messagingHelper.sendMessage(infoMessage);
        if (info == null) {
            handleFailedRequest(messagingHelper);
        }
        return info;
    }

    @Override
    public List<String> getAssociatedControlStations(String controlStation, String lineNumber) throws Exception {
        AuroraMessage controlStationMessage = new AuroraMessage("getAssociatedControlStationsMsg");
        controlStationMessage.setField("controlStation", controlStation);
        controlStationMessage.setField("lineNumber", lineNumber);
        controlStationMessage.setField("translated", true);
        DatabaseMessagingHelper<List<String>> messagingHelper =
            createMessagingHelper("replyGetAssociatedControlStationsMsg", "infos");
        List<String> infos = messagingHelper.sendMessage(controlStationMessage);
        if (infos == null) {
            handleFailedRequest(messagingHelper);
        }
        return infos;
    }


    @Override
    public boolean acquireLock(String username, String lockKey, boolean writeAccess) {
        AuroraMessage acquireMessage = new AuroraMessage("acquireLockMsg");
        acquireMessage.setField("username", username);
        acquireMessage.setField("lockKey", lockKey);
        acquireMessage.setField("writeAccess", writeAccess);
        acquireMessage.setField("translated", true);
        DatabaseMessagingHelper<Boolean> messagingHelper =
            createMessagingHelper("replyAcquireLockMsg", "success");
        Boolean success = messagingHelper.sendMessage(acquireMessage);
        // Lock failures never throw: an exception, a time-out or a missing reply all come back as
        // false.
        return success == null ? false : success;
    }

    @Override
    public boolean releaseLock(String username, String lockKey, boolean writeAccess) {
        AuroraMessage releaseMessage = new AuroraMessage("releaseLockMsg");
        releaseMessage.setField("username", username);
        releaseMessage.setField("lockKey", lockKey);
        releaseMessage.setField("writeAccess", writeAccess);
        releaseMessage.setField("translated", true);
        DatabaseMessagingHelper<Boolean> messagingHelper =
            createMessagingHelper("replyReleaseLockMsg", "success");
        Boolean success = messagingHelper.sendMessage(releaseMessage);
        // As in acquireLock, any failed exchange reads as an unsuccessful release.
        return success == null ? false : success;
    }

    //--------------------------- INNER CLASSES ---------------------------//
    protected class GeneralErrorHandler implements Subscriber {
        /**
         * Only messages without a conversationId are shown. Messages that carry one are ignored
         * here, and true is returned in both cases.
         */
        @Override
        public boolean receiveMsg(AuroraMessage msg) {
            Object conversationId = msg.getField("conversationId");
            if (conversationId == null)
                DatabaseInterfaceDelegator.this.handleError(msg);
            return true;
        }
    }
}
