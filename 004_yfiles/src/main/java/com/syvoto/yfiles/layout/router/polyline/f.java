package com.syvoto.yfiles.layout.router.polyline;

import com.syvoto.yfiles.algorithms.Node;

/**
 * A {@link BundleEndpointMapping} under the names the bundle phase uses: it maps the end of an edge
 * that is routed directly into a group node to that group node.
 */
class f extends BundleEndpointMapping {
  /**
   * Creates the mapping for the given group node.
   * @param node the node the edge end is mapped to
   */
  f(Node node) {
    super(node);
  }

  /**
   * Returns the node the edge end is mapped to.
   */
  Node d() {
    return getNode();
  }
}
