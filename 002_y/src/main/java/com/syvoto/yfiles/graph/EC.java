package com.syvoto.yfiles.graph;

import com.syvoto.yfiles.graph.styles.IEdgeStyle;

import javax.annotation.Nonnull;

/**
 * The obfuscated form of {@link IEdge}: an edge, as the obfuscated code refers to it. Every
 * {@link IEdge} is one.
 */
public interface EC extends Q, AC {
  /**
   * Gets the port the edge starts at.
   */
  @Nonnull
  IPort getSourcePort();

  /**
   * Gets the port the edge ends at.
   */
  @Nonnull
  IPort getTargetPort();

  /**
   * Gets the style of the edge.
   */
  @Nonnull
  IEdgeStyle getStyle();
}
