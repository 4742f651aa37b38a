/*
 * Implements com.syvoto.A.b.N for one editor, whose GraphViewBase is fixed at construction and
 * never replaced.
 */
package com.syvoto.A.B.P;

import org.jetbrains.annotations.NotNull;

/**
 * The {@link com.syvoto.A.b.N} service of an editor.
 */
public class I implements com.syvoto.A.b.N {

  private final com.syvoto.A.B.J.GraphViewBase<?> context;

  public I(@NotNull com.syvoto.A.B.J.GraphViewBase<?> context) {
    this.context = context;
  }
}
