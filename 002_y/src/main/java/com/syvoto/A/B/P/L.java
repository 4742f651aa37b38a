package com.syvoto.A.B.P;

import com.syvoto.A.B.J.StructureView;

import org.jetbrains.annotations.NotNull;

/**
 * The {@link com.syvoto.A.b.S} service of the structure view.
 */
public class L implements com.syvoto.A.b.S {

  private final StructureView<?> view;

  /**
   * The view is fixed at construction; the service never switches views.
   */
  public L(@NotNull StructureView<?> view) {
    this.view = view;
  }
}
