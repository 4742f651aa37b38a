/*
 * Checks each given bend node against the final coordinates in the map; where the node and both of
 * its neighbours lie on one horizontal or vertical line, it merges the two pieces back into one
 * edge of the shape.
 */
package y.G.G.B;

import java.util.Iterator;
import java.util.List;

import y.A.J;
import y.A.V;
import y.A.X;
import y.G.G.C.A_2;
import y.G.G.C.P;
import y.I.O;

/**
 * Runs after the coordinates are fixed and removes the bend nodes that no longer bend: a bend
 * node of an edge whose two pieces run on in the same direction is taken out again and the two
 * pieces are merged into one.
 */
public class H {
  /**
   * Removes the straight ones of the given bend nodes from the shape and from the graph; the
   * map holds the coordinates ({@link O}) of the nodes. The embedding of the shape must be a
   * {@link y.G.H.F}.
   */
  public void ā(P shape, List bendNodes, y.A.K coordinates) {
    y.G.H.F pi = (y.G.H.F) shape.getPlanarInformation();
    for (Iterator it = bendNodes.iterator(); it.hasNext();) {
      V bend = (V) it.next();
      // Skips nodes that are no longer in the graph and any node whose out-degree is not 2.
      if (bend.getGraph() != shape.Ă() || bend.outDegree() != 2) {
        continue;
      }
      J first = bend.firstOutEdge();
      J second = bend.lastOutEdge();
      O p = (O) coordinates.Ą(bend);
      O a = (O) coordinates.Ą(first.target());
      O b = (O) coordinates.Ą(second.target());
      // Straight means that all three points share the value of ā() or all share the value of Ă().
      boolean straight = (a.ā() == p.ā() && p.ā() == b.ā()) || (a.Ă() == p.Ă() && p.Ă() == b.Ă());
      if (!straight) {
        continue;
      }
      // the piece that enters the bend keeps its direction on the merged edge
      J in = bend.firstInEdge();
      A_2 direction = shape.Ć(in);
      int length = 0;
      // The merged edge's minimum length is the sum of the minimum lengths of the bend's two
      // out-edges.
      for (X ec = bend.outEdges(); ec.ă(); ec.Ă()) {
        length += shape.Ă(ec.ċ());
      }
      J merged = pi.unsubdivideEdge(bend);
      shape.ā(merged, "");
      shape.ā(merged, direction);
      shape.Ă(merged, length);
      shape.č(merged);
      // The reverse edge gets Ă() of the kept direction, as M.setStraight does for reverses.
      if (direction != null) {
        shape.ā(pi.Ċ(merged), direction.Ă());
      }
    }
  }
}
