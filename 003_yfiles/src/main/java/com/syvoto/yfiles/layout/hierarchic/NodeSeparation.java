/*
 * Decides whether two nodes of a layer must be kept apart, and measures how far edge ports reach
 * to one side of a node, reading node and edge data from the layout data provider. needsSeparation
 * first requires that both nodes qualify, either through the provider taken from types or, when
 * dontUseOids is set, by being normal nodes. It then asks overlapsInLayer whether their vertical
 * extents intersect once grown by halos and a separation distance. getSeparationDistance picks
 * that distance from the nodes' layout descriptors, and getPortExtent is a separate helper over
 * port offsets.
 */
package com.syvoto.yfiles.layout.hierarchic;

import com.syvoto.yfiles.algorithms.Edge;
import com.syvoto.yfiles.algorithms.IDataProvider;
import com.syvoto.yfiles.algorithms.IEdgeCursor;
import com.syvoto.yfiles.algorithms.ListCell;
import com.syvoto.yfiles.algorithms.Node;
import com.syvoto.yfiles.algorithms.YPoint;
import com.syvoto.yfiles.layout.LayoutGraph;
import com.syvoto.yfiles.layout.NodeHalo;
import com.syvoto.yfiles.layout.PortConstraint;

/**
 * Methods for detecting whether nodes are close to each other and whether they overlap in a layer.
 */
class NodeSeparation {
  /**
   * Distance used for a normal node that has no layout descriptor.
   */
  private static final double DEFAULT_DISTANCE = 10;

  /**
   * Returns the smallest (min) or largest x offset among the ports on one side. Because port
   * starts at 0, the result is never above 0 for min and never below 0 for max, and a node without
   * qualifying ports yields 0.
   */
  static final double getPortExtent(Node n, LayoutGraph g, boolean left, ILayoutDataProvider ldp, boolean min) {
    double port = 0;

    // consider the ports of same-layer edges that lie on the requested side
    for(ListCell lc = ldp.getNodeData(n).getFirstSameLayerEdgeCell(); lc != null; lc = lc.succ()) {
      Edge e = (Edge)lc.getInfo();
      Node a = e.source();

      boolean source = (a == n);
      YPoint p = source ? g.getSourcePointRel(e) : g.getTargetPointRel(e);

      IEdgeData ed = ldp.getEdgeData(e);
      PortConstraint pc = source ? ed.getSourcePortConstraint() : ed.getTargetPortConstraint();
      boolean sp = (pc != null && (pc.isAtNorth() || pc.isAtSouth()));

      // A north or south port constraint decides the side directly, with north counting for left
      // and south for right; without one, a negative relative y counts for left. Example: min with
      // left, and ports at x -5 and 3 both with y < 0, gives -5.
      if (((sp && ((pc.isAtNorth() && left) || (pc.isAtSouth() && !left))) || (!sp && ((p.getY() < 0) == left))))
        port = (min) ? Math.min(port, p.getX()) : Math.max(port, p.getX());
    }
    // Left looks at incoming edges at their target points, and right looks at outgoing edges at
    // their source points.
    for(IEdgeCursor adj = (left) ? n.getInEdgeCursor(null) : n.getOutEdgeCursor(null);
        adj.ok(); adj.next()) {
      double p = (left) ? g.getTargetPointRel(adj.edge()).getX() : g.getSourcePointRel(adj.edge()).getX();
      port = (min) ? Math.min(port, p) : Math.max(port, p);
    }
    return port;
  }

  static final boolean needsSeparation(LayoutGraph graph, ILayoutDataProvider ldp, Node node1, Node node2,
                                       boolean dontUseOids, u types) {
    if (node1 == null || node2 == null) {
      return false;
    }

    // A node qualifies if the provider maps it to a non-null value, or if dontUseOids is set and
    // it is a normal node; both nodes must qualify.
    IDataProvider minDistService = types.e();
    boolean isSep1 = (minDistService != null && minDistService.get(node1) != null) || (dontUseOids && isNormalNode(node1, ldp));
    boolean isSep2 = (minDistService != null && minDistService.get(node2) != null) || (dontUseOids && isNormalNode(node2, ldp));

    return isSep1 && isSep2 && !overlapsInLayer(graph, ldp, node1, node2, types);
  }

  private static boolean overlapsInLayer(LayoutGraph graph, ILayoutDataProvider ldp, Node a, Node b, u types) {
    if (a == null || b == null) {
      return false;
    }
    double distance = getSeparationDistance(a, b, ldp, types);

    NodeHalo halo1 = getHalo(a, ldp);
    NodeHalo halo2 = getHalo(b, ldp);

    // Despite the names these are y coordinates: a's interval is widened by its halo plus the
    // distance, while b's is widened only by its halo.
    double topX = graph.getY(a) - halo1.top - distance;
    double topY = graph.getY(b) - halo2.top;
    double downX = graph.getY(a) + graph.getHeight(a) + halo1.bottom + distance;
    double downY = graph.getY(b) + graph.getHeight(b) + halo2.bottom;

    // The intervals are half-open, so touching ends do not overlap. Example: a at y 0 with height
    // 10, no halo and distance 10 gives [-10, 20); b at y 20 does not overlap, but b at y 15 does.
    return (topX <= topY && topY < downX) || (topY <= topX && topX < downY);
  }

  private static NodeHalo getHalo(Node n, ILayoutDataProvider ldp) {
    k gd = (k) ldp.getNodeData(n);
    return gd.b();
  }

  private static double getSeparationDistance(Node a, Node b, ILayoutDataProvider ldp, u types) {
    INodeData ad = ldp.getNodeData(a);
    INodeData bd = ldp.getNodeData(b);

    if ((byte) ad.getType().value() == (byte) NodeDataType.NORMAL.value()
        && (byte) bd.getType().value() == (byte) NodeDataType.NORMAL.value()) {
      // Two normal nodes use the larger of their minimum distances, and one normal node uses its
      // own. Otherwise the value comes from types, or is 0 when types is null.
      return Math.max(getDescriptorDistance(ad.getNodeLayoutDescriptor()), getDescriptorDistance(bd.getNodeLayoutDescriptor()));
    }

    if ((byte) ad.getType().value() == (byte) NodeDataType.NORMAL.value()) {
      return getDescriptorDistance(ad.getNodeLayoutDescriptor());
    }

    if ((byte) bd.getType().value() == (byte) NodeDataType.NORMAL.value()) {
      return getDescriptorDistance(bd.getNodeLayoutDescriptor());
    }

    return types == null ? 0 : types.b();
  }

  private static boolean isNormalNode(Node n, ILayoutDataProvider ldp) {
    INodeData nd = ldp.getNodeData(n);
    return nd != null && (byte) nd.getType().value() == (byte) NodeDataType.NORMAL.value();
  }

  private static double getDescriptorDistance(NodeLayoutDescriptor descriptor) {
    return descriptor == null ? DEFAULT_DISTANCE : descriptor.getMinimumDistance();
  }
}
