package com.syvoto.yfiles.view.input;

import com.syvoto.yfiles.geometry.PointD;
import com.syvoto.yfiles.view.WB;
import com.syvoto.yfiles.view.Y;

import javax.annotation.Nonnull;

/**
 * Event arguments for a click: where it happened, with which buttons and modifiers, and how many
 * clicks in a row it completes.
 */
public class DA implements com.syvoto.yfiles.utils.D_2 {
  private final l context;
  private final PointD location;
  private final Y modifiers;
  private final WB buttons;
  private final int clickCount;
  /**
   * Starts false; a handler sets it with Į so that later handlers leave the click alone.
   */
  private boolean handled;

  /**
   * Creates the arguments for a click at <code>location</code>, in world coordinates.
   */
  public DA(l context, @Nonnull PointD location, Y modifiers, WB buttons, int clickCount) {
    this.context = context;
    this.location = location;
    this.buttons = buttons;
    this.modifiers = modifiers;
    // E.g. 2 when this click completes a double click.
    this.clickCount = clickCount;
  }

  /**
   * Gets the location of the click, in world coordinates.
   */
  @Nonnull
  public final PointD İ() {
    return location;
  }

  /**
   * Gets the mouse buttons of the click.
   */
  public final WB Ĳ() {
    return buttons;
  }

  /**
   * Whether a handler has dealt with the click; later handlers then leave it alone.
   */
  public final boolean į() {
    return handled;
  }

  /**
   * Marks the click as dealt with.
   */
  public final void Į(boolean value) {
    handled = value;
  }
}
