/*
 * Connects the chains of two sides of a quasi-orthogonal shape. On construction each chain of
 * either side learns which chains of the other side hold its first and last node. getEdgeEndpoints
 * pairs the chains of each edge's endpoints through nodeShapes. computeSpanDifference statically
 * sums how far flagged edges span across chain indices.
 */
package com.syvoto.yfiles.layout.orthogonal;

import com.syvoto.yfiles.algorithms.Edge;
import com.syvoto.yfiles.algorithms.Graph;
import com.syvoto.yfiles.algorithms.ICursor;
import com.syvoto.yfiles.algorithms.IEdgeCursor;
import com.syvoto.yfiles.algorithms.INodeMap;
import com.syvoto.yfiles.algorithms.Node;
import com.syvoto.yfiles.algorithms.YList;

import java.util.Iterator;

class ShapeLinker
{
  protected QuasiOrthogonalShape shape;
  protected ShapeSide firstSide;
  protected ShapeSide secondSide;
  protected Graph graph;
  protected INodeMap nodeShapes;

  public ShapeLinker(ShapeSide firstSide, ShapeSide secondSide)
  {
    this.firstSide = firstSide;
    this.secondSide = secondSide;
    linkShapes();
  }

  public void setShape(QuasiOrthogonalShape shape) {
    this.shape = shape;
  }

  /**
   * Returns one two-element array per edge of graph, holding the chains of its source and its
   * target.
   */
  public YList getEdgeEndpoints() {
    YList list = new YList();

    // true when PlanarInformation supplies no marker; the loops below then stop early
    boolean check = PlanarInformation.getMarker() == null;

    for (IEdgeCursor cursor = graph.getEdgeCursor(); cursor.ok(); cursor.next()) {
      Edge edge = cursor.edge();
      ShapeChain[] chainPair = new ShapeChain[2];
      chainPair[0] = getNodeShape(edge.source());
      chainPair[1] = getNodeShape(edge.target());
      if (check) break;
      list.add(chainPair);
    }
    return list;
  }

  protected ShapeChain getNodeShape(Node node)
  {
    return (ShapeChain)nodeShapes.get(node);
  }

  private void linkShapes() {
    linkSides(firstSide, secondSide);
    linkSides(secondSide, firstSide);
  }

  /**
   * For each chain of side1, takes its first and last node and stores the side2 chains holding
   * them as its end chains.
   */
  private void linkSides(ShapeSide side1, ShapeSide side2) {
    boolean check = PlanarInformation.getMarker() == null;

    for (Iterator iterator = side1.chains(); iterator.hasNext(); ) {
      ShapeChain chain = (ShapeChain)iterator.next();
      ICursor cursor = chain.getNodes().cursor();
      Node node = (Node)cursor.current();
      cursor.toLast();
      Node node2 = (Node)cursor.current();
      chain.setEndChains(side2.getChain(node), side2.getChain(node2));
      if (check)
        break;
    }
  }

  /**
   * Sums target chain index minus source chain index: on side1 for FIRST_SIDE edges, on side2 for
   * SECOND_SIDE edges, so an edge with both flags counts twice. Example: a FIRST_SIDE edge from
   * chain 2 to chain 5 adds 3, and one from 5 back to 2 subtracts 3.
   */
  public static final int computeSpanDifference(QuasiOrthogonalShape shape, ShapeSide side1, ShapeSide side2)
  {
    int result = 0;
    boolean check = PlanarInformation.getMarker() == null;
    for (IEdgeCursor cursor = shape.getGraph().getEdgeCursor(); cursor.ok(); cursor.next()) {
      Edge edge = cursor.edge();
      boolean first = shape.getEdgeFlags(edge).contains(EdgeFlags.FIRST_SIDE);
      if (check) {
        return first ? 1 : 0;
      }
      if (first) {
        ShapeChain chain0 = side1.getChain(edge.source());
        ShapeChain chain1 = side1.getChain(edge.target());
        result += chain1.getIndex() - chain0.getIndex();
      }
      first = shape.getEdgeFlags(edge).contains(EdgeFlags.SECOND_SIDE);
      if (first) {
        ShapeChain chain0 = side2.getChain(edge.source());
        ShapeChain chain1 = side2.getChain(edge.target());
        result += chain1.getIndex() - chain0.getIndex();
      }
    }
    return result;
  }
}
