package com.syvoto.yfiles.graph;

import javax.annotation.Nonnull;

/**
 * Gives access to the manipulations of the individual items of one graph.
 * Created by {@link GraphDecoratorFactory} for {@link IGraph#getDecorator()}.
 */
public class GraphDecorator {
  private final IGraph graph;

  /**
   * The constructor is package-private, so instances come from GraphDecoratorFactory. The graph is
   * fixed for the decorator's lifetime.
   */
  GraphDecorator(@Nonnull IGraph graph) {
    this.graph = graph;
  }
}
