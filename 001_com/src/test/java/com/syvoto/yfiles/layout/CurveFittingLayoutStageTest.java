package com.syvoto.yfiles.layout;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.syvoto.yfiles.algorithms.Edge;
import com.syvoto.yfiles.algorithms.Node;
import com.syvoto.yfiles.algorithms.YPoint;
import com.syvoto.yfiles.algorithms.YPointPath;

import org.junit.Test;

/** A polyline edge becomes a curve of Bezier control points that still starts and ends at its nodes. */
public class CurveFittingLayoutStageTest {

  @Test
  public void aCurveStartingWithAStraightRunKeepsItsEnds() {
    DefaultLayoutGraph graph = new DefaultLayoutGraph();
    Node source = graph.createNode(), target = graph.createNode();
    graph.setSize(source, 30, 30);
    graph.setSize(target, 30, 30);
    graph.setCenter(source, 0, 0);
    graph.setCenter(target, 200, 100);
    Edge edge = graph.createEdge(source, target);
    // The points run straight along y = 0 before turning down toward the target. The node centres
    // (0, 0) and (200, 100) are the ends.
    graph.setPoints(edge, new YPointPath(new YPoint[] {
        new YPoint(50, 0), new YPoint(100, 0), new YPoint(200, 0), new YPoint(200, 50)}));

    new CurveFittingLayoutStage().applyLayout(graph);

    YPointPath path = graph.getPath(edge);
    // a cubic Bezier chain: the start point and three points for each piece
    assertEquals(0, (path.length() - 1) % 3);
    // A length above 4 means at least two cubic pieces, since 3k + 1 > 4 needs k ≥ 2.
    assertTrue(path.length() > 4);
    // The ends must stay at the node centres, (0, 0) and (200, 100).
    assertEquals(0, graph.getSourcePointAbs(edge).getX(), 1e-6);
    assertEquals(0, graph.getSourcePointAbs(edge).getY(), 1e-6);
    assertEquals(200, graph.getTargetPointAbs(edge).getX(), 1e-6);
    assertEquals(100, graph.getTargetPointAbs(edge).getY(), 1e-6);
  }
}
