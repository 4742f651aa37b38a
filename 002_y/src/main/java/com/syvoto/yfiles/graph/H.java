package com.syvoto.yfiles.graph;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * A column stripe of the stripe hierarchy, as the obfuscated table code refers to it.
 */
public interface H extends TC {
  /**
   * Returns the parent column, or <code>null</code> for the root column.
   */
  @Nullable
  H ӗ();

  /**
   * Returns the direct child columns.
   */
  @Nonnull
  com.syvoto.yfiles.utils.GA<H> Ӗ();
}
