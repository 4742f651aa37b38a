package com.syvoto.yfiles.algorithms;

/**
 * A cursor over a sequence of edges.
 */
public interface IEdgeCursor extends ICursor {
  /**
   * Returns the edge the cursor currently points to.
   */
  Edge edge();

  /**
   * Moves the cursor to the next edge, or to the first edge when it stood on the last one.
   */
  void cyclicNext();

  /**
   * Moves the cursor to the previous edge, or to the last edge when it stood on the first one.
   */
  void cyclicPrev();
}
