package com.syvoto.yfiles.graph.styles;

import com.syvoto.yfiles.geometry.GeneralPath;
import com.syvoto.yfiles.graph.IEdge;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Crops one end of an edge path, as the renderers of this package look it up at the edge's ports.
 * It is an {@link IEdgePathCropper} that works on {@link com.syvoto.yfiles.geometry.S} paths.
 */
public interface S extends IEdgePathCropper {
  /**
   * Crops the edge path at the source (<code>true</code>) or at the target end.
   * @param edge The edge which is currently being considered.
   * @param atSource Whether to crop at source (<code>true</code>) or at target.
   * @param arrow The arrow at that end, or <code>null</code>.
   * @param path The edge's current path.
   * @return A new path which is cropped.
   */
  @Nonnull
  com.syvoto.yfiles.geometry.S ā(@Nonnull IEdge edge, boolean atSource, @Nullable IArrow arrow, @Nonnull com.syvoto.yfiles.geometry.S path);

  /**
   * Crops the path by {@link #ā(IEdge, boolean, IArrow, com.syvoto.yfiles.geometry.S)}, copying it
   * into a {@link com.syvoto.yfiles.geometry.S} first if it is none.
   */
  @Nonnull
  @Override
  default GeneralPath cropEdgePath(@Nonnull IEdge edge, boolean atSource, @Nullable IArrow arrow, @Nonnull GeneralPath path) {
    // A path that already is an S is passed on as is, not copied, so the cropper receives the
    // caller's own object.
    com.syvoto.yfiles.geometry.S p = path instanceof com.syvoto.yfiles.geometry.S ? (com.syvoto.yfiles.geometry.S) path : new com.syvoto.yfiles.geometry.S(path);
    // The cropped S is returned as a GeneralPath.
    return ā(edge, atSource, arrow, p);
  }
}
