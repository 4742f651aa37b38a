/*
 * Applies the halo-aware edge stage, with the true flag, to a path whose first segment crosses its
 * third. The test checks that the loop between them is cut off at the crossing.
 */
package com.syvoto.yfiles.layout.router.polyline;

import static org.junit.Assert.assertEquals;

import com.syvoto.yfiles.algorithms.Edge;
import com.syvoto.yfiles.algorithms.Node;
import com.syvoto.yfiles.algorithms.YList;
import com.syvoto.yfiles.algorithms.YPoint;
import com.syvoto.yfiles.layout.DefaultLayoutGraph;

import org.junit.Test;

/**
 * With bends at crossings, a horizontal segment that crosses the vertical segment after next is
 * replaced, together with the segment between them, by a bend at the crossing.
 */
public class HaloAwareEdgeStageTest {

  @Test
  public void crossingOfASegmentWithTheSegmentAfterNextBecomesABend() {
    DefaultLayoutGraph graph = new DefaultLayoutGraph();
    Node source = graph.createNode();
    Node target = graph.createNode();
    graph.setSize(source, 20, 20);
    graph.setSize(target, 20, 20);
    // The 20×20 source centred at (−10, 0) spans x −20 to 0, so the path starts on its right
    // border at (0, 0).
    graph.setCenter(source, -10, 0);
    // The target centred at (80, −60) spans y −70 to −50, so the path ends on its bottom border at
    // (80, −50).
    graph.setCenter(target, 80, -60);
    Edge edge = graph.createEdge(source, target);
    YList path = new YList();
    // The path runs right to (100, 0), then diagonally back to (80, 20), then up. The third
    // segment, x = 80, crosses the first, y = 0, at (80, 0).
    path.add(new YPoint(0, 0));
    path.add(new YPoint(100, 0));
    path.add(new YPoint(80, 20));
    path.add(new YPoint(80, -50));
    graph.setPath(edge, path);

    new HaloAwareEdgeStage(true).applyLayout(graph);

    YPoint[] points = graph.getPath(edge).toArray();
    // The overshoot to (100, 0) and the point (80, 20) are replaced by the single bend (80, 0).
    assertEquals(3, points.length);
    assertEquals(new YPoint(0, 0), points[0]);
    assertEquals(new YPoint(80, 0), points[1]);
    assertEquals(new YPoint(80, -50), points[2]);
  }
}
