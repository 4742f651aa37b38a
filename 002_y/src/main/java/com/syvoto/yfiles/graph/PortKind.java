package com.syvoto.yfiles.graph;

/**
 * Tells which kind of port a {@link FoldingPortState} of a folding edge stands for.
 */
public enum PortKind {
  /**
   * The end is connected to the master port itself, which is visible in the view.
   */
  MASTER_PORT,
  /**
   * The end is connected to a port of a folder node, kept in the {@link FolderNodeState}.
   */
  DUMMY_NODE_PORT,
  /**
   * The end is connected to a port that belongs to the folding edge only.
   */
  DUMMY_EDGE_PORT
}
