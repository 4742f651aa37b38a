/*
 * Routes an edge between two nodes that touch, with EdgeRouter. The test checks that the path
 * starts and ends on the node borders and that every segment is axis-parallel.
 */
package com.syvoto.yfiles.layout.router.polyline;

import static org.junit.Assert.assertTrue;

import com.syvoto.yfiles.algorithms.Edge;
import com.syvoto.yfiles.algorithms.Node;
import com.syvoto.yfiles.algorithms.YPoint;
import com.syvoto.yfiles.algorithms.YRectangle;
import com.syvoto.yfiles.layout.DefaultLayoutGraph;

import org.junit.Test;

/**
 * The path search finds a path when its cheapest entrance into the target cell is not a valid end.
 */
public class PathSearchTest {

  @Test
  public void edgeBetweenTouchingNodesIsRouted() {
    DefaultLayoutGraph graph = new DefaultLayoutGraph();
    Node a = graph.createNode(), b = graph.createNode();
    graph.setSize(a, 30, 30);
    graph.setSize(b, 30, 30);
    // a spans x 0–30 and b spans x 30–60, so they share the border x = 30.
    graph.setLocation(a, 0, 0);
    // b touches a on its right: the straight step from a into b is no valid end of the path
    graph.setLocation(b, 30, 0);
    Edge edge = graph.createEdge(a, b);

    new EdgeRouter().applyLayout(graph);

    // The path points include both end points, so points[0] and the last point are the ports.
    YPoint[] points = graph.getPath(edge).toArray();
    // a routed path starts and ends on the borders of its nodes, not at their centres
    assertTrue(onBorder(graph.getBoundingBox(a), points[0]));
    assertTrue(onBorder(graph.getBoundingBox(b), points[points.length - 1]));
    // Each segment must keep x or y constant, within 0.001.
    for (int i = 0; i + 1 < points.length; i++) {
      assertTrue(Math.abs(points[i].getX() - points[i + 1].getX()) < 0.001
          || Math.abs(points[i].getY() - points[i + 1].getY()) < 0.001);
    }
  }

  /**
   * A point is on the border when it lies in the box grown by 0.001 but not in the box shrunk by
   * 0.001. For example, for the box 0–30, the point (30, 15) is inBox and not inside, so it is on
   * the border.
   */
  private static boolean onBorder(YRectangle box, YPoint p) {
    double x0 = box.getX(), y0 = box.getY(), x1 = x0 + box.getWidth(), y1 = y0 + box.getHeight();
    boolean inBox = p.getX() >= x0 - 0.001 && p.getX() <= x1 + 0.001 && p.getY() >= y0 - 0.001 && p.getY() <= y1 + 0.001;
    boolean inside = p.getX() > x0 + 0.001 && p.getX() < x1 - 0.001 && p.getY() > y0 + 0.001 && p.getY() < y1 - 0.001;
    return inBox && !inside;
  }
}
