package com.syvoto.yfiles.graph;

import javax.annotation.Nonnull;

/**
 * An undo unit whose undo and redo work is done by {@link #Ո()} and {@link #Պ()}, as the
 * obfuscated code refers to it.
 */
public abstract class J extends AbstractUndoUnit {
  protected J(@Nonnull String undoName, @Nonnull String redoName) {
    super(undoName, redoName);
  }

  /**
   * Undoes the change of this unit.
   */
  public abstract void Ո();

  /**
   * Redoes the change of this unit.
   */
  public abstract void Պ();

  /**
   * Both methods are final: subclasses put their work into Ո() and Պ(), which are called with
   * nothing before or after.
   */
  @Override
  public final void undo() {
    Ո();
  }

  @Override
  public final void redo() {
    Պ();
  }
}
