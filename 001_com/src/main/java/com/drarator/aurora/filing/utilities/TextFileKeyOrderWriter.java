/*
 * Standalone Swing tool that rewrites a tab-separated text file so its lines follow the key order
 * of a second file. rewriteFileInKeyOrder asks in turn for the key file, the file to reorder and
 * the output file, and stops quietly when either import dialog is cancelled. Both inputs go
 * through StandaloneFileImporter subclasses. The key importer collects keys in order, while the
 * mapped importer maps each key to its whole line and records the header in the shared _header
 * field. The writer then emits the header and one line per key.
 */
package com.drarator.aurora.filing.utilities;

import com.drarator.aurora.filing.fileimport.AbstractFileImporter;
import com.drarator.aurora.messaging.Dispatcher;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.UIManager;

public class TextFileKeyOrderWriter {
   
   /**
    * Header row of the file being reordered; reset before that import and left null when the user
    * says the file has no header.
    */
   protected String _header;

   public static void main(String[] args) {
      try {
         UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
      } 
      catch (Exception e) {
         e.printStackTrace();
      }
      
      TextFileKeyOrderWriter rewriter = new TextFileKeyOrderWriter();
      rewriter.rewriteFileInKeyOrder();
   }
   
   public void rewriteFileInKeyOrder() {
      List<String> keyOrder = getKeyOrder();
      if (keyOrder == null) {
         return;
      }
      
      Map<String,String> content = getFileContentsByKey();
      if (content == null) {
         return;
      }
      
      writeReorderedFile(keyOrder, content);
   }
   
   protected List<String> getKeyOrder() {
      KeyFileImporter keyImporter = new KeyFileImporter();
      if (keyImporter.importUserSpecifiedFile("Key File")) {
         return keyImporter._key;
      }
      else {
         return null;
      }
   }
   
   protected Map<String, String> getFileContentsByKey() {
      _header = null;
      MappedFileImporter mappedImporter = new MappedFileImporter();
      if (mappedImporter.importUserSpecifiedFile("File to Reorder")) {
         return mappedImporter._contentMap;
      }
      else {
         return null;
      }
   }
   
   protected void writeReorderedFile(List<String> keys, Map<String,String> content) {
      JFileChooser fileChooser = new JFileChooser();
      fileChooser.setDialogTitle("Output File");
      int returnVal = fileChooser.showDialog(null, "Export");
      if (returnVal != JFileChooser.APPROVE_OPTION) {
         return;
      }
      
      File targetFile = fileChooser.getSelectedFile();

      FileWriter fileWriter;
      try {
         fileWriter = new FileWriter(targetFile);
         BufferedWriter writer = new BufferedWriter(fileWriter);
         
         // No header line when the reordered file had none
         if (_header != null) {
            writer.write(_header);
            writer.newLine();
         }

         // Keys drive the output, so a key listed twice is written twice and lines whose key is
         // absent from the key file are dropped.
         for (String key : keys) {
            String line = content.get(key);
            // A key with no matching line is reported on standard output, prefixed by a dash, and
            // written on its own as a placeholder line.
            if (line == null) {
               System.out.println("- " + key);
               line = key;
            }
            writer.write(line);
            writer.newLine();
         }

         writer.close();
         fileWriter.close();
      }
      catch (Exception e) {
         e.printStackTrace();
      }
   }
   
   
   protected class StandaloneFileImporter extends AbstractFileImporter {
      boolean _includeKeyLine = true;
      
      public StandaloneFileImporter() {
         // Passes null to the base constructor and overrides createMessenger to do nothing, so no
         // messenger is set up.
         super(null, null);
         _processBlankLines = true;
      }
      
      @Override
      protected void createMessenger(Dispatcher dispatcher) {
         // Don't need the messenger
      }
      
      public boolean importUserSpecifiedFile(String title) {        
         JFileChooser fileChooser = new JFileChooser();
         fileChooser.setDialogTitle(title);
         int returnVal = fileChooser.showDialog(null, "Import");
         if (returnVal != JFileChooser.APPROVE_OPTION) {
            return false;
         }
         
         File targetFile = fileChooser.getSelectedFile();

         String targetFileName = targetFile.getAbsolutePath();
         // Answering No, or closing the dialog, makes the first line an ordinary data line instead
         // of a header.
         int response = JOptionPane.showConfirmDialog(null, "Does this file have a header row?", "Header Check", JOptionPane.YES_NO_OPTION);
         _includeKeyLine = response == JOptionPane.YES_OPTION;
         super.importFileInfo(targetFileName);
         
         return true;
      }

      @Override
      protected void importLineInfo(String line) {
         // Only the first line can be the header: the flag is cleared before importKey runs, so
         // every later line goes to the tokenized branch.
         if (_includeKeyLine) {
            _includeKeyLine = false;
            importKey(line);
         }
         else {
            // With returnDelims set to true the tabs come back as tokens too, so empty fields
            // between adjacent tabs remain visible to the caller reading tokens.
            StringTokenizer tokenizer = new StringTokenizer(line, "\t", true);
            importLineInfo(line, tokenizer);
         }
      }
      
      protected void importKey(String key) {
         
      }
      
      protected void importLineInfo(String line, StringTokenizer tokenizer) {
         
      }
   }
   
   protected class KeyFileImporter extends StandaloneFileImporter {
      List<String> _key;
      
      protected KeyFileImporter() {
         super();
      }
      
      @Override
      public boolean importUserSpecifiedFile(String title) {
         // A fresh list is made for each import, so a second call does not append to the keys of
         // an earlier file; a key file's header row is discarded by the empty importKey.
         _key = new ArrayList<String>();
         return super.importUserSpecifiedFile(title);
      }
      
      @Override
      protected void importLineInfo(String line, StringTokenizer tokenizer) {
         String key = getNextPropSansQuotes(tokenizer);
         _key.add(key);
      }
   }
   
   protected class MappedFileImporter extends StandaloneFileImporter {
      Map<String,String> _contentMap;
      
      protected MappedFileImporter() {
         super();
      }
      
      @Override
      public boolean importUserSpecifiedFile(String title) {
         _contentMap = new HashMap<String, String>();
         return super.importUserSpecifiedFile(title);
      }
      
      @Override
      protected void importKey(String key) {
         _header = key;
      }
      
      @Override
      protected void importLineInfo(String line, StringTokenizer tokenizer) {
         String key = getNextPropSansQuotes(tokenizer);
         if (key == null || "".equals(key.trim())) {
            /*
             * Skip lines without a key
             */
            return;
         }
         // The whole original line is stored, so output lines keep all their fields; a later line
         // with the same key replaces an earlier one.
         _contentMap.put(key, line);
      }
   }
}
