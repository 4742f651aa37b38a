/*
 * Holds the routing settings of exterior edges with their defaults: distance 10, circle distance
 * 20, angle 10, curve length 20 and smoothness 0.7. Each setter rejects values outside its range
 * with IllegalArgumentException and leaves the old value in place.
 */
package y.G.U;

/**
 * Settings of the edges that the circular layout ({@link G}) routes around the outside of a
 * circle: they leave and enter their nodes at the preferred angle, run on a track at least the
 * circle distance outside the circle, tracks lie the minimum distance apart, and the bends of the
 * tracks lie at most the curve length apart.
 */
public class Q {
  private double minimumDistance = 10.0;
  private double circleDistance = 20.0;
  private double preferredAngle = 10.0;
  private double curveLength = 20.0;
  private double smoothness = 0.7;

  /** Sets the distance kept between two tracks of exterior edges. */
  public void Ą(double distance) {
    // Zero is accepted, so tracks may lie on top of each other; only negative values fail.
    if (distance < 0) {
      throw new IllegalArgumentException("Negative distance: " + distance);
    }
    this.minimumDistance = distance;
  }

  /** Returns the distance kept between two tracks of exterior edges. */
  public double getMinimumDistance() {
    return minimumDistance;
  }

  /** Sets the distance of the first track from the circle. */
  public void ā(double distance) {
    if (distance < 0) {
      throw new IllegalArgumentException("Negative distance: " + distance);
    }
    this.circleDistance = distance;
  }

  /** Returns the distance of the first track from the circle. */
  public double getCircleDistance() {
    return circleDistance;
  }

  /** Sets the angle in degrees, 0 to 90, between an exterior edge and the ray through its node. */
  public void ą(double angle) {
    // Both ends are allowed, so 0 and 90 degrees are valid while 90.5 is rejected.
    if (angle < 0 || angle > 90) {
      throw new IllegalArgumentException("Angle must lie between 0 and 90: " + angle);
    }
    this.preferredAngle = angle;
  }

  /** Returns the angle in degrees between an exterior edge and the ray through its node. */
  public double getPreferredAngle() {
    return preferredAngle;
  }

  /** Sets the largest distance between two bends on a track. */
  public void Ă(double length) {
    // Unlike the distances, zero is rejected here as well: the length must be strictly positive.
    if (length <= 0) {
      throw new IllegalArgumentException("Curve length must be positive: " + length);
    }
    this.curveLength = length;
  }

  /** Returns the largest distance between two bends on a track. */
  public double getCurveLength() {
    return curveLength;
  }

  /**
   * Sets the smoothness, 0 to 1: how far the first and last bend of a track lie from the end
   * points along the track, as a part of the room the preferred angle leaves.
   */
  public void ă(double smoothness) {
    // Both ends are valid, so 0 and 1 are accepted.
    if (smoothness < 0 || smoothness > 1) {
      throw new IllegalArgumentException("Smoothness must lie between 0 and 1: " + smoothness);
    }
    this.smoothness = smoothness;
  }

  /** Returns the smoothness. */
  public double getSmoothness() {
    return smoothness;
  }
}
