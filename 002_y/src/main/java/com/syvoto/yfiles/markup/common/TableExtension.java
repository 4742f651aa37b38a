package com.syvoto.yfiles.markup.common;

import com.syvoto.yfiles.geometry.InsetsD;
import com.syvoto.yfiles.geometry.PointD;
import com.syvoto.yfiles.graph.IColumn;
import com.syvoto.yfiles.graph.ILabel;
import com.syvoto.yfiles.graph.ILookup;
import com.syvoto.yfiles.graph.IRow;
import com.syvoto.yfiles.graph.IStripe;
import com.syvoto.yfiles.graph.StripeDefaults;
import com.syvoto.yfiles.graph.Table;
import com.syvoto.yfiles.graphml.GraphML;
import com.syvoto.yfiles.graphml.MarkupExtension;
import com.syvoto.yfiles.graphml.XamlHelper;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Markup extension that describes a {@link Table}: its insets, its relative location, the defaults
 * of its rows and columns, and its top-level rows and columns with their labels and children.
 * {@link #provideValue(ILookup)} builds a new table from this description.
 */
@GraphML(name = "Table")
@XamlHelper
public final class TableExtension extends MarkupExtension {
  private InsetsD insets = new InsetsD();
  /**
   * Unless set, the table sits at the origin relative to its owner.
   */
  private PointD relativeLocation = PointD.ORIGIN;
  @Nullable
  private StripeDefaults rowDefaults;
  @Nullable
  private StripeDefaults columnDefaults;
  /**
   * These lists are final and have no setters. Markup and callers fill them through the lists
   * returned by the getters.
   */
  private final List<IColumn> columns = new ArrayList<>();
  private final List<IRow> rows = new ArrayList<>();

  @XamlHelper
  public TableExtension() {
  }

  /**
   * Gets the insets of the table.
   */
  @Nonnull
  public final InsetsD getInsets() {
    return insets;
  }

  public final void setInsets(@Nonnull InsetsD value) {
    this.insets = value;
  }

  /**
   * Gets the location of the table relative to its owner.
   */
  @Nonnull
  public final PointD getRelativeLocation() {
    return relativeLocation;
  }

  public final void setRelativeLocation(@Nonnull PointD value) {
    this.relativeLocation = value;
  }

  /**
   * Gets the defaults of the rows; <code>null</code> keeps the defaults of a new table.
   */
  @Nullable
  public final StripeDefaults getRowDefaults() {
    return rowDefaults;
  }

  public final void setRowDefaults(@Nullable StripeDefaults value) {
    this.rowDefaults = value;
  }

  /**
   * Gets the defaults of the columns; <code>null</code> keeps the defaults of a new table.
   */
  @Nullable
  public final StripeDefaults getColumnDefaults() {
    return columnDefaults;
  }

  public final void setColumnDefaults(@Nullable StripeDefaults value) {
    this.columnDefaults = value;
  }

  /**
   * Gets the top-level columns, in their order.
   */
  @Nonnull
  public final List<IColumn> getColumns() {
    return columns;
  }

  /**
   * Gets the top-level rows, in their order.
   */
  @Nonnull
  public final List<IRow> getRows() {
    return rows;
  }

  /**
   * Builds a new table with the described properties, and copies of the described rows and columns
   * (with their sizes, insets, styles, tags, labels and children).
   */
  @Override
  public Object provideValue(@Nonnull ILookup serviceProvider) {
    Table table = new Table();
    // Insets and location are always written. The two defaults below are written only when set.
    table.setInsets(insets);
    table.setRelativeLocation(relativeLocation);
    // The defaults are applied before any stripe is created, so they are in place while the copies
    // are added.
    if (rowDefaults != null) {
      table.setRowDefaults(rowDefaults);
    }
    if (columnDefaults != null) {
      table.setColumnDefaults(columnDefaults);
    }
    // The index is each column's position under the root column. The first listed column goes to
    // index 0. Rows are numbered separately from 0 below.
    int index = 0;
    for (IColumn column : columns) {
      // The listed stripes are not inserted themselves. New stripes are created in this table from
      // their values, so the sources may belong to another table.
      copyColumn(table, table.getRootColumn(), index++, column);
    }
    index = 0;
    for (IRow row : rows) {
      copyRow(table, table.getRootRow(), index++, row);
    }
    return table;
  }

  private static void copyColumn(Table table, IColumn parent, int index, IColumn source) {
    // The copy must exist before its labels and children can be added, because they are attached
    // to it. The recursion is as deep as the column nesting.
    IColumn copy = table.createColumn(parent, index, source.getSize(), source.getMinimumSize(), source.getInsets(), source.getStyle(), source.getTag());
    copyLabels(table, copy, source);
    int childIndex = 0;
    for (IColumn child : source.getChildColumns()) {
      // The child index restarts at 0 for each parent. For example, a column with two children
      // gets copies at indices 0 and 1 under its own copy.
      copyColumn(table, copy, childIndex++, child);
    }
  }

  private static void copyRow(Table table, IRow parent, int index, IRow source) {
    // This mirrors copyColumn. A row is created first, then its labels and its children at indices
    // counted from 0.
    IRow copy = table.createRow(parent, index, source.getSize(), source.getMinimumSize(), source.getInsets(), source.getStyle(), source.getTag());
    copyLabels(table, copy, source);
    int childIndex = 0;
    for (IRow child : source.getChildRows()) {
      copyRow(table, copy, childIndex++, child);
    }
  }

  private static void copyLabels(Table table, IStripe copy, IStripe source) {
    for (ILabel label : source.getLabels()) {
      // Labels are added in source order. Each gets the source's text, parameter, style, preferred
      // size and tag.
      table.addLabel(copy, label.getText(), label.getLayoutParameter(), label.getStyle(), label.getPreferredSize(), label.getTag());
    }
  }
}
