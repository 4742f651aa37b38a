package com.syvoto.yfiles.view.input;

import com.syvoto.yfiles.geometry.PointD;
import com.syvoto.yfiles.geometry.V;

import javax.annotation.Nonnull;

/**
 * Handles a drag gesture: it is told when the drag starts, each time the mouse moves, and whether
 * the drag ends or is cancelled.
 */
public interface NB {
  /**
   * Gets the current location of the dragged point.
   */
  V م();

  /**
   * Called when the drag starts.
   */
  void ā(l context);

  /**
   * Called each time the mouse moves during the drag.
   */
  void Ă(l context, @Nonnull PointD originalLocation, @Nonnull PointD newLocation);

  /**
   * Called when the drag is cancelled; the handler goes back to the state before the drag.
   */
  void Ć(l context, @Nonnull PointD originalLocation);

  /**
   * Called when the drag ends at <code>newLocation</code>.
   */
  void ā(l context, @Nonnull PointD originalLocation, @Nonnull PointD newLocation);
}
