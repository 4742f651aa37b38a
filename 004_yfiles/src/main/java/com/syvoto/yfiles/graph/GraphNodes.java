package com.syvoto.yfiles.graph;

import com.syvoto.yfiles.geometry.MutableRectangle;

/**
 * Helper types for the nodes of a graph.
 */
final class GraphNodes {
  private GraphNodes() {
  }

  /**
   * The mutable layout of a node, whose bounds can be replaced in one call.
   */
  static class MutableLayout extends MutableRectangle {
    /**
     * Sets the location and the size of the layout.
     */
    final void setBounds(double x, double y, double width, double height) {
      // Location first, then size, in the same order as the single setters.
      setX(x);
      setY(y);
      setWidth(width);
      setHeight(height);
    }
  }
}
