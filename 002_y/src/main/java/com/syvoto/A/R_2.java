package com.syvoto.A;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;

/**
 * Links the nodes that stand for nested graphs with the graph they were created in. The link is
 * kept in the application wide data map {@link #PARENT_GRAPH} (see {@link j}), where the node
 * leads to its graph; a node that is no longer used drops out of it.
 */
public final class R_2 {
  /** The name of the data map from a node to the graph it was created in. */
  @NonNls
  public static final String PARENT_GRAPH = "parentGraph";

  private R_2() {
  }

  /**
   * Records that the given node was created in the given graph.
   */
  public static void ā(@NotNull y.A.E graph, @NotNull y.A.V node) {
    // The node is the key and the graph the value.
    j.Ă().Ą(PARENT_GRAPH).ā(node, graph);
  }
}
