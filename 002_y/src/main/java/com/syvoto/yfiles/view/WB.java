package com.syvoto.yfiles.view;

import javax.annotation.Nonnull;

/**
 * The obfuscated form of {@link MouseButtons}: a set of mouse buttons. Every {@link MouseButtons}
 * value is one.
 */
public interface WB {
  /**
   * No button: {@link MouseButtons#NONE}.
   */
  WB ť = MouseButtons.NONE;

  /**
   * The left button: {@link MouseButtons#LEFT}.
   */
  WB š = MouseButtons.LEFT;

  /**
   * The right button: {@link MouseButtons#RIGHT}.
   */
  WB ţ = MouseButtons.RIGHT;

  /**
   * Gets the buttons that are in both this set and <code>other</code>.
   */
  @Nonnull
  WB Ą(@Nonnull WB other);

  /**
   * Gets the buttons that are not in this set.
   */
  @Nonnull
  WB ă();
}
