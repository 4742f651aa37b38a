package com.syvoto.yfiles.layout.orthogonal;

import com.syvoto.yfiles.algorithms.EdgeDpKey;

/**
 * Keys of data providers shared by the stages of the orthogonal layout.
 */
final class wb {
  /**
   * The class holds only constants, and the private constructor prevents instances.
   */
  private wb() {
  }

  /**
   * Key of the provider that marks the edges a stage created for the time of the layout, for
   * example the edges that connect a tree substructure to the rest of the graph.
   */
  static final EdgeDpKey<Boolean> kxb =
      new EdgeDpKey<Boolean>(Boolean.class, wb.class, "CreatedEdgeDpKey");
}
