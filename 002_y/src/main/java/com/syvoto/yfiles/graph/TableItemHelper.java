package com.syvoto.yfiles.graph;

import com.syvoto.yfiles.geometry.RectD;
import com.syvoto.yfiles.utils.GA;
import com.syvoto.yfiles.utils.GraphSupport;
import com.syvoto.yfiles.utils.IEnumerable;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * The queries {@link TableHelper} makes on {@link TableItem table items}, under the names it uses;
 * each is answered by {@link StripeExtensions}.
 */
final class TableItemHelper {
  /**
   * Holds only static forwards; no instance is ever made.
   */
  private TableItemHelper() {
  }

  /**
   * Gets the parent of the item, or null for a root.
   */
  @Nullable
  static TableItem getParent(@Nonnull TableItem item) {
    // Each method here casts the item to IStripe, so an item that is no stripe fails with
    // ClassCastException before any query runs.
    return StripeExtensions.getParentStripe((IStripe) item);
  }

  /**
   * Gets the index of the item among the children of its parent.
   */
  static int getIndex(@Nonnull TableItem item) {
    return StripeExtensions.getIndex((IStripe) item);
  }

  /**
   * Gets the actual size of the item.
   */
  static double getPosition(@Nonnull TableItem item) {
    return StripeExtensions.getActualSize((IStripe) item);
  }

  /**
   * Gets the actual size (the width) of the column.
   */
  static double getX(@Nonnull IColumn column) {
    return StripeExtensions.getActualSize(column);
  }

  /**
   * Gets the direct children of the item.
   */
  @Nonnull
  static GA<TableItem> getChildren(@Nonnull TableItem item) {
    // The stripe sequences are handed on as iterables typed as table items.
    return GraphSupport.asIterable(StripeExtensions.getChildStripes((IStripe) item));
  }

  /**
   * Gets all descendants of the item.
   */
  @Nonnull
  static GA<TableItem> getDescendants(@Nonnull TableItem item) {
    return GraphSupport.asIterable(StripeExtensions.getDescendants((IStripe) item));
  }

  /**
   * Gets the leaf rows below the given row.
   */
  @Nonnull
  static IEnumerable<IRow> getLeafRows(@Nonnull IRow row) {
    return StripeExtensions.getLeaves(row);
  }

  /**
   * Gets the leaf columns below the given column.
   */
  @Nonnull
  static IEnumerable<IColumn> getLeafColumns(@Nonnull IColumn column) {
    return StripeExtensions.getLeaves(column);
  }

  /**
   * Gets the top level rows, the children of the given root row.
   */
  @Nonnull
  static GA<IRow> getTopLevelRows(@Nonnull IRow rootRow) {
    // Nothing checks that the row is a root, so a non-root row still yields its own children.
    return GraphSupport.asIterable(StripeExtensions.getChildStripes(rootRow));
  }

  /**
   * Gets the top level columns, the children of the given root column.
   */
  @Nonnull
  static GA<IColumn> getTopLevelColumns(@Nonnull IColumn rootColumn) {
    // Nothing checks that the column is a root, so a non-root column still yields its own
    // children.
    return GraphSupport.asIterable(StripeExtensions.getChildStripes(rootColumn));
  }

  /**
   * Returns whether the item is a root, the edge of the table.
   */
  static boolean isEdge(@Nonnull TableItem item) {
    return StripeExtensions.isRoot((IStripe) item);
  }

  /**
   * Gets the inset of the item at its start across its extent: the top inset of a row, the left
   * inset of a column.
   */
  static double getStartInset(@Nonnull TableItem item) {
    return StripeExtensions.getCrossStartInset((IStripe) item);
  }

  /**
   * Gets the inset of the item at its end across its extent: the bottom inset of a row, the right
   * inset of a column.
   */
  static double getEndInset(@Nonnull TableItem item) {
    return StripeExtensions.getCrossEndInset((IStripe) item);
  }

  /**
   * Gets the bounds of the item in world coordinates, for the given table node.
   */
  @Nonnull
  static RectD getBounds(@Nonnull TableItem item, @Nonnull INode tableNode) {
    return StripeExtensions.getAbsoluteBounds((IStripe) item, tableNode);
  }
}
