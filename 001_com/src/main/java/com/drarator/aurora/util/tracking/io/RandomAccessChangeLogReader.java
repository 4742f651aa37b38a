package com.drarator.aurora.util.tracking.io;

import com.drarator.aurora.util.tracking.events.EventReader;
import com.drarator.aurora.util.tracking.events.TrackableEvent;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.LinkedList;
import java.util.List;

/**
 * Helps read in the change tracker's change log from file in random access fashion
 */
public class RandomAccessChangeLogReader {
  protected String _targetFile;
  protected RandomAccessFile _randomAccessHelper;
  private EventReader _reader;

  /**
   * Constructor
   * @param targetFile
   */
  public RandomAccessChangeLogReader(String targetFile) {
    this(targetFile, new EventReader());
  }

  /**
   * Constructor
   * @param targetFile
   * @param reader
   */
  public RandomAccessChangeLogReader(String targetFile, EventReader reader) {
    _targetFile = targetFile;
    _reader = reader;

    openRandomAccess();
  }

  /**
   * Target file for random access
   */
  protected void openRandomAccess() {
    try {
      File testTarget = new File(_targetFile);
      // An empty file is created when missing, so a new log reads as zero events instead of
      // failing.
      if (!testTarget.exists()) {
        testTarget.createNewFile();
      }

      _randomAccessHelper = new RandomAccessFile(_targetFile, "r");
    }
    catch (Exception e) {
      System.out.println("Could not find log file " + _targetFile);
      e.printStackTrace();
    }
  }

  /**
   * Read in events from change log, starting at log file end, and working backwards
   * @return
   */
  public List<TrackableEvent> readEvents() {
    List<TrackableEvent> events = new LinkedList<TrackableEvent>();
    TrackableEvent event;

    try {
      long fileLength = _randomAccessHelper.length();
      // Starts on the last byte, usually the final newline; getPrevLine skips that byte on its
      // first check.
      _randomAccessHelper.seek(Math.max(0, fileLength - 1));

      while ((event = getPrevEvent()) != null) {
        events.add(event);
      }

      // The file is closed after one backward pass, so this reader can't be reused.
      closeLogFile();
    }
    catch (Exception e) {
      e.printStackTrace();
      return null;
    }

    return events;
  }

  /**
   * Move pointer to end of file
   */
  public void seekToEnd() {
    try {
      long fileLength = _randomAccessHelper.length();
      _randomAccessHelper.seek(Math.max(0, fileLength-1));
    }
    catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * Get current position of file pointer
   * @return
   */
  public long getCurrentFilePos() throws IOException {
    return _randomAccessHelper.getFilePointer();
  }

  /**
   * Move pointer to target position
   * @param pos
   */
  public void setCurrentFilePos(long pos) throws IOException {
    _randomAccessHelper.seek(pos);
  }

  /**
   * Move forwards a line and get the event there
   * @return
   */
  public TrackableEvent getNextEvent() throws IOException {
    String line = "";
    while ((line = _randomAccessHelper.readLine()) != null) {
      try {
        if ("".equals(line)) {
          continue;
        }

        return _reader.initFromFileString(line);
      }
      catch (Exception ee) {
        System.out.println("Error processing line");
        System.out.println(line);
        ee.printStackTrace();
      }
    }

    return null;
  }

  /**
   * Move back a line and get the event there
   * @return
   */
  public TrackableEvent getPrevEvent() throws IOException {
    String line = "";
    while ((line = getPrevLine()) != null) {
      try {
        if ("".equals(line)) {
          continue;
        }

        return _reader.initFromFileString(line);
      }
      catch (Exception ee) {
        System.out.println("Error processing line");
        System.out.println(line);
        ee.printStackTrace();
      }
    }

    return null;
  }

  /**
   * Move back a line and return it
   * @return
   */
  protected String getPrevLine() throws IOException {
    if (_randomAccessHelper.getFilePointer() == 0) { // at beginning
      return null;
    }

    // scroll backwards until find a newline, and then read forwards from there
    boolean firstCheck = true;
    while (true) {
      long startPos = _randomAccessHelper.getFilePointer();

      if (startPos == 0) {
        break;
      }

      // Bytes are cast straight to char, so this only finds '\n' correctly in single-byte or
      // ASCII-compatible encodings.
      char currChar = (char) _randomAccessHelper.read();
      if (currChar == '\n' && !firstCheck) { // don't check newline on first one, since it's already done
        break;
      }

      firstCheck = false;

      _randomAccessHelper.seek(startPos - 1);
    }

    // After the scan the pointer sits just past the newline, or at 0. One step back lands on that
    // newline, so the next call treats it as the end of the earlier line.
    long prevPos = _randomAccessHelper.getFilePointer()-1;
    if (prevPos < 0) {
      prevPos = 0;
    }

    // read forward to the end of the previous line
    String line = _randomAccessHelper.readLine();

    // Leaving the pointer on the previous newline keeps the backward walk going. At 0 the next
    // call returns null.
    _randomAccessHelper.seek(prevPos);
    return line;
  }

  /**
   * Close the change log file being read
   */
  public void closeLogFile() {
    if (_randomAccessHelper != null) {
      try {
        _randomAccessHelper.close();
      }
      catch (Exception e) {
        e.printStackTrace();
      }
    }

    _randomAccessHelper = null;
  }
}
