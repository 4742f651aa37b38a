package y.I;

/**
 * A point with a width and height. 
 * @see y.I.O
 * @see y.I.K
 */
public class M extends K implements F {

  /**
   * The X-coordinate of the upper left corner of this M.
   */
  public final double x;

  /**
   * The Y-coordinate of the upper left corner of this M.
   */
  public final double y;

  /**
   * The X-coordinate of the upper left corner, the same value as {@link #x}.
   */
  public final double ʵ;

  /**
   * The Y-coordinate of the upper left corner, the same value as {@link #y}.
   */
  public final double ʷ;

  //the lazily initialized location
  private O location;

  /** Creates a new instance of this class.
   * Initializes all attributes with 0.
   */
  public M() {
    // A default M is a zero-size rectangle with its corner at the origin.
    super(0,0);
    this.x = 0;
    this.y = 0;
    this.ʵ = this.x;
    this.ʷ = this.y;
  }

  /**
   * Creates a new instance of this class with a specified
   * upper left corner.
   * @param x the x-coordinate of the upper left corner of this rectangle.
   * @param y the y-coordinate of the upper left corner of this rectangle.
   * @param width the width of this rectangle
   * @param height the height of this rectangle.
   * @see y.I.M#getX()
   * @see y.I.M#getY()
   */
  public M(double x, double y, double width, double height)
  {
    super(width, height);
    this.x = x;
    this.y = y;
    this.ʵ = this.x;
    this.ʷ = this.y;
  }

  /**
   * Creates a new instance of this class extending an instance
   * of K with a specified location
   * @param location the location of this 
   * @param size the size of this
   * @see y.I.M#getLocation()
   */
  public M(O location, K size)
  {
    // The size's two fields are handed to the K constructor in the same order as the width and
    // height in the four-argument constructor.
    super(size.ʴ, size.ʳ);
    this.x = location.x;
    this.y = location.y;
    this.ʵ = this.x;
    this.ʷ = this.y;
    // The given location is kept, so getLocation returns this same O instance instead of building
    // a new one.
    this.location = location;
  }

  /**
   * Calculates the Manhattan distance between
   * the specified rectangles.
   * @param r the second rectangle.
   */
  public double manhattanDistance(M r) {
    // Shares the gap computation with euclideanDistance and differs only in the flag that selects
    // the combining formula.
    return rectangleDistance(x, y, ʴ, ʳ, r.x, r.y, r.ʴ, r.ʳ, true);
  }

  /**
   * Calculates the Euclidean distance between
   * the specified rectangles.
   * <b>Note</b>: This computes the <em>shortest</en> distance
   * among all the points <code>p</code> on <code>r1</code> 
   * and all points <code>q</code> on <code>r2</code>!
   * @param r the second rectangle.
   */
  public double euclideanDistance(M r) {
    return rectangleDistance(x, y, ʴ, ʳ, r.x, r.y, r.ʴ, r.ʳ, false);
  }

  /**
   * Calculates the Manhattan or Euclidean distance between
   * two rectangles <code>r1</code> and <code>r2</code>.
   * @param x1 the x-coordinate of rectangle <code>r1</code>.
   * @param y1 the y-coordinate of rectangle <code>r1</code>.
   * @param w1 the width of rectangle <code>r1</code>.
   * @param h1 the height of rectangle <code>r1</code>.
   * @param x2 the x-coordinate of rectangle <code>r2</code>.
   * @param y2 the y-coordinate of rectangle <code>r2</code>.
   * @param w2 the width of rectangle <code>r2</code>.
   * @param h2 the height of rectangle <code>r2</code>.
   * @param manhattan <code>true</code> if the Manhattan distance
   * is to be computed; <code>false</code> if the Euclidean
   * distance is to be computed.
   * @return the Manhattan or Euclidean distance between
   * two rectangles <code>r1</code> and <code>r2</code>.
   */
  public static double rectangleDistance(double x1, double y1, double w1, double h1, double x2, double y2, double w2, double h2, boolean manhattan) {
    // Overlap only counts when the interiors overlap, because intersects uses strict comparisons.
    // Rectangles that merely touch fall through, and both gaps then come out as 0, so the result
    // is still 0.
    if(intersects(x1, y1, w1, h1, x2, y2, w2, h2)) {
      return 0;
    }
    // Each gap is signed. Only its size matters, because the result uses its absolute value or its
    // square. Example: r1 (0,0,2,2) and r2 (5,6,1,1) give dx=3 and dy=4, so the Manhattan distance
    // is 7 and the Euclidean distance is 5.
    double dx = axisGap(true, x1, y1, w1, h1, x2, y2, w2, h2);
    double dy = axisGap(false, x1, y1, w1, h1, x2, y2, w2, h2);
    return manhattan ? Math.abs(dx) + Math.abs(dy) : Math.sqrt(dx * dx + dy * dy);
  }

  /**
   * Returns the signed gap between the two intervals on one axis, or 0 when the intervals overlap
   * or touch.
   */
  private static double axisGap(boolean x, double x1, double y1, double w1, double h1, double x2, double y2, double w2, double h2) {
    // intervals in the current dimension of both rectangles
    double l1 = x ? x1 : y1, u1 = x ? x1 + w1 : y1 + h1;
    double l2 = x ? x2 : y2, u2 = x ? x2 + w2 : y2 + h2;
    // A negative result means r2 lies entirely before r1 on this axis, and a positive one means r2
    // lies entirely after it.
    return u2 < l1 ? u2 - l1 : // if negative then r1 is right to r2
      u1 < l2 ? l2 - u1 : 0;   // if positive then r1 is left to r2
  }

  /** Gets the X-coordinate of this M.
   * This method is a convenience for accessing the x-attribute.
   * @return the X-coordinate of this M.
   * @see y.I.M#getLocation()
   */
  public final double getX() {
    return x;
  }

  /** Gets the Y-coordinate of this M.
   * This method is a convenience for accessing the y-attribute.
   * @return the Y-coordinate of this M
   * @see y.I.M#getLocation()
   */
  public final double getY() {
    return y;
  }

  /**
   * Gets the location of the upper left corner of this M.
   * @return the location of the upper left corner of this M.
   */
  public final O getLocation() {
    // The location is created on first use. The coordinates are final, so if two threads race
    // here, each builds an equal point.
    if(location == null) {
      location = new O(x, y);
    }
    return location;
  }

  /** Gets the bounds of this M.
   * @return this M itself.
   */
  public M ā() {
    return this;
  }

  /**
   * Checks whether the specified point is located within the
   * bounds of this M.
   * <b>Note:</b> The right and bottom borders of the M are excluded.
   * @param px the X-coordinate of the point to check.
   * @param py the Y-coordinate of the point to check.
   * @return <code>true</code> if the point lies within this
   * rectangle's boundaries; otherwise, <code>false</code>.
   */
  public boolean contains(double px, double py) {
    // Uses the half-open test, so a point on the right or bottom edge is not contained.
    return containsPoint(x, y, ʴ, ʳ, px, py, false);
  }

  /**
   * Checks whether the specified point is located within the
   * bounds of the given rectangle.
   * <b>Note:</b> The right and bottom borders of the rectangle are excluded.
   * @param rx the X-coordinate of the upper left corner of the rectangle
   * @param ry the Y-coordinate of the upper left corner of the rectangle
   * @param rw the width of the rectangle
   * @param rh the height of the rectangle
   * @param px the X-coordinate of the point to check.
   * @param py the Y-coordinate of the point to check.
   * @return <code>true</code> if the point lies within the rectangles
   * boundaries; otherwise, <code>false</code>.
   */
  public static boolean containsPoint(double rx, double ry, double rw, double rh, double px, double py)
  {
    return containsPoint(rx, ry, rw, rh, px, py, false);
  }

  /**
   * Checks whether the specified point is located within the
   * bounds of the given rectangle.
   * Depending on an additional flag the point can be tested to lie inside
   * the closed or the open interval.
   * @param rx the X-coordinate of the upper left corner of the rectangle
   * @param ry the Y-coordinate of the upper left corner of the rectangle
   * @param rw the width of the rectangle
   * @param rh the height of the rectangle
   * @param px the X-coordinate of the point to check.
   * @param py the Y-coordinate of the point to check.
   * @param closed if <code>true</code> then the point will be tested
   * against the closed boundaries of the rectangle, i.e., including
   * <code>ry+rh</code> and <code>rx+rw</code>.
   * If <code>false</code> then these values will be excluded.
   * @return <code>true</code> if the point lies within the rectangles
   * boundaries; otherwise, <code>false</code>.
   */
  public static boolean containsPoint(final double rx, final double ry, final double rw, final double rh,
      final double px, final double py, final boolean closed)
  {
    // Each bound is tested as an offset from the corner (px - rx against rw), and only the far
    // edges depend on closed. The left and top edges are always included.
    return closed ?

        px >= rx && px - rx <= rw && py >= ry && py - ry <= rh  :
      px >= rx && px - rx < rw && py >= ry && py - ry < rh ;
  }

  /**
   * Checks whether the specified point is located within the
   * bounds of this M.
   * <b>Note:</b> The right and bottom borders of the M are excluded.
   * @param point the point to check.
   * @return <code>true</code> if the point lies within this
   * rectangle's boundaries; otherwise, <code>false</code>.
   */
  public boolean contains(O point) {
    return contains(point.x, point.y);
  }

  /**
   * Checks whether the specified rectangle is located within the
   * bounds of this M.
   * @param rx the X-coordinate of the upper left corner of the rectangle
   * @param ry the Y-coordinate of the upper left corner of the rectangle
   * @param rw the width of the rectangle
   * @param rh the height of the rectangle
   * @return <code>true</code> if the specified rectangle lies within
   * this rectangle's boundaries; otherwise, <code>false</code>.
   * @see y.I.M#containsRectangle(y.I.M)
   */
  public boolean contains(double rx, double ry, double rw, double rh) {
    // The far corner is checked with the same half-open rule as a single point. A child that
    // reaches exactly to this rectangle's right or bottom edge is therefore reported as not
    // contained.
    return contains(rx, ry) && contains(rx + rw, ry + rh);
  }

  /**
   * Checks whether the specified rectangle is located within the
   * bounds of this M.
   * @param child the rectangle to check.
   * @return <code>true</code> if the specified rectangle lies within
   * this rectangle's boundaries; otherwise, <code>false</code>.
   * @see y.I.M#contains(double, double, double, double)
   */
  public boolean containsRectangle(M child) {
    return contains(child.x, child.y, child.ʴ, child.ʳ);
  }

  /**
   * Gets the X-coordinate of the upper left corner.
   */
  public final double ǁ() {
    return x;
  }

  /**
   * Gets the Y-coordinate of the upper left corner.
   */
  public final double ǂ() {
    return y;
  }

  /**
   * Gets the upper left corner, like {@link #getLocation()}.
   */
  public final O ǃ() {
    return getLocation();
  }

  /**
   * Checks whether the point lies within this rectangle, like {@link #contains(O)}.
   */
  public boolean ą(O point) {
    return contains(point);
  }

  /**
   * Checks whether the given rectangle lies within this rectangle, like
   * {@link #containsRectangle(M)}.
   */
  public boolean Ĉ(M child) {
    return containsRectangle(child);
  }

  /**
   * Returns the euclidean distance to the given rectangle, like {@link #euclideanDistance(M)}.
   */
  public double Ć(M r) {
    return euclideanDistance(r);
  }

  /**
   * Returns the Manhattan distance to the given rectangle, like {@link #manhattanDistance(M)}.
   */
  public double ć(M r) {
    return manhattanDistance(r);
  }

  /**
   * Checks whether the given rectangle lies within this rectangle, like
   * {@link #contains(double, double, double, double)}.
   */
  public boolean ā(double rx, double ry, double rw, double rh) {
    return contains(rx, ry, rw, rh);
  }

  /**
   * Checks whether the point lies within the given rectangle, in the closed or the open interval,
   * like {@link #containsPoint(double, double, double, double, double, double, boolean)}.
   */
  public static boolean ā(double rx, double ry, double rw, double rh, double px, double py, boolean closed) {
    return containsPoint(rx, ry, rw, rh, px, py, closed);
  }

  /**
   * Checks if the two rectangles intersect, like {@link #intersects(M, M)}.
   */
  public static boolean Ă(M r, M other) {
    return intersects(r, other);
  }

  /**
   * Checks if the two rectangles intersect.
   */
  public static boolean intersects(M r, M other) {
    return intersects(r.x, r.y, r.ʴ, r.ʳ, other.x, other.y, other.ʴ, other.ʳ);
  }

  /**
   * Checks if the two rectangles intersect.
   */
  private static boolean intersects(double rx, double ry, double rw, double rh, double px, double py, double pw, double ph) {
    // Strict comparisons mean rectangles that share only an edge or a corner do not intersect.
    return (rx + rw) > px && (ry + rh) > py && rx < (px + pw) && ry < (py + ph);
  }

  /**
   * Returns string representation of this rectangle.
   * Note that the x- and y-coordinate of the corners of
   * the rectangle are represented by x and y.
   * @return a string representation of this rectangle.
   */
  public String toString() {
    return new StringBuffer().append("[").append(x).append(',').append(y).append(',').append(ʴ).append(',')
      .append(ʳ).append(']').toString();
  }

  /**
   * Returns hash code of this rectangle.
   * @return the hash code of this rectangle.
   */
  public int hashCode() {
    // Folds both coordinates into one long, then mixes in the size hash from K, shifted so that it
    // does not cancel against the location bits.
    long bits = Double.doubleToLongBits(x) >> 1 ^ Double.doubleToLongBits(y);
    return super.hashCode()<<1 ^ (int)(bits ^ ( bits >> 32 ));
  }

  /**
   * Checks whether the given object is equal to this rectangle.
   * @param obj the object to check.
   * @return <code>true</code> if the given object is equal; 
   * otherwise, <code>false</code>.
   */
  public boolean equals(Object obj)
  {
    if (this == obj) {
      return true;
    } else if (!(obj instanceof M)) {
      return false;
    } else {
      M r = (M) obj;
      // Coordinates and size are compared with exact double equality, with no tolerance.
      return r.x == x && r.y == y && r.ʴ == ʴ && r.ʳ == ʳ;
    }
  }

  /**
   * Compares this rectangle with another object for order.
   * Returns a negative integer, zero, or a positive integer
   * as this rectangle is less than, equal to, or greater than
   * the specified object.
   * Note that the x- and y-coordinate of the corners of
   * the rectangle are denoted by x and y.
   * The following holds:
   * <ul>
   * <li>(r1 &lt; r2) iff (r1.x &lt; r2.x) or (r1.x==r2.x and r1.y &lt; r2.y)</li>
   * <li>(r1 == r2) iff (all other attributes are equal)</li>
   * </ul>
   * @param obj the reference object with which to compare.
   * @return a negative integer, zero, or a positive integer
   * as this rectangle is less than, equal to, or greater than
   * the specified object.
   */
  public int compareTo(Object obj)
  {
    // Throws ClassCastException when obj is not an M.
    M r = (M)obj;
    if (x < r.x) {
      return -1;
    } else if (x > r.x) {
      return 1;
    } else if (y < r.y) {
      return -1;
    } else if (y > r.y) {
      return 1;
    } else {
      // When the corners are equal, the order falls back to the ordering defined by K.
      return super.compareTo(obj);
    }
  }

}
