package com.syvoto.yfiles.layout.orthogonal;

import com.syvoto.yfiles.algorithms.NodeList;

/**
 * A chain of a {@link ShapeSide}: nodes that share one coordinate of the side, in their order
 * along the chain. Each chain knows the chains of the other side that hold its first and its last
 * node.
 */
class ShapeChain {
  /**
   * Set by ShapeSide.createChain to the number of chains created before it, so indices run 0, 1, 2
   * in creation order.
   */
  private final int index;
  private final NodeList nodes = new NodeList();
  /**
   * Both end chains stay null until setEndChains is called.
   */
  private ShapeChain firstEndChain;
  private ShapeChain lastEndChain;

  ShapeChain(int index) {
    this.index = index;
  }

  /**
   * Returns the position of the chain in its side.
   */
  public int getIndex() {
    return index;
  }

  /**
   * Returns the nodes of the chain in their order.
   */
  public NodeList getNodes() {
    return nodes;
  }

  /**
   * Sets the chains of the other side that hold the first and the last node of this chain.
   */
  public void setEndChains(ShapeChain first, ShapeChain last) {
    this.firstEndChain = first;
    this.lastEndChain = last;
  }
}
