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
      // Three 30 by 30 nodes in a row at x 0, 100 and 200. The straight line from the first to the
      // last runs through the middle one.
      graph.setLocation(node[i], 100 * i, 0);
    }
    Edge edge = graph.createEdge(node[0], node[2]);

    new EdgeRouter().applyLayout(graph);

    YPoint[] points = graph.getPath(edge).toArray();
    // Only the ends are checked to touch their node boxes. The middle node is checked per segment
    // below.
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
    // The strong constraint must keep the given port. The weak one fixes only the north side.
    constraints.set(strong, PortConstraint.create(PortSide.NORTH, true));
    constraints.set(weak, PortConstraint.create(PortSide.NORTH, false));
    graph.addDataProvider(PortConstraintKeys.SOURCE_PORT_CONSTRAINT_DPKEY, constraints);

    new EdgeRouter().applyLayout(graph);

    YPoint[] s = graph.getPath(strong).toArray();
    // a's centre is (15, 115), so the relative port (5, -15) is the absolute point (20, 100) on
    // a's top side.
    assertTrue(Math.abs(s[0].getX() - 20) < 0.001 && Math.abs(s[0].getY() - 100) < 0.001);
    // The first segment leaves straight up from the port. Smaller y is north.
    assertTrue(Math.abs(s[1].getX() - 20) < 0.001 && s[1].getY() < 100);
    YPoint[] w = graph.getPath(weak).toArray();
    // The weak edge leaves a's top side (y 100) vertically upward at whatever x the router picks.
    assertTrue(Math.abs(w[0].getY() - 100) < 0.001 && Math.abs(w[1].getX() - w[0].getX()) < 0.001 && w[1].getY() < 100);
  }

  @Test
  public void edgesThatTurnBackAlongTheirNodesLeaveAndEnterAtTheSidesOfTheirPortConstraints() {
    // from the top node east and round into the north side of the node right below it
    assertSides(new int[][]{{200, 100}, {300, 0}, {300, 200}}, new int[][]{{1, 2}},
        new PortSide[][]{{PortSide.EAST, PortSide.NORTH}});
    // from the top right node south and round into the east side of the node left of it
    assertSides(new int[][]{{200, 200}, {300, 0}, {100, 100}}, new int[][]{{0, 2}, {1, 2}},
        new PortSide[][]{{PortSide.SOUTH, PortSide.NORTH}, {PortSide.SOUTH, PortSide.EAST}});
  }

  /**
   * Routes edges between nodes of 40 x 40 at the given locations with weak port constraints at the
   * given sides, and checks that the first and last segment of each edge leave the side of its
   * constraint at right angles.
   */
  private static void assertSides(int[][] locations, int[][] ends, PortSide[][] sides) {
    DefaultLayoutGraph graph = new DefaultLayoutGraph();
    Node[] node = new Node[locations.length];
    for (int i = 0; i < node.length; i++) {
      node[i] = graph.createNode();
      graph.setSize(node[i], 40, 40);
      graph.setLocation(node[i], locations[i][0], locations[i][1]);
    }
    Edge[] edge = new Edge[ends.length];
    IEdgeMap source = Maps.createHashedEdgeMap();
    IEdgeMap target = Maps.createHashedEdgeMap();
    for (int i = 0; i < edge.length; i++) {
      edge[i] = graph.createEdge(node[ends[i][0]], node[ends[i][1]]);
      // Weak constraints fix only the side, not the point on it.
      source.set(edge[i], PortConstraint.create(sides[i][0], false));
      target.set(edge[i], PortConstraint.create(sides[i][1], false));
    }
    graph.addDataProvider(PortConstraintKeys.SOURCE_PORT_CONSTRAINT_DPKEY, source);
    graph.addDataProvider(PortConstraintKeys.TARGET_PORT_CONSTRAINT_DPKEY, target);

    new EdgeRouter().applyLayout(graph);

    for (int i = 0; i < edge.length; i++) {
      YPoint[] p = graph.getPath(edge[i]).toArray();
      assertTrue(leaves(graph.getBoundingBox(edge[i].source()), sides[i][0], p[0], p[1]));
      // For the target, the segment is taken from the last point back to the one before, so the
      // same outward test applies.
      assertTrue(leaves(graph.getBoundingBox(edge[i].target()), sides[i][1], p[p.length - 1], p[p.length - 2]));
    }
  }

  /** Whether the segment from the end on the box to the next point leaves the given side at right angles. */
  private static boolean leaves(YRectangle box, PortSide side, YPoint end, YPoint next) {
    // The end lies on the side's line, the next point is on the perpendicular through the end, and
    // it lies strictly outside. North is the smaller y.
    if (side == PortSide.NORTH || side == PortSide.SOUTH) {
      double y = side == PortSide.NORTH ? box.getY() : box.getY() + box.getHeight();
      return Math.abs(end.getY() - y) < 0.001 && Math.abs(next.getX() - end.getX()) < 0.001
          && (side == PortSide.NORTH ? next.getY() < y : next.getY() > y);
    }
    double x = side == PortSide.WEST ? box.getX() : box.getX() + box.getWidth();
    return Math.abs(end.getX() - x) < 0.001 && Math.abs(next.getY() - end.getY()) < 0.001
        && (side == PortSide.WEST ? next.getX() < x : next.getX() > x);
  }

  /**
   * This accepts any point in the box within 0.001, not only on its border.
   */
  private static boolean touches(YRectangle box, YPoint p) {
    return p.getX() >= box.getX() - 0.001 && p.getX() <= box.getX() + box.getWidth() + 0.001
        && p.getY() >= box.getY() - 0.001 && p.getY() <= box.getY() + box.getHeight() + 0.001;
  }
}
