package com.syvoto.yfiles.graph;

import com.syvoto.yfiles.utils.IEnumerable;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * A row of an {@link ITable}. Rows can contain child rows.
 */
public interface IRow extends IStripe {
  /**
   * Gets the row this row is a child of, or null for the root row.
   */
  @Nullable
  IRow getParentRow();

  /**
   * Gets the child rows, from top to bottom.
   */
  @Nonnull
  IEnumerable<IRow> getChildRows();

  /**
   * Gets the child rows; the same as {@link #getChildRows()}.
   */
  @Nonnull
  default IEnumerable<IRow> getChildren() {
    // Only forwards, so overriding getChildRows is enough to change both.
    return getChildRows();
  }
}
