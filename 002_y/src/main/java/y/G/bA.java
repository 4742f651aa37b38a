package y.G;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import y.A.J;
import y.A.V;
import y.I.O;

/**
 * Hides all but one edge of each group of parallel edges (edges between the same two nodes, in
 * either direction) while the core layout runs. Afterwards the hidden edges are shown again and
 * follow the path of the edge that stayed, moved sideways by the edge distance, one after the
 * other on alternating sides.
 */
public class bA extends XA {

  /** The distance between neighbouring parallel edges. */
  private static final double EDGE_DISTANCE = 10;

  public bA() {
  }

  public bA(final y_2 core) {
    super(core);
  }

  public boolean ā(final mA graph) {
    return ƀ(graph);
  }

  public void Ă(final mA graph) {
    // representative edge -> hidden parallel edges, in graph order
    final Map groups = new HashMap();
    // Maps a node pair to the first edge found for it in graph order. That edge stays visible and
    // represents the pair.
    final Map representatives = new HashMap();
    final List hidden = new ArrayList();
    final J[] edges = graph.Đ();
    for (int i = 0; i < edges.length; i++) {
      final J e = edges[i];
      // Self-loops are never grouped or hidden.
      if (e.isSelfLoop()) {
        continue;
      }
      final Object key = pairOf(e.source(), e.target());
      final J representative = (J) representatives.get(key);
      if (representative == null) {
        representatives.put(key, e);
      } else {
        List group = (List) groups.get(representative);
        if (group == null) {
          group = new ArrayList();
          groups.put(representative, group);
        }
        group.add(e);
        hidden.add(e);
      }
    }
    for (int i = 0; i < hidden.size(); i++) {
      graph.ĉ((J) hidden.get(i));
    }
    // The hidden edges are shown again even when the core throws, so the graph never stays short
    // of edges.
    try {
      Ɓ(graph);
    } finally {
      for (int i = 0; i < hidden.size(); i++) {
        graph.ā((J) hidden.get(i));
      }
    }
    // Groups are independent of each other, so the unspecified HashMap order does not matter.
    for (final java.util.Iterator it = groups.keySet().iterator(); it.hasNext();) {
      final J representative = (J) it.next();
      final List group = (List) groups.get(representative);
      for (int k = 0; k < group.size(); k++) {
        // 1, -1, 2, -2, ... edge distances beside the representative
        final int step = k / 2 + 1;
        final double offset = (k % 2 == 0 ? step : -step) * EDGE_DISTANCE;
        follow(graph, (J) group.get(k), representative, offset);
      }
    }
  }

  /**
   * Gives the edge the path of the representative, moved sideways by the offset (measured in the
   * direction of the representative).
   */
  private static void follow(final mA graph, final J e, final J representative,
      final double offset) {
    final List points = new ArrayList(graph.č(representative));
    // The path of the representative must hold at least one point.
    final O first = (O) points.get(0);
    final O last = (O) points.get(points.size() - 1);
    final double dx = last.ā - first.ā;
    final double dy = last.Ą - first.Ą;
    final double length = Math.sqrt(dx * dx + dy * dy);
    // This is the unit normal of the chord from the first to the last point. Example: chord (10,
    // 0) gives (0, 1). A zero-length chord falls back to (0, 1).
    final double nx = length == 0 ? 0 : -dy / length;
    final double ny = length == 0 ? 1 : dx / length;
    final y.A.b path = new y.A.b();
    for (int i = 0; i < points.size(); i++) {
      final O p = (O) points.get(i);
      path.add(new O(p.ā + nx * offset, p.Ą + ny * offset));
    }
    // An edge running the other way gets the same points in reverse order, so its path starts at
    // its own source while it stays on the same offset line.
    if (e.source() != representative.source()) {
      java.util.Collections.reverse(path);
    }
    graph.Ă(e, path);
  }

  /** Returns a key that is equal for both directions between the two nodes. */
  private static Object pairOf(final V a, final V b) {
    // Ordering by index makes (a, b) and (b, a) equal keys, because lists compare their elements.
    return a.index() < b.index() ? java.util.Arrays.asList(a, b) : java.util.Arrays.asList(b, a);
  }
}
