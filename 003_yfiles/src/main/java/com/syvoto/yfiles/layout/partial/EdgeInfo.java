package com.syvoto.yfiles.layout.partial;

import com.syvoto.yfiles.algorithms.Edge;
import com.syvoto.yfiles.layout.PortCandidate;

/**
 * What the partial layout knows about an edge it routes: the port candidates chosen for its ends,
 * the lengths of its first and last segments before routing, and whether its ends are at group
 * nodes.
 */
class EdgeInfo {
  private final Edge edge;
  private final PortCandidate sourceCandidate;
  private final PortCandidate targetCandidate;
  /**
   * Both lengths are 0 until they are set.
   */
  private double firstSegmentLength;
  private double lastSegmentLength;
  /**
   * These flags start false and are only ever set to true, by markGroupEnd; nothing here clears
   * them.
   */
  private boolean sourceAtGroup;
  private boolean targetAtGroup;

  /**
   * Creates the information of the edge; either candidate may be <code>null</code>.
   */
  EdgeInfo(Edge edge, PortCandidate sourceCandidate, PortCandidate targetCandidate) {
    // The candidates are stored as given, and either may be null.
    this.edge = edge;
    this.sourceCandidate = sourceCandidate;
    this.targetCandidate = targetCandidate;
  }

  Edge getEdge() {
    return edge;
  }

  PortCandidate getSourceCandidate() {
    return sourceCandidate;
  }

  PortCandidate getTargetCandidate() {
    return targetCandidate;
  }

  double getFirstSegmentLength() {
    return firstSegmentLength;
  }

  void setFirstSegmentLength(double firstSegmentLength) {
    this.firstSegmentLength = firstSegmentLength;
  }

  double getLastSegmentLength() {
    return lastSegmentLength;
  }

  void setLastSegmentLength(double lastSegmentLength) {
    this.lastSegmentLength = lastSegmentLength;
  }

  /**
   * Records that the source end (<code>true</code>) or the target end (<code>false</code>) of the
   * edge is at a group node.
   */
  void markGroupEnd(boolean source) {
    // Calling markGroupEnd(true) and then markGroupEnd(false) marks both ends.
    if (source) {
      sourceAtGroup = true;
    } else {
      targetAtGroup = true;
    }
  }
}
