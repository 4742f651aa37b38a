package com.syvoto.A.X;

import org.jetbrains.annotations.NotNull;

/**
 * A list of nodes that also takes references to nodes by id, which it resolves against its nodes.
 */
public interface T {
  /**
   * Adds the reference; it is resolved when the nodes are read next.
   */
  void ā(@NotNull W referent);
}
