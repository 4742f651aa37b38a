/*
 * Lays out the copied graph in one row: a first pass sums the widths and gaps to get the row
 * width, and a second pass places each center half a width past the previous box plus the
 * distance.
 */
package y.G.I.B;

import y.G.mA;

/**
 * A stage that puts the nodes of a substructure in one row, in the order of the copied graph,
 * with at least the minimum distance between neighbouring node boxes, centered at the origin.
 */
class P extends i {
  /**
   * Key under which the copied graph may hold the labels of the edges that link the substructure
   * with the rest of the graph.
   */
  static final Object Ė = "y.G.I.B.P.EDGE_LABELS";

  private double distance;

  /**
   * Sets the minimum distance between neighbouring node boxes.
   */
  void setDistance(final double distance) {
    this.distance = distance;
  }

  protected void ā(final mA layoutDP) {
    // Starting at minus one distance leaves n − 1 gaps for n nodes; e.g. widths 20 and 40 with
    // distance 10 give 70, so the centers go to −25 and 15.
    double width = -distance;
    for (y.A.F nit = layoutDP.Ď(); nit.ă(); nit.Ă()) {
      width += layoutDP.Ē(nit.ĉ()) + distance;
    }
    double x = -width * 0.5D;
    for (y.A.F nit = layoutDP.Ď(); nit.ă(); nit.Ă()) {
      final y.A.V node = nit.ĉ();
      final double w = layoutDP.Ē(node);
      layoutDP.Ą(node, x + w * 0.5D, 0.0D);
      x += w + distance;
    }
  }
}
