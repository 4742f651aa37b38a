package com.syvoto.yfiles.graph;

import javax.annotation.Nonnull;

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
}
