/*
 * Holds a bundling strength, 0.95 by default and checked to lie in 0 to 1, and a descriptor for
 * edges without their own. The descriptor setter stores whatever it is given, null included.
 */
package y.G;

/**
 * Settings for bundling edges: how strongly the edges are pulled together, plus the descriptor
 * ({@link fA}) of the edges without their own.
 */
public class V {
  private double bundlingStrength = 0.95;
  private fA defaultDescriptor = new fA();

  public V() {
  }

  /**
   * Sets how strongly the edges are pulled together, between 0 and 1.
   */
  public void Ă(double strength) {
    // Both ends are accepted; a value outside throws and keeps the previous strength.
    if (strength < 0 || strength > 1) {
      throw new IllegalArgumentException("Bundling strength must lie between 0 and 1: " + strength);
    }
    this.bundlingStrength = strength;
  }

  /**
   * Sets the descriptor of the edges that have no own descriptor.
   */
  public void setDefaultDescriptor(fA descriptor) {
    this.defaultDescriptor = descriptor;
  }
}
