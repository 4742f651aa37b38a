/*
 * Requests the list of model files available on a server by sending a GET_MODEL_LIST message over
 * the link given at construction and waiting for the REPLY_GET_MODEL_LIST reply. Construction also
 * registers this object with the application menu bar when that bar is a SchedulingMenuBar.
 * getAvailableModels builds the request and hands the send and wait to a NetworkedMessagingHelper
 * bounded by TIME_OUT. A null result becomes a rethrown exception or a timeout exception.
 * RichFileInfo is the serializable entry carried back in the reply's model list field.
 */
package com.drarator.aurora.filing.server;

import com.drarator.aurora.CoreFacade;
import com.drarator.aurora.filing.filer.FileInfo;
import com.drarator.aurora.messaging.AuroraMessage;
import com.drarator.aurora.messaging.CommunicationLink;
import com.drarator.aurora.networking.interaction.NetworkedMessagingHelper;
import com.drarator.aurora.ui.logic.GuiFacade;
import com.drarator.aurora.ui.view.menu.SchedulingMenuBar;
import com.drarator.aurora.util.eventlog.EventLogger;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.util.List;

import javax.swing.JMenuBar;

/**
 * A client-side facade to interaction with a currently active server
 *
 */
public class ServerFileAccessDelegator {
   public static final String SERVER_FILE_MENU_NAME = "Server Files";
   
   /* Message to get a list of available model files */
   public static final String GET_MODEL_LIST = "GetAvailableModelListMsg";
   /**
    * These field names and message types are shared with ServerFileAccessImpl, which reads and
    * writes the same keys, so changing one side alone breaks the exchange.
    */
   public static final String TARGET_DIR_PARAM = "target directory";
   public static final String REPLY_GET_MODEL_LIST = "ReplyGetAvailableModelListMsg";
   public static final String MODEL_LIST_PARAM = "model list";
   public static final String CONVERSATION_ID_FIELD = "conversationId";
   
   /**
    * Message of the exception thrown by handleFailedRequest when the helper reports a timeout.
    */
   public static final String TIMED_OUT_MESSAGE = "Timed out waiting for response from server";
   ///////////////////////
   // Configuration Data
   ///////////////////////
   
   private static final long TIME_OUT = 15 * 1000; // 15 Second Limit
   
   ///////////////////////
   // Data
   ///////////////////////
   
   /* The outgoing link to the request handler */
   private final CommunicationLink _requestHandlerLink;
   
   /* The Event Logger */
   protected EventLogger _eventLogger;
   
   public ServerFileAccessDelegator(CommunicationLink requestHandler) {
      _requestHandlerLink = requestHandler;
      _eventLogger = EventLogger.getEventLogger();
      
      // Called after both fields are set, so the menu is handed a delegator whose link and logger
      // are already assigned.
      initUiAccess();
   }
   
   protected void initUiAccess() {
      JMenuBar menuBar = GuiFacade.getMenuBar();
      // Any other menu bar type, or a null bar, leaves the delegator without a menu entry.
      if (menuBar instanceof SchedulingMenuBar) {
         SchedulingMenuBar schedMenuBar = (SchedulingMenuBar)menuBar;
         schedMenuBar.addServerFileAccessMenu(this);
      }
   }
   
   public List<RichFileInfo> getAvailableModels() throws Exception {
      AuroraMessage modelsMessage = new AuroraMessage(GET_MODEL_LIST);
      
      /*
       * Mark this message as translated
       */
      modelsMessage.setField("translated", true);
      
      /*
       * Where to look for available model files
       */
      modelsMessage.setField(TARGET_DIR_PARAM, "backups");

      // The helper waits for a REPLY_GET_MODEL_LIST message and takes its MODEL_LIST_PARAM field
      // as the result; T is inferred from the assignment.
      NetworkedMessagingHelper<List<RichFileInfo>> messagingHelper = createMessagingHelper(REPLY_GET_MODEL_LIST, MODEL_LIST_PARAM);
      
      List<RichFileInfo> modelInfos = messagingHelper.sendMessage(modelsMessage);
      
      // A null list signals failure; if the helper reports neither an exception nor a timeout,
      // handleFailedRequest returns normally and null reaches the caller.
      if (modelInfos == null) {
         handleFailedRequest(messagingHelper);
      }
      
      return modelInfos;
   }

   private <T> NetworkedMessagingHelper<T> createMessagingHelper(String replyMessageType, String replyMessageField) {
      return new NetworkedMessagingHelper<T>(_requestHandlerLink, replyMessageType, replyMessageField, TIME_OUT, this);
   }
   
   /**
    * An exception recorded by the helper takes precedence and is rethrown as is; only otherwise is
    * a timeout logged with the awaited reply type and turned into a TIMED_OUT_MESSAGE exception.
    */
   private void handleFailedRequest(NetworkedMessagingHelper<?> messageHelper) throws Exception {
      if (messageHelper.getException() != null) {
         throw messageHelper.getException();
      }
      if (messageHelper.isTimedOut()) {
         _eventLogger.logEvent(2, CoreFacade.getEnvironment(), 
               4101, 
               String.format("Timed out waiting for %s", messageHelper.getResponseMessageType()));
         throw new Exception (TIMED_OUT_MESSAGE);
      }
   }
   
   
   /**
    * Entry in the model list sent from server to client; writeExternal and readExternal must keep
    * the same field order: display name, server-side path, then FileInfo.
    */
   public static class RichFileInfo  implements Externalizable {
      private static final long serialVersionUID = -6338782645601119075L;

      protected String _displayName;
      
      protected String _serverSidePath;
      
      protected FileInfo _fileInfo;
      
      /**
       * Required to fulfill {@link Externalizable} contract. 
       */
      public RichFileInfo() {
      }

      public RichFileInfo(String displayName, String serverSidePath, FileInfo fileInfo) {
         _displayName = displayName;
         _serverSidePath = serverSidePath;
         _fileInfo = fileInfo;
      }
      
      @Override
      public void writeExternal(ObjectOutput out) throws IOException {
         out.writeObject(_displayName);
         out.writeObject(_serverSidePath);
         out.writeObject(_fileInfo);
      }

      @Override
      public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
         _displayName = (String)in.readObject();
         _serverSidePath = (String)in.readObject();
         _fileInfo = (FileInfo)in.readObject();
      }
      
      @Override
      public String toString() {
         // A null display name is rendered as the text null instead of throwing, and the three
         // fields are separated by tabs.
         return new StringBuilder(String.valueOf(_displayName))
         .append("\t").append(_serverSidePath)
         .append("\t").append(_fileInfo).toString();
      }
   }
}
