/*
 * Pairs a node with a flag that stays false until a port at that node is marked as assigned.
 */
package y.G.C.A;

/**
 * The port information of a node: the node and whether a port has been assigned at it.
 */
class F {
  private final y.A.V node;
  private boolean assigned;

  F(y.A.V node) {
    this.node = node;
  }

  y.A.V getNode() {
    return node;
  }

  /**
   * Whether a port has been assigned at the node.
   */
  boolean isAssigned() {
    return assigned;
  }

  void setAssigned(boolean assigned) {
    this.assigned = assigned;
  }
}
