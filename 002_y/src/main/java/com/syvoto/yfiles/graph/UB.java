/*
 * Moves an edge's bends along while the edge is dragged, driving each bend's own handle.
 * ā(context) must run first: it builds the list of bend handles and records their start points. Ă
 * then moves each handle by the current delta; Ć sends them back to their starts, and the
 * four-argument ā commits the final positions. Both end calls clear the list, so each new drag
 * needs a new ā(context).
 */
package com.syvoto.yfiles.graph;

import com.syvoto.yfiles.geometry.PointD;
import com.syvoto.yfiles.view.input.qD;

import java.util.ArrayList;

import javax.annotation.Nonnull;

/**
 * Provides infrastructure for dragging bends of an edge in conjunction with moving the edge.
 */
final class UB implements com.syvoto.yfiles.view.input.NB {
  private static class PendingBend {
    final com.syvoto.yfiles.view.input.eB handle;
    final PointD start;

    public PendingBend(com.syvoto.yfiles.view.input.eB handle, @Nonnull PointD start) {
      this.handle = handle;
      this.start = start;
    }
  }

  private final IEdge edge;
  private ArrayList<PendingBend> bendDrags;
  private final com.syvoto.yfiles.geometry.C_2 accumulatedOffset;

  public UB(IEdge edge) {
    super();
    this.edge = edge;
    this.accumulatedOffset = new com.syvoto.yfiles.geometry.C_2();
  }

  @Override
  public final com.syvoto.yfiles.geometry.V م() {
    return this.accumulatedOffset;
  }

  @Override
  public final void ā(com.syvoto.yfiles.view.input.l context) {
    boolean sourceManuallyMoved = false;
    final com.syvoto.yfiles.view.input.G currentMover = context.lookup(com.syvoto.yfiles.view.input.G.class);
    // Only when the context's mover accepts this edge does it get ă(edge), which puts the end
    // bends under the check below.
    if (currentMover != null && currentMover.ą() && currentMover.ĉ() && currentMover.ā(context, edge)) {
      currentMover.ă(edge);
      sourceManuallyMoved = true;
    }

    bendDrags = new ArrayList<>();
    final int bendCount = edge.getBends().size();
    for (int i = 0; i < bendCount; ++i) {
      // A bend is skipped only if the mover took the edge, there are at least three bends, and it
      // is the first or last bend whose mover.ā answer (argument 0 for the first, bendCount for
      // the last) is not NON_ORTHOGONAL. For example, with 4 bends, a different answer at 0 and
      // NON_ORTHOGONAL at 4, bends 1 to 3 are dragged.
      if (!sourceManuallyMoved || bendCount <= 2 ||
        ((i != 0 || currentMover.ā(edge, 0) == qD.NON_ORTHOGONAL) &&
        (i != bendCount - 1 || currentMover.ā(edge, bendCount) == qD.NON_ORTHOGONAL))) {
        final com.syvoto.yfiles.view.input.eB handle = ((Y)edge.getBends().getItem(i)).lookup(com.syvoto.yfiles.view.input.eB.class);
        // Bends without a handle stay where they are.
        if (handle != null) {
          this.bendDrags.add(new PendingBend(handle, com.syvoto.yfiles.geometry.L.ā(handle.م())));
          handle.ā(context);
        }
      }
    }
  }

  @Override
  public final void Ă(com.syvoto.yfiles.view.input.l context, @Nonnull PointD originalLocation, @Nonnull PointD newLocation) {
    // Each bend moves from its recorded start, not from its last position, so repeated calls do
    // not add up.
    PointD delta = PointD.Ċ(newLocation, originalLocation);
    for (final PendingBend b : bendDrags) {
      b.handle.Ă(context, b.start, PointD.đ(b.start, delta));
    }
    // The running offset is set to the full delta on every move call.
    Ī(delta);
  }

  @Override
  public final void Ć(com.syvoto.yfiles.view.input.l context, @Nonnull PointD originalLocation) {
    for (final PendingBend b : bendDrags) {
      b.handle.Ć(context, b.start);
    }
    bendDrags = null;
  }

  @Override
  public final void ā(com.syvoto.yfiles.view.input.l context, @Nonnull PointD originalLocation, @Nonnull PointD newLocation) {
    PointD delta = PointD.Ċ(newLocation, originalLocation);
    for (final PendingBend b : bendDrags) {
      b.handle.ā(context, b.start, PointD.đ(b.start, delta));
    }
    bendDrags = null;
  }

  public final void Ī(@Nonnull PointD value) {
    com.syvoto.yfiles.geometry.L.ā(this.accumulatedOffset, value);
  }
}
