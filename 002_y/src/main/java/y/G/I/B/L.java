/*
 * Puts the copied graph's nodes on a circle. cycleOrder walks along the edges to get a sequence,
 * each node gets an arc of its diagonal plus the minimum distance, and the arcs laid end to end
 * make up the circumference that gives the radius.
 */
package y.G.I.B;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import y.G.mA;

/**
 * A stage that places the nodes of a cycle on a circle around the origin, in the order of the
 * cycle. The radius is chosen so that neighbouring nodes keep the minimum distance.
 */
class L extends i {
  /** The distance kept between neighbouring nodes of the circle. */
  private double minDistance;

  /**
   * Sets the distance kept between neighbouring nodes of the circle.
   */
  void setMinDistance(final double minDistance) {
    this.minDistance = minDistance;
  }

  protected void ā(final mA layoutDP) {
    // An empty graph has no first node for cycleOrder to start from, so the stage returns before
    // calling it.
    if (layoutDP.Ć() == 0) {
      return;
    }
    final List order = cycleOrder(layoutDP);

    // every node takes an arc of its diagonal plus the distance
    final double[] arcs = new double[order.size()];
    double circumference = 0.0D;
    for (int k = 0; k < arcs.length; k++) {
      arcs[k] = f.ā(layoutDP, (y.A.V) order.get(k)) + minDistance;
      circumference += arcs[k];
    }
    // E.g. two nodes with diagonal 50 and distance 30 give arcs of 80, a circumference of 160 and
    // a radius of about 25.5.
    final double radius = circumference / (2.0D * Math.PI);

    double at = 0.0D;
    for (int k = 0; k < arcs.length; k++) {
      // The angle of an arc's middle is its arc length divided by the radius, so the first node
      // sits half its arc from the positive x axis.
      final double angle = (at + arcs[k] / 2.0D) / radius;
      layoutDP.Ą((y.A.V) order.get(k), radius * Math.cos(angle), radius * Math.sin(angle));
      at += arcs[k];
    }
  }

  /**
   * Returns the nodes in the order met when walking along the edges from the first node; nodes not
   * reached that way follow in graph order.
   */
  private static List cycleOrder(final mA graph) {
    final List order = new ArrayList();
    final HashSet seen = new HashSet();
    // The walk starts at the first node in graph order.
    y.A.V current = graph.Ď().ĉ();
    while (current != null) {
      order.add(current);
      seen.add(current);
      y.A.V next = null;
      // The first edge to a node not yet seen sets the next step; the walk ends at a node whose
      // neighbours have all been seen.
      for (y.A.X eit = current.edges(); eit.ă() && next == null; eit.Ă()) {
        final y.A.V other = eit.ċ().opposite(current);
        if (!seen.contains(other)) {
          next = other;
        }
      }
      current = next;
    }
    // Appends the nodes the walk did not reach, so every node gets a place on the circle.
    for (y.A.F nit = graph.Ď(); nit.ă(); nit.Ă()) {
      if (!seen.contains(nit.ĉ())) {
        order.add(nit.ĉ());
      }
    }
    return order;
  }
}
