package com.syvoto.yfiles.graph;

import com.syvoto.yfiles.geometry.InsetsD;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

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
   * Creates a column as child <code>index</code> of <code>parent</code> (a negative index appends
   * it). A negative size or minimum size and null insets take the table's defaults for columns.
   * @return the new column
   */
  @Nonnull
  H ā(@Nonnull H parent, double size, double minimumSize, @Nullable InsetsD insets,
      @Nullable com.syvoto.yfiles.graph.styles.Q style, @Nullable Object tag, int index);

  /**
   * Creates a row as child <code>index</code> of <code>parent</code> (a negative index appends it).
   * A negative size or minimum size and null insets take the table's defaults for rows.
   * @return the new row
   */
  @Nonnull
  wB ā(@Nonnull wB parent, double size, double minimumSize, @Nullable InsetsD insets,
      @Nullable com.syvoto.yfiles.graph.styles.Q style, @Nullable Object tag, int index);

  /**
   * Sets the size of the stripe: the height of a row, the width of a column.
   */
  void ā(@Nonnull TC stripe, double size);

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
