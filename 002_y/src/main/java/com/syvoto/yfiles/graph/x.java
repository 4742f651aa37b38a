package com.syvoto.yfiles.graph;

import javax.annotation.Nonnull;

/**
 * Found in the lookup of an item to tell the graph that the item belongs to; edge croppers use it
 * to see whether both end nodes of an edge are in that graph and how they are nested.
 */
public interface x {
  /**
   * Gets the graph that the item belongs to.
   */
  @Nonnull
  nB ā();
}
