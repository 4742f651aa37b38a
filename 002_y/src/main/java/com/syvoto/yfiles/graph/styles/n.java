package com.syvoto.yfiles.graph.styles;

import javax.annotation.Nonnull;

/**
 * A label style as the obfuscated code refers to it; {@link ILabelStyle} extends it, so every label
 * style is one.
 */
public interface n {
  /**
   * Returns the renderer that visualizes and measures the labels of this style.
   */
  @Nonnull
  ILabelStyleRenderer getRenderer();
}
