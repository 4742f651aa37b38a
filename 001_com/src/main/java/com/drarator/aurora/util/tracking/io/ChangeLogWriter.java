package com.drarator.aurora.util.tracking.io;

import com.drarator.aurora.util.tracking.events.TrackableEvent;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;

/**
 * Helper class for writing the change tracker's change log of events to a target file
 */
public class ChangeLogWriter extends ChangeLogHandler {
  protected FileWriter _fileWriter;
  protected BufferedWriter _bufferedWriter;
  protected PrintWriter _printWriter;
  protected boolean _fileOpenForWriting;
  protected boolean _append = false;
  protected int _numLinesWrittenCounter = 0;
  public static final int UPDATE_FREQUENCY = 20;

  /**
   * Constructor
   * @param targetFile
   */
  public ChangeLogWriter(String targetFile) {
    super(targetFile);

    _fileOpenForWriting = false;
  }

  /**
   * Get the number of changes logged to file
   * @return
   */
  public int getNumLines() {
    return _numLinesWrittenCounter;
  }

  /**
   * Set the number of lines stored in the change log currently
   * @param numLines
   */
  public void setNumLines(int numLines) {
    _numLinesWrittenCounter = numLines;
  }

  /**
   * Write event to change tracker log file
   * @param event
   */
  public void writeEvent(TrackableEvent event) {
    if (!_fileOpenForWriting) {
      openFileForWriting();
    }

    // Flushes on every 20th event, before writing it: at counts 0, 20, 40 and so on. So up to 20
    // recent lines may sit in the buffer after a crash.
    if ((_numLinesWrittenCounter++) % UPDATE_FREQUENCY == 0) {
      try {
        _printWriter.flush();
        _bufferedWriter.flush();
        _fileWriter.flush();
      }
      catch (Exception e) {
        // flush failures are ignored
      }
    }

    // If opening failed, the event is still counted but not written.
    if (_fileOpenForWriting) {
      _printWriter.println(event.getFileString());
    }
  }

  /**
   * Open up the change log
   */
  protected void openFileForWriting() {
    try {
      _fileWriter = new FileWriter(_targetFile, _append);

      // Only the first open since a restart truncates; any reopen after closeLogFile appends.
      _append = true;
      _bufferedWriter = new BufferedWriter(_fileWriter);
      _printWriter = new PrintWriter(_bufferedWriter);
    }
    catch (Exception e) {
      e.printStackTrace();

      closeFileForWriting(false);
      return;
    }

    _fileOpenForWriting = true;
  }

  /**
   * Allow the file to set back resetting previous data (otherwise, keeps appending
   * to same log from session to session)
   */
  public void restartFile() {
    _append = false;
  }

  /**
   * Set file append status (default is false: if log app opened with empty change log,
   * will wipe out the file)
   * @param append
   */
  public void setFileAppend(boolean append) {
    _append = append;
  }

  /**
   * Delete the change log
   */
  public void deleteChangeLog() {
    if (_fileOpenForWriting) {
      closeLogFile();
    }

    try {
      if (getLogFileName() == null) {
        return;
      }

      File logFile = new File(getLogFileName());
      if (logFile.exists()) {
        // The result of delete() is ignored; the line counter is also left unchanged.
        logFile.delete();
      }
    }
    catch (Exception e) {
      System.out.println("WARNING: could not delete change log " + getLogFileName());
      e.printStackTrace();
    }
  }

  /**
   * Close the change log file being written to
   */
  public void closeLogFile() {
    closeFileForWriting();
  }

  /**
   * Close writer
   */
  protected void closeFileForWriting() {
    closeFileForWriting(true);
  }

  /**
   * Close down file writer
   */
  protected void closeFileForWriting(boolean reportExceptions) {
    try {
      if (_printWriter != null) {
        _printWriter.close();
      }

      if (_bufferedWriter != null) {
        _bufferedWriter.close();
      }

      if (_fileWriter != null) {
        _fileWriter.close();
      }

      _printWriter = null;
      _bufferedWriter = null;
      _fileWriter = null;
    }
    catch (Exception e) {
      if (reportExceptions) {
        e.printStackTrace();
      }
    }

    _fileOpenForWriting = false;
  }
}
