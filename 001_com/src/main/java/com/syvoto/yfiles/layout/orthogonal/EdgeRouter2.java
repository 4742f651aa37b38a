/*
 * Inserts edges into a planarized graph. For each edge, the RoutingHelper finds a route as a list
 * of edges, and routeEdgeList dispatches on each edge's routing type to the split methods.
 * pendingEdge is the piece of the route still being built: splitEdge opens it; splitAtSource,
 * splitAtNode and splitCrossing end it at a node and open a new piece that runs on to the target;
 * splitAtTarget closes it. newEdges collects the pieces and becomes the routed edge's path. When
 * keepEdges is true, each finished piece splits its face through assignFaces and one helper serves
 * every edge until finish disposes it.
 */
package com.syvoto.yfiles.layout.orthogonal;

import com.syvoto.yfiles.algorithms.Edge;
import com.syvoto.yfiles.algorithms.EdgeList;
import com.syvoto.yfiles.algorithms.Graph;
import com.syvoto.yfiles.algorithms.IEdgeCursor;
import com.syvoto.yfiles.algorithms.ListCell;
import com.syvoto.yfiles.algorithms.Node;

/**
 * Routes edges through the planarized graph that is given to the constructor.
 * Edges crossed by a route are split at new nodes and the faces are updated.
 * The routing helper is created on demand. If edges are kept, one helper is
 * used for all edges routed by this instance, otherwise it is released after
 * each edge.
 */
class EdgeRouter2
{
  private Planarization planarization;
  private Graph graph;
  private FaceStructure faces;
  private RoutingHelper helper;
  /**
   * Piece of the route being extended: it always ends at currentEdge's target until a split
   * retargets it to a cross node and replaces it with a new piece from that node.
   */
  private Edge pendingEdge;
  private Edge secondEdge;
  /**
   * Edge being routed; its source and target anchor every piece created by the split methods.
   */
  private Edge currentEdge;
  /**
   * True keeps the helper across edges and updates faces after each piece; the static helpers set
   * it to false.
   */
  private boolean keepEdges = true;
  /**
   * Pieces of the current route in order. splitEdge creates a fresh list, and every other split
   * method appends to it, so they rely on splitEdge having run first for the current edge.
   */
  private EdgeList newEdges;

  /**
   * Creates an edge router for the given planarized graph.
   * The routing helper is created when the first edge is routed.
   */
  public EdgeRouter2(Planarization planarization)
  {
    this.planarization = planarization;
    graph = planarization.getGraph();
    // splitCrossing reads the face regions of the crossed edge's endpoints from this structure.
    faces = planarization.getFaceStructure();
  }

  /**
   * Needed whenever a helper is still held, which is the case after routeEdges with keepEdges true
   * and after isRoutable; with keepEdges false routeEdges has already released it.
   */
  public void finish()
  {
    if (helper != null)
      helper.dispose();
  }

  public boolean getKeepEdges()
  {
    return keepEdges;
  }

  public void setKeepEdges(boolean keepEdges)
  {
    this.keepEdges = keepEdges;
  }

  /**
   * Routes the given edge with a new router that releases its helper afterwards.
   */
  public static final void routeEdge(Planarization planarization, Edge edge)
  {
    // A fresh router is used, so state left by any earlier routing does not carry over to this
    // edge.
    EdgeRouter2 er2 = new EdgeRouter2(planarization);
    er2.keepEdges = false;
    er2.routeEdges(new EdgeList(edge));
    er2.finish();
  }

  /**
   * Returns whether the cost of the route found for the given edge does not
   * exceed the length of its current path.
   */
  public static final boolean isRoutable(Planarization p, Edge edge)
  {
    // The edge must already have a path in p, because cpath.size() is read after the cost is
    // computed.
    EdgeList el = new EdgeList();
    EdgeList cpath = p.getPath(edge);
    EdgeRouter2 er2 = new EdgeRouter2(p);
    // The helper is created here directly, because routeEdges, which normally creates it, is not
    // called.
    er2.helper = new RoutingHelper(p);
    er2.keepEdges = false;

    double cost = er2.helper.computeRouteCost(edge,el);
    er2.finish();
    // A current path of 3 edges with cost 3 gives true; cost 3.5 gives false.
    return !(cost > cpath.size());
  }

  /**
   * Each edge is routed in list order. Splits made for one edge change the graph and faces that
   * later routes are searched in. When the main flow flag is off, the loop stops after the first
   * edge.
   */
  public void routeEdges(EdgeList edges)
  {
    final boolean mainFlow = PlanarInformation.isMainFlow();
    IEdgeCursor edgeCursor = edges.edges();
    for (; edgeCursor.ok(); edgeCursor.next())
    {
      // Create a routing helper if none is present.
      if (helper == null)
        helper = new RoutingHelper(planarization);

      // Retrieve the current edge to be routed.
      currentEdge = edgeCursor.edge();

      // Self loops need no route search; they are placed directly in the edge order of their node.
      if (currentEdge.isSelfLoop())
      {
        handleSelfLoop(currentEdge);
        // When the main flow flag is off, a self loop is also sent through findRoute and
        // routeEdgeList below.
        if (mainFlow)
        {
          if (!keepEdges)
          {
            // The helper is not kept, release it.
            helper.dispose();
            helper = null;
          }
          continue;
        }
      }

      // Gather the sequence of edges along which this edge is routed.
      EdgeList list = helper.findRoute(currentEdge.source(), currentEdge.target());
      // Turns the route into pieces and split nodes; pendingEdge and newEdges are rebuilt during
      // this call.
      routeEdgeList(list);

      if (!keepEdges)
      {
        // The helper is not kept, release it.
        helper.dispose();
        helper = null;
      }

      if (mainFlow) continue;

      break;
    }
  }

  private void handleSelfLoop(Edge edge)
  {
    // Put the self loop and its reverse edge in front of the edges
    // at its node.
    Node source = edge.source();
    // Both directions go first in the order: after the two addFirst calls, an order [a, b] becomes
    // [clone, edge, a, b].
    Edge clone = planarization.createReverseEdge(edge);
    EdgeList facePath = planarization.getEdgeOrder(source);
    facePath.addFirst(edge);
    facePath.addFirst(clone);
    if (keepEdges)
    {
      // The face of the last edge at the node is split by the self loop.
      Edge lastEdge = facePath.lastEdge();
      Face selfLoopFace = planarization.getEdgeFace(lastEdge);
      assignFaces(selfLoopFace, edge);
    }
  }

  /**
   * Each route edge yields a finished piece, except type 0, which only opens the first piece.
   * Types map to splitEdge (0), splitAtTarget (1), splitCrossing (2), splitAtSource (3) and
   * splitAtNode (4); any other type throws.
   */
  private void routeEdgeList(EdgeList list)
  {
    boolean mainFlow = PlanarInformation.isMainFlow();

    Edge routedEdge = null;

    IEdgeCursor ec = list.edges();
    for (; ec.ok(); ec.next())
    {
      Edge edge = ec.edge();

      // The routing type tells how the route passes this edge.
      int type = helper.getRoutingType(edge);

      // Outside the main flow the cases fall through to the exception.
      switch (type)
      {
      case 0:
        routedEdge = splitEdge(edge);
        if (mainFlow) break;
      case 1:
        routedEdge = splitAtTarget(edge);
        if (mainFlow) break;
      case 2:
        routedEdge = splitCrossing(edge);
        if (mainFlow) break;
      case 3:
        routedEdge = splitAtSource(edge);
        if (mainFlow) break;
      case 4:
        routedEdge = splitAtNode(edge);
        if (mainFlow) break;
      default:
        throw new RuntimeException("Bad routing edge type!");
      }

      // Type 0 is excluded because splitEdge returns null and no piece is finished yet to split a
      // face.
      if (keepEdges && type != 0)
      {
        // The face recorded for the route edge's source node is the one the finished piece runs
        // through.
        assignFaces(helper.getNodeFace(edge.source()), routedEdge);
      }
      if (mainFlow) continue;
      break;
    }
  }

  /**
   * Opens the route with a piece spanning currentEdge's whole source to target. It is placed in
   * the source's edge order after the edge leaving the source in the face of edge.target().
   * Starting a new newEdges list drops any list from an earlier edge.
   */
  private Edge splitEdge(Edge edge)
  {
    pendingEdge = graph.createEdge(currentEdge.source(), currentEdge.target());
    Edge target = findEdgeBetween(currentEdge.source(), edge.target());
    planarization.insertEdgeAfter(currentEdge.source(), target, pendingEdge);
    newEdges = new EdgeList();
    ListCell cell = newEdges.addLast(pendingEdge);
    // The path cell and original edge let later splits find and replace this piece inside the
    // path.
    planarization.setPathCell(pendingEdge, cell);
    planarization.setOriginalEdge(pendingEdge, currentEdge);
    // Null tells routeEdgeList that no piece is finished yet.
    return null;
  }

  /**
   * Closes the route by adding the reverse of pendingEdge at the target, so the piece is present
   * from both ends.
   */
  private Edge splitAtTarget(Edge edge)
  {
    secondEdge = planarization.createReverseEdge(pendingEdge);
    Node sourceNode = edge.source();
    Edge target = findEdgeBetween(currentEdge.target(), sourceNode);
    planarization.insertEdgeAfter(currentEdge.target(), target, secondEdge);
    // The collected pieces become the path of currentEdge.
    planarization.setPath(currentEdge, newEdges);
    // The closed piece is returned so its face can be split.
    return pendingEdge;
  }

  /**
   * Ends the pending piece at the cross node and starts a new one from there to the target. The
   * reverse piece is placed next to the first edge leaving crossNode along the face after
   * secondEdge; the new piece goes before that edge's linked edge.
   */
  private Edge splitAtSource(Edge edge)
  {
    Node crossNode = helper.getCrossNode(edge);
    graph.changeEdge(this.pendingEdge, this.pendingEdge.source(), crossNode);
    secondEdge = planarization.createReverseEdge(this.pendingEdge);
    Edge edgeAtSource = findIncidentEdge(crossNode, secondEdge);
    planarization.insertEdgeNextTo(crossNode, edgeAtSource, secondEdge);
    edge = this.pendingEdge;
    this.pendingEdge = graph.createEdge(crossNode, currentEdge.target());
    Edge target_edge = planarization.getLinkedEdge(edgeAtSource);
    // The linked edge may be stored in either direction; it is turned so it leaves crossNode, like
    // the other reference edges used at a node in this class.
    if (target_edge.source() != crossNode)
      target_edge = planarization.getReverseEdge(target_edge);
    planarization.insertEdgeBefore(crossNode, target_edge, this.pendingEdge);
    // Links the finished piece to its continuation.
    planarization.setLinkedEdge(edge, this.pendingEdge);
    ListCell cell = newEdges.addLast(this.pendingEdge);
    planarization.setPathCell(this.pendingEdge, cell);
    planarization.setOriginalEdge(this.pendingEdge, currentEdge);
    return edge;
  }

  /**
   * Same hand-off as splitAtSource, with the roles swapped: the reverse piece goes before the
   * linked edge of the face edge, and the new piece goes next to the face edge itself.
   */
  private Edge splitAtNode(Edge edge)
  {
    Node crossNode = helper.getCrossNode(edge);
    graph.changeEdge(this.pendingEdge, this.pendingEdge.source(), crossNode);
    secondEdge = planarization.createReverseEdge(this.pendingEdge);
    Edge target = findEdgeBetween(crossNode, edge.target());
    Edge target_edge = planarization.getLinkedEdge(target);
    if (target_edge.source() != crossNode)
        target_edge = planarization.getReverseEdge(target_edge);
    planarization.insertEdgeBefore(crossNode, target_edge, secondEdge);

    edge = this.pendingEdge;
    this.pendingEdge = graph.createEdge(crossNode, currentEdge.target());
    planarization.insertEdgeNextTo(crossNode, target, this.pendingEdge);
    ListCell cell = newEdges.addLast(this.pendingEdge);
    planarization.setPathCell(this.pendingEdge, cell);
    planarization.setOriginalEdge(this.pendingEdge, currentEdge);
    // Links the finished piece to its continuation, as in splitAtSource.
    planarization.setLinkedEdge(edge, this.pendingEdge);
    return edge;
  }

  /**
   * Splits the crossed edge at a new node into two halves in both directions. It then carries the
   * crossed edge's path bookkeeping over to the halves and routes the pending piece through the
   * new node. The path list, path cells and links of the original edge are updated on whichever
   * direction is not reversed.
   */
  private Edge splitCrossing(Edge edge)
  {
    // Split the crossed edge at a new node and let the pending edge
    // continue from that node.
    Edge firstEdge = this.helper.getCrossedEdge(edge);
    boolean altFlow = PlanarInformation.isAltFlow();
    Edge secondEdge = this.planarization.getReverseEdge(firstEdge);
    Node newNode;
    Node crossNode = firstEdge.target();
    Node crossNodeX = firstEdge.source();
    FaceRegion targetFace = faces.getRegion(crossNode);
    FaceRegion oppositeFace = faces.getRegion(crossNodeX);
    boolean swapped = false;
    // When the source's region is the parent of the target's, the endpoints are swapped so that
    // crossNode lies in the parent region. The swapped flag later mirrors the order of edges at
    // the new node.
    if (oppositeFace == targetFace.getParent())
    {
      swapped = true;
      Node n = crossNode;
      crossNode = crossNodeX;
      crossNodeX = n;
      FaceRegion ft = targetFace;
      targetFace = oppositeFace;
      oppositeFace = ft;
      Edge e = firstEdge; firstEdge = secondEdge; secondEdge = e;
    }

    Edge newToCross;
    Edge newToCrossX;
    // Endpoints in nested regions: the new node's region becomes a child of crossNode's region.
    // Otherwise it becomes a sibling under targetFace's parent.
    if (targetFace == oppositeFace.getParent())
    {
      newNode = graph.createNode();
      this.planarization.registerNode(newNode);
      targetFace.addChild(this.faces.createRegion(targetFace, newNode));
      Edge crossToNew;
      Edge crossXToNew;
      if (!planarization.isReversed(secondEdge))
      {
        Edge prevEdge = planarization.getPrevEdge(secondEdge);
        Edge linkedEdge = planarization.getLinkedEdge(secondEdge);
        Edge originalEdge = planarization.getOriginalEdge(secondEdge);
        // Here the crossed edge is assumed to be a piece of an original edge whose path exists.
        EdgeList prev_path = planarization.getPath(originalEdge);
        planarization.markSplit(originalEdge);

        crossToNew = graph.createEdge(crossNode, newNode);
        newToCross = planarization.createReverseEdge(crossToNew);
        newToCrossX = graph.createEdge(newNode, crossNodeX);
        crossXToNew = planarization.createReverseEdge(newToCrossX);
        planarization.setOriginalEdge(crossToNew, originalEdge);
        planarization.setOriginalEdge(newToCrossX, originalEdge);
        // Both halves are inserted before the old piece's cell, so the path keeps its order. The
        // old piece is then removed.
        ListCell cell = prev_path.insertBefore(crossToNew, planarization.getPathCell(secondEdge));
        planarization.setPathCell(crossToNew, cell);
        cell = prev_path.insertBefore(newToCrossX, planarization.getPathCell(secondEdge));
        planarization.setPathCell(newToCrossX, cell);
        prev_path.remove(secondEdge);
        planarization.setLinkedEdge(crossToNew, linkedEdge);
        // The previous piece keeps a link only if it had one; it now links to the half that
        // continues from it.
        if (prevEdge != null && planarization.getLinkedEdge(prevEdge) != null)
          planarization.setLinkedEdge(prevEdge, newToCrossX);
      }
      else
      {
        Edge nextEdge = planarization.getNextEdge(firstEdge);
        Edge linkedEdge = planarization.getLinkedEdge(firstEdge);
        Edge originalEdge = planarization.getOriginalEdge(firstEdge);
        EdgeList prev_path = planarization.getPath(originalEdge);
        planarization.markSplit(originalEdge);

        newToCross = graph.createEdge(newNode, crossNode);
        crossToNew = planarization.createReverseEdge(newToCross);
        crossXToNew = graph.createEdge(crossNodeX, newNode);
        newToCrossX = planarization.createReverseEdge(crossXToNew);
        planarization.setOriginalEdge(newToCross, originalEdge);
        planarization.setOriginalEdge(crossXToNew, originalEdge);
        ListCell cell = prev_path.insertBefore(crossXToNew, planarization.getPathCell(firstEdge));
        planarization.setPathCell(crossXToNew, cell);
        cell = prev_path.insertBefore(newToCross, planarization.getPathCell(firstEdge));
        planarization.setPathCell(newToCross, cell);
        prev_path.remove(firstEdge);
        planarization.setLinkedEdge(newToCross, linkedEdge);
        if (nextEdge != null && planarization.getLinkedEdge(nextEdge) != null)
          planarization.setLinkedEdge(nextEdge, crossXToNew);
      }
      planarization.replaceEdgeInOrder(crossNode, secondEdge, crossToNew);
      planarization.getEdgeOrder(newNode).add(newToCross);
      planarization.replaceEdge(crossNodeX, firstEdge, crossXToNew);
      planarization.getEdgeOrder(newNode).add(newToCrossX);
      this.removeOrHide(secondEdge);
      this.removeOrHide(firstEdge);
    }
    else
    {
      newNode = graph.createNode();
      this.planarization.registerNode(newNode);
      FaceRegion parentFace = (FaceRegion) targetFace.getParent();
      parentFace.addChild(this.faces.createRegion(parentFace, newNode));
      Edge crossToNew;
      Edge crossXToNew;

      split:
      {
        if (!planarization.isReversed(secondEdge))
        {
          crossToNew = graph.createEdge(crossNode, newNode);
          newToCross = planarization.createReverseEdge(crossToNew);
          newToCrossX = graph.createEdge(newNode, crossNodeX);
          crossXToNew = planarization.createReverseEdge(newToCrossX);
          Edge originalEdge = planarization.getOriginalEdge(secondEdge);
          // A crossed edge without an original edge becomes its own original: it gets a new path
          // of the two halves.
          if (originalEdge == null)
          {
            EdgeList el = new EdgeList();
            planarization.setPath(secondEdge, el);
            ListCell cell = el.addLast(crossToNew);
            planarization.setPathCell(crossToNew, cell);
            cell = el.addLast(newToCrossX);
            planarization.setPathCell(newToCrossX, cell);
            planarization.setOriginalEdge(crossToNew, secondEdge);
            planarization.setOriginalEdge(newToCrossX, secondEdge);
            planarization.markSplit(secondEdge);
            if (!altFlow)
              break split;
          }
          planarization.markSplit(originalEdge);
          EdgeList el = planarization.getPath(originalEdge);
          Edge prevEdge = planarization.getPrevEdge(secondEdge);
          Edge topEdge = planarization.getNextEdge(secondEdge);
          ListCell cell = el.insertBefore(crossToNew, planarization.getPathCell(secondEdge));
          planarization.setPathCell(crossToNew, cell);
          cell = el.insertBefore(newToCrossX, planarization.getPathCell(secondEdge));
          planarization.setPathCell(newToCrossX, cell);
          el.remove(secondEdge);
          planarization.setOriginalEdge(crossToNew, originalEdge);
          planarization.setOriginalEdge(newToCrossX, originalEdge);
          // Links are updated only where they pointed to the removed piece, so unrelated links
          // stay as they are.
          if (prevEdge != null && planarization.getLinkedEdge(prevEdge) == secondEdge)
            planarization.setLinkedEdge(prevEdge, newToCrossX);
          if (topEdge != null && planarization.getLinkedEdge(topEdge) == secondEdge)
            planarization.setLinkedEdge(topEdge, crossToNew);
        }
        else
        {
          crossXToNew = graph.createEdge(crossNodeX, newNode);
          newToCrossX = planarization.createReverseEdge(crossXToNew);
          newToCross = graph.createEdge(newNode, crossNode);
          crossToNew = planarization.createReverseEdge(newToCross);
          Edge originalEdge = planarization.getOriginalEdge(firstEdge);
          if (originalEdge == null)
          {
            EdgeList el = new EdgeList();
            planarization.setPath(firstEdge, el);
            ListCell cell  = el.addLast(crossXToNew);
            planarization.setPathCell(crossXToNew, cell);
            cell = el.addLast(newToCross);
            planarization.setPathCell(newToCross, cell);
            planarization.setOriginalEdge(crossXToNew, firstEdge);
            planarization.setOriginalEdge(newToCross, firstEdge);
            planarization.markSplit(firstEdge);
            if (!altFlow)
              break split;
          }
          planarization.markSplit(originalEdge);
          EdgeList el = planarization.getPath(originalEdge);
          Edge prevEdge = planarization.getPrevEdge(firstEdge);
          Edge topEdge = planarization.getNextEdge(firstEdge);
          ListCell cell = el.insertBefore(crossXToNew, planarization.getPathCell(firstEdge));
          planarization.setPathCell(crossXToNew, cell);
          cell = el.insertBefore(newToCross, planarization.getPathCell(firstEdge));
          planarization.setPathCell(newToCross, cell);
          el.remove(firstEdge);
          planarization.setOriginalEdge(crossXToNew, originalEdge);
          planarization.setOriginalEdge(newToCross, originalEdge);
          if (prevEdge != null && planarization.getLinkedEdge(prevEdge) == firstEdge)
            planarization.setLinkedEdge(prevEdge, newToCross);
          if (topEdge != null && planarization.getLinkedEdge(topEdge) == firstEdge)
            planarization.setLinkedEdge(topEdge, crossXToNew);
        }
      }

      planarization.replaceEdge(crossNode, secondEdge, crossToNew);
      planarization.getEdgeOrder(newNode).add(newToCross);
      planarization.replaceEdge(crossNodeX, firstEdge, crossXToNew);
      planarization.getEdgeOrder(newNode).add(newToCrossX);
      this.removeOrHide(secondEdge);
      this.removeOrHide(firstEdge);
    }

    // After the split, the new node's order is [newToCross, newToCrossX]. The two inserts below
    // give [pendingEdge, newToCross, reverse, newToCrossX], or [reverse, newToCross, pendingEdge,
    // newToCrossX] when swapped. The route then alternates with the crossed halves, so it passes
    // through the node as a crossing.
    this.planarization.markSplit(this.currentEdge);
    graph.changeEdge(this.pendingEdge, this.pendingEdge.source(), newNode);

    edge = this.pendingEdge;
    Edge oppositeEdge2 = planarization.createReverseEdge(edge);
    if (swapped)
    {
      planarization.insertEdgeBefore(newNode, newToCross, oppositeEdge2);
      if (altFlow)
        planarization.insertEdgeBefore(newNode, newToCrossX, oppositeEdge2);
    }
    else
    {
      planarization.insertEdgeBefore(newNode, newToCrossX, oppositeEdge2);
    }

    // The new pending piece runs from the new node on to the target, as in the other splits.
    this.pendingEdge = graph.createEdge(newNode, currentEdge.target());
    if (swapped)
    {
      planarization.insertEdgeBefore(newNode, newToCrossX, this.pendingEdge);
      if (altFlow)
        planarization.insertEdgeBefore(newNode, newToCross, this.pendingEdge);
    }
    else
    {
      planarization.insertEdgeBefore(newNode, newToCross, this.pendingEdge);
    }

    planarization.setOriginalEdge(this.pendingEdge, this.currentEdge);
    ListCell cell = newEdges.addLast(this.pendingEdge);
    planarization.setPathCell(this.pendingEdge, cell);
    return edge;
  }

  /**
   * Walks the face cycle from the edge after the given one until an edge leaving node is found.
   * When the main flow flag is off, it stops after one more step.
   */
  private Edge findIncidentEdge(Node node, Edge edge)
  {
    boolean mainFlow = PlanarInformation.isMainFlow();
    edge = planarization.getNextFaceEdge(edge);
    for (; edge.source() != node;)
    {
      edge = planarization.getNextFaceEdge(edge);
      if (mainFlow) continue;
      break;
    }
    return edge;
  }

  /**
   * Returns the first edge leaving node1 on the helper's face of node2, or null if that face has
   * none.
   */
  private Edge findEdgeBetween(Node node1, Node node2)
  {
    IEdgeCursor iedge = helper.getNodeFace(node2).edges();
    for (; iedge.ok(); iedge.next())
    {
      Edge e = iedge.edge();
      if (e.source() == node1)
        return e;
    }
    return null;
  }

  /**
   * Splits the face the finished piece runs through and tells the helper about the resulting
   * faces, so later lookups and route searches see the updated faces. When the piece ends at a
   * dummy node, the split is made at that node.
   */
  private void assignFaces(Face face, Edge edge)
  {
    boolean altFlow = PlanarInformation.isAltFlow();
    Node node = edge.target();
    Face[] splitFaces;
    if (planarization.isDummyNode(node))
    {
      splitFaces = planarization.splitFaceAtNode(face, edge, node);
      if (altFlow) splitFaces = planarization.splitFace(face, edge);
    }
    else
    {
      splitFaces = planarization.splitFace(face, edge);
    }
    helper.replaceFace(face, splitFaces);
  }

  /**
   * Removes temporary edges from the graph and hides all other edges.
   */
  private void removeOrHide(Edge oldEdge)
  {
    boolean altFlow = PlanarInformation.isAltFlow();
    if (planarization.isTemporary(oldEdge))
    {
      graph.removeEdge(oldEdge);
      if (!altFlow) return;
    }

    graph.hide(oldEdge);
  }
}
