package com.syvoto.yfiles.layout.hierarchic;

import com.syvoto.yfiles.algorithms.GraphDpKey;

/**
 * The key of the constraint graph of a graph, under its short name; it is
 * {@link ProxyGraphKeys#HELPER_GRAPH_KEY}.
 */
final class fd {

  /** Same as {@link ProxyGraphKeys#HELPER_GRAPH_KEY}. */
  static final GraphDpKey<Object> b = ProxyGraphKeys.HELPER_GRAPH_KEY;

  /**
   * No instances; the class only holds the key.
   */
  private fd() {
  }
}
