/*
 * Builds a nine-node tree from a parent index array, lays it out with the classic tree layout,
 * then checks three things per node. Each child must lie at least one node height below its
 * parent. A parent must sit centered between its leftmost and rightmost child centers, within
 * 1e-6. No two bounding boxes may overlap.
 */
package com.syvoto.yfiles.layout.tree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.syvoto.yfiles.algorithms.Node;
import com.syvoto.yfiles.algorithms.YRectangle;
import com.syvoto.yfiles.layout.DefaultLayoutGraph;

import org.junit.Test;

/** Each parent is centered over its children one layer below it, and no two nodes overlap. */
public class ClassicTreeLayoutTest {

  @Test
  public void parentsAreCenteredOverTheirChildren() {
    DefaultLayoutGraph graph = new DefaultLayoutGraph();
    // Entry i holds the index of node i's parent, with -1 for the root. Nodes 4 and 5 hang under
    // 1, node 6 under 2, and nodes 7 and 8 under 3.
    int[] parent = {-1, 0, 0, 0, 1, 1, 2, 3, 3};
    Node[] node = new Node[parent.length];
    for (int i = 0; i < node.length; i++) {
      node[i] = graph.createNode();
      graph.setSize(node[i], 30 + 10 * (i % 3), 30);
      if (i > 0) {
        graph.createEdge(node[parent[i]], node[i]);
      }
    }

    new ClassicTreeLayout().applyLayout(graph);

    for (int p = 0; p < node.length; p++) {
      double min = Double.MAX_VALUE, max = -Double.MAX_VALUE;
      for (int c = 1; c < node.length; c++) {
        if (parent[c] == p) {
          // Every node is 30 high, so a child whose top lies at least 30 below its parent's top is
          // wholly below the parent.
          assertTrue(graph.getY(node[c]) >= graph.getY(node[p]) + 30);
          min = Math.min(min, graph.getCenterX(node[c]));
          max = Math.max(max, graph.getCenterX(node[c]));
        }
      }
      // The condition only holds once a child has been seen; for leaves, min stays at MAX_VALUE.
      // With a single child, such as node 2 over node 6, the midpoint is that child's center, so
      // the parent must be directly above it.
      if (max >= min) {
        assertEquals((min + max) / 2, graph.getCenterX(node[p]), 1e-6);
      }
      // Comparing only with earlier nodes checks each unordered pair once.
      for (int q = 0; q < p; q++) {
        YRectangle a = graph.getBoundingBox(node[p]), b = graph.getBoundingBox(node[q]);
        assertTrue(a.getX() >= b.getX() + b.getWidth() || b.getX() >= a.getX() + a.getWidth()
            || a.getY() >= b.getY() + b.getHeight() || b.getY() >= a.getY() + a.getHeight());
      }
    }
  }
}
