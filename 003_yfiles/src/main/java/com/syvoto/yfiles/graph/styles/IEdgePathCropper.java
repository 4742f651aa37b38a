package com.syvoto.yfiles.graph.styles;

import com.syvoto.yfiles.geometry.GeneralPath;
import com.syvoto.yfiles.graph.IEdge;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Defines a contract for cropping an edges' path.
 * Either the source or target side will be cropped to make room for the
 * respective arrow at either end.
 */
public interface IEdgePathCropper
{
  /**
   * Crops the edge path for a specific side (source or target).
   * @param edge The edge which is currently being considered.
   * @param atSource Whether to crop at source (<code>true</code>) or at target.
   * @param arrow The arrow in question.
   * @param path The edge's current path.
   * @return A new path which is cropped.
   */
  @Nonnull
  GeneralPath cropEdgePath(@Nonnull IEdge edge, boolean atSource, @Nullable IArrow arrow, @Nonnull GeneralPath path);
}
