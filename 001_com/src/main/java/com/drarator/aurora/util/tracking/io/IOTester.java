package com.drarator.aurora.util.tracking.io;

import com.drarator.aurora.util.tracking.events.TrackableEvent;

import java.util.List;

/**
 * Helper to test events writing and reading in proper buffered order
 */
public class IOTester {
  /**
   * Run test
   * @return
   */
  public static boolean runMatchTest(List<TrackableEvent> realEventList, String file) {
    boolean match = true;
    ChangeLogReader reader = new ChangeLogReader(file);

    // get events in order they are read in
    List<TrackableEvent> readEventList = reader.readEvents();
    // Only the shorter list's length is compared, so extra or missing events at the end still
    // count as a match. A null list from a failed read throws here.
    for (int ii = 0; ii < Math.min(realEventList.size(), readEventList.size()); ii++) {
      TrackableEvent realEvent = realEventList.get(ii);
      TrackableEvent readEvent = readEventList.get(ii);

      if (!(realEvent.toString().equals(readEvent.toString()))) {
        System.out.println("Event mismatch:");
        System.out.println(realEvent.toString());
        System.out.println("vs");
        System.out.println(readEvent.toString());

        match = false;
      }
    }

    reader.closeLogFile();

    return match;
  }
}
