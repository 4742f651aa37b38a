/*
 * Splits one edge at a crossing and then splits its last piece again to make room for a label.
 * Edge recovery must then give back the original edge, with the crossing and the label node as
 * bends.
 */
package com.syvoto.yfiles.layout.orthogonal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import com.syvoto.yfiles.algorithms.Edge;
import com.syvoto.yfiles.algorithms.EdgeList;
import com.syvoto.yfiles.algorithms.Node;
import com.syvoto.yfiles.algorithms.YPoint;
import com.syvoto.yfiles.layout.DefaultLayoutGraph;

import org.junit.Test;

/**
 * An edge split at a crossing and then again for a label on one of its pieces comes back whole,
 * with the crossing as its bend, when the edges are recovered.
 */
public class PlanarInformationTest {

  @Test
  public void edgeSplitForALabelAfterACrossingIsRecoveredWhole() {
    DefaultLayoutGraph graph = new DefaultLayoutGraph();
    Node source = graph.createNode();
    Node target = graph.createNode();
    graph.setCenter(source, 0, 0);
    graph.setCenter(target, 100, 100);
    // Faces are computed while the graph still holds only this single edge.
    Edge edge = graph.createEdge(source, target);
    PlanarInformation info = new PlanarInformation(graph);
    info.calcFaces();

    // Subdividing once turns the edge into a chain of two pieces that meet at one new node.
    EdgeList chain = info.subdivideEdge(edge, 1);
    // The new node is the target of the first piece, and it is marked as a crossing and moved to
    // (100, 0).
    Node crossing = chain.firstEdge().target();
    info.markAsCrossing(crossing);
    graph.setCenter(crossing, 100, 0);
    QuasiOrthogonalShape shape = new QuasiOrthogonalShape(info);
    // Label space can be reserved only after the piece has been given a shape string, here "_".
    shape.setShapeString(chain.lastEdge(), "_");
    // Reserving space for one label splits the last piece again and adds the label node.
    shape.reserveLabelSpace(chain.lastEdge(), 1);
    // the label node is the last node created
    graph.setCenter(graph.lastNode(), 100, 50);

    // Recovery must undo both splits.
    info.doEdgeRecovery();

    // The crossing node and the label node are gone, so only the two original nodes and one edge
    // remain.
    assertEquals(2, graph.nodeCount());
    assertEquals(1, graph.edgeCount());
    // The original edge object is still part of the graph, rather than being replaced by a new
    // one.
    assertSame(graph, edge.getGraph());
    YPoint[] bends = graph.getPointList(edge).toArray(new YPoint[0]);
    // The bends follow the path from source to target: first the crossing at (100, 0), then the
    // label node at (100, 50).
    assertEquals(2, bends.length);
    assertEquals(new YPoint(100, 0), bends[0]);
    assertEquals(new YPoint(100, 50), bends[1]);
  }
}
