/*
 * Routes edges that run straight through other nodes with the organic edge router. The tests then
 * check that no node moved and that no path segment passes through a node other than the edge's
 * own ends.
 */
package com.syvoto.yfiles.layout.router;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.syvoto.yfiles.algorithms.Edge;
import com.syvoto.yfiles.algorithms.ICursor;
import com.syvoto.yfiles.algorithms.Node;
import com.syvoto.yfiles.algorithms.YPoint;
import com.syvoto.yfiles.algorithms.YRectangle;
import com.syvoto.yfiles.layout.DefaultLayoutGraph;
import com.syvoto.yfiles.layout.ILayoutAlgorithm;

import org.junit.Test;

/** Edges that run through other nodes are bent around them; the nodes stay where they are. */
public class OrganicEdgeRouterTest {

  @Test
  public void edgesAreBentAroundNodesInTheirWay() {
    DefaultLayoutGraph graph = new DefaultLayoutGraph();
    Node[] node = new Node[9];
    for (int i = 0; i < node.length; i++) {
      node[i] = graph.createNode();
      graph.setSize(node[i], 40, 30);
      // A 3×3 grid with spacing 150: column i % 3 and row i / 3, so node 4 sits at (150, 150).
      graph.setCenter(node[i], 150 * (i % 3), 150 * (i / 3));
    }
    // Edge 0→8 is a diagonal through node 4, 0→2 passes through node 1, and 3→5 passes through
    // node 4.
    graph.createEdge(node[0], node[8]);
    graph.createEdge(node[0], node[2]);
    graph.createEdge(node[3], node[5]);

    new OrganicEdgeRouter().applyLayout(graph);

    for (int i = 0; i < node.length; i++) {
      // The router may add bends but must leave node centres in place, within 1e-6.
      assertEquals(150 * (i % 3), graph.getCenterX(node[i]), 1e-6);
      assertEquals(150 * (i / 3), graph.getCenterY(node[i]), 1e-6);
    }
    for (Edge e : graph.getEdgeArray()) {
      YPoint previous = null;
      // Each pair of consecutive path points forms a segment, and every segment is tested against
      // every node the edge does not end at.
      for (ICursor c = graph.getPath(e).cursor(); c.ok(); c.next()) {
        YPoint p = (YPoint) c.current();
        if (previous != null) {
          for (Node n : node) {
            if (n != e.source() && n != e.target()) {
              assertFalse(e + " runs through " + n, crosses(graph.getBoundingBox(n), previous, p));
            }
          }
        }
        previous = p;
      }
    }
  }

  @Test
  public void routerMadeWithACoreLayoutBendsEdgesAroundNodes() {
    DefaultLayoutGraph graph = new DefaultLayoutGraph();
    Node[] node = new Node[3];
    for (int i = 0; i < node.length; i++) {
      node[i] = graph.createNode();
      graph.setSize(node[i], 40, 30);
      graph.setCenter(node[i], 150 * i, 0);
    }
    Edge e = graph.createEdge(node[0], node[2]);

    // The router is built through its core layout constructor, here given null.
    new OrganicEdgeRouter((ILayoutAlgorithm) null).applyLayout(graph);

    YPoint previous = null;
    for (ICursor c = graph.getPath(e).cursor(); c.ok(); c.next()) {
      YPoint p = (YPoint) c.current();
      if (previous != null) {
        assertFalse(e + " runs through " + node[1], crosses(graph.getBoundingBox(node[1]), previous, p));
      }
      previous = p;
    }
  }

  /**
   * Samples 99 interior points at k/100 along the segment and reports a hit if one lies strictly
   * inside the box. For example, node 1 at (150, 0) spans x 130–170 and y −15–15, and the straight
   * segment (0,0)–(300,0) hits it at k = 50, the point (150, 0).
   */
  private static boolean crosses(YRectangle r, YPoint a, YPoint b) {
    for (int k = 1; k < 100; k++) {
      double x = a.getX() + k * (b.getX() - a.getX()) / 100;
      double y = a.getY() + k * (b.getY() - a.getY()) / 100;
      if (x > r.getX() && x < r.getX() + r.getWidth() && y > r.getY() && y < r.getY() + r.getHeight()) {
        return true;
      }
    }
    return false;
  }
}
