package com.syvoto.yfiles.layout.orthogonal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.syvoto.yfiles.algorithms.Edge;
import com.syvoto.yfiles.algorithms.ICursor;
import com.syvoto.yfiles.algorithms.Node;
import com.syvoto.yfiles.algorithms.YPoint;
import com.syvoto.yfiles.layout.DefaultLayoutGraph;

import org.junit.Test;

/** Every edge of the orthogonal layout runs in horizontal and vertical segments, and no nodes overlap. */
public class OrthogonalLayoutTest {

  @Test
  public void edgesAreHorizontalAndVerticalAndNodesDoNotOverlap() {
    // K4 and a square with a diagonal, drawn with crossings at first
    int[][][] graphs = {
        {{0, 1}, {0, 2}, {0, 3}, {1, 2}, {1, 3}, {2, 3}},
        {{0, 1}, {1, 2}, {2, 3}, {3, 0}, {0, 2}}};
    for (int[][] edges : graphs) {
      DefaultLayoutGraph graph = new DefaultLayoutGraph();
      Node[] node = new Node[4];
      for (int i = 0; i < node.length; i++) {
        node[i] = graph.createNode();
        graph.setSize(node[i], 10, 10);
        graph.setCenter(node[i], 37 * i, 23 * ((i * 7) % 5));
      }
      for (int[] e : edges) {
        graph.createEdge(node[e[0]], node[e[1]]);
      }

      new OrthogonalLayout().applyLayout(graph);

      assertEquals(node.length, graph.nodeCount());
      assertEquals(edges.length, graph.edgeCount());
      for (Edge e : graph.getEdgeArray()) {
        YPoint previous = null;
        for (ICursor c = graph.getPath(e).cursor(); c.ok(); c.next()) {
          YPoint p = (YPoint) c.current();
          if (previous != null) {
            assertTrue(e + " has a slanted segment",
                Math.abs(previous.getX() - p.getX()) < 1e-6 || Math.abs(previous.getY() - p.getY()) < 1e-6);
          }
          previous = p;
        }
      }
      for (int i = 0; i < node.length; i++) {
        for (int j = i + 1; j < node.length; j++) {
          assertTrue("nodes " + i + " and " + j + " overlap",
              Math.abs(graph.getCenterX(node[i]) - graph.getCenterX(node[j])) >= 10
                  || Math.abs(graph.getCenterY(node[i]) - graph.getCenterY(node[j])) >= 10);
        }
      }
    }
  }
}
