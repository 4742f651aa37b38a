package com.syvoto.yfiles.layout.hierarchic;

import com.syvoto.yfiles.algorithms.Edge;
import com.syvoto.yfiles.layout.LabelLayoutData;

/**
 * The placement of an edge label at the top or bottom border of a node: its position along the
 * border, how the label box lies around that position, the least distance to the node's border,
 * and the y of its center relative to the center of the node once it was placed.
 */
class ab {
  private final LabelLayoutData label;
  private final Edge edge;
  private final _b position;
  private final double before;
  private final double after;
  private final double distance;
  /**
   * Stays 0 until b(double) is called.
   */
  private double y;

  /**
   * @param before if positive, the label box starts this far before the position
   * @param after otherwise, the label box ends this far after the position
   * @param distance the least distance between the label and the border of the node
   */
  ab(LabelLayoutData label, Edge edge, _b position, double before, double after, double distance) {
    this.label = label;
    this.edge = edge;
    this.position = position;
    // Both values are stored; the sign of before decides which of them describes the box.
    this.before = before;
    this.after = after;
    this.distance = distance;
  }

  /**
   * A position at a border of a node: the x relative to the center of the node, and whether the
   * border is the top one.
   */
  static final class _b {
    private final double coordinate;
    private final boolean top;

    _b(double coordinate, boolean top) {
      // A _b never changes once it is created.
      this.coordinate = coordinate;
      this.top = top;
    }

    /** Returns the x relative to the center of the node. */
    double b() {
      return coordinate;
    }

    /** Returns whether the position lies at the top border. */
    boolean c() {
      return top;
    }
  }

  /** Returns the position of the label. */
  _b j() {
    return position;
  }

  /** Returns the label. */
  LabelLayoutData k() {
    return label;
  }

  /** Returns the edge of the label. */
  Edge e() {
    return edge;
  }

  /** Returns the height of the label. */
  double f() {
    // Read from the label on each call, so a changed label height shows here.
    return label.getHeight();
  }

  /** Returns how far before the position the label box starts (if positive). */
  double g() {
    return before;
  }

  /** Returns how far after the position the label box ends. */
  double h() {
    return after;
  }

  /** Returns the least distance between the label and the border of the node. */
  double i() {
    return distance;
  }

  /** Returns the y of the center of the label relative to the center of the node. */
  double d() {
    return y;
  }

  /** Sets the y of the center of the label relative to the center of the node. */
  void b(double y) {
    this.y = y;
  }
}
