package com.syvoto.yfiles.layout;

import com.syvoto.yfiles.algorithms.YList;
import com.syvoto.yfiles.algorithms.YPoint;

import java.util.Iterator;

/**
 * Helpers for label candidates.
 */
final class f {

  private f() {
  }

  /**
   * Returns the candidate whose box center lies nearest to the point; null for an empty list.
   */
  static LabelCandidate b(YList candidates, YPoint point) {
    LabelCandidate best = null;
    double bestDistance = Double.MAX_VALUE;
    for (Iterator<?> it = candidates.iterator(); it.hasNext();) {
      // Every element must be a LabelCandidate, or the cast throws.
      LabelCandidate candidate = (LabelCandidate) it.next();
      double d = YPoint.distance(candidate.getBox().getCenter(), point);
      // Strict less-than: on equal distances the earlier candidate in the list stays.
      if (d < bestDistance) {
        bestDistance = d;
        best = candidate;
      }
    }
    return best;
  }
}
