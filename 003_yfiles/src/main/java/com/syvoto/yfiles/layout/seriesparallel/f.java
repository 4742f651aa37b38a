package com.syvoto.yfiles.layout.seriesparallel;

import com.syvoto.yfiles.algorithms.Edge;
import com.syvoto.yfiles.algorithms.IDataProvider;
import com.syvoto.yfiles.algorithms.IEdgeMap;
import com.syvoto.yfiles.algorithms.INodeMap;
import com.syvoto.yfiles.algorithms.Node;
import com.syvoto.yfiles.layout.LayoutGraph;

/**
 * The context of a series-parallel layout run under its short names; the work is that of
 * {@link SeriesParallelContext}.
 */
class f extends SeriesParallelContext {
  /**
   * This is created on first use by k() and released by dispose(). It is null before that and
   * again after disposal.
   */
  private j dummies;

  f(LayoutGraph graph, SeriesParallelLayout layout) {
    super(graph, layout);
  }

  /** Same as {@link #setExtraDataProvider(IDataProvider)}: the edges that were routed afterwards. */
  void b(IDataProvider dataProvider) {
    setExtraDataProvider(dataProvider);
  }

  /** Same as {@link #getGraph()}. */
  LayoutGraph o() {
    return getGraph();
  }

  /** Same as {@link #getPortAssignment(Node)}. */
  IPortAssignment d(Node node) {
    return getPortAssignment(node);
  }

  /** Same as {@link #getEdgeLayoutDescriptor(Edge)}. */
  EdgeLayoutDescriptor c(Edge edge) {
    return getEdgeLayoutDescriptor(edge);
  }

  /** Same as {@link #getRoutingStyle()}: the ordinal of the routing style. */
  byte t() {
    return getRoutingStyle();
  }

  /** Same as {@link #isAtNodeForkStyle(DefaultPortAssignment)}. */
  boolean b(DefaultPortAssignment portAssignment) {
    return isAtNodeForkStyle(portAssignment);
  }

  /**
   * Same as {@link #hasAtNodeForkStyle(Node)}: whether the edges at the node fork right at it, so each
   * edge is routed on its own.
   */
  boolean b(Node node) {
    return hasAtNodeForkStyle(node);
  }

  /**
   * Same as {@link #getMinimumSlope()}: the vertical room a polyline leg needs per unit of its horizontal
   * length.
   */
  double b() {
    return getMinimumSlope();
  }

  /** Same as {@link #getMinimumPolylineSegmentLength()}: the radius around a bend of a polyline. */
  double c() {
    return getMinimumPolylineSegmentLength();
  }

  /** Same as {@link #getMinimumNodeToNodeDistance()}: the smallest width of a channel between nodes. */
  double p() {
    return getMinimumNodeToNodeDistance();
  }

  /**
   * Creates the borders of the given node as {@link #createNodeBounds(Node)} does, as {@link k} borders.
   */
  k c(Node node) {
    // The node bounds are merged into a fresh k so that callers get the short-named type. Its edge
    // points are read as k._b.
    k bounds = new k();
    bounds.mergeFrom(createNodeBounds(node), false);
    return bounds;
  }

  /**
   * Returns the dummy nodes of the chains under short names: a {@link j} that answers from
   * {@link #getChainBuilder()}.
   */
  j k() {
    // One j is created per context, and later calls return the same instance until dispose.
    if (dummies == null) {
      dummies = new j(getGraph(), this);
    }
    return dummies;
  }

  /** Same as {@link #getEdgeDistances()}: holds a {@link SeriesParallelLayout.SplitEdgeInfo} for split edges. */
  IEdgeMap w() {
    return getEdgeDistances();
  }

  /** Same as {@link #getEdgeSegmentCounts()}: the map the edge ends are sorted with. */
  IEdgeMap h() {
    return getEdgeSegmentCounts();
  }

  /** Same as {@link #getMinimumNodeToEdgeDistance()}. */
  double g() {
    return getMinimumNodeToEdgeDistance();
  }

  /** Same as {@link #getPreferredDiagonalLength()}: the spacing of octilinear routes. */
  double j() {
    return getPreferredDiagonalLength();
  }

  /** Same as {@link #usesDistributedPorts(Node)}. */
  boolean f(Node node) {
    return usesDistributedPorts(node);
  }

  /** Same as {@link #getMinimumEdgeToEdgeDistance()}: the separation of parallel edges on one side. */
  double f() {
    return getMinimumEdgeToEdgeDistance();
  }

  /** Same as {@link #getNodeDistances()}: the map that holds a value for the dummy nodes of the layout. */
  INodeMap s() {
    return getNodeDistances();
  }

  /**
   * Whether ports may lie inside their nodes, so that port offset segments are needed: the case when port
   * constraints are in use.
   */
  boolean i() {
    // This is true when either side has port constraints. With neither, no port offset segments
    // are added.
    return getSourcePortConstraints() != null || getTargetPortConstraints() != null;
  }

  /** Also releases the {@link j} of {@link #k()}, if one was created. */
  @Override
  public void dispose() {
    // The inserter is reset before the base context is disposed. The field is nulled so that a
    // second dispose does not reset again.
    if (dummies != null) {
      // This shows the hidden elements again and clears the inserted ones.
      dummies.e();
      dummies = null;
    }
    super.dispose();
  }
}
