package com.syvoto.yfiles.view.input;

import com.syvoto.yfiles.geometry.RectD;
import com.syvoto.yfiles.utils.IEventArgs;

import javax.annotation.Nonnull;

/**
 * The arguments of the events of a {@link MarqueeSelectionInputMode}. One instance serves all
 * events of a gesture, so the rectangle is read from the mode when it is asked for.
 */
public class H implements IEventArgs {
  private final l context;
  private final MarqueeSelectionInputMode mode;

  /**
   * Creates the arguments for the given context and mode.
   */
  public H(@Nonnull l context, @Nonnull MarqueeSelectionInputMode mode) {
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
   * Gets the current marquee rectangle of the mode.
   */
  @Nonnull
  public final RectD getRectangle() {
    // Read on each call, so the arguments always show the rectangle of the gesture as it is now.
    return mode.getMarqueeRectangle();
  }
}
