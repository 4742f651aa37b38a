/*
 * Implements com.syvoto.A.b.F for a single editor, whose GraphViewBase is set once in the
 * constructor and kept.
 */
package com.syvoto.A.B.P;

import org.jetbrains.annotations.NotNull;

/**
 * The {@link com.syvoto.A.b.F} service of an editor, offered while the editor is editable.
 */
public class P implements com.syvoto.A.b.F {

  private final com.syvoto.A.B.J.GraphViewBase<?> context;

  public P(@NotNull com.syvoto.A.B.J.GraphViewBase<?> context) {
    this.context = context;
  }
}
