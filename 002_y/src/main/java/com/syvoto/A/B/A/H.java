package com.syvoto.A.B.A;

import org.jetbrains.annotations.NotNull;

/**
 * The kinds of graph elements a property mapping can apply to: plain nodes, group nodes, folder
 * nodes and edges.
 */
public enum H {
  NODE_NORMAL,
  NODE_GROUP,
  NODE_FOLDER,
  EDGE;

  /**
   * Accepts every kind of element.
   */
  public static final A_2 Ă = new A_2() {
    @Override
    public boolean ā(@NotNull H element) {
      // Every kind passes, so anything filtered by this applies to all three node kinds and to
      // edges.
      return true;
    }
  };

  /**
   * Tells whether something applies to elements of a kind.
   */
  public interface A_2 {
    /**
     * Returns whether this applies to elements of the given kind.
     */
    boolean ā(@NotNull H element);
  }
}
