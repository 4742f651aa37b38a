package com.syvoto.yfiles.layout.organic;

import com.syvoto.yfiles.algorithms.Node;

/**
 * The position of a node as the organic layout handles it while it removes edge crossings.
 */
interface NodePosition
{
  /**
   * Returns the node this position belongs to.
   */
  Node getNode();

  /**
   * Returns the x-coordinate of the position.
   */
  double getX();

  /**
   * Returns the y-coordinate of the position.
   */
  double getY();

  /**
   * Sets the y-coordinate of the position.
   */
  void setY(double y);
}
