/*
 * Binds to one GraphViewBase at construction; the final field means an instance can never be moved
 * to another editor.
 */
package com.syvoto.A.B.P;

import org.jetbrains.annotations.NotNull;

/**
 * A service of an editor that is registered under its own class; it is off while nothing or
 * more than one kind of item is selected.
 */
public class O {

  private final com.syvoto.A.B.J.GraphViewBase<?> context;

  public O(@NotNull com.syvoto.A.B.J.GraphViewBase<?> context) {
    this.context = context;
  }
}
