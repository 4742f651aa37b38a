package A.A.A.A;

import java.awt.geom.Line2D;
import java.awt.geom.PathIterator;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import y.A.J;
import y.A.X;
import y.J.gA;

/**
 * Groups the edges of a graph by crossings: two edges are in the same group if their paths cross,
 * directly or through other edges of the group. Edges that share an end node do not count as
 * crossing each other, and an edge that crosses no other edge forms a group of its own.
 */
public class G {
  private final gA graph;

  public G(gA graph) {
    this.graph = graph;
  }

  /**
   * Returns the groups, ordered by the first edge of each group in the edge order of the graph.
   */
  public y.A.A_2[] Ą() {
    final List<J> edges = new ArrayList<J>();
    for (X cursor = graph.ą(); cursor.ă(); cursor.Ă()) {
      edges.add(cursor.ċ());
    }
    final int n = edges.size();
    final List<List<Line2D>> paths = new ArrayList<List<Line2D>>(n);
    for (J edge : edges) {
      paths.add(segments(edge));
    }

    // This is union-find over edge indices, and every edge starts as a group of its own.
    final int[] parent = new int[n];
    for (int i = 0; i < n; i++) {
      parent[i] = i;
    }
    for (int i = 0; i < n; i++) {
      for (int j = i + 1; j < n; j++) {
        // Each pair is tested once, n(n - 1) / 2 tests, and each test tries all pairs of segments.
        if (!adjacent(edges.get(i), edges.get(j)) && cross(paths.get(i), paths.get(j))) {
          // When both already share a root, this writes the root onto itself and changes nothing.
          parent[root(parent, i)] = root(parent, j);
        }
      }
    }

    // LinkedHashMap keeps the groups in first-seen order, which is the order of the first edge of
    // each group.
    final Map<Integer, List<J>> groups = new LinkedHashMap<Integer, List<J>>();
    for (int i = 0; i < n; i++) {
      final Integer key = Integer.valueOf(root(parent, i));
      List<J> group = groups.get(key);
      if (group == null) {
        group = new ArrayList<J>();
        groups.put(key, group);
      }
      group.add(edges.get(i));
    }
    final y.A.A_2[] result = new y.A.A_2[groups.size()];
    int index = 0;
    for (List<J> group : groups.values()) {
      result[index++] = new y.A.A_2(group);
    }
    return result;
  }

  private List<Line2D> segments(J edge) {
    final List<Line2D> result = new ArrayList<Line2D>();
    final double[] coords = new double[6];
    double startX = 0;
    double startY = 0;
    double lastX = 0;
    double lastY = 0;
    // With a flatness of 1.0 the iterator turns curves into straight pieces at most 1 off the
    // curve, so only MOVETO, LINETO and CLOSE occur.
    for (PathIterator it = graph.ę(edge).getPath().getPathIterator(null, 1.0); !it.isDone(); it.next()) {
      switch (it.currentSegment(coords)) {
        case PathIterator.SEG_MOVETO:
          // A new MOVETO starts another part; no segment joins it to the previous part.
          startX = lastX = coords[0];
          startY = lastY = coords[1];
          break;
        case PathIterator.SEG_LINETO:
          result.add(new Line2D.Double(lastX, lastY, coords[0], coords[1]));
          lastX = coords[0];
          lastY = coords[1];
          break;
        case PathIterator.SEG_CLOSE:
          result.add(new Line2D.Double(lastX, lastY, startX, startY));
          lastX = startX;
          lastY = startY;
          break;
        default:
          break;
      }
    }
    return result;
  }

  private static boolean adjacent(J e1, J e2) {
    // Edges with a shared end node are never joined by this test, even where their paths meet.
    return e1.source() == e2.source() || e1.source() == e2.target()
        || e1.target() == e2.source() || e1.target() == e2.target();
  }

  private static boolean cross(List<Line2D> path1, List<Line2D> path2) {
    for (Line2D s1 : path1) {
      for (Line2D s2 : path2) {
        // intersectsLine also reports segments that only touch or overlap, so these count as
        // crossing.
        if (s1.intersectsLine(s2)) {
          return true;
        }
      }
    }
    return false;
  }

  private static int root(int[] parent, int i) {
    int r = i;
    while (parent[r] != r) {
      r = parent[r];
    }
    // path compression
    while (parent[i] != r) {
      final int next = parent[i];
      parent[i] = r;
      i = next;
    }
    return r;
  }
}
