/*
 * Computes a pull toward the origin for a node whose sphere reaches past the circle; a node inside
 * the circle adds nothing, and the result vector comes back unchanged.
 */
package y.G.I.A;

/**
 * Keeps the nodes inside a circle around the origin: a node whose sphere reaches beyond the radius
 * is pulled back toward the origin, the stronger the farther it reaches out, relative to the
 * tolerance.
 */
public class x implements Z {
  private double radius;
  private double tolerance = 1.0;

  /** Sets the radius of the circle. */
  public void setRadius(double radius) {
    this.radius = radius;
  }

  /** Sets the tolerance; a node reaching out by this distance is pulled with strength 1. */
  public void setTolerance(double tolerance) {
    this.tolerance = tolerance;
  }

  public G ā(H node, IA context, __ result) {
    double x = node.Ą();
    double y = node.ĉ();
    double z = node.ď();
    double distance = Math.sqrt(x * x + y * y + z * z);
    // E.g. a node at distance 95 with radius 10 reaches 5 beyond a circle of radius 100, and with
    // tolerance 1 it is pulled with strength 5.
    double beyond = distance + node.getRadius() - radius;
    // A node exactly at the origin has no direction to be pulled in, so it gets no force.
    if (beyond > 0 && distance > 0) {
      // Dividing by distance makes the position a unit direction and the minus sign turns it
      // toward the origin; the floor of 0.001 keeps a zero tolerance from dividing by zero.
      double scale = -(beyond / Math.max(tolerance, 0.001d)) / distance;
      result.ā(x * scale, y * scale, z * scale);
    }
    return result;
  }
}
