package com.syvoto.yfiles.graph.A;

/**
 * An edge source of a {@link GraphBuilder} together with its data items.
 */
interface S {
  /**
   * Creates the edges while the graph is built.
   */
  void Ă(a<GraphBuilder> ctx);

  /**
   * Creates new edges and updates the existing ones while the graph is updated.
   */
  void ā(a<GraphBuilder> ctx);
}
