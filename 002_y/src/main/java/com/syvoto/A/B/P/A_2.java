package com.syvoto.A.B.P;

import com.syvoto.A.B.J.StructureView;

import org.jetbrains.annotations.NotNull;

/**
 * The {@link f} service of the structure view, for a single node.
 */
public class A_2 implements f {

  /**
   * The view is fixed at construction; the service never switches views.
   */
  private final StructureView<?> view;

  public A_2(@NotNull StructureView<?> view) {
    this.view = view;
  }
}
