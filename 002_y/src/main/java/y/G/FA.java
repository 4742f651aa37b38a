package y.G;

import java.util.ArrayList;
import java.util.List;

import y.A.J;
import y.A.V;
import y.I.O;

/**
 * Hides the self loops while the core layout runs and routes them afterwards: the loops of a node
 * leave its upper side and come back on its right side, each one as a rectangle around the upper
 * right corner, every further loop of the same node the loop distance farther out.
 */
public class FA extends XA {

  /** The distance between the node and its first loop and between neighbouring loops. */
  private static final double LOOP_DISTANCE = 10;

  public FA() {
  }

  public FA(final y_2 core) {
    super(core);
  }

  public boolean ā(final mA graph) {
    return ƀ(graph);
  }

  public void Ă(final mA graph) {
    // Loops are collected first and hidden afterwards, so the edge cursor is not walked while
    // edges are hidden.
    final List loops = new ArrayList();
    for (y.A.X ec = graph.ą(); ec.ă(); ec.Ă()) {
      if (ec.ċ().isSelfLoop()) {
        loops.add(ec.ċ());
      }
    }
    for (int i = 0; i < loops.size(); i++) {
      // Hidden loops are not seen by the core layout.
      graph.ĉ((J) loops.get(i));
    }
    try {
      Ɓ(graph);
    } finally {
      for (int i = 0; i < loops.size(); i++) {
        graph.ā((J) loops.get(i));
      }
    }
    final java.util.Map counts = new java.util.HashMap();
    for (int i = 0; i < loops.size(); i++) {
      final J loop = (J) loops.get(i);
      final V v = loop.source();
      final Integer count = (Integer) counts.get(v);
      // The first loop of a node gets index 0, the second index 1, and so on.
      final int index = count == null ? 0 : count.intValue();
      counts.put(v, Integer.valueOf(index + 1));
      route(graph, loop, index);
    }
  }

  private static void route(final mA graph, final J loop, final int index) {
    final V v = loop.source();
    final double x = graph.Ė(v);
    final double y = graph.ď(v);
    final double w = graph.Ē(v);
    final double h = graph.ę(v);
    // Index 0 reaches 10 beyond the node, index 1 reaches 20.
    final double reach = LOOP_DISTANCE * (index + 1);
    // the ends lie on the upper and the right side, the nearer to the corner the farther out
    final double inset = Math.min(w, h) * 0.5 / (index + 2);
    final O start = new O(x + w - inset, y);
    final O end = new O(x + w, y + inset);
    final y.A.b points = new y.A.b();
    points.add(start);
    // From start the route goes to smaller y, then past the right side, then to the height of end,
    // then into end.
    points.add(new O(start.ā, y - reach));
    points.add(new O(x + w + reach, y - reach));
    points.add(new O(x + w + reach, end.Ą));
    points.add(end);
    graph.Ă(loop, points);
  }
}
