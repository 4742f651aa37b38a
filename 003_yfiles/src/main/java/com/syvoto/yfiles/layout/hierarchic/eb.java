package com.syvoto.yfiles.layout.hierarchic;

import com.syvoto.yfiles.layout.LayoutGraph;

/**
 * The row partitioning of the layers under its short name; the work is that of
 * {@link SwimlaneSorter#partitionLayersByRow(LayoutGraph, ILayers)}.
 */
final class eb {

  /**
   * No instances.
   */
  private eb() {
  }

  /** Same as {@link SwimlaneSorter#partitionLayersByRow(LayoutGraph, ILayers)}. */
  static void b(LayoutGraph graph, ILayers layers) {
    // Only delegates and adds no work of its own.
    SwimlaneSorter.partitionLayersByRow(graph, layers);
  }
}
