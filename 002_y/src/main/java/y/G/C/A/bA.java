/*
 * Pairs a bounds rectangle with the object it represents and a crossing cost. Bounds and data are
 * fixed at construction. The cost is not set by the constructor and stays 0.0 until setCost is
 * called. The data object is what e inspects to find the nodes among obstacles.
 */
package y.G.C.A;

/**
 * A rectangular area that paths should avoid (or pay for crossing), together with the object it
 * stands for, such as a node, a label or a port, and the cost of crossing it.
 */
class bA {
  private final y.I.M bounds;
  private final Object data;
  private double cost;

  /**
   * Creates an obstacle with the given bounds for the given object.
   */
  bA(y.I.M bounds, Object data) {
    this.bounds = bounds;
    this.data = data;
  }

  y.I.M getBounds() {
    return bounds;
  }

  /**
   * Returns the object the obstacle stands for.
   */
  Object getData() {
    return data;
  }

  /**
   * Sets the cost of crossing the obstacle.
   */
  void setCost(double cost) {
    this.cost = cost;
  }

  public String toString() {
    return "Obstacle " + bounds + " " + data + " cost " + cost;
  }
}
