package com.syvoto.A.B.P;

import com.syvoto.A.B.J.StructureView;

import org.jetbrains.annotations.NotNull;

/**
 * The {@link com.syvoto.A.b.X} service of the structure view.
 */
public class S implements com.syvoto.A.b.X {

  private final StructureView<?> view;

  public S(@NotNull StructureView<?> view) {
    // The view is fixed at construction; the service never switches views.
    this.view = view;
  }
}
