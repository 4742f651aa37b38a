package y.A;

import java.util.Arrays;
import java.util.Comparator;

/**
 * A node of a graph ({@link E}). It keeps its out-edges and in-edges as linked lists.
 */
public class V {
  E graph;
  int index;
  J firstOut;
  J lastOut;
  J firstIn;
  J lastIn;
  int outDegree;
  int inDegree;

  /** Creates a node and appends it to the node sequence of the given graph. */
  protected V(E graph) {
    // The node joins the graph inside the constructor, so a subclass's own fields are not yet set
    // while addNode runs.
    graph.addNode(this);
  }

  /** Returns the graph of this node, or null if the node has been removed from it. */
  public E getGraph() {
    return graph;
  }

  /** Returns the position of this node in its graph's node sequence. */
  public int index() {
    return index;
  }

  public int outDegree() {
    return outDegree;
  }

  public int inDegree() {
    return inDegree;
  }

  /** Returns the number of edges at this node; a self-loop counts twice. */
  public int degree() {
    return outDegree + inDegree;
  }

  public J firstOutEdge() {
    return firstOut;
  }

  public J lastOutEdge() {
    return lastOut;
  }

  public J firstInEdge() {
    return firstIn;
  }

  public J lastInEdge() {
    return lastIn;
  }

  /** Returns a cursor over the out-edges. */
  public X outEdges() {
    return new AdjacencyCursor(this, false, true);
  }

  /** Returns a cursor over the out-edges that starts at the given out-edge. */
  public X outEdges(J start) {
    AdjacencyCursor c = new AdjacencyCursor(this, false, true);
    c.moveTo(start);
    return c;
  }

  /** Returns a cursor over the in-edges. */
  public X inEdges() {
    return new AdjacencyCursor(this, true, false);
  }

  /** Returns a cursor over all edges at this node: the in-edges followed by the out-edges. */
  public X edges() {
    return new AdjacencyCursor(this, true, true);
  }

  /** Returns a cursor over the targets of the out-edges. */
  public F successors() {
    return new OppositeCursor(outEdges(), this);
  }

  /** Returns a cursor over the sources of the in-edges. */
  public F predecessors() {
    return new OppositeCursor(inEdges(), this);
  }

  /** Returns a cursor over the opposite nodes of all edges at this node. */
  public F neighbors() {
    return new OppositeCursor(edges(), this);
  }

  /** Returns an edge from this node to the given node, or null. */
  public J getEdgeTo(V v) {
    // Returns the first match in out-edge order; with parallel edges the others are not reported.
    for (J e = firstOut; e != null; e = e.nextOut) {
      if (e.target == v) {
        return e;
      }
    }
    return null;
  }

  /** Returns an edge from the given node to this node, or null. */
  public J getEdgeFrom(V v) {
    for (J e = firstIn; e != null; e = e.nextIn) {
      if (e.source == v) {
        return e;
      }
    }
    return null;
  }

  /** Returns an edge between this node and the given node in either direction, or null. */
  public J getEdge(V v) {
    J e = getEdgeTo(v);
    // An out-edge to v wins over an in-edge from v.
    return e != null ? e : getEdgeFrom(v);
  }

  /** Reorders the out-edges with the given comparator. */
  public void sortOutEdges(Comparator c) {
    J[] edges = new J[outDegree];
    int i = 0;
    for (J e = firstOut; e != null; e = e.nextOut) {
      edges[i++] = e;
    }
    // Arrays.sort on objects is stable, so edges that compare equal keep their relative order. The
    // degree counters stay as they are; only the links change.
    Arrays.sort(edges, c);
    // The list is rebuilt by appending each sorted edge, so every old link is overwritten.
    firstOut = lastOut = null;
    for (i = 0; i < edges.length; i++) {
      J e = edges[i];
      e.prevOut = lastOut;
      e.nextOut = null;
      if (lastOut == null) {
        firstOut = e;
      } else {
        lastOut.nextOut = e;
      }
      lastOut = e;
    }
  }

  /** Reorders the in-edges with the given comparator. */
  public void sortInEdges(Comparator c) {
    J[] edges = new J[inDegree];
    int i = 0;
    for (J e = firstIn; e != null; e = e.nextIn) {
      edges[i++] = e;
    }
    Arrays.sort(edges, c);
    firstIn = lastIn = null;
    for (i = 0; i < edges.length; i++) {
      J e = edges[i];
      e.prevIn = lastIn;
      e.nextIn = null;
      if (lastIn == null) {
        firstIn = e;
      } else {
        lastIn.nextIn = e;
      }
      lastIn = e;
    }
  }

  void addOut(J e) {
    e.prevOut = lastOut;
    e.nextOut = null;
    if (lastOut == null) {
      firstOut = e;
    } else {
      lastOut.nextOut = e;
    }
    lastOut = e;
    outDegree++;
  }

  /** Links the edge into the out-edge list right before (or after) the reference out-edge. */
  void addOut(J e, J ref, boolean before) {
    if (ref == null) {
      addOut(e);
      return;
    }
    // ref must already be in this node's out-edge list; this is not checked here.
    if (before) {
      e.nextOut = ref;
      e.prevOut = ref.prevOut;
    } else {
      e.prevOut = ref;
      e.nextOut = ref.nextOut;
    }
    // Once e sits between its neighbours, a missing neighbour means e became the new head or tail.
    if (e.prevOut == null) {
      firstOut = e;
    } else {
      e.prevOut.nextOut = e;
    }
    if (e.nextOut == null) {
      lastOut = e;
    } else {
      e.nextOut.prevOut = e;
    }
    outDegree++;
  }

  /** Links the edge into the in-edge list right before (or after) the reference in-edge. */
  void addIn(J e, J ref, boolean before) {
    if (ref == null) {
      addIn(e);
      return;
    }
    if (before) {
      e.nextIn = ref;
      e.prevIn = ref.prevIn;
    } else {
      e.prevIn = ref;
      e.nextIn = ref.nextIn;
    }
    if (e.prevIn == null) {
      firstIn = e;
    } else {
      e.prevIn.nextIn = e;
    }
    if (e.nextIn == null) {
      lastIn = e;
    } else {
      e.nextIn.prevIn = e;
    }
    inDegree++;
  }

  void addIn(J e) {
    e.prevIn = lastIn;
    e.nextIn = null;
    if (lastIn == null) {
      firstIn = e;
    } else {
      lastIn.nextIn = e;
    }
    lastIn = e;
    inDegree++;
  }

  void unlinkOut(J e) {
    if (e.prevOut == null) {
      firstOut = e.nextOut;
    } else {
      e.prevOut.nextOut = e.nextOut;
    }
    if (e.nextOut == null) {
      lastOut = e.prevOut;
    } else {
      e.nextOut.prevOut = e.prevOut;
    }
    // Clearing the links lets a removed edge report no neighbours and lets it be linked again from
    // scratch.
    e.nextOut = e.prevOut = null;
    // Keeps outDegree equal to the list length, which sortOutEdges and AdjacencyCursor rely on for
    // their array sizes.
    outDegree--;
  }

  void unlinkIn(J e) {
    if (e.prevIn == null) {
      firstIn = e.nextIn;
    } else {
      e.prevIn.nextIn = e.nextIn;
    }
    if (e.nextIn == null) {
      lastIn = e.prevIn;
    } else {
      e.nextIn.prevIn = e.prevIn;
    }
    e.nextIn = e.prevIn = null;
    inDegree--;
  }

  public String toString() {
    return "#" + index;
  }

  /**
   * A cursor over the in-edges and/or out-edges of a node, taken as a snapshot when created.
   */
  static final class AdjacencyCursor implements X {
    private final J[] edges;
    private int pos;

    AdjacencyCursor(V v, boolean in, boolean out) {
      // Sized by both degree counters; a self-loop is linked in both lists, so edges() lists it
      // twice.
      edges = new J[(in ? v.inDegree : 0) + (out ? v.outDegree : 0)];
      int i = 0;
      if (in) {
        for (J e = v.firstIn; e != null; e = e.nextIn) {
          edges[i++] = e;
        }
      }
      if (out) {
        for (J e = v.firstOut; e != null; e = e.nextOut) {
          edges[i++] = e;
        }
      }
    }

    /**
     * If the edge is not in the snapshot, the cursor stays at the first edge.
     */
    void moveTo(J e) {
      for (int i = 0; i < edges.length; i++) {
        if (edges[i] == e) {
          pos = i;
          return;
        }
      }
    }

    public boolean ă() {
      return pos >= 0 && pos < edges.length;
    }

    public void Ă() {
      pos++;
    }

    public void ć() {
      pos--;
    }

    public void ą() {
      pos = 0;
    }

    public void ā() {
      pos = edges.length - 1;
    }

    public Object Ą() {
      return ă() ? edges[pos] : null;
    }

    public J ċ() {
      return ă() ? edges[pos] : null;
    }

    public void Ċ() {
      pos = edges.length == 0 ? 0 : (pos + 1) % edges.length;
    }

    public int Ć() {
      return edges.length;
    }
  }

  /**
   * A node cursor that yields, for every edge of an edge cursor, the end opposite to a node.
   */
  static final class OppositeCursor implements F {
    private final X edges;
    private final V node;

    OppositeCursor(X edges, V node) {
      this.edges = edges;
      this.node = node;
    }

    public boolean ă() {
      return edges.ă();
    }

    public void Ă() {
      edges.Ă();
    }

    public void ć() {
      edges.ć();
    }

    public void ą() {
      edges.ą();
    }

    public void ā() {
      edges.ā();
    }

    public Object Ą() {
      return ĉ();
    }

    /**
     * Through edges() a self-loop yields this node, twice.
     */
    public V ĉ() {
      J e = edges.ċ();
      return e == null ? null : e.opposite(node);
    }

    public int Ć() {
      return edges.Ć();
    }
  }
}
