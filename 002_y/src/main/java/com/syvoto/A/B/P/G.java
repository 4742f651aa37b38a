/*
 * Keeps the editor it serves in a final field, so an instance belongs to one GraphViewBase from
 * construction on.
 */
package com.syvoto.A.B.P;

import org.jetbrains.annotations.NotNull;

/**
 * A service of an editor that is registered under its own class and stays on for the whole
 * life of the editor.
 */
public class G {

  private final com.syvoto.A.B.J.GraphViewBase<?> context;

  public G(@NotNull com.syvoto.A.B.J.GraphViewBase<?> context) {
    this.context = context;
  }
}
