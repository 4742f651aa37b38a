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
    Set<ec> ancestors = new HashSet<ec>();
    for (ec e = first; e != null; e = e.d()) {
      ancestors.add(e);
    }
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
}
