package com.syvoto.yfiles.layout.orthogonal;

/**
 * An action run by the traversal {@link w} on each element of a region tree.
 */
interface rb {
  /**
   * Handles the given element of the tree.
   */
  void action(oc element);
}
