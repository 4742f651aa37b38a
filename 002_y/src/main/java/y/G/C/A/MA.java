package y.G.C.A;

/**
 * Describes a bus: all edges that are mapped to the same instance are routed together as one
 * bus. Optionally holds the points the backbone of the bus should run through.
 */
public class MA {
  private y.I.R busPoints;

  public MA() {
  }

  /**
   * Returns the points the backbone of the bus should run through, or <code>null</code>.
   */
  public y.I.R Ą() {
    return busPoints;
  }

  /**
   * Sets the points the backbone of the bus should run through; <code>null</code> lets the
   * router choose the backbone.
   */
  public void ā(y.I.R busPoints) {
    this.busPoints = busPoints;
  }
}
