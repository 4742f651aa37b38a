package com.syvoto.yfiles.layout.orthogonal;

import com.syvoto.yfiles.algorithms.Edge;
import com.syvoto.yfiles.algorithms.EdgeList;
import com.syvoto.yfiles.algorithms.Graph;
import com.syvoto.yfiles.algorithms.ICursor;
import com.syvoto.yfiles.algorithms.IEdgeCursor;
import com.syvoto.yfiles.algorithms.Node;

import java.util.ArrayDeque;
import java.util.HashMap;
import java.util.Map;

/**
 * Finds the routes of edges through the faces of an {@link OrthogonalNetwork}. The faces are the
 * nodes of a routing graph of their own; its edges lead from a face into a neighbouring face,
 * either across an edge of the network or through a bend node the two faces share. A route from
 * one node of the network to another starts with an edge from the node into a face at the node
 * and ends with an edge from a face at the other node into that node.
 * <p>
 * The types of the routing edges are: {@link #INITIAL} (from the source node into its first face),
 * {@link #FINAL} (from the last face into the target node), {@link #CROSSING} (across an edge of
 * the network, see {@link #getSubEdge(Edge)}) and {@link #BEND} (through a bend node, see
 * {@link #getBendNode(Edge)}).
 */
class EdgeSubdivider {
  static final int INITIAL = 0;
  static final int FINAL = 1;
  static final int CROSSING = 2;
  static final int BEND = 3;

  private final OrthogonalNetwork network;
  private final Graph routingGraph = new Graph();
  private final Map<Node, Face> faceOfNode = new HashMap<>();
  private final Map<Face, Node> nodeOfFace = new HashMap<>();
  private final Map<Edge, Integer> edgeTypes = new HashMap<>();
  private final Map<Edge, Edge> subEdges = new HashMap<>();
  private final Map<Edge, Node> bendNodes = new HashMap<>();
  /**
   * False until build has run; replaceFace and dispose reset it, so the next findRoute rebuilds
   * the routing graph.
   */
  private boolean valid;
  private Node routeSource;
  private Node routeTarget;

  public EdgeSubdivider(OrthogonalNetwork network) {
    this.network = network;
  }

  /**
   * Releases the routing graph.
   */
  public void dispose() {
    routingGraph.clear();
    faceOfNode.clear();
    nodeOfFace.clear();
    edgeTypes.clear();
    subEdges.clear();
    bendNodes.clear();
    routeSource = null;
    routeTarget = null;
    valid = false;
  }

  /**
   * Tells the subdivider that the face was split into the given faces; the routing graph is
   * rebuilt for the next route. The faces of routes found so far stay as they are.
   */
  public void replaceFace(Face face, Face[] newFaces) {
    // The given faces are not read; the rebuild takes all faces from the network again.
    valid = false;
  }

  /**
   * Returns the face the node of the routing graph stands for.
   */
  public Face getFace(Node node) {
    return faceOfNode.get(node);
  }

  /**
   * Returns the type of the routing edge.
   */
  public int getRoutingEdgeType(Edge routingEdge) {
    Integer type = edgeTypes.get(routingEdge);
    // -1 for an edge this subdivider did not create, or one created before the last rebuild.
    return type != null ? type : -1;
  }

  /**
   * Returns the edge of the network that the crossing routing edge crosses.
   */
  public Edge getSubEdge(Edge routingEdge) {
    return subEdges.get(routingEdge);
  }

  /**
   * Returns the bend node of the network that the routing edge passes.
   */
  public Node getBendNode(Edge routingEdge) {
    return bendNodes.get(routingEdge);
  }

  /**
   * Finds the route of the edge, stores its routing edges in <code>route</code> and returns the
   * number of segments the edge gets on it (one more than the faces it enters after the first), or
   * infinity if there is no route.
   */
  public double computeRouteLength(Edge edge, EdgeList route) {
    EdgeList found = findRoute(edge.source(), edge.target());
    route.addAll(found);
    // Two routing edges (into the shared face and out of it) give one segment; every crossing or
    // bend passage adds one more. Example: INITIAL, CROSSING, FINAL gives 2.
    return found.isEmpty() ? Double.POSITIVE_INFINITY : found.size() - 1;
  }

  /**
   * Returns the routing edges of a route from <code>source</code> to <code>target</code> that
   * enters as few faces as possible, or an empty list if there is none.
   */
  public EdgeList findRoute(Node source, Node target) {
    if (!valid) {
      // The rebuild starts with dispose, so the routing edges of earlier routes are no longer
      // known to getRoutingEdgeType, getSubEdge and getBendNode.
      build();
    }
    // The end nodes of the previous route go first, so the search starts and ends only at this
    // pair's nodes.
    removeEnds();
    routeSource = routingGraph.createNode();
    routeTarget = routingGraph.createNode();
    for (ICursor c = network.getFaces().cursor(); c.ok(); c.next()) {
      Face face = (Face) c.current();
      Node faceNode = nodeOfFace.get(face);
      if (faceNode == null) {
        // A face added to the network after the last build has no routing node and cannot be part
        // of a route.
        continue;
      }
      // A face may touch both nodes; then a route with only an INITIAL and a FINAL edge exists.
      if (face.contains(source)) {
        createRoutingEdge(routeSource, faceNode, INITIAL);
      }
      if (face.contains(target)) {
        createRoutingEdge(faceNode, routeTarget, FINAL);
      }
    }

    // breadth first search from the source to the target
    Map<Node, Edge> reachedBy = new HashMap<>();
    ArrayDeque<Node> queue = new ArrayDeque<>();
    queue.add(routeSource);
    // The null entry ends the walk back from the target.
    reachedBy.put(routeSource, null);
    // Every routing edge counts one, so the first time the target is reached the path to it has
    // the fewest edges; the search stops there.
    while (!queue.isEmpty() && !reachedBy.containsKey(routeTarget)) {
      Node v = queue.poll();
      for (IEdgeCursor ec = v.getOutEdgeCursor(); ec.ok(); ec.next()) {
        Node w = ec.edge().target();
        // The first edge to reach a node is kept; later ones would give a path at least as long.
        if (!reachedBy.containsKey(w)) {
          reachedBy.put(w, ec.edge());
          queue.add(w);
        }
      }
    }
    EdgeList route = new EdgeList();
    if (!reachedBy.containsKey(routeTarget)) {
      // Empty when no face contains one of the nodes or no chain of faces connects them.
      return route;
    }
    for (Edge e = reachedBy.get(routeTarget); e != null; e = reachedBy.get(e.source())) {
      // Walking back from the target, each edge is put in front, so the route runs from source to
      // target.
      route.addFirst(e);
    }
    return route;
  }

  private void removeEnds() {
    // Removed only while they still belong to the routing graph.
    if (routeSource != null && routeSource.getGraph() == routingGraph) {
      routingGraph.removeNode(routeSource);
    }
    if (routeTarget != null && routeTarget.getGraph() == routingGraph) {
      routingGraph.removeNode(routeTarget);
    }
    routeSource = null;
    routeTarget = null;
  }

  /**
   * Builds the routing graph from the current faces of the network.
   */
  private void build() {
    // Empties the maps and the graph before they are filled again; valid stays false until the
    // end.
    dispose();
    Graph graph = network.getGraph();
    // All face nodes are created first, so the second pass can connect to any face.
    for (ICursor c = network.getFaces().cursor(); c.ok(); c.next()) {
      Face face = (Face) c.current();
      Node faceNode = routingGraph.createNode();
      faceOfNode.put(faceNode, face);
      nodeOfFace.put(face, faceNode);
    }
    for (ICursor c = network.getFaces().cursor(); c.ok(); c.next()) {
      Face face = (Face) c.current();
      Node faceNode = nodeOfFace.get(face);
      for (IEdgeCursor ec = face.edges(); ec.ok(); ec.next()) {
        Edge e = ec.edge();
        // Edges outside the network's graph and border edges give no routing edges.
        if (e.getGraph() != graph || network.isBorderEdge(e)) {
          continue;
        }
        // across the edge into the face on its other side
        Edge reverse = network.getReverse(e);
        Face other = reverse != null ? network.getFace(reverse) : null;
        // An edge with the same face on both sides gives no crossing. The reverse edge, seen from
        // the other face, gives the crossing in the opposite direction.
        if (other != null && other != face && nodeOfFace.containsKey(other)) {
          Edge crossing = createRoutingEdge(faceNode, nodeOfFace.get(other), CROSSING);
          subEdges.put(crossing, e);
        }
        // through the bend node at the end of the edge into the face on the other side of it
        Node bend = e.target();
        // A passage through a bend only exists if the edge ends at a bend node and has a reverse.
        if (network.isBendNode(bend) && reverse != null) {
          Edge next = network.getNextEdge(reverse);
          Face beyond = next != null ? network.getFace(network.getReverse(next) != null ? network.getReverse(next) : next) : null;
          // The same conditions as for a crossing: another face that has a routing node.
          if (beyond != null && beyond != face && nodeOfFace.containsKey(beyond)) {
            Edge passage = createRoutingEdge(faceNode, nodeOfFace.get(beyond), BEND);
            bendNodes.put(passage, bend);
          }
        }
      }
    }
    valid = true;
  }

  private Edge createRoutingEdge(Node from, Node to, int type) {
    Edge e = routingGraph.createEdge(from, to);
    edgeTypes.put(e, type);
    return e;
  }
}
