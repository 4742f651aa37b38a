package com.syvoto.yfiles.view;

import java.awt.Graphics2D;

import javax.annotation.Nonnull;

/**
 * Something that paints itself, as the obfuscated code refers to it; {@link IVisual} extends it, so
 * every visual is one.
 */
public interface K {
  /**
   * Paints this visual into <code>g</code>.
   */
  void ā(@Nonnull EB context, @Nonnull Graphics2D g);
}
