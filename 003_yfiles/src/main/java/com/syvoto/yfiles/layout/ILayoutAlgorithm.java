package com.syvoto.yfiles.layout;

/**
 * An algorithm that computes a new layout for a {@link LayoutGraph} in place.
 */
public interface ILayoutAlgorithm {

  /**
   * Computes a layout for the graph and writes it into the graph's node and edge layouts.
   */
  void applyLayout(LayoutGraph graph);
}
