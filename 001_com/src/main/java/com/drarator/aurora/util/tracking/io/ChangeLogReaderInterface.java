package com.drarator.aurora.util.tracking.io;

import com.drarator.aurora.util.tracking.events.TrackableEvent;

import java.util.List;

/**
 * Interface for readers of the tracker's change log
 */
public interface ChangeLogReaderInterface {
  /**
   * Read in events
   * @return
   */
  public List<TrackableEvent> readEvents();

  /**
   * Close the change log file being read
   */
  public void closeLogFile();
}
