package com.syvoto.yfiles.analysis;

import com.syvoto.yfiles.graph.IEdge;
import com.syvoto.yfiles.graph.INode;

import javax.annotation.Nonnull;

/**
 * A substructure found by an analysis algorithm: its nodes, its edges, and the edges that connect it
 * with the rest of the graph.
 */
public final class Substructure {
  private final ResultItemCollection<INode> nodes;
  private final ResultItemCollection<IEdge> edges;
  private final ResultItemCollection<IEdge> interEdges;

  /**
   * The three collections are stored as given and never replaced.
   */
  Substructure(@Nonnull ResultItemCollection<INode> nodes, @Nonnull ResultItemCollection<IEdge> edges,
               @Nonnull ResultItemCollection<IEdge> interEdges) {
    this.nodes = nodes;
    this.edges = edges;
    this.interEdges = interEdges;
  }

  /**
   * Gets the nodes of the substructure.
   */
  @Nonnull
  public final ResultItemCollection<INode> getNodes() {
    return nodes;
  }

  /**
   * Gets the edges that belong to the substructure.
   */
  @Nonnull
  public final ResultItemCollection<IEdge> getEdges() {
    return edges;
  }

  /**
   * Gets the edges that connect a node of the substructure with a node outside of it.
   */
  @Nonnull
  public final ResultItemCollection<IEdge> getInterEdges() {
    return interEdges;
  }
}
