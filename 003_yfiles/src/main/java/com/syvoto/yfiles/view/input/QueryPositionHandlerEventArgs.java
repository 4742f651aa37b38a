package com.syvoto.yfiles.view.input;

import com.syvoto.yfiles.geometry.PointD;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Event arguments for the query for the {@link IPositionHandler} that moves the items of a drag
 * that starts at a location.
 */
public class QueryPositionHandlerEventArgs extends InputModeEventArgs {
  private final PointD queryLocation;
  private IPositionHandler positionHandler;
  private boolean handled;

  /**
   * Creates the arguments for a drag that starts at <code>queryLocation</code>.
   */
  public QueryPositionHandlerEventArgs(@Nonnull IInputModeContext context, @Nonnull PointD queryLocation) {
    super(context);
    this.queryLocation = queryLocation;
  }

  /**
   * Gets the location the drag starts at.
   */
  @Nonnull
  public final PointD getQueryLocation() {
    return queryLocation;
  }

  /**
   * Gets the handler a listener provided, or null.
   */
  @Nullable
  public final IPositionHandler getPositionHandler() {
    return positionHandler;
  }

  /**
   * Provides the handler for the drag; this marks the query as handled.
   */
  public final void setPositionHandler(@Nullable IPositionHandler value) {
    // Even a null handler marks the query as handled.
    positionHandler = value;
    handled = true;
  }

  /**
   * Whether a listener provided a handler.
   */
  public final boolean isHandled() {
    return handled;
  }

  /**
   * Sets whether the query is handled.
   */
  public final void setHandled(boolean value) {
    // Clearing the flag leaves any handler that was set in place.
    handled = value;
  }
}
