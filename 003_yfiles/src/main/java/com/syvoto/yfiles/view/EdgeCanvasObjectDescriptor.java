/*
 * Supplies canvas services for an edge by casting the user object to IEdge, reading its current
 * style and asking that style's renderer for the visual creator, bounds, visibility test or hit
 * test; no state is kept between calls, so a style change is seen on the next call.
 */
package com.syvoto.yfiles.view;

import com.syvoto.yfiles.graph.IEdge;
import com.syvoto.yfiles.graph.styles.IEdgeStyle;
import com.syvoto.yfiles.view.input.IHitTestable;

/**
 * An {@link ICanvasObjectDescriptor} implementation for edges.
 */
class EdgeCanvasObjectDescriptor implements ICanvasObjectDescriptor {
  @Override
  public final IVisualCreator getVisualCreator(Object userObject) {
    // The user object must be an IEdge, or the cast throws ClassCastException.
    IEdge edge = (IEdge) userObject;
    IEdgeStyle style = edge.getStyle();
    return style.getRenderer().getVisualCreator(edge, style);
  }

  @Override
  public boolean isDirty(ICanvasContext context, ICanvasObject canvasObject) {
    // Returning true on every call marks each edge as needing an update whenever it is checked.
    return true;
  }

  @Override
  public final IBoundsProvider getBoundsProvider(Object userObject) {
    IEdge edge = (IEdge) userObject;
    IEdgeStyle style = edge.getStyle();
    return style.getRenderer().getBoundsProvider(edge, style);
  }

  @Override
  public final IVisibilityTestable getVisibilityTestable(Object userObject) {
    IEdge edge = (IEdge) userObject;
    IEdgeStyle style = edge.getStyle();
    return style.getRenderer().getVisibilityTestable(edge, style);
  }

  @Override
  public final IHitTestable getHitTestable(Object userObject) {
    IEdge edge = (IEdge) userObject;
    IEdgeStyle style = edge.getStyle();
    return style.getRenderer().getHitTestable(edge, style);
  }
}
