/*
 * The first test builds a complete binary tree of seven nodes and requires each level to form a
 * row of equal center y. The rows must be spaced evenly and descend from the root, and the two
 * sibling subtrees must stay apart. The second test lays out a star of three children, first with
 * a left-right placer and then with a vertical placer. The third expects a two-node cycle to be
 * rejected with an exception.
 */
package com.syvoto.yfiles.layout.tree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.syvoto.yfiles.algorithms.InvalidGraphStructureException;
import com.syvoto.yfiles.algorithms.Node;
import com.syvoto.yfiles.algorithms.YRectangle;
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
        // Parent (i - 1) / 2 gives nodes 1 and 2 under 0, nodes 3 and 4 under 1, and nodes 5 and 6
        // under 2.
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
    // The gap from the root to level 1 must equal the gap from level 1 to level 2.
    assertEquals(level1 - root, level2 - level1, 0.001);
    // the subtree of node 1 lies left of the subtree of node 2
    assertTrue(Math.max(graph.getX(node[3]), graph.getX(node[4])) + 30 <= Math.min(graph.getX(node[5]), graph.getX(node[6])));
  }

  @Test
  public void leftRightAndVerticalPlacersPutChildrenBesideTheParentWithoutOverlaps() {
    DefaultLayoutGraph graph = new DefaultLayoutGraph();
    Node[] node = new Node[4];
    for (int i = 0; i < node.length; i++) {
      node[i] = graph.createNode();
      graph.setSize(node[i], 30, 30);
      if (i > 0) {
        graph.createEdge(node[0], node[i]);
      }
    }
    TreeLayout layout = new TreeLayout();
    layout.setDefaultNodePlacer(new LeftRightNodePlacer());
    // With the left-right placer, the children may share rows and columns with each other and with
    // the root, so only overlap is checked.
    layout.applyLayout(graph);
    for (int i = 0; i < node.length; i++) {
      for (int j = i + 1; j < node.length; j++) {
        YRectangle a = graph.getBoundingBox(node[i]), b = graph.getBoundingBox(node[j]);
        // The fixed 30 is the size of every node in this graph, so the checks stand for box widths
        // and heights.
        assertTrue(a.getX() + 30 <= b.getX() || b.getX() + 30 <= a.getX() || a.getY() + 30 <= b.getY() || b.getY() + 30 <= a.getY());
      }
    }

    DefaultNodePlacer placer = new DefaultNodePlacer();
    placer.setChildPlacement(ChildPlacement.VERTICAL_TO_RIGHT);
    layout.setDefaultNodePlacer(placer);
    // The same layout object runs again on the graph already arranged by the previous pass, now
    // with the new default placer.
    layout.applyLayout(graph);
    for (int i = 1; i < node.length; i++) {
      // A child's left edge at least 30 past the root's left edge puts the whole child to the
      // right of the 30-wide root.
      assertTrue(graph.getX(node[i]) >= graph.getX(node[0]) + 30);
    }
  }

  /**
   * The test passes only if the layout throws this exception, and it fails if the layout runs
   * longer than 10000 ms.
   */
  @Test(timeout = 10000, expected = InvalidGraphStructureException.class)
  public void refusesAGraphWithACycle() {
    DefaultLayoutGraph graph = new DefaultLayoutGraph();
    Node a = graph.createNode(), b = graph.createNode();
    graph.setSize(a, 30, 30);
    graph.setSize(b, 30, 30);
    graph.createEdge(a, b);
    // The edges a to b and b to a form a cycle, so the graph is not a tree.
    graph.createEdge(b, a);
    new TreeLayout().applyLayout(graph);
  }
}
