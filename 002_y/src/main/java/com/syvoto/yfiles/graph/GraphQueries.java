package com.syvoto.yfiles.graph;

import com.syvoto.yfiles.utils.ExceptionHelper;

import javax.annotation.Nonnull;

/**
 * Answers questions about the structure of one graph.
 */
public final class GraphQueries {
  @Nonnull
  private final IGraph graph;

  private GraphQueries(@Nonnull IGraph graph) {
    this.graph = graph;
  }

  /**
   * Returns the queries about the given graph.
   */
  @Nonnull
  public static GraphQueries of(@Nonnull IGraph graph) {
    // The annotation is not enforced at run time, so a null graph is rejected here rather than at
    // the first query.
    if (graph == null) {
      throw ExceptionHelper.createArgumentNullException("graph");
    }
    return new GraphQueries(graph);
  }

  /**
   * Tells whether the node is bound to the table node (see {@link IGraph#bind(INode, INode)}), that
   * is whether it is a child of the table node.
   */
  public boolean isBound(@Nonnull INode node, @Nonnull INode tableNode) {
    // This compares identity with the direct parent, so a node nested deeper inside the table node
    // is not bound.
    return graph.getParent(node) == tableNode;
  }
}
