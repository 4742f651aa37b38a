package com.syvoto.A.X;

import org.jetbrains.annotations.NotNull;

/**
 * Creates the entries by which a folder shows nodes that live elsewhere in the configuration tree.
 */
public interface b {
  /**
   * Returns the entry of the given folder that stands for the given node.
   */
  @NotNull
  X ā(@NotNull k folder, @NotNull X target);
}
