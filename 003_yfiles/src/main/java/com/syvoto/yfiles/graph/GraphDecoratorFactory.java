package com.syvoto.yfiles.graph;

import javax.annotation.Nonnull;

/**
 * Creates the {@link GraphDecorator} of a graph.
 */
final class GraphDecoratorFactory {
  private GraphDecoratorFactory() {
  }

  /**
   * A new decorator is built on each call; none is cached per graph.
   */
  @Nonnull
  static GraphDecorator createDecorator(@Nonnull IGraph graph) {
    return new GraphDecorator(graph);
  }
}
