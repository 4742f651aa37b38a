package com.syvoto.yfiles.layout.hierarchic;

import com.syvoto.yfiles.algorithms.GraphDpKey;

/**
 * The key of the data map that holds the layering constraints of the graph, under its short name;
 * it is {@link LayererDataKeys#DATA_MAP_KEY}.
 */
final class sb {

  /** Same as {@link LayererDataKeys#DATA_MAP_KEY}. */
  static final GraphDpKey<Object> b = LayererDataKeys.DATA_MAP_KEY;

  /**
   * Holds only the key, which is also ob.b; no instances are made.
   */
  private sb() {
  }
}
