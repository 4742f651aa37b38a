package com.syvoto.yfiles.graphml;

import com.syvoto.yfiles.graph.IEdge;
import com.syvoto.yfiles.graph.IGraph;
import com.syvoto.yfiles.graph.INode;
import com.syvoto.yfiles.graph.IPort;

import javax.annotation.Nonnull;

/**
 * Receives the ids under which the graphs, nodes, edges and ports were read from a GraphML
 * document.
 */
public interface IGraphElementIdAcceptor {
  /**
   * Overloads are chosen by the static type of the element, so graphs, nodes, edges and ports each
   * reach their own method.
   */
  void storeId(@Nonnull IParseContext context, @Nonnull IGraph graph, @Nonnull String id);

  void storeId(@Nonnull IParseContext context, @Nonnull INode node, @Nonnull String id);

  void storeId(@Nonnull IParseContext context, @Nonnull IEdge edge, @Nonnull String id);

  void storeId(@Nonnull IParseContext context, @Nonnull IPort port, @Nonnull String id);
}
