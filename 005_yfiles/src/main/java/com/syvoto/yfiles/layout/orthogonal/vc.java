package com.syvoto.yfiles.layout.orthogonal;

import java.util.Set;

/**
 * Receives the dummy nodes that the tree substructure layout creates in place of the trees it
 * takes out of the graph.
 */
interface vc {
  /**
   * Called with the dummy nodes after all trees have been replaced.
   *
   * @param dummyNodes the created dummy nodes
   */
  void b(Set<Object> dummyNodes);
}
