package y.G.I;

/**
 * A restriction of the area an organic layout ({@link E}) may use. {@link #ā} restricts nothing;
 * the factories give a rectangular cage ({@link #Ă(double, double, double, double)}), a circular
 * cage ({@link #ā(double, double, double)}), an elliptical cage
 * ({@link #ā(double, double, double, double)}) and an aspect ratio the finished drawing is
 * stretched to ({@link #ā(double)}). Cages keep every node box inside them while the layout runs.
 */
public abstract class G {
  /** The restriction that restricts nothing. */
  public static final G ā = new G() {
    void restrict(double[] x, double[] y, double[] halfWidth, double[] halfHeight, boolean last) {
      // nothing is restricted
    }
  };

  /**
   * The package-private constructor allows subclasses only within this package.
   */
  G() {
  }

  /** Returns a rectangular cage with the given upper left corner and size. */
  public static G Ă(final double cx, final double cy, final double width, final double height) {
    // cx and cy are the upper left corner, not a centre.
    if (width < 0.0 || height < 0.0) {
      throw new IllegalArgumentException("Negative cage size: " + width + " x " + height);
    }
    return new G() {
      void restrict(double[] x, double[] y, double[] halfWidth, double[] halfHeight, boolean last) {
        for (int i = 0; i < x.length; i++) {
          // The half sizes keep the whole box inside: in a cage from 0 to 100, a box of half width
          // 10 keeps its centre between 10 and 90.
          x[i] = clamp(x[i], cx + halfWidth[i], cx + width - halfWidth[i]);
          y[i] = clamp(y[i], cy + halfHeight[i], cy + height - halfHeight[i]);
        }
      }
    };
  }

  /** Returns a circular cage with the given center and radius. */
  public static G ā(final double cx, final double cy, final double radius) {
    if (radius < 0.0) {
      throw new IllegalArgumentException("Negative cage radius: " + radius);
    }
    return new G() {
      void restrict(double[] x, double[] y, double[] halfWidth, double[] halfHeight, boolean last) {
        for (int i = 0; i < x.length; i++) {
          // the node's half diagonal must fit, so its corners stay inside
          final double r = Math.max(0.0, radius - Math.sqrt(halfWidth[i] * halfWidth[i] + halfHeight[i] * halfHeight[i]));
          final double dx = x[i] - cx;
          final double dy = y[i] - cy;
          final double d = Math.sqrt(dx * dx + dy * dy);
          if (d > r) {
            x[i] = d > 0.0 ? cx + dx * r / d : cx;
            y[i] = d > 0.0 ? cy + dy * r / d : cy;
          }
        }
      }
    };
  }

  /** Returns an elliptical cage that fills the rectangle with the given upper left corner and size. */
  public static G ā(final double cx, final double cy, final double width, final double height) {
    if (width < 0.0 || height < 0.0) {
      throw new IllegalArgumentException("Negative cage size: " + width + " x " + height);
    }
    return new G() {
      void restrict(double[] x, double[] y, double[] halfWidth, double[] halfHeight, boolean last) {
        final double mx = cx + width * 0.5;
        final double my = cy + height * 0.5;
        for (int i = 0; i < x.length; i++) {
          // The semi-axes shrink by the half sizes; an axis reaching 0 pins the node to the middle
          // on that axis.
          final double a = Math.max(0.0, width * 0.5 - halfWidth[i]);
          final double b = Math.max(0.0, height * 0.5 - halfHeight[i]);
          final double dx = x[i] - mx;
          final double dy = y[i] - my;
          // A zero semi-axis would divide by zero in q.
          if (a == 0.0 || b == 0.0) {
            x[i] = a == 0.0 ? mx : clamp(x[i], mx - a, mx + a);
            y[i] = b == 0.0 ? my : clamp(y[i], my - b, my + b);
            continue;
          }
          final double q = (dx * dx) / (a * a) + (dy * dy) / (b * b);
          if (q > 1.0) {
            // Scaling by 1 / sqrt(q) moves the centre onto the ellipse along its ray from the
            // middle: q = 4 halves the distance.
            final double s = 1.0 / Math.sqrt(q);
            x[i] = mx + dx * s;
            y[i] = my + dy * s;
          }
        }
      }
    };
  }

  /**
   * Returns a restriction that stretches the finished drawing along one axis until the width of
   * the node boxes' bounds divided by their height equals the given ratio.
   */
  public static G ā(final double ratio) {
    if (ratio <= 0.0) {
      throw new IllegalArgumentException("Aspect ratio must be positive: " + ratio);
    }
    return new G() {
      void restrict(double[] x, double[] y, double[] halfWidth, double[] halfHeight, boolean last) {
        // The stretch happens only once, at the end, and needs at least two nodes.
        if (!last || x.length < 2) {
          return;
        }
        double minX = Double.MAX_VALUE;
        double minY = Double.MAX_VALUE;
        double maxX = -Double.MAX_VALUE;
        double maxY = -Double.MAX_VALUE;
        for (int i = 0; i < x.length; i++) {
          minX = Math.min(minX, x[i] - halfWidth[i]);
          maxX = Math.max(maxX, x[i] + halfWidth[i]);
          minY = Math.min(minY, y[i] - halfHeight[i]);
          maxY = Math.max(maxY, y[i] + halfHeight[i]);
        }
        // The floor of 1 keeps the ratio finite for a zero extent.
        final double w = Math.max(1.0, maxX - minX);
        final double h = Math.max(1.0, maxY - minY);
        // only stretched, never squeezed, so no overlaps are made
        if (w / h < ratio) {
          // A 100 x 100 drawing with ratio 2 gets f = 2, so centres move twice as far from the
          // middle in x.
          final double f = ratio * h / w;
          final double mx = (minX + maxX) * 0.5;
          for (int i = 0; i < x.length; i++) {
            x[i] = mx + (x[i] - mx) * f;
          }
        } else {
          // Here f is at least 1: a 300 x 100 drawing with ratio 2 gets f = 1.5 in y.
          final double f = w / (ratio * h);
          final double my = (minY + maxY) * 0.5;
          for (int i = 0; i < y.length; i++) {
            y[i] = my + (y[i] - my) * f;
          }
        }
      }
    };
  }

  private static double clamp(double value, double min, double max) {
    // When the box is larger than the cage, its centre goes to the middle of the cage.
    if (min > max) {
      return (min + max) * 0.5;
    }
    return Math.max(min, Math.min(max, value));
  }

  /**
   * Moves the node centers given by x and y into the allowed area. last is true for the call after
   * the final iteration.
   */
  abstract void restrict(double[] x, double[] y, double[] halfWidth, double[] halfHeight, boolean last);
}
