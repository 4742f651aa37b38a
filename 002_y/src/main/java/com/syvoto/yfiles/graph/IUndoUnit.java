package com.syvoto.yfiles.graph;

import javax.annotation.Nonnull;

/**
 * A change that can be undone and redone.
 */
public interface IUndoUnit {
  /**
   * Gets the name of the undo operation, for display.
   */
  @Nonnull
  String getUndoName();

  /**
   * Gets the name of the redo operation, for display.
   */
  @Nonnull
  String getRedoName();

  /**
   * Undoes the change.
   */
  void undo();

  /**
   * Redoes the change after it was undone.
   */
  void redo();

  /**
   * Releases what the unit holds once it will not be undone or redone again. The default holds
   * nothing.
   */
  default void dispose() {
  }

  /**
   * Tries to take <code>unit</code>, which was recorded after this one, into this unit, so that both
   * are undone together.
   * @return whether the unit was merged into this one.
   */
  boolean tryMergeUnit(@Nonnull IUndoUnit unit);

  /**
   * Tries to take the place of <code>unit</code>, which was recorded before this one, so that this
   * unit also undoes what that one did.
   * @return whether this unit replaces the other one.
   */
  boolean tryReplaceUnit(@Nonnull IUndoUnit unit);
}
