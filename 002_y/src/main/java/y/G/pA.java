/*
 * Picks a node label's default place from the current geometry of the node's edges and delegates
 * everything else to a LabelPositionModel with all places. getDefaultModelParameter sums unit
 * vectors from the node center toward each edge's next point, then rounds the opposite direction
 * to one of eight 45-degree sectors. getLabelBox uses that default whenever it is given a null
 * parameter.
 */
package y.G;

import y.A.J;
import y.A.V;
import y.I.K;
import y.I.N;
import y.I.O;

/**
 * A node label model that puts the label of a node on the side where its edges leave least: the
 * default place is the one of the eight places around the node (see {@link LabelPositionModel}) that lies
 * opposite to the mean direction of the edges at the node. The other seven places are offered as
 * candidates as well.
 */
public class pA implements k {

  /** The places around the node, clockwise from north, with their directions. */
  private static final int[] PLACES = {LabelPositionModel.NORTH, LabelPositionModel.NORTH_EAST, LabelPositionModel.EAST, LabelPositionModel.SOUTH_EAST, LabelPositionModel.SOUTH,
      LabelPositionModel.SOUTH_WEST, LabelPositionModel.WEST, LabelPositionModel.NORTH_WEST};

  private final mA graph;
  private final V node;
  private final LabelPositionModel places = new LabelPositionModel(LabelPositionModel.ALL);

  /**
   * Creates a model for the labels of the given node of the given graph.
   */
  public pA(final mA graph, final V node) {
    this.graph = graph;
    this.node = node;
  }

  /**
   * Returns the place opposite to the mean direction in which the edges leave the node; north if
   * the node has no edges or they leave evenly.
   */
  public Object getDefaultModelParameter() {
    // A model without a graph or node, or one whose node is no longer in that graph, falls back to
    // north.
    if (graph == null || node == null || node.getGraph() != graph) {
      return Integer.valueOf(LabelPositionModel.NORTH);
    }
    final O center = graph.đ(node);
    double dx = 0;
    double dy = 0;
    for (y.A.X ec = node.edges(); ec.ă(); ec.Ă()) {
      final J e = ec.ċ();
      final O next = nextPoint(e, center);
      final double lx = next.ā - center.ā;
      final double ly = next.Ą - center.Ą;
      final double length = Math.sqrt(lx * lx + ly * ly);
      // Normalizing makes each edge count once, whatever its length. A point at the center itself
      // has length 0 and is skipped.
      if (length > 0) {
        dx += lx / length;
        dy += ly / length;
      }
    }
    if (Math.abs(dx) < 1e-9 && Math.abs(dy) < 1e-9) {
      return Integer.valueOf(LabelPositionModel.NORTH);
    }
    // the direction away from the edges, as an angle clockwise from north (y grows downwards)
    final double angle = Math.atan2(-dx, dy);
    int index = (int) Math.round(angle / (Math.PI / 4));
    // Math.round yields -4 to 4. The double modulo keeps negatives in 0 to 7, and both 4 and -4
    // map to SOUTH.
    index = ((index % 8) + 8) % 8;
    return Integer.valueOf(PLACES[index]);
  }

  /**
   * Returns the point where the edge leaves the node: its first bend seen from the node, or the
   * center of its other end.
   */
  private O nextPoint(final J e, final O center) {
    final y.A.b points = graph.č(e);
    if (e.source() == node) {
      // With more than two points the path has bends between its ends. Index 1 is the first bend
      // after the source and size() - 2 is the last one before the target. A self loop is always
      // read from the source side.
      return points.size() > 2 ? (O) points.ă(1) : graph.đ(e.target());
    }
    return points.size() > 2 ? (O) points.ă(points.size() - 2) : graph.đ(e.source());
  }

  public N getLabelBox(final K labelSize, final GA nodeLayout, final Object parameter) {
    return places.getLabelBox(labelSize, nodeLayout,
        parameter != null ? parameter : getDefaultModelParameter());
  }

  public y.A.b getCandidates(final x label, final GA nodeLayout) {
    return places.getCandidates(label, nodeLayout);
  }

  public Object getModelParameter(final N box, final GA nodeLayout) {
    return places.getModelParameter(box, nodeLayout);
  }
}
