package com.syvoto.yfiles.graph.styles;

import com.syvoto.yfiles.graph.IEdge;
import com.syvoto.yfiles.graph.ILookup;
import com.syvoto.yfiles.view.IBoundsProvider;
import com.syvoto.yfiles.view.IVisibilityTestable;
import com.syvoto.yfiles.view.IVisualCreator;
import com.syvoto.yfiles.view.input.IHitTestable;
import com.syvoto.yfiles.view.input.IMarqueeTestable;

import javax.annotation.Nonnull;

/**
 * Renders edges for an {@link IEdgeStyle}: it hands out, for an edge and its style, the objects that
 * create the visuals, give the bounds, do the hit tests and describe the path.
 */
public interface IEdgeStyleRenderer {

  /**
   * Gets the geometry of the rendered edge path.
   */
  @Nonnull
  IPathGeometry getPathGeometry(@Nonnull IEdge edge, @Nonnull IEdgeStyle style);

  /**
   * Gets the creator of the visual for the edge.
   */
  @Nonnull
  IVisualCreator getVisualCreator(@Nonnull IEdge edge, @Nonnull IEdgeStyle style);

  /**
   * Gets the bounds of the rendered edge.
   */
  @Nonnull
  IBoundsProvider getBoundsProvider(@Nonnull IEdge edge, @Nonnull IEdgeStyle style);

  /**
   * Gets the test for whether the rendered edge is visible.
   */
  @Nonnull
  IVisibilityTestable getVisibilityTestable(@Nonnull IEdge edge, @Nonnull IEdgeStyle style);

  /**
   * Gets the hit test for the rendered edge.
   */
  @Nonnull
  IHitTestable getHitTestable(@Nonnull IEdge edge, @Nonnull IEdgeStyle style);

  /**
   * Gets the marquee test for the rendered edge.
   */
  @Nonnull
  IMarqueeTestable getMarqueeTestable(@Nonnull IEdge edge, @Nonnull IEdgeStyle style);

  /**
   * Gets a lookup for further features of the rendered edge.
   */
  @Nonnull
  ILookup getContext(@Nonnull IEdge edge, @Nonnull IEdgeStyle style);

  /**
   * Gets the path geometry of the given edge; the same as {@link #getPathGeometry(IEdge, IEdgeStyle)}.
   */
  @Nonnull
  default IPathGeometry ā(@Nonnull com.syvoto.yfiles.graph.EC edge, @Nonnull IEdgeStyle style) {
    // The cast assumes that every EC passed here is an IEdge; any other EC throws
    // ClassCastException. Implementations override getPathGeometry only, since this default
    // forwards to it. Overriding both separately could let the two disagree for the same edge.
    return getPathGeometry((IEdge) edge, style);
  }
}
