package com.syvoto.yfiles.layout.seriesparallel;

import com.syvoto.yfiles.algorithms.Edge;
import com.syvoto.yfiles.algorithms.Node;
import com.syvoto.yfiles.algorithms.YPoint;
import com.syvoto.yfiles.layout.LayoutGraph;

import java.util.List;

/**
 * The channel of a bundle of edges under short names; the work is that of the {@link RouteShape} given to it.
 */
abstract class c {
  /**
   * Every method forwards to this shape; the helper keeps no state of its own.
   */
  private final RouteShape shape;

  /**
   * Creates the helper for the given route shape.
   */
  c(RouteShape shape) {
    this.shape = shape;
  }

  /** Same as {@link RouteShape#getEdges()}: the edge points ({@link k._b}) of the bundle. */
  List<Object> b() {
    return shape.getEdges();
  }

  /** Same as {@link RouteShape#getSourcePoint}: the point where the edge of the end point starts. */
  YPoint c(LayoutGraph graph, k._b end) {
    return shape.getSourcePoint(graph, end);
  }

  /** Same as {@link RouteShape#getTargetPoint}: the point where the edge of the end point ends. */
  YPoint b(LayoutGraph graph, k._b end) {
    return shape.getTargetPoint(graph, end);
  }

  /** Same as {@link RouteShape#computeMiddleY}: the y-coordinate of the horizontal segment. */
  double b(YPoint start, YPoint end, Edge edge) {
    return shape.computeMiddleY(start, end, edge);
  }

  /** Same as {@link RouteShape#getNode(Edge)}: the node at which the bundle forks. */
  Node b(Edge edge) {
    return shape.getNode(edge);
  }

  /** Same as {@link RouteShape#needsDetour}. */
  boolean b(double x1, double x2, EdgeLayoutDescriptor descriptor) {
    // The overloads of b differ only by parameter types. Passing a double where the descriptor
    // goes selects straightPoints instead of needsDetour, so check argument types when editing
    // calls.
    return shape.needsDetour(x1, x2, descriptor);
  }

  /** Same as {@link RouteShape#detourPoints}. */
  List<Object> b(double x1, double x2, double centerY, EdgeLayoutDescriptor descriptor) {
    return shape.detourPoints(x1, x2, centerY, descriptor);
  }

  /** Same as {@link RouteShape#straightPoints}. */
  List<Object> b(double x1, double x2, double centerY) {
    return shape.straightPoints(x1, x2, centerY);
  }

  /** Same as {@link RouteShape#stepPoints}. */
  List<Object> b(Edge edge, double x1, double x2) {
    // The edge comes first here, which separates this overload from the detour and straight ones.
    return shape.stepPoints(edge, x1, x2);
  }
}
