package com.syvoto.yfiles.layout.router.polyline;

import com.syvoto.yfiles.algorithms.Node;
import com.syvoto.yfiles.layout.PortCandidate;

/**
 * Maps the end of an edge that is routed directly into a group node to that group node: the path search treats the
 * group node as the end point and connects there with the stored port candidate.
 */
class BundleEndpointMapping {
  private final Node node;
  private PortCandidate portCandidate;
  private boolean onBorder;

  /**
   * Creates the mapping for the given group node.
   * @param node the node the edge end is mapped to
   */
  BundleEndpointMapping(Node node) {
    // Only the node is fixed at creation. The port candidate stays null and the border flag stays
    // false until their setters are called.
    this.node = node;
  }

  /**
   * Returns the node the edge end is mapped to.
   */
  Node getNode() {
    return node;
  }

  /**
   * Returns the port candidate used at the node, or <code>null</code>.
   */
  PortCandidate getPortCandidate() {
    return portCandidate;
  }

  /**
   * Sets the port candidate used at the node.
   */
  void setPortCandidate(PortCandidate portCandidate) {
    this.portCandidate = portCandidate;
  }

  /**
   * Returns whether the port lies on the border of the node.
   */
  boolean isOnBorder() {
    return onBorder;
  }

  /**
   * Sets whether the port lies on the border of the node.
   */
  void setOnBorder(boolean onBorder) {
    this.onBorder = onBorder;
  }
}
