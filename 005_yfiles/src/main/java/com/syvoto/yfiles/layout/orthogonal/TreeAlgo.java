package com.syvoto.yfiles.layout.orthogonal;

import java.util.HashSet;
import java.util.Set;

/**
 * Algorithms on the elements of a region tree.
 */
final class TreeAlgo {
  private TreeAlgo() {
  }

  /**
   * Returns the lowest common ancestor of the two elements: the deepest element that is the first
   * one or contains it and is the second one or contains it. <code>null</code> if the elements lie
   * in different trees.
   */
  static ec b(ec first, ec second) {
    // Every element counts as its own ancestor, so if first contains second, first itself is
    // returned.
    Set<ec> ancestors = new HashSet<ec>();
    for (ec e = first; e != null; e = e.d()) {
      ancestors.add(e);
    }
    // Walking upward from second, the first shared element met is the deepest common one.
    for (ec e = second; e != null; e = e.d()) {
      if (ancestors.contains(e)) {
        return e;
      }
    }
    return null;
  }

  /**
   * Same as {@link #b(ec, ec)}.
   */
  static ec lowestCommonAncestor(ec first, ec second) {
    return b(first, second);
  }

  /**
   * Tells whether the two items lie directly in the same cluster.
   */
  static boolean haveSameParent(TreeItem first, TreeItem second) {
    // Two roots both have a null parent, so they count as having the same parent here.
    return first.getParent() == second.getParent();
  }

  /**
   * Returns the two ancestors of the given items (an item counts as its own ancestor) that lie
   * directly in the same cluster: the children of the lowest common ancestor on the paths to the
   * items. Fails if the items lie in different trees or one contains the other.
   */
  static TreeItem[] getSiblingAncestors(TreeItem first, TreeItem second) {
    ec ancestor = b(first, second);
    // Besides different trees, it also fails when one item contains the other, since then no child
    // of the ancestor lies above both.
    if (ancestor == null || ancestor == first || ancestor == second) {
      throw new IllegalArgumentException("The items have no sibling ancestors");
    }
    return new TreeItem[] {childOnPath(ancestor, first), childOnPath(ancestor, second)};
  }

  /**
   * Returns the ancestor of the item that lies directly in the given ancestor.
   */
  private static TreeItem childOnPath(ec ancestor, TreeItem item) {
    TreeItem current = item;
    // This ends because the check above makes ancestor a proper ancestor of item.
    while (current.getParent() != ancestor) {
      current = current.getParent();
    }
    return current;
  }
}
