package y.A;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * A directed graph. Nodes ({@link V}) and edges ({@link J}) are kept in sequences; the position of
 * an element in its sequence is its index, so arrays sized by the node or edge count can be
 * indexed by {@link V#index()} and {@link J#index()}. Besides its structure, a graph carries data
 * providers registered under keys, and it hands out node and edge maps.
 */
public class E implements B_2 {
  /** A counter for debugging output; code reports only while it is not zero. */
  public static int ĉ;

  /**
   * The position in nodeList is each node's index; every removal or sort renumbers the nodes after
   * it so this stays true.
   */
  private final ArrayList nodeList = new ArrayList();
  private final ArrayList edgeList = new ArrayList();
  private final Map dataProviders = new HashMap();
  private final List listeners = new ArrayList();

  /** Creates an empty graph. */
  public E() {
  }

  /** Creates a graph holding a copy of the nodes and edges of the given graph. */
  public E(E graph) {
    this(graph, graph.Ď());
  }

  /**
   * Creates a graph holding copies of the nodes of the given cursor (nodes of the given graph) and
   * of the edges of the given graph that connect two of these nodes.
   */
  public E(E graph, I nodes) {
    // Identity keys, so copies are matched to the exact original node objects. A node the cursor
    // yields twice gets two copies, and edges attach to the later one.
    Map copies = new IdentityHashMap();
    // The cursor is reset first, so all of its nodes are copied whatever its position.
    for (nodes.ą(); nodes.ă(); nodes.Ă()) {
      copies.put(nodes.Ą(), new V(this));
    }
    // Edges are copied in index order; one whose source or target is not among the copied nodes is
    // left out.
    for (int i = 0; i < graph.edgeList.size(); i++) {
      J e = (J) graph.edgeList.get(i);
      V s = (V) copies.get(e.source);
      V t = (V) copies.get(e.target);
      if (s != null && t != null) {
        new J(this, s, null, t, null, 0, 0);
      }
    }
  }

  /** Creates an empty graph of the same kind as this one. */
  public E Ē() {
    return new E();
  }

  /** Creates a copy of this graph. */
  public E Ė() {
    return new E(this);
  }

  // ---- structure ----

  /** Creates a new node and appends it to the node sequence. */
  public V ć() {
    return new V(this);
  }

  /** Creates a new edge from source to target and appends it to the edge sequence. */
  public J ā(V source, V target) {
    return new J(this, source, null, target, null, 0, 0);
  }

  /**
   * Creates a new edge from source to target whose place among the out-edges of source is next to
   * sourceRef, and among the in-edges of target next to targetRef. The direction values say on which
   * side of the reference edge the new edge goes: 1 before it, 0 after it. A null reference edge
   * appends the new edge at the end of the list.
   */
  public J ā(V source, J sourceRef, V target, J targetRef, int sourceDir, int targetDir) {
    return new J(this, source, sourceRef, target, targetRef, sourceDir, targetDir);
  }

  /** Appends a newly constructed node to the node sequence. */
  void addNode(V v) {
    v.graph = this;
    v.index = nodeList.size();
    nodeList.add(v);
  }

  /** Adds a newly constructed edge to the edge sequence and to the edge lists of its ends. */
  void addEdge(J e, J sourceRef, int sourceDir, J targetRef, int targetDir) {
    // Both ends are checked before anything changes, so a rejected edge leaves the graph
    // untouched.
    checkNode(e.source);
    checkNode(e.target);
    e.graph = this;
    e.index = edgeList.size();
    edgeList.add(e);
    // Only a direction of exactly 1 means before; any other value places the edge after the
    // reference.
    e.source.addOut(e, sourceRef, sourceDir == 1);
    e.target.addIn(e, targetRef, targetDir == 1);
  }

  /**
   * Gives the given edge of this graph new end nodes, placing it next to the given reference edges
   * as {@link #ā(V, J, V, J, int, int)} does.
   */
  public void ā(J e, V source, J sourceRef, int sourceDir, V target, J targetRef, int targetDir) {
    checkNode(source);
    checkNode(target);
    // Unlink from the old ends before the fields change, because unlinking works on the lists of
    // the current ends.
    e.source.unlinkOut(e);
    e.target.unlinkIn(e);
    e.source = source;
    e.target = target;
    source.addOut(e, sourceRef, sourceDir == 1);
    target.addIn(e, targetRef, targetDir == 1);
  }

  /**
   * Used only for reinsertion: the edge goes to the end of the edge sequence and of both adjacency
   * lists, not back to its former places.
   */
  private void insert(J e) {
    e.graph = this;
    e.index = edgeList.size();
    edgeList.add(e);
    e.source.addOut(e);
    e.target.addIn(e);
  }

  private void checkNode(V v) {
    if (v == null || v.graph != this) {
      throw new IllegalArgumentException("Node is not in this graph: " + v);
    }
  }

  /** Removes the given node together with all its edges. */
  public void ă(V v) {
    if (v.graph != this) {
      return;
    }
    // Each Ĉ call unlinks the head, so the loop rereads firstOut until the list is empty. A
    // self-loop leaves both lists in this first loop.
    for (J e = v.firstOut; e != null; e = v.firstOut) {
      Ĉ(e);
    }
    for (J e = v.firstIn; e != null; e = v.firstIn) {
      Ĉ(e);
    }
    // Nodes after the removed one shift down; for example, removing index 2 of 5 renumbers nodes 3
    // and 4 to 2 and 3, so arrays indexed by index() go stale.
    nodeList.remove(v.index);
    for (int i = v.index; i < nodeList.size(); i++) {
      ((V) nodeList.get(i)).index = i;
    }
    // A null graph marks the node as removed, which is what lets ć(V) put it back.
    v.graph = null;
  }

  /** Removes the given edge from the graph. */
  public void Ĉ(J e) {
    if (e.graph != this) {
      return;
    }
    e.source.unlinkOut(e);
    e.target.unlinkIn(e);
    edgeList.remove(e.index);
    for (int i = e.index; i < edgeList.size(); i++) {
      ((J) edgeList.get(i)).index = i;
    }
    // The ends stay set, so ā(J) can reinsert the edge between them.
    e.graph = null;
  }

  /**
   * Takes the given edge out of the graph without discarding it; its ends stay set, so it can be
   * put back later with {@link #ā(J)}.
   */
  public void ĉ(J e) {
    Ĉ(e);
  }

  /** Puts an edge that was taken out of this graph back, between its former ends. */
  public void ā(J e) {
    if (ă(e)) {
      return;
    }
    checkNode(e.source);
    checkNode(e.target);
    insert(e);
  }

  /**
   * Takes the given node and its edges out of the graph without discarding them, so the node can
   * be put back later with {@link #ć(V)} and the edges with {@link #ā(J)}.
   */
  public void Ć(V v) {
    ă(v);
  }

  /** Puts a node that was taken out of this graph back. */
  public void ć(V v) {
    if (!Ċ(v)) {
      addNode(v);
    }
  }

  /** Gives the given edge of this graph new end nodes. */
  public void Ă(J e, V source, V target) {
    checkNode(source);
    checkNode(target);
    e.source.unlinkOut(e);
    e.target.unlinkIn(e);
    e.source = source;
    e.target = target;
    source.addOut(e);
    target.addIn(e);
  }

  /** Reverses the given edge: its source becomes its target and vice versa. */
  public void Ą(J e) {
    e.source.unlinkOut(e);
    e.target.unlinkIn(e);
    V s = e.source;
    e.source = e.target;
    e.target = s;
    // The edge is appended at the end of both new lists, so the reversed edge loses its former
    // place.
    e.source.addOut(e);
    e.target.addIn(e);
  }

  /** Removes all nodes and edges. */
  public void Ą() {
    // Removing from the back makes every renumbering loop empty; edges go first so no node removal
    // has edges left to unlink.
    for (int i = edgeList.size() - 1; i >= 0; i--) {
      Ĉ((J) edgeList.get(i));
    }
    for (int i = nodeList.size() - 1; i >= 0; i--) {
      ă((V) nodeList.get(i));
    }
  }

  /** Returns whether the given edge belongs to this graph. */
  public boolean ă(J e) {
    return e != null && e.graph == this && e.index < edgeList.size() && edgeList.get(e.index) == e;
  }

  /** Returns whether the given node belongs to this graph. */
  public boolean Ċ(V v) {
    return v != null && v.graph == this && v.index < nodeList.size() && nodeList.get(v.index) == v;
  }

  /** Returns whether an edge runs from source to target. */
  public boolean Ă(V source, V target) {
    return source.getEdgeTo(target) != null;
  }

  /** Returns the number of nodes. */
  public int Ĝ() {
    return nodeList.size();
  }

  /** Returns the number of nodes. */
  public int Ć() {
    return nodeList.size();
  }

  /** Returns the number of edges. */
  public int ė() {
    return edgeList.size();
  }

  /** Returns the number of edges. */
  public int Ċ() {
    return edgeList.size();
  }

  /** Returns whether the graph has no nodes. */
  public boolean Ę() {
    return nodeList.isEmpty();
  }

  /** Returns the first edge, or null if there is none. */
  public J Ġ() {
    return edgeList.isEmpty() ? null : (J) edgeList.get(0);
  }

  /** Returns the first node, or null if there is none. */
  public V ĕ() {
    return nodeList.isEmpty() ? null : (V) nodeList.get(0);
  }

  /** Returns a cursor over all nodes. */
  public F Ď() {
    // The cursor works on an array snapshot; nodes added or removed later are not seen.
    return new NodeCursor(ğ());
  }

  /** Returns a cursor over all edges. */
  public X ą() {
    return new EdgeCursor(Đ());
  }

  /** Returns an iterator over the nodes, ordered by index. */
  public Iterator Ă() {
    // A copy, so the iterator is unaffected by later changes to the graph and its remove() does
    // not touch the graph.
    return new ArrayList(nodeList).iterator();
  }

  /** Reorders the node sequence with the given comparator; the node indices follow the new order. */
  public void ā(Comparator c) {
    // Collections.sort is stable, so nodes the comparator treats as equal keep their order.
    Collections.sort(nodeList, c);
    for (int i = 0; i < nodeList.size(); i++) {
      ((V) nodeList.get(i)).index = i;
    }
  }

  /**
   * Reorders the in-edges of every node with the first comparator and the out-edges with the
   * second one; a null comparator leaves that side as it is.
   */
  public void ā(G inComparator, Comparator outComparator) {
    for (int i = 0; i < nodeList.size(); i++) {
      V v = (V) nodeList.get(i);
      if (inComparator != null) {
        v.sortInEdges(inComparator);
      }
      if (outComparator != null) {
        v.sortOutEdges(outComparator);
      }
    }
  }

  /** Returns all nodes as an array, ordered by index. */
  public V[] ğ() {
    return (V[]) nodeList.toArray(new V[nodeList.size()]);
  }

  /** Returns all edges as an array, ordered by index. */
  public J[] Đ() {
    return (J[]) edgeList.toArray(new J[edgeList.size()]);
  }

  /** Returns all edges as a new edge list, ordered by index. */
  public A_2 Ĩ() {
    return new A_2(Đ());
  }

  // ---- maps ----

  /** Creates a map whose keys are nodes of this graph. */
  public K ē() {
    return new ElementMap();
  }

  /** Creates a map whose keys are edges of this graph. */
  public M ġ() {
    return new ElementMap();
  }

  /** Releases a node map created by {@link #ē()}. */
  public void ā(K map) {
    if (map instanceof ElementMap) {
      ((ElementMap) map).values.clear();
    }
  }

  /** Releases an edge map created by {@link #ġ()}. */
  public void ā(M map) {
    if (map instanceof ElementMap) {
      ((ElementMap) map).values.clear();
    }
  }

  // ---- data providers ----

  /** Returns the keys under which data providers are registered. */
  public Object[] ā() {
    return dataProviders.keySet().toArray();
  }

  /** Returns the data provider registered under the given key, or null. */
  public L Ă(Object key) {
    return (L) dataProviders.get(key);
  }

  /** Registers a data provider under the given key, replacing any earlier one. */
  public void ā(Object key, L provider) {
    dataProviders.put(key, provider);
  }

  /** Removes the data provider registered under the given key. */
  public void ą(Object key) {
    dataProviders.remove(key);
  }

  // ---- listeners ----

  /** Adds a listener that is told about changes of this graph. */
  public void ā(Z listener) {
    listeners.add(listener);
  }

  /** Removes a listener added with {@link #ā(Z)}. */
  public void Ă(Z listener) {
    listeners.remove(listener);
  }

  /**
   * Starts a block of changes: listeners get an event of type 12. Every call must be matched by a
   * call of {@link #č()}.
   */
  public void Ğ() {
    ā(new C_2(this, (byte) 12, null));
  }

  /** Ends a block of changes started with {@link #Ğ()}: listeners get an event of type 13. */
  public void č() {
    ā(new C_2(this, (byte) 13, null));
  }

  /** Returns whether anyone listens to the changes of this graph, so events are worth sending. */
  public boolean ĝ() {
    return !listeners.isEmpty();
  }

  /** Tells every listener about the given event. */
  protected void ā(C_2 event) {
    // Listeners are copied first, so one may add or remove listeners while the event is delivered.
    Object[] all = listeners.toArray();
    for (int i = 0; i < all.length; i++) {
      ((Z) all[i]).ā(event);
    }
  }

  /**
   * A map for nodes or edges, keyed by identity.
   */
  static final class ElementMap implements K, M {
    final Map values = new IdentityHashMap();

    public Object Ą(Object key) {
      return values.get(key);
    }

    public int ā(Object key) {
      Object v = values.get(key);
      // A missing key or a non-number value reads as 0.
      return v instanceof Number ? ((Number) v).intValue() : 0;
    }

    public double ă(Object key) {
      Object v = values.get(key);
      return v instanceof Number ? ((Number) v).doubleValue() : 0.0;
    }

    public boolean Ă(Object key) {
      // True only when a Boolean true was stored; missing keys read as false.
      return Boolean.TRUE.equals(values.get(key));
    }

    public void ā(Object key, Object value) {
      values.put(key, value);
    }

    public void ā(Object key, int value) {
      values.put(key, Integer.valueOf(value));
    }

    public void ā(Object key, double value) {
      values.put(key, Double.valueOf(value));
    }

    public void ā(Object key, boolean value) {
      values.put(key, Boolean.valueOf(value));
    }
  }

  /**
   * A cursor over a snapshot of nodes.
   */
  static final class NodeCursor implements F {
    private final V[] nodes;
    private int pos;

    NodeCursor(V[] nodes) {
      this.nodes = nodes;
    }

    public boolean ă() {
      // pos starts at 0; moving before the first node gives -1, past the last gives the length,
      // and both read as invalid.
      return pos >= 0 && pos < nodes.length;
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
      pos = nodes.length - 1;
    }

    public Object Ą() {
      return ĉ();
    }

    public V ĉ() {
      return ă() ? nodes[pos] : null;
    }

    public int Ć() {
      return nodes.length;
    }
  }

  /**
   * A cursor over a snapshot of edges.
   */
  static final class EdgeCursor implements X {
    private final J[] edges;
    private int pos;

    EdgeCursor(J[] edges) {
      this.edges = edges;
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
      return ċ();
    }

    public J ċ() {
      return ă() ? edges[pos] : null;
    }

    public void Ċ() {
      // Wraps around: with 3 edges, pos 2 goes to 0. An empty cursor stays at 0 and stays invalid.
      pos = edges.length == 0 ? 0 : (pos + 1) % edges.length;
    }

    public int Ć() {
      return edges.length;
    }
  }
}
