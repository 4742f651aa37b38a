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

  /**
   * Adds a new label, made by the table realizer, to the table and places it inside the header of
   * the given row, at its start; returns the label.
   */
  @NotNull
  public static aB ā(@NotNull y.J.B.I.L row, @NotNull y.J.B.I table) {
    final aB label = table.createNodeLabel();
    // The label is placed in the row header before it is added to the table, so it is never in the
    // table unplaced.
    table.ā(label, row, true, 0.0);
    table.addLabel(label);
    return label;
  }

  /**
   * Adds a new label, made by the table realizer, to the table and places it inside the header of
   * the given column, at its start; returns the label.
   */
  @NotNull
  public static aB ā(@NotNull y.J.B.I.K column, @NotNull y.J.B.I table) {
    final aB label = table.createNodeLabel();
    // Same order as for rows: the label is placed in the column header first, then added.
    table.ā(label, column, true, 0.0);
    table.addLabel(label);
    return label;
  }
}
