package y.I;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The Delaunay triangulation of points: no point lies inside the circumcircle of a triangle.
 * Computed by inserting the points one by one into a triangulation that starts with a triangle
 * around all of them (Bowyer-Watson).
 */
public final class D_2 {
  private D_2() {
  }

  /**
   * Adds the edges of the Delaunay triangulation of the points of the nodes to the graph. Each
   * edge of the triangulation is added in both directions, and the map of counterparts receives
   * for each of the two edges the other one. Nodes without a point, and nodes whose point another
   * node has already, get no edges.
   *
   * @param graph the graph whose nodes are triangulated
   * @param pointData the point ({@link O}) of each node
   * @param counterparts receives for each new edge the edge in the other direction
   */
  public static void Ă(y.A.E graph, y.A.L pointData, y.A.O counterparts) {
    List nodes = new ArrayList();
    List points = new ArrayList();
    Set seen = new HashSet();
    for (y.A.F it = graph.Ď(); it.ă(); it.Ă()) {
      Object p = pointData.Ą(it.ĉ());
      if (p instanceof O) {
        O point = (O) p;
        // Points are keyed by their coordinates as text, so a second node at the same place is
        // skipped. Equal points would make zero-area triangles.
        if (seen.add(point.ā() + "," + point.Ă())) {
          nodes.add(it.ĉ());
          points.add(point);
        }
      }
    }
    int n = points.size();
    // With fewer than two distinct points there is no edge.
    if (n < 2) {
      return;
    }
    // Three extra slots, n to n + 2, hold the corners of the enclosing triangle.
    double[] x = new double[n + 3];
    double[] y = new double[n + 3];
    double minX = Double.MAX_VALUE;
    double minY = Double.MAX_VALUE;
    double maxX = -Double.MAX_VALUE;
    double maxY = -Double.MAX_VALUE;
    for (int i = 0; i < n; i++) {
      x[i] = ((O) points.get(i)).ā();
      y[i] = ((O) points.get(i)).Ă();
      minX = Math.min(minX, x[i]);
      minY = Math.min(minY, y[i]);
      maxX = Math.max(maxX, x[i]);
      maxY = Math.max(maxY, y[i]);
    }
    // a triangle far around all points
    double size = Math.max(1.0, Math.max(maxX - minX, maxY - minY)) * 1000.0;
    double cx = (minX + maxX) * 0.5;
    double cy = (minY + maxY) * 0.5;
    x[n] = cx - size;
    y[n] = cy - size;
    x[n + 1] = cx + size;
    y[n + 1] = cy - size;
    x[n + 2] = cx;
    y[n + 2] = cy + size;

    List triangles = new ArrayList();
    triangles.add(new int[] {n, n + 1, n + 2});
    // Each new point removes the triangles whose circumcircle holds it and fills the hole with
    // triangles to it.
    for (int p = 0; p < n; p++) {
      List bad = new ArrayList();
      for (int t = 0; t < triangles.size(); t++) {
        int[] tri = (int[]) triangles.get(t);
        if (insideCircumcircle(x, y, tri, x[p], y[p])) {
          bad.add(tri);
        }
      }
      // the border of the hole: edges of exactly one bad triangle
      List border = new ArrayList();
      for (int b = 0; b < bad.size(); b++) {
        int[] tri = (int[]) bad.get(b);
        for (int k = 0; k < 3; k++) {
          int u = tri[k];
          int v = tri[(k + 1) % 3];
          boolean shared = false;
          // An edge shared by two bad triangles lies inside the hole and is not kept.
          for (int o = 0; o < bad.size() && !shared; o++) {
            if (o != b && hasEdge((int[]) bad.get(o), u, v)) {
              shared = true;
            }
          }
          if (!shared) {
            border.add(new int[] {u, v});
          }
        }
      }
      // int arrays compare by identity, so exactly the collected bad triangles are removed, even
      // if another triangle has the same corners.
      triangles.removeAll(bad);
      for (int b = 0; b < border.size(); b++) {
        int[] edge = (int[]) border.get(b);
        triangles.add(new int[] {edge[0], edge[1], p});
      }
    }

    Set done = new HashSet();
    for (int t = 0; t < triangles.size(); t++) {
      int[] tri = (int[]) triangles.get(t);
      for (int k = 0; k < 3; k++) {
        int u = Math.min(tri[k], tri[(k + 1) % 3]);
        int v = Math.max(tri[k], tri[(k + 1) % 3]);
        // Edges touching the enclosing triangle (index n or above) are dropped. For u < v < n the
        // key u*n + v is unique, e.g. n = 5, u = 1, v = 3 gives 8. long keeps it from overflowing.
        if (v >= n || !done.add(new Long((long) u * n + v))) {
          continue;
        }
        y.A.V a = (y.A.V) nodes.get(u);
        y.A.V b = (y.A.V) nodes.get(v);
        y.A.J forth = graph.ā(a, b);
        y.A.J back = graph.ā(b, a);
        counterparts.ā(forth, back);
        counterparts.ā(back, forth);
      }
    }
  }

  /**
   * Edges are undirected here: u, v and v, u both match.
   */
  private static boolean hasEdge(int[] tri, int u, int v) {
    for (int k = 0; k < 3; k++) {
      int a = tri[k];
      int b = tri[(k + 1) % 3];
      if ((a == u && b == v) || (a == v && b == u)) {
        return true;
      }
    }
    return false;
  }

  // whether the point lies strictly inside the circumcircle of the triangle
  private static boolean insideCircumcircle(double[] x, double[] y, int[] tri, double px, double py) {
    double ax = x[tri[0]];
    double ay = y[tri[0]];
    double bx = x[tri[1]];
    double by = y[tri[1]];
    double qx = x[tri[2]];
    double qy = y[tri[2]];
    // 0 exactly when the three corners are collinear in floating point.
    double d = 2.0 * (ax * (by - qy) + bx * (qy - ay) + qx * (ay - by));
    if (d == 0.0) {
      // a degenerate triangle has no circle; it is replaced as soon as possible
      return true;
    }
    double a2 = ax * ax + ay * ay;
    double b2 = bx * bx + by * by;
    double q2 = qx * qx + qy * qy;
    double ux = (a2 * (by - qy) + b2 * (qy - ay) + q2 * (ay - by)) / d;
    double uy = (a2 * (qx - bx) + b2 * (ax - qx) + q2 * (bx - ax)) / d;
    double r2 = (ax - ux) * (ax - ux) + (ay - uy) * (ay - uy);
    double dist2 = (px - ux) * (px - ux) + (py - uy) * (py - uy);
    // The factor 1 - 1e-12 treats a point on the circle up to rounding as outside. Four
    // co-circular points, e.g. the corners of a square, then do not keep removing each other's
    // triangles.
    return dist2 < r2 * (1.0 - 1e-12);
  }
}
