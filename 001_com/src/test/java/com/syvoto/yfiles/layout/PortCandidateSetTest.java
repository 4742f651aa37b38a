/*
 * Adds two port candidates with capacities and removes one through its entry object. The test then
 * checks that the total connection count drops by that entry's capacity.
 */
package com.syvoto.yfiles.layout;

import static org.junit.Assert.assertEquals;

import com.syvoto.yfiles.utils.IEnumerator;

import org.junit.Test;

/** Removing an entry takes its capacity out of the connection count. */
public class PortCandidateSetTest {

  @Test
  public void removedEntryNoLongerCounts() {
    PortCandidateSet set = new PortCandidateSet();
    // The capacities 3 and 2 make a total of 5.
    set.add(PortCandidate.createCandidate(PortDirections.NORTH), 3);
    set.add(PortCandidate.createCandidate(PortDirections.SOUTH), 2);
    IEnumerator<Object> entries = set.getEntries();
    // moveNext places the enumerator on the first entry. The expected count 2 = 5 − 3 relies on
    // that entry being the capacity-3 one added first.
    entries.moveNext();

    set.remove((PortCandidateSet.IEntry) entries.current());

    assertEquals(2, set.getConnectionCount());
  }
}
