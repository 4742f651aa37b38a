package com.syvoto.yfiles.layout.orthogonal;

import com.syvoto.yfiles.algorithms.Edge;
import com.syvoto.yfiles.algorithms.EdgeList;
import com.syvoto.yfiles.algorithms.Graph;
import com.syvoto.yfiles.algorithms.ICursor;
import com.syvoto.yfiles.algorithms.IEdgeCursor;
import com.syvoto.yfiles.algorithms.Node;
import com.syvoto.yfiles.algorithms.YList;

/**
 * Helper class for re-inserting hidden edges into
 * the planar subgraph.
 */
class RouteApplier {

  private PlanarInformation planarInfo;
  private Graph graph;


  public RouteApplier(PlanarInformation planarInfo) {
    this.planarInfo = planarInfo;
    this.graph = planarInfo.getGraph();
  }

  /**
   * Uses a given path for the edge to route.
   * @param path the edges crossed by the route
   * @param edge the edge to insert
   * @return the edges that represent the reinserted edge
   * @see #routeEdgeThroughFaces(EdgeList, Edge, Edge, Edge)
   */
  public EdgeList routeEdge(final EdgeList path, final Edge edge) {
    return routeEdgeThroughFaces(path, null, null, edge);
  }

  /**
   * Inserts the edge along the given path, subdividing every crossed edge.
   *
   * @param path the sequence of edges which has to be crossed
   * @param startEdge the face edge at the start of the route, may be null
   * @param endEdge the face edge at the end of the route, may be null
   * @param edge the edge to insert
   *
   * @return the edges that represent the inserted edge
   */

  public EdgeList routeEdgeThroughFaces(final EdgeList path,
                                 final Edge startEdge, final Edge endEdge, final Edge edge) {

    Edge insertedEdge;
    try {
      // A self-loop needs no path. The face is split directly and the ordering is recalculated.
      if (edge.source() == edge.target()) {
        graph.unhide(edge);
        planarInfo.splitFaceWithSelfLoop(null, edge);
        planarInfo.calcOrdering();
        insertedEdge = edge;
        EdgeList result = new EdgeList();
        result.add(insertedEdge);
        return result;
      }
      // A null path means the edge becomes a bridge. An empty path means both ends share a face.
      if (path == null) {
        return insertBridge(startEdge, endEdge, edge);
      }
      if (path.size() == 0) {
        return createEdgeInCommonFace(startEdge, endEdge, edge);
      }
    } catch (RuntimeException e) {
      throw e;
    }
    EdgeList result = new EdgeList();
    Node lastNode = edge.source();
    Node targetNode = edge.target();
    Face face;
    Edge replacedSourceEdge = startEdge;
    Edge actantTargetEdge = endEdge;
    Edge[] pathEdges = path.toEdgeArray();
    int numInsertedEdges;
    try {
      if (startEdge != null) {
        // Without a start edge, use whichever side of the first crossed edge contains the source
        // node.
        face = planarInfo.faceOf(startEdge);
      } else {
        Edge ei = path.firstEdge();
        if (planarInfo.faceOf(ei).contains(lastNode)) {
          face = planarInfo.faceOf(ei);
        } else {
          face = planarInfo.faceOf(planarInfo.getReverse(ei));
        }
      }
      for (int i = 0; i < pathEdges.length; i++) {
        Edge x1 = pathEdges[i];
        // For an edge marked as inserted, its reverse is subdivided instead.
        if (planarInfo.isInsertedEdge(x1)) {
          // there is an inserted edge
          x1 = planarInfo.getReverse(x1);
        }

        // die Instanz des Edges ergibt sich erst
        // nach dem subdivide
        Node source = planarInfo.subdivideEdge(x1);

        // These lists are taken before the route edge is created, so they hold only the edges left
        // at the subdivision node by the split of x1.
        EdgeList oldInEdges = new EdgeList(source.getInEdgeCursor(null));
        EdgeList oldOutEdges = new EdgeList(source.getOutEdgeCursor(null));

        // a subdivided source or target edge is replaced by one of its parts
        if (x1 == replacedSourceEdge) {
          // The crossed edge no longer exists after subdivision, so a reference to it must move to
          // one of its parts: the first out-edge if it was x1 itself, the last out-edge if it was
          // the reverse of x1.
          replacedSourceEdge = oldOutEdges.firstEdge();
        } else if (planarInfo.getReverse(x1) == replacedSourceEdge) {
          replacedSourceEdge = oldOutEdges.lastEdge();
        }
        if (x1 == actantTargetEdge) {
          actantTargetEdge = oldOutEdges.firstEdge();
        } else if (planarInfo.getReverse(x1) == actantTargetEdge) {
          actantTargetEdge = oldOutEdges.lastEdge();
        }

        Edge routeEdge = graph.createEdge(lastNode, source);
        result.add(routeEdge);

        // The successor in the face is the next crossed edge, or actantTargetEdge after the last
        // crossing.
        Edge otherStartEdge = i == pathEdges.length - 1 ? actantTargetEdge : pathEdges[i + 1];

        Edge oldInEdge = nextFaceEdge(face, routeEdge, replacedSourceEdge, otherStartEdge, oldInEdges);

        planarInfo.splitFace(face, routeEdge, replacedSourceEdge, oldInEdge);
        //Die alte Kante ist nun geteilt, daher existiert nun keine Kante mehr, die ersetzt werden sollte.
        replacedSourceEdge = null;
        Face newFace = null;

        // Find the face on the far side of the crossed edge: the face of an old in-edge whose
        // cyclic successor is an old out-edge. That in-edge becomes the source edge in the next
        // face. If no in-edge matches, face becomes null for the next step.
        IEdgeCursor inEdges = oldInEdges.edges();
        while (inEdges.ok() && newFace == null) {
          Face newRoutingFace = planarInfo.faceOf(inEdges.edge());

          IEdgeCursor dummyEdgeCursor = newRoutingFace.edges();
          while (dummyEdgeCursor.ok()) {
            if (dummyEdgeCursor.edge() == inEdges.edge()) {
              break;
            }
            dummyEdgeCursor.next();
          }

          // Wraps around to the face's first edge when the match was its last edge.
          dummyEdgeCursor.cyclicNext();
          if (oldOutEdges.contains(dummyEdgeCursor.edge())) {
            newFace = newRoutingFace;
            replacedSourceEdge = inEdges.edge();
          }

          inEdges.next();
        }
        //now face with position and new edges of face are in order
        lastNode = source;
        face = newFace;
      }


      // Closes the route from the last subdivision node to the original target.
      Edge lastEdge = graph.createEdge(lastNode, targetNode);
      result.add(lastEdge);
      planarInfo.splitFace(face, lastEdge, replacedSourceEdge, actantTargetEdge);
      // One edge per crossing plus the closing edge, e.g. two crossed edges give three edges.
      numInsertedEdges = result.size();

    } catch (RuntimeException e) {
      throw e;
    }
    // Fire subdivision event
    Edge[] newEdges = new Edge[numInsertedEdges];
    newEdges = result.toArray(newEdges);
    planarInfo.fireSubdivisionEvent(edge, newEdges);
    planarInfo.updateEdgeRecoveryInfo(edge, result, RecoveryKind.SPLIT);
    return result;
  }

  /**
   * Hilfssmethode um sicher zu entscheiden welche Kante die neue Nachfolgekante ist
   */
  private Edge nextFaceEdge(Face face, Edge routeEdge, Edge sourceEdge, Edge targetEdge, EdgeList oldInEdges) {
    if (targetEdge == null) {
      return null;
    }

    try {
      // Returns null when the old in-edges lie in different faces.
      if (planarInfo.faceOf(oldInEdges.firstEdge()) != planarInfo.faceOf(oldInEdges.lastEdge())) {
        return null;
      }
    } catch (RuntimeException e) {
      throw e;
    }

    IEdgeCursor faceEdges = face.edges();

    //basisadjustierung
    if (sourceEdge == null) {
      while (faceEdges.ok()) {
        if (faceEdges.edge().target() == routeEdge.source()) {
          break;
        }
        faceEdges.cyclicNext();
      }
      sourceEdge = faceEdges.edge();
    } else {
      while (faceEdges.ok()) {
        if (faceEdges.edge() == sourceEdge) {
          break;
        }
        faceEdges.cyclicNext();
      }
    }
    Edge targetReverseEdge = planarInfo.getReverse(targetEdge);
    boolean foundSourceEdge = false;
    // Walk from the source edge to the first old in-edge. If the target edge, in either direction,
    // lies on that stretch, the other in-edge is returned instead of the one reached.
    faceEdges.cyclicNext();
    //Suche TargetEdge und prüfe ob sourceEdge der erste Nachfolger ist
    while (!oldInEdges.contains(faceEdges.edge())) {
      if (faceEdges.edge() == targetEdge || faceEdges.edge() == targetReverseEdge) {
        foundSourceEdge = true;
      }

      faceEdges.cyclicNext();
    }
    if (foundSourceEdge) {
      if (faceEdges.edge() == oldInEdges.firstEdge() || planarInfo.getReverse(faceEdges.edge()) == oldInEdges.firstEdge()) {
        return oldInEdges.lastEdge();
      } else {
        return oldInEdges.firstEdge();
      }
    } else {
      return faceEdges.edge();
    }
  }

  /**
   * Inserts the connector as a bridge.
   */
  protected EdgeList insertBridge(Edge edge, Edge edge1, Edge connector) {

    EdgeList result = new EdgeList();
    graph.unhide(connector);
    planarInfo.bridgeFace(connector, edge, edge1);
    result.add(connector);
    return result;
  }

  /**
   * Inserts the edge into a face common to both of its end nodes.
   * @see #routeEdgeThroughFaces(EdgeList, Edge, Edge, Edge)
   * @see #insertBridge(Edge, Edge, Edge)
   * @return EdgeList
   */
  protected EdgeList createEdgeInCommonFace(Edge startEdge, Edge targetEdge, Edge connector) {
    EdgeList result = new EdgeList();
    Face commonFace = null;
    Node source = connector.source();
    Node target = connector.target();
    graph.unhide(connector);
    Node nSuc;
    YList nFaces = new YList();
    if (startEdge == null && targetEdge == null) {
      nSuc = source;
      //für eigentlichem Source suche die jeweiligen Faces
      Node iterate = target;
      // Der Knoten, dessen Faces bestimmt werden sollen, wird
      // nach seinem Grad ausgewählt, damit die Findung der
      // common-Face schneller geht.
      if (source.outDegree() < target.outDegree()) {
        iterate = source;
        nSuc = target;
      }
      IEdgeCursor successorCursor = iterate.getOutEdgeCursor(null);
      while (successorCursor.ok()) {
        if (successorCursor.edge() != connector) {
          nFaces.add(planarInfo.faceOf(successorCursor.edge()));
        }
        successorCursor.next();
      }
      ICursor planaritySchemeCursor = nFaces.cursor();
      while (planaritySchemeCursor.ok()) {
        Face facesCurrent = (Face) planaritySchemeCursor.current();
        IEdgeCursor faceEdgeCursor = facesCurrent.edges();
        while (faceEdgeCursor.ok()) {
          Node edgeTargetNode = faceEdgeCursor.edge().target();
          // Any face with an edge ending at the other node is common. The last match wins.
          if (edgeTargetNode == nSuc) {
            commonFace = planarInfo.faceOf(faceEdgeCursor.edge());
          }
          faceEdgeCursor.next();
        }
        planaritySchemeCursor.next();
      }

    } else if (startEdge != null) {
      commonFace = planarInfo.faceOf(startEdge);
    } else {
      commonFace = planarInfo.faceOf(targetEdge);
    }

    try {
      if (commonFace == null) {
        // Hide the connector again before failing, undoing the unhide above.
        graph.hide(connector);
        throw new RuntimeException("No common face found !");
      } else {
        planarInfo.splitFace(commonFace, connector, startEdge, targetEdge);
      }
    } catch (RuntimeException e) {
      throw e;
    }

    result.add(connector);
    return result;
  }
}
