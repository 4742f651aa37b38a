package com.syvoto.yfiles.algorithms;

/**
 * A cursor over a sequence of nodes.
 */
public interface INodeCursor extends ICursor {
  /**
   * Returns the node the cursor currently points to.
   */
  Node node();

  /**
   * Moves the cursor to the next node, or to the first node when it stood on the last one.
   */
  void cyclicNext();

  /**
   * Moves the cursor to the previous node, or to the last node when it stood on the first one.
   */
  void cyclicPrev();
}
