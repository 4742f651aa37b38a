/*
 * A mutable record that ties a fixed node to a port candidate and an assigned flag. The candidate
 * stays null and the flag false until the setters are called.
 */
package com.syvoto.yfiles.layout.router.polyline;

import com.syvoto.yfiles.algorithms.Node;
import com.syvoto.yfiles.layout.PortCandidate;

class NodePortInfo {
  private final Node node;
  private PortCandidate portCandidate;
  private boolean assigned;

  public NodePortInfo( Node node ) {
    this.node = node;
  }

  public Node getNode() {
    return node;
  }

  public PortCandidate getPortCandidate() {
    return portCandidate;
  }

  public void setPortCandidate( PortCandidate portCandidate ) {
    this.portCandidate = portCandidate;
  }

  public boolean isAssigned() {
    return assigned;
  }

  public void setAssigned( boolean assigned ) {
    this.assigned = assigned;
  }
}
