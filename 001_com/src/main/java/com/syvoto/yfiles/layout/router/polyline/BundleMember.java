package com.syvoto.yfiles.layout.router.polyline;

import com.syvoto.yfiles.algorithms.LineSegment;
import com.syvoto.yfiles.algorithms.Node;

import java.util.Arrays;

/**
 * One segment of the backbone of a {@link Bundle}. The segment is represented in the graph by a
 * node that covers it; the edges that connect the bus to the end nodes of the bundle's edges are
 * attached to these nodes.
 */
class BundleMember {
  private final Node node;
  private final LineSegment segment;
  /**
   * New members are active. applyRouting moves an end edge only to an active member, but it keeps
   * an inactive one that the edge already starts at.
   */
  private boolean active = true;

  /**
   * Creates the member for the backbone segment, represented by the node.
   */
  BundleMember(final Node node, final LineSegment segment) {
    this.node = node;
    this.segment = segment;
  }

  /**
   * Returns the node that represents the segment in the graph.
   */
  Node getNode() {
    return node;
  }

  /**
   * Returns the node that represents the segment in the graph (same as {@link #getNode()}).
   */
  Node g() {
    return node;
  }

  /**
   * Returns the backbone segment of this member.
   */
  LineSegment c() {
    return segment;
  }

  /**
   * Whether edges may start at this member when the bus is connected.
   */
  boolean isActive() {
    return active;
  }

  /**
   * Sets whether edges may start at this member when the bus is connected.
   */
  void b(final boolean active) {
    this.active = active;
  }

  /**
   * Returns the line the segment lies on, as a key that is equal for all members on the same
   * horizontal or vertical line, or <code>null</code> if the segment is neither horizontal nor
   * vertical.
   */
  Object d() {
    if (segment.isHorizontal()) {
      // The Boolean keeps a horizontal line at y=5 apart from a vertical one at x=5. List equality
      // compares the coordinates exactly, so 0.0 and -0.0, or values that differ by rounding, give
      // different keys.
      return Arrays.asList(Boolean.TRUE, Double.valueOf(segment.getFirstEndPoint().getY()));
    } else if (segment.isVertical()) {
      return Arrays.asList(Boolean.FALSE, Double.valueOf(segment.getFirstEndPoint().getX()));
    }
    return null;
  }
}
