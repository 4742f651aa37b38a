package com.syvoto.yfiles.layout.hierarchic;

import com.syvoto.yfiles.algorithms.GraphDpKey;

/**
 * Keys of the helper graphs the layering phases attach to the graph.
 */
final class ProxyGraphKeys {

  /** The proxy graph that stands for the layering constraints of the graph. */
  static final GraphDpKey<Object> PROXY_GRAPH_DPKEY =
      new GraphDpKey<Object>(Object.class, ProxyGraphKeys.class, "ProxyGraphDpKey");

  /** The helper graph of the group constraints of the graph. */
  static final GraphDpKey<Object> HELPER_GRAPH_KEY =
      new GraphDpKey<Object>(Object.class, ProxyGraphKeys.class, "HelperGraphKey");

  /**
   * No instances; the class only holds the keys.
   */
  private ProxyGraphKeys() {
  }
}
