package y.I.B;

/**
 * A point in homogeneous coordinates (x, y, w), standing for the point (x / w, y / w) of the
 * plane. The coordinates are exact numbers ({@link E}).
 */
public class A_2 {
  /** Control flag of the exact geometry classes; they behave normally while it is 0. */
  public static int Ć;

  /**
   * No coordinate is checked. A w of 0 leaves the point of the plane undefined; B_2.ā(B_2) returns
   * such a point for parallel lines.
   */
  private final E x;
  private final E y;
  private final E w;

  public A_2(E x, E y, E w) {
    this.x = x;
    this.y = y;
    this.w = w;
  }

  /** Returns the homogeneous x coordinate. */
  public E Ą() {
    return x;
  }

  /** Returns the homogeneous y coordinate. */
  public E Ă() {
    return y;
  }

  /** Returns the homogeneous w coordinate. */
  public E Ć() {
    return w;
  }

  /** Returns the homogeneous x coordinate as a double. */
  public double ă() {
    // Only the homogeneous coordinate is converted, with no division by w. For (4, 6, 2) this
    // gives 4.0, not the plane x 2.0.
    return x.ă();
  }

  /** Returns the homogeneous y coordinate as a double. */
  public double ā() {
    return y.ă();
  }

  /** Returns the homogeneous w coordinate as a double. */
  public double ą() {
    return w.ă();
  }

  public String toString() {
    return "(" + x + ", " + y + ", " + w + ")";
  }
}
