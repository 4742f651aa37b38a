package com.syvoto.A.J.B;

import javax.swing.JPanel;

import org.jetbrains.annotations.NotNull;

/**
 * Fills the panel of a property with the editor of the property and the controls that belong to
 * it, for the items being edited.
 */
public interface D_2 {
  /**
   * Fills the given container for the given property and the given items.
   */
  void ā(@NotNull y.D.p property, @NotNull JPanel container, @NotNull com.syvoto.A.J.M selection);
}
