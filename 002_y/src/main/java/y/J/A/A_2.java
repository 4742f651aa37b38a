/*
 * Keeps the hierarchy of a graph in side maps keyed by node, graph and edge. These hold group
 * marks, explicit parent links with a child list per parent, folder-to-graph links in both
 * directions, and the real end nodes of inter-edges. Parent lookup tries the explicit parent first
 * and then the folder that owns the node's graph. Listing children joins a graph's top nodes with
 * the registered members. Each root graph finds its manager through the gA itself or through a
 * static registry, and ċ undoes both links and empties every map.
 */
package y.J.A;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Manages the hierarchy of a graph: group nodes that hold other nodes of the same graph, folder
 * nodes whose contents live in a nested graph of their own, and inter-edges, whose end nodes in
 * the graph stand for real end nodes deeper inside the hierarchy. The graph this manager is created
 * for is the root graph; a node at the top of the root graph has no parent (null), and the parent
 * of a node at the top of a nested graph is the folder node that owns that graph.
 */
public class A_2 {
  /** The manager of each root graph that is no gA. */
  private static final Map managers = new WeakHashMap();

  /**
   * Set once at construction; a null node passed to the queries below stands for the top of this
   * graph.
   */
  private y.A.E root;
  /** Node to parent node; nodes without an entry have no parent. */
  private final Map parentOf = new HashMap();
  /** Group node (or null for the top of a graph) to its direct children, in insertion order. */
  private final Map childrenOf = new HashMap();
  /** Folder node to its nested graph. */
  private final Map innerGraphs = new HashMap();
  /** Nested graph to the folder node that owns it. */
  private final Map anchors = new HashMap();
  /** Marks group nodes. */
  private final Map groups = new HashMap();
  /** Inter-edge to its data. */
  private final Map interEdges = new HashMap();
  /** Makes the nodes and nested graphs of this hierarchy. */
  private S nodeFactory = new S();
  /** Makes the edges of this hierarchy. */
  private K.A_2 edgeFactory = new K.A_2();

  /**
   * Creates the hierarchy manager of the given root graph and registers it with that graph.
   */
  public A_2(y.A.E root) {
    this.root = root;
    // A gA keeps its manager itself; other graphs are looked up in the registry, which ċ() clears.
    if (root instanceof y.J.gA) {
      ((y.J.gA) root).setModelFactory(this);
    } else {
      // Every access to the registry synchronizes on it, and a second manager for the same graph
      // replaces the first entry.
      synchronized (managers) {
        managers.put(root, this);
      }
    }
  }

  /**
   * Returns the hierarchy manager of the given graph, or null if the graph has none.
   */
  public static A_2 Ą(y.A.E graph) {
    if (graph == null) {
      return null;
    }
    // A gA whose model factory is null still falls through to the registry lookup.
    if (graph instanceof y.J.gA && ((y.J.gA) graph).getModelFactory() != null) {
      return ((y.J.gA) graph).getModelFactory();
    }
    synchronized (managers) {
      return (A_2) managers.get(graph);
    }
  }

  /**
   * Returns whether the given graph has a hierarchy manager that holds any group or folder node.
   */
  public static boolean Ć(y.A.E graph) {
    A_2 manager = Ą(graph);
    // A graph without any manager counts as having no group or folder node.
    return manager != null && manager.Ċ();
  }

  /** Sets the factory of the nodes and nested graphs of this hierarchy. */
  public void setNodeFactory(S nodeFactory) {
    this.nodeFactory = nodeFactory;
  }

  /** Returns the factory of the nodes and nested graphs of this hierarchy. */
  public S getNodeFactory() {
    return nodeFactory;
  }

  /** Sets the factory of the edges of this hierarchy. */
  public void setEdgeFactory(K.A_2 edgeFactory) {
    this.edgeFactory = edgeFactory;
  }

  /**
   * Returns the change listener of the root graph (if it is a {@link y.J.gA}), which the nested
   * graphs of this hierarchy report to as well; null if there is none.
   */
  public y.J.gA.A_2 Ō() {
    return root instanceof y.J.gA ? ((y.J.gA) root).getChangeListener() : null;
  }

  /** Returns the root graph of this hierarchy. */
  public y.A.E getRoot() {
    return root;
  }

  /** Returns whether this hierarchy holds any group or folder node. */
  public boolean Ċ() {
    return !groups.isEmpty() || !innerGraphs.isEmpty();
  }

  /** Returns whether the node is a group node. */
  public boolean Ę(y.A.V node) {
    return groups.containsKey(node);
  }

  /** Returns whether the node is a folder node, i.e. it owns a nested graph. */
  public boolean Ă(y.A.V node) {
    return innerGraphs.containsKey(node);
  }

  /** Returns whether the node is a normal node, neither a group nor a folder node. */
  public boolean Ĉ(y.A.V node) {
    return !Ę(node) && !Ă(node);
  }

  /**
   * Returns the parent of the node: the group node that holds it, the folder node that owns its
   * graph if it lies at the top of a nested graph, or null at the top of the root graph.
   */
  public y.A.V ā(y.A.V node) {
    if (node == null) {
      return null;
    }
    // An explicit group parent wins over the folder owning the node's graph; a node of the root
    // graph without one finds no entry in anchors and gets null.
    if (parentOf.containsKey(node)) {
      return (y.A.V) parentOf.get(node);
    }
    return (y.A.V) anchors.get(node.getGraph());
  }

  /**
   * Returns a data provider that gives each node its parent, as {@link #ā(y.A.V)} does; nodes at
   * the top of the root graph get null.
   */
  public y.A.L ā() {
    return new y.E.D_2() {
      public Object Ą(Object node) {
        return node instanceof y.A.V ? A_2.this.ā((y.A.V) node) : null;
      }
    };
  }

  /**
   * Returns the direct children of the node; null stands for the top of the root graph. The
   * children of a folder node are the top nodes of its nested graph.
   */
  public y.A.F ă(y.A.V node) {
    return new y.A.W(children(node).iterator()).Ƙ();
  }

  private List children(y.A.V node) {
    List result = new ArrayList();
    // Only the root (null) and folder nodes have a graph here; for a group node the graph is null
    // and only its registered members are listed.
    y.A.E graph = node == null ? root : Ė(node);
    if (graph != null) {
      // top nodes of the graph: nodes without a group parent
      for (y.A.F nc = graph.Ď(); nc.ă(); nc.Ă()) {
        // Nodes with an explicit parent are left out here because they are listed under that
        // parent.
        if (!parentOf.containsKey(nc.ĉ())) {
          result.add(nc.ĉ());
        }
      }
    }
    // Registered members follow the graph's top nodes, in the order setParentNode added them.
    List members = (List) childrenOf.get(node);
    if (members != null) {
      result.addAll(members);
    }
    return result;
  }

  /** Marks the node as a group node, or takes the mark away. */
  public void setGroupNode(y.A.V node, boolean group) {
    if (group) {
      groups.put(node, Boolean.TRUE);
    } else {
      groups.remove(node);
    }
  }

  /**
   * Makes the group node <code>parent</code> the parent of the node; null puts the node at the
   * top of its graph.
   */
  public void setParentNode(y.A.V node, y.A.V parent) {
    // Unlinking from the old parent first keeps parentOf and childrenOf in step. Setting the same
    // parent again moves the node to the end of that parent's list instead of listing it twice.
    y.A.V old = (y.A.V) parentOf.remove(node);
    if (old != null) {
      List members = (List) childrenOf.get(old);
      if (members != null) {
        members.remove(node);
      }
    }
    if (parent != null) {
      parentOf.put(node, parent);
      List members = (List) childrenOf.get(parent);
      if (members == null) {
        members = new ArrayList();
        childrenOf.put(parent, members);
      }
      members.add(node);
    }
  }

  /** Returns the nested graph of the folder node, or null if the node is no folder node. */
  public y.A.E Ė(y.A.V folder) {
    return (y.A.E) innerGraphs.get(folder);
  }

  /** Returns whether the given graph is the nested graph of a folder node. */
  public boolean Ă(y.A.E graph) {
    return ć(graph) != null;
  }

  /** Returns the folder node that owns the given graph, or null for the root graph. */
  public y.A.V ć(y.A.E graph) {
    return (y.A.V) anchors.get(graph);
  }

  /**
   * Returns the graph to show after a change of the graph <code>changed</code> while
   * <code>shown</code> is shown: <code>shown</code> while it still belongs to this hierarchy,
   * otherwise (a folder node above it was removed) the changed graph.
   */
  public y.A.E ă(y.A.E changed, y.A.E shown) {
    // The walk climbs through the folders above shown, and the first one that belongs to no graph
    // means shown is cut off, so the changed graph is returned.
    for (y.A.V folder = ć(shown); folder != null; folder = ć(folder.getGraph())) {
      if (folder.getGraph() == null) {
        return changed;
      }
    }
    return shown;
  }

  /**
   * Returns the node of the given graph that is the given node or holds it at any depth, or null
   * if the node does not lie below that graph.
   */
  public y.A.V Ă(y.A.V node, y.A.E graph) {
    // The walk starts at the node itself, so a node lying in graph is its own answer.
    for (y.A.V v = node; v != null; v = ā(v)) {
      if (v.getGraph() == graph) {
        return v;
      }
    }
    return null;
  }

  /**
   * Returns the innermost node that holds all given nodes, or null (the root) if there is none.
   */
  public y.A.V ā(y.A.W nodes) {
    y.A.F nc = nodes.Ƙ();
    if (!nc.ă()) {
      return null;
    }
    // candidate chain: ancestors of the first node, innermost first
    List chain = new ArrayList();
    // The chain starts at the parent, so none of the given nodes is itself the answer. Example:
    // with A in group G1 and G1 in group G2, the nodes G1 and A give G1's chain [G2], which
    // survives A's ancestors [G1, G2], so the result is G2.
    for (y.A.V v = ā(nc.ĉ()); v != null; v = ā(v)) {
      chain.add(v);
    }
    for (nc.Ă(); nc.ă() && !chain.isEmpty(); nc.Ă()) {
      List ancestors = new ArrayList();
      for (y.A.V v = ā(nc.ĉ()); v != null; v = ā(v)) {
        ancestors.add(v);
      }
      // retainAll keeps the chain's innermost-first order, so index 0 stays the innermost common
      // ancestor; the loop stops as soon as nothing is left.
      chain.retainAll(ancestors);
    }
    return chain.isEmpty() ? null : (y.A.V) chain.get(0);
  }

  /**
   * Returns the descendants of the node (null for the root) at any depth, parents before their
   * children. The walk stays in one graph: it does not descend into the nested graph of a folder
   * node below the start node.
   */
  public Iterator Ĕ(y.A.V node) {
    final List result = new ArrayList();
    Ă(node, new E() {
      public void ā(y.A.V v) {
        result.add(v);
      }
    });
    return result.iterator();
  }

  /**
   * Passes each descendant of the node (null for the root) to the visitor, parents before their
   * children. Like {@link #Ĕ(y.A.V)}, the walk does not descend into the nested graph of a folder
   * node below the start node.
   */
  public void Ă(y.A.V node, E visitor) {
    for (Iterator it = children(node).iterator(); it.hasNext();) {
      y.A.V child = (y.A.V) it.next();
      visitor.ā(child);
      // The visit comes before the recursion, giving parents before children. Folder children are
      // visited but not entered, so only the start node's own nested graph is walked.
      if (!Ă(child)) {
        Ă(child, visitor);
      }
    }
  }

  /**
   * Returns the folder nodes of the graph; if <code>recursive</code> is set, also those of the
   * nested graphs below them.
   */
  public y.A.W ā(y.A.E graph, boolean recursive) {
    y.A.W result = new y.A.W();
    for (y.A.F nc = graph.Ď(); nc.ă(); nc.Ă()) {
      y.A.V node = nc.ĉ();
      if (Ă(node)) {
        result.add(node);
        if (recursive) {
          // Each folder is followed directly by the folders below it, depth first.
          result.addAll(ā(Ė(node), true));
        }
      }
    }
    return result;
  }

  /** Returns whether the edge is an inter-edge. */
  public boolean Ć(y.A.J edge) {
    return interEdges.containsKey(edge);
  }

  /** Returns the real source of the edge; for an edge that is no inter-edge, its source. */
  public y.A.V Ă(y.A.J edge) {
    B data = (B) interEdges.get(edge);
    return data == null ? edge.source() : data.source;
  }

  /** Returns the real target of the edge; for an edge that is no inter-edge, its target. */
  public y.A.V ā(y.A.J edge) {
    B data = (B) interEdges.get(edge);
    return data == null ? edge.target() : data.target;
  }

  /** Sets the real end nodes of the inter-edge. */
  public void ā(y.A.J edge, y.A.V source, y.A.V target) {
    B data = (B) interEdges.get(edge);
    if (data == null) {
      // Existing data is updated in place and keeps its stored values; only an edge that is not
      // yet an inter-edge gets fresh data.
      Ă(edge, source, target);
    } else {
      data.source = source;
      data.target = target;
    }
  }

  /** Makes the edge an inter-edge with the given real end nodes. */
  public void Ă(y.A.J edge, y.A.V source, y.A.V target) {
    // Any earlier data is replaced, so values stored for the edge are dropped.
    interEdges.put(edge, new B(source, target));
  }

  /**
   * Returns the data of the inter-edge, created on first use.
   */
  public B ą(y.A.J edge) {
    B data = (B) interEdges.get(edge);
    if (data == null) {
      // New data starts from the edge's current end nodes.
      data = new B(edge.source(), edge.target());
      interEdges.put(edge, data);
    }
    return data;
  }

  /** Releases this manager: it is removed from its graphs and forgets the hierarchy. */
  public void ċ() {
    synchronized (managers) {
      // Removes every registry entry that maps to this manager, under whatever graph it was
      // stored.
      managers.values().removeIf(m -> m == this);
    }
    // The gA link is cleared only while it still points at this manager, so a newer manager on the
    // same graph keeps its link.
    if (root instanceof y.J.gA && ((y.J.gA) root).getModelFactory() == this) {
      ((y.J.gA) root).setModelFactory((A_2) null);
    }
    // The root and both factories are kept; only the hierarchy maps are emptied.
    parentOf.clear();
    childrenOf.clear();
    innerGraphs.clear();
    anchors.clear();
    groups.clear();
    interEdges.clear();
  }

  /**
   * Visitor of the nodes of a hierarchy.
   */
  public interface E {
    /** Called for each visited node. */
    void ā(y.A.V node);
  }

  /**
   * The real end nodes of an inter-edge and the values stored for it under keys.
   */
  public static class B {
    /**
     * source and target are changed in place by A_2.ā(edge, source, target), which leaves the
     * values map untouched.
     */
    y.A.V source;
    y.A.V target;
    private final Map values = new HashMap();

    B(y.A.V source, y.A.V target) {
      this.source = source;
      this.target = target;
    }

    /** Returns the value stored under the key, or null. */
    public Object Ă(Object key) {
      return values.get(key);
    }

    /** Stores the value under the key. */
    public void ā(Object key, Object value) {
      values.put(key, value);
    }

    /** Removes the value stored under the key. */
    public void ā(Object key) {
      values.remove(key);
    }
  }
}
