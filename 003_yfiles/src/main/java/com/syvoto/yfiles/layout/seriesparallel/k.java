package com.syvoto.yfiles.layout.seriesparallel;

import com.syvoto.yfiles.algorithms.Edge;
import com.syvoto.yfiles.algorithms.Node;
import com.syvoto.yfiles.algorithms.YPoint;
import com.syvoto.yfiles.layout.LayoutGraph;

import java.util.List;

/**
 * The borders of a component under their short names; the work is that of {@link ComponentBorders}. The edge
 * points of the component are {@link _b} instances, so the code working under the short names can read them as
 * such.
 */
class k extends ComponentBorders {

  /**
   * Creates empty borders.
   */
  k() {
    super();
  }

  /**
   * Creates the borders of a single edge, with its source and target point.
   */
  k(LayoutGraph graph, Edge edge) {
    // Both ends of the single edge are recorded at their absolute positions. The target end is the
    // entry from above, and the source end is the exit below.
    super();
    getTargetPoints().add(new _b(edge, graph.getTargetPointAbs(edge)));
    getSourcePoints().add(new _b(edge, graph.getSourcePointAbs(edge)));
  }

  /** Same as {@link #getTargetPoints()}: the ends at which the edges enter the component from above. */
  List<Object> q() {
    return getTargetPoints();
  }

  /** Same as {@link #getSourcePoints()}: the ends at which the edges leave the component below. */
  List<Object> k() {
    return getSourcePoints();
  }

  /** Same as {@link #getBounds()}: the bounds of the nodes, or <code>null</code> without nodes. */
  _c f() {
    // Each call wraps the bounds anew. A component without nodes gives null, so callers must check
    // before reading coordinates.
    Bounds bounds = getBounds();
    return bounds != null ? new _c(bounds) : null;
  }

  /** Same as {@link #addNode(Node, LayoutGraph)}. */
  void b(Node node, LayoutGraph graph) {
    addNode(node, graph);
  }

  /** Same as {@link #translate(double, double)}. */
  void b(double dx, double dy) {
    translate(dx, dy);
  }

  /** Same as {@link #mergeFrom(ComponentBorders, boolean)}. */
  void b(k other, boolean treatAsParallel) {
    // treatAsParallel is passed through unchanged; f.c(Node) merges with false.
    mergeFrom(other, treatAsParallel);
  }

  /** Same as {@link #addEdge(Edge)}. */
  void b(Edge edge) {
    addEdge(edge);
  }

  /** Same as {@link #includeSegment(double, double, double, double)}. */
  void c(double x1, double y1, double x2, double y2) {
    includeSegment(x1, y1, x2, y2);
  }

  /** Same as {@link #getTop()}. */
  double l() {
    return getTop();
  }

  /** Same as {@link #getBottom()}. */
  double p() {
    return getBottom();
  }

  /**
   * An end point of an edge; an {@link ComponentBorders.EdgePoint} under short names.
   */
  static class _b extends ComponentBorders.EdgePoint {
    _b(Edge edge, YPoint point) {
      super(edge, point);
    }

    /** Same as {@link #getEdge()}. */
    Edge e() {
      return getEdge();
    }

    /** Same as {@link #toPoint()}. */
    YPoint d() {
      return toPoint();
    }

    /** Same as {@link #getX()}. */
    double c() {
      return getX();
    }

    /** Same as {@link #getY()}. */
    double b() {
      return getY();
    }
  }

  /**
   * The bounds of the nodes of a component, read under short names.
   */
  static class _c {
    private final Bounds bounds;

    _c(Bounds bounds) {
      // The wrapper reads the given Bounds on every call rather than saving its values.
      this.bounds = bounds;
    }

    /** The x-coordinate of the center. */
    double f() {
      return bounds.getCenterX();
    }

    /** The smallest x-coordinate. */
    double i() {
      return bounds.getMinX();
    }

    /** The largest x-coordinate. */
    double g() {
      return bounds.getMaxX();
    }

    /** The smallest y-coordinate. */
    double h() {
      return bounds.getMinY();
    }

    /** The largest y-coordinate. */
    double e() {
      return bounds.getMaxY();
    }
  }
}
