package com.syvoto.yfiles.graph;

import javax.annotation.Nonnull;

/**
 * Found in the lookup of a graph that keeps labels, ports or bends of an item outside the item's
 * own lists; {@link GraphCopier} copies these together with the item.
 */
interface eb {
  /**
   * Returns the labels, ports and bends that belong to the given node or edge but are not in its
   * own lists.
   */
  @Nonnull
  Iterable<IModelItem> b(@Nonnull IModelItem owner);
}
