package com.syvoto.yfiles.graph;

import com.syvoto.yfiles.graphml.GraphML;
import com.syvoto.yfiles.graphml.GraphMLMemberVisibility;
import com.syvoto.yfiles.utils.IEnumerable;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Defines a column of a table.
 */
public interface IColumn extends IStripe {

  /**
   * Gets the parent column of this stripe.
   * May be <code>null</code>.
   */
  @Nullable
  IColumn getParentColumn();

  /**
   * Gets the child columns of this column.
   */
  @GraphML(visibility = GraphMLMemberVisibility.CONTENT)
  @Nonnull
  IEnumerable<IColumn> getChildColumns();

  /**
   * Gets the child columns; the same as {@link #getChildColumns()}.
   */
  @Nonnull
  default IEnumerable<IColumn> getChildren() {
    return getChildColumns();
  }

}
