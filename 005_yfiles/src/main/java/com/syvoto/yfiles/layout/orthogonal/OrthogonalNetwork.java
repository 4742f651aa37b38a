package com.syvoto.yfiles.layout.orthogonal;

import com.syvoto.yfiles.algorithms.Edge;
import com.syvoto.yfiles.algorithms.EdgeList;
import com.syvoto.yfiles.algorithms.Graph;
import com.syvoto.yfiles.algorithms.ICursor;
import com.syvoto.yfiles.algorithms.IEdgeCursor;
import com.syvoto.yfiles.algorithms.INodeCursor;
import com.syvoto.yfiles.algorithms.ListCell;
import com.syvoto.yfiles.algorithms.Node;
import com.syvoto.yfiles.algorithms.YList;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * The network the orthogonal layout routes edges in: a planar graph whose nodes keep their
 * outgoing edges in a cyclic order of their own (the edge lists), in which every edge has a
 * reverse edge. The faces are traced from the edge lists: the edge that follows an edge in its
 * face is the cyclic successor of its reverse edge at the target node.
 * <p>
 * Edges that are routed through the network are replaced by chains of routing edges; the network
 * remembers for each such edge its routing edges, and for each routing edge its original edge, its
 * list cell in the routing edge list and the edge it is linked with.
 */
class OrthogonalNetwork {
  private final Graph graph;
  private final PlanarInformation planarInformation;

  // the cyclic order of the outgoing edges at each node
  private final Map<Node, EdgeList> edgeLists = new HashMap<>();
  /**
   * The face each edge bounds; after createFaces every traced edge is in exactly one face.
   */
  private final Map<Edge, Face> faces = new HashMap<>();
  private final YList faceList = new YList();
  private final FaceDataMap faceMap = new FaceDataMap();

  private final Map<Edge, EdgeList> routingEdges = new HashMap<>();
  private final Map<Edge, Edge> originalEdges = new HashMap<>();
  private final Map<Edge, Edge> linkedEdges = new HashMap<>();
  private final Map<Edge, ListCell> listCells = new HashMap<>();
  private final Set<Edge> changedEdges = new HashSet<>();

  // the edges the network started with; edges created later are dummy edges
  private final Set<Edge> realEdges = new HashSet<>();
  private final Set<Node> bendNodes = new HashSet<>();
  private final Set<Node> dummyNodes = new HashSet<>();
  private final Set<Edge> borderEdges = new HashSet<>();
  private final Map<Node, EdgeList> borderEdgeLists = new HashMap<>();

  /**
   * Creates the network for the graph of the given planar information. The edge list of each node
   * starts out in the order of its out-edges.
   */
  public OrthogonalNetwork(PlanarInformation planarInformation) {
    this.planarInformation = planarInformation;
    this.graph = planarInformation.getGraph();
    for (INodeCursor nc = graph.getNodeCursor(); nc.ok(); nc.next()) {
      Node v = nc.node();
      // Every node gets a list, even one with no out-edges, so later lookups find an empty list.
      EdgeList list = getEdgeList(v);
      for (IEdgeCursor ec = v.getOutEdgeCursor(); ec.ok(); ec.next()) {
        list.addLast(ec.edge());
      }
    }
    // Only edges present now count as real; edges created later, the reverse edges of
    // createReverseEdge among them, are dummy edges.
    for (IEdgeCursor ec = graph.getEdgeCursor(); ec.ok(); ec.next()) {
      realEdges.add(ec.edge());
    }
  }

  public Graph getGraph() {
    return graph;
  }

  public PlanarInformation getPlanarInformation() {
    return planarInformation;
  }

  /**
   * Returns the map that holds the element of each node of the network; the first element is the
   * one of a node on the outer face.
   */
  public FaceMap getFaceMap() {
    return faceMap;
  }

  // ---------------------------------------------------------------------------------------------
  // reverse edges and marks

  public Edge getReverse(Edge edge) {
    return planarInformation.getReverse(edge);
  }

  /**
   * Same as {@link #getReverse(Edge)}.
   */
  public Edge getReverseEdge(Edge edge) {
    return getReverse(edge);
  }

  /**
   * Creates the edge that runs opposite to the given edge and registers both as each other's
   * reverse. The new edge is not put into any edge list.
   */
  public Edge createReverseEdge(Edge edge) {
    // Until the new edge is inserted into the edge list of its source, getNextEdge returns null
    // for it and the face walk stops there.
    Edge reverse = graph.createEdge(edge.target(), edge.source());
    planarInformation.setReverse(edge, reverse);
    return reverse;
  }

  public boolean isInsertedEdge(Edge edge) {
    return planarInformation.isInsertedEdge(edge);
  }

  /**
   * Tells whether the edge runs against the direction its original edge is stored in, i.e. it is
   * marked reversed or is an inserted reverse edge.
   */
  public boolean isReversed(Edge edge) {
    return planarInformation.isReversed(edge) || planarInformation.isInsertedEdge(edge);
  }

  public boolean isCrossing(Node node) {
    return planarInformation.isCrossing(node);
  }

  /**
   * Tells whether the edge was created after the network, so that it is removed for good rather
   * than hidden.
   */
  public boolean isDummyEdge(Edge edge) {
    return !realEdges.contains(edge);
  }

  /**
   * Registers a node that was created on an edge of the network, i.e. a bend of a routed edge.
   */
  public void registerNode(Node node) {
    // The empty list is created up front so that edges can be inserted at the node.
    getEdgeList(node);
    bendNodes.add(node);
  }

  public boolean isBendNode(Node node) {
    return bendNodes.contains(node);
  }

  /**
   * Registers a dummy node that stands in for a part of a split node; it gets an excluded element
   * in the face map, so that routes can pass it but it is not split or restored itself.
   */
  public void addDummyNode(Node node) {
    getEdgeList(node);
    dummyNodes.add(node);
    faceMap.createDummy(null, node).setExcluded(true);
  }

  public boolean isDummyNode(Node node) {
    return dummyNodes.contains(node);
  }

  public void markAsBorderEdge(Edge edge) {
    borderEdges.add(edge);
  }

  public boolean isBorderEdge(Edge edge) {
    return borderEdges.contains(edge);
  }

  /**
   * Stores the cycle of border edges that replaces the split node.
   */
  public void setBorderEdges(Node node, EdgeList edges) {
    borderEdgeLists.put(node, edges);
  }

  /**
   * Returns the border edges that replace the split node, or <code>null</code>.
   */
  public EdgeList getBorderEdges(Node node) {
    return borderEdgeLists.get(node);
  }

  // ---------------------------------------------------------------------------------------------
  // edge lists

  /**
   * Returns the cyclic order of the outgoing edges of the node; the list is live.
   */
  public EdgeList getEdgeList(Node node) {
    EdgeList list = edgeLists.get(node);
    if (list == null) {
      list = new EdgeList();
      edgeLists.put(node, list);
    }
    return list;
  }

  /**
   * Returns a copy of the outgoing edges of the node that still belong to the graph, in their
   * cyclic order.
   */
  public EdgeList getOutEdges(Node node) {
    EdgeList result = new EdgeList();
    for (IEdgeCursor ec = getEdgeList(node).edges(); ec.ok(); ec.next()) {
      if (ec.edge().getGraph() == graph) {
        result.addLast(ec.edge());
      }
    }
    return result;
  }

  /**
   * Inserts the edge into the edge list of the node right before <code>ref</code>, i.e. into the
   * face that enters the node before <code>ref</code> leaves it; a <code>null</code> reference
   * appends it.
   */
  public void insertEdge(Node node, Edge ref, Edge edge) {
    insertEdgeBefore(node, ref, edge);
  }

  public void insertEdgeBefore(Node node, Edge ref, Edge edge) {
    EdgeList list = getEdgeList(node);
    // A reference that is not in the list is treated like null: the edge is appended.
    ListCell cell = ref != null ? list.findCell(ref) : null;
    if (cell != null) {
      list.insertBefore(edge, cell);
    } else {
      list.addLast(edge);
    }
  }

  public void insertEdgeAfter(Node node, Edge ref, Edge edge) {
    EdgeList list = getEdgeList(node);
    ListCell cell = ref != null ? list.findCell(ref) : null;
    if (cell != null) {
      list.insertAfter(edge, cell);
    } else {
      list.addLast(edge);
    }
  }

  /**
   * Moves the edge (or puts it, if it is not there yet) right before <code>ref</code> in the edge
   * list of the node.
   */
  public void placeEdgeBefore(Node node, Edge ref, Edge edge) {
    // Removing first keeps the edge from being listed twice; if ref is the edge itself it is no
    // longer found, and the edge is appended.
    getEdgeList(node).remove(edge);
    insertEdgeBefore(node, ref, edge);
  }

  /**
   * Moves the edge (or puts it, if it is not there yet) right after <code>ref</code> in the edge
   * list of the node.
   */
  public void placeEdgeAfter(Node node, Edge ref, Edge edge) {
    getEdgeList(node).remove(edge);
    insertEdgeAfter(node, ref, edge);
  }

  /**
   * Returns the edge that follows the edge in the cyclic order at its source, skipping edges that
   * left the graph; <code>null</code> if the edge is not in the edge list of its source.
   */
  public Edge getNextEdge(Edge edge) {
    return cyclicNeighbor(edge, true);
  }

  /**
   * Returns the edge that precedes the edge in the cyclic order at its source, skipping edges that
   * left the graph; <code>null</code> if the edge is not in the edge list of its source.
   */
  public Edge getPreviousEdge(Edge edge) {
    return cyclicNeighbor(edge, false);
  }

  private Edge cyclicNeighbor(Edge edge, boolean forward) {
    // The list is looked up at the source of the edge; an edge listed only at another node is not
    // found.
    EdgeList list = edgeLists.get(edge.source());
    if (list == null) {
      return null;
    }
    ListCell start = list.findCell(edge);
    if (start == null) {
      return null;
    }
    ListCell cell = start;
    // Edge lists keep edges that were removed from the graph; they are skipped here.
    do {
      cell = forward ? list.cyclicSucc(cell) : list.cyclicPred(cell);
      Edge e = (Edge) cell.getInfo();
      if (e.getGraph() == graph) {
        return e;
      }
    } while (cell != start);
    // Only reached when the edge itself is not in the graph either, because the loop checks the
    // start cell's edge last. When the edge is the only live edge at its node, the loop above
    // returns the edge itself, so a face turns round at a leaf.
    return edge;
  }

  /**
   * Returns the edge that follows the edge in its face: the cyclic successor of its reverse edge
   * at the target.
   */
  public Edge getFaceSuccessor(Edge edge) {
    Edge reverse = getReverse(edge);
    return reverse != null ? getNextEdge(reverse) : null;
  }

  // ---------------------------------------------------------------------------------------------
  // faces

  /**
   * Traces all faces of the network from the edge lists, and creates an element for every node in
   * the face map; the element of a node on the outer face comes first. The elements of crossings
   * are excluded.
   */
  public void createFaces() {
    faces.clear();
    faceList.clear();
    for (INodeCursor nc = graph.getNodeCursor(); nc.ok(); nc.next()) {
      for (IEdgeCursor ec = getEdgeList(nc.node()).edges(); ec.ok(); ec.next()) {
        Edge e = ec.edge();
        // Edges that left the graph or have no reverse bound no face.
        if (!faces.containsKey(e) && e.getGraph() == graph && getReverse(e) != null) {
          trace(new Face(faceList.size()), e);
        }
      }
    }
    // The outer node is taken from the outer face of the planar information, else from the first
    // traced face; its element is created first.
    Node outerNode = null;
    Face outer = planarInformation.getOuterFace();
    if (outer != null) {
      IEdgeCursor ec = outer.edges();
      if (ec.ok()) {
        outerNode = ec.edge().source();
      }
    }
    if (outerNode == null && faceList.size() > 0) {
      outerNode = ((Face) faceList.first()).edges().edge().source();
    }
    faceMap.clearElements();
    if (outerNode != null) {
      // Crossings are excluded so that they are not processed as nodes.
      faceMap.createDummy(null, outerNode).setExcluded(isCrossing(outerNode));
    }
    for (INodeCursor nc = graph.getNodeCursor(); nc.ok(); nc.next()) {
      if (nc.node() != outerNode) {
        faceMap.createDummy(null, nc.node()).setExcluded(isCrossing(nc.node()));
      }
    }
  }

  /**
   * Returns the face of the network the edge bounds.
   */
  public Face getFace(Edge edge) {
    return faces.get(edge);
  }

  /**
   * Returns the faces of the network.
   */
  public YList getFaces() {
    return faceList;
  }

  private void trace(Face face, Edge start) {
    face.clear();
    face.setIndex(faceList.size());
    faceList.add(face);
    Edge e = start;
    do {
      face.add(e);
      faces.put(e, face);
      e = getFaceSuccessor(e);
    } while (e != null && e != start && face.size() <= 2 * graph.edgeCount());
  }

  /**
   * Splits the face by the edge, whose reverse edge is already in the edge lists. Returns the
   * faces on both sides of the edge.
   */
  public Face[] splitFace(Face face, Edge edge) {
    return retrace(face, new Edge[]{edge, getReverse(edge)});
  }

  /**
   * Splits the face by the edge that ends at the bend node <code>node</code>; the faces through
   * the edges at that node are traced again as well. Returns the resulting faces.
   */
  public Face[] splitFaceAtNode(Face face, Edge edge, Node node) {
    EdgeList starts = new EdgeList();
    starts.add(edge);
    starts.add(getReverse(edge));
    // Every out-edge of the bend node is a start, so each face that touches the node is traced
    // again.
    for (IEdgeCursor ec = getEdgeList(node).edges(); ec.ok(); ec.next()) {
      starts.add(ec.edge());
    }
    return retrace(face, starts.toEdgeArray());
  }

  /**
   * Traces the faces through the given edges again; the old face is taken for the first of them.
   */
  private Face[] retrace(Face oldFace, Edge[] starts) {
    // trace puts the old face back into the list, so it is removed here to keep it from being
    // listed twice.
    faceList.remove(oldFace);
    YList result = new YList();
    Set<Edge> traced = new HashSet<>();
    for (Edge start : starts) {
      // Starts already on a traced face are skipped, so an edge and its reverse on one face give
      // one face.
      if (start == null || start.getGraph() != graph || traced.contains(start)) {
        continue;
      }
      Face face = result.isEmpty() && oldFace != null ? oldFace : new Face(faceList.size());
      Face previous = faces.get(start);
      // A face that held a start and is neither reused nor the new one is dropped; its edges are
      // traced into the new faces.
      if (previous != null && previous != oldFace && previous != face) {
        faceList.remove(previous);
      }
      trace(face, start);
      for (IEdgeCursor ec = face.edges(); ec.ok(); ec.next()) {
        traced.add(ec.edge());
      }
      result.add(face);
    }
    // Indices are renumbered to run 0 to n-1 in list order after the removals.
    int i = 0;
    for (ICursor c = faceList.cursor(); c.ok(); c.next()) {
      ((Face) c.current()).setIndex(i++);
    }
    return (Face[]) result.toArray(new Face[0]);
  }

  /**
   * Makes the out-edge order of each node of the graph agree with its edge list, so that the graph
   * carries the embedding of the network.
   */
  public void buildGraph() {
    for (INodeCursor nc = graph.getNodeCursor(); nc.ok(); nc.next()) {
      Node v = nc.node();
      // Only the first occurrence of an edge in the list counts.
      final Map<Edge, Integer> rank = new HashMap<>();
      int r = 0;
      for (IEdgeCursor ec = getEdgeList(v).edges(); ec.ok(); ec.next()) {
        if (!rank.containsKey(ec.edge())) {
          rank.put(ec.edge(), r++);
        }
      }
      final int rest = r;
      // Out-edges missing from the edge list all get the same rank rest and sort behind the listed
      // ones.
      v.sortOutEdges((o1, o2) -> Integer.compare(rank.getOrDefault(o1, rest), rank.getOrDefault(o2, rest)));
    }
  }

  // ---------------------------------------------------------------------------------------------
  // routing information

  /**
   * Returns the routing edges that currently stand for the edge, or <code>null</code>.
   */
  public EdgeList getRoutingEdges(Edge edge) {
    return routingEdges.get(edge);
  }

  public void setRoutingEdges(Edge edge, EdgeList edges) {
    routingEdges.put(edge, edges);
  }

  public Edge getOriginalEdge(Edge edge) {
    return originalEdges.get(edge);
  }

  public void setOriginalEdge(Edge edge, Edge original) {
    originalEdges.put(edge, original);
  }

  public Edge getLinkedEdge(Edge edge) {
    return linkedEdges.get(edge);
  }

  public void setLinkedEdge(Edge edge, Edge linked) {
    linkedEdges.put(edge, linked);
  }

  /**
   * Returns the cell of the edge in the routing edge list it belongs to.
   */
  public ListCell getListCell(Edge edge) {
    return listCells.get(edge);
  }

  public void setListCell(Edge edge, ListCell cell) {
    listCells.put(edge, cell);
  }

  /**
   * Flags the edge as changed by the routing.
   */
  public void markChanged(Edge edge) {
    changedEdges.add(edge);
  }

  public boolean isFlagged(Edge edge) {
    return changedEdges.contains(edge);
  }

  /**
   * Tells whether one of the routing edges of the edge is flagged.
   */
  public boolean hasFlaggedEdges(Edge edge) {
    // Flags are kept on the routing edges, not on the edge they stand for.
    EdgeList list = routingEdges.get(edge);
    if (list == null) {
      return false;
    }
    for (IEdgeCursor ec = list.edges(); ec.ok(); ec.next()) {
      if (changedEdges.contains(ec.edge())) {
        return true;
      }
    }
    return false;
  }
}
