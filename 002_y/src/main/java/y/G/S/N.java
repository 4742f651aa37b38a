/*
 * Takes a snapshot of the parent and child relations in the constructor, reading the id, parent id
 * and group flag providers. It then answers hierarchy questions from two maps: parentOf, from each
 * node to its parent group (null for the root), and childrenOf, from each parent (null key for the
 * root) to its direct children. Ancestor queries walk parentOf upwards, and the crossing-edge
 * queries scan all edges on each call. Changes to the graph or providers after construction are
 * not seen. After Ă() clears the maps, every node looks like a root node with no children.
 */
package y.G.S;

import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.Map;

import y.A.A_2;
import y.A.E;
import y.A.J;
import y.A.L;
import y.A.V;
import y.A.W;

/**
 * A view of the grouping of a graph: which nodes are group nodes, which group node holds which
 * nodes, and which edges cross a group's border. The grouping is read from the data providers
 * registered under the keys of {@link D_2}: every node has an id (a node without one is its own
 * id), and the parent id names the group node that holds it. Nodes without a parent lie in the
 * root, which this view represents by null.
 */
public class N {
  /** Control flag of the grouping classes; they behave normally while it is false. */
  public static boolean Ĉ;

  private final E graph;
  private final L groupFlags;
  private final Map parentOf = new IdentityHashMap();
  /**
   * Keyed by parent node, with the children of the root stored under null.
   */
  private final Map childrenOf = new HashMap();

  /** Creates the view for the given graph, reading its grouping as it is now. */
  public N(E graph) {
    this.graph = graph;
    L ids = graph.Ă(D_2.ą);
    L parentIds = graph.Ă(D_2.Ă);
    this.groupFlags = graph.Ă(D_2.ā);
    Map nodeById = new HashMap();
    V[] nodes = graph.ğ();
    for (int i = 0; i < nodes.length; i++) {
      Object id = ids == null ? null : ids.Ą(nodes[i]);
      // A node without an id is keyed by itself; if two nodes share an id, the later one wins, so
      // a parent id resolves to the last node with that id.
      nodeById.put(id == null ? nodes[i] : id, nodes[i]);
    }
    for (int i = 0; i < nodes.length; i++) {
      Object parentId = parentIds == null ? null : parentIds.Ą(nodes[i]);
      // A parent id that matches no node puts the node in the root.
      V parent = parentId == null ? null : (V) nodeById.get(parentId);
      // A node naming itself as parent is put in the root, which keeps the upward walks from
      // looping on it.
      if (parent == nodes[i]) {
        parent = null;
      }
      parentOf.put(nodes[i], parent);
      // Every node, group or not, gets an entry, including root nodes under the null key.
      W children = (W) childrenOf.get(parent);
      if (children == null) {
        children = new W();
        childrenOf.put(parent, children);
      }
      children.add(nodes[i]);
    }
  }

  /** Returns whether the graph has the data providers that describe a grouping. */
  public static boolean ă(E graph) {
    // All three providers must be present; if any one is missing, the graph counts as having no
    // grouping.
    return graph.Ă(D_2.ą) != null && graph.Ă(D_2.Ă) != null && graph.Ă(D_2.ā) != null;
  }

  /** Returns whether the graph is flat: it has no grouping, or no node lies inside a group node. */
  public static boolean ā(E graph) {
    if (!ă(graph)) {
      return true;
    }
    N view = new N(graph);
    V[] nodes = graph.ğ();
    for (int i = 0; i < nodes.length; i++) {
      // A single node with a resolved parent makes the graph non-flat.
      if (view.ă(nodes[i]) != null) {
        return false;
      }
    }
    return true;
  }

  /** Returns the graph of this view. */
  public E getGraph() {
    return graph;
  }

  /** Returns the root of the hierarchy, which is represented by null. */
  public V ā() {
    return null;
  }

  /** Returns whether the node is a group node. */
  public boolean Ă(V node) {
    // Group status comes only from the flag provider, not from having children: a flagged group
    // with no members still counts, and ā(V) can be true for a node that is not flagged.
    return groupFlags != null && groupFlags.Ă(node);
  }

  /** Returns the group node that holds the given node, or null if it lies in the root. */
  public V ă(V node) {
    return (V) parentOf.get(node);
  }

  /** Returns whether the node holds other nodes. */
  public boolean ā(V node) {
    W children = (W) childrenOf.get(node);
    return children != null && !children.isEmpty();
  }

  /** Returns whether both ends of the edge lie directly in the same group node (or both in the root). */
  public boolean ā(J edge) {
    return ă(edge.source()) == ă(edge.target());
  }

  /**
   * Returns the innermost group node that holds both nodes, or null (the root) if there is none.
   */
  public V ā(V a, V b) {
    // Starts at the parent of a, so if a is itself an ancestor of b, the result is the parent of a
    // rather than a; two nodes in the root give null.
    for (V v = ă(a); v != null; v = ă(v)) {
      if (inside(b, v)) {
        return v;
      }
    }
    return null;
  }

  /**
   * Returns the node held directly by the given group node (null for the root) that is the given
   * node or holds it at any depth; null if the node does not lie inside the group.
   */
  public V Ă(V node, V group) {
    // Example: node n in group g1, which lies in g2, which lies in the root. Ă(n, g2) returns g1,
    // Ă(n, null) returns g2, and Ă(n, g3) for an unrelated g3 returns null.
    for (V v = node; v != null; v = ă(v)) {
      if (ă(v) == group) {
        return v;
      }
    }
    return null;
  }

  /** Returns the nodes held directly by the given group node (null for the root). */
  public W Ć(V group) {
    W children = (W) childrenOf.get(group);
    // Returns a new W in both cases, so callers can change the result without touching the view.
    return children == null ? new W() : new W(children);
  }

  /** Returns all nodes held by the given group node (null for the root), at any depth. */
  public W Ĉ(V group) {
    W result = new W();
    W pending = Ć(group);
    // The direct children of each node taken from pending are appended to it, so every depth below
    // the group is reached.
    while (!pending.isEmpty()) {
      V node = pending.ƙ();
      result.add(node);
      pending.addAll(Ć(node));
    }
    return result;
  }

  /** Returns whether the node is the given group node or lies inside it at any depth. */
  private boolean inside(V node, V group) {
    for (V v = node; v != null; v = ă(v)) {
      if (v == group) {
        return true;
      }
    }
    return false;
  }

  /** Returns the edges that enter the given node or group node from outside. */
  public A_2 ć(V group) {
    A_2 result = new A_2();
    J[] edges = graph.Đ();
    for (int i = 0; i < edges.length; i++) {
      // Edges with both ends inside, or both outside, are skipped. With a null group, inside is
      // false for every node, so the root gives an empty result.
      if (inside(edges[i].target(), group) && !inside(edges[i].source(), group)) {
        result.add(edges[i]);
      }
    }
    return result;
  }

  /** Returns the edges that leave the given node or group node to the outside. */
  public A_2 Ą(V group) {
    A_2 result = new A_2();
    J[] edges = graph.Đ();
    for (int i = 0; i < edges.length; i++) {
      if (inside(edges[i].source(), group) && !inside(edges[i].target(), group)) {
        result.add(edges[i]);
      }
    }
    return result;
  }

  /** Releases this view. */
  public void Ă() {
    parentOf.clear();
    childrenOf.clear();
  }
}
