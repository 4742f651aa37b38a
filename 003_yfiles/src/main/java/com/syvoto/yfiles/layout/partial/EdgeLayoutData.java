package com.syvoto.yfiles.layout.partial;

import com.syvoto.yfiles.algorithms.Node;
import com.syvoto.yfiles.algorithms.YList;

/**
 * Data the partial layout keeps about the edges it reroutes.
 */
final class EdgeLayoutData {
  /**
   * This class only holds the nested type, and the private constructor prevents instances.
   */
  private EdgeLayoutData() {
  }

  /**
   * The end nodes an edge had before the partial layout moved its ends to other nodes (e.g. to the
   * representative of a group), and the path points at each moved end, relative to the original end node.
   */
  static final class EdgeEndpoints {
    /**
     * The source node of the edge before its ends were moved.
     */
    Node originalSource;
    /**
     * The target node of the edge before its ends were moved.
     */
    Node originalTarget;
    /**
     * The path points at the moved source end, relative to the original source; <code>null</code> if there are none.
     */
    YList sourcePathPoints;
    /**
     * The path points at the moved target end, relative to the original target; <code>null</code> if there are none.
     */
    YList targetPathPoints;
  }
}
