package com.syvoto.yfiles.layout.orthogonal;

import com.syvoto.yfiles.algorithms.Edge;
import com.syvoto.yfiles.algorithms.EdgeList;
import com.syvoto.yfiles.algorithms.Graph;
import com.syvoto.yfiles.algorithms.IEdgeCursor;
import com.syvoto.yfiles.algorithms.ListCell;
import com.syvoto.yfiles.algorithms.Node;

/**
 * This class builds the routes for multiple instances of an edge, i.e. those created by a subdivision.
 *
 */
class EdgeRouteBuilder {
  /**  The orthogonal network that this object is working with. */
  private OrthogonalNetwork routingGraph;

  /**  The graph that contains the orthogonal network. */
  private Graph graph;

  /**  The face map of the orthogonal network. */
  private FaceMap faceMap;

  /**  The object used for subdividing edges into their multiple instances. */
  private EdgeSubdivider subdivider;

  /**  The currently pending edge of the chain that is being built. */
  private Edge pendingEdge;

  /**  The reverse edge of the pending edge. */
  private Edge sourceEdge;

  /**  The edge that is currently routed. */
  private Edge currentEdge;

  /**  Flag indicating whether the subdivider is retained and its faces are updated while routing. */
  private boolean retainSubdivider = true;

  /**  The edges that make up the route for this current edge. */
  private EdgeList chainEdges;

  /**
   * Create a new edge router object for the given orthogonal network.
   */
  public EdgeRouteBuilder(OrthogonalNetwork routingGraph) {
    this.routingGraph = routingGraph;
    this.graph = this.routingGraph.getGraph();
    this.faceMap = this.routingGraph.getFaceMap();
  }

  /**
   * Force the subdivider to release its resources.
   */
  public void releaseSubdivider() {
    if (subdivider != null) {
      subdivider.dispose();
    }
  }

  /**
   * Returns whether edge subdivisions should be kept.
   */
  public boolean getRetainSubdivider() {
    return retainSubdivider;
  }

  /**
   * Set whether edge subdivisions should be kept.
   */
  public void setRetainSubdivider(boolean retain) {
    retainSubdivider = retain;
  }

  /**
   * Create a route for a single edge in the graph.
   */
  public static final void routeSingleEdge(OrthogonalNetwork routingGraph, Edge e) {
    EdgeRouteBuilder router = new EdgeRouteBuilder(routingGraph);
    // A single edge never needs the split faces kept, so the subdivider is dropped after routing.
    router.retainSubdivider = false;
    EdgeList edges = new EdgeList(e);
    router.routeEdges(edges);
    router.releaseSubdivider();
  }

  /**
   * Checks whether the route computed by the subdivider for the given edge does not exceed the number of its current
   * routing edges.
   */
  public static final boolean isRoutable(OrthogonalNetwork routingGraph, Edge e) {
    EdgeList sdEdges = new EdgeList();

    // get the current routing edges
    EdgeList edgeList = routingGraph.getRoutingEdges(e);

    EdgeRouteBuilder router = new EdgeRouteBuilder(routingGraph);
    // A fresh subdivider is set up here because computeRouteLength is called on it directly,
    // before routeEdges would ever create one.
    router.subdivider = new EdgeSubdivider(routingGraph);
    router.retainSubdivider = false;
    double returnValue = router.subdivider.computeRouteLength(e, sdEdges);
    router.releaseSubdivider();
    // Treats the edge as routable when the subdivider's route length is at most the number of
    // routing edges the network holds for it now; an equal length still counts as routable.
    return !(returnValue > edgeList.size());
  }

  /**
   * Routes the given edges of the graph and updates the graph.
   */
  public void routeEdges(EdgeList edges) {
    for (IEdgeCursor ec = edges.edges(); ec.ok(); ec.next()) {
      if (subdivider == null) {
        subdivider = new EdgeSubdivider(routingGraph);
      }
      currentEdge = ec.edge();

      if (currentEdge.isSelfLoop()) {
        prepareSelfLoop(currentEdge);
      } else {
        EdgeList routingEdges = subdivider.findRoute(currentEdge.source(), currentEdge.target());
        routeByType(routingEdges);
      }

      // Without retaining, every edge gets a fresh subdivider on the next pass, so face changes
      // made while routing one edge never carry over to the next.
      if (!retainSubdivider) {
        subdivider.dispose();
        subdivider = null;
      }
    }
  }

  /**
   * Inserts the given self loop and its reverse edge at the front of the edge list of its node.
   */
  private void prepareSelfLoop(Edge e) {
    Node sl = e.source();
    // create the double self loop and put the edges before
    Edge revLoop = routingGraph.createReverseEdge(e);
    EdgeList loopEdges = routingGraph.getEdgeList(sl);
    loopEdges.addFirst(e);
    loopEdges.addFirst(revLoop);
    // if subdivisions are kept, the faces for the new self loop need to be set
    if (retainSubdivider) {
      // After the two addFirst calls the list holds revLoop then e at its front, and the face is
      // read from the last edge of the list.
      Edge rev = loopEdges.lastEdge();
      Face f = routingGraph.getFace(rev);
      assignFaces(f, e);
    }
  }

  /**
   * Routes a segment of a subdivided edge.
   */
  private void routeByType(EdgeList routingEdges) {
    Edge chainSegment = null;

    // Now create new segments for all subedges and extend the chain
    for (IEdgeCursor ec = routingEdges.edges(); ec.ok(); ec.next()) {
      Edge routingEdge = ec.edge();
      // create the new segment depending on the type of the routing edge
      int edgeType = subdivider.getRoutingEdgeType(routingEdge);
      switch (edgeType) {
      case 0:
        chainSegment = createInitialEdge(routingEdge);
        break;
      case 1:
        chainSegment = createReverseSegment(routingEdge);
        break;
      case 2:
        // we have a bend on an edge boundary
        chainSegment = subdivideBetweenFaces(routingEdge);
        break;
      case 3:
        chainSegment = extendChainAtSource(routingEdge);
        break;
      case 4:
        chainSegment = extendChainAtTarget(routingEdge);
        break;
      default:
        throw new RuntimeException("Bad routing edge type!");
      }

      // if subdivisions are kept, update the faces at the source of the routing edge
      if (retainSubdivider && edgeType != 0) {
        Node node = routingEdge.source();
        Face f = subdivider.getFace(node);
        assignFaces(f, chainSegment);
      }
    }
  }

  /**
   * Create the initial edge of a chain at the given routing edge.
   */
  private Edge createInitialEdge(Edge routingEdge) {
    // create the first segment
    pendingEdge = graph.createEdge(currentEdge.source(), currentEdge.target());

    // find the incident edge next to which the new segment is inserted
    Edge incidentEdge = findIncidentEdge(currentEdge.source(), routingEdge.target());

    // update the node
    routingGraph.insertEdge(currentEdge.source(), incidentEdge, pendingEdge);

    // create the chain edge list
    chainEdges = new EdgeList();
    // insert new edge into chain list and store current list cell
    ListCell chainCell = chainEdges.addLast(pendingEdge);
    // The list cell is stored so that later splits can insert next to this segment in constant
    // time.
    routingGraph.setListCell(pendingEdge, chainCell);

    // store the original edge
    routingGraph.setOriginalEdge(pendingEdge, currentEdge);
    // the new edge is not yet ready for further processing
    return null;
  }

  /**
   * Create and return a reverse segment for an existing edge to terminate a chain at the given routing edge.
   */
  private Edge createReverseSegment(Edge routingEdge) {
    // create the reverse edge of the pending edge
    sourceEdge = routingGraph.createReverseEdge(pendingEdge);

    // find the incident edge next to which the reverse segment is inserted
    Edge copyEdge = findIncidentEdge(currentEdge.target(), routingEdge.source());

    // update the node
    routingGraph.insertEdge(currentEdge.target(), copyEdge, sourceEdge);

    // store the chain as routing edges of the current edge
    routingGraph.setRoutingEdges(currentEdge, chainEdges);
    // return the completed pending edge
    return pendingEdge;
  }

  /**
   * Extends an edge chain at the source of the chain.
   */
  private Edge extendChainAtSource(Edge e) {
    // get the node created for the bend
    Node newNode = subdivider.getBendNode(e);

    // redirect the current pending edge to the new node
    graph.changeEdge(pendingEdge, pendingEdge.source(), newNode);
    // The reverse edge is made only after changeEdge, so it matches the pending edge's new end
    // point at the bend node.
    sourceEdge = routingGraph.createReverseEdge(pendingEdge);

    // find the edge that leaves the new node
    Edge prev = findEdgeFromNode(newNode, sourceEdge);
    // and update the next edge of this node
    routingGraph.insertEdgeAfter(newNode, prev, sourceEdge);

    // keep the previous edge
    Edge tmp = pendingEdge;

    // create a new edge and append to chain
    pendingEdge = graph.createEdge(newNode, currentEdge.target());
    // The linked edge may be stored in the other direction; its reverse is used so that the anchor
    // leaves newNode.
    Edge outEdge = routingGraph.getLinkedEdge(prev);
    if (outEdge.source() != newNode) {
      outEdge = routingGraph.getReverseEdge(outEdge);
    }
    // and update the next edge of this node
    routingGraph.insertEdgeBefore(newNode, outEdge, pendingEdge);
    // update the link information
    routingGraph.setLinkedEdge(tmp, pendingEdge);
    // append to chain
    ListCell chainCell = chainEdges.addLast(pendingEdge);
    routingGraph.setListCell(pendingEdge, chainCell);

    // store the original edge
    routingGraph.setOriginalEdge(pendingEdge, currentEdge);
    return tmp;
  }

  /**
   * Extends an edge chain at the target of the chain.
   */
  private Edge extendChainAtTarget(Edge e) {
    // get the node created for the bend
    Node newNode = subdivider.getBendNode(e);

    // redirect the current edge to the new node
    graph.changeEdge(pendingEdge, pendingEdge.source(), newNode);

    sourceEdge = routingGraph.createReverseEdge(pendingEdge);

    // find the edge from the node to the final subdivision node
    Edge copyEdge = findIncidentEdge(newNode, e.target());

    // and update the outgoing edge of this node
    Edge outEdge = routingGraph.getLinkedEdge(copyEdge);
    // Take care that we take the correct incident edge in the
    // case of a self loop
    if (outEdge.source() != newNode) {
      outEdge = routingGraph.getReverseEdge(outEdge);
    }
    routingGraph.insertEdgeBefore(newNode, outEdge, sourceEdge);

    // keep the pending edge
    Edge tmp = pendingEdge;

    // create a last segment
    pendingEdge = graph.createEdge(newNode, currentEdge.target());

    // The final segment goes right after copyEdge, and setLinkedEdge below ties it back to the
    // segment before it.
    routingGraph.insertEdgeAfter(newNode, copyEdge, pendingEdge);
    // append to chain
    ListCell chainCell = chainEdges.addLast(pendingEdge);
    routingGraph.setListCell(pendingEdge, chainCell);

    // store the original edge
    routingGraph.setOriginalEdge(pendingEdge, currentEdge);
    // update the link information
    routingGraph.setLinkedEdge(pendingEdge, tmp);
    // return the previous pending edge
    return tmp;
  }

  /**
   * Subdivides an edge at the border between two faces of the orthogonal network.
   */
  private Edge subdivideBetweenFaces(Edge e) {
    Edge subEdge = subdivider.getSubEdge(e);
    Edge reverseSubEdge = routingGraph.getReverseEdge(subEdge);

    // first we need to get the nodes before and behind the bend
    Node a = subEdge.target();
    Node b = subEdge.source();

    DummyNode forwardSource = faceMap.getDummy(a);
    DummyNode reverseSource = faceMap.getDummy(b);
    boolean reversedSubedges = false;
    // now check whether we need to turn around this edge
    if (reverseSource == forwardSource.getOpposite()) {
      reversedSubedges = true;
      Node t = a;
      a = b;
      b = t;
      DummyNode tf = forwardSource;
      forwardSource = reverseSource;
      reverseSource = tf;
      Edge te = reverseSubEdge;
      reverseSubEdge = subEdge;
      subEdge = te;
    }

    Node newNode;
    // the new edges between a and the new node
    Edge copyEdge;
    Edge revCopy;
    // the new edges between the new node and b
    Edge copyEdge2;
    Edge revCopy2;
    // This test runs after the possible swap, so it sees the oriented pair; when it fails, the new
    // dummy hangs under the opposite of forwardSource instead.
    if (forwardSource == reverseSource.getOpposite()) {
      newNode = graph.createNode();
      routingGraph.registerNode(newNode);

      // create the new dummy source in the face map
      forwardSource.addChild(faceMap.createDummy(forwardSource, newNode));

      if (!routingGraph.isReversed(reverseSubEdge)) {
        Edge previousEdge = routingGraph.getPreviousEdge(reverseSubEdge);
        Edge linkedEdge = routingGraph.getLinkedEdge(reverseSubEdge);
        // this is the edge from which we copied the bends
        Edge originalEdge = routingGraph.getOriginalEdge(reverseSubEdge);
        // we use the same routing edge list and just add the new edges
        EdgeList routingEdges = routingGraph.getRoutingEdges(originalEdge);
        routingGraph.markChanged(originalEdge);

        // create two super edges from this original one in the right direction
        copyEdge = graph.createEdge(a, newNode);
        revCopy = routingGraph.createReverseEdge(copyEdge);
        copyEdge2 = graph.createEdge(newNode, b);
        revCopy2 = routingGraph.createReverseEdge(copyEdge2);

        // set the original edge info for the new copies
        routingGraph.setOriginalEdge(copyEdge, originalEdge);
        routingGraph.setOriginalEdge(copyEdge2, originalEdge);

        // Both copies go in front of the replaced edge's cell, so the list keeps its order as a
        // then new node then b before the old cell is removed.
        ListCell routingEdgesCell = routingEdges.insertBefore(copyEdge, routingGraph.getListCell(reverseSubEdge));

        // link the created edges
        routingGraph.setListCell(copyEdge, routingEdgesCell);

        ListCell routingEdgesCell2 = routingEdges.insertBefore(copyEdge2, routingGraph.getListCell(reverseSubEdge));

        // link the created edges
        routingGraph.setListCell(copyEdge2, routingEdgesCell2);

        // This removal must come after both inserts, because they use the cell of reverseSubEdge
        // as their anchor.
        routingEdges.remove(reverseSubEdge);

        routingGraph.setLinkedEdge(copyEdge, linkedEdge);
        if (previousEdge != null && routingGraph.getLinkedEdge(previousEdge) != null) {
          routingGraph.setLinkedEdge(previousEdge, copyEdge2);
        }
      } else {
        Edge nextEdge = routingGraph.getNextEdge(subEdge);
        Edge linkedEdge = routingGraph.getLinkedEdge(subEdge);
        // this is the edge from which we copied the bends
        Edge originalEdge = routingGraph.getOriginalEdge(subEdge);
        // we use the same routing edge list and just add the new edges
        EdgeList routingEdges = routingGraph.getRoutingEdges(originalEdge);
        routingGraph.markChanged(originalEdge);

        // create two super edges from this original one in the right direction
        revCopy = graph.createEdge(newNode, a);
        copyEdge = routingGraph.createReverseEdge(revCopy);
        revCopy2 = graph.createEdge(b, newNode);
        copyEdge2 = routingGraph.createReverseEdge(revCopy2);

        // set the original edge info for the new copies
        routingGraph.setOriginalEdge(revCopy, originalEdge);
        routingGraph.setOriginalEdge(revCopy2, originalEdge);

        // In the reversed case the copies are inserted as revCopy2 and then revCopy, so the list
        // still runs in the stored direction of the original edge.
        ListCell routingEdgesCell = routingEdges.insertBefore(revCopy2, routingGraph.getListCell(subEdge));

        // link the created edges
        routingGraph.setListCell(revCopy2, routingEdgesCell);

        ListCell routingEdgesCell2 = routingEdges.insertBefore(revCopy, routingGraph.getListCell(subEdge));

        // link the created edges
        routingGraph.setListCell(revCopy, routingEdgesCell2);

        routingEdges.remove(subEdge);

        routingGraph.setLinkedEdge(revCopy, linkedEdge);
        if (nextEdge != null && routingGraph.getLinkedEdge(nextEdge) != null) {
          routingGraph.setLinkedEdge(nextEdge, revCopy2);
        }
      }

      // create the branches
      routingGraph.placeEdgeBefore(a, reverseSubEdge, copyEdge);
      routingGraph.getEdgeList(newNode).add(revCopy);
      routingGraph.placeEdgeAfter(b, subEdge, revCopy2);
      routingGraph.getEdgeList(newNode).add(copyEdge2);

      removeOrHideEdge(reverseSubEdge);
      removeOrHideEdge(subEdge);
    } else {
      newNode = graph.createNode();
      routingGraph.registerNode(newNode);

      // create the new source dummy in the face map
      DummyNode dummySource = forwardSource.getOpposite();
      dummySource.addChild(faceMap.createDummy(dummySource, newNode));

      if (!routingGraph.isReversed(reverseSubEdge)) {
        // create two super edges from this original one in the right direction
        copyEdge = graph.createEdge(a, newNode);
        revCopy = routingGraph.createReverseEdge(copyEdge);
        copyEdge2 = graph.createEdge(newNode, b);
        revCopy2 = routingGraph.createReverseEdge(copyEdge2);

        Edge originalEdge = routingGraph.getOriginalEdge(reverseSubEdge);
        // A null original edge means this edge was never split before, so it becomes the original
        // itself and gets a new routing list holding the two halves.
        if (originalEdge == null) {
          // the edge has not yet been subdivided, so it becomes the original edge of the copies
          EdgeList routingEdges = new EdgeList();
          routingGraph.setRoutingEdges(reverseSubEdge, routingEdges);

          // update routing edges
          ListCell routingEdgesCell = routingEdges.addLast(copyEdge);
          routingGraph.setListCell(copyEdge, routingEdgesCell);
          ListCell routingEdgesCell2 = routingEdges.addLast(copyEdge2);
          routingGraph.setListCell(copyEdge2, routingEdgesCell2);

          // set the original edge info for the new copies
          routingGraph.setOriginalEdge(copyEdge, reverseSubEdge);
          routingGraph.setOriginalEdge(copyEdge2, reverseSubEdge);

          routingGraph.markChanged(reverseSubEdge);
        } else {
          routingGraph.markChanged(originalEdge);

          // we use the same routing edge list and just add the new edges
          EdgeList routingEdges = routingGraph.getRoutingEdges(originalEdge);

          Edge previousEdge = routingGraph.getPreviousEdge(reverseSubEdge);
          Edge nextEdge = routingGraph.getNextEdge(reverseSubEdge);
          ListCell routingEdgesCell = routingEdges.insertBefore(copyEdge, routingGraph.getListCell(reverseSubEdge));

          // link the created edges
          routingGraph.setListCell(copyEdge, routingEdgesCell);

          ListCell routingEdgesCell2 = routingEdges.insertBefore(copyEdge2, routingGraph.getListCell(reverseSubEdge));

          // link the created edges
          routingGraph.setListCell(copyEdge2, routingEdgesCell2);

          routingEdges.remove(reverseSubEdge);

          // set the original edge info for the new copies
          routingGraph.setOriginalEdge(copyEdge, originalEdge);
          routingGraph.setOriginalEdge(copyEdge2, originalEdge);

          // update the links of the neighboring edges
          if (previousEdge != null && routingGraph.getLinkedEdge(previousEdge) == reverseSubEdge) {
            routingGraph.setLinkedEdge(previousEdge, copyEdge2);
          }
          if (nextEdge != null && routingGraph.getLinkedEdge(nextEdge) == reverseSubEdge) {
            routingGraph.setLinkedEdge(nextEdge, copyEdge);
          }
        }
      } else {
        // create two super edges from this original one in the right direction
        revCopy2 = graph.createEdge(b, newNode);
        copyEdge2 = routingGraph.createReverseEdge(revCopy2);
        revCopy = graph.createEdge(newNode, a);
        copyEdge = routingGraph.createReverseEdge(revCopy);

        Edge originalEdge = routingGraph.getOriginalEdge(subEdge);
        if (originalEdge == null) {
          // the edge has not yet been subdivided, so it becomes the original edge of the copies
          EdgeList routingEdges = new EdgeList();
          routingGraph.setRoutingEdges(subEdge, routingEdges);

          // update routing edges
          ListCell routingEdgesCell = routingEdges.addLast(revCopy2);
          routingGraph.setListCell(revCopy2, routingEdgesCell);
          ListCell routingEdgesCell2 = routingEdges.addLast(revCopy);
          routingGraph.setListCell(revCopy, routingEdgesCell2);

          // set the original edge info for the new copies
          routingGraph.setOriginalEdge(revCopy2, subEdge);
          routingGraph.setOriginalEdge(revCopy, subEdge);

          routingGraph.markChanged(subEdge);
        } else {
          routingGraph.markChanged(originalEdge);

          // we use the same routing edge list and just add the new edges
          EdgeList routingEdges = routingGraph.getRoutingEdges(originalEdge);

          Edge previousEdge = routingGraph.getPreviousEdge(subEdge);
          Edge nextEdge = routingGraph.getNextEdge(subEdge);
          ListCell routingEdgesCell = routingEdges.insertBefore(revCopy2, routingGraph.getListCell(subEdge));
          // link the created edges
          routingGraph.setListCell(revCopy2, routingEdgesCell);

          ListCell routingEdgesCell2 = routingEdges.insertBefore(revCopy, routingGraph.getListCell(subEdge));

          // link the created edges
          routingGraph.setListCell(revCopy, routingEdgesCell2);

          routingEdges.remove(subEdge);

          // set the original edge info for the new copies
          routingGraph.setOriginalEdge(revCopy2, originalEdge);
          routingGraph.setOriginalEdge(revCopy, originalEdge);

          // update the links of the neighboring edges
          if (previousEdge != null && routingGraph.getLinkedEdge(previousEdge) == subEdge) {
            routingGraph.setLinkedEdge(previousEdge, revCopy);
          }
          if (nextEdge != null && routingGraph.getLinkedEdge(nextEdge) == subEdge) {
            routingGraph.setLinkedEdge(nextEdge, revCopy2);
          }
        }
      }

      // create the two subbranches
      routingGraph.placeEdgeAfter(a, reverseSubEdge, copyEdge);
      routingGraph.getEdgeList(newNode).add(revCopy);
      routingGraph.placeEdgeAfter(b, subEdge, revCopy2);
      routingGraph.getEdgeList(newNode).add(copyEdge2);

      removeOrHideEdge(reverseSubEdge);
      removeOrHideEdge(subEdge);
    }
    // The edge being routed is marked changed every time it is split between faces, along with the
    // original that was split.
    routingGraph.markChanged(currentEdge);

    // redirect the pending edge to the new node
    graph.changeEdge(pendingEdge, pendingEdge.source(), newNode);
    Edge tmp = pendingEdge;
    Edge reversePending = routingGraph.createReverseEdge(tmp);

    // The reverse pending edge and the new pending edge sit between the two halves at the new
    // node; which half comes first depends on whether the sub edges were swapped above.
    if (reversedSubedges) {
      routingGraph.insertEdgeBefore(newNode, revCopy, reversePending);
    } else {
      routingGraph.insertEdgeBefore(newNode, copyEdge2, reversePending);
    }

    // create the next pending edge
    pendingEdge = graph.createEdge(newNode, currentEdge.target());
    if (reversedSubedges) {
      routingGraph.insertEdgeBefore(newNode, copyEdge2, pendingEdge);
    } else {
      routingGraph.insertEdgeBefore(newNode, revCopy, pendingEdge);
    }
    // store the original edge
    routingGraph.setOriginalEdge(pendingEdge, currentEdge);
    // append to chain
    ListCell chainCell = chainEdges.addLast(pendingEdge);
    routingGraph.setListCell(pendingEdge, chainCell);
    // return the previous pending edge
    return tmp;
  }

  /**
   * Follows the face successors of the given edge until an edge is found whose source is the given node.
   */
  private Edge findEdgeFromNode(Node node, Edge e) {
    // This loop has no bound, so it assumes the face walk always reaches an edge leaving node;
    // otherwise it never ends.
    Edge prev = e;
    while (true) {
      prev = routingGraph.getFaceSuccessor(prev);
      if (prev.source() == node) {
        break;
      }
    }
    return prev;
  }

  /**
   * Returns the first edge of the face at the given node whose source is the given node n.
   */
  private Edge findIncidentEdge(Node n, Node node) {
    // Stays null if no edge of the face at node leaves n, and callers pass that null straight on
    // to insertEdge.
    Edge incidentEdge = null;
    for (IEdgeCursor ec = subdivider.getFace(node).edges(); ec.ok(); ec.next()) {
      Edge currentEdge = ec.edge();
      if (currentEdge.source() == n) {
        incidentEdge = currentEdge;
        break;
      }
    }
    return incidentEdge;
  }

  /**
   * Assigns the given faces to the edge handling bends at the given node appropriately.
   */
  private void assignFaces(Face f, Edge e) {
    // assign the right faces
    Node node = e.target();
    Face[] assignedFaces;
    // if we bend here, we need to handle the target specially
    if (routingGraph.isBendNode(node)) {
      // A bend node as target splits the face at that node; otherwise the face is split along the
      // edge alone. Either way the subdivider swaps the old face for the new ones.
      assignedFaces = routingGraph.splitFaceAtNode(f, e, node);
    } else {
      assignedFaces = routingGraph.splitFace(f, e);
    }
    subdivider.replaceFace(f, assignedFaces);
  }

  /**
   * Removes or hides the edge e depending on if this edge is normal or dummy.
   */
  private void removeOrHideEdge(Edge e) {
    // Dummy edges are deleted for good, while real edges are only hidden so they can be restored
    // later.
    if (routingGraph.isDummyEdge(e)) {
      graph.removeEdge(e);
    } else {
      graph.hide(e);
    }
  }

}
