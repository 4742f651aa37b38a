package com.syvoto.A.b;

/**
 * Changes the selection of an editor.
 */
public interface D_2 {
  /**
   * Selects everything.
   */
  void ď();
}
