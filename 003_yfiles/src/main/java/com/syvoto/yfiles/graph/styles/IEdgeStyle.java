package com.syvoto.yfiles.graph.styles;

import com.syvoto.yfiles.utils.ICloneable;

import javax.annotation.Nonnull;

/**
 * Represents a style for edges that defines how edges are drawn.
 * This is the base interface that provides access to an {@link com.syvoto.yfiles.graph.styles.IEdgeStyleRenderer} instance
 * which is what renders edges given a certain style.
 * @see IEdgeStyleRenderer
 */
public interface IEdgeStyle extends ICloneable, m {

  /**
   * Returns the edge style renderer that provides functionality to display an edge.
   * @see IEdgeStyleRenderer
   */
  @Nonnull
  IEdgeStyleRenderer getRenderer();
}
