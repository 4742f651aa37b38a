package com.syvoto.yfiles.graph;

import com.syvoto.yfiles.graph.styles.IEdgeStyle;

import javax.annotation.Nonnull;

/**
 * The settings that new edges get: style, and the defaults for their ports and labels.
 */
public interface IEdgeDefaults extends s {
  /**
   * Gets the style instance for a new edge: the default style itself if instances are shared,
   * otherwise a copy of it.
   */
  @Nonnull
  IEdgeStyle getStyleInstance();

  /**
   * Gets the defaults for the ports of new edges.
   */
  @Nonnull
  IPortDefaults getPortDefaults();

  /**
   * Gets the defaults for the labels of new edges.
   */
  @Nonnull
  ILabelDefaults getLabelDefaults();
}
