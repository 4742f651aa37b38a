/*
 * Keeps the planar embedding that the orthogonal layout works on, on top of the faces, reverse
 * edges and edge flags of SimplePlanarInformation, and adds node kinds, per-edge costs and local
 * edits of the embedding. Every face edit follows the same order: it fixes the cyclic out-edge
 * orders with placeAfter, retraces only the faces it touched, and then notifies the registered
 * handlers. Subdividing an edge swaps it and its reverse for chains through new dummy nodes and
 * records each chain in two maps: paths from original to chain, and roots from piece to original.
 * doEdgeRecovery reads both maps to put the original edges back, moves the bend points over in a
 * LayoutGraph, and then calls cleanUp, which drops every inserted reverse edge and all faces.
 */
package com.syvoto.yfiles.layout.orthogonal;

import com.syvoto.yfiles.algorithms.Edge;
import com.syvoto.yfiles.algorithms.EdgeList;
import com.syvoto.yfiles.algorithms.Graph;
import com.syvoto.yfiles.algorithms.GraphElementInsertion;
import com.syvoto.yfiles.algorithms.ICursor;
import com.syvoto.yfiles.algorithms.IEdgeCursor;
import com.syvoto.yfiles.algorithms.IEdgeMap;
import com.syvoto.yfiles.algorithms.INodeCursor;
import com.syvoto.yfiles.algorithms.INodeMap;
import com.syvoto.yfiles.algorithms.Node;
import com.syvoto.yfiles.algorithms.NodeList;
import com.syvoto.yfiles.algorithms.YList;
import com.syvoto.yfiles.algorithms.YPoint;
import com.syvoto.yfiles.layout.LayoutGraph;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The combinatorial embedding of a planar graph. Every edge has a reverse edge that runs the other
 * way (an <em>inserted</em> edge, unless both are original edges). The cyclic order of the
 * outgoing edges of a node is the order of its out-edge list; the face to the one side of an edge
 * continues with the cyclic successor of its reverse edge at the target node.
 * <p>
 * Edges can be subdivided and faces split by new edges; registered {@link SubdivisionHandler}s
 * are told about such changes. The chain that replaces an edge is remembered so that the
 * original edge can be recovered by {@link #doEdgeRecovery()}.
 */
public class PlanarInformation extends SimplePlanarInformation {

  // a node not marked as a bend or a crossing is a vertex of the graph
  private static final int VERTEX = 0;
  private static final int BEND = 2;
  private static final int CROSSING = 3;

  // control state shared by all instances, read by the layout phases
  private static boolean activeState;
  private static boolean readyState;
  private static boolean altFlowState;
  private static boolean mainFlowState;
  private static String controlToken = PlanarInformation.class.getName();
  private static int[] controlFlags = new int[0];
  private static Object marker = controlToken;

  /**
   * Holds VERTEX, BEND or CROSSING per node; this map and the two cost maps are created on the
   * graph by the constructor and are only released by dispose.
   */
  private final INodeMap nodeKind;
  private final IEdgeMap crossingCosts;
  private final IEdgeMap bendCosts;
  /**
   * Every notification loop iterates over a copy of this list, so a handler may add or remove
   * handlers during its own callback.
   */
  private final List<SubdivisionHandler> handlers = new ArrayList<>();
  // original (root) edge -> the chain of edges that currently replaces it
  private final Map<Edge, EdgeList> paths = new LinkedHashMap<>();
  // edge of a chain -> the original edge it belongs to
  private final Map<Edge, Edge> roots = new HashMap<>();
  /**
   * Every node created by subdivideEdge; unsubdivideEdge takes it out again, and doEdgeRecovery
   * deletes those left without edges and then empties the list.
   */
  private final NodeList dummyNodes = new NodeList();
  /**
   * Only stored and returned by this class; nothing here calls it.
   */
  private Object bendAndCrossingCostHelper;

  public PlanarInformation(Graph graph) {
    super(graph);
    nodeKind = graph.createNodeMap();
    crossingCosts = graph.createEdgeMap();
    bendCosts = graph.createEdgeMap();
  }

  // ---------------------------------------------------------------------------------------------
  // control state

  public static boolean isActive() {
    return activeState;
  }

  public static boolean isReady() {
    return readyState;
  }

  public static boolean isAltFlow() {
    return altFlowState;
  }

  public static boolean isMainFlow() {
    return mainFlowState;
  }

  public static boolean c() {
    return activeState;
  }

  public static String b() {
    return controlToken;
  }

  public static String getToken() {
    return controlToken;
  }

  public static String controlFlag() {
    return controlToken;
  }

  public static int[] getFlags() {
    return controlFlags;
  }

  public static Object getMarker() {
    return marker;
  }

  // ---------------------------------------------------------------------------------------------
  // basic access

  // ---------------------------------------------------------------------------------------------
  // edge and node marks

  public void markAsOriginalEdge(Edge edge) {
    // Both flags are written, so an edge that was marked inserted before is never both original
    // and inserted afterwards.
    setFlag(edge, ORIGINAL, true);
    setFlag(edge, INSERTED, false);
  }

  /**
   * Same as {@link #markAsOriginalEdge(Edge)}.
   */
  public void q(Edge edge) {
    markAsOriginalEdge(edge);
  }

  public boolean isOriginalEdge(Edge edge) {
    return hasFlag(edge, ORIGINAL);
  }

  public void markAsForward(Edge edge) {
    // FORWARD and REVERSED are kept mutually exclusive by markAsForward and markAsReversed.
    setFlag(edge, FORWARD, true);
    setFlag(edge, REVERSED, false);
  }

  public void markAsReversed(Edge edge) {
    setFlag(edge, REVERSED, true);
    setFlag(edge, FORWARD, false);
  }

  public void markAsVertex(Node node) {
    nodeKind.setInt(node, VERTEX);
  }

  public boolean isVertex(Node node) {
    return nodeKind.getInt(node) == VERTEX;
  }

  public void markAsBend(Node node) {
    nodeKind.setInt(node, BEND);
  }

  public boolean isBend(Node node) {
    return nodeKind.getInt(node) == BEND;
  }

  public void markAsCrossing(Node node) {
    nodeKind.setInt(node, CROSSING);
  }

  public boolean isCrossing(Node node) {
    return nodeKind.getInt(node) == CROSSING;
  }

  /**
   * Returns the cost of crossing the edge; 1 unless set otherwise.
   */
  public int getCrossingCost(Edge edge) {
    Object cost = crossingCosts.get(edge);
    // An edge without a stored Integer yields the default, e.g. an unset edge costs 1, and after
    // setCrossingCost(e, 5) it costs 5; setBendCost and getBendCost work the same way on their own
    // map.
    return cost instanceof Integer ? (Integer) cost : 1;
  }

  public void setCrossingCost(Edge edge, int cost) {
    crossingCosts.set(edge, cost);
  }

  /**
   * Returns the cost of a bend on the edge; 1 unless set otherwise.
   */
  public int getBendCost(Edge edge) {
    Object cost = bendCosts.get(edge);
    return cost instanceof Integer ? (Integer) cost : 1;
  }

  public void setBendCost(Edge edge, int cost) {
    bendCosts.set(edge, cost);
  }

  /**
   * Returns the object that computes the bend and crossing costs for this embedding, or
   * <code>null</code>.
   */
  public Object getBendAndCrossingCostHelper() {
    return bendAndCrossingCostHelper;
  }

  public void setBendAndCrossingCostHelper(Object helper) {
    bendAndCrossingCostHelper = helper;
  }

  // ---------------------------------------------------------------------------------------------
  // handlers

  public void addSubdivisionHandler(SubdivisionHandler handler) {
    handlers.add(handler);
  }

  public void removeSubdivisionHandler(SubdivisionHandler handler) {
    handlers.remove(handler);
  }

  /**
   * Tells the handlers that <code>edge</code> is now represented by the chain
   * <code>newEdges</code>, and remembers the chain for the edge recovery.
   */
  public void fireSubdivisionEvent(Edge edge, Edge[] newEdges) {
    // Any piece of an existing chain resolves to its original edge, so a split of a piece is
    // recorded under that original.
    Edge root = getUnsplitEdge(edge);
    EdgeList recorded = paths.get(root);
    // The split edge is still in the recorded chain, so its pieces are spliced in at its place,
    // e.g. [e1, e2] with e2 split into e3, e4 becomes [e1, e3, e4].
    if (recorded != null && recorded.indexOf(edge) >= 0) {
      replaceInPath(edge, newEdges);
    } else if (recorded == null || newEdges.length == 0 || recorded.indexOf(newEdges[0]) < 0) {
      // pieces that subdivideEdge has already put into the recorded chain stay where they are
      EdgeList chain = new EdgeList(newEdges);
      // Reached when nothing is recorded yet, or when the first new piece is not in the recorded
      // chain; newEdges then becomes the whole chain. When subdivideEdge has already replaced the
      // edge, the edge is absent and newEdges[0] is present, so neither branch runs and only the
      // handlers are told.
      paths.put(root, chain);
      for (Edge piece : newEdges) {
        roots.put(piece, root);
      }
    }
    // The handlers are told in every case, including when the recorded chain stays unchanged.
    for (SubdivisionHandler handler : new ArrayList<>(handlers)) {
      handler.onEdgeSubdivided(edge, newEdges);
    }
  }

  /**
   * Remembers that the original edge is now represented by the given chain (for
   * {@link RecoveryKind#SPLIT}), or by itself again (for {@link RecoveryKind#MERGE}), so that
   * {@link #doEdgeRecovery()} restores it.
   */
  public void updateEdgeRecoveryInfo(Edge edge, EdgeList chain, Object kind) {
    // Passing any piece of a chain updates the record of its original edge.
    Edge root = getUnsplitEdge(edge);
    // Dropping the record makes doEdgeRecovery treat the original as never split.
    if (kind == RecoveryKind.MERGE || chain == null) {
      paths.remove(root);
      return;
    }
    // A new list is built from the chain's cursor, so later edits of the caller's list do not
    // change the record.
    EdgeList path = new EdgeList(chain.edges());
    paths.put(root, path);
    for (IEdgeCursor ec = path.edges(); ec.ok(); ec.next()) {
      roots.put(ec.edge(), root);
    }
  }

  private void fireFaceSplit(Edge edge, Face[] oldFaces, Face[] newFaces) {
    for (SubdivisionHandler handler : new ArrayList<>(handlers)) {
      handler.onFaceSplit(edge, oldFaces, newFaces);
    }
  }

  private void fireFaceMerged(Edge edge, Face[] oldFaces, Face[] newFaces) {
    for (SubdivisionHandler handler : new ArrayList<>(handlers)) {
      handler.onFaceMerged(edge, oldFaces, newFaces);
    }
  }

  // ---------------------------------------------------------------------------------------------
  // faces

  /**
   * Same as {@link #calcFaces()}.
   */
  public void calculateFaces() {
    calcFaces();
  }

  /**
   * Same as {@link #calcFaces()}.
   */
  public void update() {
    calcFaces();
  }

  /**
   * Same as {@link #calcFaces()}.
   */
  public void n() {
    calcFaces();
  }

  /**
   * Orders the out-edges of every node so that they agree with the current faces: the edge that
   * follows an edge in its face is the cyclic successor of its reverse edge.
   */
  public void calcOrdering() {
    // The edge after e in its face is the cyclic successor of reverse(e) at e's target. The first
    // pass therefore maps reverse(e) to the face edge that follows e; cyclicNext wraps around, so
    // the last edge of a face maps the reverse to the first.
    final Map<Edge, Edge> successor = new HashMap<>();
    for (ICursor c = faceList.cursor(); c.ok(); c.next()) {
      Face face = (Face) c.current();
      if (face.size() == 0) {
        continue;
      }
      // The second cursor nc is moved onto e on each round, so that its cyclic successor can be
      // read without disturbing the outer cursor ec.
      IEdgeCursor ec = face.edges();
      for (ec.toFirst(); ec.ok(); ec.next()) {
        Edge e = ec.edge();
        IEdgeCursor nc = face.edges();
        nc.toFirst();
        while (nc.edge() != e) {
          nc.next();
        }
        // An edge without a reverse adds no entry; its target's order then relies on the fallback
        // ranking below.
        nc.cyclicNext();
        Edge reverse = getReverse(e);
        if (reverse != null) {
          successor.put(reverse, nc.edge());
        }
      }
    }
    for (INodeCursor nc = graph.getNodeCursor(); nc.ok(); nc.next()) {
      Node v = nc.node();
      Edge first = v.firstOutEdge();
      // With fewer than three out-edges every linear order gives the same cyclic order, so such
      // nodes are left alone.
      if (first == null || v.outDegree() < 3) {
        continue;
      }
      final Map<Edge, Integer> rank = new HashMap<>();
      Edge e = first;
      int r = 0;
      // Ranks follow the successor chain from the first out-edge. The walk stops when it reaches
      // an edge it has already ranked, when there is no successor, or when the successor does not
      // leave v. Example: out-edges a, b, c with successors a→c, c→b, b→a rank a=0, c=1, b=2, so
      // the list becomes a, c, b.
      while (e != null && !rank.containsKey(e) && e.source() == v) {
        rank.put(e, r++);
        e = successor.get(e);
      }
      // edges the faces do not reach keep their relative order behind the others
      for (IEdgeCursor ec = v.getOutEdgeCursor(); ec.ok(); ec.next()) {
        if (!rank.containsKey(ec.edge())) {
          rank.put(ec.edge(), r++);
        }
      }
      // By now every out-edge of v has a rank, so the comparator never unboxes a missing value.
      v.sortOutEdges((o1, o2) -> Integer.compare(rank.get(o1), rank.get(o2)));
    }
  }

  /**
   * Moves the out-edge <code>edge</code> right behind <code>ref</code> in the out-edge list of
   * its source; a <code>null</code> reference makes it the first out-edge.
   */
  private void placeAfter(Edge edge, Edge ref) {
    // Rebuilds the ranks from the current order with edge left out and reinserted behind ref.
    // Example: out-edges [x, edge, y, z] with ref = y give x=0, y=1, edge=2, z=3, which sorts to
    // [x, y, edge, z].
    Node v = edge.source();
    final Map<Edge, Integer> rank = new HashMap<>();
    int r = 0;
    if (ref == null) {
      rank.put(edge, r++);
    }
    for (IEdgeCursor ec = v.getOutEdgeCursor(); ec.ok(); ec.next()) {
      Edge e = ec.edge();
      if (e == edge) {
        continue;
      }
      rank.put(e, r++);
      if (e == ref) {
        rank.put(edge, r++);
      }
    }
    // If ref is not an out-edge of v, edge is ranked after all the others and so becomes the last
    // out-edge.
    if (!rank.containsKey(edge)) {
      rank.put(edge, r);
    }
    v.sortOutEdges((o1, o2) -> Integer.compare(rank.get(o1), rank.get(o2)));
  }

  /**
   * Finds the edge of the face that ends at <code>node</code>, using <code>hint</code> (an edge of
   * the face at that node) if given.
   */
  private Edge arrivingEdge(Face face, Node node, Edge hint) {
    // The fallbacks run in this order: a hint of the face that ends at node; the face predecessor
    // of a hint that starts there; any hint that ends there; the first face edge that ends at
    // node; and finally the node's first in-edge.
    if (hint != null && face != null && face.contains(hint)) {
      if (hint.target() == node) {
        return hint;
      }
      if (hint.source() == node) {
        return previousInFace(face, hint);
      }
    }
    if (hint != null && hint.target() == node) {
      return hint;
    }
    if (face != null) {
      for (IEdgeCursor ec = face.edges(); ec.ok(); ec.next()) {
        if (ec.edge().target() == node) {
          return ec.edge();
        }
      }
    }
    // This may be null for a node without in-edges, and callers then place the new edge first.
    return node.firstInEdge();
  }

  private Edge previousInFace(Face face, Edge edge) {
    IEdgeCursor ec = face.edges();
    for (ec.toFirst(); ec.ok(); ec.next()) {
      if (ec.edge() == edge) {
        // cyclicPrev wraps, so the predecessor of the face's first edge is its last one; an edge
        // that is not in the face gives null.
        ec.cyclicPrev();
        return ec.edge();
      }
    }
    return null;
  }

  /**
   * Walks the face that contains <code>start</code> and stores it in <code>face</code>.
   */
  private void trace(Face face, Edge start) {
    face.clear();
    // The walk ends only when nextFaceEdge leads back to start, so the cyclic orders must be
    // consistent before tracing. faceMap is set for each edge, so faceOf works for all of them
    // afterwards.
    Edge e = start;
    do {
      face.add(e);
      faceMap.set(e, face);
      e = nextFaceEdge(e);
    } while (e != start);
  }

  /**
   * Recomputes the faces that contain the given edges after a local change of the embedding. The
   * old faces are reused for the first traced faces; old faces that are not needed any more are
   * removed. Returns the resulting faces.
   */
  private Face[] retrace(Face[] oldFaces, Edge[] starts) {
    // Duplicates are dropped because both ends of an edge can lie on one old face, as when
    // splitFace passes the same face twice. Reused faces keep their identity, so handlers get the
    // same Face objects back.
    List<Face> reusable = new ArrayList<>();
    for (Face face : oldFaces) {
      if (face != null && !reusable.contains(face)) {
        reusable.add(face);
      }
    }
    List<Face> result = new ArrayList<>();
    Map<Edge, Face> traced = new IdentityHashMap<>();
    for (Edge start : starts) {
      // A start that was removed from the graph, or that already lies on a face traced in this
      // call, is skipped. If an edge and its reverse lie on one face, only one face results.
      if (start == null || start.getGraph() != graph || traced.containsKey(start)) {
        continue;
      }
      Face face = reusable.isEmpty() ? new Face(faceList.size()) : reusable.remove(0);
      // A reused face that is still listed keeps its place; a new face is appended.
      if (!faceList.contains(face)) {
        face.setIndex(faceList.size());
        faceList.add(face);
      }
      trace(face, start);
      for (IEdgeCursor ec = face.edges(); ec.ok(); ec.next()) {
        traced.put(ec.edge(), face);
      }
      result.add(face);
    }
    // Old faces that no traced face replaced are dropped, and if the outer face is one of them,
    // the first resulting face takes its role.
    for (Face unused : reusable) {
      faceList.remove(unused);
      if (unused == outerFace) {
        outerFace = result.isEmpty() ? null : result.get(0);
      }
    }
    // Removing faces leaves gaps in the indices, so all faces are numbered 0..n-1 again.
    reindexFaces();
    return result.toArray(new Face[0]);
  }

  private void reindexFaces() {
    int i = 0;
    for (ICursor c = faceList.cursor(); c.ok(); c.next()) {
      ((Face) c.current()).setIndex(i++);
    }
  }

  /**
   * Inserts the edge (already in the graph) into the face, which is split in two. The reverse
   * edge is created if needed. <code>atSource</code> and <code>atTarget</code> are edges of the
   * face at the source and target of the new edge telling where it enters the face; they may be
   * <code>null</code>.
   */
  public void splitFace(Face face, Edge edge, Edge atSource, Edge atTarget) {
    // A loop has the same node at both ends, so the two end positions cannot be placed
    // independently as below.
    if (edge.source() == edge.target()) {
      splitFaceWithSelfLoop(face, edge);
      return;
    }
    Face[] oldFaces = insertIntoEmbedding(face, edge, atSource, atTarget);
    // Retracing from the edge and its reverse yields two faces when the edge splits the face, or
    // one when both sides lie on one face.
    Face[] newFaces = retrace(oldFaces, new Edge[]{edge, getReverse(edge)});
    fireFaceSplit(edge, oldFaces, newFaces);
  }

  public void splitFace(Face face, Edge edge) {
    splitFace(face, edge, null, null);
  }

  /**
   * Inserts an edge that connects two boundaries of one face, or two faces, so that they become
   * one face.
   */
  public void bridgeFace(Edge edge, Edge atSource, Edge atTarget) {
    // The face comes only from atSource; without hints arrivingEdge falls back to the node's first
    // in-edge.
    Face face = atSource != null ? faceOf(atSource) : null;
    Face[] oldFaces = insertIntoEmbedding(face, edge, atSource, atTarget);
    Face[] newFaces = retrace(oldFaces, new Edge[]{edge, getReverse(edge)});
    fireFaceSplit(edge, oldFaces, newFaces);
  }

  public void bridgeFace(Edge edge) {
    bridgeFace(edge, null, null);
  }

  /**
   * Inserts the edge that connects a node of the face to the new node <code>node</code>.
   */
  public void insertNodeWithEdge(Edge edge, Node node, Face face) {
    // No hints are passed, so each end of the edge goes behind the reverse of the face edge that
    // arrives there. An end with no such edge, such as a node that only the new edge reaches, gets
    // the new edge or its reverse as its first out-edge.
    Face[] oldFaces = insertIntoEmbedding(face, edge, null, null);
    Face[] newFaces = retrace(oldFaces, new Edge[]{edge, getReverse(edge)});
    fireFaceSplit(edge, oldFaces, newFaces);
  }

  /**
   * Inserts a self-loop and its reverse at its node; the reverse bounds a new face of its own.
   */
  public void splitFaceWithSelfLoop(Face face, Edge edge) {
    Node v = edge.source();
    Edge reverse = getReverse(edge);
    if (reverse == null) {
      reverse = createReverse(edge);
    }
    // The position at v comes from the edge that arrives at v in the face, unless that edge is the
    // loop itself or its reverse.
    Edge in = arrivingEdge(face, v, null);
    Edge at = in != null && in != edge && in != reverse ? getReverse(in) : null;
    Face oldFace = face != null ? face : (in != null && in != edge && in != reverse ? faceOf(in) : null);
    // In both branches the reverse goes right behind the loop, so the two are consecutive in v's
    // cyclic order.
    if (at != null) {
      placeAfter(edge, at);
      placeAfter(reverse, edge);
    } else {
      placeAfter(edge, null);
      placeAfter(reverse, edge);
    }
    // oldFace may be null when nothing locates the face; retrace skips null faces and then only
    // creates new ones.
    Face[] oldFaces = {oldFace};
    Face[] newFaces = retrace(oldFaces, new Edge[]{edge, reverse});
    fireFaceSplit(edge, oldFaces, newFaces);
  }

  /**
   * Puts the edge and its reverse into the cyclic orders at their nodes so that they run through
   * the given face. Returns the faces that are affected.
   */
  private Face[] insertIntoEmbedding(Face face, Edge edge, Edge atSource, Edge atTarget) {
    Edge reverse = getReverse(edge);
    if (reverse == null) {
      reverse = createReverse(edge);
    }
    // The new edge goes behind reverse(a) at its source, so a face walk that arrives at the source
    // through a continues with the new edge. The reverse is placed behind reverse(c) at the target
    // in the same way.
    Edge a = arrivingEdge(face, edge.source(), atSource);
    // The fallbacks can return the new edge or its new reverse, for example as the target's first
    // in-edge; neither can serve as a position, so it is ignored.
    if (a == edge || a == reverse) {
      a = null;
    }
    Face targetFace = face;
    if (atTarget != null && faceOf(atTarget) != null) {
      targetFace = faceOf(atTarget);
    }
    Edge c = arrivingEdge(targetFace, edge.target(), atTarget);
    if (c == edge || c == reverse) {
      c = null;
    }
    Face first = a != null ? faceOf(a) : face;
    Face second = c != null ? faceOf(c) : face;
    // A null position, or an edge without a reverse, makes the new edge the first out-edge there.
    placeAfter(edge, a != null ? getReverse(a) : null);
    placeAfter(reverse, c != null ? getReverse(c) : null);
    // The first entry falls back to the second when a is missing, so retrace gets a face whenever
    // either end is known.
    return new Face[]{first != null ? first : second, second};
  }

  /**
   * Removes the edge and its reverse from the graph; the faces on both sides are merged.
   */
  public void unsplitFace(Edge edge) {
    Edge reverse = getReverse(edge);
    Face f1 = faceOf(edge);
    Face f2 = reverse != null ? faceOf(reverse) : null;
    // The predecessors are taken before removal, because afterwards the merged face can only be
    // walked from edges that remain in the graph.
    Edge p1 = f1 != null ? previousInFace(f1, edge) : null;
    Edge p2 = f2 != null ? previousInFace(f2, reverse) : null;
    // A predecessor that is the edge pair itself would be gone after removal, so it is cleared and
    // retrace skips it.
    if (p1 == edge || p1 == reverse) {
      p1 = null;
    }
    if (p2 == edge || p2 == reverse) {
      p2 = null;
    }
    if (f1 != null) {
      f1.removeEdge(edge);
    }
    if (f2 != null) {
      f2.removeEdge(reverse);
    }
    // The face lists are cut first, while faceOf still answers for the two edges.
    graph.removeEdge(edge);
    if (reverse != null) {
      graph.removeEdge(reverse);
    }
    Face[] oldFaces = {f1, f2};
    // Both merged sides are usually one face, so the second start is already traced and skipped.
    Face[] newFaces = retrace(oldFaces, new Edge[]{p1, p2});
    fireFaceMerged(edge, oldFaces, newFaces);
  }

  // ---------------------------------------------------------------------------------------------
  // subdivision

  /**
   * Returns the original edge that the chain edge belongs to, or the edge itself.
   */
  public Edge getUnsplitEdge(Edge edge) {
    // Only pieces of recorded chains are keys, so original and unsplit edges resolve to
    // themselves.
    Edge root = roots.get(edge);
    return root != null ? root : edge;
  }

  /**
   * Returns the chain of edges that currently stands for the original edge.
   */
  public IEdgeCursor getCurrentPath(Edge edge) {
    // The key must be the original edge; for an unrecorded edge, including a piece, the cursor
    // runs over that edge alone.
    EdgeList path = paths.get(edge);
    return path != null ? path.edges() : new EdgeList(edge).edges();
  }

  private void replaceInPath(Edge old, Edge[] pieces) {
    Edge root = getUnsplitEdge(old);
    EdgeList path = paths.get(root);
    if (path == null) {
      path = new EdgeList(root);
      paths.put(root, path);
    }
    // The first split of an original turns [root] into its two pieces; an edge that is not in the
    // chain leaves the chain untouched.
    int pos = path.indexOf(old);
    if (pos < 0) {
      return;
    }
    // The pieces take the old edge's position, and each is mapped back to the same original.
    path.remove(pos);
    for (int i = 0; i < pieces.length; i++) {
      path.add(pos + i, pieces[i]);
      roots.put(pieces[i], root);
    }
  }

  /**
   * Splits the edge and its reverse by a new node; the edge and its reverse are replaced by two
   * edges each, which take over their marks and faces. Returns the new node.
   */
  public Node subdivideEdge(Edge edge) {
    Edge reverse = getReverse(edge);
    if (reverse == null) {
      reverse = createReverse(edge);
    }
    Node u = edge.source();
    Node v = edge.target();
    // The new node is recorded as a dummy, so that doEdgeRecovery can remove it once it has no
    // edges.
    Node w = graph.createNode();
    dummyNodes.add(w);
    // Each piece is inserted right after the edge it replaces at the shared end node, so the
    // cyclic orders at u and v stay as they were. That is why the old edge and reverse are removed
    // only at the end, after serving as positions. e1 u→w pairs with r2 w→u, and e2 w→v with r1
    // v→w.
    Edge e1 = graph.createEdge(u, edge, w, null, GraphElementInsertion.AFTER, GraphElementInsertion.AFTER);
    Edge e2 = graph.createEdge(w, null, v, edge, GraphElementInsertion.AFTER, GraphElementInsertion.AFTER);
    Edge r1 = graph.createEdge(v, reverse, w, null, GraphElementInsertion.AFTER, GraphElementInsertion.AFTER);
    Edge r2 = graph.createEdge(w, null, u, reverse, GraphElementInsertion.AFTER, GraphElementInsertion.AFTER);
    setReverse(e1, r2);
    setReverse(e2, r1);
    // Pieces copy the marks set through setFlag, so a piece of an original edge is original too.
    int flags = edgeFlags.getInt(edge);
    edgeFlags.setInt(e1, flags);
    edgeFlags.setInt(e2, flags);
    int reverseFlags = edgeFlags.getInt(reverse);
    edgeFlags.setInt(r1, reverseFlags);
    edgeFlags.setInt(r2, reverseFlags);
    // The pieces take the old edge's place in each face's edge list, so no face needs to be
    // retraced.
    Face face = faceOf(edge);
    if (face != null) {
      face.replaceEdge(edge, e1, e2);
      faceMap.set(e1, face);
      faceMap.set(e2, face);
    }
    Face reverseFace = faceOf(reverse);
    if (reverseFace != null) {
      reverseFace.replaceEdge(reverse, r1, r2);
      faceMap.set(r1, reverseFace);
      faceMap.set(r2, reverseFace);
    }
    replaceInPath(edge, new Edge[]{e1, e2});
    replaceInPath(reverse, new Edge[]{r1, r2});
    // The chains already point at the pieces, so removing the old pair leaves the records
    // consistent.
    graph.removeEdge(edge);
    graph.removeEdge(reverse);
    return w;
  }

  /**
   * Splits the edge by <code>count</code> new nodes and returns the resulting chain, from the
   * source of the edge to its target.
   */
  public EdgeList subdivideEdge(Edge edge, int count) {
    EdgeList chain = new EdgeList();
    Edge rest = edge;
    // Each round splits the remaining tail edge. Example with count 2 on u→v: the first split
    // gives u→w1 and w1→v, and u→w1 goes to the chain; the second split gives w1→w2 and w2→v; the
    // last tail is then appended, giving [u→w1, w1→w2, w2→v]. A count of 0 returns [edge].
    for (int i = 0; i < count; i++) {
      Node w = subdivideEdge(rest);
      Edge in = w.firstInEdge();
      for (IEdgeCursor ec = w.getInEdgeCursor(); ec.ok(); ec.next()) {
        if (ec.edge().source() == rest.source()) {
          in = ec.edge();
        }
      }
      chain.add(in);
      rest = null;
      // The new node has two out-edges: the forward piece and the reverse piece back to
      // in.source(). The tail is the one that does not go back.
      for (IEdgeCursor ec = w.getOutEdgeCursor(); ec.ok(); ec.next()) {
        if (ec.edge().target() != in.source()) {
          rest = ec.edge();
        }
      }
    }
    // With count 0 this is the edge itself.
    chain.add(rest);
    return chain;
  }

  /**
   * Undoes the subdivision at the node, which must have two out-edges and two in-edges. Returns
   * the edge that replaces the two edges into and out of the node in the direction of its first
   * in-edge.
   */
  public Edge unsubdivideEdge(Node node) {
    // e1 arrives at node and r2 is its reverse leaving node; e2 is the other out-edge and r1 its
    // reverse. This relies on node having exactly the two pairs made by subdivideEdge.
    Edge e1 = node.firstInEdge();
    Edge r2 = getReverse(e1);
    Edge e2 = null;
    for (IEdgeCursor ec = node.getOutEdgeCursor(); ec.ok(); ec.next()) {
      if (ec.edge() != r2) {
        e2 = ec.edge();
      }
    }
    Edge r1 = getReverse(e2);
    Node u = e1.source();
    Node v = e2.target();
    // The merged edges are inserted after e1 at u and after e2 at v, taking their slots in the
    // cyclic orders; they must exist before the node is removed, because e1 and e2 serve as
    // positions.
    Edge merged = graph.createEdge(u, e1, v, e2, GraphElementInsertion.AFTER, GraphElementInsertion.AFTER);
    Edge mergedReverse = graph.createEdge(v, r1, u, r2, GraphElementInsertion.AFTER, GraphElementInsertion.AFTER);
    setReverse(merged, mergedReverse);
    edgeFlags.setInt(merged, edgeFlags.getInt(e1));
    edgeFlags.setInt(mergedReverse, edgeFlags.getInt(r1));
    // In each face, the merged edge takes the first piece's place and the second piece is dropped.
    mergeFaceEdges(e1, e2, merged);
    mergeFaceEdges(r1, r2, mergedReverse);
    mergeInPath(e1, e2, merged);
    mergeInPath(r1, r2, mergedReverse);
    graph.removeNode(node);
    dummyNodes.remove(node);
    // Handlers only hear of the forward pair; the reverse pair is merged without a notification.
    for (SubdivisionHandler handler : new ArrayList<>(handlers)) {
      handler.onEdgesMerged(new Edge[]{e1, e2}, merged);
    }
    return merged;
  }

  private void mergeFaceEdges(Edge first, Edge second, Edge merged) {
    Face face = faceOf(first);
    if (face != null) {
      face.replaceEdge(first, merged, null);
      face.removeEdge(second);
      faceMap.set(merged, face);
    }
  }

  private void mergeInPath(Edge first, Edge second, Edge merged) {
    // The merged edge takes the first piece's place in the chain, e.g. [e1, e3, e4] with e3 and e4
    // merged into m becomes [e1, m].
    Edge root = getUnsplitEdge(first);
    EdgeList path = paths.get(root);
    if (path == null) {
      // the two edges stood for no recorded original edge, so the merged edge stands for itself
      return;
    }
    roots.put(merged, root);
    // A first piece that is not in the chain leaves the chain unchanged, although the merged edge
    // is still mapped to the root.
    int pos = path.indexOf(first);
    if (pos >= 0) {
      path.set(pos, merged);
      path.remove(second);
    }
  }

  /**
   * Puts every original edge that is represented by a chain back into the graph and removes the
   * chains and the nodes that subdivided them; the reverse edges inserted for the embedding are
   * removed as well (see {@link #cleanUp()}), so the graph has its own edges again.
   */
  public void doEdgeRecovery() {
    // For each original, the bend points are collected first, then the pieces are removed and the
    // original is reinserted. This order matters: reading the pieces' point lists needs them still
    // in the graph.
    for (Map.Entry<Edge, EdgeList> entry : paths.entrySet()) {
      Edge root = entry.getKey();
      EdgeList path = entry.getValue();
      // A chain that has been merged back to its original needs no recovery.
      if (path.size() == 1 && path.firstEdge() == root) {
        continue;
      }
      // Recovery skips such roots, so inserted reverse edges are never reinserted.
      if (isInsertedEdge(root)) {
        // an inserted reverse edge is not put back: its chain only goes
        for (IEdgeCursor ec = path.edges(); ec.ok(); ec.next()) {
          if (ec.edge().getGraph() == graph) {
            graph.removeEdge(ec.edge());
          }
        }
        continue;
      }
      // In a layout graph the nodes that split the edge are its bends: the recovered edge runs
      // through their centers, in the order of the chain.
      YList bends = null;
      YPoint sourcePort = null;
      YPoint targetPort = null;
      // The ports are only carried over when both ends of the chain are still in the graph.
      if (graph instanceof LayoutGraph && path.firstEdge().getGraph() == graph
          && path.lastEdge().getGraph() == graph) {
        // the ends of the chain are the ends of the edge
        sourcePort = ((LayoutGraph) graph).getSourcePointRel(path.firstEdge());
        targetPort = ((LayoutGraph) graph).getTargetPointRel(path.lastEdge());
      }
      // For a chain u→w1→w2→v the points are: e1's own points, then w1's center, then e2's own
      // points, then w2's center, then e3's own points. The root's target is not added as a bend.
      if (graph instanceof LayoutGraph) {
        bends = new YList();
        for (IEdgeCursor ec = path.edges(); ec.ok(); ec.next()) {
          if (ec.edge().getGraph() == graph) {
            // the bends that a stage has given to the piece itself
            bends.addAll(((LayoutGraph) graph).getPointList(ec.edge()));
          }
          // The inner nodes are read even for pieces that have already been removed, as long as
          // the node itself is still in the graph.
          Node inner = ec.edge().target();
          if (inner != root.target() && inner.getGraph() == graph) {
            bends.add(((LayoutGraph) graph).getCenter(inner));
          }
        }
      }
      // The original is never removed here, because a chain may still contain it.
      for (IEdgeCursor ec = path.edges(); ec.ok(); ec.next()) {
        Edge piece = ec.edge();
        if (piece != root && piece.getGraph() == graph) {
          graph.removeEdge(piece);
        }
      }
      // The original is only reinserted if it is out of the graph and both of its end nodes are
      // still present.
      if (root.getGraph() != graph && root.source().getGraph() == graph
          && root.target().getGraph() == graph) {
        graph.reInsertEdge(root);
      }
      // The bend points are only applied if the original is back in the graph.
      if (bends != null && root.getGraph() == graph) {
        ((LayoutGraph) graph).setPoints(root, bends);
        // The source port is non-null only when the first and last pieces were still in the graph.
        if (sourcePort != null) {
          ((LayoutGraph) graph).setSourcePointRel(root, sourcePort);
          ((LayoutGraph) graph).setTargetPointRel(root, targetPort);
        }
      }
    }
    // A dummy that still has edges is kept, both in the graph and in its node kind.
    for (ICursor c = dummyNodes.cursor(); c.ok(); c.next()) {
      Node dummy = (Node) c.current();
      if (dummy.getGraph() == graph && dummy.degree() == 0) {
        graph.removeNode(dummy);
      }
    }
    dummyNodes.clear();
    // All records are cleared even for originals that could not be reinserted, so a second
    // recovery does nothing with them.
    paths.clear();
    roots.clear();
    cleanUp();
    // the crossings and bends the planarizer created as nodes of their own go as well
    for (Node node : graph.getNodeArray()) {
      // Node kinds are read before each removal; the node array is a snapshot, so removing while
      // looping does not disturb the iteration.
      if ((isCrossing(node) || isBend(node)) && node.degree() == 0) {
        graph.removeNode(node);
      }
    }
  }

  /**
   * Same as {@link #doEdgeRecovery()}.
   */
  public void finish() {
    doEdgeRecovery();
  }

  /**
   * Removes the given edges from the graph, together with their reverse edges, and forgets the
   * faces they bound.
   */
  public void doRemoveOriginalEdges(EdgeList edges) {
    // The faces are not retraced here; they simply lack these edges until the faces are computed
    // again.
    for (IEdgeCursor ec = edges.edges(); ec.ok(); ec.next()) {
      Edge e = ec.edge();
      Edge reverse = getReverse(e);
      // The face entry is dropped before the edge leaves the graph, while faceOf still answers for
      // it.
      removeFromFace(e);
      if (e.getGraph() == graph) {
        graph.removeEdge(e);
      }
      if (reverse != null) {
        removeFromFace(reverse);
        if (reverse.getGraph() == graph) {
          graph.removeEdge(reverse);
        }
      }
    }
  }

  private void removeFromFace(Edge e) {
    Face face = faceOf(e);
    if (face != null) {
      face.removeEdge(e);
      faceMap.set(e, null);
    }
  }

  /**
   * Removes all inserted reverse edges from the graph, so that each edge is left in one direction
   * only, and drops the faces.
   */
  public void cleanUp() {
    // The edge array is a snapshot, so edges can be removed during the loop; when both edges of a
    // pair are inserted, both are removed.
    for (Edge e : graph.getEdgeArray()) {
      if (isInsertedEdge(e)) {
        Edge reverse = getReverse(e);
        if (reverse != null) {
          // A surviving partner loses its reverse, so getReverse gives null for it afterwards.
          reverseMap.set(reverse, null);
        }
        graph.removeEdge(e);
      }
    }
    for (ICursor c = faceList.cursor(); c.ok(); c.next()) {
      ((Face) c.current()).clear();
    }
    // Afterwards the embedding has no faces until they are computed again.
    faceList.clear();
    outerFace = null;
  }

  /**
   * Releases the maps this instance has put on the graph.
   */
  @Override
  public void dispose() {
    // The superclass releases its own maps first; the three maps made by the constructor are then
    // released here.
    super.dispose();
    graph.disposeNodeMap(nodeKind);
    graph.disposeEdgeMap(crossingCosts);
    graph.disposeEdgeMap(bendCosts);
    // After dispose, no handler hears of further changes.
    handlers.clear();
  }
}
