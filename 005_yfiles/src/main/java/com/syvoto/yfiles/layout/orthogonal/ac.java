package com.syvoto.yfiles.layout.orthogonal;

import com.syvoto.yfiles.algorithms.Edge;
import com.syvoto.yfiles.algorithms.Node;

/**
 * The slots of one axis, under the names the face compaction of {@link bc} uses. It is an
 * {@link EdgeSlotMap}.
 */
class ac extends EdgeSlotMap {
  /**
   * Returns the slot of the edge.
   */
  fb c(Edge edge) {
    return getEdgeSlot(edge);
  }

  /**
   * Returns the slot of the node.
   */
  fb c(Node node) {
    return getNodeSlot(node);
  }
}
