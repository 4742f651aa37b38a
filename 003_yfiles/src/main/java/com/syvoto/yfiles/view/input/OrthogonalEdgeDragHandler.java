package com.syvoto.yfiles.view.input;

import com.syvoto.yfiles.graph.AdjustPortAdjacentBendsContext;

/**
 * Handles the dragging of an orthogonal edge by delegating to an
 * {@link AdjustPortAdjacentBendsContext}: a move is handled by {@link #handleMove()},
 * and the end of the drag gesture by {@link #finishDrag()} or {@link #cancelDrag()} if it is cancelled.
 */
public class OrthogonalEdgeDragHandler {
  private final AdjustPortAdjacentBendsContext adjustContext;

  /**
   * The handler keeps no state of its own; every call is forwarded unchanged to the context given
   * here.
   */
  OrthogonalEdgeDragHandler(AdjustPortAdjacentBendsContext adjustContext) {
    this.adjustContext = adjustContext;
  }

  /**
   * Handles a move of the dragged edge control point.
   */
  public final void handleMove() {
    adjustContext.handleMove();
  }

  /**
   * Handles the cancellation of the drag.
   */
  public final void cancelDrag() {
    adjustContext.cancelDrag();
  }

  /**
   * Handles the end of the drag.
   */
  public final void finishDrag() {
    // A completed gesture is reported to the context as dragFinished, while an aborted one goes
    // through cancelDrag instead.
    adjustContext.dragFinished();
  }
}
