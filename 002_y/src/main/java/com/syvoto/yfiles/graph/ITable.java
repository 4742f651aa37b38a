package com.syvoto.yfiles.graph;

import com.syvoto.yfiles.geometry.IRectangle;
import com.syvoto.yfiles.geometry.InsetsD;
import com.syvoto.yfiles.geometry.SizeD;
import com.syvoto.yfiles.graph.labelmodels.ILabelModelParameter;
import com.syvoto.yfiles.graph.styles.ILabelStyle;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * A table: a grid of nested {@link IRow rows} and {@link IColumn columns}, typically shown inside a
 * node. The top level rows and columns are the children of an invisible root row and root column.
 */
public interface ITable extends ILookup {
  /**
   * Gets the invisible root of all rows.
   */
  @Nonnull
  IRow getRootRow();

  /**
   * Gets the invisible root of all columns.
   */
  @Nonnull
  IColumn getRootColumn();

  /**
   * Gets the layout of the table, relative to its owner.
   */
  @Nonnull
  IRectangle getLayout();

  /**
   * Gets the insets of the table.
   */
  @Nonnull
  InsetsD getInsets();

  /**
   * Removes the stripe together with its descendants.
   */
  void remove(@Nonnull IStripe stripe);

  /**
   * Makes <code>row</code> a child of <code>parent</code> at the given index.
   */
  void setParent(@Nonnull IRow parent, @Nonnull IRow row, int index);

  /**
   * Makes <code>column</code> a child of <code>parent</code> at the given index.
   */
  void setParent(@Nonnull IColumn parent, @Nonnull IColumn column, int index);

  /**
   * Adds a label to the stripe.
   * @return the new label.
   */
  @Nonnull
  ILabel addLabel(@Nonnull IStripe stripe, @Nonnull String text, @Nullable ILabelModelParameter layoutParameter,
      @Nullable ILabelStyle style, @Nullable SizeD preferredSize, @Nullable Object tag);
}
