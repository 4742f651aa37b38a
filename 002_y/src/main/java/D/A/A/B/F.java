/*
 * Scores candidate label positions. The constructor records the current model parameter of every
 * node label that uses LabelPositionModel. ā then sends edge-label candidates to edgeLabelScore
 * and all other candidates to labelScore. A node label scores 1 when the candidate keeps its
 * recorded parameter and 0.95 or 0.9 for certain other parameters. An edge label scores higher the
 * closer its candidate box lies to the point from graph.Ĕ(edge), and static helpers supply the
 * path length and the point-to-box and point-to-segment distances.
 */
package D.A.A.B;

import java.util.HashMap;
import java.util.Map;

import y.A.J;
import y.G.J_2;
import y.G.Z;
import y.G.b;
import y.G.LabelPositionModel;
import y.G.mA;
import y.G.x;
import y.I.I;
import y.I.M;
import y.I.O;
import y.I.R;

class EdgeLabelCost
  implements b
{
  private static final double SHORT_DISTANCE = 3;
  private static final double MIN_DISTANCE = 40;
  private final mA graph;
  /**
   * Maps each label to the parameter it had when this object was built; labelScore reads it back.
   */
  private final Map labelParams;

  EdgeLabelCost(mA graph)
  {
    this.graph = graph;
    labelParams = new HashMap();

    y.A.F nodeCursor = graph.Ď();
    while (nodeCursor.ă()) { x[] labels = graph.ė(nodeCursor.ĉ());
      for (int i = 0; i < labels.length; i++) {
        if ((labels[i].getLabelModel() instanceof LabelPositionModel)) {
          labelParams.put(labels[i], labels[i].getModelParameter());
        } }
      nodeCursor.Ă();
    }
  }

  @Override
  public double ā(Z element)
  {
    if ((element.getOwner() instanceof J_2)) {
      return edgeLabelScore(graph, element);
    }
    return labelScore(element);
  }

  private double labelScore(Z element)
  {
    x label = (x)element.getOwner();

    if ((label.getLabelModel() instanceof LabelPositionModel))
    {
      int bestParam = ((Number)element.getParameter()).intValue();
      int actParam = ((Number)labelParams.get(label)).intValue();
      if (bestParam == actParam) {
        return 1;
      }

      switch (bestParam) {
      case 32: 
      case 16: 
      case 8: 
      case 1:
        return 0.95D;
      case 128: 
      case 64: 
      case 4: 
      case 2:
        return 0.9D;
      }
    }

    return 0;
  }

  private static double edgeLabelScore(mA graph, Z element) {
    J edge = graph.ā((J_2)element.getOwner());
    // Only labels on kind-4 edges get a score; labels on other edges score 0.
    if (EdgeTypes.isEdgeKind4(graph, edge)) {
      // Example: a path of length 500 gives maxLength 100, so distance 25 scores 0.75, distance 2
      // scores 0.5 and distance 120 scores 0.
      double maxLength = Math.max(40.0D, totalLength(graph.ĕ(edge)) * 0.2D);
      double length = distanceToBorder(element.ā(), graph.Ĕ(edge));
      if (length > maxLength) {
        return 0.0D;
      }

      if (length < 3.0D) {
        return 0.5D;
      }
      return 1.0D - length / maxLength;
    }

    return 0;
  }

  static double totalLength(R region) {
    double length = 0.0D;
    y.I.G segmentCursor = region.Ą(); while (segmentCursor.ă()) {
      length += segmentCursor.Ę().Ʋ(); segmentCursor.Ă();
    }

    return length;
  }

  static double distanceToBorder(y.I.M r, O p) {
    double border = 1.7976931348623157E308D;
    // A point inside the box has distance 0.
    if (r.ą(p)) {
      return 0.0D;
    }

    O corner1 = r.ǃ();
    O corner2 = new O(corner1.ā, corner1.Ą + r.ǀ());
    O corner3 = new O(corner2.ā + r.ƿ(), corner2.Ą);
    O corner4 = new O(corner3.ā, corner1.Ą);

    I side1 = new I(corner1, corner2);
    I side2 = new I(corner4, corner3);
    I side3 = new I(corner1, corner4);
    I side4 = new I(corner2, corner3);

    // The distance to the box is the smallest of the four side distances.
    border = Math.min(border, segmentDistance(side1, p));
    border = Math.min(border, segmentDistance(side2, p));
    border = Math.min(border, segmentDistance(side3, p));
    border = Math.min(border, segmentDistance(side4, p));

    return border;
  }

  static double segmentDistance(I segment, O p)
  {
    double x = segment.getSource().ā;
    double y = segment.getSource().Ą;
    double vx = segment.getTarget().ā - x;
    double vy = segment.getTarget().Ą - y;
    double wx = p.ā() - x;
    double wy = p.Ă() - y;

    double c1;
    // A non-positive dot product means the point lies at or before the start, so the distance to
    // the start is used. This also covers a zero-length segment and avoids dividing by zero.
    if (wx * vx + wy * vy <= 0.0D) {
      c1 = 0.0D;
    } else {
      // measure from the end point of the segment instead
      wx = vx - wx;
      wy = vy - wy;
      double c2 = wx * vx + wy * vy;
      // Example: for the segment (0,0) to (10,0) and the point (4,3), c2 is 60 and c1 is 36, and
      // 45 minus 36 leaves 9, which gives distance 3.
      c1 = c2 <= 0.0D ? 0.0D : c2 * c2 / (vx * vx + vy * vy);
    }
    double dist = wx * wx + wy * wy - c1;
    // Rounding can leave the squared distance slightly negative, so it is clamped to 0.
    if (dist < 0.0D) return 0.0D;
    return Math.sqrt(dist);
  }
}
