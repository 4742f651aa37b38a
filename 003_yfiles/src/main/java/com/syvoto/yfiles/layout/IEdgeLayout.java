package com.syvoto.yfiles.layout;

import com.syvoto.yfiles.algorithms.YPoint;

/**
 * The layout of an edge: the ports, relative to the centers of the source and target nodes, and
 * the bends in absolute coordinates.
 */
public interface IEdgeLayout {

  /**
   * Returns the number of bends.
   */
  int pointCount();

  /**
   * Returns the bend with the given index.
   */
  YPoint getPoint(int index);

  /**
   * Moves the bend with the given index.
   */
  void setPoint(int index, double x, double y);

  /**
   * Appends a bend.
   */
  void addPoint(double x, double y);

  /**
   * Removes all bends.
   */
  void clearPoints();

  /**
   * Returns the source port relative to the center of the source node.
   */
  YPoint getSourcePoint();

  /**
   * Relative to the source node center. For example, (0, 0) is the center, and the absolute port
   * is the center plus this point.
   */
  void setSourcePoint(YPoint point);

  /**
   * Returns the target port relative to the center of the target node.
   */
  YPoint getTargetPoint();

  /**
   * Relative to the target node center, in the same way as the source port.
   */
  void setTargetPoint(YPoint point);
}
