package com.drarator.aurora.ui.logic.graph.newlayout;

/**
 * a directed edge in a graph, leading from a first node to a second node
 */
public class NewEdge<NodeType> {

  private final NodeType _first;
  private final NodeType _second;

  /**
   * the cut value of this edge within a spanning tree; only meaningful for tree edges
   */
  @Deprecated
  public Integer _cutValue = null;

  public NewEdge(NodeType node1, NodeType node2) {
    _first = node1;
    _second = node2;
  }

  public NodeType getFirst() {
    return _first;
  }

  public NodeType getSecond() {
    return _second;
  }

  /**
   * Throws NewGraphException if node is neither endpoint; for a self loop it returns the same
   * node.
   */
  public NodeType getOther(NodeType node) {
    if (node.equals(_first)) return _second;
    if (node.equals(_second)) return _first;
    throw new NewGraphException("getOther called with neither the predecessor nor successor");

  }

  @Override
  public String toString() {
    return String.format("Edge[%s -> %s]", _first, _second);
  }

}
