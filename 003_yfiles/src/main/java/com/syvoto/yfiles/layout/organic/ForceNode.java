package com.syvoto.yfiles.layout.organic;

import com.syvoto.yfiles.algorithms.Node;

/**
 * The state of a node while the organic layout runs: the center and the radius of the circle (or sphere) that stands
 * for the node, its inertia and its place in the grouping hierarchy.
 */
class ForceNode implements cd
{
  final Node node;
  /**
   * The center vector is never replaced, only changed in place, so a reference from getCenter()
   * keeps following the node.
   */
  final ForceResult center = new ForceResult();
  double radius;
  double preferredRadius;
  double inertia;
  ForceNode parent;
  boolean groupNode;
  boolean columnBorderNode;
  boolean rowBorderNode;
  /**
   * Stress is read by GraphInformationMutable.g(), which divides by the largest stress to scale
   * all stresses to 0 to 1.
   */
  double stress;

  ForceNode(Node node) {
    this.node = node;
  }

  /**
   * Returns the length of the force on the node in the last iteration, before it was cut to the
   * temperature.
   */
  public double getStress() {
    return stress;
  }

  /**
   * Returns the node of the layout graph.
   */
  public Node getNode() {
    return node;
  }

  /**
   * Returns the current center; the returned vector changes when the node moves.
   */
  public ForceResult getCenter() {
    return center;
  }

  public double getCenterX() {
    return center.x;
  }

  public double getCenterY() {
    return center.y;
  }

  public double getCenterZ() {
    return center.z;
  }

  public double getRadius() {
    return radius;
  }

  /**
   * Returns the smallest x-coordinate of the circle of the node.
   */
  public double getMinX() {
    // The bounds come from the circle, not from the node box; the initial radius of half the box
    // diagonal makes the circle enclose the box corners.
    return center.x - radius;
  }

  /**
   * Returns the largest x-coordinate of the circle of the node.
   */
  public double getMaxX() {
    return center.x + radius;
  }

  /**
   * Returns the smallest y-coordinate of the circle of the node.
   */
  public double getMinY() {
    return center.y - radius;
  }

  /**
   * Returns the largest y-coordinate of the circle of the node.
   */
  public double getMaxY() {
    return center.y + radius;
  }

  /**
   * Returns the radius a group node should have for its content.
   */
  public double getPreferredRadius() {
    return preferredRadius;
  }

  /**
   * Returns the inertia between 0 (the node moves freely) and 1 (the node does not move).
   */
  public double getInertia() {
    return inertia;
  }

  /**
   * Returns the group node that contains this node, or <code>null</code> for a top-level node.
   */
  public ForceNode getParent() {
    return parent;
  }

  public boolean isGroupNode() {
    return groupNode;
  }

  /**
   * Returns whether this is a group node whose content keeps its arrangement, i.e. a group that does not move.
   */
  public boolean isFixedGroupNode() {
    // Inertia of 1 or more counts as fixed, so values above 1 also keep a group in place.
    return groupNode && inertia >= 1;
  }

  /**
   * Returns whether this is an auxiliary node that stands for a border between two columns.
   */
  public boolean isColumnBorderNode() {
    return columnBorderNode;
  }

  /**
   * Returns whether this is an auxiliary node that stands for a border between two rows.
   */
  public boolean isRowBorderNode() {
    return rowBorderNode;
  }
}
