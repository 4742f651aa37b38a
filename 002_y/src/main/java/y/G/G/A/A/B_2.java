/*
 * Links the tree in both directions. Each item keeps its parent, and the constructor adds the new
 * item to the parent's child list. An item is therefore placed once, at creation, and never moves
 * to another parent. The base item has no node, so ċ() here always returns null.
 */
package y.G.G.A.A;

import java.util.ArrayList;
import java.util.List;

import y.A.V;

/**
 * An item of the cluster tree of a graph ({@link O}): the root, or a node of the graph
 * ({@link F}). An item with children is a cluster, the group of the items below it.
 */
public class B_2 {
  private final B_2 parent;
  /**
   * Returned directly by children(), so callers see later additions.
   */
  private final List children = new ArrayList();

  /**
   * Creates an item below the given parent; <code>null</code> for the root.
   */
  B_2(final B_2 parent) {
    this.parent = parent;
    if (parent != null) {
      parent.children.add(this);
    }
  }

  /** Returns the parent item, or <code>null</code> for the root. */
  public B_2 getParent() {
    return parent;
  }

  /** Returns the items directly below this item. */
  List children() {
    return children;
  }

  /** Whether the item has no items below it, that is, it is a plain node and no cluster. */
  public boolean Ą() {
    // A cluster that has no members yet counts as a leaf.
    return children.isEmpty();
  }

  /** Returns the node of the item, or <code>null</code> for the root. */
  public V ċ() {
    return null;
  }
}
