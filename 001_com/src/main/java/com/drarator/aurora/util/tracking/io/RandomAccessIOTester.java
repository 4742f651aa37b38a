/*
 * Checks that RandomAccessChangeLogReader, which returns events newest first, yields the same
 * events as an expected oldest-first list, comparing each pair by toString.
 */
package com.drarator.aurora.util.tracking.io;

import com.drarator.aurora.util.tracking.events.TrackableEvent;

import java.util.List;

/**
 * Helper to test events writing and reading in reverse buffered order
 */
public class RandomAccessIOTester {
  /**
   * Run test
   * @return
   */
  public static boolean runMatchTest(List<TrackableEvent> realEventList, String file) {
    boolean match = true;
    RandomAccessChangeLogReader reader = new RandomAccessChangeLogReader(file);

    // get events in reverse order
    List<TrackableEvent> readEventList = reader.readEvents();
    for (int ii = 0; ii < Math.min(realEventList.size(), readEventList.size()); ii++) {
      TrackableEvent realEvent = realEventList.get(ii);
      // Mirrors the index: with three read events, expected index 0 pairs with read index 2. Only
      // the shorter list's length is walked, so a length difference alone gives no mismatch.
      TrackableEvent readEvent = readEventList.get(readEventList.size() - 1 - ii);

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
