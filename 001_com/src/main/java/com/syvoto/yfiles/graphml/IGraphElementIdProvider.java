package com.syvoto.yfiles.graphml;

import com.syvoto.yfiles.graph.IEdge;
import com.syvoto.yfiles.graph.IGraph;
import com.syvoto.yfiles.graph.INode;
import com.syvoto.yfiles.graph.IPort;

import javax.annotation.Nonnull;

/**
 * Provides the ids under which the graphs, nodes, edges and ports are written to a GraphML
 * document.
 */
public interface IGraphElementIdProvider {
  /**
   * Implementations must not return null here or in the other getters, as the annotations require.
   */
  @Nonnull
  String getGraphId(@Nonnull IWriteContext context, @Nonnull IGraph graph);

  @Nonnull
  String getNodeId(@Nonnull IWriteContext context, @Nonnull INode node);

  @Nonnull
  String getEdgeId(@Nonnull IWriteContext context, @Nonnull IEdge edge);

  @Nonnull
  String getPortId(@Nonnull IWriteContext context, @Nonnull IPort port);
}
