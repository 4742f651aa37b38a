/*
 * Ă() makes two passes over the nodes. The first finds the largest distance from the center. The
 * second collects the ring nodes with their angles and sums their diagonals as the arc length the
 * ring needs. The ring is then sorted by angle and the radius is fixed; unless findOnly is set,
 * each ring node is placed on the circle at its original angle. The ring and radius of the last
 * run stay available through the getters.
 */
package y.G.U;

import java.util.Comparator;
import java.util.HashMap;

import y.A.V;
import y.A.W;
import y.G.mA;
import y.I.O;

/**
 * Finds the ring of a drawing: the nodes that lie at its outside, ordered by their angle around the
 * center. A node is on the ring if it is marked in the map of {@link #setMarked(y.A.K)} or if its distance
 * from the center is at least the largest distance of any node minus the tolerance of
 * {@link #setTolerance(double)}. Unless only the ring is to be found ({@link #setFindOnly(boolean)}), the ring nodes are
 * then moved onto a circle around the center, each at its own angle.
 */
public class E implements y.G.y_2 {
  private O center = new O(0.0, 0.0);
  private y.A.K marked;
  private boolean automaticRadius = true;
  private double radius;
  private double tolerance;
  private boolean findOnly;
  private W ring = new W();
  private double usedRadius;

  /** Sets the center of the drawing; the origin by default. */
  public void setCenter(O center) {
    this.center = center;
  }

  /** Sets the map of the nodes that belong to the ring in any case, or null. */
  public void setMarked(y.A.K marked) {
    this.marked = marked;
  }

  /**
   * Sets whether the radius of the circle is chosen so that the ring nodes fit on it and no ring
   * node moves inwards; otherwise the radius of {@link #setRadius(double)} is used.
   */
  public void setAutomaticRadius(boolean automaticRadius) {
    this.automaticRadius = automaticRadius;
  }

  /** Sets the radius used when it is not chosen automatically. */
  public void setRadius(double radius) {
    this.radius = radius;
  }

  /** Sets how far inside the outermost node a node may lie and still belong to the ring. */
  public void setTolerance(double tolerance) {
    this.tolerance = tolerance;
  }

  /** Sets whether only the ring is found, without moving its nodes. */
  public void setFindOnly(boolean findOnly) {
    this.findOnly = findOnly;
  }

  /** Returns the ring nodes of the last run, ordered by their angle around the center. */
  public W getRing() {
    return ring;
  }

  /** Returns the radius of the circle of the last run. */
  public double getUsedRadius() {
    return usedRadius;
  }

  public boolean ā(mA graph) {
    return graph != null;
  }

  public void Ă(mA graph) {
    double maxDistance = 0.0;
    for (y.A.F it = graph.Ď(); it.ă(); it.Ă()) {
      // Starting at zero keeps the maximum non-negative; an empty graph leaves it at zero, the
      // ring empty and the automatic radius zero.
      maxDistance = Math.max(maxDistance, center.ā(graph.đ(it.ĉ())));
    }
    final HashMap angles = new HashMap();
    final W result = new W();
    double circumference = 0.0;
    for (y.A.F it = graph.Ď(); it.ă(); it.Ă()) {
      final V v = it.ĉ();
      final O p = graph.đ(v);
      // With tolerance zero, only nodes exactly at the largest distance qualify besides the marked
      // ones.
      if ((marked != null && marked.Ă(v)) || center.ā(p) >= maxDistance - tolerance) {
        result.add(v);
        // Angles from atan2 lie between -pi and pi, and the ring is sorted ascending in that
        // range.
        angles.put(v, new Double(Math.atan2(p.Ă() - center.Ă(), p.ā() - center.ā())));
        // Each ring node reserves its full diagonal along the circle. Example: four ring nodes of
        // 30 x 40 each have diagonal 50, which sums to 200 and needs a radius of at least 200 / (2
        // pi), about 31.8.
        circumference += Math.sqrt(graph.Ē(v) * graph.Ē(v) + graph.ę(v) * graph.ę(v));
      }
    }
    result.sort(new Comparator() {
      public int compare(Object a, Object b) {
        return ((Double) angles.get(a)).compareTo((Double) angles.get(b));
      }
    });
    ring = result;
    // Taking at least maxDistance keeps every ring node from moving inwards; a fixed radius can
    // move nodes either way.
    usedRadius = automaticRadius ? Math.max(maxDistance, circumference / (2.0 * Math.PI)) : radius;
    if (findOnly) {
      return;
    }
    for (y.A.F it = ring.Ƙ(); it.ă(); it.Ă()) {
      final V v = it.ĉ();
      final double angle = ((Double) angles.get(v)).doubleValue();
      // Nodes keep their angle, so two ring nodes at the same angle land on the same point.
      graph.Ą(v, center.ā() + usedRadius * Math.cos(angle), center.Ă() + usedRadius * Math.sin(angle));
    }
  }
}
