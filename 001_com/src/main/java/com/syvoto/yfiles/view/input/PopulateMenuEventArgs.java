package com.syvoto.yfiles.view.input;

import com.syvoto.yfiles.geometry.PointD;

import javax.annotation.Nonnull;

/**
 * Event arguments for filling a context menu just before it opens. Listeners add their items to the
 * menu, may move the location the menu belongs to, and may decide whether it is shown.
 */
public class PopulateMenuEventArgs<TPopupMenu> extends InputModeEventArgs {
  private final TPopupMenu menu;
  private final EventSource eventSource;
  private PointD queryLocation;
  private boolean showingMenuRequested;
  /**
   * Stays false until a listener decides. The showing request only counts once this is true.
   */
  private boolean handled;

  /**
   * Creates the arguments for opening <code>menu</code> at <code>queryLocation</code>, in world
   * coordinates.
   */
  public PopulateMenuEventArgs(@Nonnull IInputModeContext context, @Nonnull PointD queryLocation, @Nonnull TPopupMenu menu,
                               @Nonnull EventSource eventSource) {
    super(context);
    this.queryLocation = queryLocation;
    this.menu = menu;
    this.eventSource = eventSource;
  }

  /**
   * Gets the menu to fill.
   */
  @Nonnull
  public final TPopupMenu getMenu() {
    return menu;
  }

  /**
   * Gets the kind of input that opens the menu.
   */
  @Nonnull
  public final EventSource getEventSource() {
    return eventSource;
  }

  /**
   * Gets the location the menu belongs to, in world coordinates.
   */
  @Nonnull
  public final PointD getQueryLocation() {
    return queryLocation;
  }

  /**
   * Moves the location the menu belongs to; the menu is shown there.
   */
  public final void setQueryLocation(@Nonnull PointD value) {
    queryLocation = value;
  }

  /**
   * Whether a listener requests the menu to be shown; only counts if the event is handled.
   */
  public final boolean isShowingMenuRequested() {
    return showingMenuRequested;
  }

  /**
   * Requests the menu to be shown or not; this marks the event as handled.
   */
  public final void setShowingMenuRequested(boolean value) {
    showingMenuRequested = value;
    // Any call marks the event handled, even with false. A listener can therefore suppress the
    // menu by requesting false.
    handled = true;
  }

  /**
   * Whether a listener has decided whether the menu is shown.
   */
  public final boolean isHandled() {
    return handled;
  }

  /**
   * Sets whether the event is handled.
   */
  public final void setHandled(boolean value) {
    // Leaves the showing request as it is, so marking the event handled without a request leaves
    // the request false.
    handled = value;
  }
}
