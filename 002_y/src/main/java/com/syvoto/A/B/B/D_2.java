package com.syvoto.A.B.B;

import org.jetbrains.annotations.NotNull;

import y.G.y_2;

/**
 * Stages that the editor puts around the layouters it runs.
 */
public final class D_2 {
  /**
   * No instances; the class only holds static factories.
   */
  private D_2() {
  }

  /**
   * Wraps the core in the stage that adjusts the preferred placement of edge labels while the core
   * runs.
   */
  @NotNull
  public static y_2 Ă(@NotNull y_2 core) {
    return PlacementAwareLayouter.createPlacementStage(core);
  }
}
