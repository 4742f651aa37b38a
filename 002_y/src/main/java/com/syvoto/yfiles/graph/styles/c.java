package com.syvoto.yfiles.graph.styles;

import com.syvoto.yfiles.geometry.PointD;
import com.syvoto.yfiles.geometry.Tangent;
import com.syvoto.yfiles.utils.ObjectReference;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Finds where the arrows of an edge path are placed. The path is the one that was already
 * cropped by the arrow's length, so the tip of an arrow lies that length beyond the end of the
 * path, in the direction in which the path leaves there.
 */
final class c {
  private c() {
  }

  /**
   * Determines the arrow at the start of the path.
   * @param path The cropped edge path.
   * @param arrow The arrow at the source end.
   * @param anchor Receives the tip of the arrow.
   * @param direction Receives the unit vector the arrow points to, away from the path.
   * @return <code>false</code> if the path has no length at its start, the results are not set then
   */
  static boolean ā(@Nullable com.syvoto.yfiles.geometry.S path, @Nonnull IArrow arrow, @Nonnull ObjectReference<PointD> anchor, @Nonnull ObjectReference<PointD> direction) {
    // With no segments there is no direction at the start, and both references are left as they
    // were.
    if (path == null || path.getSegmentCount() == 0) {
      return false;
    }
    // Segment 0 at ratio 0 is where the path begins.
    Tangent tangent = path.getTangent(0, 0.0);
    if (tangent == null) {
      return false;
    }
    // The path runs away from the source end, so the arrow points against it.
    PointD vector = tangent.getVector();
    return place(tangent.getPoint(), -vector.x, -vector.y, arrow, anchor, direction);
  }

  /**
   * Determines the arrow at the end of the path.
   * @param path The cropped edge path.
   * @param arrow The arrow at the target end.
   * @param anchor Receives the tip of the arrow.
   * @param direction Receives the unit vector the arrow points to, away from the path.
   * @return <code>false</code> if the path has no length at its end, the results are not set then
   */
  static boolean Ă(@Nullable com.syvoto.yfiles.geometry.S path, @Nonnull IArrow arrow, @Nonnull ObjectReference<PointD> anchor, @Nonnull ObjectReference<PointD> direction) {
    if (path == null) {
      return false;
    }
    int count = path.getSegmentCount();
    if (count == 0) {
      return false;
    }
    // The last segment at ratio 1 is where the path ends.
    Tangent tangent = path.getTangent(count - 1, 1.0);
    if (tangent == null) {
      return false;
    }
    PointD vector = tangent.getVector();
    return place(tangent.getPoint(), vector.x, vector.y, arrow, anchor, direction);
  }

  private static boolean place(PointD end, double dx, double dy, IArrow arrow, ObjectReference<PointD> anchor, ObjectReference<PointD> direction) {
    // For example, the vector (3,4) has length 5 and the unit (0.6,0.8). With an arrow length of
    // 10 the tip lies at the end plus (6,8).
    double length = Math.hypot(dx, dy);
    // A zero vector has no direction, and NaN components give a NaN length. Both are rejected, and
    // the references stay untouched.
    if (length <= 0 || Double.isNaN(length)) {
      return false;
    }
    // Normalizing makes the placement independent of how long the tangent vector is.
    dx /= length;
    dy /= length;
    double arrowLength = arrow.getLength();
    anchor.value = new PointD(end.x + dx * arrowLength, end.y + dy * arrowLength);
    direction.value = new PointD(dx, dy);
    return true;
  }
}
