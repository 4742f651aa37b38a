/*
 * Places eight nodes at scattered, partly overlapping spots and links them into three components
 * plus one lone node. It records the offset between the two ends of each edge, runs the component
 * layout, and requires every offset to be unchanged. It also requires every pair of node boxes to
 * be disjoint.
 */
package com.syvoto.yfiles.layout;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.syvoto.yfiles.algorithms.Node;
import com.syvoto.yfiles.algorithms.YRectangle;

import org.junit.Test;

/** Overlapping components are moved apart as wholes: each keeps its own drawing, and no two overlap. */
public class ComponentLayoutTest {

  @Test
  public void componentsAreMovedApartAsWholes() {
    DefaultLayoutGraph graph = new DefaultLayoutGraph();
    Node[] node = new Node[8];
    for (int i = 0; i < node.length; i++) {
      node[i] = graph.createNode();
      // Widths cycle with i % 3 through 30, 40 and 50, while every height is 30.
      graph.setSize(node[i], 30 + 10 * (i % 3), 30);
      // For example, node 1 starts at (37, 53), 40 wide, and node 3 at (11, 69), 30 wide, so the
      // two boxes overlap before the layout.
      graph.setLocation(node[i], 37 * i % 100, 53 * i % 90);
    }
    // The components are {0, 1, 2}, {3, 4} and {5, 6}, and node 7 stands alone.
    int[][] edges = {{0, 1}, {1, 2}, {3, 4}, {5, 6}};
    double[] dx = new double[edges.length], dy = new double[edges.length];
    for (int i = 0; i < edges.length; i++) {
      graph.createEdge(node[edges[i][0]], node[edges[i][1]]);
      dx[i] = graph.getX(node[edges[i][1]]) - graph.getX(node[edges[i][0]]);
      dy[i] = graph.getY(node[edges[i][1]]) - graph.getY(node[edges[i][0]]);
    }

    new ComponentLayout().applyLayout(graph);

    for (int i = 0; i < edges.length; i++) {
      assertEquals(dx[i], graph.getX(node[edges[i][1]]) - graph.getX(node[edges[i][0]]), 1e-6);
      assertEquals(dy[i], graph.getY(node[edges[i][1]]) - graph.getY(node[edges[i][0]]), 1e-6);
    }
    for (int i = 0; i < node.length; i++) {
      for (int j = 0; j < i; j++) {
        YRectangle a = graph.getBoundingBox(node[i]), b = graph.getBoundingBox(node[j]);
        // Two boxes are apart when one lies fully left, right, above or below the other. Boxes
        // that only touch count as apart.
        assertTrue(i + " and " + j + " overlap", a.getX() >= b.getX() + b.getWidth() || b.getX() >= a.getX() + a.getWidth()
            || a.getY() >= b.getY() + b.getHeight() || b.getY() >= a.getY() + a.getHeight());
      }
    }
  }
}
