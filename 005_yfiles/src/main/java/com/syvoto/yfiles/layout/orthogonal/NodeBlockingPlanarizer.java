package com.syvoto.yfiles.layout.orthogonal;

import com.syvoto.yfiles.algorithms.Node;

/**
 * A planarizer that marks some of the dummy nodes it inserts as blocked: like original nodes, a
 * blocked node needs the minimum first and last segment lengths of the edges at it.
 */
interface NodeBlockingPlanarizer extends EmbedderSettings {
  /**
   * Returns what tells the blocked nodes.
   */
  NodeBlocker getNodeBlocker();

  /**
   * Tells whether a node is blocked.
   */
  interface NodeBlocker {
    boolean isBlocked(Node node);
  }
}
