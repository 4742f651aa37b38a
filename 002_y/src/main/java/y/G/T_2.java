package y.G;

import y.I.O;

/**
 * The geometry of an edge in a layout: its control points, and its end points given relative to
 * the centers of its source and target nodes.
 */
public interface T_2 {
  /** Returns the number of control points. */
  int pointCount();

  /** Returns the control point at the given position. */
  O getPoint(int index);

  /** Appends a control point. */
  void addPoint(double x, double y);

  /** Moves the control point at the given position. */
  void setPoint(int index, double x, double y);

  /** Removes all control points. */
  void clearPoints();

  /** Returns the source end point, relative to the center of the source node. */
  O getSourcePoint();

  /** Sets the source end point, relative to the center of the source node. */
  void setSourcePoint(O point);

  /** Returns the target end point, relative to the center of the target node. */
  O getTargetPoint();

  /** Sets the target end point, relative to the center of the target node. */
  void setTargetPoint(O point);
}
