/*
 * Reads the default tabular editor preferences from "default.table" in the runtime directory
 * through SettingsExportFileHandler. The one shared instance caches the last preferences read
 * along with the file's modification time, and rereads the file only when there is no cache yet or
 * that time has changed. loadDefaultPreferences hands each caller a new TabularEditorPreferences
 * built from the cached one, or null when none is available.
 */
package com.drarator.aurora.ui.plugins.tabulareditor;

import com.drarator.aurora.filing.filer.FileConversionException;
import com.drarator.aurora.filing.settingsexport.SettingsExportFileHandler;
import com.drarator.aurora.ui.logic.GuiFacade;

import java.io.File;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Loads the default tabular editor preferences from the runtime directory.
 */
@Deprecated
public class DefaultTabularEditorPreferencesLoader {

   private final static Logger   LOGGER      = LoggerFactory.getLogger(DefaultTabularEditorPreferencesLoader.class);
   /**
    * Created on first use inside the synchronized getInstance.
    */
   private static DefaultTabularEditorPreferencesLoader _instance;

   // Cache the default prefs in this class, so that we don't reload them if we don't need to.
   private TabularEditorPreferences              _cachedPrefs  = null;
   // The time at which the default file was modified on disk.
   private long                                  _lastModified = -1;

   private DefaultTabularEditorPreferencesLoader() {
   }


   public static synchronized DefaultTabularEditorPreferencesLoader getInstance() {
      if (_instance == null) {
         _instance = new DefaultTabularEditorPreferencesLoader();
      }
      return _instance;
   }


   public TabularEditorPreferences loadDefaultPreferences() {
      TabularEditorPreferences prefs = loadDefaultFromFile();
      if (prefs != null) {
          // Each caller gets a new preferences object built from the cached one rather than the
          // cached instance itself.
          prefs = new TabularEditorPreferences(prefs);
      }
      return prefs;
   }



   private TabularEditorPreferences loadDefaultFromFile() {
      final String runtimeDirPath = GuiFacade.getGuiDataModel().getRuntimeDirPath();
      if (runtimeDirPath != null) {
         final String filename = "default.table";
         final String filepath = runtimeDirPath + "/" + filename;
         final File file = new File(filepath);
         // A missing file yields -1, the same as the initial _lastModified. On the first call
         // _cachedPrefs is null, so a read is still attempted.
         long lastModified = file.exists() ? file.lastModified() : -1;
         if (_cachedPrefs == null || (_lastModified != lastModified)) {
            try {
               final SettingsExportFileHandler filer = SettingsExportFileHandler.getInstance();
               _cachedPrefs = (TabularEditorPreferences) filer.readSettingsObject(filepath);
               // Updated only after a successful read, so a failed read is tried again on the next
               // call.
               _lastModified = lastModified;
            } catch (FileConversionException e) {
               // A failed read leaves _cachedPrefs as it was, so an earlier result, or null, is
               // returned below.
               LOGGER.warn(e.getMessage());
            } catch (Exception e) {
               LOGGER.error("Unexpected exception", e);
            }
         }
         return _cachedPrefs;
      }
      return null;
   }
}
