/*
 * Implements com.syvoto.A.b.W for one editor, whose GraphViewBase is fixed from construction on.
 */
package com.syvoto.A.B.P;

import org.jetbrains.annotations.NotNull;

/**
 * The {@link com.syvoto.A.b.W} service of an editor.
 */
public class c implements com.syvoto.A.b.W {

  private final com.syvoto.A.B.J.GraphViewBase<?> context;

  public c(@NotNull com.syvoto.A.B.J.GraphViewBase<?> context) {
    this.context = context;
  }
}
