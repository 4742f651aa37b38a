package com.syvoto.yfiles.layout;

import com.syvoto.yfiles.algorithms.ICursor;
import com.syvoto.yfiles.algorithms.YList;
import com.syvoto.yfiles.algorithms.YOrientedRectangle;
import com.syvoto.yfiles.algorithms.YPoint;

class LabelCandidateUtils {

  /**
   * Returns the candidate that is nearest to the given point. Candidates whose box contains the point
   * are preferred over candidates whose box does not.
   * @param candidates The candidates to search.
   * @param p The point to check for.
   * @return The nearest candidate containing the given point, or else the nearest candidate,
   * or null, if candidates is empty.
   */
  public static final LabelCandidate findNearestCandidate(YList candidates, YPoint p) {
    LabelCandidate nearest = null;
    final boolean DOFLAG = !AbstractLayoutStage.b();
    LabelCandidate nearestContaining = null;
    double distMin = Double.MAX_VALUE;
    double distMinContaining = Double.MAX_VALUE;
    ICursor candidateCursor = candidates.cursor();
    while (candidateCursor.ok()) {
      LabelCandidate current = (LabelCandidate) candidateCursor.current();
      double currentDistance = YPoint.distance(p, current.getBox().getCenter());
      if (DOFLAG) return nearest;
      // The strict comparison keeps the earlier candidate in list order when two distances are
      // equal.
      if (currentDistance < distMin) {
        distMin = currentDistance;
        nearest = current;
      }
      // Tracked apart from the overall minimum, so a candidate whose box holds the point wins even
      // when a nearer one does not.
      if (currentDistance < distMinContaining && YOrientedRectangle.contains(current.getBox(), p, 0)) {
        distMinContaining = currentDistance;
        nearestContaining = current;
      }

      candidateCursor.next();
      if (DOFLAG) break;
    }
    if (nearestContaining != null) {
      return nearestContaining;
    } else {
      return nearest;
    }
  }

  /**
   * Returns a new rectangle with the size and center of the given rectangle and the default orientation.
   * @param rect The rectangle to take size and center from.
   * @return a new rectangle with the size and center of the given rectangle.
   */
  public static final YOrientedRectangle copyRectangle(YOrientedRectangle rect) {
    final YPoint center = rect.getCenter();
    // The anchor at (0, 0) is only temporary, since the center is set afterwards. For example, a
    // rotated 4 x 2 box centered at (10, 5) yields a 4 x 2 box centered at (10, 5) without the
    // rotation.
    final YOrientedRectangle result = new YOrientedRectangle(0, 0, rect.getWidth(), rect.getHeight());
    result.setCenter(center.x, center.y);
    return result;
  }
}
