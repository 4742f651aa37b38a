package com.syvoto.A.B.A;

import javax.swing.ComboBoxModel;

import org.jetbrains.annotations.NotNull;

/**
 * Table model of the mapping rows of one style.
 */
public interface Q extends com.syvoto.A.Q.L<O> {
  /**
   * Returns whether the first row is the template row of the style.
   */
  boolean Ă();

  /**
   * Returns the choices offered for the cell at the given row and model column.
   */
  @NotNull
  ComboBoxModel Ă(int row, int column);
}
