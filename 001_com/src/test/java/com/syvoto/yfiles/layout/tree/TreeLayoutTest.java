package com.syvoto.yfiles.layout.tree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.syvoto.yfiles.algorithms.Node;
import com.syvoto.yfiles.layout.DefaultLayoutGraph;

import org.junit.Test;

/** The levels of a tree are rows the same distance apart, and sibling subtrees stay side by side. */
public class TreeLayoutTest {

  @Test
  public void levelsAreEvenlySpacedRowsAndSubtreesDoNotOverlap() {
    DefaultLayoutGraph graph = new DefaultLayoutGraph();
    Node[] node = new Node[7];
    for (int i = 0; i < node.length; i++) {
      node[i] = graph.createNode();
      graph.setSize(node[i], 30, 30);
      if (i > 0) {
        graph.createEdge(node[(i - 1) / 2], node[i]);
      }
    }

    new TreeLayout().applyLayout(graph);

    double root = graph.getCenterY(node[0]), level1 = graph.getCenterY(node[1]), level2 = graph.getCenterY(node[3]);
    assertEquals(level1, graph.getCenterY(node[2]), 0.001);
    for (int i = 4; i < 7; i++) {
      assertEquals(level2, graph.getCenterY(node[i]), 0.001);
    }
    assertTrue(level1 > root);
    assertEquals(level1 - root, level2 - level1, 0.001);
    // the subtree of node 1 lies left of the subtree of node 2
    assertTrue(Math.max(graph.getX(node[3]), graph.getX(node[4])) + 30 <= Math.min(graph.getX(node[5]), graph.getX(node[6])));
  }
}
