package com.syvoto.yfiles.layout.orthogonal;

import com.syvoto.yfiles.algorithms.Edge;
import com.syvoto.yfiles.algorithms.IEdgeCursor;
import com.syvoto.yfiles.algorithms.INodeMap;
import com.syvoto.yfiles.algorithms.Node;
import com.syvoto.yfiles.algorithms.YPoint;

import java.util.List;

/**
 * Runs after the coordinates are fixed and removes the bend nodes that no longer bend: a bend
 * node of an edge whose two pieces run on in the same direction is taken out again and the two
 * pieces are merged into one.
 */
class BendRemovalStage {
  /**
   * Removes the straight ones of the given bend nodes from the shape and from the node map.
   */
  public void apply(QuasiOrthogonalShape shape, List<Node> bendNodes, INodeMap coordinates) {
    PlanarInformation pi = shape.getPlanarInformation();
    for (Node bend : bendNodes) {
      if (bend.getGraph() != shape.getGraph() || bend.outDegree() != 2) {
        continue;
      }
      Edge first = bend.firstOutEdge();
      Edge second = bend.lastOutEdge();
      YPoint p = (YPoint) coordinates.get(bend);
      YPoint a = (YPoint) coordinates.get(first.target());
      YPoint b = (YPoint) coordinates.get(second.target());
      boolean straight = (a.getX() == p.getX() && p.getX() == b.getX())
          || (a.getY() == p.getY() && p.getY() == b.getY());
      if (!straight) {
        continue;
      }
      // the piece that enters the bend keeps its direction on the merged edge
      Edge in = bend.firstInEdge();
      String shapeString = shape.getShapeString(in);
      int length = 0;
      for (IEdgeCursor ec = bend.getOutEdgeCursor(); ec.ok(); ec.next()) {
        length += shape.getMinimumLength(ec.edge());
      }
      boolean reversed = shape.isReversed(in);
      Edge merged = pi.unsubdivideEdge(bend);
      shape.setShapeString(merged, shapeString);
      shape.setMinimumLength(merged, length);
      shape.applyShape(merged);
      if (reversed) {
        shape.forceReversal(pi.getReverse(merged));
      } else {
        shape.forceReversal(merged);
      }
    }
  }
}
