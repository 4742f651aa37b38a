package com.syvoto.yfiles.view.input;

import com.syvoto.yfiles.utils.D_2;

import javax.annotation.Nonnull;

/**
 * The argument of the events a {@link MoveViewportInputMode} raises when a drag or a move of the
 * viewport starts and ends: the context of the mode.
 */
public class MoveViewportEventArgs implements D_2 {
  private final l context;

  /**
   * Creates the argument for the given context of the mode.
   */
  public MoveViewportEventArgs(@Nonnull l context) {
    // The context is stored as passed and returned unchanged by getContext; the constructor makes
    // no copy.
    this.context = context;
  }

  /**
   * Gets the context of the mode that raised the event.
   */
  @Nonnull
  public final l getContext() {
    return context;
  }
}
