package com.syvoto.yfiles.view.input;

import com.syvoto.yfiles.geometry.S;
import com.syvoto.yfiles.utils.IEventArgs;

import javax.annotation.Nonnull;

/**
 * The arguments of the events of a {@link LassoSelectionInputMode}. One instance serves all
 * events of a gesture, so the path is read from the mode when it is asked for.
 */
public class dA implements IEventArgs {
  private final l context;
  private final LassoSelectionInputMode mode;

  /**
   * Creates the arguments for the given context and mode.
   */
  public dA(@Nonnull l context, @Nonnull LassoSelectionInputMode mode) {
    // The context is fixed for each instance; only the path follows the mode.
    this.context = context;
    this.mode = mode;
  }

  /**
   * Gets the context of the mode that raised the event.
   */
  @Nonnull
  public final l getContext() {
    return context;
  }

  /**
   * Gets the current lasso path of the mode.
   */
  public final S getPath() {
    // Two calls during one gesture can return different paths.
    return mode.getLassoPath();
  }
}
