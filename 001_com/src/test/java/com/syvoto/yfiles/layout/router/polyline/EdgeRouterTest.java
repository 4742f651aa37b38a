package com.syvoto.yfiles.layout.router.polyline;

import static org.junit.Assert.assertTrue;

import com.syvoto.yfiles.algorithms.Edge;
import com.syvoto.yfiles.algorithms.IEdgeMap;
import com.syvoto.yfiles.algorithms.Maps;
import com.syvoto.yfiles.algorithms.Node;
import com.syvoto.yfiles.algorithms.YPoint;
import com.syvoto.yfiles.algorithms.YRectangle;
import com.syvoto.yfiles.layout.DefaultLayoutGraph;
import com.syvoto.yfiles.layout.PortConstraint;
import com.syvoto.yfiles.layout.PortConstraintKeys;
import com.syvoto.yfiles.layout.PortSide;

import org.junit.Test;

/**
 * An orthogonal route goes around a node that stands between the ends of the edge, and leaves a
 * node at the side of its port constraint.
 */
public class EdgeRouterTest {

  @Test
  public void edgeGoesAroundTheNodeBetweenItsEnds() {
    DefaultLayoutGraph graph = new DefaultLayoutGraph();
    Node[] node = new Node[3];
    for (int i = 0; i < node.length; i++) {
      node[i] = graph.createNode();
      graph.setSize(node[i], 30, 30);
      graph.setLocation(node[i], 100 * i, 0);
    }
    Edge edge = graph.createEdge(node[0], node[2]);

    new EdgeRouter().applyLayout(graph);

    YPoint[] points = graph.getPath(edge).toArray();
    assertTrue(touches(graph.getBoundingBox(node[0]), points[0]));
    assertTrue(touches(graph.getBoundingBox(node[2]), points[points.length - 1]));
    YRectangle middle = graph.getBoundingBox(node[1]);
    for (int i = 0; i + 1 < points.length; i++) {
      YPoint p = points[i];
      YPoint q = points[i + 1];
      assertTrue(Math.abs(p.getX() - q.getX()) < 0.001 || Math.abs(p.getY() - q.getY()) < 0.001);
      // an axis-parallel segment misses the node if it lies beside it in one direction
      assertTrue(Math.max(p.getX(), q.getX()) <= middle.getX() || Math.min(p.getX(), q.getX()) >= middle.getX() + middle.getWidth()
          || Math.max(p.getY(), q.getY()) <= middle.getY() || Math.min(p.getY(), q.getY()) >= middle.getY() + middle.getHeight());
    }
  }

  @Test
  public void edgesLeaveAtTheSideOfTheirPortConstraints() {
    DefaultLayoutGraph graph = new DefaultLayoutGraph();
    Node a = graph.createNode(), b = graph.createNode(), c = graph.createNode();
    for (Node n : new Node[]{a, b, c}) {
      graph.setSize(n, 30, 30);
    }
    graph.setLocation(a, 0, 100);
    graph.setLocation(b, 200, 0);
    graph.setLocation(c, -200, 0);
    Edge strong = graph.createEdge(a, b);
    Edge weak = graph.createEdge(a, c);
    // the given port of the strong constraint: 5 right of the middle of the north side of a
    graph.setSourcePointRel(strong, new YPoint(5, -15));
    IEdgeMap constraints = Maps.createHashedEdgeMap();
    constraints.set(strong, PortConstraint.create(PortSide.NORTH, true));
    constraints.set(weak, PortConstraint.create(PortSide.NORTH, false));
    graph.addDataProvider(PortConstraintKeys.SOURCE_PORT_CONSTRAINT_DPKEY, constraints);

    new EdgeRouter().applyLayout(graph);

    YPoint[] s = graph.getPath(strong).toArray();
    assertTrue(Math.abs(s[0].getX() - 20) < 0.001 && Math.abs(s[0].getY() - 100) < 0.001);
    assertTrue(Math.abs(s[1].getX() - 20) < 0.001 && s[1].getY() < 100);
    YPoint[] w = graph.getPath(weak).toArray();
    assertTrue(Math.abs(w[0].getY() - 100) < 0.001 && Math.abs(w[1].getX() - w[0].getX()) < 0.001 && w[1].getY() < 100);
  }

  private static boolean touches(YRectangle box, YPoint p) {
    return p.getX() >= box.getX() - 0.001 && p.getX() <= box.getX() + box.getWidth() + 0.001
        && p.getY() >= box.getY() - 0.001 && p.getY() <= box.getY() + box.getHeight() + 0.001;
  }
}
