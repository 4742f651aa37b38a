package com.syvoto.yfiles.layout.orthogonal;

import com.syvoto.yfiles.algorithms.Edge;
import com.syvoto.yfiles.algorithms.Node;
import com.syvoto.yfiles.algorithms.YList;

/**
 * A node inserted into a graph to stand for one end of a split structure, together with the edge
 * that connects it and the dummy node at the other end.
 */
class DummyNode implements PlanarElement {
  private final Node node;
  private final Edge edge;
  private DummyNode opposite;
  private DummyNode parent;
  private boolean excluded;
  private final YList children = new YList();

  DummyNode(Node node, Edge edge) {
    this.node = node;
    this.edge = edge;
  }

  public Node getNode() {
    return node;
  }

  public Edge getEdge() {
    return edge;
  }

  /**
   * Returns the dummy node at the other end; a dummy node that was never linked is its own
   * opposite.
   */
  public DummyNode getOpposite() {
    // This never returns null.
    return opposite != null ? opposite : this;
  }

  /**
   * Links the two dummy nodes as each other's opposite.
   */
  public void setOpposite(DummyNode opposite) {
    // The link is made in both directions. A null argument clears only this node's link, and a
    // former opposite still points here.
    this.opposite = opposite;
    if (opposite != null) {
      opposite.opposite = this;
    }
  }

  void setParent(DummyNode parent) {
    this.parent = parent;
  }

  /**
   * Adds a dummy node that was split off from this one.
   */
  public void addChild(DummyNode child) {
    children.add(child);
    // Setting the parent makes the child artificial.
    child.parent = this;
  }

  void setExcluded(boolean excluded) {
    this.excluded = excluded;
  }

  /**
   * A dummy node that stands for no real node (e.g. for a crossing) is excluded.
   */
  @Override
  public boolean isExcluded() {
    return excluded;
  }

  /**
   * A dummy node that was split off from another one stands for no node of its own.
   */
  @Override
  public boolean isArtificial() {
    return parent != null;
  }
}
