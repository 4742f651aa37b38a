/*
 * Drives interactive resizing or moving of one node's layout. On start it passes the node to any
 * GC that the context's lookup finds, and keeps the object returned by h.ā. Each intermediate
 * change writes the new bounds straight into the node and calls ك on that object; finishing writes
 * the final bounds, calls ـ and drops it. Cancelling calls only ل, so the node keeps whatever
 * bounds were written last.
 */
package com.syvoto.yfiles.graph;

import javax.annotation.Nonnull;

final class NodeLayoutDragHandler implements com.syvoto.yfiles.view.input.DD {
  private final PB.B_2 node;
  private h handler;

  public NodeLayoutDragHandler(final INode node) {
    // The constructor casts, so passing an INode that is not a PB.B_2 throws ClassCastException.
    this.node = (PB.B_2) node;
  }

  @Override
  public final com.syvoto.yfiles.geometry.N ځ() {
    return this.node.getLayout();
  }

  @Override
  public final void č(com.syvoto.yfiles.view.input.l context) {
    com.syvoto.yfiles.view.input.GC gc = context.lookup(
        com.syvoto.yfiles.view.input.GC.class);
    if (gc != null) {
      gc.ā(this.node);
    }
    this.handler = h.ā(context, this.node, false);
  }

  @Override
  public final void Ă(com.syvoto.yfiles.view.input.l context, @Nonnull com.syvoto.yfiles.geometry.RectD oldLayout,
                      @Nonnull com.syvoto.yfiles.geometry.RectD newLayout) {
    final PB.B_2 n = this.node;
    n.ă(newLayout.x, newLayout.y, newLayout.width, newLayout.height);

    // The null check lets these methods run without a preceding start call, and also after finish
    // or cancel has already released the object.
    if (this.handler != null) {
      this.handler.ك();
    }
  }

  @Override
  public final void ā(com.syvoto.yfiles.view.input.l context, @Nonnull com.syvoto.yfiles.geometry.RectD layout) {
    final PB.B_2 n = this.node;
    n.ă(layout.x, layout.y, layout.width, layout.height);

    if(this.handler != null) {
      this.handler.ـ();
      this.handler = null;
    }
  }

  @Override
  public final void ā(com.syvoto.yfiles.view.input.l context, @Nonnull com.syvoto.yfiles.geometry.RectD oldLayout,
                      @Nonnull com.syvoto.yfiles.geometry.RectD newLayout) {
    if(this.handler != null) {
      this.handler.ل();
      this.handler = null;
    }
  }
}
