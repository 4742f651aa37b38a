package com.syvoto.yfiles.layout.hierarchic;

import com.syvoto.yfiles.algorithms.EdgeDpKey;

/**
 * The key of the edge filter of the layering, under its short name; it is
 * {@link ComponentLayerer#EDGE_FILTER_DPKEY}.
 */
final class mb {

  /** Same as {@link ComponentLayerer#EDGE_FILTER_DPKEY}. */
  static final EdgeDpKey<Boolean> bc = ComponentLayerer.EDGE_FILTER_DPKEY;

  /**
   * Holds only the key; no instances of this class are made.
   */
  private mb() {
  }
}
