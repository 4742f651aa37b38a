package com.syvoto.yfiles.graph;

import com.syvoto.yfiles.geometry.IRectangle;
import com.syvoto.yfiles.geometry.InsetsD;
import com.syvoto.yfiles.geometry.PointD;
import com.syvoto.yfiles.geometry.SizeD;
import com.syvoto.yfiles.graph.labelmodels.ILabelModelParameter;
import com.syvoto.yfiles.graph.styles.ILabelStyle;
import com.syvoto.yfiles.graph.styles.IStripeStyle;
import com.syvoto.yfiles.utils.IEventListener;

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

  /**
   * Gets the defaults for new rows.
   */
  @Nonnull
  StripeDefaults getRowDefaults();

  /**
   * Gets the defaults for new columns.
   */
  @Nonnull
  StripeDefaults getColumnDefaults();

  /**
   * Creates a row as child <code>index</code> of <code>parent</code>.
   */
  @Nonnull
  IRow createRow(@Nonnull IRow parent, int index, double size, double minimumSize, @Nonnull InsetsD insets,
      @Nullable IStripeStyle style, @Nullable Object tag);

  /**
   * Creates a column as child <code>index</code> of <code>parent</code>.
   */
  @Nonnull
  IColumn createColumn(@Nonnull IColumn parent, int index, double size, double minimumSize, @Nonnull InsetsD insets,
      @Nullable IStripeStyle style, @Nullable Object tag);

  /**
   * Sets the size of a stripe: the height of a row, the width of a column.
   */
  void setSize(@Nonnull IStripe stripe, double size);

  /**
   * Sets the insets of a stripe.
   */
  void setStripeInsets(@Nonnull IStripe stripe, @Nonnull InsetsD insets);

  /**
   * Sets the preferred size of a label of a stripe.
   */
  void setLabelPreferredSize(@Nonnull ILabel label, @Nonnull SizeD preferredSize);

  /**
   * Gets the location of the table's upper left corner relative to its owner node.
   */
  @Nonnull
  PointD getRelativeLocation();

  /**
   * Registers a listener for removed labels; its arguments carry the owner the label belonged to.
   */
  void addLabelRemovedListener(@Nonnull IEventListener<LabelEventArgs> listener);

  /**
   * Unregisters a listener that was added through addLabelRemovedListener.
   */
  void removeLabelRemovedListener(@Nonnull IEventListener<LabelEventArgs> listener);

  /**
   * Registers a listener for removed rows and columns.
   */
  void addStripeRemovedListener(@Nonnull IEventListener<StripeEventArgs> listener);

  void removeStripeRemovedListener(@Nonnull IEventListener<StripeEventArgs> listener);
  /**
   * Gets the insets of the table; the same as {@link #getInsets()}.
   */
  default InsetsD getBorderInsets() {
    return getInsets();
  }

  /**
   * Gets the defaults for new rows; the same as {@link #getRowDefaults()}.
   */
  default StripeDefaults getRowStyles() {
    return getRowDefaults();
  }

  /**
   * Gets the defaults for new columns; the same as {@link #getColumnDefaults()}.
   */
  default StripeDefaults getColumnStyles() {
    return getColumnDefaults();
  }

  /**
   * Removes the given row or column; see {@link #remove(IStripe)}.
   */
  default void removeItem(@Nonnull TableItem item) {
    // The cast throws a ClassCastException for a TableItem that is not an IStripe, so only rows or
    // columns may be passed.
    remove((IStripe) item);
  }

  /**
   * Sets the size of the given row or column; see {@link #setSize(IStripe, double)}.
   */
  default void setPosition(@Nonnull TableItem item, double size) {
    // This sets the stripe's size, the height of a row or the width of a column, not a position.
    // The cast rule of removeItem applies.
    setSize((IStripe) item, size);
  }

  /**
   * Sets the insets of the given row or column; see {@link #setStripeInsets(IStripe, InsetsD)}.
   */
  default void setPadding(@Nonnull TableItem item, @Nonnull InsetsD insets) {
    // The same cast rule applies; the insets become the stripe's own insets.
    setStripeInsets((IStripe) item, insets);
  }

  /**
   * Sets the preferred size of the given label; see {@link #setLabelPreferredSize(ILabel, SizeD)}.
   */
  default void setLabelSize(@Nonnull ILabel label, @Nonnull SizeD preferredSize) {
    setLabelPreferredSize(label, preferredSize);
  }

  /**
   * Creates a row as child of the given row at the given index (a negative index appends it). A
   * negative size or minimum size and null insets take the values of the {@link #getRowDefaults() row
   * defaults}; see {@link #createRow(IRow, int, double, double, InsetsD, IStripeStyle, Object)}.
   */
  default IRow addRow(@Nonnull IRow parent, double size, double minimumSize, @Nullable InsetsD insets,
      @Nullable IStripeStyle style, @Nullable Object tag, int index) {
    // Only negative values count as unset, so a size of 0 is passed on as 0. For example, a size
    // of -1 with a default size of 40 creates a row 40 high. Style, tag and index are passed on
    // unchanged, even when the style or tag is null.
    StripeDefaults defaults = getRowDefaults();
    return createRow(parent, index, size < 0 ? defaults.getSize() : size,
        minimumSize < 0 ? defaults.getMinimumSize() : minimumSize, insets != null ? insets : defaults.getInsets(), style, tag);
  }

  /**
   * Creates a column as child of the given column at the given index (a negative index appends it).
   * A negative size or minimum size and null insets take the values of the
   * {@link #getColumnDefaults() column defaults}; see
   * {@link #createColumn(IColumn, int, double, double, InsetsD, IStripeStyle, Object)}.
   */
  default IColumn addColumn(@Nonnull IColumn parent, double size, double minimumSize, @Nullable InsetsD insets,
      @Nullable IStripeStyle style, @Nullable Object tag, int index) {
    // This defaults values the same way addRow does, but from the column defaults; a column's size
    // is its width.
    StripeDefaults defaults = getColumnDefaults();
    return createColumn(parent, index, size < 0 ? defaults.getSize() : size,
        minimumSize < 0 ? defaults.getMinimumSize() : minimumSize, insets != null ? insets : defaults.getInsets(), style, tag);
  }
}
