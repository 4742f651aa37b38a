package y.I.B;

import java.util.Comparator;

import y.E.Z;
import y.I.O;

/**
 * Utility class that offers 2-D predicates for points given in homogeneous
 * coordinates, along with comparators for points and bisectors.
 * <p> The following example shows, how a simple point comparator can be implemented:
 * <pre>
 *   // compare by X-coordinate
 *   A_2 pt1 = ...
 *   A_2 pt2 = ...
 *   G sfih;
 *   return sfih.ă().compare(pt1, pt2);
 * </pre>
 * @see A_2
 */
public class G implements F {
  private static final G INSTANCE = new G();
  /**
   * 2^-52, the relative rounding step of a double; every error bound below scales this by the
   * magnitude of the products it covers.
   */
  private static final double EPSILON = Math.pow(0.5, 52); // machine epsilon for doubles

  /**
   * The comparators hold no state, so one shared instance of each is returned by the getters.
   */
  private static final Comparator XY_COMPARATOR = new XYComparator();
  private static final Comparator X_COMPARATOR = new XComparator();
  private static final Comparator Y_COMPARATOR = new YComparator();
  private static final Comparator BUNDLE_COMPARATOR = new BisectorComparator();

  /**
   * Gets a default instance of this class.
   */
  public static G ą() {
    return INSTANCE;
  }

  /**
   * Checks whether the H built from the given points yields a positive
   * value for the given point.
   */
  public boolean ā(A_2[] pt, A_2 p) {
    H ray = new H(pt, true, this);
    return ray.ā(p) > 0;
  }

  /**
   * Calculates the x-coordinate of the given point.
   */
  public double ā(A_2 p) {
    return p.ă() / p.ą();
  }

  /**
   * Calculates the y-coordinate of the given point.
   */
  public double ă(A_2 p) {
    return p.ā() / p.ą();
  }

  /**
   * Returns the comparator for bisectors.
   */
  public Comparator ā() {
    return BUNDLE_COMPARATOR;
  }

  /**
   * Returns the comparator with the lexicographic ordering on x,y (ignoring
   * the value of the w coordinate).
   */
  public Comparator Ą() {
    return XY_COMPARATOR;
  }

  /**
   * Returns the comparator that only compares the x values.
   * Warning: This comparator is not consistent with equality.
   */
  public Comparator ă() {
    return X_COMPARATOR;
  }

  /**
   * Returns the comparator that only compares the y values.
   * Warning: This comparator is not consistent with equality.
   */
  public Comparator Ă() {
    return Y_COMPARATOR;
  }

  /**
   * Computes the orientation of a triangle. The
   * value returned is positive if the triangle vertices
   * oriented counter clockwise (ccw) and negative if oriented clockwise (cw).
   * <br>This method returns one of the following three values:
   * <ul>
   *   <li><b>1:</b> if first, second and third are oriented ccw.</li>
   *   <li><b>0:</b> if first, second and third are colinear.</li>
   *   <li><b>-1:</b> if first, second and third are oriented cw.</li>
   * </ul>
   */
 public int Ă(A_2 p1, A_2 p2, A_2 p3) {
   int debug = A_2.Ć;
    double first_X =p1.ă();
    double first_Y =p1.ā();
    double first_W =p1.ą();

    double second_X=p2.ă();
    double second_Y=p2.ā();
    double second_W=p2.ą();

    double third_X=p3.ă();
    double third_Y=p3.ā();
    double third_W=p3.ą();

    // Each factor pair puts two coordinates over a common denominator by cross-multiplying with w,
    // so no division and its rounding enters the determinant.
    double a=first_Y*second_W;
    double b=second_Y*first_W;

    double c=first_X*third_W;
    double d=third_X*first_W;

    double e=first_X*second_W;
    double f=second_X*first_W;

    double g=first_Y*third_W;
    double h=third_Y*first_W;

    double det = (e-f) * (g-h) - (a-b) * (c-d);

    // Bound on the rounding error of det. When |det| exceeds it, the sign of the floating-point
    // result is the true sign.
    double errbound = 40 * ((Math.abs(a) + Math.abs(b)) * (Math.abs(c) + Math.abs(d))
      + (Math.abs(e) + Math.abs(f)) * (Math.abs(g) + Math.abs(h))) * EPSILON;

    if (det > errbound) {
      return 1;
    } else if (det < -errbound) {
      return -1;
    } else if (errbound < 1) {
      return 0;
    }else{
      // The exact fallback; the counter is touched only when the debug flag is nonzero.
      int ceil=ą(p1,p2,p3);
      if(debug != 0)y.A.E.ĉ++;
      return ceil;
    }
  }

  /**
   * Computes the orientation of a triangle exactly. Used when
   * the approximate test fails.
   */
  protected int ą(A_2 pt1, A_2 pt2, A_2 pt3) {

    E pt1_x = pt1.Ą();
    E pt1_y = pt1.Ă();
    E pt1_w = pt1.Ć();

    E pt2_x = pt2.Ą();
    E pt2_y = pt2.Ă();
    E pt2_w = pt2.Ć();

    E pt3_x = pt3.Ą();
    E pt3_y = pt3.Ă();
    E pt3_w = pt3.Ć();

    E t = pt2_x.ā(pt1_w).ă(pt1_x.ā(pt2_w));

    E u = pt2_y.ā(pt1_w).ă(pt1_y.ā(pt2_w));
    E n = pt1_x.ā(pt3_w).ă(pt3_x.ā(pt1_w));
    // These are the same four differences as e-f, a-b, c-d and g-h, formed exactly.
    E q = pt1_y.ā(pt3_w).ă(pt3_y.ā(pt1_w));

    // compare (y2*w1 - y1*w2)*(x1*w3 - x3*w1) with (x2*w1 - x1*w2)*(y1*w3 - y3*w1)
    return u.ā(n).ā((Object) t.ā(q));
  }

  /**
   * Constructs the bisector between the given A_2 objects.
   */
  public B_2 ā(A_2 p, A_2 q) {
    return new B_2(p, q, this);
  }

  /**
   * Constructs an (exact) representation of the given point.
   * In case that the given point's coordinates have a fractional part,
   * this method multiplies all coordinates by an integer, such that all
   * coordinates are represented by an integer.
   */
  public A_2 ā(O p) {
    return ā(p.ā, p.Ą);
  }

  /**
   * Constructs an (exact) representation of the given point.
   * In case that x or y has a fractional part, this method
   * multiplies x,y and w with a constant in order to avoid fractional parts.
   */
  public A_2 ā(double px, double py) {
    // Scales by 100 and cuts to long, which truncates toward zero, so digits past the second
    // decimal are dropped (0.129 gives 12/100). Example: px=1.25, py=0.5 give {5,4} and {1,2},
    // mcd=2, then x=5*1=5, y=1*2=2, w=2*2=4, so 5/4=1.25 and 2/4=0.5.
    long[] x = ā(ā(px,100));
    long[] y = ā(ā(py,100));
    // The denominator here is always a nonzero divisor of 100, so mcd is never zero. The reduced
    // denominators stay positive, so w is positive.
    long mcd = ā(x[1],y[1]);
    E a = ā(x[0]);
    E b = ā(x[1] / mcd);
    E c = ā(y[0]);
    E d = ā(y[1] / mcd);
    return new A_2(a.ā(d), c.ā(b), b.ā(ā(y[1])) );
  }

  private static E ā(long i) {
    return new C_2(i);
  }

  /**
   * Returns the orientation of the given point with respect to the points
   * defining the specified bisector.
   * @return the integer 1 if the point and the bisector's points are oriented counterclockwise;
   * the integer -1 if they are oriented clockwise;
   * the integer 0 if the point is coincident to the line supporting the bisector.
   */
  public int ā(B_2 bisector, A_2 pt) {
    return Ă(bisector.getSource(), bisector.getTarget(), pt);
  }

  /**
   * Determines whether the given three A_2 objects
   * define a right turning triangle.
   * @return true if the sequence p1,p2,p3 is clockwise oriented; false otherwise.
   */
  public boolean ă(A_2 p1, A_2 p2, A_2 p3) {
    return Ă(p1, p2, p3) < 0;
  }

  /**
   * Determines whether the given three A_2 objects
   * define a left turning triangle.
   * @return true if the three A_2 objects are counterclockwise oriented; false otherwise.
   *
   */
  public boolean Ą(A_2 p1, A_2 p2, A_2 p3) {
    return Ă(p1, p2, p3) > 0;
  }

  /**
   * Returns whether the three points pt1,pt2,pt3 are collinear.
   */
  public boolean ā(A_2 pt1, A_2 pt2, A_2 pt3) {
    return Ă(pt1, pt2, pt3) == 0;
  }

  /**
   * Returns the double precision coordinate equivalent.
   */
  public O Ă(A_2 pt) {
    return new O(ā(pt), ă(pt));
  }

  /**
   * Divide the elements of an integer array by their greatest common factor.
   */
  static long[] ā(long[] val) {
    // Works in place: the passed array is changed and returned. Both entries zero would give mcd 0
    // and a division by zero.
    long mcd = Math.abs(ā(val[0], val[1]));
    val[0] /= mcd;
    val[1] /= mcd;
    return val;
  }

  /**
   * Gets the greatest common divisor of the specified primitive
   * long integers.
   */
  static long ā(long val1, long val2) {
    long temp;
    long val1Copy = val1;
    long val2Copy = val2;

    // Set up for the Euclidean algorithm, which plods along
    // one step at a time using the MOD operator.
    while (val2Copy != 0) {
      temp = val1Copy;
      val1Copy = val2Copy;
      val2Copy = temp % val2Copy;
    }

    return val1Copy;
  }

  private static long[] ā(double d, int precision) {
    long[] ret = {(long) (d * precision), precision};
    return ret;
  }

  static class BisectorComparator implements Comparator, Z.E {
    public int compare(Object first, Object second) {
      B_2 bis1 = (B_2) first;
      B_2 bis2 = (B_2) second;

      E w1 = bis1.ă();
      E w2 = bis2.ă();
      E k1 = bis1.ą();
      E k2 = bis2.ą();

      // A bisector with zero w sorts before every bisector with nonzero w. Two with zero w compare
      // equal.
      boolean w1IsZero = w1.Ă() == 0;
      boolean w2IsZero = w2.Ă() == 0;
      if (!w1IsZero || !w2IsZero) {
        if (!w2IsZero) {
          if (!w1IsZero) {
            //both w are not zero
            E temp = k1.ā(w2);
            // Compares k1/w1 with k2/w2 by cross-multiplying. That keeps the order only when w1*w2
            // is positive, so a negative product flips the result. Example: k1=1,w1=-1 and
            // k2=1,w2=1 give res=1, flipped to -1, matching -1 < 1.
            int res = temp.ā((Object) k2.ā(w1));
            return (w1.Ă() * w2.Ă() >= 0) ? res : -res;
          } else {
            return 1;
          }
        } else {
          return -1;
        }
      }
      return 0;
    }
  }

  static class XYComparator implements Comparator, Z.E {
    public int compare(Object first, Object second) {
      A_2 pt1 = (A_2) first;
      A_2 pt2 = (A_2) second;
      // Compares x1/w1 with x2/w2 by cross-multiplying, which gives their order only when both w
      // have the same sign.
      double diff = pt1.ă() * pt2.ą() - pt2.ă() * pt1.ą();
      double errbound = 4 * (Math.abs(pt1.ă() * pt2.ą()) + Math.abs(pt2.ă() * pt1.ą()))
              * G.EPSILON;
      if (diff > errbound) {
        return 1;
      } else if (diff < -errbound) {
        return -1;
      } else if (errbound < 1) {
        // x is equal within a bound below 1, so y decides.
        diff = pt1.ā() * pt2.ą();
        diff -= (pt2.ā()) * pt1.ą();
        errbound = 4 * (Math.abs(pt1.ā() * pt2.ą()) + Math.abs(pt2.ā() * pt1.ą()))
                * EPSILON;
        if (diff > errbound) {
          return 1;
        } else if (diff < -errbound) {
          return -1;
        } else if (errbound < 1) {
          return 0;
        }
      }
        // Reached when either bound is 1 or more. Compares x and then y exactly.
        int val = pt1.Ą().ā(pt2.Ć()).ā((Object) pt2.Ą().ā(pt1.Ć()));
        return val != 0 ? val : pt1.Ă().ā(pt2.Ć()).ā((Object) pt2.Ă().ā(pt1.Ć()));
      }
    }

  static class YComparator implements Comparator, Z.E {
    public int compare(Object first, Object second) {
      A_2 pt1 = (A_2) first;
      A_2 pt2 = (A_2) second;
      double diff = pt1.ā() * pt2.ą();
      diff -= (pt2.ā()) * pt1.ą();
      double errbound = 4 * (Math.abs(pt1.ā() * pt2.ą()) + Math.abs(pt2.ā() * pt1.ą()))
              * EPSILON;
      if (diff > errbound) {
        return 1;
      } else if (diff < -errbound) {
        return -1;
      } else if (errbound < 1) {
        return 0;
      } else {
        // Reached only when the bound is 1 or more. Compares y exactly.
        return  pt1.Ă().ā(pt2.Ć()).ā((Object) pt2.Ă().ā(pt1.Ć()));
      }
    }
  }

  static class XComparator implements Comparator, Z.E {
    public int compare(Object first, Object second) {
      A_2 pt1 = (A_2) first;
      A_2 pt2 = (A_2) second;
      double diff = pt1.ă() * pt2.ą() - pt2.ă() * pt1.ą();
      double errbound = 4 * (Math.abs(pt1.ă() * pt2.ą()) + Math.abs(pt2.ă() * pt1.ą()))
              * G.EPSILON;
      if (diff > errbound) {
        return 1;
      } else if (diff < -errbound) {
        return -1;
      } else if (errbound < 1) {
        return 0;
      }

      return pt1.Ą().ā(pt2.Ć()).ā((Object) pt2.Ą().ā(pt1.Ć()));
    }
  }
}
