/*
 * Routes an edge between two nodes that share a centre with the orthogonal pattern router. The
 * routing must finish and leave the edge without bends.
 */
package com.syvoto.yfiles.layout.router;

import static org.junit.Assert.assertEquals;

import com.syvoto.yfiles.algorithms.Edge;
import com.syvoto.yfiles.algorithms.Node;
import com.syvoto.yfiles.algorithms.YPoint;
import com.syvoto.yfiles.algorithms.YPointPath;
import com.syvoto.yfiles.layout.DefaultLayoutGraph;

import org.junit.Test;

/** An edge between two nodes with the same center is routed without aborting the layout. */
public class OrthogonalPatternStackedNodesTest {

  @Test
  public void edgeBetweenStackedNodesIsRouted() {
    DefaultLayoutGraph graph = new DefaultLayoutGraph();
    Node a = graph.createNode();
    Node b = graph.createNode();
    graph.setSize(a, 40, 30);
    graph.setSize(b, 20, 20);
    graph.setCenter(a, 100, 100);
    // Both nodes are centred at (100, 100), so there is no direction between them.
    graph.setCenter(b, 100, 100);
    Edge e = graph.createEdge(a, b);
    // A bend at (300, 300) is set beforehand, so the empty point list afterwards shows that the
    // routing replaced it.
    graph.setPoints(e, new YPointPath(new YPoint[] {new YPoint(300, 300)}));

    new OrthogonalPatternEdgeRouter().applyLayout(graph);

    assertEquals(0, graph.getPointList(e).size());
  }
}
