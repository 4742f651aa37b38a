package com.syvoto.yfiles.graph.A;

import com.syvoto.yfiles.graph.INode;
import com.syvoto.yfiles.graph.k;

/**
 * A node source of a {@link GraphBuilder} together with its data items.
 */
interface B_2 {
  /**
   * Creates the nodes while the graph is built.
   * @param ctx the context of the builder
   * @param created receives the id, the new node and the data item
   */
  void ā(a<GraphBuilder> ctx, k<Object, INode, Object> created);

  /**
   * Creates the nodes of new data items and updates the existing ones while the graph is updated.
   * @param ctx the context of the builder
   * @param created receives the id, the new node and the data item
   * @param updated receives the id, the existing node and the data item
   */
  void ā(a<GraphBuilder> ctx, k<Object, INode, Object> created, k<Object, INode, Object> updated);
}
