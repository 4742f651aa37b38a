package com.syvoto.yfiles.graph;

import com.syvoto.yfiles.geometry.SizeD;
import com.syvoto.yfiles.graph.styles.INodeStyle;

import javax.annotation.Nonnull;

/**
 * Node defaults as the obfuscated code refers to them; {@link INodeDefaults} extends it, so every
 * set of node defaults is one.
 */
public interface QA {
  /**
   * Gets the style instance to use for a new node.
   */
  @Nonnull
  INodeStyle getStyleInstance();

  /**
   * Gets the defaults for ports of new nodes.
   */
  @Nonnull
  IPortDefaults getPortDefaults();

  /**
   * Gets the defaults for labels of new nodes.
   */
  @Nonnull
  ILabelDefaults getLabelDefaults();

  /**
   * Gets the size of new nodes.
   */
  @Nonnull
  SizeD getSize();

  /**
   * Returns the style for a new node; see {@link #getStyleInstance()}.
   */
  @Nonnull
  default INodeStyle ā() {
    // Forwards to getStyleInstance; implementations override that method, and this one follows.
    return getStyleInstance();
  }
}
