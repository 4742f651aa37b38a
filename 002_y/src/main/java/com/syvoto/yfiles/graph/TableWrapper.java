/*
 * Presents another ITable through the ITable interface by passing each call, with its arguments
 * unchanged, straight to the table held in one final field, and returning that table's result. The
 * wrapper keeps no state of its own, so structure, sizes, insets, labels and listeners live in the
 * wrapped table. Changes made through the wrapper are seen by anyone holding that table directly.
 * No call order is needed beyond what the wrapped table itself demands.
 */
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
 * A table that forwards every call to another (wrapped) table, as {@link TableHelper#wrap(ITable)}
 * creates it. Subclasses override single calls to change how the wrapped table is seen.
 */
public class TableWrapper implements ITable {
  /**
   * The single delegate is final, so a wrapper stays bound to one table for its whole life. It is
   * not checked for null here, so a null table fails only at the first forwarded call.
   */
  @Nonnull
  private final ITable table;

  /**
   * Creates a wrapper of the given table.
   */
  public TableWrapper(@Nonnull ITable table) {
    this.table = table;
  }

  /**
   * Lookup goes to the wrapped table too, so its services answer for the wrapper; a subclass that
   * should add or hide services must override this.
   */
  @Override
  public <TLookup> TLookup lookup(@Nonnull Class<TLookup> type) {
    return table.lookup(type);
  }

  @Nonnull
  @Override
  public IRow getRootRow() {
    return table.getRootRow();
  }

  @Nonnull
  @Override
  public IColumn getRootColumn() {
    return table.getRootColumn();
  }

  @Nonnull
  @Override
  public IRectangle getLayout() {
    // The wrapper makes no copy of its own; callers get whatever rectangle the wrapped table
    // returns.
    return table.getLayout();
  }

  @Nonnull
  @Override
  public InsetsD getInsets() {
    return table.getInsets();
  }

  @Override
  public void remove(@Nonnull IStripe stripe) {
    table.remove(stripe);
  }

  @Override
  public void setParent(@Nonnull IRow parent, @Nonnull IRow row, int index) {
    table.setParent(parent, row, index);
  }

  @Override
  public void setParent(@Nonnull IColumn parent, @Nonnull IColumn column, int index) {
    table.setParent(parent, column, index);
  }

  /**
   * The nullable parameter, style, preferred size and tag reach the wrapped table as given, so any
   * defaults for null come from that table, not from the wrapper.
   */
  @Nonnull
  @Override
  public ILabel addLabel(@Nonnull IStripe stripe, @Nonnull String text, @Nullable ILabelModelParameter layoutParameter,
      @Nullable ILabelStyle style, @Nullable SizeD preferredSize, @Nullable Object tag) {
    return table.addLabel(stripe, text, layoutParameter, style, preferredSize, tag);
  }

  @Nonnull
  @Override
  public StripeDefaults getRowDefaults() {
    return table.getRowDefaults();
  }

  @Nonnull
  @Override
  public StripeDefaults getColumnDefaults() {
    return table.getColumnDefaults();
  }

  /**
   * The wrapper does not check the parent or index itself; the wrapped table creates the row and
   * returns it.
   */
  @Nonnull
  @Override
  public IRow createRow(@Nonnull IRow parent, int index, double size, double minimumSize, @Nonnull InsetsD insets,
      @Nullable IStripeStyle style, @Nullable Object tag) {
    return table.createRow(parent, index, size, minimumSize, insets, style, tag);
  }

  @Nonnull
  @Override
  public IColumn createColumn(@Nonnull IColumn parent, int index, double size, double minimumSize,
      @Nonnull InsetsD insets, @Nullable IStripeStyle style, @Nullable Object tag) {
    return table.createColumn(parent, index, size, minimumSize, insets, style, tag);
  }

  @Override
  public void setSize(@Nonnull IStripe stripe, double size) {
    table.setSize(stripe, size);
  }

  @Override
  public void setStripeInsets(@Nonnull IStripe stripe, @Nonnull InsetsD insets) {
    table.setStripeInsets(stripe, insets);
  }

  @Override
  public void setLabelPreferredSize(@Nonnull ILabel label, @Nonnull SizeD preferredSize) {
    table.setLabelPreferredSize(label, preferredSize);
  }

  @Nonnull
  @Override
  public PointD getRelativeLocation() {
    return table.getRelativeLocation();
  }

  /**
   * The listener is registered on the wrapped table, so one added here can be removed through the
   * wrapper or directly on that table alike.
   */
  @Override
  public void addLabelRemovedListener(@Nonnull IEventListener<LabelEventArgs> listener) {
    table.addLabelRemovedListener(listener);
  }

  @Override
  public void removeLabelRemovedListener(@Nonnull IEventListener<LabelEventArgs> listener) {
    table.removeLabelRemovedListener(listener);
  }

  @Override
  public void addStripeRemovedListener(@Nonnull IEventListener<StripeEventArgs> listener) {
    table.addStripeRemovedListener(listener);
  }

  @Override
  public void removeStripeRemovedListener(@Nonnull IEventListener<StripeEventArgs> listener) {
    table.removeStripeRemovedListener(listener);
  }
}
