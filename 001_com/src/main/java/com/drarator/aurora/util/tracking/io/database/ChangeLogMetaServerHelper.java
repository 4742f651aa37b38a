/*
 * Relays database change logs between this process and the MetaServer over a CommunicationLink.
 * The constructor hooks two dispatcher messages. A save request causes the named log file to be
 * read and pushed to the MetaServer, while the local save still goes ahead. A load request is held
 * back and turned into a request to the MetaServer, and it is re-dispatched only after the reply's
 * bytes have been handled. A marker field on the intercepted message lets its second pass reach
 * the local handlers instead of being caught again.
 */
package com.drarator.aurora.util.tracking.io.database;

import com.drarator.aurora.filing.filer.networked.FileReceiver;
import com.drarator.aurora.filing.filer.networked.FileTransmitter;
import com.drarator.aurora.messaging.AuroraMessage;
import com.drarator.aurora.messaging.CommunicationLink;
import com.drarator.aurora.messaging.Dispatcher;
import com.drarator.aurora.messaging.MessageCallbackHelper;
import com.drarator.aurora.messaging.MessagingFacade;
import com.drarator.aurora.messaging.Subscriber;
import com.drarator.aurora.util.Callback;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import java.io.File;
import java.io.IOException;

/**
 * Handles sending and receiving DB change logs to/from the MetaServer
 *
 */
public class ChangeLogMetaServerHelper {

   private static final String FORWARDED_TO_MS= "forwarded to metaserver";
   private static final Logger LOGGER= LoggerFactory.getLogger(ChangeLogMetaServerHelper.class);
   public static final String MS_SAVE_CHANGE_LOG_MSG= "msSaveChangeLogMsg";
   public static final String MS_REQUEST_CHANGE_LOG_MSG= "msRequestChangeLogMsg";
   public static final String MS_REPLY_CHANGE_LOG_MSG= "msReplyChangeLogMsg";
   public static final String DONE_SENDING_CHANGE_LOG_MSG= "doneSendingChangeLog";
   public static final String FILE_BYTES_PARAM= "fileBytes";
   protected static final long TIMEOUT= 1000 * 60;
   
   protected CommunicationLink msLink;
   
   public ChangeLogMetaServerHelper(CommunicationLink msLink, Dispatcher dispatcher) {
      this.msLink= msLink;

      // Load requests are redirected to the MetaServer
      dispatcher.subscribe(new Subscriber() {
         @Override
         public boolean receiveMsg(AuroraMessage msg) {
            // This is the second pass: receiveLogFromMS re-dispatches the same message with this
            // flag set, so returning true lets it reach the local loader. Without the flag, the
            // message would be forwarded again and again.
            Boolean forwarded= (Boolean) msg.getField(FORWARDED_TO_MS);
            if (Boolean.TRUE.equals(forwarded)) return true;
            msg.setField(FORWARDED_TO_MS, Boolean.TRUE); // mark that this is forwarded
            requestLogFromMS(msg);
            return false; // DO NOT let the local DB also load the log
         }         
      }, DbChangeLogFileIntegrator.LOAD_DB_CHANGE_LOG_MSG, 0);

      dispatcher.subscribe(new Subscriber() {
         @Override
         public boolean receiveMsg(AuroraMessage msg) {
            String filename= (String)msg.getField(DbChangeLogFileIntegrator.DB_FILE_NAME_PARAM);
            // Reads whatever file exists at getFullPath(filename) when the message reaches this
            // subscriber; for example, "run1" gives
            // change_tracking//saved_db_change_logs//run1.txt.
            sendLogToMS(filename);
            return true; // let the DB save the log
         }         
      }, DbChangeLogFileIntegrator.SAVE_DB_CHANGE_LOG_MSG); 
   }
   
   protected void sendLogToMS(String filename) {
      byte[] fileBytes= FileTransmitter.convertFileToBytes(
            DbChangeLogFileIntegrator.getFullPath(filename));
      // A file that cannot be read yields null, and then only a warning is logged and nothing goes
      // to the MetaServer.
      if (fileBytes == null) {
         LOGGER.warn("ChangeLogMetaServerHelper failed to send the log file to the MetaServer");
      }
      else {
         AuroraMessage saveMsg= new AuroraMessage(MS_SAVE_CHANGE_LOG_MSG);
         saveMsg.setField(DbChangeLogFileIntegrator.DB_FILE_NAME_PARAM, filename);
         saveMsg.setField(FILE_BYTES_PARAM, fileBytes);
         msLink.sendOutgoingMessage(saveMsg);
      }
      // Sent whether or not the upload happened, so anything waiting for the send is released in
      // both cases.
      MessagingFacade.coreDispatcher().acceptMsg(
            new AuroraMessage(DONE_SENDING_CHANGE_LOG_MSG));
   }
   
   protected void requestLogFromMS(final AuroraMessage interceptedMsg) {
      String filename= (String) interceptedMsg.getField(DbChangeLogFileIntegrator.DB_FILE_NAME_PARAM);
      AuroraMessage requestMsg= new AuroraMessage(MS_REQUEST_CHANGE_LOG_MSG);
      requestMsg.setField(DbChangeLogFileIntegrator.DB_FILE_NAME_PARAM, filename);
      
      // Only a non-null reply continues the load, so on a null reply the intercepted message is
      // not re-dispatched. The file name is taken from the reply, not from the request.
      Callback<AuroraMessage> callback= new Callback<AuroraMessage>() {
         @Override public void callback(AuroraMessage replyMsg) {
            if (replyMsg != null) {
               byte[] fileBytes= (byte[]) replyMsg.getField(FILE_BYTES_PARAM);
               String filename= (String) replyMsg.getField(DbChangeLogFileIntegrator.DB_FILE_NAME_PARAM);
               receiveLogFromMS(fileBytes, filename, interceptedMsg);
            }
         }
      };
      
      MessageCallbackHelper messenger= new MessageCallbackHelper(msLink.asPubSub(), MS_REPLY_CHANGE_LOG_MSG, callback);
      messenger.sendMessage(requestMsg); 
   }
   
   /**
    * Writes the bytes into the local log directory only when they are present and the path stays
    * inside it. The intercepted load request, which now carries the forwarded flag, is
    * re-dispatched in every case, so the local loader runs even when nothing was written.
    */
   protected void receiveLogFromMS(byte[] fileBytes, String filename, AuroraMessage interceptedMsg) {
      if (fileBytes == null) {
         LOGGER.info("No change log found for this file");
      }
      else {
         String fullPath= DbChangeLogFileIntegrator.getFullPath(filename);
         if (!isInsideLogDir(fullPath)) {
            LOGGER.warn("ChangeLogMetaServerHelper received a change log name outside the log directory");
         }
         else {
            boolean success= FileReceiver.convertBytesToFile(fileBytes, fullPath);
            if (!success) {
               LOGGER.warn("ChangeLogMetaServerHelper failed to save the change log locally");
            }
         }
      }
      
      // pass the intercepted load request on to the local handlers
      MessagingFacade.coreDispatcher().acceptMsg(interceptedMsg);
   }
   
   /**
    * Both paths are resolved canonically, so "." and ".." segments are removed; for example, the
    * name "../x" resolves to change_tracking/x.txt, which lies outside the base and is rejected.
    * Path.startsWith compares whole name elements, so a sibling such as saved_db_change_logs2 does
    * not match. The base itself and any IOException also give false.
    */
   private static boolean isInsideLogDir(String path) {
      try {
         File base= new File(DbChangeLogFileIntegrator.DB_LOG_PATH).getCanonicalFile();
         File target= new File(path).getCanonicalFile();
         return !target.equals(base) && target.toPath().startsWith(base.toPath());
      } catch (IOException e) {
         return false;
      }
   }
}
