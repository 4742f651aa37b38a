/*
 * Builds the whole tree in the constructor. Every node is visited and its item is created on
 * demand, parents before children through recursion, and stored in a map so each item is made
 * once. A node goes under the root when there is no parent map, when its parent value is not a
 * node, or when its parent is already on the current recursion path.
 */
package y.G.G.A.A;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import y.A.E;
import y.A.L;
import y.A.V;

/**
 * The cluster tree of a graph: every node has an item ({@link F}) below the item of its parent
 * node, or below the root if it has none; a node with nodes below it is a cluster.
 */
public class O {
  private final B_2 root = new B_2(null);
  /**
   * Maps each node to its item. It is filled only while the constructor runs.
   */
  private final Map items = new HashMap();
  // the nodes whose item is being created, so that a cycle of parents ends at the root
  private final Set pending = new HashSet();

  /**
   * Builds the tree of the graph.
   *
   * @param graph the graph
   * @param parents the parent node of each node, may be <code>null</code> (no clusters)
   */
  public O(final E graph, final L parents) {
    for (y.A.F nodes = graph.Ď(); nodes.ă(); nodes.Ă()) {
      item(nodes.ĉ(), parents);
    }
  }

  private F item(final V node, final L parents) {
    F item = (F) items.get(node);
    if (item == null) {
      pending.add(node);
      final Object parent = parents != null ? parents.Ą(node) : null;
      // Worked cycle: suppose a's parent is b and b's parent is a. Building a marks a as pending
      // and recurses into b. b's parent a is pending, so b goes under the root, and then a goes
      // under b.
      final B_2 parentItem = parent instanceof V && !pending.contains(parent) ? item((V) parent, parents) : root;
      item = new F(parentItem, node);
      items.put(node, item);
      pending.remove(node);
    }
    return item;
  }

  /** Returns the root of the tree, the cluster of the whole graph. */
  public B_2 getRoot() {
    return root;
  }

  /** Returns the item of the node. */
  public F ā(final V node) {
    // Gives null for a node that was not in the graph when the tree was built.
    return (F) items.get(node);
  }
}
