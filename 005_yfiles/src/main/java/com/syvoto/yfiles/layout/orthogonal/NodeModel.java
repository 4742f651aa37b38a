package com.syvoto.yfiles.layout.orthogonal;

import com.syvoto.yfiles.algorithms.Node;

/**
 * Decides how the nodes of a {@link QuasiOrthogonalShape} are sized and how many bends the edges
 * may have at them while the shape is laid out.
 */
interface NodeModel {
  /**
   * Whether the node sizes may change during the layout.
   */
  boolean isFlexible();

  /**
   * Prepares the model for the given shape; called before the other queries.
   */
  void prepare(QuasiOrthogonalShape shape);

  /**
   * Whether the node has ports.
   */
  boolean hasPorts(Node node);

  /**
   * Returns the level of the ports of the node.
   */
  int getPortLevel(Node node);

  /**
   * Returns the level of the node.
   */
  int getNodeLevel(Node node);

  /**
   * Whether the node needs special treatment.
   */
  boolean isSpecialNode(Node node);

  /**
   * Returns the bend value scaled to the grid.
   */
  double getScaledBend();

  /**
   * Returns the smallest level of any node.
   */
  int getMinimumLevel();

  /**
   * Whether edges may bend at the nodes.
   */
  boolean supportsBends();

  /**
   * Returns the bend value of the node.
   */
  int getNodeBend(Node node);

  /**
   * Returns the number of bends at the node.
   */
  int getNodeBendCount(Node node);

  /**
   * Releases what the model keeps for the shape.
   */
  void finish();
}
