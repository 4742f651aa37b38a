package com.syvoto.yfiles.layout.router.polyline;

import com.syvoto.yfiles.algorithms.NodeDpKey;

/**
 * Data provider keys of the path search extensions.
 */
final class j {
  /**
   * Key of the node map that the port candidate extension registers with the graph while paths are
   * searched.
   */
  static final NodeDpKey<Object> b = new NodeDpKey<Object>(Object.class, j.class, "PortCandidateNodeDpKey");

  /**
   * Holds only constants and is never instantiated.
   */
  private j() {
  }
}
