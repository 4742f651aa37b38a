package com.syvoto.yfiles.layout.orthogonal;

/**
 * Tells how an original edge is represented after a change of the planar graph, for
 * {@link PlanarInformation#updateEdgeRecoveryInfo}.
 */
public enum RecoveryKind {
  /**
   * The edge is represented by a chain of edges.
   */
  SPLIT,
  /**
   * The edge is represented by itself again.
   */
  MERGE
}
