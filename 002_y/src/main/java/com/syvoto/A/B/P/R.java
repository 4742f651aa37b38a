package com.syvoto.A.B.P;

import org.jetbrains.annotations.NotNull;

import y.J.EC;

/**
 * The editing service of an editor ({@link com.syvoto.A.b.H}): it edits through the edit action
 * of the editor, which keeps the edits out of the undo history while they run.
 */
public class R<T extends com.syvoto.A.B.J.G> implements com.syvoto.A.b.H {

  private final com.syvoto.A.B.J.GraphViewBase<T> context;
  private final EC.C_2 editAction;

  public R(@NotNull com.syvoto.A.B.J.GraphViewBase<T> context, @NotNull EC.C_2 editAction) {
    this.context = context;
    this.editAction = editAction;
  }
}
