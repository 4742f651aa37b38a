package com.syvoto.yfiles.graph;

import com.syvoto.yfiles.graph.styles.IEdgeStyle;

import javax.annotation.Nonnull;

/**
 * Edge defaults as the obfuscated code refers to them; {@link IEdgeDefaults} extends it, so every
 * set of edge defaults is one.
 */
public interface s {
  /**
   * Gets the style instance to use for a new edge.
   */
  @Nonnull
  IEdgeStyle getStyleInstance();

  /**
   * Gets the defaults for ports of new edges.
   */
  @Nonnull
  IPortDefaults getPortDefaults();

  /**
   * Gets the defaults for labels of new edges.
   */
  @Nonnull
  ILabelDefaults getLabelDefaults();

  /**
   * Returns the style for a new edge; see {@link #getStyleInstance()}.
   */
  @Nonnull
  default IEdgeStyle ā() {
    // Implementations only need getStyleInstance; ā stays in step with it unless ā is overridden
    // itself.
    return getStyleInstance();
  }
}
