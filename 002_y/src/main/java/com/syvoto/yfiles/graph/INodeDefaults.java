package com.syvoto.yfiles.graph;

import com.syvoto.yfiles.geometry.SizeD;
import com.syvoto.yfiles.graph.styles.INodeStyle;

import javax.annotation.Nonnull;

/**
 * The settings that new nodes get: size and style, and the defaults for their ports and labels.
 */
public interface INodeDefaults extends QA {
  /**
   * Gets the style for new nodes.
   */
  @Nonnull
  INodeStyle getStyle();

  /**
   * Sets the style for new nodes.
   */
  void setStyle(@Nonnull INodeStyle style);

  /**
   * Gets the style instance for a new node: the {@link #getStyle() style} itself if instances are
   * shared, otherwise a copy of it.
   */
  @Nonnull
  INodeStyle getStyleInstance();

  /**
   * Whether new nodes share the style instance.
   */
  boolean isStyleInstanceSharingEnabled();

  /**
   * Sets whether new nodes share the style instance.
   */
  void setStyleInstanceSharingEnabled(boolean enabled);

  /**
   * Gets the defaults for the ports of new nodes.
   */
  @Nonnull
  IPortDefaults getPortDefaults();

  /**
   * Sets the defaults for the ports of new nodes.
   */
  void setPortDefaults(@Nonnull IPortDefaults defaults);

  /**
   * Gets the defaults for the labels of new nodes.
   */
  @Nonnull
  ILabelDefaults getLabelDefaults();

  /**
   * Sets the defaults for the labels of new nodes.
   */
  void setLabelDefaults(@Nonnull ILabelDefaults defaults);

  /**
   * Gets the size of new nodes.
   */
  @Nonnull
  SizeD getSize();

  /**
   * Sets the size of new nodes.
   */
  void setSize(@Nonnull SizeD size);
}
