/*
 * Three tests start from straight, slanted drawings, run the orthogonal layout and check its
 * result. The first builds two four-node graphs of equal 10 by 10 nodes. It checks that every path
 * segment is horizontal or vertical and that any two centers lie at least a node size apart on one
 * axis. The other two tests build graphs with larger or more connected nodes and hand them to
 * layOutAndCheck, which also requires each edge to start and end on its nodes' borders.
 * Coordinates are compared with a tolerance of 1e-6.
 */
package com.syvoto.yfiles.layout.orthogonal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.syvoto.yfiles.algorithms.Edge;
import com.syvoto.yfiles.algorithms.ICursor;
import com.syvoto.yfiles.algorithms.Node;
import com.syvoto.yfiles.algorithms.YPoint;
import com.syvoto.yfiles.algorithms.YRectangle;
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
    // A fresh graph is built for each edge list, so the node and edge counts checked after the
    // layout belong to that graph alone.
    for (int[][] edges : graphs) {
      DefaultLayoutGraph graph = new DefaultLayoutGraph();
      Node[] node = new Node[4];
      for (int i = 0; i < node.length; i++) {
        node[i] = graph.createNode();
        graph.setSize(node[i], 10, 10);
        // The centers start at (0,0), (37,46), (74,92) and (111,23); for example, node 2 gets y =
        // 23 * (14 % 5) = 92.
        graph.setCenter(node[i], 37 * i, 23 * ((i * 7) % 5));
      }
      for (int[] e : edges) {
        graph.createEdge(node[e[0]], node[e[1]]);
      }

      new OrthogonalLayout().applyLayout(graph);

      // The layout must leave the node and edge counts unchanged, so that the per-node and
      // per-edge checks below cover the whole graph.
      assertEquals(node.length, graph.nodeCount());
      assertEquals(edges.length, graph.edgeCount());
      for (Edge e : graph.getEdgeArray()) {
        YPoint previous = null;
        // Each pair of consecutive path points must share an x or a y coordinate, which makes
        // every segment axis-parallel.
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
          // All nodes are 10 by 10, so centers at least 10 apart on either axis mean the boxes at
          // most touch. For example, centers at x 0 and x 10 share only a border.
          assertTrue("nodes " + i + " and " + j + " overlap",
              Math.abs(graph.getCenterX(node[i]) - graph.getCenterX(node[j])) >= 10
                  || Math.abs(graph.getCenterY(node[i]) - graph.getCenterY(node[j])) >= 10);
        }
      }
    }
  }

  @Test
  public void nodesLargerThanTheGridDoNotOverlapAndEdgesEndOnTheirBorders() {
    // a square with a diagonal, nodes of different sizes larger than the grid of 20
    double[][] sizes = {{30, 30}, {120, 60}, {60, 40}, {40, 90}};
    int[][] edges = {{0, 1}, {1, 2}, {2, 3}, {3, 0}, {0, 2}};
    DefaultLayoutGraph graph = new DefaultLayoutGraph();
    Node[] node = new Node[sizes.length];
    for (int i = 0; i < node.length; i++) {
      node[i] = graph.createNode();
      graph.setSize(node[i], sizes[i][0], sizes[i][1]);
      // The nodes are centered at (0,0), (200,0), (200,200) and (0,200), in order around a square,
      // so edge 0 to 2 is its diagonal.
      graph.setCenter(node[i], i == 1 || i == 2 ? 200 : 0, i >= 2 ? 200 : 0);
    }
    for (int[] e : edges) {
      graph.createEdge(node[e[0]], node[e[1]]);
    }

    layOutAndCheck(graph, node);
  }

  @Test
  public void aNodeOfDegreeSixAndCrossingEdgesAreLaidOut() {
    // a node with six neighbours around it, two of which are joined across one of its edges
    DefaultLayoutGraph graph = new DefaultLayoutGraph();
    Node[] node = new Node[7];
    for (int i = 0; i < node.length; i++) {
      node[i] = graph.createNode();
      graph.setSize(node[i], 30, 30);
      // The neighbours lie on a circle of radius 200 at angles 1.1 to 6.1 radians. Since 6.1 is
      // below 2π ≈ 6.28, they spread around node 0 without coinciding.
      graph.setCenter(node[i], i == 0 ? 0 : 200 * Math.cos(i + 0.1), i == 0 ? 0 : 200 * Math.sin(i + 0.1));
      if (i > 0) {
        graph.createEdge(node[0], node[i]);
      }
    }
    graph.createEdge(node[1], node[3]);

    layOutAndCheck(graph, node);
  }

  /**
   * Lays the graph out and checks that no nodes overlap, that every edge runs in horizontal and
   * vertical segments and that it starts and ends on the borders of its nodes.
   */
  private static void layOutAndCheck(DefaultLayoutGraph graph, Node[] node) {
    new OrthogonalLayout().applyLayout(graph);

    for (int i = 0; i < node.length; i++) {
      for (int j = i + 1; j < node.length; j++) {
        YRectangle a = graph.getBoundingBox(node[i]);
        YRectangle b = graph.getBoundingBox(node[j]);
        // Two boxes are disjoint when one ends at or before the other begins on some axis, so
        // shared borders do not count as overlap.
        assertTrue("nodes " + i + " and " + j + " overlap",
            a.getX() + a.getWidth() <= b.getX() || b.getX() + b.getWidth() <= a.getX()
                || a.getY() + a.getHeight() <= b.getY() || b.getY() + b.getHeight() <= a.getY());
      }
    }
    for (Edge e : graph.getEdgeArray()) {
      YPoint previous = null;
      for (ICursor c = graph.getPathList(e).cursor(); c.ok(); c.next()) {
        YPoint p = (YPoint) c.current();
        if (previous != null) {
          assertTrue(e + " has a slanted segment",
              Math.abs(previous.getX() - p.getX()) < 1e-6 || Math.abs(previous.getY() - p.getY()) < 1e-6);
        }
        previous = p;
      }
      // The source and target points are read in absolute coordinates, so they can be compared
      // directly with the nodes' bounding boxes.
      assertTrue(e + " does not start on the border of its source",
          isOnBorder(graph.getBoundingBox(e.source()), graph.getSourcePointAbs(e)));
      assertTrue(e + " does not end on the border of its target",
          isOnBorder(graph.getBoundingBox(e.target()), graph.getTargetPointAbs(e)));
    }
  }

  /**
   * A point counts as on the border when it lies inside the box widened by 1e-6 and within 1e-6 of
   * at least one of the four side lines. For a box at (0,0) of size 30 by 30, the point (30,12)
   * passes. The point (15,15) fails because it is interior, and (31,0) fails the inside check.
   */
  private static boolean isOnBorder(YRectangle r, YPoint p) {
    double x0 = r.getX();
    double y0 = r.getY();
    double x1 = x0 + r.getWidth();
    double y1 = y0 + r.getHeight();
    boolean inside = p.getX() >= x0 - 1e-6 && p.getX() <= x1 + 1e-6 && p.getY() >= y0 - 1e-6 && p.getY() <= y1 + 1e-6;
    return inside && (Math.abs(p.getX() - x0) < 1e-6 || Math.abs(p.getX() - x1) < 1e-6
        || Math.abs(p.getY() - y0) < 1e-6 || Math.abs(p.getY() - y1) < 1e-6);
  }
}
