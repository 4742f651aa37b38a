/*
 * Binds a com.syvoto.A.b.S implementation to the one editor it is created for, kept for the
 * object's whole life.
 */
package com.syvoto.A.B.P;

import org.jetbrains.annotations.NotNull;

/**
 * The {@link com.syvoto.A.b.S} service of an editor.
 */
public class D_2<T extends com.syvoto.A.B.J.G> implements com.syvoto.A.b.S {

  private final com.syvoto.A.B.J.GraphViewBase<T> context;

  public D_2(@NotNull com.syvoto.A.B.J.GraphViewBase<T> context) {
    this.context = context;
  }
}
