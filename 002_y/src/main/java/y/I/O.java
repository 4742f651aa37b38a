package y.I;

/**
 * A two dimensional vector.
 */
public final class O implements Comparable {

  /**
   * Control flag; the code in this package behaves normally while it is 0.
   */
  public static int flag = 0;

  /**
   * The zero vector.
   */
  public static final O ORIGIN = new O(0, 0);

  /**
   * The zero vector, the same object as {@link #ORIGIN}.
   */
  public static final O Ă = ORIGIN;
  
  /**
   * The X-coordinate of this O.
   */
  public final double x;
  
  /**
   * The Y-coordinate of this O.
   */
  public final double y;

  /**
   * The X-coordinate of this O, the same value as {@link #x}.
   */
  public final double ā;

  /**
   * The Y-coordinate of this O, the same value as {@link #y}.
   */
  public final double Ą;

  /**
   * Creates a new instance of this class with coordinates <code>(0,0)</code>.
   */
  public O() {
    // Delegates to the main constructor so that both constructors initialize the fields in one
    // place.
    this(0,0);
  }
  
  /**
   * Creates a new instance of this class with specified Cartesian
   * coordinates.
   * @param x the X-coordinate of this O.
   * @param y the Y-coordinate of this O.
   */
  public O(double x, double y) {
    this.x = x;
    this.y = y;
    this.ā = x;
    this.Ą = y;
  }

  /**
   * Gets the X-coordinate of this O.
   */
  public final double ā() {
    return x;
  }

  /**
   * Gets the Y-coordinate of this O.
   */
  public final double Ă() {
    return y;
  }

  /**
   * Computes the distance between two points, like {@link #distance(O, O)}.
   */
  public static double Ą(O p, O q) {
    return distance(p, q);
  }

  /**
   * Computes the distance from this point to the given point, like {@link #distance(O)}.
   */
  public double ā(O to) {
    return distance(to);
  }

  /**
   * Returns this point moved by the given offsets, like {@link #translate(double, double)}.
   */
  public O ā(double dx, double dy) {
    return translate(dx, dy);
  }

  /**
   * Returns the point with the coordinates of the given point swapped: x becomes y and y becomes x.
   */
  public static O Ă(O p) {
    return new O(p.y, p.x);
  }

  /**
   * Returns the point halfway between the two points, like {@link #midpoint(O, O)}.
   */
  public static O ā(O p, O q) {
    return midpoint(p, q);
  }

  /**
   * Computes the distance between two points given by their coordinates, like
   * {@link #distance(double, double, double, double)}.
   */
  public static double ā(double px, double py, double qx, double qy) {
    return distance(px, py, qx, qy);
  }
  
  /**
   * Gets the X-coordinate of this O.
   * @return the X-coordinate of this O.
   */
  public final double getX() {
    return x;
  }
  
  /**
   * Gets the Y-coordinate of this O.
   * @return the Y-coordinate of this O.
   */
  public final double getY() {
    return y;
  }
  
  /**
   * Computes the distance from this point to a specified point.
   * @param px the X-coordinate of the other point.
   * @param py the Y-coordinate of the other point.
   * @return the distance from this point to the specified point.
   */
  public double distance(double px, double py) {
    // The parameters are reused as the difference vector from this point to the other point.
    px -= x;
    py -= y;
    return Math.sqrt(px * px + py * py);
  }
  
  /**
   * Computes the distance from this point to a specified point.
   * @param to the other point.
   * @return the distance from this point to the specified point.
   */
  public double distance(O to) {
    // This gives the same value as the static distance methods, computed from the instance fields.
    double dx = x - to.x;
    double dy = y - to.y;
    return Math.sqrt(dx*dx+dy*dy);
  }

  /**
   * Computes the distance between two points.
   * @param p the first point.
   * @param q the second point.
   * @return the distance between the two points.
   */
  public static double distance(O p, O q) {
    return Math.sqrt((p.x - q.x)*(p.x - q.x) + (p.y - q.y)*(p.y - q.y));
  }

  /**
   * Computes the distance between two points.
   * @param px the X-coordinate of the first point.
   * @param py the Y-coordinate of the first point.
   * @param qx the X-coordinate of the second point.
   * @param qy the Y-coordinate of the second point.
   * @return the distance between the two points.
   */
  public static double distance(double px, double py, double qx, double qy)
  {
    return Math.sqrt((px - qx)*(px - qx) + (py - qy) *(py - qy));
  }

  
  /**
   * Adds the x and y coordinates of p and q
   * and returns a new O that represents the addition of
   * the two.
   */
  public static O add(O p, O q) {
    return new O(p.x+q.x, p.y+q.y);
  }
  
  /**
   * Returns the sum of the two vectors, like {@link #add(O, O)}.
   */
  public static O ă(O p, O q) {
    return add(p, q);
  }

  /**
   * Subtracts O q from O p.
   * @return the subtracted vector.
   */
  public static O subtract(O p, O q) {
    return new O(p.x-q.x, p.y-q.y);
  }
  
  /**
   * Computes the mid point between two points.
   * @param p the first of two given points.
   * @param q the second of two given points.
   * @return the mid point between the two given points.
   */
  public static O midpoint(O p, O q) {
    // Example: the points (0,0) and (4,2) give the midpoint (2,1).
    return new O((p.x + q.x) * 0.5, (p.y + q.y) * 0.5);
  }

  /**
   * Returns a new O that is the swapped version of p, i.e.
   * the method swaps the X and the Y coordinates of p
   * and returns the result as a new O.
   */
  public static O swapped(O p) {
    return new O(p.y, p.x);
  }

  /**
   * Returns a new O that is the translated version of this
   * O. The translated point is the result of adding a vector 
   * given by its X- and Y-coordinate to this point.
   * @param dx the X-coordinate of the translation vector.
   * @param dy the Y-coordinate of the translation vector.
   * @return a new O that is the translated version of this
   * O.
   * @see #add(y.I.O,y.I.O)
   */
  public O translate(double dx, double dy) {
    return new O(x+dx,y+dy);
  }
  
  /**
   * Checks whether the specified object is equal to this point.
   * @param obj the object that is to be tested for equality.
   * @return <code>true</code> if the given object is a 
   * O and has the same coordinates as this O; otherwise, 
   * <code>false</code>.
   */
  public boolean equals(Object obj) {
    if(this == obj) {
      return true;
    }
    if(!(obj instanceof O)) {
      return false;
    }
    O p = (O)obj;
    // Exact double comparison, so points that differ only by rounding are unequal.
    return p.x == x && p.y == y;
  }
  
  /**
   * Returns the hash code for this O.
   * @return the hash code for this O.
   */
  public int hashCode() {
    // The x bits are shifted before combining, so that swapped coordinates such as (1,2) and (2,1)
    // usually hash differently.
    long bits = Double.doubleToLongBits(x)<<1 ^ Double.doubleToLongBits(y);
    return (int) (bits >> 32 ^ bits);
  }

  /**
   * Returns a string representation of this O.
   * @return a string representation of this O.
   */
  public String toString() {
    return new StringBuffer().append("X: ").append(x).append(" Y: ").append(y).toString();
  }
  
  /**
   * Compares this O with another object for order.
   * The lexicographical extension of the order on one-dimensional coordinates
   * is used.
   * @param pObj the given point.
   * @return a negative integer, zero, or a positive integer
   * as this point is less than, equal to, or greater than
   * the given object.
   */
  public int compareTo(Object pObj) {
    if(this == pObj) {
      return 0;
    }
    // Throws ClassCastException for a non-O argument, unless that argument is this same object.
    O p = (O)pObj;
    if(x < p.x) {
      return -1;
    } else if(x > p.x) {
      return 1;
    } else if(y < p.y) {
      return -1;
    } else if(y > p.y) {
      return 1;
    }
    return 0;
  }

}
