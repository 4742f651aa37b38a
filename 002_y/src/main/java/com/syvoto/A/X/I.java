package com.syvoto.A.X;

import org.jetbrains.annotations.NotNull;

/**
 * Listens to the changes of the children of a node of the configuration tree.
 */
public interface I {
  /**
   * Called when a child was added to or removed from the node.
   */
  void ā(@NotNull X.A_2 event);
}
