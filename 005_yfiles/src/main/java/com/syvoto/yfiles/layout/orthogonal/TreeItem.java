package com.syvoto.yfiles.layout.orthogonal;

/**
 * An item of a cluster tree: a cluster, or a node that lies in a cluster. The items are elements
 * of a region tree ({@link ec}) too, so the algorithms of {@link TreeAlgo} work on them.
 */
interface TreeItem extends ec {
  /**
   * Returns the cluster that contains this item; <code>null</code> for the root.
   */
  TreeItem getParent();

  /**
   * Tells whether the item contains no other items.
   */
  boolean isLeaf();

  /**
   * Same as {@link #getParent()}.
   */
  @Override
  default ec d() {
    // Both defaults read getParent, so TreeAlgo walks the same chain childOnPath does.
    return getParent();
  }

  /**
   * Tells whether the item is the root of its tree.
   */
  @Override
  default boolean c() {
    return getParent() == null;
  }

  /**
   * Tells whether the item contains other items.
   */
  @Override
  default boolean f() {
    return !isLeaf();
  }
}
