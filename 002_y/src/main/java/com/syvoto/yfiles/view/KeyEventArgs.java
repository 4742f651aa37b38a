package com.syvoto.yfiles.view;

import com.syvoto.yfiles.utils.IEventArgs;

import java.awt.event.KeyEvent;

import javax.annotation.Nonnull;

/**
 * A keyboard event of a {@link CanvasComponent}.
 */
public class KeyEventArgs implements IEventArgs {
  private final KeyEvent keyEvent;

  /**
   * Creates the arguments for the given AWT event.
   */
  public KeyEventArgs(@Nonnull KeyEvent keyEvent) {
    this.keyEvent = keyEvent;
  }

  /**
   * Gets the AWT event.
   */
  @Nonnull
  public KeyEvent getKeyEvent() {
    return keyEvent;
  }

  /**
   * Gets the modifiers held down during the event.
   */
  @Nonnull
  public ModifierKeys getModifiers() {
    // The modifiers are read from the event on every call; nothing is cached.
    return ModifierKeys.fromInputEvent(keyEvent);
  }
}
