package com.drarator.aurora.util.tracking.io;

/**
 * Base helper class for managing the tracker's change log to file
 */
public class ChangeLogHandler {
  protected String _targetFile;

  /**
   * Constructor
   * @param targetFile
   */
  public ChangeLogHandler(String targetFile) {
    _targetFile = targetFile;
  }

  /**
   * Get target change log file being written to
   * @return
   */
  public String getLogFileName() {
    return _targetFile;
  }
}
