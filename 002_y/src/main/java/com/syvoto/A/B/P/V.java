/*
 * Answers the T check for one structure view, asking its view-mode group afresh on every call.
 */
package com.syvoto.A.B.P;

import com.syvoto.A.B.J.StructureView;

import org.jetbrains.annotations.NotNull;

/**
 * The {@link T} service of the structure view; its check holds while nothing is selected.
 */
public class V implements T {

  private final StructureView<?> view;

  public V(@NotNull StructureView<?> view) {
    this.view = view;
  }

  /**
   * Returns whether nothing is selected in the structure view.
   */
  public boolean ā() {
    // Nothing is cached, so the answer always follows the current selection.
    return view.getViewModeGroup().ă();
  }
}
