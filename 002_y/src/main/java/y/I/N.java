/*
 * Stores a possibly rotated rectangle as an anchor, a width, a height and a unit up vector. It
 * answers containment, intersection, corner and bounds queries by projecting points onto two axes,
 * the width axis (-upY, upX) and the up axis. Every way of setting the up vector goes through
 * Ĉ(double, double) or copies another box, so the vector always has length 1 and the projections
 * are true distances. Moves change only the anchor, while ċ and Đ keep the anchor fixed, so
 * resizing or turning shifts the center.
 */
package y.I;

/**
 * A rectangle that may be rotated. It is given by its anchor point, its size and its up vector
 * (of length 1): the anchor is the corner from which the width runs along the direction that is
 * the up vector turned by a right angle, and the height runs along the up vector. For the up
 * vector (0, -1) the box is not rotated and the anchor is its lower left corner.
 */
public class N implements F {
  private double anchorX;
  private double anchorY;
  private double width;
  private double height;
  private double upX;
  private double upY;

  /** Creates an unrotated box of size 0 anchored at the origin. */
  public N() {
    this(0, 0, 0, 0, 0, -1);
  }

  /** Creates a box with the given anchor, size and up vector; the up vector is normalized. */
  public N(double anchorX, double anchorY, double width, double height, double upX, double upY) {
    this.anchorX = anchorX;
    this.anchorY = anchorY;
    this.width = width;
    this.height = height;
    Ĉ(upX, upY);
  }

  /** Creates an unrotated box at the position and with the size of the given rectangle. */
  public N(double x, double y, double width, double height) {
    // The anchor is the lower left corner at y + height: N(0, 0, 10, 5) gets anchor (0, 5) and
    // corners (0, 5), (10, 5), (10, 0) and (0, 0).
    this(x, y + height, width, height, 0, -1);
  }

  /** Creates a box with the given anchor, size and up vector. */
  public N(O anchor, K size, H up) {
    this(anchor.x, anchor.y, size.ʴ, size.ʳ, up.ā(), up.Ă());
  }

  /** Creates an unrotated box with the given anchor (its lower left corner) and size. */
  public N(O anchor, K size) {
    this(anchor.x, anchor.y, size.ʴ, size.ʳ, 0, -1);
  }

  /** Creates a copy of the given box. */
  public N(N other) {
    this(other.anchorX, other.anchorY, other.width, other.height, other.upX, other.upY);
  }

  /** Creates an unrotated box covering the given rectangle. */
  public N(M rect) {
    this(rect.x, rect.y, rect.ʴ, rect.ʳ);
  }

  /** Takes over the anchor, size and up vector of the given box. */
  public void ă(N other) {
    this.anchorX = other.anchorX;
    this.anchorY = other.anchorY;
    this.width = other.width;
    this.height = other.height;
    this.upX = other.upX;
    this.upY = other.upY;
  }

  /** Returns the x coordinate of the anchor. */
  public double getAnchorX() {
    return anchorX;
  }

  /** Returns the y coordinate of the anchor. */
  public double getAnchorY() {
    return anchorY;
  }

  /** Returns the width. */
  public double getWidth() {
    return width;
  }

  /** Returns the height. */
  public double getHeight() {
    return height;
  }

  /** Returns the x component of the up vector. */
  public double getUpX() {
    return upX;
  }

  /** Returns the y component of the up vector. */
  public double getUpY() {
    return upY;
  }

  /** Returns the size. */
  public K ǎ() {
    return new K(width, height);
  }

  /** Returns the center. */
  public O ǒ() {
    // The width runs along (-upY, upX), the height along the up vector.
    double cx = anchorX + 0.5 * width * (-upY) + 0.5 * height * upX;
    // For N(0, 0, 10, 5) this gives cx 0 + 5 = 5 and cy 5 - 2.5 = 2.5.
    double cy = anchorY + 0.5 * width * upX + 0.5 * height * upY;
    return new O(cx, cy);
  }

  /** Moves the anchor to the given point. */
  public void ĉ(double x, double y) {
    anchorX = x;
    anchorY = y;
  }

  /** Returns a copy of this box moved by the given offsets. */
  public N Č(double dx, double dy) {
    // Only the copy is moved, so this box keeps its anchor.
    N moved = new N(this);
    moved.ą(dx, dy);
    return moved;
  }

  /** Moves the box by the given offsets. */
  public void ą(double dx, double dy) {
    anchorX += dx;
    anchorY += dy;
  }

  /** Moves the box so that its center is at the given point. */
  public void Ą(double x, double y) {
    // Only the anchor shifts, by the gap between the current center and the target, so size and
    // rotation stay unchanged.
    O c = ǒ();
    ą(x - c.x, y - c.y);
  }

  /** Moves the box so that its center is at the given point. */
  public void Ĉ(O center) {
    Ą(center.x, center.y);
  }

  /** Gives the box a new size, keeping its anchor. */
  public void ċ(double width, double height) {
    this.width = width;
    this.height = height;
  }

  /** Sets the up vector; it is normalized, and the zero vector leaves the box unrotated. */
  public void Ĉ(double upX, double upY) {
    // Example: (3, 4) becomes (0.6, 0.8), while (0, 0) gives the unrotated (0, -1) instead of a
    // division by zero.
    double len = Math.sqrt(upX * upX + upY * upY);
    if (len > 0) {
      this.upX = upX / len;
      this.upY = upY / len;
    } else {
      this.upX = 0;
      this.upY = -1;
    }
  }

  /**
   * Turns the box, keeping its anchor, so that its up vector makes the given angle in radians
   * with the unrotated up vector (0, -1).
   */
  public void Đ(double angle) {
    // An angle of 0 gives (0, -1); pi/2 gives (1, 0), so the up vector then points along positive
    // x and the width along positive y.
    Ĉ(Math.sin(angle), -Math.cos(angle));
  }

  /**
   * Returns the angle in radians between the up vector and the unrotated up vector (0, -1), as
   * set by {@link #Đ(double)}; the result lies in (-pi, pi].
   */
  public double Ǉ() {
    // This inverts Đ: for the up vector (1, 0), atan2(1, 0) is pi/2.
    return Math.atan2(upX, -upY);
  }

  /** Returns the four corners of the box, starting at the anchor and going along the width first. */
  public static O[] Ą(N box) {
    return box.corners();
  }

  /**
   * Returns whether the point lies within the box grown by <code>eps</code> on every side.
   */
  public static boolean ā(N box, O p, double eps) {
    double dx = p.x - box.anchorX;
    double dy = p.y - box.anchorY;
    // along and up are the point's coordinates in the box frame, where the grown box is [-eps,
    // width + eps] by [-eps, height + eps].
    double along = dx * (-box.upY) + dy * box.upX;
    double up = dx * box.upX + dy * box.upY;
    return along >= -eps && along <= box.width + eps && up >= -eps && up <= box.height + eps;
  }

  /**
   * Returns whether the segment from p1 to p2 meets the box grown by <code>eps</code> on every
   * side.
   */
  public static boolean ā(N box, O p1, O p2, double eps) {
    // An end point inside ends the test early; otherwise the segment is clipped against both slabs
    // of the box frame.
    if (ā(box, p1, eps) || ā(box, p2, eps)) {
      return true;
    }
    // In box coordinates the box is the rectangle [-eps, w + eps] x [-eps, h + eps].
    double[] a = box.local(p1);
    double[] b = box.local(p2);
    double t0 = 0;
    double t1 = 1;
    double[] d = {b[0] - a[0], b[1] - a[1]};
    double[] lo = {-eps, -eps};
    double[] hi = {box.width + eps, box.height + eps};
    for (int i = 0; i < 2; i++) {
      // A segment parallel to this axis meets the slab only if its constant coordinate lies inside
      // the slab.
      if (d[i] == 0) {
        if (a[i] < lo[i] || a[i] > hi[i]) {
          return false;
        }
      } else {
        // u and v are where the segment crosses the slab borders, and [t0, t1] shrinks to the part
        // of [0, 1] inside both slabs. Example: box N(0, 0, 10, 5), eps 0 and segment (-5, 2) to
        // (15, 2) give local ends (-5, 3) and (15, 3), so u is 0.25 and v is 0.75, and the result
        // is true.
        double u = (lo[i] - a[i]) / d[i];
        double v = (hi[i] - a[i]) / d[i];
        t0 = Math.max(t0, Math.min(u, v));
        t1 = Math.min(t1, Math.max(u, v));
      }
    }
    return t0 <= t1;
  }

  /** Returns whether the line segment meets the box grown by <code>eps</code> on every side. */
  public static boolean Ă(N box, I segment, double eps) {
    return ā(box, segment.getSource(), segment.getTarget(), eps);
  }

  /** Returns whether the rectangle and the box grown by <code>eps</code> on every side meet. */
  public static boolean ā(N box, M rect, double eps) {
    // The x, y, ʴ and ʳ fields of M go to Rectangle2D.Double as x, y, width and height.
    return ā(box, new java.awt.geom.Rectangle2D.Double(rect.x, rect.y, rect.ʴ, rect.ʳ), eps);
  }

  /** Returns whether the rectangle and the box grown by <code>eps</code> on every side meet. */
  public static boolean ā(N box, java.awt.geom.Rectangle2D rect, double eps) {
    O[] r = {new O(rect.getMinX(), rect.getMinY()), new O(rect.getMaxX(), rect.getMinY()),
        new O(rect.getMaxX(), rect.getMaxY()), new O(rect.getMinX(), rect.getMaxY())};
    for (int i = 0; i < 4; i++) {
      // Each border of the rectangle is tested as a segment, and the modulo closes the last border
      // back to the first corner.
      if (ā(box, r[i], r[(i + 1) % 4], eps)) {
        return true;
      }
    }
    // No border of the rectangle meets the box, so the box is inside the rectangle or apart.
    O c = box.ǒ();
    return rect.contains(c.x, c.y);
  }

  /** Returns the coordinates of the point along the width and the up direction, from the anchor. */
  private double[] local(O p) {
    double dx = p.x - anchorX;
    double dy = p.y - anchorY;
    return new double[] {dx * (-upY) + dy * upX, dx * upX + dy * upY};
  }

  /** Returns the four corners, starting at the anchor and going along the width first. */
  private O[] corners() {
    // wx and wy span the width along (-upY, upX), and hx and hy span the height along the up
    // vector; the corners go anchor, anchor + w, anchor + w + h, anchor + h.
    double wx = -upY * width;
    double wy = upX * width;
    double hx = upX * height;
    double hy = upY * height;
    return new O[] {
        new O(anchorX, anchorY),
        new O(anchorX + wx, anchorY + wy),
        new O(anchorX + wx + hx, anchorY + wy + hy),
        new O(anchorX + hx, anchorY + hy)};
  }

  /** Returns the smallest unrotated rectangle that holds this box. */
  public M ā() {
    // Example: N(0, 0, 10, 5, 1, 0) has corners (0, 0), (0, 10), (5, 10) and (5, 0), so the result
    // is built from 0, 0, 5 and 10.
    O[] c = corners();
    double minX = c[0].x;
    double minY = c[0].y;
    double maxX = minX;
    double maxY = minY;
    for (int i = 1; i < c.length; i++) {
      minX = Math.min(minX, c[i].x);
      minY = Math.min(minY, c[i].y);
      maxX = Math.max(maxX, c[i].x);
      maxY = Math.max(maxY, c[i].y);
    }
    return new M(minX, minY, maxX - minX, maxY - minY);
  }

  /** Returns whether the point lies within this box, borders included when <code>closed</code> is set. */
  public boolean Ă(double x, double y, boolean closed) {
    double[] l = local(new O(x, y));
    // closed decides whether border points count: for N(0, 0, 10, 5), the point (0, 0) has local
    // coordinates (0, 5) and is inside only when closed is set.
    if (closed) {
      return l[0] >= 0 && l[0] <= width && l[1] >= 0 && l[1] <= height;
    }
    return l[0] > 0 && l[0] < width && l[1] > 0 && l[1] < height;
  }

  /** Returns whether the point lies within this box (borders included). */
  public boolean ą(O p) {
    double dx = p.x - anchorX;
    double dy = p.y - anchorY;
    // coordinates of the point along the width and the up direction
    double along = dx * (-upY) + dy * upX;
    double up = dx * upX + dy * upY;
    return along >= 0 && along <= width && up >= 0 && up <= height;
  }

  /** Returns whether the given rectangle lies within this box. */
  public boolean Ĉ(M r) {
    // The box is convex, so the rectangle lies within it exactly when all four of its corners do,
    // borders counting as inside.
    return ą(new O(r.x, r.y)) && ą(new O(r.x + r.ʴ, r.y)) && ą(new O(r.x, r.y + r.ʳ))
        && ą(new O(r.x + r.ʴ, r.y + r.ʳ));
  }

  public String toString() {
    return "N[anchor=(" + anchorX + ", " + anchorY + "), size=" + width + "x" + height
        + ", up=(" + upX + ", " + upY + ")]";
  }
}
