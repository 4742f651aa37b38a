package com.syvoto.yfiles.layout.router.polyline;

import com.syvoto.yfiles.layout.PortCandidateSet;

/**
 * The port candidate set registered for a node while its edges are routed. A node keeps the set
 * of the first registration; later registrations for the same node do not replace it.
 */
class NodePortSet {
  /**
   * Final: an entry never changes its set. Keeping the first registration for a node is up to the
   * caller.
   */
  private final PortCandidateSet portCandidateSet;

  /**
   * Creates the entry for the given set of port candidates of the node.
   */
  NodePortSet(PortCandidateSet portCandidateSet) {
    this.portCandidateSet = portCandidateSet;
  }

  /**
   * Returns the port candidate set of the node.
   */
  PortCandidateSet getPortCandidateSet() {
    return portCandidateSet;
  }
}
