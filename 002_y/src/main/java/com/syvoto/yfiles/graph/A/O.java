package com.syvoto.yfiles.graph.A;

import com.syvoto.yfiles.graph.INode;
import com.syvoto.yfiles.graph.k;

import javax.annotation.Nonnull;

/**
 * The builder that owns {@link NestedBuilder}s: it gives the callbacks that receive the nodes a
 * nested builder creates or updates for its data items (id, node, data item).
 */
public interface O {
  /**
   * Gives the callback for the nodes that are new while the graph is updated.
   */
  @Nonnull
  <TDataItem> k<Object, INode, Object> ā(@Nonnull NestedBuilder<TDataItem> source);

  /**
   * Gives the callback for the nodes that existed already while the graph is updated.
   */
  @Nonnull
  <TDataItem> k<Object, INode, Object> Ă(@Nonnull NestedBuilder<TDataItem> source);

  /**
   * Gives the callback for the nodes that are created while the graph is built.
   */
  @Nonnull
  <TDataItem> k<Object, INode, Object> ă(@Nonnull NestedBuilder<TDataItem> source);
}
