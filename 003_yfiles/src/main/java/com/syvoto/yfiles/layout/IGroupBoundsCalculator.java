package com.syvoto.yfiles.layout;

import com.syvoto.yfiles.algorithms.Node;
import com.syvoto.yfiles.algorithms.NodeList;

import com.syvoto.yfiles.algorithms.Rectangle2D;

/**
 * Computes the bounds a group node gets around its children.
 */
public interface IGroupBoundsCalculator {

  /**
   * Returns the bounds of the group node for the given children (already placed).
   */
  Rectangle2D calculateBounds(LayoutGraph graph, Node groupNode, NodeList children);
}
