package com.syvoto.A.B.P;

import org.jetbrains.annotations.NotNull;

import y.J.U;

/**
 * The {@link com.syvoto.A.b.P} service of an editor, which works on the view of the editor.
 */
public class B_2 implements com.syvoto.A.b.P {

  private final U view;

  /**
   * The view is fixed at construction; the service never switches views.
   */
  public B_2(@NotNull U view) {
    this.view = view;
  }
}
