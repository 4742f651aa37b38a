/*
 * Gives VoidEdgeStyle a renderer that answers each query with a shared constant and never reads
 * the edge or style passed in. Because of that, one stateless object serves every edge, and it
 * also acts as the path geometry it hands out.
 */
package com.syvoto.yfiles.graph.styles;

import com.syvoto.yfiles.geometry.GeneralPath;
import com.syvoto.yfiles.geometry.Tangent;
import com.syvoto.yfiles.graph.IEdge;
import com.syvoto.yfiles.graph.ILookup;
import com.syvoto.yfiles.view.IBoundsProvider;
import com.syvoto.yfiles.view.IVisibilityTestable;
import com.syvoto.yfiles.view.IVisualCreator;
import com.syvoto.yfiles.view.VoidVisualCreator;
import com.syvoto.yfiles.view.input.IHitTestable;
import com.syvoto.yfiles.view.input.IMarqueeTestable;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * The renderer of {@link VoidEdgeStyle}: it draws nothing, takes no space, is never hit, and its
 * path geometry has no path and no segments.
 */
public final class VoidEdgeStyleRenderer implements IEdgeStyleRenderer, IPathGeometry {

  /**
   * One instance is enough because no method reads any field or argument; VoidEdgeStyle returns it
   * from getRenderer.
   */
  public static final VoidEdgeStyleRenderer INSTANCE = new VoidEdgeStyleRenderer();

  /**
   * Private, so INSTANCE stays the only object of this class.
   */
  private VoidEdgeStyleRenderer() {
  }

  @Override
  @Nonnull
  public IPathGeometry getPathGeometry(@Nonnull IEdge edge, @Nonnull IEdgeStyle style) {
    // Returns itself, so every edge gets the same geometry: no path, zero segments and null
    // tangents.
    return this;
  }

  @Override
  @Nonnull
  public IVisualCreator getVisualCreator(@Nonnull IEdge edge, @Nonnull IEdgeStyle style) {
    return VoidVisualCreator.INSTANCE;
  }

  @Override
  @Nonnull
  public IBoundsProvider getBoundsProvider(@Nonnull IEdge edge, @Nonnull IEdgeStyle style) {
    return IBoundsProvider.EMPTY;
  }

  @Override
  @Nonnull
  public IVisibilityTestable getVisibilityTestable(@Nonnull IEdge edge, @Nonnull IEdgeStyle style) {
    return IVisibilityTestable.NEVER;
  }

  @Override
  @Nonnull
  public IHitTestable getHitTestable(@Nonnull IEdge edge, @Nonnull IEdgeStyle style) {
    return IHitTestable.NEVER;
  }

  @Override
  @Nonnull
  public IMarqueeTestable getMarqueeTestable(@Nonnull IEdge edge, @Nonnull IEdgeStyle style) {
    return IMarqueeTestable.NEVER;
  }

  @Override
  @Nonnull
  public ILookup getContext(@Nonnull IEdge edge, @Nonnull IEdgeStyle style) {
    return ILookup.EMPTY;
  }

  @Override
  @Nullable
  public GeneralPath getPath() {
    // Null rather than an empty path, so callers have to check for null before using it.
    return null;
  }

  @Override
  public int getSegmentCount() {
    // A count of 0 leaves no valid segment index, which matches the null returned by both
    // getTangent methods.
    return 0;
  }

  @Override
  @Nullable
  public Tangent getTangent(double ratio) {
    return null;
  }

  @Override
  @Nullable
  public Tangent getTangent(int segmentIndex, double ratio) {
    // Null for every segment index and ratio, since there is no segment to take a tangent on.
    return null;
  }
}
