package com.syvoto.yfiles.layout.hierarchic;

import com.syvoto.yfiles.algorithms.EdgeDpKey;

/**
 * Keys of the layering of the components of a graph.
 */
final class ComponentLayerer
{
  /**
   * Marks the edges that are taken into account when nodes are put next to their neighbors
   * (<code>true</code>); without a provider all edges are.
   */
  static final EdgeDpKey<Boolean> EDGE_FILTER_DPKEY =
      new EdgeDpKey<Boolean>(Boolean.class, ComponentLayerer.class, "EdgeFilterDpKey");

  /**
   * Private, so the class only serves as the holder of its key.
   */
  private ComponentLayerer()
  {
  }
}
