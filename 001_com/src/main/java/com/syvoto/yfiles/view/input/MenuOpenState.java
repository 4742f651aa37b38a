package com.syvoto.yfiles.view.input;

/**
 * The outcome of an attempt to open a context menu: whether the opening was cancelled.
 */
final class MenuOpenState {
  /**
   * False by default, so the menu opens unless some listener cancels it.
   */
  private boolean cancelled;

  /**
   * Whether the menu must not be opened.
   */
  public boolean isCancelled() {
    return cancelled;
  }

  /**
   * Sets whether the menu must not be opened.
   */
  public void setCancelled(boolean value) {
    cancelled = value;
  }
}
