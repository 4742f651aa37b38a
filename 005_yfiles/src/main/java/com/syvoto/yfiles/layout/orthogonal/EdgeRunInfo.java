package com.syvoto.yfiles.layout.orthogonal;

import com.syvoto.yfiles.algorithms.Edge;
import com.syvoto.yfiles.algorithms.YList;

/**
 * One run of the out-edges of a node: the edges of the run, then the direction distance between
 * its ends, then its cost.
 */
class EdgeRunInfo extends YList {
  /**
   * The list holds the edges first, then one distance, then one cost; readers depend on that
   * order, so add in it.
   */
  void addEdge(Edge edge) {
    addLast(edge);
  }

  void addDistance(int distance) {
    addLast(distance);
  }

  void addCost(Integer cost) {
    addLast(cost);
  }
}
