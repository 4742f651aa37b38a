package com.syvoto.yfiles.layout.tree;

import com.syvoto.yfiles.algorithms.EdgeDpKey;

/**
 * Keys of the balloon-style tree layout.
 */
public class BalloonLayout {
  /**
   * Key of the data provider that marks the edges that were reversed to turn the graph into a tree directed away
   * from the root; marked edges provide <code>true</code>.
   */
  public static final EdgeDpKey<Boolean> REVERSED_EDGES_DPKEY =
      new EdgeDpKey<>(Boolean.class, BalloonLayout.class, "ReversedEdgesDpKey");
}
