/*
 * Implements com.syvoto.A.b.B_2 for one editor, whose GraphViewBase is set once in the constructor
 * and kept.
 */
package com.syvoto.A.B.P;

import org.jetbrains.annotations.NotNull;

/**
 * The {@link com.syvoto.A.b.B_2} service of an editor, for a selection of one kind.
 */
public class a implements com.syvoto.A.b.B_2 {

  private final com.syvoto.A.B.J.GraphViewBase<?> context;

  public a(@NotNull com.syvoto.A.B.J.GraphViewBase<?> context) {
    this.context = context;
  }
}
