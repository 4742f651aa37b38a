/*
 * Inserts edges into a planar layout state by routing each through existing faces and splitting
 * every edge it crosses with a new dummy node. routeEdges drives the work: a RouteSearch returns a
 * chain of route edges, and each edge's type picks one of five steps that extend or redirect the
 * growing segment newEdge and append segments to chainEdges. Each step updates adjacency lists,
 * reverse edges and opposite, aux and cell links in the shared PlanarLayoutState. When routing is
 * retained, the crossed face is split so later edges see the new faces. The type 0 step must come
 * first because it creates newEdge and chainEdges, which the other steps read.
 */
package com.syvoto.yfiles.layout.orthogonal;

import com.syvoto.yfiles.algorithms.Edge;
import com.syvoto.yfiles.algorithms.EdgeList;
import com.syvoto.yfiles.algorithms.Graph;
import com.syvoto.yfiles.algorithms.IEdgeCursor;
import com.syvoto.yfiles.algorithms.ListCell;
import com.syvoto.yfiles.algorithms.Node;

class EdgeRouter2 {
  private PlanarLayoutState graphContext;
  private Graph graph;
  /**
   * Supplies the component keys that subdivideEdge uses to decide where each new dummy node's key
   * is placed.
   */
  private NodeRegionProvider nodeRegions;
  /**
   * Created lazily by routeEdges and shared by all route steps; it maps route edges back to faces,
   * nodes and original edges.
   */
  private RouteSearch routeSearch;

  /**
   * The segment still growing toward currentEdge's target; each step that reaches an intermediate
   * node redirects it to end there and then starts a fresh segment from that node.
   */
  private Edge newEdge;
  /**
   * Reverse of the segment most recently ended at a node or target.
   */
  private Edge siblingEdge;
  private Edge currentEdge; // the edge currently being routed

  /**
   * When true, one RouteSearch serves every edge and faces are split after each insertion; when
   * false, the search is disposed after each edge and no face is updated.
   */
  private boolean retainRouting = true;
  /**
   * The segments of currentEdge in route order; createReverseSegment stores this list as
   * currentEdge's edge list.
   */
  private EdgeList chainEdges;

  public EdgeRouter2(PlanarLayoutState state) {
    graphContext = state;
    graph = graphContext.getGraph();
    nodeRegions = graphContext.getContext();
  }

  /**
   * Releases the search but keeps the reference, so a later routeEdges call reuses the disposed
   * instance and does not build a new one.
   */
  public void flush() {
    if (routeSearch != null)
      routeSearch.dispose();
  }

  public boolean getRetainRouting() {
    return retainRouting;
  }

  public void setRetainRouting(boolean doSet) {
    retainRouting = doSet;
  }

  /**
   * One-off routing of a single edge with a throwaway router, so no face splitting happens after
   * insertion.
   */
  public final static void routeEdge(PlanarLayoutState state, Edge e) {
    EdgeRouter2 router = new EdgeRouter2(state);
    router.retainRouting = false;
    router.routeEdges(new EdgeList(e));
    router.flush();
  }

  /**
   * Compares the cost of a fresh route with the length of the edge's current chain; for example a
   * chain of 3 edges and a cost of 2.5 gives true, while a cost of 4 gives false.
   */
  public final static boolean canRoute(PlanarLayoutState state, Edge e) {
    EdgeList chain = new EdgeList();
    EdgeList chain0 = state.getEdgeList(e);
    EdgeRouter2 router = new EdgeRouter2(state);
    router.routeSearch = new RouteSearch(state);
    router.retainRouting = false;
    double d = router.routeSearch.computeRoute(e, chain);
    router.flush();

    return (d > chain0.size()) ? false : true;
  }

  public void routeEdges(EdgeList routes) {
    IEdgeCursor iec = routes.edges();
    while (iec.ok()) {
      // Rebuilt here for each edge when retainRouting is false, because the previous pass disposed
      // it.
      if (routeSearch == null)
        routeSearch = new RouteSearch(graphContext);

      currentEdge = iec.edge();
      if (currentEdge.isSelfLoop())
        routeSelfLoop(currentEdge);
      else
        applyRoutes(routeSearch.findRoute(currentEdge.source(), currentEdge.target()));

      if (!retainRouting) {
        routeSearch.dispose();
        routeSearch = null;
      }
      iec.next();
    }
  }

  /**
   * Puts the loop and its new reverse at the front of the node's primary list, so the order
   * becomes reverse, loop, then the older edges.
   */
  private void routeSelfLoop(Edge e) {
    Node n = e.source();
    Edge e2 = graphContext.createReverseEdge(e);
    EdgeList edges = graphContext.getPrimaryEdges(n);
    edges.addFirst(e);
    edges.addFirst(e2);

    if (retainRouting) {
      // The face that holds the list's last edge is the one the loop splits.
      Edge newInFace = edges.lastEdge();
      updateFaces(graphContext.getFace(newInFace), e);
    }
  }

  /**
   * Dispatches each route edge by the type RouteSearch gives it; any type outside 0 to 4 aborts
   * with an exception.
   */
  private void applyRoutes(EdgeList chain) {
    IEdgeCursor iec = chain.edges();

    while (iec.ok()) {
      Edge eRoutes = iec.edge(); // an edge of the computed route
      int type = routeSearch.getEdgeType(eRoutes);
      Edge inserted;
      switch (type) {
        case 0:
          inserted = createFirstSegment(eRoutes);
          break;
        case 1:
          inserted = createReverseSegment(eRoutes);
          break;
        case 2:
          inserted = subdivideEdge(eRoutes);
          break;
        case 3:
          inserted = createNodeSegment(eRoutes);
          break;
        case 4:
          inserted = splitChain(eRoutes);
          break;
        default:
          throw new RuntimeException("Bad routing edge type!");
      }
      if (retainRouting) {
        // Type 0 returns null and creates no finished segment, so there is nothing to split a face
        // with.
        if (type != 0) { // then inserted != null
          Face f = routeSearch.getFace(eRoutes.source());
          updateFaces(f, inserted);
        }
      }

      iec.next();
    }
  }

  /**
   * The new edge first points at currentEdge's target and is later redirected to each intermediate
   * node.
   */
  private Edge createFirstSegment(Edge eRoutes) {
    newEdge = graph.createEdge(currentEdge.source(), currentEdge.target());

    // The new edge goes into the source's primary list before the source's edge on the face
    // reached by the first route step.
    Edge eng = findEdgeBetween(currentEdge.source(), eRoutes.target());
    graphContext.insertPrimaryBefore(currentEdge.source(), eng, newEdge);

    chainEdges = new EdgeList();
    ListCell c = chainEdges.addLast(newEdge);
    graphContext.setCell(newEdge, c);

    graphContext.setOpposite(newEdge, currentEdge);
    return null;
  }

  /**
   * Ends routing at the target: the reverse of the final segment joins the target's primary list,
   * and currentEdge takes over chainEdges as its list of segments.
   */
  private Edge createReverseSegment(Edge eRoutes) {
    siblingEdge = graphContext.createReverseEdge(newEdge);

    Edge eng = findEdgeBetween(currentEdge.target(), eRoutes.source());
    graphContext.insertPrimaryBefore(currentEdge.target(), eng, siblingEdge);

    graphContext.setEdgeList(currentEdge, chainEdges);
    return newEdge;
  }

  // this always appends a new edge
  private Edge createNodeSegment(Edge eRoutes) {
    // Ends the current segment at the route's node, then starts the next one from it.
    Node n = routeSearch.getNode(eRoutes);
    // redirect newEdge to end at n
    graph.changeEdge(newEdge, newEdge.source(), n);

    siblingEdge = graphContext.createReverseEdge(newEdge);

    Edge referenceEdge = null;

    // Walks around from the new reverse edge to the first edge leaving n; the new reverse goes
    // into n's secondary list before that edge.
    Edge eng = findEdgeTowards(n, siblingEdge);
    graphContext.insertSecondaryBefore(n, eng, siblingEdge);



    Edge ret = newEdge;

    // and create new edge...
    newEdge = graph.createEdge(n, currentEdge.target());

    // The aux edge is flipped to its reverse when needed, so that it leaves n before newEdge is
    // placed after it in n's primary list.
    Edge ce = graphContext.getAuxEdge(eng);
    if (ce.source() != n)
      ce = graphContext.getReverse(ce);
    graphContext.insertPrimaryAfter(n, ce, newEdge);

    // Links the ended segment to its successor through the aux relation.
    graphContext.setAuxEdge(ret, newEdge);

    ListCell c = chainEdges.addLast(newEdge);
    graphContext.setCell(newEdge, c);

    graphContext.setOpposite(newEdge, currentEdge);
    return ret;
  }

  /**
   * Like createNodeSegment but with the list roles swapped: the reverse of the ended segment goes
   * into n's primary list, and the new segment goes into the secondary list and links back to the
   * ended segment through aux.
   */
  private Edge splitChain(Edge eRoutes) {
    Node n = routeSearch.getNode(eRoutes);
    // redirect newEdge to end at n
    graph.changeEdge(newEdge, newEdge.source(), n);

    siblingEdge = graphContext.createReverseEdge(newEdge);

    Edge e = findEdgeBetween(n, eRoutes.target());

    Edge ce = graphContext.getAuxEdge(e);
    if (ce.source() != n) {
      ce = graphContext.getReverse(ce);
    }
    graphContext.insertPrimaryAfter(n, ce, siblingEdge);


    Edge ret = newEdge;
    // and create new edge...
    newEdge = graph.createEdge(n, currentEdge.target());
    graphContext.insertSecondaryBefore(n, e, newEdge);

    ListCell c = chainEdges.addLast(newEdge);
    graphContext.setCell(newEdge, c);

    graphContext.setOpposite(newEdge, currentEdge);
    graphContext.setAuxEdge(newEdge, ret);
    return ret;
  }

  /**
   * Replaces a crossed edge pair (edge, twin) with a dummy node n and two edge pairs, then sends
   * newEdge through n. Returns the segment that now ends at n.
   */
  private Edge subdivideEdge(Edge eRoutes) {
    Edge edge = routeSearch.getOriginalEdge(eRoutes);
    Edge twin = graphContext.getReverse(edge);

    Edge ce, we, wi, owner;
    Edge e1, e1rev, e2, e2rev;

    EdgeList edgeList;
    ListCell cell1, cell2;

    e1 = e1rev = e2 = e2rev = null;

    Node v = edge.target();
    Node u = edge.source();

    // kUKey holds the key of the target v and kVKey the key of the source u; the swap below
    // reverses direction when v's key is the parent of u's key.
    ComponentKey kUKey = nodeRegions.getKey(v);
    ComponentKey kVKey = nodeRegions.getKey(u);
    boolean swapped = false;

    // determine correct order
    if (kVKey == kUKey.getParent()) {
      swapped = true;
      // swap...
      Node t = u;
      u = v;
      v = t;
      ComponentKey tk = kUKey;
      kUKey = kVKey;
      kVKey = tk;
      Edge te = twin;
      twin = edge;
      edge = te;
    }
    Node n;

    // In this case u's key is the parent of v's key. The dummy's key becomes a child of u's key,
    // and v's secondary list is updated in place of its primary list.
    if (kUKey == kVKey.getParent()) {
      // shadowing: hide the edge (twin,edge)
      n = graph.createNode();
      graphContext.setKind1(n);
      kUKey.addChild(nodeRegions.createKey(kUKey, n));

      // If twin is not inserted, the pair v to n and n to u takes twin's place in its owner's
      // chain; otherwise the reversed pair takes edge's place. Either way the chain order stays
      // the same, because both new edges go before the removed cell.
      if (!graphContext.isInserted(twin)) {
        we = graphContext.getSuccessor(twin);
        ce = graphContext.getAuxEdge(twin);
        owner = graphContext.getOpposite(twin);
        edgeList = graphContext.getEdgeList(owner);
        graphContext.incrementCounter(owner);

        e1 = graph.createEdge(v, n);
        e1rev = graphContext.createReverseEdge(e1);

        e2 = graph.createEdge(n, u);
        e2rev = graphContext.createReverseEdge(e2);

        graphContext.setOpposite(e1, owner);
        graphContext.setOpposite(e2, owner);

        // insert edges...
        cell1 = edgeList.insertBefore(e1, graphContext.getCell(twin));
        graphContext.setCell(e1, cell1);

        cell2 = edgeList.insertBefore(e2, graphContext.getCell(twin));
        graphContext.setCell(e2, cell2);

        // remove the replaced edge
        edgeList.remove(twin);

        // fix aux-references
        graphContext.setAuxEdge(e1, ce);

        // A successor that pointed through aux at the removed edge now points at the half next to
        // it.
        if (we != null && graphContext.getAuxEdge(we) != null)
          graphContext.setAuxEdge(we, e2);
      } else {
        wi = graphContext.getPredecessor(edge);
        ce = graphContext.getAuxEdge(edge);
        owner = graphContext.getOpposite(edge);
        edgeList = graphContext.getEdgeList(owner);
        graphContext.incrementCounter(owner);

        e1rev = graph.createEdge(n, v);
        e1 = graphContext.createReverseEdge(e1rev);

        e2rev = graph.createEdge(u, n);
        e2 = graphContext.createReverseEdge(e2rev);

        graphContext.setOpposite(e1rev, owner);
        graphContext.setOpposite(e2rev, owner);


        // insert edges...
        cell1 = edgeList.insertBefore(e2rev, graphContext.getCell(edge));
        graphContext.setCell(e2rev, cell1);

        cell2 = edgeList.insertBefore(e1rev, graphContext.getCell(edge));
        graphContext.setCell(e1rev, cell2);

        // remove the replaced edge
        edgeList.remove(edge);

        // fix aux-references
        graphContext.setAuxEdge(e1rev, ce);

        if (wi != null && graphContext.getAuxEdge(wi) != null)
          graphContext.setAuxEdge(wi, e2rev);

      }
      graphContext.replaceSecondaryEdge(v, twin, e1);
      graphContext.getPrimaryEdges(n).add(e1rev);
      graphContext.replacePrimaryEdge(u, edge, e2rev);
      graphContext.getPrimaryEdges(n).add(e2);

      removeOrHide(twin);
      removeOrHide(edge);
    } else {
      // Otherwise the dummy's key becomes a sibling under the parent of kUKey.
      n = graph.createNode();
      graphContext.setKind1(n);
      ComponentKey dummy = (ComponentKey) kUKey.getParent();
      dummy.addChild(nodeRegions.createKey(dummy, n));

      if (!graphContext.isInserted(twin)) {
        e1 = graph.createEdge(v, n);
        e1rev = graphContext.createReverseEdge(e1);

        e2 = graph.createEdge(n, u);
        e2rev = graphContext.createReverseEdge(e2);

        owner = graphContext.getOpposite(twin);
        // A crossed edge without an owner has no chain yet; it gets a new two-edge chain and
        // becomes the owner of both halves.
        if (owner == null) {
          edgeList = new EdgeList();
          graphContext.setEdgeList(twin, edgeList);

          cell1 = edgeList.addLast(e1);
          graphContext.setCell(e1, cell1);

          cell2 = edgeList.addLast(e2);
          graphContext.setCell(e2, cell2);

          graphContext.setOpposite(e1, twin);
          graphContext.setOpposite(e2, twin);
          graphContext.incrementCounter(twin);
        } else {
          graphContext.incrementCounter(owner);
          edgeList = graphContext.getEdgeList(owner);

          we = graphContext.getSuccessor(twin);
          wi = graphContext.getPredecessor(twin);

          cell1 = edgeList.insertBefore(e1, graphContext.getCell(twin));
          graphContext.setCell(e1, cell1);

          cell2 = edgeList.insertBefore(e2, graphContext.getCell(twin));
          graphContext.setCell(e2, cell2);

          edgeList.remove(twin);

          graphContext.setOpposite(e1, owner);
          graphContext.setOpposite(e2, owner);
          // Aux links are moved only where they pointed at the removed twin, so each neighbor is
          // linked to the half next to it.
          if (we != null && graphContext.getAuxEdge(we) == twin)
            graphContext.setAuxEdge(we, e2);
          if (wi != null && graphContext.getAuxEdge(wi) == twin)
            graphContext.setAuxEdge(wi, e1);
        }
      } else {
        e2rev = graph.createEdge(u, n);
        e2 = graphContext.createReverseEdge(e2rev);

        e1rev = graph.createEdge(n, v);
        e1 = graphContext.createReverseEdge(e1rev);

        owner = graphContext.getOpposite(edge);
        if (owner == null) {
          edgeList = new EdgeList();
          graphContext.setEdgeList(edge, edgeList);

          cell1 = edgeList.addLast(e2rev);
          graphContext.setCell(e2rev, cell1);

          cell2 = edgeList.addLast(e1rev);
          graphContext.setCell(e1rev, cell2);

          graphContext.setOpposite(e2rev, edge);
          graphContext.setOpposite(e1rev, edge);
          graphContext.incrementCounter(edge);
        } else {
          graphContext.incrementCounter(owner);
          edgeList = graphContext.getEdgeList(owner);

          we = graphContext.getSuccessor(edge);
          wi = graphContext.getPredecessor(edge);

          cell1 = edgeList.insertBefore(e2rev, graphContext.getCell(edge));
          graphContext.setCell(e2rev, cell1);

          cell2 = edgeList.insertBefore(e1rev, graphContext.getCell(edge));
          graphContext.setCell(e1rev, cell2);

          edgeList.remove(edge);

          graphContext.setOpposite(e2rev, owner);
          graphContext.setOpposite(e1rev, owner);
          if (we != null && graphContext.getAuxEdge(we) == edge)
            graphContext.setAuxEdge(we, e1rev);
          if (wi != null && graphContext.getAuxEdge(wi) == edge)
            graphContext.setAuxEdge(wi, e2rev);
        }
      }

      graphContext.replacePrimaryEdge(v, twin, e1);
      graphContext.getPrimaryEdges(n).add(e1rev);
      graphContext.replacePrimaryEdge(u, edge, e2rev);
      graphContext.getPrimaryEdges(n).add(e2);

      removeOrHide(twin);
      removeOrHide(edge);
    }

    // Counts one more subdivision step for the edge being routed.
    graphContext.incrementCounter(currentEdge);

    graph.changeEdge(newEdge, newEdge.source(), n);

    Edge ret = newEdge;
    // and create a new edge
    Edge newReverse = graphContext.createReverseEdge(newEdge);

    // n's list gets the two route edges between the old halves, so the route crosses the
    // subdivided edge. Which half anchors which edge depends on whether u and v were swapped.
    if (swapped)
      graphContext.insertPrimaryAfter(n, e1rev, newReverse);
    else
      graphContext.insertPrimaryAfter(n, e2, newReverse);

    newEdge = graph.createEdge(n, currentEdge.target());

    if (swapped)
      graphContext.insertPrimaryAfter(n, e2, newEdge);
    else
      graphContext.insertPrimaryAfter(n, e1rev, newEdge);

    graphContext.setOpposite(newEdge, currentEdge);
    ListCell c = chainEdges.addLast(newEdge);
    graphContext.setCell(newEdge, c);

    return ret;
  }

  /**
   * Steps around from e until it reaches an edge whose source is v; the walk ends only once such
   * an edge is found.
   */
  private Edge findEdgeTowards(Node v, Edge e) {
    Edge ce = graphContext.nextEdgeAround(e);
    while (ce.source() != v) {
      ce = graphContext.nextEdgeAround(ce);
    }
    return ce;
  }

  /**
   * Returns the first edge whose source is s on the face that the search links to t, or null if
   * that face has no such edge.
   */
  private Edge findEdgeBetween(Node s, Node t) {
    IEdgeCursor iec = routeSearch.getFace(t).edges();
    while (iec.ok()) {
      if (iec.edge().source() == s)
        return iec.edge();
      iec.next();
    }
    return null;
  }

  /**
   * Splits at a node when the inserted edge ends at a dummy node, and otherwise splits by the
   * edge. The search then swaps the old face for the faces that result.
   */
  private void updateFaces(Face f, Edge e) {
    Face[] ret;

    Node v = e.target();
    if (graphContext.isKind1(v)) {
      ret = graphContext.splitFaceAtNode(f, e, v);
    } else {
      ret = graphContext.splitFace(f, e);
    }
    routeSearch.replaceFace(f, ret);
  }

  /**
   * Visited edges are removed from the graph for good, while the others are only hidden.
   */
  private void removeOrHide(Edge f) {
    if (graphContext.isVisited(f))
      graph.removeEdge(f);
    else
      graph.hide(f);
  }
}
