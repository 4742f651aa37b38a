package com.syvoto.yfiles.layout.orthogonal;

import com.syvoto.yfiles.algorithms.EdgeDpKey;

/**
 * Keys of the data the routing steps of the orthogonal layout share through the graph.
 */
final class RoutingKeys {
  /**
   * Flags the edges the shape router has routed while the map is registered on the graph.
   */
  static final EdgeDpKey<Boolean> ROUTED_EDGES_DPKEY =
      new EdgeDpKey<Boolean>(Boolean.class, RoutingKeys.class, "RoutedEdgesDpKey");

  /**
   * Holds only constant keys and is never instantiated.
   */
  private RoutingKeys() {
  }
}
