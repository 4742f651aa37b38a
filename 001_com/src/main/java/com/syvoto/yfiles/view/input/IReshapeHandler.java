package com.syvoto.yfiles.view.input;

import com.syvoto.yfiles.geometry.IRectangle;
import com.syvoto.yfiles.geometry.RectD;

import javax.annotation.Nonnull;

/**
 * Changes the bounds of an item during a reshape gesture: it is told when the gesture starts, each
 * time the bounds change, and whether the gesture ends or is cancelled.
 */
public interface IReshapeHandler {
  /**
   * Gets the current bounds of the item.
   */
  @Nonnull
  IRectangle getBounds();

  /**
   * Called when the reshape gesture starts.
   */
  void initializeReshape(@Nonnull IInputModeContext context);

  /**
   * Called each time the bounds change during the gesture.
   * @param originalBounds The bounds when the gesture started.
   * @param newBounds The current bounds.
   */
  void handleReshape(@Nonnull IInputModeContext context, @Nonnull RectD originalBounds, @Nonnull RectD newBounds);

  /**
   * Called when the gesture is cancelled; the item goes back to <code>originalBounds</code>.
   */
  void cancelReshape(@Nonnull IInputModeContext context, @Nonnull RectD originalBounds);

  /**
   * Called when the gesture ends with <code>newBounds</code>.
   */
  void reshapeFinished(@Nonnull IInputModeContext context, @Nonnull RectD originalBounds, @Nonnull RectD newBounds);
}
