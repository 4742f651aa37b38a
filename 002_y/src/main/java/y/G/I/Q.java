package y.G.I;

import y.A.b;
import y.G.GA;
import y.G.HA;
import y.G.J_2;
import y.G.T_2;
import y.G.mA;

/**
 * Places the labels of the edges of a graph: each label takes, of the places its model offers,
 * the one whose box overlaps the end nodes of its edge and the labels placed before the least; of
 * equal places the first offered wins.
 */
class Q implements y.G.y_2 {
  public boolean ā(final mA graph) {
    return true;
  }

  public void Ă(final mA graph) {
    final b placed = new b();
    for (y.A.X ec = graph.ą(); ec.ă(); ec.Ă()) {
      final y.A.J edge = ec.ċ();
      final J_2[] labels = graph.Ĉ((Object)edge);
      if (labels == null) {
        continue;
      }
      final T_2 routing = graph.Ċ(edge);
      final GA source = graph.ć((Object)edge.source());
      final GA target = graph.ć((Object)edge.target());
      final y.I.M sourceBox = box(source);
      final y.I.M targetBox = box(target);
      for (int i = 0; i < labels.length; ++i) {
        final b candidates = labels[i].getLabelModel().ā(labels[i], routing, source, target);
        HA best = null;
        double bestOverlap = Double.MAX_VALUE;
        for (int j = 0; j < candidates.size(); ++j) {
          final HA candidate = (HA)candidates.get(j);
          final y.I.M rect = candidate.Ə().ā();
          double overlap = overlap(rect, sourceBox) + overlap(rect, targetBox);
          for (int k = 0; k < placed.size(); ++k) {
            overlap += overlap(rect, (y.I.M)placed.get(k));
          }
          if (overlap < bestOverlap) {
            bestOverlap = overlap;
            best = candidate;
          }
        }
        if (best != null) {
          labels[i].setModelParameter(best.Ɨ());
          placed.add(best.Ə().ā());
        }
      }
    }
  }

  private static y.I.M box(final GA node) {
    return new y.I.M(node.getX(), node.getY(), node.getWidth(), node.getHeight());
  }

  /** Returns the area in which the two rectangles overlap. */
  private static double overlap(final y.I.M a, final y.I.M b) {
    final double w = Math.min(a.x + a.ʴ, b.x + b.ʴ) - Math.max(a.x, b.x);
    final double h = Math.min(a.y + a.ʳ, b.y + b.ʳ) - Math.max(a.y, b.y);
    return w > 0 && h > 0 ? w * h : 0;
  }
}
