package com.syvoto.yfiles.layout.hierarchic;

import com.syvoto.yfiles.algorithms.Edge;
import com.syvoto.yfiles.algorithms.IEdgeCursor;
import com.syvoto.yfiles.layout.LayoutGraph;

/**
 * Tells which edges of a hierarchic layout are routed as splines: those whose edge layout
 * descriptor asks for the {@link EdgeRoutingStyle#CURVED curved} routing style.
 */
class fc {
  private final ILayoutDataProvider layoutData;
  private final boolean splineEdges;

  fc(LayoutGraph graph, ILayoutDataProvider layoutData) {
    this.layoutData = layoutData;
    boolean found = false;
    // The scan stops at the first spline edge. The flag is computed once, so later changes to
    // descriptors are not reflected.
    for (IEdgeCursor ec = graph.getEdgeCursor(); ec.ok() && !found; ec.next()) {
      found = isSplineEdge(ec.edge());
    }
    this.splineEdges = found;
  }

  /**
   * Returns whether any edge of the graph is routed as a spline.
   */
  boolean hasSplineEdges() {
    return splineEdges;
  }

  /**
   * Returns whether the edge is routed as a spline.
   */
  boolean isSplineEdge(Edge edge) {
    // A null edge, missing data, or a missing descriptor or routing style all count as not a
    // spline.
    final IEdgeData data = edge != null ? layoutData.getEdgeData(edge) : null;
    final EdgeLayoutDescriptor descriptor = data != null ? data.getEdgeLayoutDescriptor() : null;
    return descriptor != null && descriptor.getRoutingStyle() != null
        && descriptor.getRoutingStyle().getDefaultEdgeRoutingStyle() == EdgeRoutingStyle.CURVED;
  }
}
