package com.syvoto.yfiles.graph;

import javax.annotation.Nonnull;

/**
 * The base of undo units that neither merge with nor replace other units.
 */
public abstract class AbstractUndoUnit implements IUndoUnit {
  private final String undoName;
  private final String redoName;

  /**
   * Creates a unit with the given names.
   */
  protected AbstractUndoUnit(@Nonnull String undoName, @Nonnull String redoName) {
    // Both names are stored as given, and the getters return them unchanged. ConsumerUndoUnit
    // passes one name for both.
    this.undoName = undoName;
    this.redoName = redoName;
  }

  @Override
  @Nonnull
  public String getUndoName() {
    return undoName;
  }

  @Override
  @Nonnull
  public String getRedoName() {
    return redoName;
  }

  /**
   * Units of this kind do not merge: this gives false.
   */
  @Override
  public boolean tryMergeUnit(@Nonnull IUndoUnit unit) {
    return false;
  }

  /**
   * Units of this kind do not replace others: this gives false.
   */
  @Override
  public boolean tryReplaceUnit(@Nonnull IUndoUnit unit) {
    return false;
  }

  @Override
  public String toString() {
    return getClass().getSimpleName() + "{ UndoName: " + undoName + ", RedoName: " + redoName + " }";
  }
}
