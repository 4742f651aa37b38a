/*
 * A NavigationMode implementing com.syvoto.A.B.J.I: when handed an editor, it stores the editor's
 * view in the inherited field Ď and keeps no other state.
 */
package com.syvoto.A.B.L;

import org.jetbrains.annotations.NotNull;

import y.J.NavigationMode;

/**
 * The navigation mode of the graph editors: it moves the view, and it works for one editor, so that
 * child modes can be handed to it like to the edit mode ({@link ViewModeManager#addChildMode}).
 */
public class H extends NavigationMode implements com.syvoto.A.B.J.I {
  /**
   * Binds this mode to the view of the given editor.
   */
  public void ā(@NotNull final com.syvoto.A.B.J.GraphViewBase<?> editor) {
    Ď = editor.getView();
  }
}
