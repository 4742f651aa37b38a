package com.syvoto.yfiles.graphml;

import com.syvoto.yfiles.graph.IEdge;
import com.syvoto.yfiles.graph.IGraph;
import com.syvoto.yfiles.graph.INode;
import com.syvoto.yfiles.graph.IPort;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Resolves the ids of a GraphML document to the graphs, nodes, edges and ports read for them.
 */
public interface IGraphElementResolver {
  /**
   * Returns null when no graph is known under the id. The node and edge lookups follow the same
   * rule.
   */
  @Nullable
  IGraph resolveGraph(@Nonnull IParseContext context, @Nonnull String id);

  @Nullable
  INode resolveNode(@Nonnull IParseContext context, @Nonnull String id);

  /**
   * An edge is looked up by its own id alone, while a port also needs the id of its node.
   */
  @Nullable
  IEdge resolveEdge(@Nonnull IParseContext context, @Nonnull String id);

  /**
   * Resolves a port by the id of its node and its own id.
   */
  @Nullable
  IPort resolvePort(@Nonnull IParseContext context, @Nonnull String nodeId, @Nonnull String portId);
}
