package com.syvoto.yfiles.view;

import javax.annotation.Nonnull;

/**
 * The obfuscated form of {@link ModifierKeys}: a set of modifier keys. Every {@link ModifierKeys}
 * value is one.
 */
public interface Y {
  /**
   * No modifier: {@link ModifierKeys#NONE}.
   */
  Y ŉ = ModifierKeys.NONE;

  /**
   * The control key: {@link ModifierKeys#CONTROL}.
   */
  Y Ŋ = ModifierKeys.CONTROL;

  /**
   * Gets the modifiers that are in both this set and <code>other</code>.
   */
  @Nonnull
  Y Ą(@Nonnull Y other);
}
