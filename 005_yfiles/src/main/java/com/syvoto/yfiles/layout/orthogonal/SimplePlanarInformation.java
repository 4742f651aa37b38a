package com.syvoto.yfiles.layout.orthogonal;

import com.syvoto.yfiles.algorithms.Edge;
import com.syvoto.yfiles.algorithms.Graph;
import com.syvoto.yfiles.algorithms.ICursor;
import com.syvoto.yfiles.algorithms.IEdgeCursor;
import com.syvoto.yfiles.algorithms.IEdgeMap;
import com.syvoto.yfiles.algorithms.YList;

import java.util.IdentityHashMap;
import java.util.Map;

/**
 * The faces of a planar graph whose out-edges are given in the cyclic order of an embedding. Every
 * edge has a reverse edge that runs the other way; an edge without one gets one when the faces are
 * computed. The face to the one side of an edge continues with the cyclic successor of its reverse
 * edge at the target node.
 */
public class SimplePlanarInformation {
  /**
   * The flags are single bits, so one int per edge in edgeFlags holds any mix of them.
   */
  static final int ORIGINAL = 1;
  static final int INSERTED = 2;
  static final int FORWARD = 4;
  static final int REVERSED = 8;

  final Graph graph;
  final IEdgeMap reverseMap;
  final IEdgeMap faceMap;
  final IEdgeMap edgeFlags;
  final YList faceList = new YList();

  /**
   * Same list as {@link #faceList}, under the name the planar layout state uses.
   */
  final YList wb = faceList;
  Face outerFace;

  public SimplePlanarInformation(Graph graph) {
    this.graph = graph;
    reverseMap = graph.createEdgeMap();
    faceMap = graph.createEdgeMap();
    edgeFlags = graph.createEdgeMap();
  }

  public Graph getGraph() {
    return graph;
  }

  /**
   * Same as {@link #getGraph()}.
   */
  public Graph f() {
    return graph;
  }

  public Edge getReverse(Edge edge) {
    return (Edge) reverseMap.get(edge);
  }

  /**
   * Same as {@link #getReverse(Edge)}.
   */
  public Edge i(Edge edge) {
    return getReverse(edge);
  }

  /**
   * Both directions are set, so getReverse stays symmetric. With a null reverse only the entry of
   * edge is cleared, and the edge that was its reverse still points back to it.
   */
  public void setReverse(Edge edge, Edge reverse) {
    reverseMap.set(edge, reverse);
    if (reverse != null) {
      reverseMap.set(reverse, edge);
    }
  }

  /**
   * Creates the reverse of the edge, marks it as inserted and returns it.
   */
  public Edge createReverse(Edge edge) {
    // The new edge runs from the target back to the source. It is flagged INSERTED and loses
    // ORIGINAL, which tells it apart from edges of the input.
    Edge reverse = graph.createEdge(edge.target(), edge.source());
    setReverse(edge, reverse);
    markAsInsertedEdge(reverse);
    return reverse;
  }

  /**
   * Same as {@link #createReverse(Edge)}.
   */
  public Edge c(Edge edge) {
    return createReverse(edge);
  }

  public Face faceOf(Edge edge) {
    return (Face) faceMap.get(edge);
  }

  /**
   * Same as {@link #faceOf(Edge)}.
   */
  public Face k(Edge edge) {
    return faceOf(edge);
  }

  public void setFaceOf(Edge edge, Face face) {
    faceMap.set(edge, face);
  }

  public Face getOuterFace() {
    return outerFace;
  }

  public void setOuterFace(Face face) {
    outerFace = face;
  }

  /**
   * Same as {@link #setOuterFace(Face)}.
   */
  public void b(Face face) {
    setOuterFace(face);
  }

  /**
   * Tells whether an outer face is set and is one of the current faces.
   */
  public boolean isOuterFaceSetCorrectly() {
    return outerFace != null && faceList.contains(outerFace);
  }

  public FaceCursor faces() {
    return new FaceCursor(faceList);
  }

  /**
   * Same as {@link #faces()}.
   */
  public FaceCursor getFaceCursor() {
    return faces();
  }

  public int faceCount() {
    return faceList.size();
  }

  public FaceDataMap createFaceMap() {
    return new FaceDataMap();
  }

  public FaceDataMap createFaceDataMap() {
    return new FaceDataMap();
  }

  public void disposeFaceDataMap(FaceDataMap map) {
    map.clear();
  }

  public void disposeFaceMap(FaceMap map) {
    if (map instanceof FaceDataMap) {
      ((FaceDataMap) map).clear();
    }
  }

  /**
   * Returns the edge after <code>edge</code> in the cyclic order of the out-edges of its source.
   */
  public Edge cyclicNextEdge(Edge edge) {
    // nextOutEdge is null at the last out-edge, so the order wraps round to the first. The
    // out-edge list of a node is thus taken as its cyclic embedding order.
    Edge next = edge.nextOutEdge();
    return next != null ? next : edge.source().firstOutEdge();
  }

  /**
   * Returns the edge before <code>edge</code> in the cyclic order of the out-edges of its source.
   */
  public Edge cyclicPrevEdge(Edge edge) {
    Edge prev = edge.prevOutEdge();
    return prev != null ? prev : edge.source().lastOutEdge();
  }

  /**
   * Returns the edge that follows <code>edge</code> in its face.
   */
  Edge nextFaceEdge(Edge edge) {
    // The face walk goes on from the target of edge along the cyclic successor of its reverse. An
    // edge with no reverse stops the walk, so the reverses must exist before faces are computed,
    // as calcFaces ensures.
    Edge reverse = getReverse(edge);
    if (reverse == null) {
      throw new IllegalStateException("Edge without reverse edge: " + edge);
    }
    return cyclicNextEdge(reverse);
  }

  boolean hasFlag(Edge edge, int flag) {
    return (edgeFlags.getInt(edge) & flag) != 0;
  }

  void setFlag(Edge edge, int flag, boolean value) {
    // Only the given bit changes; the other flags of the edge are kept.
    int flags = edgeFlags.getInt(edge);
    edgeFlags.setInt(edge, value ? flags | flag : flags & ~flag);
  }

  public void markAsInsertedEdge(Edge edge) {
    // INSERTED and ORIGINAL are kept exclusive here: an inserted edge is never original.
    setFlag(edge, INSERTED, true);
    setFlag(edge, ORIGINAL, false);
  }

  public boolean isInsertedEdge(Edge edge) {
    return hasFlag(edge, INSERTED);
  }

  public void setIsInsertedEdge(Edge edge, boolean inserted) {
    setFlag(edge, INSERTED, inserted);
  }

  public boolean isReversed(Edge edge) {
    return hasFlag(edge, REVERSED);
  }

  /**
   * Computes all faces from the current order of the out-edges. A previous outer face that no
   * longer exists is replaced by the face with the most edges.
   */
  void computeFaces() {
    computeFaces(null);
  }

  /**
   * Computes the faces, following the given successor rule along each face, or the cyclic order of
   * the embedding if it is <code>null</code>.
   */
  void computeFaces(qd successor) {
    // Old faces are emptied before the walk refills them, so a reused face object holds only its
    // new edges.
    for (ICursor c = faceList.cursor(); c.ok(); c.next()) {
      ((Face) c.current()).clear();
    }
    // oldFaces is a copy, so reuse can remove faces from it while faceList is rebuilt.
    YList oldFaces = new YList(faceList);
    faceList.clear();
    Map<Edge, Boolean> seen = new IdentityHashMap<>();
    for (IEdgeCursor ec = graph.getEdgeCursor(); ec.ok(); ec.next()) {
      Edge start = ec.edge();
      if (seen.containsKey(start)) {
        continue;
      }
      // a face keeps the object of the face its first edge was in, so that data kept for a face
      // that did not change stays with it
      Face before = (Face) faceMap.get(start);
      // Removing from oldFaces lets each old face object be reused at most once. If two new faces
      // start at edges of the same old face, only the first keeps the object and the second gets a
      // new one.
      Face face = before != null && oldFaces.remove(before) ? before : new Face(faceList.size());
      // A reused face takes its position in the new list as its index, so indices stay
      // 0..faceCount()-1.
      face.setIndex(faceList.size());
      faceList.add(face);
      Edge e = start;
      // Every edge walked is marked as seen, so it never starts a face of its own. The walk ends
      // only when it comes back to the start edge.
      do {
        seen.put(e, Boolean.TRUE);
        face.add(e);
        faceMap.set(e, face);
        e = successor == null ? nextFaceEdge(e) : successor.b(e);
      } while (e != start);
    }
    // A non-empty outer face that was reused keeps its role. Otherwise the face with the most
    // edges becomes the outer face.
    if (!isOuterFaceSetCorrectly() || outerFace.size() == 0) {
      outerFace = largestFace();
    }
  }

  Face largestFace() {
    Face best = null;
    for (ICursor c = faceList.cursor(); c.ok(); c.next()) {
      Face face = (Face) c.current();
      // The strict comparison keeps the first of equally large faces. With no faces the result is
      // null.
      if (best == null || face.size() > best.size()) {
        best = face;
      }
    }
    return best;
  }

  /**
   * Releases the maps this instance has put on the graph.
   */
  public void dispose() {
    graph.disposeEdgeMap(reverseMap);
    graph.disposeEdgeMap(faceMap);
    graph.disposeEdgeMap(edgeFlags);
  }

  /**
   * Creates the missing reverse edges, then computes the faces with the given successor rule.
   */
  public void calcFaces(qd successor) {
    createMissingReverses();
    computeFaces(successor);
  }

  /**
   * Builds the face that starts at the edge and follows the successor rule, adds it to the faces
   * and returns it. The edges taken are flagged in <code>marked</code> by their index; the walk
   * stops at an edge flagged already, so faces built with the same array share no edge.
   */
  public Face createFace(Edge start, qd successor, boolean[] marked) {
    Face face = new Face(faceList.size());
    faceList.add(face);
    Edge e = start;
    // marked must be at least as long as the largest edge index plus one. The walk also stops when
    // the successor rule yields null, so the face need not be closed.
    while (e != null && !marked[e.index()]) {
      marked[e.index()] = true;
      face.add(e);
      faceMap.set(e, face);
      e = successor.b(e);
    }
    return face;
  }

  /**
   * Creates the missing reverse edges, then computes the faces.
   */
  public void calcFaces() {
    createMissingReverses();
    computeFaces();
  }

  private void createMissingReverses() {
    // The edge array is taken before any reverse is created, so reverses made in this loop are not
    // visited again.
    for (Edge e : graph.getEdgeArray()) {
      if (getReverse(e) == null) {
        Edge reverse = null;
        for (IEdgeCursor ec = e.target().getOutEdgeCursor(); ec.ok(); ec.next()) {
          Edge candidate = ec.edge();
          // An anti-parallel edge is paired only if it has no reverse yet, so no edge gets two
          // partners. The check candidate != e keeps a self-loop from being paired with itself.
          if (candidate.target() == e.source() && candidate != e && getReverse(candidate) == null) {
            reverse = candidate;
            break;
          }
        }
        if (reverse != null) {
          setReverse(e, reverse);
        } else {
          createReverse(e);
        }
      }
    }
  }

  /**
   * Data kept for an edge of the embedding, and the control state shared by the layout phases.
   */
  static class SimpleEdgeInfo {
    /**
     * These are static, so one value is shared by all instances.
     */
    static boolean z;
    static boolean abortLoops;
    static boolean earlyExit;

    /**
     * The edge running the other way.
     */
    Edge reverse;

    /**
     * The face to the side of the edge.
     */
    Face face;

    /**
     * Whether the edge was inserted by the planarization.
     */
    boolean inserted;
  }
}
