package com.syvoto.yfiles.layout.seriesparallel;

import com.syvoto.yfiles.algorithms.Edge;
import com.syvoto.yfiles.algorithms.IEdgeCursor;
import com.syvoto.yfiles.algorithms.IEdgeMap;
import com.syvoto.yfiles.algorithms.INodeMap;
import com.syvoto.yfiles.algorithms.Node;
import com.syvoto.yfiles.algorithms.YPoint;
import com.syvoto.yfiles.layout.LayoutGraph;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Adds the port offset segments of a node to its borders: an edge whose port lies inside the node runs
 * vertically from the port to the top border (in-edges) or to the bottom border (out-edges), and this
 * segment is part of the node's borders, so the channels next to the node leave room for it.
 */
class r {
  private final Node node;
  private final LayoutGraph graph;
  private final INodeMap dummyNodes;
  private final IEdgeMap splitEdges;

  /**
   * @param node the node whose ports are handled
   * @param graph the graph
   * @param dummyNodes holds a value for the dummy nodes of the layout, which have no extent of their own
   * @param splitEdges holds a {@link SeriesParallelLayout.SplitEdgeInfo} for the edges that were split; their
   *                   halves stand for them
   */
  r(Node node, LayoutGraph graph, INodeMap dummyNodes, IEdgeMap splitEdges) {
    this.node = node;
    this.graph = graph;
    this.dummyNodes = dummyNodes;
    this.splitEdges = splitEdges;
  }

  /**
   * Adds the port offset segments of the node to the given borders.
   * @param bounds the borders of the node
   * @param context the context of the layout run
   * @param inEnds the end points ({@link k._b}) of the in-edges to handle, or <code>null</code> for all
   *               in-edges of the node
   * @param outEnds the end points of the out-edges to handle, or <code>null</code> for all out-edges
   */
  void b(k bounds, f context, List<Object> inEnds, List<Object> outEnds) {
    if (dummyNodes != null && dummyNodes.get(node) != null) {
      // a dummy node is a point: its ports lie at its center
      return;
    }
    double top = graph.getY(node);
    double bottom = top + graph.getHeight(node);
    for (Edge edge : edges(inEnds, true)) {
      if (edge.target() == node && !isSplit(edge)) {
        YPoint port = graph.getTargetPointAbs(edge);
        if (port.getY() > top) {
          bounds.c(port.getX(), top, port.getX(), port.getY());
        }
      }
    }
    for (Edge edge : edges(outEnds, false)) {
      if (edge.source() == node && !isSplit(edge)) {
        YPoint port = graph.getSourcePointAbs(edge);
        if (port.getY() < bottom) {
          bounds.c(port.getX(), port.getY(), port.getX(), bottom);
        }
      }
    }
  }

  private boolean isSplit(Edge edge) {
    return splitEdges != null && splitEdges.get(edge) instanceof SeriesParallelLayout.SplitEdgeInfo;
  }

  private List<Edge> edges(List<Object> ends, boolean in) {
    List<Edge> result = new ArrayList<Edge>();
    if (ends != null) {
      for (Iterator it = ends.iterator(); it.hasNext(); ) {
        result.add(((ComponentBorders.EdgePoint) it.next()).getEdge());
      }
    } else {
      for (IEdgeCursor ec = in ? node.getInEdgeCursor() : node.getOutEdgeCursor(); ec.ok(); ec.next()) {
        result.add(ec.edge());
      }
    }
    return result;
  }
}
