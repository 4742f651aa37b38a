package com.syvoto.A.B;

import org.jetbrains.annotations.NotNull;

import y.J.U;
import y.J.gA;

/**
 * Creates the graph views of the application and gives them the common look.
 */
public final class N_2 {
  private N_2() {
  }

  /**
   * Creates a view that shows the given graph, set up with {@link #ā(U)}.
   */
  @NotNull
  public static U ā(@NotNull final gA graph) {
    final U view = new U(graph);
    // Views built elsewhere should go through ā(U) as well to look the same.
    ā(view);
    return view;
  }

  /**
   * Sets up the given view with the common look of the application's views: it paints with
   * antialiasing.
   */
  public static void ā(@NotNull final U view) {
    view.ĉ(true);
  }
}
