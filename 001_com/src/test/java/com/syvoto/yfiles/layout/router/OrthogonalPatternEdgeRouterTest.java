/*
 * Centers nine 40 by 30 nodes on a grid 150 apart and adds six edges, most of them slanted, then
 * runs the orthogonal pattern router. The test walks each edge's path and requires consecutive
 * points to share x or y within 1e-6. The first point of the path must lie in the source's box and
 * the last in the target's box.
 */
package com.syvoto.yfiles.layout.router;

import static org.junit.Assert.assertTrue;

import com.syvoto.yfiles.algorithms.Edge;
import com.syvoto.yfiles.algorithms.ICursor;
import com.syvoto.yfiles.algorithms.Node;
import com.syvoto.yfiles.algorithms.YPoint;
import com.syvoto.yfiles.algorithms.YRectangle;
import com.syvoto.yfiles.layout.DefaultLayoutGraph;

import org.junit.Test;

/** Slanted edges are replaced by horizontal and vertical segments that start and end at their nodes. */
public class OrthogonalPatternEdgeRouterTest {

  @Test
  public void edgesBecomeOrthogonalAndKeepTheirEnds() {
    DefaultLayoutGraph graph = new DefaultLayoutGraph();
    Node[] node = new Node[9];
    for (int i = 0; i < node.length; i++) {
      node[i] = graph.createNode();
      graph.setSize(node[i], 40, 30);
      graph.setCenter(node[i], 150 * (i % 3), 150 * (i / 3));
    }
    // Edges 0 to 2 and 3 to 5 skip over the middle node of their row, while 0 to 8, 6 to 1 and 2
    // to 7 run diagonally.
    int[][] edges = {{0, 8}, {0, 2}, {3, 5}, {6, 1}, {2, 7}, {4, 5}};
    for (int[] e : edges) {
      graph.createEdge(node[e[0]], node[e[1]]);
    }

    new OrthogonalPatternEdgeRouter().applyLayout(graph);

    for (Edge e : graph.getEdgeArray()) {
      YPoint first = null, previous = null;
      for (ICursor c = graph.getPath(e).cursor(); c.ok(); c.next()) {
        YPoint p = (YPoint) c.current();
        // Only the first point is remembered. When the loop ends, previous holds the last point,
        // which the assertion below uses as the target end.
        if (previous == null) {
          first = p;
        } else {
          assertTrue(e + " has a slanted segment",
              Math.abs(previous.getX() - p.getX()) < 1e-6 || Math.abs(previous.getY() - p.getY()) < 1e-6);
        }
        previous = p;
      }
      assertTrue(contains(graph.getBoundingBox(e.source()), first));
      assertTrue(contains(graph.getBoundingBox(e.target()), previous));
    }
  }

  /**
   * Containment is inclusive and widened by 1e-6 on every side, so points on the border or just
   * outside it by rounding still count.
   */
  private static boolean contains(YRectangle r, YPoint p) {
    return p.getX() >= r.getX() - 1e-6 && p.getX() <= r.getX() + r.getWidth() + 1e-6
        && p.getY() >= r.getY() - 1e-6 && p.getY() <= r.getY() + r.getHeight() + 1e-6;
  }
}
