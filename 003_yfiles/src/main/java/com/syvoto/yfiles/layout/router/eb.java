package com.syvoto.yfiles.layout.router;

import com.syvoto.yfiles.algorithms.Node;
import com.syvoto.yfiles.algorithms.Rectangle2D;
import com.syvoto.yfiles.layout.LayoutGraph;

/**
 * A candidate segment of a bus backbone, together with the free area it was found in, whether that
 * area lies outside the graph bounds, and the node that stands for the segment in the graph once
 * {@link #createNode(LayoutGraph)} has been called.
 */
class eb {
  private final bb segment;
  private final boolean outside;
  private final Rectangle2D rectangle;
  private Node node;

  /**
   * Creates an entry for the segment found in the given free area.
   * @param segment the segment
   * @param outside whether the area lies outside the graph bounds
   * @param rectangle the area; if <code>null</code>, the bounds of the segment are used
   */
  eb(bb segment, boolean outside, Rectangle2D rectangle) {
    this.segment = segment;
    this.outside = outside;
    // The fallback area has zero width or height for an axis-parallel segment. Example: (5,2) to
    // (1,2) gives the rectangle at (1,2) with width 4 and height 0.
    this.rectangle = rectangle != null ? rectangle : new Rectangle2D(
        Math.min(segment.getX1(), segment.getX2()), Math.min(segment.getY1(), segment.getY2()),
        Math.abs(segment.getX2() - segment.getX1()), Math.abs(segment.getY2() - segment.getY1()));
  }

  /**
   * Creates an entry for a segment inside the graph bounds; its area is the bounds of the segment.
   */
  eb(bb segment) {
    this(segment, false, null);
  }

  /**
   * Returns the segment.
   */
  bb h() {
    return segment;
  }

  /**
   * Returns whether the area of the segment lies outside the graph bounds.
   */
  boolean isOutside() {
    return outside;
  }

  /**
   * Same as {@link #isOutside()}.
   */
  boolean b() {
    return outside;
  }

  /**
   * Returns the free area the segment was found in.
   */
  Rectangle2D getRectangle() {
    return rectangle;
  }

  /**
   * Returns whether the segment runs horizontally.
   */
  boolean isHorizontal() {
    // A segment whose two points share a y coordinate counts as horizontal, including one of
    // length zero.
    return BusRouterSupport.isEqualCoordinate(segment.getY1(), segment.getY2());
  }

  /**
   * Same as {@link #isHorizontal()}.
   */
  boolean g() {
    return isHorizontal();
  }

  /**
   * Returns the coordinate across the segment: y for a horizontal segment, x otherwise.
   */
  double getCoordinate() {
    // For a horizontal segment y1 equals y2, and for any other x1 is used.
    return isHorizontal() ? segment.getY1() : segment.getX1();
  }

  /**
   * Returns the length of the segment.
   */
  double getLength() {
    double dx = segment.getX2() - segment.getX1();
    double dy = segment.getY2() - segment.getY1();
    // Example: (1,2) to (5,2) gives 4; for axis-parallel segments this is just the extent.
    return Math.sqrt(dx * dx + dy * dy);
  }

  /**
   * Same as {@link #getLength()}.
   */
  double f() {
    return getLength();
  }

  /**
   * Creates the node that stands for the segment: it covers the bounds of the segment. A node
   * that was created before and is still in the graph is kept.
   */
  void createNode(LayoutGraph graph) {
    // A node that was removed from the graph is replaced by a new one.
    if (node != null && graph.contains(node)) {
      return;
    }
    node = graph.createNode();
    // For an axis-parallel segment the node has zero width or height.
    graph.setSize(node, Math.abs(segment.getX2() - segment.getX1()),
        Math.abs(segment.getY2() - segment.getY1()));
    // The location is the smaller corner, so swapped points give the same node.
    graph.setLocation(node, Math.min(segment.getX1(), segment.getX2()),
        Math.min(segment.getY1(), segment.getY2()));
  }

  /**
   * Returns the node created for the segment, or <code>null</code> before createNode.
   */
  Node getNode() {
    return node;
  }

  /**
   * Same as {@link #getNode()}.
   */
  Node e() {
    return node;
  }
}
