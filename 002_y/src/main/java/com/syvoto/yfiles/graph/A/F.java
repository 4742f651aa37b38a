package com.syvoto.yfiles.graph.A;

import com.syvoto.yfiles.graph.INode;
import com.syvoto.yfiles.graph.k;

import javax.annotation.Nonnull;

/**
 * Holds the data items of a node source {@link b} and passes them to it when the graph is built or
 * updated.
 */
class F<TDataItem> implements B_2 {
  /**
   * The data items; they may be swapped before the next build or update.
   */
  Iterable<TDataItem> ā;
  /**
   * The node source.
   */
  final b<TDataItem> Ă;

  /**
   * The items can be replaced later through the field; the source stays fixed.
   */
  F(@Nonnull Iterable<TDataItem> items, @Nonnull b<TDataItem> source) {
    this.ā = items;
    this.Ă = source;
  }

  @Override
  public final void ā(a<GraphBuilder> ctx, k<Object, INode, Object> created) {
    // Creation alone never meets existing nodes, so there is no callback for them.
    Ă.ā(ctx, ā, created, null);
  }

  @Override
  public final void ā(a<GraphBuilder> ctx, k<Object, INode, Object> created, k<Object, INode, Object> updated) {
    // An update passes both callbacks and goes to the source's other method; a plain build passes
    // a null update callback.
    Ă.Ă(ctx, ā, created, updated);
  }
}
