/*
 * Hands out table node painters made by TableNodePainter.createPlain, keeping nothing between
 * calls.
 */
package com.syvoto.A.B.S;

import org.jetbrains.annotations.NotNull;

import y.J.TA;

/**
 * Painters of the table nodes of the editor.
 */
public final class I {
  private I() {
  }

  /**
   * Returns a new painter for table nodes that paints the table, its columns and its rows plainly.
   */
  @NotNull
  public static TA.L ā() {
    return y.J.B.TableNodePainter.createPlain();
  }
}
