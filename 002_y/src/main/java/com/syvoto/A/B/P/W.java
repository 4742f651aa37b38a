package com.syvoto.A.B.P;

import com.syvoto.A.B.J.StructureView;

import org.jetbrains.annotations.NotNull;

/**
 * The {@link C_2} service of the structure view.
 */
public class W implements C_2 {

  private final StructureView<?> view;

  public W(@NotNull StructureView<?> view) {
    // The view is fixed at construction; the service never switches views.
    this.view = view;
  }
}
