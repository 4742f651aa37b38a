/*
 * Reads and writes settings objects as Java serialization streams holding a default version map
 * followed by the settings object. Reading passes the file through a VersionHandler built from
 * GuiInfoVersionRelations and the conversion package, which supplies a current-version stream. It
 * then skips the version map and returns the next object. The file and filename overloads open or
 * create the file and delegate to the stream-based methods, so the write and read orders must
 * match.
 */
package com.drarator.aurora.filing.settingsexport;

import com.google.common.io.Closeables;
import com.drarator.aurora.filing.filer.DirectDispatchFileManager;
import com.drarator.aurora.filing.filer.FileConversionException;
import com.drarator.aurora.filing.filer.VersionHandler;
import com.drarator.aurora.filing.filer.guiinfo.conversions.GuiInfoVersionRelations;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;

public class SettingsExportFileHandler {

   private static SettingsExportFileHandler instance = null;
   
   /**
    * Creates the shared instance on the first call and returns that same instance afterwards.
    */
   public static SettingsExportFileHandler getInstance() {
      if (instance == null) {
         instance = new SettingsExportFileHandler();
      }
      return instance;
   }
   
   public Object readSettingsObject(String filename) 
      throws IOException, ClassNotFoundException, FileConversionException {
      return readSettingsObject(new File(filename));
   }
   
   public Object readSettingsObject(File file) 
      throws IOException, ClassNotFoundException, FileConversionException {
      BufferedInputStream ins = null;
      // threw stays true unless reading completes. If another exception is already propagating,
      // Closeables.close swallows a close failure; after a successful read it rethrows one.
      boolean threw = true;
      try {
         ins = new BufferedInputStream(new FileInputStream(file));
         Object obj = readSettingsObject(file.getPath(), ins);
         threw = false;
         return obj;
      }
      finally {
         Closeables.close(ins, threw);
      }
   }
   
   public VersionHandler createVersionHandler() {
      VersionHandler converter = new VersionHandler(new GuiInfoVersionRelations(),
            false, getConversionFilePackage());
      return converter;
   }
   
   public Object readSettingsObject(String fileDescription, BufferedInputStream ins) 
      throws IOException, ClassNotFoundException, FileConversionException {
      Object result = null;
      VersionHandler converter = createVersionHandler();

      InputStream in =  
         converter.getCurrentVersionInputStream(fileDescription, ins, 
               /* Use Default File Version */
               VersionHandler.createDefaultVersionMap(DirectDispatchFileManager.CURRENT_VERSION), 
               false, null);
      // A null stream from the converter yields a null result rather than an exception.
      if (in != null) {
         ObjectInputStream instream = new ObjectInputStream(in);
         // Skip the version info
         instream.readObject();
         // The version map that writeSettingsObject writes first has already been consumed by the
         // previous readObject, so this returns the settings object.
         result = instream.readObject();
         instream.close();
      }
      return result;
   }
   
   public void writeSettingsObject(Object criteriaObject, String filename) 
      throws FileNotFoundException, IOException {
      writeSettingsObject(criteriaObject, new File(filename));
   }
   public void writeSettingsObject(Object criteriaObject, File file) 
      throws FileNotFoundException, IOException {
      FileOutputStream out = new FileOutputStream(file);
      writeSettingsObject(criteriaObject, out);
      out.close();
   }

   /**
    * The caller owns out: this method neither flushes nor closes it.
    */
   public void writeSettingsObject(Object criteriaObject, OutputStream out) 
      throws FileNotFoundException, IOException {
      ObjectOutputStream outstream = new ObjectOutputStream(out);
      
      // Write Version Info
      outstream.writeObject(VersionHandler.createDefaultVersionMap(DirectDispatchFileManager.CURRENT_VERSION));
      
      // Write Data Info
      outstream.writeObject(criteriaObject);
   }
   
   protected String getConversionFilePackage() {
      return "com.drarator.aurora.filing.filer.guiinfo.conversions";
   }
}
