package com.drarator.aurora.util.tracking.io;

import com.drarator.aurora.filing.filer.FileManager;
import com.drarator.aurora.messaging.AuroraMessage;
import com.drarator.aurora.messaging.MessagingFacade;
import com.drarator.aurora.messaging.Subscriber;
import com.drarator.aurora.util.tracking.ChangeTracker;
import com.drarator.aurora.util.tracking.events.EventReader;
import com.drarator.aurora.util.tracking.events.TrackableEvent;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.InputStreamReader;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.PrintWriter;

/**
 * Changelog save/load integrator: writes the change log to the configured
 * write journal file, and reads in data from file (refreshing GUI).
 */
public class ChangeLogFileIntegrator extends LogFileIntegrator {
  public static String LOG_FILE_COMPONENT = "log.txt";
  public static int NUM_LINES_TO_SAVE = 10000;
  public static final String DEACTIVATE_CHANGE_LOG_SAVE_FOR_ONE_CYCLE = "DeactivateChangeLogInclusionForOneCycleMsg";

  // if log write requested within "what-if" scenario, we deactivate for next save
  private boolean _deactivated = false;

  private EventReader _reader;

  /**
   * Constructor
   * @param changeTracker
   */
  public ChangeLogFileIntegrator(ChangeTracker changeTracker) {
    this(changeTracker, new EventReader());
  }

  /**
   * Constructor
   * @param changeTracker
   * @param reader
   */
  public ChangeLogFileIntegrator(ChangeTracker changeTracker, EventReader reader) {
    super(changeTracker);

    _reader = reader;
    new FileListener();
  }

  /**
   * Write the full write journal file to the stream being saved
   * @param stream
   */
  public void writeLogFileToStream(ObjectOutputStream stream) {
    // get the size of the log to save and close the file currently being written to
    int numLines = getLogSize();
    // The writer is closed before its lines are read back so buffered lines reach the file;
    // numLines is taken first and counts every event written since the last reset or load.
    String ongoingLogFile = closeLogAndGetName();

    writeLogFile(stream, ongoingLogFile, numLines);
  }

  /**
   * Get the current size of the ongoing write journal ("change log")
   * @return
   */
  protected int getLogSize() {
    _changeTracker.checkInitialized();
    ChangeLogWriter ongoingLogWriter = _changeTracker.getChangeLogWriter();

    return ongoingLogWriter.getNumLines();
  }

  /**
   * Write out the change tracker log file to output stream
   * @param stream
   */
  protected void writeLogFile(ObjectOutputStream stream, String filename, int numLines) {
    System.out.println("Writing change log; will save up to " + NUM_LINES_TO_SAVE +
      " lines");

    try {
      // Only the newest NUM_LINES_TO_SAVE lines are kept: with 12000 lines logged and the cap at
      // 10000, the first 2000 are skipped. A shorter log gives a negative value, which is clamped
      // to 0.
      int numToSkip = numLines - NUM_LINES_TO_SAVE;
      if (numToSkip < 0) {
        numToSkip = 0;
      }

      System.out.println("Writing " + Math.min(numLines, NUM_LINES_TO_SAVE) + " of change log to file; skipping " + numToSkip);

      PrintWriter textWriter = new PrintWriter(stream);
      FileReader fileReader = new FileReader(filename);
      BufferedReader bufferedReader = new BufferedReader(fileReader);

      String line = "";

      // add a newline to always ensure splitting out is possible
      textWriter.println();

      int lineCount = 0;
      int linesWritten = 0;
      boolean writeLine = false;
      while ((line = bufferedReader.readLine()) != null) {
        // Once lineCount reaches numToSkip, writeLine stays true, so every later line is written.
        if (lineCount++ >= numToSkip) {
          writeLine = true;
        }

        if (writeLine) {
          textWriter.println(line);
          linesWritten++;
        }
      }

      bufferedReader.close();
      fileReader.close();
      // Closing the PrintWriter also closes the ObjectOutputStream it wraps, so nothing else can
      // be written to this stream after the log.
      textWriter.close();

      System.out.println("Done writing log file; wrote " + linesWritten + " lines");
    }
    catch (Exception e) {
      System.out.println("ERROR: encountered problem writing log file " + filename + " to output stream for file save");
      e.printStackTrace();
    }
  }

  /**
   * Read in the change tracker log file from input stream
   * @param stream
   */
  public void readLogFileFromStream(ObjectInputStream stream) {
    // close and get the ongoing file, so we can write the incoming log into it
    String ongoingLogFile = closeLogAndGetName();
    // The tracker is reset before the incoming log overwrites the ongoing file, so the old state
    // and the old file are dropped together.
    _changeTracker.reset();

    readLogFile(stream, ongoingLogFile);
  }

  /**
   * Read in log file from stream and write into ongoing write journal
   * @param stream
   * @param filename
   */
  protected void readLogFile(ObjectInputStream stream, String filename) {
    try {
      InputStreamReader streamBridge = new java.io.InputStreamReader(stream);
      BufferedReader textReader = new BufferedReader(streamBridge);

      // append=false truncates the ongoing journal, so the loaded log replaces the local one.
      FileWriter fileWriter = new FileWriter(filename, false);
      BufferedWriter bufferedWriter = new BufferedWriter(fileWriter);
      PrintWriter printWriter = new PrintWriter(bufferedWriter);

      String line = "";
      // read the first header line, and discard
      boolean firstLine = true;

      int numLines = 0;
      while ((line = textReader.readLine()) != null) {
        // Skips the blank header line written by writeLogFile.
        if (firstLine) {
          firstLine = false;
          continue;
        }

        // if we want incoming elements to update GUI, then we send this element along to change tracker
        if (UPDATE_GUI) {
          TrackableEvent event = _reader.initFromFileString(line);
          if (event != null) {
            _changeTracker.sendChangeToInterestedParties(event);
          }
        }

        // always write the line to log file
        printWriter.println(line);
        numLines++;
      }

      printWriter.close();
      bufferedWriter.close();
      fileWriter.close();
      textReader.close();
      streamBridge.close();

      // set up the ongoing write log writer to keep appending into this same file
      _changeTracker.getChangeLogWriter().setFileAppend(true);
      _changeTracker.getChangeLogWriter().setNumLines(numLines);

      System.out.println("Done reading log file");
    }
    catch (Exception e) {
      System.out.println("ERROR: encountered problem reading log file " + filename + " from input stream for file load");
      e.printStackTrace();
    }
  }

  /**
   * File read/write listener
   */
  protected class FileListener implements Subscriber {
    public FileListener() {
      FileManager.registerForFileMsg(this, LOG_FILE_COMPONENT, 1, false, FileManager.CORE_FILE_MANAGER);
      MessagingFacade.coreDispatcher().subscribe(this, DEACTIVATE_CHANGE_LOG_SAVE_FOR_ONE_CYCLE);
    }

    @Override
    public boolean receiveMsg(AuroraMessage msg) {
      String msgName = msg.getMsgName();
      if (DEACTIVATE_CHANGE_LOG_SAVE_FOR_ONE_CYCLE.equals(msgName)) {
        System.out.println("Deactivating change log write for next save (what-if save scenario)");

        // next file save will skip writing the change log
        _deactivated = true;
        return true;
      }
      else if (_deactivated) {
        System.out.println("Skipping change log write to file; currently deactivated.... now reactivating");

        _deactivated = false;
        return true;
      }

      String filename = (String) msg.getField("filename");

      if (msgName.equals(FileManager.FILE_SAVE_MSG) &&
          LOG_FILE_COMPONENT.equals(filename)) {
        writeLogFileToStream((ObjectOutputStream) msg.getField("stream"));
      }
      else if (msgName.equals(FileManager.FILE_LOAD_MSG) &&
               LOG_FILE_COMPONENT.equals(filename)) {
        readLogFileFromStream((ObjectInputStream) msg.getField("stream"));
      }

      return true;
    }
  }
}
