package com.syvoto.yfiles.graph;

import javax.annotation.Nullable;

/**
 * Maps the items of the master graph of a folding manager to the items that represent them in a
 * view, for port candidates ({@link TB}) that work on the master graph but are shown in the view.
 */
interface EA {
  /**
   * Gets the representative of the given master node; it is passed back in <code>ref.ą</code>.
   */
  void Ă(@Nullable INode masterNode, com.syvoto.yfiles.utils.w<INode> ref);

  /**
   * Gets the representative of the given master port, or <code>null</code> if it has none.
   */
  @Nullable
  IPort Č(@Nullable IPort masterPort);

  /**
   * Gets the folding manager whose master graph is mapped.
   */
  T ਓ();
}
