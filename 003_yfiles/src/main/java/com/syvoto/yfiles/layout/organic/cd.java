package com.syvoto.yfiles.layout.organic;

import com.syvoto.yfiles.algorithms.Node;

/**
 * A node as the force rules of the organic layout see it, under the short names of the obfuscated
 * rules; every {@link ForceNode} is one.
 */
interface cd {
  /**
   * Returns the node of the layout graph.
   */
  Node getNode();

  /**
   * Returns the x-coordinate of the center.
   */
  double getCenterX();

  /**
   * Returns the y-coordinate of the center.
   */
  double getCenterY();
}
