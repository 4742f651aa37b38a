/*
 * Lays out a three-node tree, a root with two children, each node 30 by 30, using a mirrored
 * LeftRightNodePlacer as the default placer. The first child must lie entirely right of the root.
 * The second child must be centred under the root and sit at least one node height below the first
 * child.
 */
package com.syvoto.yfiles.layout.tree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.syvoto.yfiles.algorithms.Node;
import com.syvoto.yfiles.layout.DefaultLayoutGraph;

import org.junit.Test;

public class LeftRightNodePlacerTest {
  /** A mirrored placer still puts the last child below its parent, as its north connector says. */
  @Test(timeout = 10000)
  public void aMirroredPlacerPutsTheLastChildBelowTheParent() {
    DefaultLayoutGraph graph = new DefaultLayoutGraph();
    Node[] node = new Node[3];
    for (int i = 0; i < node.length; i++) {
      node[i] = graph.createNode();
      graph.setSize(node[i], 30, 30);
      if (i > 0) {
        graph.createEdge(node[0], node[i]);
      }
    }
    LeftRightNodePlacer placer = new LeftRightNodePlacer();
    placer.setMirrored(true);
    TreeLayout layout = new TreeLayout();
    layout.setDefaultNodePlacer(placer);
    layout.applyLayout(graph);

    assertTrue(graph.getX(node[1]) >= graph.getX(node[0]) + 30);
    assertEquals(graph.getCenterX(node[0]), graph.getCenterX(node[2]), 0.001);
    assertTrue(graph.getY(node[2]) >= graph.getY(node[1]) + 30);
  }
}
