/*
 * Holds, for one channel, the uA segments in index order, a y.E.M order built from the same list,
 * and a map from each segment to its current position. Positions start at the center of each
 * segment's location range. A solver can then read and overwrite them with Ă(uA) and ā(uA,
 * double).
 */
package y.G.C.A;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The segments the constraint solver places in one channel, with their current positions and
 * their order. A segment starts at the middle of its location range.
 */
class m {
  private final List segments;
  private final y.E.M order;
  private final Map positions = new HashMap();
  private final boolean cyclic;

  m(List segments, boolean cyclic) {
    this.segments = segments;
    // The order starts from the same list, while positions are keyed by segment, so reordering
    // does not disturb them.
    this.order = new y.E.M(segments);
    this.cyclic = cyclic;
    for (int i = 0; i < segments.size(); i++) {
      final uA segment = (uA) segments.get(i);
      // Example: a location range [10,20] starts the segment at 15.
      positions.put(segment, new Double(segment.getLocationRange().Ă()));
    }
  }

  /**
   * Returns the number of segments.
   */
  int Ć() {
    return segments.size();
  }

  /**
   * Returns the segment with the given index.
   */
  uA Ă(int index) {
    return (uA) segments.get(index);
  }

  /**
   * Returns the current position of the segment.
   */
  double Ă(uA segment) {
    final Double position = (Double) positions.get(segment);
    // A segment with no stored position, such as one that is not in the list, falls back to its
    // range center.
    return position != null ? position.doubleValue() : segment.getLocationRange().Ă();
  }

  /**
   * Sets the position of the segment.
   */
  void ā(uA segment, double position) {
    // Accepts any segment, including one that is not in the list, and replaces any earlier value.
    positions.put(segment, new Double(position));
  }

  /**
   * Whether the order of the segments is cyclic.
   */
  boolean isCyclic() {
    return cyclic;
  }

  /**
   * Returns the order of the segments, a list the solver rearranges; the indices of {@link #Ă(int)}
   * stay as they are.
   */
  y.E.M getOrder() {
    return order;
  }
}
