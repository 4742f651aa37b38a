package com.syvoto.yfiles.layout.router.polyline;

import com.syvoto.yfiles.algorithms.Edge;
import com.syvoto.yfiles.algorithms.EdgeList;
import com.syvoto.yfiles.algorithms.Graph;
import com.syvoto.yfiles.algorithms.GraphConnectivity;
import com.syvoto.yfiles.algorithms.IDataProvider;
import com.syvoto.yfiles.algorithms.IEdgeCursor;
import com.syvoto.yfiles.algorithms.IEdgeMap;
import com.syvoto.yfiles.algorithms.ILineSegmentCursor;
import com.syvoto.yfiles.algorithms.INodeCursor;
import com.syvoto.yfiles.algorithms.INodeMap;
import com.syvoto.yfiles.algorithms.IPlaneObject;
import com.syvoto.yfiles.algorithms.IntersectionAlgorithm;
import com.syvoto.yfiles.algorithms.LayoutGraphHider;
import com.syvoto.yfiles.algorithms.LineSegment;
import com.syvoto.yfiles.algorithms.ListCell;
import com.syvoto.yfiles.algorithms.Maps;
import com.syvoto.yfiles.algorithms.Node;
import com.syvoto.yfiles.algorithms.NodeList;
import com.syvoto.yfiles.algorithms.YDimension;
import com.syvoto.yfiles.algorithms.YList;
import com.syvoto.yfiles.algorithms.YOrientedRectangle;
import com.syvoto.yfiles.algorithms.YPoint;
import com.syvoto.yfiles.algorithms.YPointPath;
import com.syvoto.yfiles.algorithms.YRectangle;
import com.syvoto.yfiles.layout.LayoutGraph;
import com.syvoto.yfiles.layout.LayoutGraphUtilities;
import com.syvoto.yfiles.layout.PortConstraint;
import com.syvoto.yfiles.layout.RemoveCollinearBendsStage;
import com.syvoto.yfiles.layout.router.BackboneChooserEdgeRouter;
import com.syvoto.yfiles.layout.router.BusRouterSupport;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * {@link PathSearchExtension} implementation for bus-style edge routing.
 */
class BusPathSearchExtension extends PathSearchExtension {

    // minimum first segment length of the edges attached to the bus node
    private static final double minimumSegmentLength = 3.0;

    // size of a boundary between neighboring cells that qualifies for a start entrance
    private static final double unitLength = 1.0;
    
    // equal keys to group edges at same endings together
    private static final Object DEFAULT_EDGE_GROUP_ID = "DEFAULT_EDGE_GROUP_ID";

    // associated bundle
    private Bundle bundle;

    // the entrances in the gallery where the bus may begin
    private ArrayList cells;

    // maps each gallery to a representative bus node
    private HashMap cellNodes;


    /**
     * Initializes this extension and collects the cells adjacent to the bus members of the current bundle.
     */
    @Override
    protected void initialize(PathSearchConfiguration configuration) {
        super.initialize(configuration);
        // obtain the bundle to route
        bundle = configuration.getRoutingState().getCurrentBundle();
        if (bundle != null) {
            // then, for every bus, find all neighboring galleries
            GraphPartition partition = configuration.getEdgeRouter().getPartition();
            // these are the entrances in the gallery where the bus may begin
            cells = new ArrayList();
            // this maps the gallery to a representative bus node (there may be many)
            cellNodes = new HashMap();
            // this set keeps track of the galleries we already used
            Set usedCells = new HashSet();
            // iterate over all bus members
            for (Iterator it = bundle.getMembers().iterator(); it.hasNext();) {
                BundleMember member = (BundleMember) it.next(); 
                if (member.isActive()) {
                    // iterate over all cells the bus member is adjacent to
                    for (Iterator cit = partition.getCells(member.getNode()).iterator(); cit.hasNext();) {
                        PartitionCell cell = (PartitionCell) cit.next();
                        // check if the cell is already in use
                        if (usedCells.add(cell)) {
                            // if not, add that cell to our lists
                            // in addition, register the representative node
                            cells.add(cell);
                            cellNodes.put(cell, member.getNode());
                        }
                    }
                }
            }
        }
    }

    /** 
     * Registers the bus cells as source cells of the current request. 
     */
    @Override
    protected void initializeCurrentPathRequest(PathSearchContext context) {
        if (bundle != null) {
            context.clearSourceCells();
            // only use the cells that do not contain the target
            Obstacle target = context.getCurrentRequest().getTarget();
            // Source cells are limited to those that do not contain the target, so the search
            // cannot start in the target's own cell; if every cell contains it, all cells are used
            // instead.
            for (Iterator cit = cells.iterator(); cit.hasNext();) {
                PartitionCell cell = (PartitionCell) cit.next();
                if (!isObstacleInCell(cell, target)) {
                    context.addSourceCell(cell);
                }
            }
            // if no cell is left, keep the entire gallery
            if (context.sourceCellCount() == 0) {
                for (Iterator cit = cells.iterator(); cit.hasNext();) {
                    context.addSourceCell((PartitionCell) cit.next());
                }
            }
        }
    }

    /**
     * This extension adds one start entrance to each neighboring cell that shares a boundary of unit length with
     * a source cell.
     */
    @Override
    protected void appendStartEntrances(List<Object> entranceList) {
        // add these entrances only if a bundle is routed
        if (bundle != null) {
            PathSearchContext context = getContext();
            // this extension starts only from current source cells
            for (int i = 0, starts = context.sourceCellCount(); i < starts; i++) {
                PartitionCell cell = context.getSourceCell(i);
                CellEntrance source = new CellEntrance(cell);
                // find all neighboring galleries
                Iterator ncit = getConfiguration().getEdgeRouter().getPartition().getNeighbors(cell).iterator();
                while (ncit.hasNext()) {
                    PartitionCell neighbor = (PartitionCell) ncit.next();
                    // ignore cells we already marked
                    if (!context.isSourceCell(neighbor)) {
                        // find the common boundary between both cells
                        OrthogonalInterval boundary = PathSearch.getCommonInterval(cell, neighbor);
                        // If the boundary has unit length, add one start entrance.
                        // Use the middle of this boundary as entry interval.
                        if (Math.abs(boundary.getRange().getSize() - unitLength) < 1e-06) {
                            // compute the middle interval
                            double currentPoint = boundary.getMin()
                                + boundary.getRange().getSize() * 0.5;
                            OrthogonalInterval middle = new OrthogonalInterval(
                                currentPoint,
                                currentPoint,
                                boundary.getLocation(),
                                boundary.isVertical());
                            // add the new entrance to the list
                            CellEntrance entrance = new CellEntrance(neighbor);
                            entrance.setPreviousEntrance(source);
                            entrance.setEnterInterval(middle);
                            entrance.setEnterDirection(PathSearch.getEnterDirection(source, neighbor));
                            entranceList.add(entrance);
                        }
                    }
                }
            }
        }
    }

    /** 
     * This extension returns a constant cost for moving away from the bus.
     */
    @Override
    protected double calculateStartEntranceCost(CellEntrance entrance) {
        // starting at the bus costs as much as two bends
        if (bundle != null && (entrance.getEnterInterval().getRange().getSize() < 1e-06)) {
            return getContext().getCurrentEdgeLayoutDescriptor().getPenaltySettings().getBendPenalty() * 2.0;
        }
        // otherwise return no additional costs
        return 0;
    }

    /**
     * Whether the obstacle is (at least partially) inside the cell.
     */
    private boolean isObstacleInCell(PartitionCell cell, Obstacle obstacle) {
        GraphPartition gp = getConfiguration().getEdgeRouter().getPartition();
        List obs = gp.getObstacles(cell);
        return obs.contains(obstacle);
    }

    /**
     * Attaches the current edge to the bus node of the gallery where its path starts.
     */
    @Override
    protected void finalizeCurrentEdge(PathSearchContext context) {
        if (bundle != null) {        
            // attach the edge to the representative bus node
            LayoutGraph graph = getConfiguration().getGraph();
            // the source gallery where the bus starts
            PartitionCell cell = context.getPathSearch()
                .getFinalizedPath(context.getCurrentEdge()).getEntrance(0).getCell();
            // get the bus node which was associated with that gallery
            Node node = (Node) cellNodes.get(cell);
            Edge e = getContext().getCurrentEdge();
            // finally, change the source endpoint of the current edge (if necessary)
            if (node != null && e.source() != node) {
                graph.changeEdge(e, node, e.target());
            }
        }
    }

    /**
     * This extension releases all collected entities.
     */
    @Override
    protected void cleanUp() {
        bundle = null;
        cells = null;
        cellNodes = null;
    }

    /**
     * Extracts the {@link BusDescriptor}s from the layout graph and returns a {@link Bundle} for each bus
     * that contains an edge to be routed.
     * @param graph the graph to route
     * @param state the current router state
     * @return the list of bundles to be routed
     */
    static final List<Object> collectBusDescriptors(LayoutGraph graph, PolylineRouterState state) {
        List<Object> busDescriptors = new ArrayList<Object>();
        IDataProvider busDescriptorDP = graph.getDataProvider(EdgeRouter.BUS_DESCRIPTOR_DPKEY);
        if (busDescriptorDP == null) {
            return busDescriptors;
        }

        // first, find all BusDescriptor instances used in this graph.
        Map<BusDescriptor, EdgeList> edgesByDescr = new HashMap<BusDescriptor,EdgeList>();
        for (IEdgeCursor edges = graph.getEdgeCursor(); edges.ok(); edges.next()) {
          Edge dataEdge = edges.edge();
          // Self-loops never join a bus, even when a descriptor is assigned to them.
          if (dataEdge.isSelfLoop()) {
              //skip self-loops
              continue;
          }
          BusDescriptor descr = (BusDescriptor) busDescriptorDP.get(dataEdge);

          if (descr != null) {
              // Edges sharing the same descriptor instance, by its equals and hashCode, end up in
              // one list and form one bus.
              if (!edgesByDescr.containsKey(descr)) {
                  edgesByDescr.put(descr, new EdgeList());
              }
              edgesByDescr.get(descr).add(dataEdge);
              YPointPath busPoints = descr.getBusPoints();
              final boolean hasPoints = busPoints != null && busPoints.length() > 0;
              // register the descriptor once: with the second edge if no bus points are given,
              // with the first edge otherwise
              if ((edgesByDescr.get(descr).size() == 2 && !hasPoints) || (edgesByDescr.get(descr).size() == 1 && hasPoints)) {
                  busDescriptors.add(descr);
              }
          }
        }

        if (busDescriptors.isEmpty()) {
          // The returned list is immutable, so callers must not add to it.
          return Collections.emptyList();
        }
        List<Object> orthogonalEdges = new ArrayList<Object>(busDescriptors.size());

        for (Object busDescriptor : busDescriptors) {
          BusDescriptor descr = (BusDescriptor) busDescriptor;
          EdgeList edges = edgesByDescr.get(descr);
          // only busses with at least one edge to route are considered
          if (containsSelectedEdge(edges, state)) {
              if (descr.getBusPoints() != null) {
                  state.routeBus(descr);
              } else if (hasSelectedEdge(edges, state)) {
                  //if no points are given regular edges can be used for a bus
                  //edges that do not intersect the largest group of edge paths are detached from the bus
                  Set<Object> edgesToHide = findEdgesToDetach(graph, edges, state);
                  // Removing through the cursor while iterating relies on EdgeList allowing
                  // removal at the current cursor position.
                  if (!edgesToHide.isEmpty()) {
                      for (IEdgeCursor it = edges.edges(); it.ok(); it.next()) {
                          if (edgesToHide.contains(it.edge())) {
                              //remove edge from list
                              edges.removeAt(it);
                          }
                      }
                  }
              }
              orthogonalEdges.add(new Bundle(edges, descr));
          }
        }
        
        return orthogonalEdges;
    }

    /**
     * Finds the edges whose existing or derived orthogonal paths do not touch the largest group of
     * mutually intersecting paths. Edges without a valid path are always detached, while flagged
     * edges are never examined and never detached here. Example: paths A and B cross each other
     * and C crosses neither, giving components {A,B} and {C}, so C is detached.
     */
    private static Set<Object> findEdgesToDetach(LayoutGraph graph, EdgeList edges, PolylineRouterState state) {
        //analyse paths for intersections
        YList segmentList = new YList();
        Graph segmentGraph = new Graph();
        INodeMap edgeMap = segmentGraph.createNodeMap();
        Set<Object> edgesToHide = new HashSet<Object>();
        for (IEdgeCursor it = edges.edges(); it.ok(); it.next()) {
          Edge orthoDataEdge = it.edge();
          if (state.isFlagged(orthoDataEdge)) {
              //we already know that we don't need to check this edge
              continue;
          }
          YList segments;
          // An orthogonal path is taken as it is; a path that is valid but not orthogonal is
          // replaced by a simple orthogonal one, so the intersection test only ever sees
          // axis-parallel segments.
          if (EdgeRouter.isOrthogonalEdge(orthoDataEdge, graph)) {
              segments = graph.getPathList(orthoDataEdge);
          } else if (EdgeRouter.hasOrthogonalShape(orthoDataEdge, graph)) {
              //create a simple orthogonal path for it
              segments = BusRouterSupport.calculateOrthogonalPath(orthoDataEdge, graph);
          } else {
              edgesToHide.add(orthoDataEdge);
              continue;
          }
          //each path is added as one node to the segment graph
          Node orthoDataEdgeSegment = segmentGraph.createNode();
          edgeMap.set(orthoDataEdgeSegment, orthoDataEdge);
          // A path of n points produces n-1 segments, all mapped to the same node of the segment
          // graph.
          YPoint[] temp = segments.toArray(new YPoint[segments.size()]);
          for (int k = 1; k < temp.length; k++) {
              LineSegment lineSegment = new LineSegment(temp[k - 1], temp[k]);
              segmentList.add(new SegmentObject(lineSegment, orthoDataEdgeSegment));
          }
        }
        // Every crossing between segments of two different paths adds an edge between their path
        // nodes, so paths that intersect directly or through a chain fall into one component.
        IntersectionAlgorithm.intersect(segmentList, new SegmentIntersectionHandler(segmentGraph));
        NodeList[] connectedComponents = GraphConnectivity.connectedComponents(segmentGraph);
        // With zero or one component, only the edges without a valid path are detached.
        if (connectedComponents.length <= 1) {
            //only one connected component == no edges to hide
            return edgesToHide;
        }
        int maxIndex = 0;
        // On ties the earliest component with the maximum size is kept, because only a strictly
        // larger size replaces the current maximum.
        for (int i = 1; i < connectedComponents.length; i++) {
            if (connectedComponents[i].size() > connectedComponents[maxIndex].size()) {
                maxIndex = i;
            }
        }
        for (int i = 0; i < connectedComponents.length; i++) {
            if (i == maxIndex) {
                continue;
            }
            //all edges in the smaller components should be hidden
            for (INodeCursor it = connectedComponents[i].nodes(); it.ok(); it.next()) {
                edgesToHide.add(edgeMap.get(it.node()));
            }
        }

        return edgesToHide;
    }

    /**
     * Whether the list contains an edge that is not flagged.
     */
    private static boolean hasSelectedEdge(EdgeList edge, PolylineRouterState state) {
      for (IEdgeCursor it = edge.edges(); it.ok(); it.next()) {
        if (!state.isFlagged(it.edge())) {
          return true;
        }
      }
      return false;
    }

    /**
     * Whether the list contains a flagged edge.
     */
    private static boolean containsSelectedEdge(EdgeList edge, PolylineRouterState state) {
      // Despite its name, this returns true if any edge is flagged, meaning it is to be routed;
      // hasSelectedEdge returns true if any edge is not flagged.
      for (IEdgeCursor it = edge.edges(); it.ok(); it.next()) {
        if (state.isFlagged(it.edge())) {
          return true;
        }
      }
      return false;
    }

    /**
     * Cuts an unflagged edge where its path first meets a bus node's box, searching from each end.
     * Each end piece becomes a new unflagged edge from that bus node to the end node, and the
     * original edge is hidden once both pieces exist. Nothing is created if either end point lies
     * inside a bus node.
     */
    private static void splitEdgeAtBundle(Edge edge, LayoutGraph graph, Bundle bundle,
        PolylineRouterState state, Map<Object,Object> groups, IEdgeMap origins) {
        //split edge into three paths (if possible)
        YPointPath edgePath = graph.getPath(edge);
        
        // An end point inside a bus node has no outer segment before the bus to cut off.
        if (isPointInsideNodes(graph, bundle, edgePath.getFirst()) || isPointInsideNodes(graph, bundle, edgePath.getLast())) {
            return;
        }

        //source path
        YList sourcePath = new YList();
        // addFirst builds the list backwards, so the finished piece runs from the bus toward the
        // end node, matching the new edge's direction from the bus node to the end node.
        sourcePath.addFirst(edgePath.getFirst());
        Intersection intersection = null;
        for (ILineSegmentCursor it = edgePath.lineSegments(); it.ok(); it.next()) {
          LineSegment ls = it.lineSegment();
          intersection = findNearestIntersection(graph, bundle, ls);
          if (intersection == null) {
              // no intersection found with the bundle
              // append original point
              sourcePath.addFirst(ls.getSecondEndPoint());
          } else {
              // found an intersection
              // add reduced segment path to bundle edge
              sourcePath.addFirst(intersection.getPoint());
              break;
          }
        }
        // If no segment reaches the bus, the edge stays untouched and no target piece is tried.
        if (intersection == null) {
            //no intersection with the bundle, nothing to do
            return;
        }

        // now create the edge from the bundle node to the source node
        // and add it to the bundle
        Edge e = state.createEdge(intersection.getNode(), edge.source());
        graph.setPath(e, sourcePath);
        state.markEdge(e);
        // The piece already has a path from the original edge, so it is kept out of routing.
        state.setFlagged(e, false);
        //remember source edge for later use
        origins.set(e, new EdgeList(edge));

        //add Edge to group for later quick access
        EdgeGroupKey groupKey = new EdgeGroupKey(edge, state, bundle.getBusDescriptor(), true);
        groups.put(groupKey, e);
        //add segment to bundle
        bundle.addEndEdge(edge, e, true);

        //target path
        YPointPath reverseEdgePath = edgePath.createReverse();
        YList targetPath = new YList();
        targetPath.addFirst(reverseEdgePath.getFirst());
        intersection = null;
        for (ILineSegmentCursor it = reverseEdgePath.lineSegments(); it.ok(); it.next()) {
          LineSegment ls = it.lineSegment();
          intersection = findNearestIntersection(graph, bundle, ls);
          if (intersection == null) {
              // no intersection found with the bundle
              // append original point
              targetPath.addFirst(ls.getSecondEndPoint());
          } else {
              // found an intersection
              // add reduced segment path to bundle edge
              targetPath.addFirst(intersection.getPoint());
              break;
          }
        }
        // When the reverse pass finds nothing, the source piece is already registered while the
        // original edge stays visible.
        if (intersection == null) {
            //nothing left to do
            return;
        }

        //create edge for target part
        e = state.createEdge(intersection.getNode(), edge.target());
        graph.setPath(e, targetPath);
        state.markEdge(e);
        state.setFlagged(e, false);
        //remember source edge for later use
        origins.set(e, new EdgeList(edge));

        //add Edge to group for later quick access
        groupKey = new EdgeGroupKey(edge, state, bundle.getBusDescriptor(), false);
        groups.put(groupKey, e);

        bundle.addEndEdge(edge, e, false);

        //source path and target path are newly created edges
        //original edge is hidden since it is not needed anymore
        graph.hide(edge);
    }

    private static boolean isPointInsideNodes(LayoutGraph graph, Bundle bundle, YPoint point) {
      for (Iterator it = bundle.getMembers().iterator(); it.hasNext();) {
          BundleMember member = (BundleMember) it.next();
          if (graph.getBoundingBox(member.getNode()).contains(point)) {
            return true;
          }
      }
      return false;
    }

    private static Intersection findNearestIntersection(LayoutGraph graph, Bundle bundle, LineSegment ls) {
        YPoint inner = ls.getFirstEndPoint();
        Intersection intersection = null;
        for (Iterator it = bundle.getMembers().iterator(); it.hasNext();) {
          BundleMember member = (BundleMember) it.next();
          YRectangle bbox = graph.getBoundingBox(member.getNode());
          YOrientedRectangle or = new YOrientedRectangle(bbox);
          // The tolerance of 1E-6 allows an intersection that lies on the box border.
          YPoint intersect = YOrientedRectangle.intersectionPoint(or, ls, 1E-6);
          if (intersect != null) {
            double distance = YPoint.distance(inner, intersect);
            // Picks the bus node hit closest to the segment's first point, which is the point
            // nearer the edge's end node, so the cut keeps the shortest stretch that lies outside
            // the bus.
            if (intersection == null || intersection.getDistance() > distance) {
              intersection = new Intersection(member.getNode(), intersect, distance);
            }
          }
        
        }
        return intersection;
    }

    private static class Intersection {
        private final Node node;
        private final YPoint point;
        private final double distance;

        Intersection(Node node, YPoint point, double distance) {
            this.node = node;
            this.point = point;
            this.distance = distance;
        }

        public double getDistance() {
            return distance;
        }

        public Node getNode() {
            return node;
        }

        public YPoint getPoint() {
            return point;
        }
    }


    /**
     * Routes the given bundle.
     * @param graph the layout graph
     * @param router the polyline router state
     * @param er the edge router for this routing session
     * @param bundle the bundle to route
     * @param penalties the value passed to the backbone chooser
     */
    static final void routeBundle(LayoutGraph graph,
                                 PolylineRouterState router,
                                 EdgeRouter er, Bundle bundle,
                                 double penalties)
    {
        // first, route the backbone to find a connected bus
        routeBackbone(graph, bundle, er, router, penalties);

        // now split routable edges into parts to be connected to the bundle
        Map<Object,Object> groups = new HashMap<Object,Object>();
        IEdgeMap edges = Maps.createHashedEdgeMap();
        // The first member's node serves as the shared end for every newly created connecting
        // edge, so the member set must not be empty.
        Node busNode = ((BundleMember) bundle.getMembers().iterator().next()).getNode();
        // Splitting happens before the flagged edges are handled, so their ends can reuse the
        // group edges that were registered while splitting.
        for (final IEdgeCursor second = collectRoutableEdges(bundle, router, graph).edges(); second.ok(); second.next()) {
          Edge edge = second.edge();
          splitEdgeAtBundle(edge, graph, bundle, router, groups, edges);
        }
        for (IEdgeCursor it = bundle.getEdges().edges(); it.ok(); it.next()) {
          Edge dataEdge = it.edge();
          if (router.isFlagged(dataEdge)) {
            // Both ends are connected before the edge is hidden, since createBundleEdge reads the
            // edge's endpoints and port points.
            createBundleEdge(router, bundle, graph, groups, edges, busNode, dataEdge, true);
            createBundleEdge(router, bundle, graph, groups, edges, busNode, dataEdge, false);
            //source edge is no longer needed, hide it
            graph.hide(dataEdge);
          }
        }
        //adjust the descriptors of all edges at the bus node
        for (final IEdgeCursor it = busNode.getEdgeCursor(); it.ok(); it.next()) {
          Edge dataEdge = it.edge();
          EdgeList merge = (EdgeList) edges.get(dataEdge);
          if (merge != null && !merge.isEmpty()) {
            //merge new edge layout descriptor
            EdgeLayoutDescriptor descr = router.getDescriptor(merge.firstEdge()).createCopy();
            descr.setIntermediateRoutingPoints(null);
            descr.setDirectGroupContentEdgeRoutingEnabled(false);
            // The new descriptor's last segment, at the end node, gets the largest minimum length
            // demanded by any merged original edge on that side, taking the first-segment value
            // where the original edge starts there. Example: values 5 and 12 give 12.
            double maxMinLast = 0;
            // search in all (original) edges of the same group for min segment lengths
            for (IEdgeCursor it2 = merge.edges(); it2.ok(); it2.next()) {
              final Edge segment = it2.edge();
              EdgeLayoutDescriptor segmentDescr = router.getDescriptor(segment);
              // if the original edge starts where the bus edge ends, take its min first length,
              // otherwise its min last length
              if (dataEdge.target() == segment.source()) {
                maxMinLast = Math.max(maxMinLast, segmentDescr.getMinimumFirstSegmentLength());
              } else {
                maxMinLast = Math.max(maxMinLast, segmentDescr.getMinimumLastSegmentLength());
              }
            }
            descr.setMinimumLastSegmentLength(maxMinLast);
            // The first segment sits at the bus node, so it only gets the small fixed minimum.
            descr.setMinimumFirstSegmentLength(minimumSegmentLength);
            descr.setMinimumNodeCornerDistance(0);
            router.setDescriptor(dataEdge, descr);
            // clean up paths
            mergePaths(merge.firstEdge(), dataEdge, router);
          }
        }
    }

    /**
     * Connects the given end of <code>dataEdge</code> to the bus node, reusing the edge of its group if one exists.
     */
    private static void createBundleEdge(final PolylineRouterState router, Bundle bundle, LayoutGraph graph, Map<Object,Object> groups, IEdgeMap edges, Node busNode, Edge dataEdge, boolean atSource) {
      //check if edge already created
      EdgeGroupKey groupKey = new EdgeGroupKey(dataEdge, router, bundle.getBusDescriptor(), atSource);
      Edge e = (Edge) groups.get(groupKey);
      // Edges whose ends share a node and a group key reuse one connecting edge; with automatic
      // grouping and no explicit group id, all ends at that node share one.
      if (e == null) {
        // otherwise create a new edge
        Node source = null;
        if (atSource) {
          source = dataEdge.source();
        } else {
          source = dataEdge.target();
        }
        e = router.createEdge(busNode, source);
        final YPoint port = atSource ? graph.getSourcePointRel(dataEdge) : graph.getTargetPointRel(dataEdge);
        // The new edge ends at the original end node, so the original end's port offset becomes
        // its target port.
        graph.setTargetPointRel(e, port);
        router.markEdge(e);
        // Unlike split pieces, these connecting edges are flagged and will be routed.
        router.setFlagged(e, true);
        groups.put(groupKey, e);
        edges.set(e, new EdgeList());
      }
      //edge will later be moved to bundle
      bundle.addEndEdge(dataEdge, e, atSource);
      ((EdgeList) edges.get(e)).add(dataEdge);
    }

    private static void mergePaths(Edge source, Edge to, PolylineRouterState er) {
      // True when the bus edge ends at the original edge's source, so the source-side port
      // settings are taken; otherwise the target-side ones are used.
      boolean atSource = to.target() == source.source();

      // clean up paths
      PortConstraint portConstraint = er.getSourcePortConstraint(source, atSource);
      if (portConstraint != null) {
          er.setSourcePortConstraint(to, portConstraint, false);
      }
      Collection portCandidates = er.getSourcePortCandidates(source, atSource);
      if (portCandidates != null) {
          er.setSourcePortCandidates(to, portCandidates, false);
      }
    }

    /**
     * Routes the backbone (if required) and sets it for this bundle.
     * @param graph the layout graph
     * @param bundle the bundle to route
     * @param er the edge router for this routing session
     * @param router the polyline router state
     * @param penalties the value passed to the backbone chooser
     */
    private static void routeBackbone(LayoutGraph graph,
                                      Bundle bundle,
                                      EdgeRouter er,
                                      PolylineRouterState router,
                                      double penalties) {
        YList backbone = null;
        if (bundle.hasFixedBackbone()) {
            // we already have the backbone: add its segments to the bus
            backbone = new YList();
            ILineSegmentCursor segments = bundle.getFixedBackbone().lineSegments();
            for (;segments.ok(); segments.next()) {
              backbone.add(segments.lineSegment());
            }
        }
        else {
            // otherwise, we have to find a bus, i.e. route the current bundle

            // hide the edges of the bundle
            LayoutGraphHider hider = new LayoutGraphHider(graph);
            // The bundle's own edges are hidden so that they do not act as obstacles or paths
            // while the backbone is chosen.
            hider.hide(bundle.getEdges());

            // enlarge all nodes related to this bundle so all edges can be connected
            INodeMap oldNodeSizes = enlargeNodesForEdges(graph, bundle, router);
            
            // restrain the min first segment to be routed
            final double pathSearchMinimumFirstSegmentLength = bundle.getBusDescriptor().getMinimumBackboneSegmentLength();

            // create the backbone chooser
            BackboneChooserEdgeRouter wrapper =
              new BackboneChooserEdgeRouter(er,
                                            pathSearchMinimumFirstSegmentLength,
                                            bundle.getBackboneOptions(),
                                            penalties);

            // the paths of edges which are not to be routed make up a possible backbone
            final EdgeList existingBackboneData = collectRoutableEdges(bundle, router, graph);
            // Without any already-routed edge paths, a new backbone is routed among the bundle
            // nodes using the penalties of the first bundle edge; the bundle must contain at least
            // one edge for this.
            if (existingBackboneData.isEmpty()) {
                // route the backbone and let the wrapper decide whether we find a backbone compatible with this bus
                final EdgeLayoutDescriptor descriptor = router.getDescriptor(bundle.getEdges().firstEdge());
                backbone = (YList)wrapper.choose(graph,
                        bundle.getNodes().nodes(),
                        descriptor.getPenaltySettings());
            }
            else {
                backbone = (YList) chooseBackbonePaths(graph, existingBackboneData, wrapper);
            }
            // restore the node sizes and the hidden edges
            restoreNodeSizes(graph, bundle, oldNodeSizes);
            hider.unhideAll();
        }

        // Both a missing backbone and an empty backbone are fatal for this bundle.
        if (backbone == null || backbone.isEmpty()) {
            throw new IllegalStateException("No backbone/bus segments!");
        }
        //set the backbone to the bundle
        bundle.setBackbone(graph, backbone, router);
    }

    /**
     * Returns the list of edges of this bundle which are not flagged but have a valid path.
     */
    private static EdgeList collectRoutableEdges(Bundle bundle, PolylineRouterState router, LayoutGraph graph) {
        EdgeList edgesToRoute = new EdgeList();
        // filter out edges flagged as "to be routed"
        for (IEdgeCursor dit = bundle.getEdges().edges(); dit.ok(); dit.next()) {
          Edge de = dit.edge();
          if (router.isFlagged(de)) {
              continue;
          }
          if (EdgeRouter.hasOrthogonalShape(de, graph)) {
            edgesToRoute.add(de);
          }
        }
        return edgesToRoute;
    }
    
    /**
     * Calculate a list of polylines from the edges' paths, and then choose the backbone
     * using the BackboneChooserEdgeRouter.
     */
    private static List<Object> chooseBackbonePaths(
        LayoutGraph graph, 
        EdgeList edges,
        BackboneChooserEdgeRouter wrapper) {
      List<Object> edgePaths = new ArrayList<Object>();
      // use the paths of already routed edges to find a backbone.
      for (IEdgeCursor dit = edges.edges(); dit.ok(); dit.next()) {
        Edge de = dit.edge();
        YList poly;
        if (EdgeRouter.isOrthogonalEdge(de, graph)) {
          // Paths are clipped to node bounds padded by one unit, so segments lying on or near node
          // borders are cut off as well.
          edgePaths.add(LayoutGraphUtilities.clipPathOnBounds(graph.getPath(de), getPaddedBounds(de.source(), graph), getPaddedBounds(de.target(), graph)).toArray());
        } else if (EdgeRouter.hasOrthogonalShape(de, graph)) {
          //create simple orthogonal path
          poly = BusRouterSupport.calculateOrthogonalPath(de, graph);
          edgePaths.add(LayoutGraphUtilities.clipPathOnBounds(new YPointPath(poly), getPaddedBounds(de.source(), graph), getPaddedBounds(de.target(), graph)).toArray());
        }
      }
      
      // use the covered segments of these paths to find a backbone
      return wrapper.chooseConnectedBackbone(BusRouterSupport.calculateCoveredSegments(
          edgePaths, 0));
    }
    
    /**
     * Returns the node bounds enlarged by 1.
     */
    private static YRectangle getPaddedBounds(Node node, LayoutGraph graph) {
      YRectangle bbox = graph.getBoundingBox(node);
      return new YRectangle(bbox.x - 1, bbox.y - 1, bbox.width + 2, bbox.height + 2);
    }

    /**
     * Restores the old sizes for the nodes of this bundle and disposes the map afterwards.
     */
    private static void restoreNodeSizes(LayoutGraph graph, Bundle bundle, INodeMap oldNodeSizes) {
        if (oldNodeSizes != null) {
            // restore the old node sizes so they really look like before
            for (final INodeCursor ncit = bundle.getNodes().nodes(); ncit.ok(); ncit.next()) {
              Node node = ncit.node();
              YDimension size = (YDimension) oldNodeSizes.get(node);
              YPoint center = graph.getCenter(node);
              // Setting the size moves the box around its corner, so the center is read before and
              // set again afterward.
              graph.setSize(node, size.getWidth(), size.getHeight());
              graph.setCenter(node, center);
            }
            graph.disposeNodeMap(oldNodeSizes);
        }
    }

    /**
     * Increases sizes for all nodes to make sure directly connected edges may be routed.
     * After routing the size should be reset to the default size. Note that the node centers are not changed.
     */
    private static INodeMap enlargeNodesForEdges(LayoutGraph graph, Bundle bundle, PolylineRouterState router) {
        // get the necessary enlargement of the nodes
        double enlargeValue = 0;
        // create node map for old sizes so they can be restored
        INodeMap oldSizes = graph.createNodeMap();
        for (IEdgeCursor ecit = bundle.getEdges().edges(); ecit.ok(); ecit.next()) {
            Edge edge = ecit.edge();
            EdgeLayoutDescriptor descr = router.getDescriptor(edge);

            // if the first segment should be longer than the node distance, 
            // we have to enlarge the nodes
            enlargeValue = Math.max(enlargeValue, descr.getMinimumFirstSegmentLength());
            enlargeValue = Math.max(enlargeValue, descr.getMinimumLastSegmentLength());
        }
        // Each node grows by twice the largest minimum segment length, once per side. Example: a
        // 30x20 node and a value of 10 become 50x40 around the same center. When no enlargement is
        // needed, null is returned and restoreNodeSizes does nothing.
        if (enlargeValue > 0) {
            // enlarge all the nodes to make sure the default node distance is ok
            for (INodeCursor ncit = bundle.getNodes().nodes(); ncit.ok(); ncit.next()) {
              Node node = ncit.node();
              // remember old values
              YDimension size = graph.getSize(node);
              YPoint center = graph.getCenter(node);
              oldSizes.set(node, size);
              // set new ones
              graph.setSize(node, size.getWidth() + 2 * enlargeValue, size.getHeight() + 2 * enlargeValue);
              graph.setCenter(node, center);
            }
            return oldSizes;
        }
        return null;
    }

    /**
     * Applies the routing of the bundle and merges the paths of the split edge parts into the original edges.
     * 
     * @param graph the layout graph
     * @param bundle the bundle
     * @param router the polyline router state
     */
    static final void applyBundleRouting(LayoutGraph graph, Bundle bundle, PolylineRouterState router) {
      EdgeList members = bundle.getEdges();
        // first apply routing to bundle edges
        bundle.applyRouting(graph, router);
        //store end points for later use
        EdgeList ends = new EdgeList();
        // store path nodes for all source edges
        IEdgeMap edges = graph.createEdgeMap();
        INodeMap nodes = Maps.createHashedNodeMap();
        for (IEdgeCursor ecit = members.edges(); ecit.ok(); ecit.next()) {
            Edge mergedEdge = ecit.edge();
            if (router.isFlagged(mergedEdge)) {
              edges.set(mergedEdge, bundle.getPathNodes(mergedEdge, ends, nodes));
            }
        }
        //update separation branches for split source edges
        Iterable separationBranches = bundle.getSeparatingBranches(ends, nodes);
        if (separationBranches != null) {
          // Each branch's last node is the node to splice in; the remaining nodes of the branch
          // are inserted right after it, in the order they appear.
          for (NodeList newSeparatingBranch : (Iterable<NodeList>) separationBranches) {
            // get new node that has to be inserted to separation branch
            Node segmentToInsert = newSeparatingBranch.popNode();
            // get the path nodes of the edge that belongs to segmentToInsert
            NodeList resultBundle = (NodeList) edges.get((Edge) nodes.get(segmentToInsert));
            // iterate all cells of the path nodes
            for (ListCell cell=resultBundle.firstCell(); cell != null; cell = cell.succ()) {
              final Node node = (Node) cell.getInfo();
              if (node == segmentToInsert) {
                // insert the nodes of the branch after this cell
                for (INodeCursor it2 = newSeparatingBranch.nodes(); it2.ok(); it2.next()) {
                  // insertAfter returns the new cell, so the following nodes go after it and keep
                  // the branch order.
                  cell = resultBundle.insertAfter(it2.node(), cell);
                }
                break;
              }
            }
          }
        }
        IEdgeCursor edges2 = members.edges();
        while (edges2.ok()) {
          Edge mergedEdge = edges2.edge();
          if (router.isFlagged(mergedEdge)) {
            //for merged edges update the paths
            NodeList bundleEdges = (NodeList) edges.get(mergedEdge);
            splitAndMerge(graph, mergedEdge, bundle.getEndEdge(mergedEdge, true), bundle.getEndEdge(mergedEdge, false), bundle.getPointPath(bundleEdges));
          }
          // Only hidden edges are shown again, because unhiding an edge that is already in the
          // graph would add it a second time.
          if (!graph.contains(mergedEdge)) {
            //show hidden source edges again
            graph.unhide(mergedEdge);
          }
          edges2.next();
        }
        bundle.removeUnusedEdges(graph);
        //reset bundle edge paths
        bundle.resetPaths();
        removeCollinearBends(graph, members);
        graph.disposeEdgeMap(edges);
    }

    /**
     * Removes all collinear bends incident to the edges that are routed via a bundle.
     */
    private static void removeCollinearBends(LayoutGraph graph, EdgeList edges) {
        // hide all edges which are not to be affected
        LayoutGraphHider hider = new LayoutGraphHider(graph);
        // Only the bundle's member edges stay visible, so straight bend removal affects no other
        // edges.
        hider.hideEdges();
        hider.unhideEdges(edges);

        // remove collinear bends
        RemoveCollinearBendsStage removeCollinearBendsStage = new RemoveCollinearBendsStage();
        removeCollinearBendsStage.setOnlyStraightBendRemovalEnabled(true);
        removeCollinearBendsStage.applyLayout(graph);

        // restore graph
        hider.unhideAll();
    }

    /**
     * Sets the path of <code>source</code> to the path of <code>headMerge</code>, followed by
     * <code>backbonePath</code> and the path of <code>tailMerge</code>.
     */
    private static void splitAndMerge(LayoutGraph graph, Edge source, Edge headMerge, Edge tailMerge, YList backbonePath) {
        YList points = new YList();
        YList front = graph.getPathList(headMerge);
        // A part reused from a group may have been created in the opposite direction, from bus
        // node to end node, so it is reversed whenever it does not start at the merged edge's
        // source.
        if (headMerge.source() != source.source()) {
          front.reverse();
        }
        // The last point of the head part is where that part meets the bus, and the backbone path
        // begins at that same spot, so it is dropped to avoid a duplicate point; this assumes the
        // head part has been oriented to run from the original source toward the bus.
        front.popLast();
        points.addAll(front);
        points.addAll(backbonePath);
        YList end = graph.getPathList(tailMerge);
        if (tailMerge.target() != source.target()) {
          end.reverse();
        }
        // Symmetric to the head: the first point of the tail part after orientation lies on the
        // bus and duplicates the last backbone point, so it is removed.
        end.pop();
        points.addAll(end);
        graph.setPath(source, points);
    }

    private static class EdgeGroupKey {
        private final Node source;
        private final Object key;

        EdgeGroupKey(Edge original, PolylineRouterState state, BusDescriptor desc, boolean atSource) {
          source = atSource ? original.source() : original.target();
          Object groupId = state.getSourceGroupId(original, atSource);
          if (groupId != null) {
            // An explicit group id comes first, then the shared default key when automatic
            // grouping is on, and otherwise the edge itself, which means no grouping.
            key = groupId;
          } else if (desc.isAutomaticEdgeGroupingEnabled()) {
            key = DEFAULT_EDGE_GROUP_ID;
          } else {
            key = original;
          }
        }

        @Override
        public boolean equals(Object obj) {
          if (this == obj) {
              return true;
          }
          if (obj == null || getClass() != obj.getClass()) {
              return false;
          }
          EdgeGroupKey that = (EdgeGroupKey) obj;
          if (!source.equals(that.source)) {
              return false;
          }
          if (!key.equals(that.key)) {
              return false;
          }
          return true;
        }

        @Override
        public int hashCode() {
          int result;
          result = source.hashCode();
          result = 31 * result + key.hashCode();
          return result;
        }
    };

    /**
     * A {@link com.syvoto.yfiles.algorithms.IPlaneObject} that is used for checking segment intersections.
     *
     */
    private static class SegmentObject implements IPlaneObject {
        private final LineSegment segment;
        private final Node node;

        SegmentObject(LineSegment segment, Node node) {
            this.segment = segment;
            this.node = node;
        }

        @Override
        public YRectangle getBoundingBox() {
            return segment.getBoundingBox();
        }

        public boolean isVertical() {
            return segment.isVertical();
        }

        public LineSegment getSegment() {
            return segment;
        }

        public Node getNode() {
            return node;
        }
    }

    private static final class SegmentIntersectionHandler implements IntersectionAlgorithm.IIntersectionHandler {
        private final Graph graph;

        public SegmentIntersectionHandler(Graph graph) {
            this.graph = graph;
        }

        @Override
        public final void checkIntersection(Object first, Object second) {
          SegmentObject so1 = (SegmentObject) first;
          SegmentObject so2 = (SegmentObject) second;
          // Crossings between segments of the same path add no edge, so the segment graph never
          // gets self-loops.
          if (so1.getNode() != so2.getNode()) {
            graph.createEdge(so1.getNode(), so2.getNode());
          }
        }
    }

}
