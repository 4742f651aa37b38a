package com.syvoto.yfiles.layout.tree;

import java.util.Comparator;

/**
 * The classic tree layout under its short names; the work is that of {@link TreeLayoutCore}.
 * <p>
 * The routing style and the port style are given as the values of {@link EdgeRoutingStyle} and
 * {@link PortStyle}: an orthogonal routing style makes the core bend the edges below each level,
 * and the port styles {@link PortStyle#BORDER_CENTER} and {@link PortStyle#BORDER_DISTRIBUTED} put
 * the ports at the borders of the nodes.
 * </p>
 */
class q extends TreeLayoutCore {

  /**
   * The short-named methods below only forward to setters of the core; all defaults are those of
   * the core.
   */
  q() {
  }

  /** Same as {@link #setChildComparator(Comparator)}. */
  void d(Comparator<Object> comparator) {
    // The comparator is handed to the core as it is.
    setChildComparator(comparator);
  }

  /**
   * Sets the routing style, a value of {@link EdgeRoutingStyle}; the core adds the bends of the
   * orthogonal style where the value is that of {@link EdgeRoutingStyle#ORTHOGONAL}.
   */
  void fb(int routingStyle) {
    setChildAlignment(routingStyle);
  }

  /** Same as {@link #setLevelSpacing(double)}: the distance between two levels. */
  void vb(double layerDistance) {
    setLevelSpacing(layerDistance);
  }

  /** Same as {@link #setNodeSpacing(double)}: the distance between two nodes of a level. */
  void ub(double nodeDistance) {
    setNodeSpacing(nodeDistance);
  }

  /**
   * Sets the port style, a value of {@link PortStyle}; the core places the ports by the values of
   * {@link PortStyle#NODE_CENTER}, {@link PortStyle#BORDER_CENTER} and
   * {@link PortStyle#BORDER_DISTRIBUTED}.
   */
  void gb(int portStyle) {
    setEdgeRoutingStyle(portStyle);
  }
}
