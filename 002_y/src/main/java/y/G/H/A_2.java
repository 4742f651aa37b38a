/*
 * Computes the faces of an embedded planar graph from the cyclic order of the out-edges at each
 * node. Per-edge data (reverse edge, face and the inserted and original marks) lives in A_3
 * records that info creates on first use. ē() first pairs every edge with a reverse, reusing an
 * unpaired edge that runs the other way or creating a new one marked as inserted. computeFaces
 * then walks each face by taking the cyclic successor of the reverse edge until the walk returns
 * to its start. It rebuilds the face list Ģ and the outer face, reusing the old P objects.
 */
package y.G.H;

import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.Map;

import y.A.E;
import y.A.I;
import y.A.J;
import y.A.X;
import y.A.b;

/**
 * The faces of a planar graph whose out-edges are given in the cyclic order of an embedding.
 * Every edge has a reverse edge that runs the other way; an edge without one gets one when the
 * faces are computed. The face to the one side of an edge continues with the cyclic successor of
 * its reverse edge at the target node.
 */
public class A_2 {

  /**
   * The data kept for an edge of the embedding.
   */
  public static class A_3 {
    /** The edge running the other way. */
    J reverse;
    /** The face to the side of the edge. */
    P face;
    /** Whether the edge was inserted (it is no edge of the input graph). */
    boolean inserted;
    /** Whether the edge is an edge of the input graph. */
    boolean original;
  }

  protected final E graph;
  /**
   * Grows only through info; infoOrNull and the getters built on it never add an entry for an
   * unknown edge.
   */
  private final Map infos = new HashMap();

  /** The faces, in the order of their indices. */
  public final b Ģ = new b();

  /**
   * Package-visible so that F can replace or clear it directly while retracing and in ĝ.
   */
  P outerFace;

  public A_2(E graph) {
    this.graph = graph;
  }

  /** Returns the graph. */
  public E getGraph() {
    return graph;
  }

  /**
   * Creates the record on first use, so the setters never meet null.
   */
  A_3 info(J edge) {
    A_3 info = (A_3) infos.get(edge);
    if (info == null) {
      info = new A_3();
      infos.put(edge, info);
    }
    return info;
  }

  A_3 infoOrNull(J edge) {
    return (A_3) infos.get(edge);
  }

  /** Returns the reverse of the edge, or null. */
  public J Ċ(J edge) {
    A_3 info = infoOrNull(edge);
    return info != null ? info.reverse : null;
  }

  /** Makes the two edges the reverse of each other. */
  public void ā(J edge, J reverse) {
    // Both directions are set so that the pair stays symmetric. A null reverse clears only this
    // edge's side, and a former partner keeps pointing back at this edge.
    info(edge).reverse = reverse;
    if (reverse != null) {
      info(reverse).reverse = edge;
    }
  }

  /** Creates the reverse of the edge, marks it as inserted and returns it. */
  J createReverse(J edge) {
    // The new edge runs from target to source. It is marked as inserted, which is the mark ĝ uses
    // to delete such edges again.
    J reverse = graph.ā(edge.target(), edge.source());
    ā(edge, reverse);
    Č(reverse);
    return reverse;
  }

  /** Returns the face to the side of the edge, or null. */
  public P Ą(J edge) {
    A_3 info = infoOrNull(edge);
    return info != null ? info.face : null;
  }

  void setFace(J edge, P face) {
    info(edge).face = face;
  }

  /** Returns the outer face. */
  public P getOuterFace() {
    return outerFace;
  }

  /** Sets the outer face. */
  public void setOuterFace(P face) {
    outerFace = face;
  }

  /** Returns a cursor over the faces. */
  public Z ď() {
    final I cursor = Ģ.Ɔ();
    return new Z() {
      public P ĕ() {
        return (P) cursor.Ą();
      }

      public boolean ă() {
        return cursor.ă();
      }

      public void Ă() {
        cursor.Ă();
      }

      public void ć() {
        cursor.ć();
      }

      public void ą() {
        cursor.ą();
      }

      public void ā() {
        cursor.ā();
      }

      public Object Ą() {
        return cursor.Ą();
      }

      public int Ć() {
        return cursor.Ć();
      }
    };
  }

  /** Creates a map whose keys are faces. */
  public D_2 Ď() {
    return new D_2();
  }

  /** Releases a map created by {@link #Ď()}. */
  public void ā(D_2 map) {
    map.clear();
  }

  /** Marks the edge as inserted (no edge of the input graph). */
  public void Č(J edge) {
    A_3 info = info(edge);
    info.inserted = true;
    // Keeps the two marks exclusive; the setter ā(J, boolean) below changes only the inserted
    // mark.
    info.original = false;
  }

  /** Returns whether the edge is marked as inserted. */
  public boolean ć(J edge) {
    A_3 info = infoOrNull(edge);
    return info != null && info.inserted;
  }

  /** Sets whether the edge is marked as inserted. */
  public void ā(J edge, boolean inserted) {
    info(edge).inserted = inserted;
  }

  /** Returns the edge after the given one in the cyclic order of the out-edges of its source. */
  public J ĉ(J edge) {
    // Wraps around: after the last out-edge comes the first, so a node with a single out-edge
    // returns that same edge.
    J next = edge.nextOutEdge();
    return next != null ? next : edge.source().firstOutEdge();
  }

  /** Same as {@link #ĉ(J)}. */
  public J ą(J edge) {
    return ĉ(edge);
  }

  /** Returns the edge before the given one in the cyclic order of the out-edges of its source. */
  J cyclicPrev(J edge) {
    J prev = edge.prevOutEdge();
    return prev != null ? prev : edge.source().lastOutEdge();
  }

  /** Returns the edge that follows the given one in its face. */
  J nextFaceEdge(J edge) {
    // Face rule: the edge after u→v is the out-edge that follows v→u in v's cyclic order. Example:
    // with out-edges [v→u, v→w, v→x] at v, the face continues u→v, v→w.
    J reverse = Ċ(edge);
    if (reverse == null) {
      throw new IllegalStateException("Edge without reverse edge: " + edge);
    }
    return ĉ(reverse);
  }

  /**
   * Creates the missing reverse edges, then computes all faces from the current order of the
   * out-edges. A previous outer face that no longer exists is replaced by the face with the most
   * edges.
   */
  public void ē() {
    J[] edges = graph.Đ();
    for (int i = 0; i < edges.length; i++) {
      J e = edges[i];
      // Pairing happens for every edge before any face is walked, because nextFaceEdge throws for
      // an edge without a reverse.
      if (Ċ(e) == null) {
        J reverse = null;
        for (X ec = e.target().outEdges(); ec.ă(); ec.Ă()) {
          J candidate = ec.ċ();
          // The candidate must lead back to e's source, differ from e and still be unpaired, so
          // each edge serves as the reverse of one partner only.
          if (candidate.target() == e.source() && candidate != e && Ċ(candidate) == null) {
            reverse = candidate;
            break;
          }
        }
        if (reverse != null) {
          ā(e, reverse);
        } else {
          createReverse(e);
        }
      }
    }
    computeFaces();
  }

  void computeFaces() {
    J outerEdge = null;
    // Remembers one edge of the current outer face, so that after the walk the outer face is the
    // new face through that edge.
    for (X ec = graph.ą(); outerFace != null && ec.ă(); ec.Ă()) {
      if (Ą(ec.ċ()) == outerFace) {
        outerEdge = ec.ċ();
        break;
      }
    }
    // The old face objects are emptied and handed out again in order. Faces therefore keep their
    // identity where possible, and indices restart from 0.
    b oldFaces = new b(Ģ);
    for (Iterator it = oldFaces.iterator(); it.hasNext();) {
      ((P) it.next()).clear();
    }
    Ģ.clear();
    Map seen = new IdentityHashMap();
    for (X ec = graph.ą(); ec.ă(); ec.Ă()) {
      J start = ec.ċ();
      // Each edge lies on exactly one face, so an edge already seen starts no new face.
      if (seen.containsKey(start)) {
        continue;
      }
      P face = oldFaces.isEmpty() ? new P(Ģ.size()) : (P) oldFaces.remove(0);
      face.setIndex(Ģ.size());
      Ģ.add(face);
      J e = start;
      // The walk ends only when it comes back to start, so the successor rule must lead every edge
      // around a closed cycle.
      do {
        seen.put(e, Boolean.TRUE);
        face.add(e);
        setFace(e, face);
        e = nextFaceEdge(e);
      } while (e != start);
    }
    outerFace = outerEdge != null ? Ą(outerEdge) : null;
    // Falls back to the face with the most edges when the old outer edge is gone or its face is
    // empty; a graph without edges leaves the outer face null.
    if (outerFace == null || !Ģ.contains(outerFace) || outerFace.size() == 0) {
      outerFace = largestFace();
    }
  }

  P largestFace() {
    P best = null;
    for (Iterator it = Ģ.iterator(); it.hasNext();) {
      P face = (P) it.next();
      // The strict comparison keeps the earliest face when sizes tie.
      if (best == null || face.size() > best.size()) {
        best = face;
      }
    }
    return best;
  }

  /**
   * Numbers the faces 0 to n-1 in list order; this is needed once faces have been removed from the
   * middle of Ģ.
   */
  void reindexFaces() {
    int i = 0;
    for (Iterator it = Ģ.iterator(); it.hasNext();) {
      ((P) it.next()).setIndex(i++);
    }
  }

  /** Forgets the data of all edges and the faces. */
  public void Ē() {
    // Reverse edges created by ē stay in the graph; only their records are forgotten.
    infos.clear();
    Ģ.clear();
    outerFace = null;
  }
}
