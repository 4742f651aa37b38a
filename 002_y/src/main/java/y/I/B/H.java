package y.I.B;

/**
 * A polygon given by its corner points in exact homogeneous coordinates; when it is closed the
 * last corner is joined to the first one.
 */
class H {
  private final A_2[] corners;
  private final boolean closed;
  private final F kernel;

  H(A_2[] corners, boolean closed, F kernel) {
    this.corners = corners;
    this.closed = closed;
    this.kernel = kernel;
  }

  /**
   * Returns 1 if the point lies inside the polygon, 0 if it lies on its border and -1 if it lies
   * outside. An open polygon has no inside.
   */
  int ā(A_2 point) {
    int n = corners.length;
    // An open polygon lacks the edge from the last corner back to the first.
    int edges = closed ? n : n - 1;
    double px = kernel.ā(point);
    double py = kernel.ă(point);
    boolean inside = false;
    for (int i = 0; i < edges; i++) {
      A_2 a = corners[i];
      A_2 b = corners[(i + 1) % n];
      // The exact border test comes first, so a point on an edge is never decided by the rounded
      // crossing test.
      if (kernel.ā(a, b).ā(point)) {
        return 0;
      }
      double ax = kernel.ā(a);
      double ay = kernel.ă(a);
      double bx = kernel.ā(b);
      double by = kernel.ă(b);
      // Half-open test: an edge that meets the line only at one end counts on one side only, so a
      // corner on the line is counted once.
      if ((ay > py) != (by > py)) {
        // the edge crosses the horizontal line through the point; count crossings to its right
        int side = kernel.Ă(a, b, point);
        if (ay < by ? side > 0 : side < 0) {
          inside = !inside;
        }
      }
    }
    // Crossings are counted even when the polygon is open, but then only 0 or -1 can result.
    return closed && inside ? 1 : -1;
  }
}
