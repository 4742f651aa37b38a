package com.syvoto.A.B.P;

import com.syvoto.A.B.J.StructureView;

import org.jetbrains.annotations.NotNull;

/**
 * The {@link d} service of the structure view, for nodes at the top of the shown graph.
 */
public class b implements d {

  private final StructureView<?> view;

  public b(@NotNull StructureView<?> view) {
    // The view is fixed at construction; the service never switches views.
    this.view = view;
  }
}
