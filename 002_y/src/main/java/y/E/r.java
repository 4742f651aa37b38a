package y.E;

import java.awt.geom.Point2D;

/**
 * Creates points ({@link U}) that keep their coordinates until they are set.
 */
public final class r {
  private r() {
  }

  /** Returns a point with the given coordinates. */
  public static U ā(double x, double y) {
    return new Point(x, y);
  }

  /** Returns a point with the first two values of the array as its coordinates. */
  public static U ā(double[] coords) {
    return new Point(coords[0], coords[1]);
  }

  /** Returns a point at the origin. */
  public static U Ą() {
    return new Point(0, 0);
  }

  /** Returns a point with the coordinates of the given point. */
  public static U Ă(Point2D p) {
    return new Point(p.getX(), p.getY());
  }

  /** A point that keeps its coordinates; the progress of an animation does not change it. */
  private static final class Point implements U {
    private double x;
    private double y;

    Point(double x, double y) {
      this.x = x;
      this.y = y;
    }

    public double Ă() {
      return x;
    }

    public double ā() {
      return y;
    }

    public void Ă(double x) {
      this.x = x;
    }

    public void ā(double y) {
      this.y = y;
    }

    public void ă(double progress) {
      // the coordinates are set explicitly only
    }

    public String toString() {
      return "(" + x + ", " + y + ")";
    }
  }
}
