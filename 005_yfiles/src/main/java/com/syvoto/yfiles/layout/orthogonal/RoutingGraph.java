package com.syvoto.yfiles.layout.orthogonal;

import com.syvoto.yfiles.algorithms.Edge;
import com.syvoto.yfiles.algorithms.EdgeList;
import com.syvoto.yfiles.algorithms.Graph;
import com.syvoto.yfiles.algorithms.IEdgeCursor;
import com.syvoto.yfiles.algorithms.Node;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * The dual graph of a planar embedding, in which edges are routed: there is one node for each face
 * of the embedding and one edge for each edge of the embedded graph, running from the face of that
 * edge to the face of its reverse. A path in this graph crosses the edges of the embedded graph
 * that its dual edges stand for.
 * <p>
 * Between {@link #initializeRouting()} and {@link #finishRouting()} the dual graph follows the
 * changes of the embedding (e.g. when a routed edge is inserted and splits faces): it is rebuilt on
 * the next access after the embedding has changed. Outside of that it is built once.
 */
class RoutingGraph {
  private final PlanarInformation planarInfo;
  private final Set<Edge> routedEdges;
  private Graph dualGraph;
  private Map<Face, Node> faceNodes;
  private Map<Edge, Edge> dualEdges;
  private Map<Edge, Edge> realEdges;
  private boolean routing;
  private int nodeCount;
  private int edgeCount;
  private int faceCount;

  /**
   * Creates the routing graph of the embedding.
   */
  RoutingGraph(PlanarInformation planarInfo) {
    this(planarInfo, null);
  }

  /**
   * Creates the routing graph of the embedding for routing the given edges. These edges are not
   * part of the embedding, so they get no dual edges.
   */
  RoutingGraph(PlanarInformation planarInfo, EdgeList edgesToRoute) {
    this.planarInfo = planarInfo;
    this.routedEdges = new HashSet<Edge>();
    // A null list leaves the set empty, so every embedded edge that has a reverse gets a dual
    // edge.
    if (edgesToRoute != null) {
      for (IEdgeCursor ec = edgesToRoute.edges(); ec.ok(); ec.next()) {
        routedEdges.add(ec.edge());
      }
    }
  }

  /**
   * Starts a series of routings: from now on the dual graph is kept up to date with the embedding.
   */
  public void initializeRouting() {
    routing = true;
    // Builds the graph now if there is none, or rebuilds it if the counts have changed.
    update();
  }

  /**
   * Ends the series of routings started by {@link #initializeRouting()}.
   */
  public void finishRouting() {
    routing = false;
  }

  /**
   * Releases the dual graph and its mappings.
   */
  public void dispose() {
    // The next access after this rebuilds the graph, because dualGraph is null.
    routing = false;
    dualGraph = null;
    faceNodes = null;
    dualEdges = null;
    realEdges = null;
  }

  /**
   * Returns the dual graph. Callers may add auxiliary nodes and edges to it but have to remove them
   * again.
   */
  public Graph getGraph() {
    update();
    return dualGraph;
  }

  /**
   * Returns the node that stands for the face.
   */
  public Node getFaceNode(Face face) {
    update();
    return faceNodes.get(face);
  }

  /**
   * Returns the dual edge that crosses the given edge of the embedded graph, or <code>null</code>
   * for an edge that is not embedded.
   */
  public Edge getDualEdge(Edge realEdge) {
    update();
    return dualEdges.get(realEdge);
  }

  /**
   * Returns the edge of the embedded graph that the dual edge crosses, or <code>null</code> for an
   * auxiliary edge.
   */
  public Edge getRealEdge(Edge dualEdge) {
    update();
    return realEdges.get(dualEdge);
  }

  /**
   * Returns the dual edge that runs the other way, i.e. the one of the reverse of the real edge.
   */
  public Edge getReverse(Edge dualEdge) {
    update();
    Edge realEdge = realEdges.get(dualEdge);
    // Auxiliary edges have no real edge and so have no reverse either.
    if (realEdge == null) {
      return null;
    }
    Edge reverse = planarInfo.getReverse(realEdge);
    return reverse != null ? dualEdges.get(reverse) : null;
  }

  /**
   * Builds the dual graph if there is none yet, or, during routing, if the embedding has changed
   * since it was built.
   */
  private void update() {
    Graph graph = planarInfo.getGraph();
    // The embedding counts as changed only when the node, edge or face count differs from the last
    // build. Outside routing an existing graph is always kept.
    if (dualGraph != null && (!routing
        || (nodeCount == graph.nodeCount() && edgeCount == graph.edgeCount()
        && faceCount == planarInfo.faceCount()))) {
      return;
    }
    // A rebuild replaces every node and edge, so nodes and edges obtained before it no longer
    // belong to the current graph.
    dualGraph = new Graph();
    faceNodes = new HashMap<Face, Node>();
    dualEdges = new HashMap<Edge, Edge>();
    realEdges = new HashMap<Edge, Edge>();
    for (IFaceCursor fc = planarInfo.faces(); fc.ok(); fc.next()) {
      faceNodes.put(fc.getFace(), dualGraph.createNode());
    }
    for (IEdgeCursor ec = graph.getEdgeCursor(); ec.ok(); ec.next()) {
      Edge e = ec.edge();
      Edge reverse = planarInfo.getReverse(e);
      // Edges being routed and edges without a reverse get no dual edge, so getDualEdge returns
      // null for them.
      if (routedEdges.contains(e) || reverse == null) {
        continue;
      }
      Node from = faceNodes.get(planarInfo.faceOf(e));
      Node to = faceNodes.get(planarInfo.faceOf(reverse));
      // An edge whose face has no node is skipped rather than mapped to null.
      if (from != null && to != null) {
        Edge dual = dualGraph.createEdge(from, to);
        dualEdges.put(e, dual);
        realEdges.put(dual, e);
      }
    }
    // Recorded after building, so the next check compares against this build.
    nodeCount = graph.nodeCount();
    edgeCount = graph.edgeCount();
    faceCount = planarInfo.faceCount();
  }
}
