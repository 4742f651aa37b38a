package com.syvoto.yfiles.view;

import com.syvoto.yfiles.geometry.PointD;
import com.syvoto.yfiles.utils.D_2;

import javax.annotation.Nonnull;

/**
 * The obfuscated form of {@link Mouse2DEventArgs}: the argument of a mouse event. Every
 * {@link Mouse2DEventArgs} is one.
 */
public interface A_2 extends D_2 {
  /**
   * Gets the kind of the event.
   */
  @Nonnull
  AA Ũ();

  /**
   * Gets the buttons whose state the event changed, e.g. the pressed or released button.
   */
  @Nonnull
  WB ş();

  /**
   * Gets the buttons that are held down.
   */
  @Nonnull
  WB ť();

  /**
   * Gets the modifier keys that are held down.
   */
  @Nonnull
  Y Š();

  /**
   * Gets the location of the mouse, in world coordinates.
   */
  @Nonnull
  PointD Ť();

  /**
   * Gets the number of wheel notches turned; positive when the wheel was turned towards the user.
   */
  double ũ();
}
