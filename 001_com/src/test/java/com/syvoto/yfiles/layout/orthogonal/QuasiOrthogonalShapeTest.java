/*
 * Gives one edge a bend, right then up, reserves space for two labels, and inspects the shape
 * strings of the resulting pieces and of their reverse edges.
 */
package com.syvoto.yfiles.layout.orthogonal;

import static org.junit.Assert.assertEquals;

import com.syvoto.yfiles.algorithms.Edge;
import com.syvoto.yfiles.algorithms.EdgeList;
import com.syvoto.yfiles.algorithms.Graph;
import com.syvoto.yfiles.algorithms.Node;

import org.junit.Test;

/**
 * The space kept free for the labels of an edge with a bend lies on its last segment: the edge
 * runs straight on through the label nodes in the direction in which it arrives.
 */
public class QuasiOrthogonalShapeTest {

  @Test
  public void labelSpaceOnABentEdgeContinuesItsLastSegment() {
    Graph graph = new Graph();
    Node source = graph.createNode();
    Node target = graph.createNode();
    Edge edge = graph.createEdge(source, target);
    PlanarInformation info = new PlanarInformation(graph);
    info.calcFaces();
    QuasiOrthogonalShape shape = new QuasiOrthogonalShape(info);
    // right, then up
    shape.setShapeString(edge, ">^");
    // The shape is applied before labels are reserved, so the reservation splits an edge that
    // already has a bend.
    shape.applyShape(edge);

    // Space for two labels adds two label nodes, which splits the edge into 3 pieces.
    shape.reserveLabelSpace(edge, 2);

    // getCurrentPath gives the pieces from source to target.
    EdgeList path = new EdgeList(info.getCurrentPath(edge));
    assertEquals(3, path.size());
    // The first piece keeps the whole bend string.
    assertEquals(">^", shape.getShapeString(path.firstEdge()));
    for (int i = 1; i < path.size(); i++) {
      Edge piece = (Edge) path.get(i);
      // Each later piece continues straight up as "^", and its reverse runs the other way as "_".
      assertEquals("^", shape.getShapeString(piece));
      assertEquals("_", shape.getShapeString(info.getReverse(piece)));
    }
  }
}
