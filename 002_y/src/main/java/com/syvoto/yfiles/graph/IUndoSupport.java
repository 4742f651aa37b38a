package com.syvoto.yfiles.graph;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Records undo units for a model, e.g. a graph or a table.
 */
public interface IUndoSupport {
  /**
   * Records a unit.
   */
  void addUnit(@Nonnull IUndoUnit unit);

  /**
   * Opens a group of changes that are recorded as one unit.
   */
  @Nonnull
  ICompoundEdit beginEdit(@Nonnull String undoName, @Nonnull String redoName);

  /**
   * Opens a group of changes to the given items that are recorded as one unit. The state of each
   * item is recorded through the memento support the provider gives for it, or through the item's
   * own {@link IMementoSupport} if the provider is null.
   */
  @Nonnull
  <T> ICompoundEdit beginEdit(@Nonnull String undoName, @Nonnull String redoName, @Nonnull Iterable<T> items,
      @Nullable IMementoSupportProvider<T> provider);
}
