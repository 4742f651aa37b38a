package com.syvoto.yfiles.view.input;

import com.syvoto.yfiles.geometry.N;
import com.syvoto.yfiles.geometry.RectD;

import javax.annotation.Nonnull;

/**
 * Changes the bounds of an item during a reshape gesture: it is told when the gesture starts, each
 * time the bounds change, and whether the gesture ends or is cancelled.
 */
public interface DD {
  /**
   * Gets the current bounds of the item.
   */
  N ځ();

  /**
   * Called when the reshape gesture starts.
   */
  void č(l context);

  /**
   * Called each time the bounds change during the gesture.
   */
  void Ă(l context, @Nonnull RectD originalBounds, @Nonnull RectD newBounds);

  /**
   * Called when the gesture is cancelled; the item goes back to <code>originalBounds</code>.
   */
  void ā(l context, @Nonnull RectD originalBounds);

  /**
   * Called when the gesture ends with <code>newBounds</code>.
   */
  void ā(l context, @Nonnull RectD originalBounds, @Nonnull RectD newBounds);
}
