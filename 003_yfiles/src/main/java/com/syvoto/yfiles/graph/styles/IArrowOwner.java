package com.syvoto.yfiles.graph.styles;

import javax.annotation.Nonnull;

/**
 * This interface provides access to the source and target arrows of an edge.
 * @see com.syvoto.yfiles.graph.IEdge
 */
public interface IArrowOwner {

  /**
   * Returns the {@link com.syvoto.yfiles.graph.styles.IArrow} instance that describes
   * the arrow style for the edge's source.
   */
  @Nonnull
  IArrow getSourceArrow();


  /**
   * Returns the {@link com.syvoto.yfiles.graph.styles.IArrow} instance that describes
   * the arrow style for the edge's target.
   */
  @Nonnull
  IArrow getTargetArrow();
}
