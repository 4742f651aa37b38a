/*
 * Implements com.syvoto.A.b.L for one editor, whose GraphViewBase is kept fixed from construction.
 */
package com.syvoto.A.B.P;

import org.jetbrains.annotations.NotNull;

/**
 * The {@link com.syvoto.A.b.L} service of an editor.
 */
public class Y implements com.syvoto.A.b.L {

  private final com.syvoto.A.B.J.GraphViewBase<?> context;

  public Y(@NotNull com.syvoto.A.B.J.GraphViewBase<?> context) {
    this.context = context;
  }
}
