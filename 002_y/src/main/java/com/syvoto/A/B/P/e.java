/*
 * Navigation for a structure view: the static Ă tells whether entering a selected folder is
 * blocked, and ā switches the shown graph directly without that check.
 */
package com.syvoto.A.B.P;

import com.syvoto.A.B.J.StructureView;

import org.jetbrains.annotations.NotNull;

import y.J.gA;

/**
 * Moves the structure view through the graphs of its hierarchy: into the graph of a selected
 * folder node ({@link E}), to the graph that holds the shown one ({@link K}) and to any given
 * graph ({@link J}).
 */
public class e implements E, K, J {

  private final StructureView<?> view;

  public e(@NotNull StructureView<?> view) {
    this.view = view;
  }

  /**
   * Returns whether the view cannot move into the graph of a selected folder node: it can only
   * while exactly one node, a folder node, is selected.
   */
  public static boolean Ă(@NotNull StructureView<?> view) {
    final com.syvoto.A.B.I.GraphSelection selection = view.getViewModeGroup();
    // Both an empty selection and a selection of several items block the move.
    if (!selection.isOnlySingleNodeSelected()) {
      return true;
    }
    final y.A.V node = selection.getSelectedNode();
    // A selected node that the view model's Ă rejects also blocks it; the null test covers a
    // selection that reports one node but returns none.
    return node == null || !view.getViewModel().Ă(node);
  }

  @Override
  public void ā(@NotNull gA graph) {
    // The graph goes straight to the view; the folder test of Ă is not applied here.
    view.setGraph(graph);
  }
}
