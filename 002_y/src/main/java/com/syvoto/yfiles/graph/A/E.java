package com.syvoto.yfiles.graph.A;

import javax.annotation.Nonnull;

/**
 * Holds the data items of an edge source {@link H} and passes them to it when the graph is built or
 * updated.
 */
class E<TDataItem> implements S {
  /**
   * The edge source.
   */
  final H<TDataItem> ā;
  /**
   * The data items; they may be swapped before the next build or update.
   */
  Iterable<TDataItem> Ă;

  E(@Nonnull Iterable<TDataItem> items, @Nonnull H<TDataItem> source) {
    this.Ă = items;
    this.ā = source;
  }

  @Override
  public final void Ă(a<GraphBuilder> ctx) {
    // Reads the field on each call, so items swapped in after construction are the ones passed on.
    ā.Ă(ctx, Ă);
  }

  @Override
  public final void ā(a<GraphBuilder> ctx) {
    ā.ā(ctx, Ă);
  }
}
