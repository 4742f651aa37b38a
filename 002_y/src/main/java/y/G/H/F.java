/*
 * Adds editing operations that keep the faces current locally instead of recomputing all of them:
 * inserting an edge into a face, removing one, subdividing an edge with dummy nodes and undoing
 * that. After an insertion or removal, retrace walks only the affected faces and reuses the old
 * face objects; then every registered handler is told about the change. Subdivision keeps, for
 * each root edge, the chain of pieces that currently replaces it (paths) and the root of each
 * piece (roots). č() uses both to put the root edges back and delete the dummy nodes. A successor
 * rule can replace the embedding's face rule for every walk.
 */
package y.G.H;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;

import y.A.E;
import y.A.J;
import y.A.V;
import y.A.X;

/**
 * The combinatorial embedding of a planar graph, which can be changed step by step: edges can be
 * subdivided, faces split by new edges and edges recovered. Registered handlers ({@link c}) are
 * told about such changes. The chain that replaces an edge is remembered so that the original
 * edge can be restored by {@link #č()}.
 */
public class F extends A_2 {
  /**
   * Handlers are told in the order they were added. Each fire method walks a copy of the list, so
   * a handler may add or remove handlers while it is being told.
   */
  private final List handlers = new ArrayList();
  // original (root) edge -> the chain of edges that currently replaces it
  private final Map paths = new LinkedHashMap();
  // edge of a chain -> the original edge it belongs to
  private final Map roots = new HashMap();
  /**
   * Nodes created by ĕ. unsubdivideEdge takes out the node it merges away, and č deletes those
   * left without edges.
   */
  private final List dummyNodes = new ArrayList();
  /**
   * Filled by ĉ(V) without duplicates; apart from being cleared by Ē, nothing in this class reads
   * it.
   */
  private final List vertexNodes = new ArrayList();
  /**
   * Edges without an entry cost 1; see đ.
   */
  private final Map crossingCosts = new HashMap();
  /**
   * When set, this rule decides the face walk for trace, retrace and also the inherited
   * computeFaces, because nextFaceEdge is overridden below.
   */
  private y.G.H.J successor;

  public F(E graph) {
    super(graph);
  }

  // ---------------------------------------------------------------------------------------------
  // marks and costs

  /** Marks the edge as an edge of the input graph. */
  public void Ĕ(J edge) {
    // Keeps the two marks exclusive, the mirror image of Č.
    A_3 info = info(edge);
    info.original = true;
    info.inserted = false;
  }

  /** Marks the node as a vertex of the graph (a node that stands for something to be placed). */
  public void ĉ(V node) {
    if (!vertexNodes.contains(node)) {
      vertexNodes.add(node);
    }
  }

  /** Returns the cost of crossing the edge; 1 unless set otherwise. */
  public int đ(J edge) {
    Object cost = crossingCosts.get(edge);
    // A stored null, or any value that is not an Integer, also reads as 1.
    return cost instanceof Integer ? ((Integer) cost).intValue() : 1;
  }

  /** Sets the cost of crossing the edge. */
  public void Ă(J edge, Integer cost) {
    crossingCosts.put(edge, cost);
  }

  // ---------------------------------------------------------------------------------------------
  // handlers

  /** Adds a handler that is told about subdivisions and face changes. */
  public void Ă(c handler) {
    handlers.add(handler);
  }

  /** Removes a handler added with {@link #Ă(c)}. */
  public void ā(c handler) {
    handlers.remove(handler);
  }

  private void fireSubdivided(J edge, J[] newEdges) {
    for (Iterator it = new ArrayList(handlers).iterator(); it.hasNext();) {
      ((c) it.next()).ā(edge, newEdges);
    }
  }

  private void fireMerged(J[] oldEdges, J edge) {
    for (Iterator it = new ArrayList(handlers).iterator(); it.hasNext();) {
      ((c) it.next()).ā(oldEdges, edge);
    }
  }

  private void fireFaceSplit(J edge, P[] oldFaces, P[] newFaces) {
    for (Iterator it = new ArrayList(handlers).iterator(); it.hasNext();) {
      ((c) it.next()).ā(edge, oldFaces, newFaces);
    }
  }

  private void fireFaceMerged(J edge, P[] oldFaces, P[] newFaces) {
    for (Iterator it = new ArrayList(handlers).iterator(); it.hasNext();) {
      ((c) it.next()).Ă(edge, oldFaces, newFaces);
    }
  }

  // ---------------------------------------------------------------------------------------------
  // face tracing

  /**
   * Sets the rule that tells which edge follows an edge in its face; null restores the rule of
   * the embedding.
   */
  public void setSuccessor(y.G.H.J successor) {
    this.successor = successor;
  }

  /** Returns the rule set with {@link #setSuccessor(y.G.H.J)}, or null. */
  public y.G.H.J getSuccessor() {
    return successor;
  }

  J nextFaceEdge(J edge) {
    return successor != null ? successor.ā(edge) : super.nextFaceEdge(edge);
  }

  /** Assigns the edge to the face. */
  public void ā(J edge, P face) {
    setFace(edge, face);
  }

  /**
   * Traces a new face from the start edge, following the given rule, and adds it to the faces.
   * The edges taken are marked in <code>visited</code> (by edge index); the tracing stops when it
   * comes back to the start or reaches an edge already marked.
   */
  public P ā(J start, y.G.H.J rule, boolean[] visited) {
    // The face is numbered and appended before the walk, so it is added even when start is null or
    // already visited, and then stays empty.
    P face = new P(Ģ.size());
    Ģ.add(face);
    J e = start;
    // The walk stops at null, at start again (marked on the first step) or at an edge marked by an
    // earlier walk. visited must be long enough for every edge index.
    while (e != null && !visited[e.index()]) {
      visited[e.index()] = true;
      face.add(e);
      setFace(e, face);
      e = rule.ā(e);
    }
    return face;
  }

  /** Walks the face that contains the start edge and stores it in the face. */
  private void trace(P face, J start) {
    face.clear();
    J e = start;
    // guard bounds the number of steps, so a rule that never returns to start cannot loop forever;
    // a rule that returns null also ends the walk.
    int guard = graph.Ċ() + 1;
    do {
      face.add(e);
      setFace(e, face);
      e = nextFaceEdge(e);
    } while (e != null && e != start && --guard > 0);
  }

  /**
   * Recomputes the faces that contain the given edges after a local change of the embedding. The
   * old faces are reused for the first traced faces; old faces that are not needed any more are
   * removed. Returns the resulting faces.
   */
  private P[] retrace(P[] oldFaces, J[] starts) {
    // Distinct non-null old faces become reusable in the order given; when both sides of an edge
    // lie on one face, that face is taken once.
    List reusable = new ArrayList();
    for (int i = 0; i < oldFaces.length; i++) {
      if (oldFaces[i] != null && !reusable.contains(oldFaces[i])) {
        reusable.add(oldFaces[i]);
      }
    }
    List result = new ArrayList();
    Map traced = new IdentityHashMap();
    for (int i = 0; i < starts.length; i++) {
      J start = starts[i];
      // Skips null starts, edges no longer in this graph and edges already met in a face traced
      // during this call, so two starts on one face give one face.
      if (start == null || start.getGraph() != graph || traced.containsKey(start)) {
        continue;
      }
      // A reused face is already in Ģ and keeps its place there; only a new face is appended.
      P face = reusable.isEmpty() ? new P(Ģ.size()) : (P) reusable.remove(0);
      if (!Ģ.contains(face)) {
        Ģ.add(face);
      }
      trace(face, start);
      for (X ec = face.ā(); ec.ă(); ec.Ă()) {
        traced.put(ec.ċ(), face);
      }
      result.add(face);
    }
    // Old faces left over no longer exist and are dropped; if one of them was the outer face, the
    // first resulting face takes its role. Example: unsplitFace passes two old faces that become
    // one, so the second is dropped.
    for (Iterator it = reusable.iterator(); it.hasNext();) {
      P unused = (P) it.next();
      Ģ.remove(unused);
      if (unused == outerFace) {
        outerFace = result.isEmpty() ? null : (P) result.get(0);
      }
    }
    // Removals and appends can leave gaps in the indices, so all faces are renumbered.
    reindexFaces();
    return (P[]) result.toArray(new P[result.size()]);
  }

  // ---------------------------------------------------------------------------------------------
  // changes of the embedding

  /**
   * Moves the out-edge right behind <code>ref</code> in the out-edge list of its source; a null
   * reference makes it the first out-edge.
   */
  private void placeAfter(J edge, J ref) {
    V v = edge.source();
    // Ranks every out-edge of the source: the other edges keep their relative order, and edge gets
    // the rank right after ref, or 0 when ref is null. Sorting by rank then moves only edge.
    // Example: out-edges [a, edge, b, c] with ref b give a=0, b=1, edge=2, c=3.
    final Map rank = new HashMap();
    int r = 0;
    if (ref == null) {
      rank.put(edge, new Integer(r++));
    }
    for (X ec = v.outEdges(); ec.ă(); ec.Ă()) {
      J e = ec.ċ();
      if (e == edge) {
        continue;
      }
      rank.put(e, new Integer(r++));
      if (e == ref) {
        rank.put(edge, new Integer(r++));
      }
    }
    // If ref is not an out-edge of the source, edge ends up last.
    if (!rank.containsKey(edge)) {
      rank.put(edge, new Integer(r));
    }
    v.sortOutEdges(new Comparator() {
      public int compare(Object o1, Object o2) {
        return ((Integer) rank.get(o1)).compareTo((Integer) rank.get(o2));
      }
    });
  }

  /**
   * Finds the edge of the face that ends at the node, using <code>hint</code> (an edge of the
   * face at that node) if given.
   */
  private J arrivingEdge(P face, V node, J hint) {
    // A hint that leaves the node along the face is turned into the face edge before it, which
    // ends at the node.
    if (hint != null && face != null && face.contains(hint)) {
      if (hint.target() == node) {
        return hint;
      }
      if (hint.source() == node) {
        return face.previous(hint);
      }
    }
    // A hint outside the face is still used if it ends at the node.
    if (hint != null && hint.target() == node) {
      return hint;
    }
    if (face != null) {
      for (X ec = face.ā(); ec.ă(); ec.Ă()) {
        if (ec.ċ().target() == node) {
          return ec.ċ();
        }
      }
    }
    // Last resort: any in-edge of the node, which may lie on another face; a node without in-edges
    // yields null.
    return node.firstInEdge();
  }

  /**
   * Puts the edge and its reverse into the cyclic orders at their nodes so that they run through
   * the given face. Returns the faces that are affected.
   */
  private P[] insertIntoEmbedding(P face, J edge, J atSource, J atTarget) {
    J reverse = Ċ(edge);
    if (reverse == null) {
      reverse = createReverse(edge);
    }
    J a = arrivingEdge(face, edge.source(), atSource);
    // Neither the new edge nor its reverse can serve as a reference; null makes placeAfter put the
    // edge first.
    if (a == edge || a == reverse) {
      a = null;
    }
    P targetFace = face;
    // The target end may lie on another face, which is then the face of atTarget.
    if (atTarget != null && Ą(atTarget) != null) {
      targetFace = Ą(atTarget);
    }
    J t = arrivingEdge(targetFace, edge.target(), atTarget);
    if (t == edge || t == reverse) {
      t = null;
    }
    P first = a != null ? Ą(a) : face;
    P second = t != null ? Ą(t) : face;
    // Placing edge right after the reverse of a makes it the next edge after a in the face walk,
    // since the face successor of a is the out-edge that follows reverse(a) at a's target. The
    // same holds for the reverse after t.
    placeAfter(edge, a != null ? Ċ(a) : null);
    placeAfter(reverse, t != null ? Ċ(t) : null);
    // When face and a are both null, first would be null, so the second face takes its place and
    // retrace still gets a face.
    return new P[]{first != null ? first : second, second};
  }

  /**
   * Inserts the edge (already in the graph) into the face, which is split in two. The reverse
   * edge is created if needed. <code>atSource</code> and <code>atTarget</code> are edges of the
   * face at the source and target of the new edge that tell where it enters the face; they may be
   * null.
   */
  public void ā(P face, J edge, J atSource, J atTarget) {
    // A self-loop has one node for both ends, so both its directions are placed together at that
    // node.
    if (edge.source() == edge.target()) {
      splitFaceWithSelfLoop(face, edge);
      return;
    }
    P[] oldFaces = insertIntoEmbedding(face, edge, atSource, atTarget);
    // Both directions are walked, giving the two faces on either side of the new edge, or one face
    // if the edge joins two boundaries.
    P[] newFaces = retrace(oldFaces, new J[]{edge, Ċ(edge)});
    // Handlers are told only after the walk, so they see the faces as they now are.
    fireFaceSplit(edge, oldFaces, newFaces);
  }

  /** Inserts the edge into the face, which is split in two. */
  public void ā(P face, J edge) {
    ā(face, edge, null, null);
  }

  /**
   * Inserts an edge that connects two boundaries of one face, or two faces, so that they become
   * one face.
   */
  public void ā(J edge, J atSource, J atTarget) {
    // The face comes from atSource; without that hint it stays null, and arrivingEdge falls back
    // to some in-edge of the node.
    P face = atSource != null ? Ą(atSource) : null;
    P[] oldFaces = insertIntoEmbedding(face, edge, atSource, atTarget);
    P[] newFaces = retrace(oldFaces, new J[]{edge, Ċ(edge)});
    fireFaceSplit(edge, oldFaces, newFaces);
  }

  /** Inserts an edge that connects two boundaries, at the first places found. */
  public void ď(J edge) {
    ā(edge, (J) null, (J) null);
  }

  /** Inserts the edge that connects a node of the face to the new node <code>node</code>. */
  public void ā(J edge, V node, P face) {
    P[] oldFaces = insertIntoEmbedding(face, edge, null, null);
    P[] newFaces = retrace(oldFaces, new J[]{edge, Ċ(edge)});
    fireFaceSplit(edge, oldFaces, newFaces);
  }

  private void splitFaceWithSelfLoop(P face, J edge) {
    J reverse = Ċ(edge);
    if (reverse == null) {
      reverse = createReverse(edge);
    }
    V v = edge.source();
    J in = arrivingEdge(face, v, null);
    // other is false when no arriving edge exists or it is the loop itself; the loop then goes
    // first in the out-edge order.
    boolean other = in != null && in != edge && in != reverse;
    J at = other ? Ċ(in) : null;
    P oldFace = face != null ? face : (other ? Ą(in) : null);
    placeAfter(edge, at);
    // With the reverse right after the loop, the reverse's face successor is the out-edge after
    // edge, which is the reverse itself. The reverse thus bounds a one-edge face inside the loop,
    // while edge continues the old face.
    placeAfter(reverse, edge);
    P[] oldFaces = {oldFace};
    P[] newFaces = retrace(oldFaces, new J[]{edge, reverse});
    fireFaceSplit(edge, oldFaces, newFaces);
  }

  /** Removes the edge and its reverse from the graph; the faces on both sides are merged. */
  void unsplitFace(J edge) {
    J reverse = Ċ(edge);
    P f1 = Ą(edge);
    P f2 = reverse != null ? Ą(reverse) : null;
    // Records the face predecessors before removal so that the walk can start from edges that
    // remain; predecessors that are the removed pair itself are dropped.
    J p1 = f1 != null ? f1.previous(edge) : null;
    J p2 = f2 != null ? f2.previous(reverse) : null;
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
    // The edges are deleted before the walk, so it goes around the removed pair.
    graph.Ĉ(edge);
    if (reverse != null) {
      graph.Ĉ(reverse);
    }
    P[] oldFaces = {f1, f2};
    P[] newFaces = retrace(oldFaces, new J[]{p1, p2});
    fireFaceMerged(edge, oldFaces, newFaces);
  }

  // ---------------------------------------------------------------------------------------------
  // subdivision

  /** Returns the original edge that the chain edge belongs to, or the edge itself. */
  public J Ć(J edge) {
    J root = (J) roots.get(edge);
    return root != null ? root : edge;
  }

  /** Returns a cursor over the chain of edges that currently stands for the original edge. */
  public X Ď(J edge) {
    y.A.A_2 path = (y.A.A_2) paths.get(edge);
    // An edge that was never subdivided gives a chain holding only itself.
    return path != null ? path.ƕ() : new y.A.A_2(edge).ƕ();
  }

  private void replaceInPath(J old, J[] pieces) {
    // Pieces of pieces map to the same root, so repeated subdivision keeps one flat chain per
    // root. Example: splitting e into e1 and e2, then e2 into e3 and e4, leaves the chain [e1, e3,
    // e4] with root e for every piece.
    J root = Ć(old);
    y.A.A_2 path = (y.A.A_2) paths.get(root);
    if (path == null) {
      path = new y.A.A_2(root);
      paths.put(root, path);
    }
    for (ListIterator it = path.listIterator(); it.hasNext();) {
      if (it.next() == old) {
        it.remove();
        for (int i = 0; i < pieces.length; i++) {
          it.add(pieces[i]);
          roots.put(pieces[i], root);
        }
        return;
      }
    }
  }

  private void copyMarks(J from, J to) {
    // Nothing is copied when the source has no record, so the target keeps its default marks.
    A_3 source = infoOrNull(from);
    if (source != null) {
      A_3 target = info(to);
      target.inserted = source.inserted;
      target.original = source.original;
    }
  }

  /**
   * Splits the edge and its reverse by a new node; the edge and its reverse are replaced by two
   * edges each, which take over their marks and faces. Returns the new node.
   */
  public V ĕ(J edge) {
    J reverse = Ċ(edge);
    if (reverse == null) {
      reverse = createReverse(edge);
    }
    V u = edge.source();
    V v = edge.target();
    V w = graph.ć();
    dummyNodes.add(w);
    J e1 = graph.ā(u, edge, w, null, 0, 0);
    J e2 = graph.ā(w, null, v, edge, 0, 0);
    J r1 = graph.ā(v, reverse, w, null, 0, 0);
    J r2 = graph.ā(w, null, u, reverse, 0, 0);
    // e1 runs u→w and r2 runs w→u, so they pair; likewise e2 (w→v) pairs with r1 (v→w).
    ā(e1, r2);
    ā(e2, r1);
    copyMarks(edge, e1);
    copyMarks(edge, e2);
    copyMarks(reverse, r1);
    copyMarks(reverse, r2);
    // The face record of each old edge is handed to its pieces here, so the faces stay current
    // without a walk.
    P face = Ą(edge);
    if (face != null) {
      face.Ă(edge, e1, e2);
      setFace(e1, face);
      setFace(e2, face);
    }
    P reverseFace = Ą(reverse);
    if (reverseFace != null) {
      reverseFace.Ă(reverse, r1, r2);
      setFace(r1, reverseFace);
      setFace(r2, reverseFace);
    }
    // The chains are updated while the old edges still resolve to their root through roots.
    replaceInPath(edge, new J[]{e1, e2});
    replaceInPath(reverse, new J[]{r1, r2});
    graph.Ĉ(edge);
    graph.Ĉ(reverse);
    // Handlers are told once per direction, each time with the two pieces in walking order.
    fireSubdivided(edge, new J[]{e1, e2});
    fireSubdivided(reverse, new J[]{r1, r2});
    return w;
  }

  /**
   * Splits the edge by <code>count</code> new nodes and returns the resulting chain, from the
   * source of the edge to its target.
   */
  public y.A.A_2 Ă(J edge, int count) {
    y.A.A_2 chain = new y.A.A_2();
    J rest = edge;
    // Each round splits the remaining tail. The in-edge of w from the tail's source becomes the
    // next piece, and the out-edge of w not leading back becomes the new tail. Example: count 2 on
    // u→v gives [u→w1, w1→w2, w2→v].
    for (int i = 0; i < count; i++) {
      V source = rest.source();
      V w = ĕ(rest);
      J in = null;
      for (X ec = w.inEdges(); ec.ă(); ec.Ă()) {
        if (ec.ċ().source() == source) {
          in = ec.ċ();
        }
      }
      chain.add(in);
      rest = null;
      for (X ec = w.outEdges(); ec.ă(); ec.Ă()) {
        // Leaves out the reverse piece, which runs from w back to source.
        if (ec.ċ().target() != source) {
          rest = ec.ċ();
        }
      }
    }
    chain.add(rest);
    return chain;
  }

  /**
   * Undoes the subdivision at the node, which must have two out-edges and two in-edges. Returns
   * the edge that replaces the two edges into and out of the node in the direction of its first
   * in-edge.
   */
  public J unsubdivideEdge(V node) {
    // e1 is the node's first in-edge and r2 its reverse leaving the node; e2 is the other out-edge
    // and r1 its reverse, so e1 and e2 form one direction and r1 and r2 the other.
    J e1 = node.firstInEdge();
    J r2 = Ċ(e1);
    J e2 = null;
    for (X ec = node.outEdges(); ec.ă(); ec.Ă()) {
      if (ec.ċ() != r2) {
        e2 = ec.ċ();
      }
    }
    J r1 = Ċ(e2);
    V u = e1.source();
    V v = e2.target();
    J merged = graph.ā(u, e1, v, e2, 0, 0);
    J mergedReverse = graph.ā(v, r1, u, r2, 0, 0);
    ā(merged, mergedReverse);
    copyMarks(e1, merged);
    copyMarks(r1, mergedReverse);
    mergeFaceEdges(e1, e2, merged);
    mergeFaceEdges(r1, r2, mergedReverse);
    mergeInPath(e1, e2, merged);
    mergeInPath(r1, r2, mergedReverse);
    // The node is deleted only after the faces and chains have been moved to the merged edges.
    graph.ă(node);
    dummyNodes.remove(node);
    fireMerged(new J[]{e1, e2}, merged);
    fireMerged(new J[]{r1, r2}, mergedReverse);
    return merged;
  }

  private void mergeFaceEdges(J first, J second, J merged) {
    P face = Ą(first);
    if (face != null) {
      face.Ă(first, merged, null);
      face.removeEdge(second);
      setFace(merged, face);
    }
  }

  private void mergeInPath(J first, J second, J merged) {
    J root = Ć(first);
    // The merged edge maps to the root of first even when no chain exists for that root.
    roots.put(merged, root);
    y.A.A_2 path = (y.A.A_2) paths.get(root);
    if (path == null) {
      return;
    }
    for (ListIterator it = path.listIterator(); it.hasNext();) {
      if (it.next() == first) {
        it.set(merged);
        break;
      }
    }
    path.remove(second);
  }

  // ---------------------------------------------------------------------------------------------
  // recovery and clean-up

  /**
   * Puts every original edge that is represented by a chain back into the graph and removes the
   * chains and the nodes that subdivided them.
   */
  public void č() {
    for (Iterator it = paths.entrySet().iterator(); it.hasNext();) {
      Map.Entry entry = (Map.Entry) it.next();
      J root = (J) entry.getKey();
      y.A.A_2 path = (y.A.A_2) entry.getValue();
      // A chain holding only its root was never changed, so there is nothing to restore.
      if (path.size() == 1 && path.get(0) == root) {
        continue;
      }
      for (X ec = path.ƕ(); ec.ă(); ec.Ă()) {
        J piece = ec.ċ();
        // Pieces that have already left the graph are skipped.
        if (piece != root && piece.getGraph() == graph) {
          graph.Ĉ(piece);
        }
      }
      // The root goes back only when it is outside the graph and both of its end nodes are still
      // in it.
      if (root.getGraph() != graph && root.source().getGraph() == graph
          && root.target().getGraph() == graph) {
        graph.ā(root);
      }
    }
    for (Iterator it = dummyNodes.iterator(); it.hasNext();) {
      V dummy = (V) it.next();
      // Only dummy nodes left without edges are deleted; one still carrying edges stays in the
      // graph but is no longer listed after the clear below.
      if (dummy.getGraph() == graph && dummy.degree() == 0) {
        graph.ă(dummy);
      }
    }
    dummyNodes.clear();
    paths.clear();
    roots.clear();
  }

  /**
   * Removes the given edges from the graph, together with their reverse edges, and takes them out
   * of the faces they bound.
   */
  public void Ă(y.A.A_2 edges) {
    for (X ec = edges.ƕ(); ec.ă(); ec.Ă()) {
      J e = ec.ċ();
      J reverse = Ċ(e);
      // Each edge leaves its face record before it is deleted; the faces are not walked again
      // here.
      removeFromFace(e);
      if (e.getGraph() == graph) {
        graph.Ĉ(e);
      }
      if (reverse != null) {
        removeFromFace(reverse);
        if (reverse.getGraph() == graph) {
          graph.Ĉ(reverse);
        }
      }
    }
  }

  private void removeFromFace(J e) {
    P face = Ą(e);
    if (face != null) {
      face.removeEdge(e);
      setFace(e, null);
    }
  }

  /**
   * Removes all inserted reverse edges from the graph, so that each edge is left in one direction
   * only, and drops the faces.
   */
  public void ĝ() {
    J[] edges = graph.Đ();
    for (int i = 0; i < edges.length; i++) {
      J e = edges[i];
      // The partner's back reference is cleared first, so the edge that stays reports no reverse.
      if (ć(e)) {
        J reverse = Ċ(e);
        if (reverse != null) {
          info(reverse).reverse = null;
        }
        graph.Ĉ(e);
      }
    }
    // Every face is emptied and the list cleared, so the faces must be computed again before use.
    for (Iterator it = Ģ.iterator(); it.hasNext();) {
      ((P) it.next()).clear();
    }
    Ģ.clear();
    outerFace = null;
  }

  /** Forgets the data of all edges, the faces, the chains and the handlers. */
  public void Ē() {
    // The base call forgets the edge records, faces and outer face; the rest clears the data kept
    // only here.
    super.Ē();
    handlers.clear();
    paths.clear();
    roots.clear();
    dummyNodes.clear();
    vertexNodes.clear();
    crossingCosts.clear();
  }
}
