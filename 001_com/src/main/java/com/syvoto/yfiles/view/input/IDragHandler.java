package com.syvoto.yfiles.view.input;

import com.syvoto.yfiles.geometry.IPoint;
import com.syvoto.yfiles.geometry.PointD;

import javax.annotation.Nonnull;

/**
 * Handles a drag gesture: it is told when the drag starts, each time the mouse moves, and whether
 * the drag ends or is cancelled.
 */
public interface IDragHandler {
  /**
   * Gets the current location of the dragged point.
   */
  @Nonnull
  IPoint getLocation();

  /**
   * Called when the drag starts.
   */
  void initializeDrag(@Nonnull IInputModeContext context);

  /**
   * Called each time the mouse moves during the drag.
   * @param originalLocation The location when the drag started.
   * @param newLocation The current location.
   */
  void handleMove(@Nonnull IInputModeContext context, @Nonnull PointD originalLocation, @Nonnull PointD newLocation);

  /**
   * Called when the drag is cancelled; the handler goes back to the state before the drag.
   */
  void cancelDrag(@Nonnull IInputModeContext context, @Nonnull PointD originalLocation);

  /**
   * Called when the drag ends at <code>newLocation</code>.
   */
  void dragFinished(@Nonnull IInputModeContext context, @Nonnull PointD originalLocation, @Nonnull PointD newLocation);
}
