package com.syvoto.A.B.P;

import com.syvoto.A.B.J.StructureView;

import org.jetbrains.annotations.NotNull;

/**
 * The {@link N} service of the structure view; it is off while a group node is selected.
 */
public class F implements N {

  private final StructureView<?> view;

  /**
   * The view is fixed at construction; the service never switches views.
   */
  public F(@NotNull StructureView<?> view) {
    this.view = view;
  }
}
