/*
 * Bundles segments into one group that keeps a common range and links each XA member back to the
 * group as soon as the group is built.
 */
package y.G.C.A;

import java.util.ArrayList;
import java.util.List;

/**
 * A group of segments that are placed together, for example the segments of a bus. Creating the
 * group makes it the group of each of its segments.
 */
class k {
  private final o range;
  private final List segments;

  k(o range, List segments) {
    this.range = range;
    // Copies the list, so later changes to the caller's list do not change the group.
    this.segments = new ArrayList(segments);
    for (int i = 0; i < this.segments.size(); i++) {
      final Object segment = this.segments.get(i);
      // Entries that are not XA stay in the list but get no link to the group.
      if (segment instanceof XA) {
        ((XA) segment).setGroup(this);
      }
    }
  }

  /**
   * The segments of the group.
   */
  List getSegments() {
    return segments;
  }

  public String toString() {
    return "k[" + range + ", " + segments.size() + " segments]";
  }
}
