package com.drarator.aurora.ui.limitations;

import java.awt.Component;
import java.io.File;
import java.io.IOException;
import java.security.GeneralSecurityException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import javax.swing.JOptionPane;

import net.sf.mpxj.Task;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Everything to do with limiting the 'Viewer's capabilities. It imposes things 
 * like max number of uses, max file size, and an expiration date. This is separate
 * from its limitations file conduit because this one deals with the UI specifically -
 * unlike the conduit.
 *
 */
public class AuroraViewerLimiter {
   private static final Logger LOGGER = LoggerFactory.getLogger(AuroraViewerLimiter.class);

   // How early before the expiration date the viewer starts warning the user
   // that the viewer is nearing its expiration
   private static final int EXPIRATION_DATE_BUFFER_DAYS = 7;
   // Same as above but for warning on the number of uses
   private static final Integer MAX_USES_BUFFER = 10;
   
   /**
    * Null until reloadConfig succeeds; every method below except canCheckExpirationDate and
    * showAuroraViewerValidationError dereferences it, so they must only run after a successful
    * reload.
    */
   private static AuroraViewerLimitations _limitations;
   
   // The IDs of the activities that have been imported.
   private static List<Integer> _importedActivityIds = new ArrayList<>();
   // The number of activities that have been seen. Of course, this value may differ
   // from the size of _importedActivityIds because this value counts the activities
   // that weren't imported.
   private static Integer _activitiesCount = 0;
   
   /**
    * Returns true only if there's current limitations information cached. If not,
    * for the user to be able to check expiration the user must first call reloadConfig.
    * If it's unable to find it then it'll show an error dialog. Once that's resolved
    * you can call reloadConfig again.
    */
   public static boolean canCheckExpirationDate() {
      // Only tells whether a reload has succeeded; it says nothing about whether the cached date
      // has passed.
      if (_limitations != null) {
         return true;
      }
      
      return false;
   }
   
   /**
    * Checks if this application is beyond its expiration date. If it's close (within
    * a few days) but not yet beyond the expiry date then it'll show a warning dialog 
    * to the user saying that soon the app will expire. Blocks until the user dismisses
    * the dialog.
    * 
    * @return True if this application is still valid, false if it has already expired.
    */
   public static boolean checkExpirationDate(Component parent) {
      Calendar currentTime = Calendar.getInstance();
      Calendar expirationDate = getExpirationDateAsCalendar();
      
      // Strictly after, so the viewer still counts as valid at the exact expiration instant.
      if (currentTime.after(expirationDate)) {
         JOptionPane.showMessageDialog(parent,
               "This version of the Aurora-Viewer expired on " + getFormattedExpirationDate() + "\n" +
               "Please download a newer version from www.viewer-updates.example",
               "Usage Expired", JOptionPane.ERROR_MESSAGE);
         return false;
      }
      
      // Moves "now" forward by the buffer: with a 7-day buffer, an expiry on the 20th starts
      // warning from just after the 13th. Reuses currentTime, so this must come after the expired
      // check above.
      currentTime.add(Calendar.DAY_OF_MONTH, EXPIRATION_DATE_BUFFER_DAYS);
      if (currentTime.after(expirationDate)) {
         // Only a warning; the method still returns true after this dialog.
         JOptionPane.showMessageDialog(parent,
               "This version of the Aurora-Viewer will expire on " + getFormattedExpirationDate() + "\n" +
               "Please download a newer version from www.viewer-updates.example",
               "Usage Expiring Soon", JOptionPane.ERROR_MESSAGE);
      }
      
      return true;
   }
   
   public static String getFormattedExpirationDate() {
      return LimitationsFileUtils.formatDate(_limitations.getExpirationDate());
   }
   
   /**
    * Checks if the maximum number of uses limitation has been exceeded. If not, 
    * returns true. If it has then a warning dialog will be shown and false returned. 
    */
   public static boolean checkMaxUses(Component parent) {
      int numUses = _limitations.getNumUses();
      int maxUses = _limitations.getMaxUses();
      // Uses >= so that with maxUses 50 the 50th recorded use is already refused; numUses counts
      // uses before this one is added by updateNumUses.
      if (numUses >= maxUses) {
         JOptionPane.showMessageDialog(parent,
               "You've exceeded the maximum number of uses of this Aurora-Viewer application.\n" +
               "Please download a newer version from www.viewer-updates.example",
               "Exceeded Max Uses", JOptionPane.ERROR_MESSAGE);
         return false;
      }
      
      // Warns once numUses reaches maxUses minus 10, for example from 40 of 50. If maxUses is 10
      // or less, this warns on every allowed use.
      if (numUses >= maxUses - MAX_USES_BUFFER) {
         JOptionPane.showMessageDialog(parent,
               "You're nearing the maximum number of uses of this Aurora-Viewer application.\n" +
               "Please download a newer version from www.viewer-updates.example",
               "Nearing Max Uses", JOptionPane.ERROR_MESSAGE);
      }
      
      return true;
   }
   
   /**
    * Increments the number of uses and writes the limitations back to file.
    */
   public static void updateNumUses() {
      // The count is raised in memory first, so it stays raised for this session even when the
      // write below fails. Both failures are only logged, never rethrown.
      _limitations.setNumUses(_limitations.getNumUses() + 1);
      
      try {
         AuroraViewerLimitationsFileConduit.write(_limitations);
      }
      catch (IOException ioe) {
         LOGGER.error("Failed to update Aurora Viewer configs");
      }
      catch (GeneralSecurityException gse) {
         LOGGER.error("Failed to encrypt and update Aurora Viewer configs");
      }
   }
   
   public static int getMaxUses() {
      return _limitations.getMaxUses();
   }
   
   /**
    * Sees if the file specified by "fileName" is of a valid size.
    * 
    * @return True if the file's size has not exceed the maximum file size.
   */
   public static boolean checkMaxFileSize(String fileName, Component parent) {
      // Null means no size limit.
      Integer maxFileSize = _limitations.getMaxFileSize();
      File file = new File(fileName);
      long fileSize = file.length();

      // The maximum file size is given in units of 1024 bytes
      if (maxFileSize != null && fileSize > maxFileSize * 1024) {
         JOptionPane.showMessageDialog(parent,
               "This file is larger than the permitted size for this Aurora-Viewer demo.\n" +
               "Please download a newer version from www.viewer-updates.example",
               "Exceeded File Size", JOptionPane.ERROR_MESSAGE);
         return false;
      }
      
      return true;
   }
   
   public static Integer getMaxSizeMB() {
      Integer maxFileSize = _limitations.getMaxFileSize();
      // Divides the 1024-byte units by 1000, so 2048 gives 2; this is integer division and
      // truncates.
      return maxFileSize == null? null: maxFileSize / 1000;
   }
   
   /**
    * Returns true if the activity can be imported. This is always the case except
    * when the maximum number of activities has been exceeded. 
    */
   public static boolean shouldImportActivity(Task task) {
      
      // Counted before the limit test, so every task seen is counted even when it is refused, and
      // the count can run past the limit.
      _activitiesCount += 1;
      Integer activityLimit = _limitations.getActivityLimit();
                     
      // With a limit of 100, tasks 1 through 100 are imported and task 101 onward are refused.
      if (activityLimit != null && _activitiesCount > activityLimit) {
         return false;
      }
      
      // Only imported tasks are recorded, which is what wasTaskImported checks against.
      _importedActivityIds.add(task.getUniqueID());
      
      return true;
   }
   
   public static boolean wasTaskImported(Task task) {
      // A linear search of the list, so each call takes time in proportion to the number of tasks
      // imported so far.
      return _importedActivityIds.contains(task.getUniqueID());
   }
   
   /**
    * Should be called when an import is complete. Shows a dialog to the user if
    * too many activities were present in the file - shown only when the maximum
    * number of activities (the activity limitation) has been exceeded during the 
    * import. It then also clears the 'activity count' information.
    */
   public static void maybeShowActivityLimit(Component parent) {
      Integer activityLimit = _limitations.getActivityLimit();
      // Same test as in shouldImportActivity; it holds only when at least one task was refused
      // during this import.
      if (activityLimit != null && _activitiesCount > activityLimit) {
         JOptionPane.showMessageDialog(parent,
               "This version of Aurora supports files containing up to " + activityLimit + " activities.\n" +
               "The first " + activityLimit + " activities have been imported so you can still see a subset " +
               "of the data.",
               "Exceeded File Size", JOptionPane.ERROR_MESSAGE);
      }

      // Resets both counters whether or not the dialog was shown, so each import starts from zero.
      // Skipping this call would carry the counts into the next import.
      _activitiesCount = 0;
      _importedActivityIds.clear();
   }
   
   /**
    * @return The maximum number of activities Aurora allows in files, or null no such
    * limit currently exists.
    */
   public static Integer getMaxActivities() {
      return _limitations.getActivityLimit();
   }
   
   /**
    * Reloads the limitations file. Throws up an error dialog (message given by
    * showAuroraViewerValidationError) if not successful. Upon 
    * success, the _limitations field is updated with the new limitations. 
    */
   public static boolean reloadConfig(Component parent) {
      AuroraViewerLimitationsFileConduit.ReadFileResult result;
      try {
         result = AuroraViewerLimitationsFileConduit.read();
      }
      catch (IOException | GeneralSecurityException exc) {
         LOGGER.error("Failed to read Aurora Viewer's limitations file (limitations.txt)", exc);
         showAuroraViewerValidationError(parent);
         return false;
      }
      
      // A read can succeed but still report a validation error; either way the previously cached
      // limitations are kept unchanged.
      if (result._error != null) {
         LOGGER.warn(result._error);
         showAuroraViewerValidationError(parent);
         return false;
      }
  
      _limitations = result._limitations;
      return true;
   }
   
   public static void showAuroraViewerValidationError(Component parent) {
      JOptionPane.showMessageDialog(parent,
            "This version of the Aurora-Viewer could not be validated.\n" +
            "Please download a newer version from www.viewer-updates.example",
            "Invalid Aurora Viewer", JOptionPane.ERROR_MESSAGE);
   }
   
   private static Calendar getExpirationDateAsCalendar() {
      // Uses the default time zone, matching Calendar.getInstance() in checkExpirationDate.
      Calendar cal = Calendar.getInstance();
      cal.setTime(_limitations.getExpirationDate());
      return cal;
   }
}
