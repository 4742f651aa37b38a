package com.syvoto.yfiles.graph;

import javax.annotation.Nullable;

/**
 * Creates the new master edge for a representative edge of a folding view whose ends have been
 * reconnected; see {@link JA}.
 */
public interface cC {
  /**
   * Creates the master edge between the given master ports. A port that is null is left to the
   * creator: it picks a port at the master node of that end.
   */
  IEdge ā(@Nullable IPort sourcePort, @Nullable IPort targetPort);
}
