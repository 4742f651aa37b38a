package com.syvoto.yfiles.layout.router.polyline;

import com.syvoto.yfiles.algorithms.Node;
import com.syvoto.yfiles.layout.EdgeLabelOrientationSupport;

/**
 * A {@link BundleEndpointMapping} under the names the bundle phase uses: it maps the end of an edge
 * that is routed directly into a group node to that group node. It also holds the steps with which
 * the {@link EdgeRouter} makes the edge label placements unambiguous around a routing with
 * integrated edge labeling.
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

  /**
   * Before the routing with integrated edge labeling: replaces the ambiguous preferred placements
   * of the edge labels of the graph of the configuration by unambiguous ones, which the support
   * remembers.
   */
  static void c(PathSearchConfiguration configuration, EdgeLabelOrientationSupport support) {
    // Must be followed by b with the same support after routing, otherwise the labels keep the
    // replaced descriptors.
    support.replaceAmbiguousLabelDescriptors(configuration.getGraph());
  }

  /**
   * After the routing with integrated edge labeling: gives the edge labels changed by
   * {@link #c(PathSearchConfiguration, EdgeLabelOrientationSupport)} their original preferred
   * placements back.
   */
  static void b(PathSearchConfiguration configuration, EdgeLabelOrientationSupport support) {
    support.resetAmbiguousLabelDescriptors(configuration.getGraph());
  }
}
