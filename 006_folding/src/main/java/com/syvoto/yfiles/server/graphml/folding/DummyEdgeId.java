package com.syvoto.yfiles.server.graphml.folding;

import com.syvoto.yfiles.algorithms.Edge;
import com.syvoto.yfiles.algorithms.Node;

/**
 * Identifies the view state of an edge while one or both of its end nodes are hidden in collapsed
 * groups: the edge, the visible end nodes that replace its ends, and whether each end was
 * remapped. Ids with the same values are equal.
 */
public class DummyEdgeId {
  private final Edge masterEdge;
  private final EdgeEndpointKey endpoints;

  public DummyEdgeId(Edge masterEdge, Node source, Node target, boolean sourceRemapped, boolean targetRemapped) {
    this.masterEdge = masterEdge;
    // The end nodes and the flags go into one key, so its equals and hashCode are reused here.
    this.endpoints = new EdgeEndpointKey(source, target, sourceRemapped, targetRemapped);
  }

  /**
   * Returns the edge.
   */
  public Edge getMasterEdge() {
    return masterEdge;
  }

  /**
   * Returns the visible node at the source end.
   */
  public Node getSource() {
    return endpoints.getSource();
  }

  /**
   * Returns the visible node at the target end.
   */
  public Node getTarget() {
    return endpoints.getTarget();
  }

  public boolean isSourceRemapped() {
    return endpoints.isSourceRemapped();
  }

  public boolean isTargetRemapped() {
    return endpoints.isTargetRemapped();
  }

  @Override
  public boolean equals(Object o) {
    // The edge is compared by identity and the end points by value. This matches hashCode, which
    // uses the identity hash of the edge.
    return o instanceof DummyEdgeId && ((DummyEdgeId) o).masterEdge == masterEdge
        && ((DummyEdgeId) o).endpoints.equals(endpoints);
  }

  @Override
  public int hashCode() {
    return System.identityHashCode(masterEdge) * 31 + endpoints.hashCode();
  }
}
