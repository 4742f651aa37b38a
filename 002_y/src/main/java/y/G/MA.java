package y.G;

import java.util.ArrayList;
import java.util.List;

import y.I.O;

/**
 * An edge geometry that stores its control points and its end points. The end points are given
 * relative to the centers of the source and target nodes; a new geometry has no control points
 * and both end points at the node centers.
 */
public class MA implements T_2 {
  private final List points = new ArrayList();
  /**
   * O.ORIGIN puts the end at the node center.
   */
  private O sourcePoint = O.ORIGIN;
  private O targetPoint = O.ORIGIN;

  public MA() {
  }

  /** Creates a copy of the given edge geometry. */
  public MA(final T_2 other) {
    // The new geometry gets its own point list, so adding, setting or clearing points on one does
    // not change the list of the other.
    for (int i = 0; i < other.pointCount(); i++) {
      points.add(other.getPoint(i));
    }
    sourcePoint = other.getSourcePoint();
    targetPoint = other.getTargetPoint();
  }

  public int pointCount() {
    return points.size();
  }

  public O getPoint(final int index) {
    return (O) points.get(index);
  }

  public void addPoint(final double x, final double y) {
    points.add(new O(x, y));
  }

  public void setPoint(final int index, final double x, final double y) {
    // Stores a new O rather than changing the old one, so an O handed out earlier is left as it
    // was.
    points.set(index, new O(x, y));
  }

  public void clearPoints() {
    points.clear();
  }

  public O getSourcePoint() {
    return sourcePoint;
  }

  public void setSourcePoint(final O point) {
    sourcePoint = point;
  }

  public O getTargetPoint() {
    return targetPoint;
  }

  public void setTargetPoint(final O point) {
    targetPoint = point;
  }
}
