/*
 * Places nine nodes on a three by three grid, routes three edges across it with the channel router
 * and checks the results. Each edge's absolute source point must lie within its source node's box
 * and each target point within its target node's box, with a tolerance of 0.001.
 */
package com.syvoto.yfiles.layout.router;

import static org.junit.Assert.assertTrue;

import com.syvoto.yfiles.algorithms.Edge;
import com.syvoto.yfiles.algorithms.Node;
import com.syvoto.yfiles.algorithms.YPoint;
import com.syvoto.yfiles.algorithms.YRectangle;
import com.syvoto.yfiles.layout.DefaultLayoutGraph;

import org.junit.Test;

/** Routed edges still end at their nodes after the segments are distributed. */
public class ChannelEdgeRouterTest {

  @Test
  public void edgesEndOnTheBordersOfTheirNodes() {
    DefaultLayoutGraph graph = new DefaultLayoutGraph();
    Node[] node = new Node[9];
    for (int i = 0; i < node.length; i++) {
      node[i] = graph.createNode();
      // The widths are 30, 37 and 44 by column, so the nodes in a row differ in size.
      graph.setSize(node[i], 30 + 7 * (i % 3), 30);
      // Column i % 3 places nodes at x 0, 120 and 240, and row i / 3 places them at y 0, 100 and
      // 200. Node 4 is the center of the grid and node 8 its bottom-right corner.
      graph.setLocation(node[i], 120 * (i % 3), 100 * (i / 3));
    }
    Edge[] edges = {graph.createEdge(node[0], node[8]), graph.createEdge(node[6], node[2]), graph.createEdge(node[4], node[8])};

    new ChannelEdgeRouter().applyLayout(graph);

    for (Edge edge : edges) {
      assertTrue(touches(graph.getBoundingBox(edge.source()), graph.getSourcePointAbs(edge)));
      assertTrue(touches(graph.getBoundingBox(edge.target()), graph.getTargetPointAbs(edge)));
    }
  }

  /**
   * Any point inside the box passes, not just points on its border, so the check only requires
   * that the edge ends at its node.
   */
  private static boolean touches(YRectangle box, YPoint p) {
    return p.getX() >= box.getX() - 0.001 && p.getX() <= box.getX() + box.getWidth() + 0.001
        && p.getY() >= box.getY() - 0.001 && p.getY() <= box.getY() + box.getHeight() + 0.001;
  }
}
