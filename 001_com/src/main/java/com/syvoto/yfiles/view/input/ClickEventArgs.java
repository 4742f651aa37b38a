package com.syvoto.yfiles.view.input;

import com.syvoto.yfiles.geometry.PointD;
import com.syvoto.yfiles.utils.IEventArgs;

import javax.annotation.Nonnull;

/**
 * Event arguments for a click in a canvas.
 */
public class ClickEventArgs implements IEventArgs {
  private final IInputModeContext context;
  private final PointD location;
  /**
   * Starts false; a handler sets it so that later handlers skip the click.
   */
  private boolean handled;

  /**
   * Creates the arguments for a click at the given world location.
   */
  public ClickEventArgs(@Nonnull IInputModeContext context, @Nonnull PointD location) {
    // Context and location are fixed; only the handled flag changes while the event is delivered.
    this.context = context;
    this.location = location;
  }

  /**
   * Gets the context of the click.
   */
  @Nonnull
  public IInputModeContext getContext() {
    return context;
  }

  /**
   * Gets the location of the click, in world coordinates.
   */
  @Nonnull
  public PointD getLocation() {
    return location;
  }

  /**
   * Whether a handler has dealt with the click.
   */
  public boolean isHandled() {
    return handled;
  }

  /**
   * Marks the click as dealt with, so that no other handler acts on it.
   */
  public void setHandled(boolean handled) {
    this.handled = handled;
  }
}
