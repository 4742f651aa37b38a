/*
 * Saves and restores the live change-tracking log as named .txt files under
 * change_tracking//saved_db_change_logs//. An inner Messenger, registered with the core dispatcher
 * at construction, turns save and load messages that carry a file name into a copy of the live log
 * out to that file, or a copy back in. Loading also resets the tracker and can replay each stored
 * line through it. Both operations end by dispatching a done message.
 */
package com.drarator.aurora.util.tracking.io.database;

import com.google.common.io.Files;
import com.drarator.aurora.messaging.AuroraMessage;
import com.drarator.aurora.messaging.MessagingFacade;
import com.drarator.aurora.messaging.Subscriber;
import com.drarator.aurora.util.tracking.ChangeTracker;
import com.drarator.aurora.util.tracking.events.EventReader;
import com.drarator.aurora.util.tracking.events.TrackableEvent;
import com.drarator.aurora.util.tracking.io.ChangeLogReader;
import com.drarator.aurora.util.tracking.io.LogFileIntegrator;

import java.io.File;

/**
 * Loads previous database change logs and saves the current one
 *
 */
public class DbChangeLogFileIntegrator extends LogFileIntegrator {
   public static final String DB_LOG_DIR= "saved_db_change_logs//";
   public static final String DB_LOG_PATH= "change_tracking//saved_db_change_logs//";
   
   public static final String LOAD_DB_CHANGE_LOG_MSG= "LoadDbChangeLog";
   public static final String SAVE_DB_CHANGE_LOG_MSG= "SaveDbChangeLog";
   public static final String DB_FILE_NAME_PARAM= "filename";
   public static final String DONE_LOADING_MSG= "doneLoadingChangeLog";
   public static final String DONE_SAVING_MSG= "doneSavingChangeLog";
   
   private EventReader _reader;
   
   public DbChangeLogFileIntegrator(ChangeTracker changeTracker) {
      this(changeTracker, new EventReader());
   }
   
   public DbChangeLogFileIntegrator(ChangeTracker changeTracker, EventReader reader) {
      super(changeTracker);
      _reader= reader;
      // The Messenger subscribes itself in its own constructor, so no reference is kept here.
      new Messenger();
   }
   
   /*------------------------------* Saving *------------------------------*/
   
   protected void saveDbChangeLog(String targetFileName) {
      // Creates the log directory if needed, then copies the live log, whose name comes from the
      // inherited closeLogAndGetName, to the target path.
      targetFileName= getAndCheckFullTargetPath(targetFileName);
      String logFile= closeLogAndGetName();
      copyLog(logFile,targetFileName);
      MessagingFacade.coreDispatcher().acceptMsg(
            new AuroraMessage(DONE_SAVING_MSG));
   }
   
   /*------------------------------* Loading *------------------------------*/
   
   protected void loadDbChangeLog(String targetFileName) {
      String logFile= closeLogAndGetName();
      // The tracker is reset before the saved file is checked, so even a missing file leaves the
      // tracker empty.
      _changeTracker.reset();
      targetFileName= getAndCheckFullTargetPath(targetFileName);
      if (!(new File(targetFileName).exists())) {
         // With nothing to restore, append is switched off so the live log is written fresh, and
         // DONE_LOADING_MSG is still sent.
         _changeTracker.getChangeLogWriter().setFileAppend(false);
         System.out.println("No DB change log to load");
         MessagingFacade.coreDispatcher().acceptMsg(
               new AuroraMessage(DONE_LOADING_MSG));
         return;
      }
      
      // Overwrites the live log with the saved one, and append is then switched on so new events
      // extend the restored history.
      copyLog(targetFileName,logFile);
      
      _changeTracker.getChangeLogWriter().setFileAppend(true); // Previous events are loaded
      // Replays each restored line so that the tracker's interested parties see the loaded events.
      if (UPDATE_GUI) {
         ChangeLogReader logReader= new ChangeLogReader(logFile);
         logReader.readEvents(new GuiDumpLineAction());
         logReader.closeLogFile();
      }
      System.out.println("Done loading DB change log");
      MessagingFacade.coreDispatcher().acceptMsg(
            new AuroraMessage(DONE_LOADING_MSG));
   }
   
   /*------------------------------* Util *------------------------------*/
   
   protected void copyLog(String origin, String dest) {
      // Errors are printed and swallowed, so the caller still sends its done message even when
      // nothing was copied. Guava's Files.copy replaces the destination's contents.
      try {
         File sourceFile = new File(origin);
         File destFile = new File(dest);
         if(!destFile.exists()) {
            destFile.createNewFile();
         }
         Files.copy(sourceFile, destFile);
      } catch (Exception e) { //on error
         e.printStackTrace();
      }
   }
   
   protected String getAndCheckFullTargetPath(String targetFileName) {
      File dir= new File(DB_LOG_PATH);
      if (!dir.exists()) {
         dir.mkdirs(); // create the directory if it does not yet exist
      }
      return getFullPath(targetFileName);
   }
   
   /**
    * For example, "run1" gives "change_tracking//saved_db_change_logs//run1.txt".
    */
   protected static String getFullPath(String filename) {
      return DB_LOG_PATH+filename+".txt";
   }
   
   /*------------------------------* The action for line dumping *------------------------------*/

   protected class GuiDumpLineAction extends ChangeLogReader.LineAction {
      @Override
      public void addLine(String line) {
         // Lines that do not parse into an event come back null and are skipped.
         TrackableEvent event= _reader.initFromFileString(line);
         if (event != null) {
            _changeTracker.sendChangeToInterestedParties(event);
         }
      }
   }
   
   /*------------------------------* Messaging *------------------------------*/
   
   protected class Messenger implements Subscriber {      
      public Messenger() {
         subscribe();
      }
      
      protected void subscribe() {
         MessagingFacade.coreDispatcher().subscribe(this, LOAD_DB_CHANGE_LOG_MSG);
         // Both message names share this one handler, which tells them apart by name in
         // receiveMsg.
         MessagingFacade.coreDispatcher().subscribe(this, SAVE_DB_CHANGE_LOG_MSG, 0);
      }
      
      @Override
      public boolean receiveMsg(AuroraMessage msg) {
         String msgName= msg.getMsgName();
         String filename= (String)msg.getField(DB_FILE_NAME_PARAM);
         // A message without a file name is reported and passed on with nothing done. True is
         // returned in every case, so other subscribers still receive the message.
         if (filename == null) {
            System.out.println(
                  "WARNING: could not "+msgName+" for unspecified file");
            return true;
         }
         if (LOAD_DB_CHANGE_LOG_MSG.equals(msgName)) {
            System.out.println("Loading DB change log");
            loadDbChangeLog(filename);
         }
         else if (SAVE_DB_CHANGE_LOG_MSG.equals(msgName)) {
            saveDbChangeLog(filename);
         }
         return true;
      }
   }
}
