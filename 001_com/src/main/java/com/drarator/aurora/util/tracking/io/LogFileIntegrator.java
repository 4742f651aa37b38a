package com.drarator.aurora.util.tracking.io;

import com.drarator.aurora.util.tracking.ChangeTracker;

/**
 * Base parent helper for integrating the tracker's change log with file manager
 */
public class LogFileIntegrator {
  // whether incoming changes from save/load should be sent out to parties listening to tracker events
  public static boolean UPDATE_GUI = false;
  protected ChangeTracker _changeTracker;

  /**
   * Constructor
   * @param changeTracker
   */
  public LogFileIntegrator(ChangeTracker changeTracker) {
    _changeTracker = changeTracker;
  }

  /**
   * Close the ongoing change log, and return the name of the file being closed
   * @return
   */
  protected String closeLogAndGetName() {
    _changeTracker.checkInitialized();

    ChangeLogWriter ongoingLogWriter = _changeTracker.getChangeLogWriter();

    ongoingLogWriter.closeLogFile();
    String ongoingLogFile = ongoingLogWriter.getLogFileName();

    return ongoingLogFile;
  }
}
