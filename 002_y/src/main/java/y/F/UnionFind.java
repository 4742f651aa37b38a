package y.F;

import java.util.Collection;
import java.util.Iterator;

/**
 * A union-find data structure with path compression and union by size.
 */
class UnionFind {

  public UnionFind() {
  }

  public Node makeSet(Object element) {
    return new Node(element);
  }

  /**
   * Returns the root of n's set and relinks every node on the path from n straight to that root,
   * so later finds on them take one step. A node whose parent is null is its own root.
   */
  public Node find(final Node n) {
    if (n.parent == null) {
      return n;
    } else {
      Node last = n;
      Node curr = n;
      Node parent = n.parent;
      // locate the root
      while (curr.parent != null) {
        curr = curr.parent;
      }
      // let every node on the path point directly to the root
      while (parent != curr) {
        last.parent = curr;
        last = parent;
        parent = parent.parent;
      }
      return curr;
    }
  }

  public boolean connected(final Node n1, final Node n2) {
    return find(n1) == find(n2);
  }

  /**
   * Links the smaller tree below the larger one; with equal sizes r1 goes below r2. Only a root's
   * size is kept up to date, so sizes are read from the roots found here.
   */
  public void union(final Node n1, final Node n2) {
    final Node r1 = find(n1);
    final Node r2 = find(n2);
    if (r1 == r2) {
      return;
    }
    if (r1.size > r2.size) {
      r2.parent = r1;
      r1.size += r2.size;
    } else {
      r1.parent = r2;
      r2.size += r1.size;
    }
  }

  /**
   * Unlinks the node from its parent and resets the parent's size to one.
   */
  void detach(final Node n) {
    // A node without a parent is left unchanged, so calling this twice on the same node has no
    // further effect.
    if (n.parent != null) {
      n.parent.size = 1;
      n.parent = null;
    }
  }

  public void detachAll(final Collection nodes) {
    final Iterator iter = nodes.iterator();
    while (iter.hasNext()) {
      detach((Node) (iter.next()));
    }
  }

  public Object getElement(final Node n) {
    return n.element;
  }

  static class Node {
    Node parent;
    int size;
    Object element;

    Node(final Object element) {
      this.parent = null;
      this.size = 1;
      this.element = element;
    }
  }
}
