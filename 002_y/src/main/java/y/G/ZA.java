/*
 * Holds static geometry helpers for an mA and cannot be instantiated. The bounding box methods all
 * end in the six-argument ā. That method grows one Rectangle2D.Double through add, with width -1
 * marking an empty box. The clipping helpers trim an edge path at its end boxes, using border to
 * find each crossing point by bisection.
 */
package y.G;

import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.List;

import y.A.F;
import y.A.J;
import y.A.V;
import y.A.X;
import y.I.M;
import y.I.O;
import y.I.R;

/**
 * Helpers that work on the geometry of an {@link mA}: bounding boxes, resetting and reversing
 * edge paths, moving nodes, and clipping paths at node boxes.
 */
public class ZA {
  private ZA() {
  }

  /**
   * Returns the helper that adds, removes and creates the labels of the given graph.
   *
   * @throws IllegalArgumentException if the graph does not let layout algorithms change its labels
   */
  public static Y Ă(mA graph) {
    // A null label helper means labels can't be changed, so this fails at once with
    // IllegalArgumentException.
    final Y labels = graph.ħ();
    if (labels == null) {
      throw new IllegalArgumentException("The graph does not support changing its labels: " + graph);
    }
    return labels;
  }

  /** Returns the smallest rectangle holding the boxes of the given nodes; empty (width -1) for none. */
  public static Rectangle2D ā(mA graph, F nodes) {
    return ā(graph, nodes, null, false);
  }

  /** Returns the smallest rectangle holding the given nodes and all points of the given edges. */
  public static Rectangle2D ā(mA graph, F nodes, X edges) {
    return ā(graph, nodes, edges, false);
  }

  /**
   * Returns the smallest rectangle holding the given nodes and all points of the given edges, and
   * with <code>withLabels</code> also the labels of these nodes and edges. The rectangle is empty
   * (width and height -1) when there is nothing to hold.
   */
  public static Rectangle2D ā(mA graph, F nodes, X edges, boolean withLabels) {
    return ā(graph, nodes, edges, withLabels, withLabels, false);
  }

  /**
   * Returns the smallest rectangle holding the given nodes (with <code>withHalos</code> their
   * boxes enlarged by their halos, see {@link nA}) and all points of the given edges, optionally
   * with the labels of these nodes and of these edges. The rectangle is empty (width and height
   * -1) when there is nothing to hold.
   */
  public static Rectangle2D ā(mA graph, F nodes, X edges, boolean withNodeLabels,
      boolean withEdgeLabels, boolean withHalos) {
    // A negative width and height mark the rectangle as empty. The first add then replaces it
    // instead of taking a union with a dummy origin.
    Rectangle2D.Double result = new Rectangle2D.Double(0, 0, -1, -1);
    // The node cursor is rewound and then run to its end, so callers get it back exhausted.
    for (nodes.ą(); nodes.ă(); nodes.Ă()) {
      V v = nodes.ĉ();
      if (withHalos) {
        // With halos the box comes from nA.ā rather than from the node box itself.
        add(result, nA.ā(graph, v));
      } else {
        GA l = graph.Ę(v);
        add(result, l.getX(), l.getY(), l.getWidth(), l.getHeight());
      }
      if (withNodeLabels) {
        x[] labels = graph.ė(v);
        for (int i = 0; i < labels.length; i++) {
          // Label boxes may be rotated, so the upright rectangle around each one is added.
          add(result, labels[i].getOrientedBox().ā());
        }
      }
    }
    if (edges != null) {
      for (edges.ą(); edges.ă(); edges.Ă()) {
        J e = edges.ċ();
        // Each point is added with zero size. A node at (0, 0) sized 10 by 10 plus an edge point
        // (20, 5) gives the rectangle (0, 0, 20, 10).
        for (java.util.Iterator it = graph.č(e).iterator(); it.hasNext();) {
          O p = (O) it.next();
          add(result, p.x, p.y, 0, 0);
        }
        if (withEdgeLabels) {
          J_2[] labels = graph.Ď(e);
          for (int i = 0; i < labels.length; i++) {
            add(result, labels[i].getOrientedBox().ā());
          }
        }
      }
    }
    return result;
  }

  private static void add(Rectangle2D.Double r, M box) {
    add(r, box.x, box.y, box.ʴ, box.ʳ);
  }

  private static void add(Rectangle2D.Double r, double x, double y, double w, double h) {
    // Once the first item has set a width and height of at least 0, later items are joined by
    // adding both of their corners.
    if (r.width < 0 || r.height < 0) {
      r.setRect(x, y, w, h);
    } else {
      r.add(x, y);
      r.add(x + w, y + h);
    }
  }

  /**
   * Reverses the geometry of an edge whose direction was turned around: the control points run in
   * the opposite order, and the source and target end points change places.
   */
  public static void ā(T_2 layout) {
    // The points are copied out first because clearPoints drops them before they are added back in
    // reverse.
    int n = layout.pointCount();
    O[] points = new O[n];
    for (int i = 0; i < n; i++) {
      points[i] = layout.getPoint(i);
    }
    layout.clearPoints();
    for (int i = n - 1; i >= 0; i--) {
      layout.addPoint(points[i].x, points[i].y);
    }
    O source = layout.getSourcePoint();
    // The old source point is kept in a local, since the first setter overwrites it.
    layout.setSourcePoint(layout.getTargetPoint());
    layout.setTargetPoint(source);
  }

  /**
   * Gives the nodes and edges of the graph the geometry the layout holds for them: node boxes,
   * control points and end points. Nodes and edges the layout has no geometry for keep theirs.
   */
  public static void ā(mA graph, y.G.X layout) {
    for (F nodes = graph.Ď(); nodes.ă(); nodes.Ă()) {
      V v = nodes.ĉ();
      // A null box means the layout holds nothing for this node, so its current geometry stays.
      GA box = layout.ć(v);
      if (box != null) {
        GA target = graph.Ę(v);
        target.setSize(box.getWidth(), box.getHeight());
        target.setLocation(box.getX(), box.getY());
      }
    }
    for (X edges = graph.ą(); edges.ă(); edges.Ă()) {
      J e = edges.ċ();
      T_2 path = layout.Ċ(e);
      if (path != null) {
        T_2 target = graph.Ē(e);
        target.clearPoints();
        // The control points are copied one by one into the cleared target path; the end points
        // follow afterwards.
        for (int i = 0; i < path.pointCount(); i++) {
          O p = path.getPoint(i);
          target.addPoint(p.x, p.y);
        }
        target.setSourcePoint(path.getSourcePoint());
        target.setTargetPoint(path.getTargetPoint());
      }
    }
  }

  /** Resets the path of the edge: no control points, both end points at the node centers. */
  public static void ă(mA graph, J e) {
    T_2 l = graph.Ē(e);
    l.clearPoints();
    l.setSourcePoint(O.ORIGIN);
    l.setTargetPoint(O.ORIGIN);
  }

  /**
   * Resets the path of the edge like {@link #ă(mA, J)}; with <code>keepBends</code> only the end
   * points are moved to the node centers.
   */
  public static void ā(mA graph, J e, boolean keepBends) {
    if (keepBends) {
      T_2 l = graph.Ē(e);
      l.setSourcePoint(O.ORIGIN);
      l.setTargetPoint(O.ORIGIN);
    } else {
      ă(graph, e);
    }
  }

  /** Returns whether the box is not a valid label box: a negative or undefined size or position. */
  public static boolean Ă(y.I.N box) {
    // A comparison with NaN is false, so !(w >= 0) also catches a NaN width or height, not only
    // negative ones.
    return !(box.getWidth() >= 0) || !(box.getHeight() >= 0) || Double.isNaN(box.getAnchorX()) || Double.isNaN(box.getAnchorY())
        || Double.isNaN(box.getUpX()) || Double.isNaN(box.getUpY());
  }

  /** Resets the paths of all edges of the graph. */
  public static void Ć(mA graph) {
    for (X it = graph.ą(); it.ă(); it.Ă()) {
      ă(graph, it.ċ());
    }
  }

  /** Moves the end points of all edges to the centers of their nodes; control points stay. */
  public static void Ĉ(mA graph) {
    for (X it = graph.ą(); it.ă(); it.Ă()) {
      T_2 l = graph.Ē(it.ċ());
      l.setSourcePoint(O.ORIGIN);
      l.setTargetPoint(O.ORIGIN);
    }
  }

  /**
   * Moves the given nodes by the given offsets, together with the control points of the edges
   * whose both ends are moved.
   */
  public static void Ă(mA graph, F nodes, double dx, double dy) {
    // The set records which nodes were moved, so edges can be tested for having both ends moved.
    java.util.Set moved = new java.util.HashSet();
    for (nodes.ą(); nodes.ă(); nodes.Ă()) {
      V v = nodes.ĉ();
      graph.ă(v, dx, dy);
      moved.add(v);
    }
    for (X it = graph.ą(); it.ă(); it.Ă()) {
      J e = it.ċ();
      // Only an edge with both ends moved has its control points shifted. An edge with one end
      // moved keeps its points, and end points are never changed here.
      if (moved.contains(e.source()) && moved.contains(e.target())) {
        T_2 l = graph.Ē(e);
        for (int i = 0; i < l.pointCount(); i++) {
          O p = l.getPoint(i);
          l.setPoint(i, p.x + dx, p.y + dy);
        }
      }
    }
  }

  /**
   * Clips the path of the edge at the boxes of its two end nodes, see {@link #ā(R, M, M)}; an
   * empty result leaves the path as it is.
   */
  public static void Ą(mA graph, J e) {
    // An empty clip result is not written back, so a path that never leaves the two boxes keeps
    // its old geometry.
    R path = ā(graph.ĕ(e), graph.Ď(e.source()), graph.Ď(e.target()));
    if (path.Ċ() > 0) {
      graph.ā(e, path);
    }
  }

  /**
   * Clips the path at the two boxes: the part inside the source box and the part inside the
   * target box are cut off, and the path starts and ends where it crosses the box borders. The
   * result is empty when the path never leaves the boxes.
   */
  public static R ā(R path, M sourceBox, M targetBox) {
    O[] points = path.toArray();
    int first = 0;
    // points[0] itself is never tested. first moves on while the next point still lies in the
    // source box, so it ends at the last point before the path leaves that box.
    while (first < points.length - 1 && sourceBox.contains(points[first + 1])) {
      first++;
    }
    int last = points.length - 1;
    while (last > first && targetBox.contains(points[last - 1])) {
      last--;
    }
    // Fewer than two points, or ranges that meet, leave no part outside both boxes. Take A and B
    // in the source box, C between the boxes and D in the target box: first is 1 and last is 3.
    if (points.length < 2 || last <= first) {
      return new R();
    }
    List result = new ArrayList();
    // In that example the result is the source border on C to B, then C, then the target border on
    // C to D.
    result.add(border(sourceBox, points[first + 1], points[first]));
    for (int i = first + 1; i < last; i++) {
      result.add(points[i]);
    }
    result.add(border(targetBox, points[last - 1], points[last]));
    return new R(result);
  }

  /**
   * Returns the point where the segment from the outside point to the inside point crosses the
   * border of the box; the inside point itself when the outside point is inside too.
   */
  private static O border(M box, O outside, O inside) {
    // The bisection needs one end outside and one end inside; otherwise the inside point is
    // returned unchanged.
    if (box.contains(outside) || !box.contains(inside)) {
      return inside;
    }
    double lo = 0;
    double hi = 1;
    // Fifty halvings shrink the search interval to 2^-50 of the segment. hi always stays at a
    // point inside the box.
    for (int i = 0; i < 50; i++) {
      double mid = (lo + hi) / 2;
      O p = new O(outside.x + (inside.x - outside.x) * mid, outside.y + (inside.y - outside.y) * mid);
      if (box.contains(p)) {
        hi = mid;
      } else {
        lo = mid;
      }
    }
    // The point is built at hi rather than mid, so the returned point lies in the box.
    return new O(outside.x + (inside.x - outside.x) * hi, outside.y + (inside.y - outside.y) * hi);
  }
}
