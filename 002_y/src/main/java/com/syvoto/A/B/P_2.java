package com.syvoto.A.B;

import org.jetbrains.annotations.NotNull;

import y.J.LA;
import y.J.SA;
import y.J.aB;
import y.J.y_2;

/**
 * Adds labels to realizers.
 */
public final class P_2 {
  private P_2() {
  }

  /**
   * Adds a new label, made by the realizer, to the node realizer and returns it.
   */
  @NotNull
  public static aB ā(@NotNull LA realizer) {
    final aB label = realizer.createNodeLabel();
    realizer.addLabel(label);
    return label;
  }

  /**
   * Adds a new label, made by the realizer, to the edge realizer and returns it.
   */
  @NotNull
  public static SA ā(@NotNull y_2 realizer) {
    final SA label = realizer.createEdgeLabel();
    realizer.addLabel(label);
    return label;
  }
}
