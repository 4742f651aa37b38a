package com.syvoto.yfiles.graph;

import javax.annotation.Nonnull;

/**
 * A callback of the copy operations of {@link K}: it is called for each copied source item together
 * with its copy.
 */
@FunctionalInterface
public interface A_2 {
  /**
   * Is called after <code>original</code> was copied to <code>copy</code>.
   * @param original the item of the source graph
   * @param copy the new item of the target graph
   */
  void ā(@Nonnull PA original, @Nonnull PA copy);
}
