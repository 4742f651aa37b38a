package y.I;

/**
 * A two dimensional vector that can be scaled and normalized in place.
 */
public class H {
  private double dx;
  private double dy;

  /** Creates the vector (1, 0). */
  public H() {
    this(1, 0);
  }

  /** Creates the vector with the given components. */
  public H(double dx, double dy) {
    this.dx = dx;
    this.dy = dy;
  }

  /** Creates the vector that leads from point <code>from</code> to point <code>to</code>. */
  public H(O to, O from) {
    // The argument order is (to, from). The result is to minus from: to (3, 4), from (1, 1) gives
    // (2, 3).
    this(to.x - from.x, to.y - from.y);
  }

  /** Creates the vector that leads from the origin to the given point. */
  public H(O point) {
    this(point.x, point.y);
  }

  /** Creates a copy of the given vector. */
  public H(H vector) {
    this(vector.dx, vector.dy);
  }

  /** Returns the x component. */
  public double ā() {
    return dx;
  }

  /** Returns the y component. */
  public double Ă() {
    return dy;
  }

  /** Returns the length. */
  public double Ą() {
    return Math.sqrt(dx * dx + dy * dy);
  }

  /** Multiplies both components by the given factor. */
  public void ā(double factor) {
    dx *= factor;
    dy *= factor;
  }

  /** Scales this vector to length 1; the zero vector stays as it is. */
  public void ă() {
    // The zero vector is left alone, as dividing by its length 0 would give NaN.
    double len = Ą();
    if (len > 0) {
      dx /= len;
      dy /= len;
    }
  }

  /** Returns a copy of this vector turned by the given angle in radians. */
  public H Ă(double angle) {
    double cos = Math.cos(angle);
    double sin = Math.sin(angle);
    // Rotation matrix. A positive angle turns from the x axis towards the y axis.
    return new H(dx * cos - dy * sin, dx * sin + dy * cos);
  }

  /** Returns the point reached from the given point by moving along the given vector. */
  public static O ā(O p, H v) {
    return new O(p.x + v.dx, p.y + v.dy);
  }

  /**
   * Returns the angle in radians by which vector a must be turned to point like vector b, turning
   * from the x axis towards the y axis; the result lies in [0, 2*pi).
   */
  public static double Ą(H a, H b) {
    double cross = a.dx * b.dy - a.dy * b.dx;
    double dot = a.dx * b.dx + a.dy * b.dy;
    // Adding 0 only maps the (-pi, pi] of atan2 into [0, 2*pi). a = (1, 0), b = (0, -1) gives
    // -pi/2, returned as 3*pi/2.
    return ā(Math.atan2(cross, dot), 0);
  }

  /** Returns the sum of the two angles in radians, brought into [0, 2*pi). */
  public static double ā(double angle, double delta) {
    // Java's % keeps the sign of the dividend, so a negative sum stays negative and needs 2*pi
    // added.
    double a = (angle + delta) % (2 * Math.PI);
    return a < 0 ? a + 2 * Math.PI : a;
  }

  /** Returns a vector of length 1 that is orthogonal to the given one (turned by a right angle). */
  public static H ă(H v) {
    // (-dy, dx) is v turned by +pi/2. A zero vector stays zero.
    H result = new H(-v.dy, v.dx);
    result.ă();
    return result;
  }

  public String toString() {
    return "(" + dx + ", " + dy + ")";
  }
}
