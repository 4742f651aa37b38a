package com.syvoto.yfiles.graph;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * A row stripe of the stripe hierarchy, as the obfuscated table code refers to it.
 */
public interface wB extends TC {
  /**
   * Returns the parent row, or <code>null</code> for the root row.
   */
  @Nullable
  wB Ә();

  /**
   * Returns the direct child rows.
   */
  @Nonnull
  com.syvoto.yfiles.utils.GA<wB> ә();
}
