/*
 * Implements com.syvoto.A.b.X for one editor, whose GraphViewBase is fixed in a final field from
 * construction.
 */
package com.syvoto.A.B.P;

import org.jetbrains.annotations.NotNull;

/**
 * The {@link com.syvoto.A.b.X} service of an editor.
 */
public class U<T extends com.syvoto.A.B.J.G> implements com.syvoto.A.b.X {

  private final com.syvoto.A.B.J.GraphViewBase<T> context;

  public U(@NotNull com.syvoto.A.B.J.GraphViewBase<T> context) {
    this.context = context;
  }
}
