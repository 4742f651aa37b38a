package com.syvoto.yfiles.layout.orthogonal;

import com.syvoto.yfiles.algorithms.Edge;
import com.syvoto.yfiles.algorithms.EdgeList;
import com.syvoto.yfiles.algorithms.ICursor;
import com.syvoto.yfiles.algorithms.IEdgeCursor;
import com.syvoto.yfiles.algorithms.INodeCursor;
import com.syvoto.yfiles.algorithms.IPointCursor;
import com.syvoto.yfiles.algorithms.Node;
import com.syvoto.yfiles.algorithms.NodeList;
import com.syvoto.yfiles.algorithms.YList;
import com.syvoto.yfiles.algorithms.YPoint;
import com.syvoto.yfiles.layout.LayoutGraph;

/**
 *  Restores the node bounds and edge bends from the orthogonal 
 *  representation.
 */
class NetworkRestorer {

  private hg context;
  private LayoutGraph layoutGraph;
  private yf dataHelper;
  private EdgeList edges;

  public NetworkRestorer(hg context, EdgeList edges) {
    this.context = context;
    layoutGraph = (LayoutGraph) context.g();
    dataHelper = context.f();
    this.edges = edges;
  }

  /**
   *  Restores the node bounds and edge bends of the given edges.
   *  @param context the context to restore
   *  @param edges the edges whose bends are restored; edges that were
   * expanded are resolved through the context
   */
  public static final void restoreBends(hg context, EdgeList edges) {
    new NetworkRestorer(context, edges).run();
  }

  /**
   * Undoes the node splitting on the network: every split node is put back into the graph with the
   * bounding box of the points of its border edges, its edges are moved back from the dummy nodes,
   * and the dummy nodes are removed. Then the given edges are made visible again and get the points
   * of their routing edges.
   */
  public static final void restore(OrthogonalNetwork network, EdgeList edges) {
    LayoutGraph graph = (LayoutGraph) network.getGraph();
    for (ICursor c = new YList(network.getFaceMap().getElements()).cursor(); c.ok(); c.next()) {
      DummyNode element = (DummyNode) c.current();
      Node node = element.getNode();
      EdgeList border = network.getBorderEdges(node);
      if (element.isExcluded() || element.isArtificial() || border == null) {
        continue;
      }
      graph.unhide(node);
      double minX = Double.MAX_VALUE;
      double maxX = -Double.MAX_VALUE;
      double minY = Double.MAX_VALUE;
      double maxY = -Double.MAX_VALUE;
      NodeList dummies = new NodeList();
      for (IEdgeCursor iec = border.edges(); iec.ok(); iec.next()) {
        Edge edge = iec.edge();
        if (edge.getGraph() == graph) {
          for (IPointCursor ipc = graph.getPoints(edge).points(); ipc.ok(); ipc.next()) {
            minX = Math.min(minX, ipc.point().getX());
            maxX = Math.max(maxX, ipc.point().getX());
            minY = Math.min(minY, ipc.point().getY());
            maxY = Math.max(maxY, ipc.point().getY());
          }
        }
        if (!dummies.contains(edge.source())) {
          dummies.add(edge.source());
        }
      }
      if (minX <= maxX) {
        graph.setSize(node, maxX - minX, maxY - minY);
        graph.setLocation(node, minX, minY);
      }
      for (INodeCursor nc = dummies.nodes(); nc.ok(); nc.next()) {
        Node dummy = nc.node();
        if (dummy.getGraph() != graph) {
          continue;
        }
        EdgeList incident = new EdgeList(dummy.getEdgeCursor());
        for (IEdgeCursor dc = incident.edges(); dc.ok(); dc.next()) {
          Edge edge = dc.edge();
          if (border.contains(edge) || (network.getReverse(edge) != null && border.contains(network.getReverse(edge)))) {
            continue;
          }
          if (edge.source() == dummy) {
            graph.changeEdge(edge, node, edge.target());
          } else {
            graph.changeEdge(edge, edge.source(), node);
          }
        }
        graph.removeNode(dummy);
      }
    }
    for (IEdgeCursor iec = edges.edges(); iec.ok(); iec.next()) {
      Edge edge = iec.edge();
      if (edge.getGraph() != graph) {
        graph.unhide(edge);
      }
      EdgeList routing = network.getRoutingEdges(edge);
      if (routing == null || routing.isEmpty()) {
        continue;
      }
      YList points = new YList();
      for (IEdgeCursor rc = routing.edges(); rc.ok(); rc.next()) {
        Edge part = rc.edge();
        if (part.getGraph() != graph) {
          continue;
        }
        // the source point of each part after the first is a bend of the edge
        points.add(graph.getSourcePointAbs(part));
        points.addAll(graph.getPointList(part));
      }
      Edge last = routing.lastEdge();
      if (points.size() < 1 || last.getGraph() != graph) {
        continue;
      }
      graph.setSourcePointAbs(edge, (YPoint) points.first());
      graph.setTargetPointAbs(edge, graph.getTargetPointAbs(last));
      points.removeCell(points.firstCell());
      graph.setPoints(edge, points);
    }
  }

  /**
   * Node bounds are read from the edge points as they stand now, so they are applied before
   * restoreEdgePoints overwrites the points of the given edges.
   */
  public void run() {
    // apply new node bounds
    applyNodeBounds();

    // update the graph with edge point structure from the orthogonal representation
    restoreEdgePoints();
  }

  private void restoreEdgePoints() {
    String unselectedEdgeFound = PlanarInformation.b();
    for (IEdgeCursor iec = edges.edges(); iec.ok(); iec.next()) {
      EdgeList path = new EdgeList();
      Edge edge = iec.edge();

      // make edge visible again
      if (!layoutGraph.contains(edge)) {
        layoutGraph.unhide(edge);
      }

      // collect all bends
      EdgeList split = context.y(edge);
      YList bends;
      if (split != null) {
        bends = collectPoints(split.firstEdge());
        bends.addAll(collectPoints(split.lastEdge()));
      }
      else {
        bends = collectPoints(edge);
      }

      // set first/last points as source/target points for the edge and remove them from the list of bends
      layoutGraph.setSourcePointAbs(edge, (YPoint)bends.first());
      layoutGraph.setTargetPointAbs(edge, (YPoint)bends.last());
      bends.removeCell(bends.firstCell());
      bends.removeCell(bends.lastCell());
      layoutGraph.setPoints(edge, bends);
      if (unselectedEdgeFound == null) {
        break;
      }
    }
  }

  /**
   * Returns the source point of the first path edge, then the bend points of every path edge in
   * path order, then the target point of the last path edge.
   */
  private YList collectPoints(Edge edge) {
    YList list = new YList();

    String finished = PlanarInformation.b();
    EdgeList path;
    IEdgeCursor iec;
    Edge o = context.d(edge);
    // If context.d yields an edge, the path is taken from that edge, minus the children for which
    // context.g holds.
    if (o != null) {
      for (path = context.eb(o), iec = path.edges(); iec.ok(); iec.next()) {
        Edge child = iec.edge();
        if (context.g(child)) {
          path.remove(child);
        }
        if (finished == null) {
          break;
        }
      }
    }
    else {
      path = context.eb(edge);
    }

    // Without a stored path, the edge alone forms a one-edge path.
    if (path == null) {
      path = new EdgeList(edge);
    }

    // One cursor serves all three steps: toFirst for the source point, the full walk for the
    // bends, and toLast for the target point.
    iec = path.edges();
  
    // add source point
    iec.toFirst();
    list.add(layoutGraph.getSourcePointAbs(iec.edge()));

    // add the bend points
    for (; iec.ok(); iec.next()) {
      Edge e2 = iec.edge();
      list.addAll(layoutGraph.getPointList(e2));
      if (finished == null) {
        return list;
      }
    }
    // add target point
    iec.toLast();
    list.addLast(layoutGraph.getTargetPointAbs(iec.edge()));
    return list;
  }

  private void applyNodeBounds() {
    w.b(new NodeBoundsCalculator(this), dataHelper);
  }
  
  
  
  /**
   * Sets each node to the bounding box of all points of the edges that context.l gives for it.
   * Elements for which c() or f() holds are left untouched.
   */
  private static class NodeBoundsCalculator implements rb {
    private final NetworkRestorer owner;

    NodeBoundsCalculator(NetworkRestorer owner) {
      this.owner = owner;
    }

    @Override
    public void action(oc element) {
      String i = PlanarInformation.b();

      if (element.c()) {
        return;
      }

      if (element.f()) {
        return;
      }
      
      Node node = ((bd) element).h();
      // The node is put back into the graph before its size and location are set.
      owner.layoutGraph.unhide(node);

      // fit the node to the bounding box of the points of its edges
      double spos0 = Double.MAX_VALUE;
      double spos1 = -Double.MAX_VALUE;
      double sneg0 = Double.MAX_VALUE;
      double sneg1 = -Double.MAX_VALUE;
      for (IEdgeCursor iec = owner.context.l(node).edges(); iec.ok(); iec.next()) {
        Edge edge = iec.edge();
        IPointCursor ipc = owner.layoutGraph.getPoints(edge).points();
        for (; ipc.ok(); ipc.next()) {
          double x = ipc.point().getX();
          double y = ipc.point().getY();
          spos0 = x < spos0 ? x : spos0;
          spos1 = x > spos1 ? x : spos1;
          sneg0 = y < sneg0 ? y : sneg0;
          sneg1 = y > sneg1 ? y : sneg1;
          if (i == null) {
            break;
          }
        }

        if (i == null) {
          break;
        }
      }

      owner.layoutGraph.setSize(node, spos1 - spos0, sneg1 - sneg0);
      owner.layoutGraph.setLocation(node, spos0, sneg0);
    }
  }
}
