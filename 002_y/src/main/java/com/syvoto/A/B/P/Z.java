package com.syvoto.A.B.P;

import com.syvoto.A.B.J.StructureView;

import org.jetbrains.annotations.NotNull;

/**
 * The {@link __} service of the structure view; it cannot apply while the shown graph has no
 * nodes.
 */
public class Z implements __ {

  private final StructureView<?> view;

  public Z(@NotNull StructureView<?> view) {
    this.view = view;
  }

  @Override
  public boolean ā() {
    // Asked on each call, so adding the first node lets the service apply again.
    return view.getGraph().Ę();
  }
}
