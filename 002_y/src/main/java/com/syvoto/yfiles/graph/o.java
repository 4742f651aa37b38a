package com.syvoto.yfiles.graph;

import com.syvoto.yfiles.geometry.InsetsD;

import javax.annotation.Nonnull;

/**
 * A table of rows and columns, as the obfuscated table code refers to it.
 */
public interface o extends ILookup {
  /**
   * Returns the root row; its children are the top level rows.
   */
  @Nonnull
  wB প();

  /**
   * Returns the root column; its children are the top level columns.
   */
  @Nonnull
  H থ();

  /**
   * Moves the column <code>item</code> to <code>newParent</code> at position <code>index</code>.
   */
  void ā(@Nonnull H item, @Nonnull H newParent, int index);

  /**
   * Moves the row <code>item</code> to <code>newParent</code> at position <code>index</code>.
   */
  void ā(@Nonnull wB item, @Nonnull wB newParent, int index);

  /**
   * Returns the layout of the table, relative to the owning node.
   */
  @Nonnull
  com.syvoto.yfiles.geometry.N ব();

  /**
   * Returns the insets of the table itself.
   */
  @Nonnull
  InsetsD ভ();
}
