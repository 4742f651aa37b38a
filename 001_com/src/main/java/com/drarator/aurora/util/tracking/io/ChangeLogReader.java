/*
 * Reads a change log text file line by line and hands each non-blank line, in file order, to a
 * LineAction. The default action parses each line into a TrackableEvent through an EventReader and
 * collects the results. The file is opened lazily on the first read and stays open, with
 * _fileOpenForReading as the shared state. A later read therefore continues from the current
 * position: after a full pass it finds no lines and returns an empty list. closeLogFile releases
 * the readers and clears the flag, so the next read reopens the file from the start.
 */
package com.drarator.aurora.util.tracking.io;

import com.drarator.aurora.util.tracking.events.EventReader;
import com.drarator.aurora.util.tracking.events.TrackableEvent;

import java.io.BufferedReader;
import java.io.FileReader;
import java.util.LinkedList;
import java.util.List;

/**
 * Helps read in the change tracker's change log from file
 */
public class ChangeLogReader extends ChangeLogHandler {
  protected BufferedReader _bufferedReader;
  protected FileReader _fileReader;
  protected boolean _fileOpenForReading;
  private EventReader _reader;

  /**
   * Constructor
   * @param targetFile
   */
  public ChangeLogReader(String targetFile) {
    this(targetFile, new EventReader());
  }

  /**
   * Constructor
   * @param targetFile
   * @param reader
   */
  public ChangeLogReader(String targetFile, EventReader reader) {
    super(targetFile);

    _reader = reader;
    _fileOpenForReading = false;
  }

  /**
   * Read events
   * @return
   */
  public List<TrackableEvent> readEvents() {
    // Events build up in the action's own list; if the file cannot be opened or readLine fails,
    // null comes back instead of a partial list.
    CompileEventsLineAction compileEventAction = new CompileEventsLineAction(_reader);
    if (!readEvents(compileEventAction)) {
      return null;
    }

    return compileEventAction._events;
  }

  /**
   * Read in events
   * @return
   */
  public boolean readEvents(LineAction lineAction) {
    // If opening fails, the flag stays false, so the else branch below returns false without
    // reading.
    if (!_fileOpenForReading) {
      openFileForReading();
    }

    if (_fileOpenForReading) {
      try {
        String line;
        while ((line = _bufferedReader.readLine()) != null) {
          // This inner try means a failing action on one line is printed and skipped, and reading
          // goes on; only an exception from readLine itself ends the pass with false.
          try {
            // Blank lines never reach the action.
            if ("".equals(line)) {
              continue;
            }

            lineAction.addLine(line);
          }
          catch (Exception ee) {
            System.out.println("Error processing line");
            System.out.println(line);
            ee.printStackTrace();
          }
        }
      }
      catch (Exception e) {
        e.printStackTrace();

        return false;
      }
    }
    else {
      return false;
    }

    return true;
  }

  /**
   * Open the file to read events from
   */
  protected void openFileForReading() {
    try {
      _fileReader = new FileReader(_targetFile);
      _bufferedReader = new BufferedReader(_fileReader);
    }
    catch (Exception e) {
      e.printStackTrace();

      // Releases any reader opened before the failure, with close errors not printed, and leaves
      // _fileOpenForReading false.
      closeFileForReading(false);
      return;
    }

    _fileOpenForReading = true;
  }

  /**
   * Close the change log file being read
   */
  public void closeLogFile() {
    closeFileForReading();
  }

  /**
   * Close reader
   */
  protected void closeFileForReading() {
    closeFileForReading(true);
  }

  /**
   * Close down file reader
   */
  protected void closeFileForReading(boolean reportExceptions) {
    try {
      if (_bufferedReader != null) {
        _bufferedReader.close();
      }

      if (_fileReader != null) {
        _fileReader.close();
      }

      // These are cleared only when every close succeeds. The flag below is cleared either way, so
      // the next read still opens fresh readers.
      _fileReader = null;
      _bufferedReader = null;
    }
    catch (Exception e) {
      if (reportExceptions) {
        e.printStackTrace();
      }
    }

    _fileOpenForReading = false;
  }

  /**
   * Action to perform on single line
   */
  public abstract static class LineAction {
    public abstract void addLine(String line);
  }

  /**
   * Specific to event compiling logic
   */
  protected static class CompileEventsLineAction extends LineAction {
    List<TrackableEvent> _events = new LinkedList<TrackableEvent>();
    EventReader _reader;

    /**
     * Constructor
     * @param reader
     */
    public CompileEventsLineAction(EventReader reader) {
      _reader = reader;
    }

    /**
     * Add line, from reader
     * @param line
     */
    @Override
    public void addLine(String line) {
      // Lines for which the EventReader returns null are dropped, so the list can be shorter than
      // the count of non-blank lines.
      TrackableEvent event = _reader.initFromFileString(line);
      if (event != null) {
        _events.add(event);
      }
    }
  }
}
