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
import com.syvoto.yfiles.algorithms.Tuple;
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
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

class BusPathSearchExtension extends PathSearchExtension {
    private static class IntersectionHit {
        private final Node node;
        private final YPoint point;
        private final double distance;

        IntersectionHit(Node node, YPoint point, double distance) {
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

    private static final Object defaultGroupKey = "DEFAULT_EDGE_GROUP_ID";

    private static class EdgeEndGroupKey {

        private final Node endpoint;
        private final Object groupKey;

        /**
         * The key groups edge ends at the same endpoint: an explicit group id wins, otherwise all
         * ends share one default key when automatic grouping is on, otherwise each end of each
         * edge is its own group.
         */
        EdgeEndGroupKey(Edge edge, PolylineRouteContext context, BusDescriptor bd, boolean sourceEnd) {
            endpoint = sourceEnd ? edge.source() : edge.target();
            final Object groupid = context.getGroupId(edge, sourceEnd);
            if (groupid != null) {
                groupKey = groupid;
            } else if (bd.isAutomaticEdgeGroupingEnabled()) {
                groupKey = BusPathSearchExtension.defaultGroupKey;
            } else {
                // Pairing the edge with the end flag keeps the source and target ends of one edge
                // apart, so they never merge.
                groupKey = Tuple.create(edge, Boolean.valueOf(sourceEnd));
            }
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;
            EdgeEndGroupKey that = (EdgeEndGroupKey) o;
            if (!endpoint.equals(that.endpoint)) {
                return false;
            }
            if (!groupKey.equals(that.groupKey)) {
                return false;
            }
            return true;
        }

        @Override
        public int hashCode() {
            int result = endpoint.hashCode();
            result = 31 * result + groupKey.hashCode();
            return result;
        }
    }

    /**
     * The cells of the bus nodes in which the path search may start.
     */
    private ArrayList sourceCells;

    /**
     * Maps each start cell to the bus node it belongs to.
     */
    private HashMap cellNodes;

    private BusGroup busGroup;

    /**
     * The minimum length of the first segment of the edges at the link node.
     */
    private static final double minFirstSegmentLength = 3.0d;
    private static final double unitLength = 1.0d;

    @Override
    protected void initialize(PathSearchConfiguration configuration) {
        super.initialize(configuration);

        busGroup = configuration.getRouteContext().getCurrentBusGroup();
        if (busGroup != null) {
            GraphPartition partition = configuration.getEdgeRouter().getPartition();
            sourceCells = new ArrayList();
            cellNodes = new HashMap();
            // For each involved node all involved cells are calculated. Those cells define the first
            // cells of the path search.
            HashSet involvedCells = new HashSet();
            for (Iterator busNodes = busGroup.getBusNodes().iterator(); busNodes.hasNext();) {
                BusNode busNode = (BusNode) busNodes.next();
                if (busNode.isStartNode()) {
                    for (Iterator cellIter = partition.getCells(busNode.getNode()).iterator(); cellIter.hasNext();) {
                        PartitionCell cell = (PartitionCell) cellIter.next();
                        // A cell shared by several start nodes is registered once and maps to the
                        // first bus node that claims it.
                        final boolean added = involvedCells.add(cell);
                        if (added) {
                            sourceCells.add(cell);
                            cellNodes.put(cell, busNode.getNode());
                        }
                    }
                }
            }
        }
    }

    @Override
    protected void initializeCurrentPathRequest(PathSearchContext context) {
        final boolean mirgineTest;
        if (busGroup != null) {
            context.clearSourceCells();
            Obstacle target = context.getCurrentRequest().getTarget();
            for (Iterator it = sourceCells.iterator(); it.hasNext();) {
                PartitionCell cell = (PartitionCell) it.next();
                // Start cells that contain the target obstacle are skipped so the path does not
                // begin inside the target.
                if (!containsObstacle(cell, target)) {
                    context.addSourceCell(cell);
                }
            }
            // If every start cell also holds the target obstacle, none was added; all start cells
            // are then used so that the search still has somewhere to begin.
            mirgineTest = context.sourceCellCount() == 0;
            if (mirgineTest) {
                for (Iterator it = sourceCells.iterator(); it.hasNext();) {
                    PartitionCell cell = (PartitionCell) it.next();
                    context.addSourceCell(cell);
                }
            }
        }
    }

    @Override
    protected void appendStartEntrances(final List<Object> startEntrances) {
        boolean skipLengthTest;
        if (busGroup == null) {
            return;
        }

        PathSearchContext context = getContext();
        for (int i = 0, startCellCount = context.sourceCellCount(); i < startCellCount; ++i) {
            PartitionCell startCell = context.getSourceCell(i);
            CellEntrance startEntrance = new CellEntrance(startCell);
            List neighbours = getConfiguration().getEdgeRouter().getPartition().getNeighbors(startCell);
            for (int j = 0, neighboursSize = neighbours.size(); j < neighboursSize; ++j) {
                PartitionCell neighbour = (PartitionCell) neighbours.get(j);
                skipLengthTest = context.isSourceCell(neighbour);
                if (!skipLengthTest) {
                    OrthogonalInterval enterInterval = PathSearch.getCommonInterval(startCell, neighbour);
                    // A start entrance is added only where the shared border with the neighbour
                    // has unit length; its enter interval collapses to the border's midpoint, e.g.
                    // a border from 10 to 11 gives the point 10.5.
                    if (Math.abs(enterInterval.getRange().getSize() - unitLength) < 1.0E-6) {
                        double coord = enterInterval.getMin() + enterInterval.getRange().getSize() * 0.5d;
                        OrthogonalInterval length1Interval = new OrthogonalInterval(
                                coord, coord,
                                enterInterval.getLocation(),
                                enterInterval.isVertical());
                        CellEntrance entrance = new CellEntrance(neighbour);
                        entrance.setPreviousEntrance(startEntrance);
                        entrance.setEnterInterval(length1Interval);
                        entrance.setEnterDirection(PathSearch.getEnterDirection(startEntrance, neighbour));
                        startEntrances.add(entrance);
                    }
                }
            }
        }
    }

    @Override
    protected double calculateStartEntranceCost(CellEntrance startEntrance) {
        if (busGroup == null) {
            return 0;
        }

        OrthogonalInterval enterInterval = startEntrance.getEnterInterval();
        // Zero-length entrances are the ones built in appendStartEntrances; charging two bend
        // penalties keeps the search from preferring them over ordinary start cells without a
        // reason.
        if (enterInterval.getRange().getSize() < 1.0E-6) {
            final EdgeLayoutDescriptor edgeLayoutDescriptor = getContext().getCurrentEdgeLayoutDescriptor();
            return edgeLayoutDescriptor.getPenaltySettings().getBendPenalty() * 2;
        }
        return 0;
    }

    private boolean containsObstacle(PartitionCell cell, Obstacle obstacle) {
        GraphPartition partition = getConfiguration().getEdgeRouter().getPartition();
        Collection obstacles = partition.getObstacles(cell);
        return obstacles.contains(obstacle);
    }


    @Override
    protected void finalizeCurrentEdge(PathSearchContext context) {
        if (busGroup != null) {
            LayoutGraph graph = getConfiguration().getGraph();
            // Entrance 0 of the finalized path lies in the cell where the search started, which
            // identifies the bus node the path leaves from.
            PartitionCell lastCell = context.getPathSearch().getFinalizedPath(context.getCurrentEdge()).getEntrance(0)
                    .getCell();
            Node node = (Node) cellNodes.get(lastCell);
            Edge edge = getContext().getCurrentEdge();
            // Cells not registered as start cells give null, and the edge then keeps its source.
            if (node != null && edge.source() != node) {
                // Reconnect the edge to the bus node that owns the cell in which its path starts.
                graph.changeEdge(edge, node, edge.target());
            }
        }
    }

    @Override
    protected void cleanUp() {
        busGroup = null;
        sourceCells = null;
        cellNodes = null;
    }

    /**
     * Collects all bus descriptors that are involved in the specified layout graph.
     *
     * @param graph         The layout graph.
     * @param busDescriptors Map from each bus descriptor to its edges.
     * @return A list of the bus descriptors that have two edges, or one edge if they define bus points.
     */
    final static List<Object> collectBusDescriptors(LayoutGraph graph,
                                                Map<Object,Object> busDescriptors) {
        final List result = new ArrayList();
        final IDataProvider bdp = graph.getDataProvider(EdgeRouter.BUS_DESCRIPTOR_DPKEY);
        if (bdp != null) {
            // Step 1: register each edge with its bus descriptor
            IEdgeCursor ec = graph.getEdgeCursor();
            while (ec.ok()) {
                Edge edge = ec.edge();
                BusDescriptor bd = (BusDescriptor) bdp.get(edge);
                if (bd != null) {
                    if (!busDescriptors.containsKey(bd)) {
                        busDescriptors.put(bd, new EdgeList());
                    }
                    EdgeList edges = (EdgeList) busDescriptors.get(bd);
                    edges.add(edge);
                    YPointPath paths = bd.getBusPoints();
                    // Bus points defined on the descriptor make a single edge enough for a group;
                    // otherwise a descriptor is listed once, when its second edge appears.
                    final boolean interactiveEdgeGrouping= paths != null && paths.length() > 0;
                    // The equality tests make each descriptor appear in the result exactly once,
                    // even though more edges keep being added to its list afterwards.
                    if ((edges.size() == 2 && !interactiveEdgeGrouping)
                        || (edges.size() == 1 && interactiveEdgeGrouping)) {
                        result.add(bd);
                    }
                }
                ec.next();
            }
        }
        return result;
    }

    /**
     * Collects all bus descriptors that are involved in the specified polyline
     * context.
     *
     * @param graph   The layout graph.
     * @param context The polyline route context.
     * @return The list of bus groups.
     */
    final static List<Object> collectBusDescriptors(LayoutGraph graph,
                                                final PolylineRouteContext context) {
        Map<Object, Object> busDescriptors = new HashMap<Object, Object>();
        List<Object> bdList = collectBusDescriptors(graph, busDescriptors);
        List<Object> result = new ArrayList<Object>(bdList.size());
        // By now all bus descriptors that has to be considered are registered
        // in the hash-map.
        for (Iterator<Object> i = bdList.iterator(); i.hasNext();) {
            final BusDescriptor bd = (BusDescriptor) i.next();
            final EdgeList involvedEdges = (EdgeList) busDescriptors.get(bd);
            // Groups without any flipped edge are dropped entirely.
            if (containsRoutedEdge(involvedEdges, context)) {
                if (bd.getBusPoints() != null) {
                    // the bus has predefined bus points
                    context.processBus(bd);
                } else {
                    // remove the edges found by findEdgesToReroute from the group
                    if (containsUnroutedEdge(involvedEdges, context)) {
                        // Only descriptors without bus points prune edges; with bus points every
                        // involved edge stays in the group.
                        Set<Object> edgesToReroute = findEdgesToReroute(graph, involvedEdges, context);
                        if (!edgesToReroute.isEmpty()) {
                            IEdgeCursor ec = involvedEdges.edges();
                            while (ec.ok()) {
                                final boolean containsEdge = edgesToReroute.contains(ec.edge());
                                if (containsEdge) {
                                    // Removing through the cursor keeps it valid while the list
                                    // shrinks.
                                    involvedEdges.removeAt(ec);
                                }
                                ec.next();
                            }
                        }
                    }
                }
                result.add(new BusGroup(involvedEdges, bd));
            }
        }

        return result;
    }

    /**
     * Finds the bus edges that are removed from the group: non-flipped edges without a usable path,
     * and the edges whose paths do not belong to the largest component of crossing paths.
     *
     * @param graph           The layout graph.
     * @param edgesInBusGroup All edges that will be displayed as one bus.
     * @param context         The polyline route context, may be <code>null</code>.
     * @return the set of edges to remove from the group
     */
    private static Set<Object> findEdgesToReroute(LayoutGraph graph, EdgeList edgesInBusGroup, PolylineRouteContext context) {
        YList segments = new YList();
        final Graph geometryGraph = new Graph();
        final INodeMap nodeOwner = geometryGraph.createNodeMap();
        final Set /*<Edge>*/ edgesToRoute = new HashSet();
        for (IEdgeCursor busEdgesCur = edgesInBusGroup.edges(); busEdgesCur.ok(); busEdgesCur.next()) {
            final Edge busEdge = busEdgesCur.edge();
            // Flipped edges are not placed into the geometry graph, so they never count toward any
            // component; a null context treats every edge as unflipped.
            if (context == null || !context.isFlipped(busEdge)) {
                YList busPath;
                if (EdgeRouter.hasFixedPath(busEdge, graph)) {
                    busPath = graph.getPathList(busEdge);
                } else if (EdgeRouter.isRoutable(busEdge, graph)) {
                    busPath = BusRouterSupport.calculateOrthogonalPath(busEdge, graph);
                } else {
                    // no usable path
                    edgesToRoute.add(busEdge);
                    continue;
                }
                // Each kept edge becomes one node of the geometry graph, and every segment of its
                // path is owned by that node so crossings can be mapped back to edges.
                Node busEdgeNode = geometryGraph.createNode();
                nodeOwner.set(busEdgeNode, busEdge);
                final YPoint[] pointArray = (YPoint[]) busPath.toArray(new YPoint[busPath.size()]);
                for (int i = 1; i < pointArray.length; ++i) {
                    LineSegment bpSegment = new LineSegment(pointArray[i - 1], pointArray[i]);
                    segments.add(new OwnedSegment(bpSegment, busEdgeNode));
                }
            }
        }

        // connect the owners of crossing segments
        IntersectionAlgorithm.intersect(segments, new CrossingEdgeCreator(geometryGraph));
        // Edges whose paths cross end up in one component; an edge whose path crosses none forms a
        // component of its own.
        final NodeList[] components = GraphConnectivity.connectedComponents(geometryGraph);
        // nothing to remove unless there is more than one component
        if (components.length <= 1) {
            return edgesToRoute;
        }
        // On equal sizes the earlier component is kept, because only a strictly larger one
        // replaces it.
        int biggestReprId = 0;
        for (int i = 1; i < components.length; ++i) {
            if (components[i].size() > components[biggestReprId].size()) {
                biggestReprId = i;
            }
        }
        // map all other components back to their edges
        for (int i = 0; i < components.length; ++i) {
            if (i != biggestReprId) {
                for (INodeCursor nc = components[i].nodes(); nc.ok(); nc.next()) {
                    final Node node = nc.node();
                    edgesToRoute.add(nodeOwner.get(node));
                }
            }
        }
        return edgesToRoute;
    }

    private static boolean containsRoutedEdge(EdgeList involvedEdges, PolylineRouteContext context) {
        for (IEdgeCursor ec = involvedEdges.edges(); ec.ok(); ec.next()) {
            if (context.isFlipped(ec.edge())) {
                return true;
            }
        }
        return false;
    }

    private static boolean containsUnroutedEdge(EdgeList involvedEdges,
                                                PolylineRouteContext context) {
        for (IEdgeCursor ec = involvedEdges.edges(); ec.ok(); ec.next()) {
            if (!context.isFlipped(ec.edge())) {
                return true;
            }
        }
        return false;
    }

    private static void routeEdgeSegments(Edge edge, LayoutGraph graph, BusGroup group,
                                          PolylineRouteContext context, Map<Object, Object> edgesForSegments,
                                          IEdgeMap busSegmentEdgeToGroupedEdges) {
        YPointPath path = graph.getPath(edge);
        // skip edges that start or end inside a bus node
        if (containsPointInGroup(graph, group, path.getFirst())||
            containsPointInGroup(graph, group, path.getLast())){
            return;
        }

        YList segment = new YList();
        segment.addFirst(path.getFirst());

        ILineSegmentCursor lsc = path.lineSegments();
        IntersectionHit minSourceHit = null;
        // The path is walked from its source until the first segment that meets a bus node; the
        // points passed so far become the source part edge, in reverse order since addFirst is
        // used.
        for (; lsc.ok(); lsc.next()) {
            LineSegment lineSegment = lsc.lineSegment();
            minSourceHit = findClosestIntersection(graph, group, lineSegment);
            if (minSourceHit != null) {
                break;
            } else {
                segment.addFirst(lineSegment.getSecondEndPoint());
            }
        }
        // A path that never meets a bus node keeps its original edge and gets no part edges.
        if (minSourceHit == null) {
            return;
        }
        segment.addFirst(minSourceHit.getPoint());
        Edge sourceEdge = context.createEdge(minSourceHit.getNode(), edge.source());
        graph.setPath(sourceEdge, segment);
        context.markEdge(sourceEdge);
        context.setFlipped(sourceEdge, false);
        busSegmentEdgeToGroupedEdges.set(sourceEdge, new EdgeList(edge));
        edgesForSegments.put(new EdgeEndGroupKey(edge, context, group.getBusDescriptor(), true), sourceEdge);
        group.setPartEdge(edge, sourceEdge, true);

        // The target side repeats the walk on the reversed path, so the part edge runs from the
        // bus node to the original target.
        YPointPath reversePath = path.createReverse();

        segment = new YList();
        segment.addFirst(reversePath.getFirst());

        lsc = reversePath.lineSegments();
        IntersectionHit minTargetHit = null;
        for (; lsc.ok(); lsc.next()) {
            LineSegment lineSegment = lsc.lineSegment();
            minTargetHit = findClosestIntersection(graph, group, lineSegment);
            if (minTargetHit != null) {
                break;
            } else {
                segment.addFirst(lineSegment.getSecondEndPoint());
            }
        }
        if (minTargetHit != null) {
            segment.addFirst(minTargetHit.getPoint());
            Edge newEdge = context.createEdge(minTargetHit.getNode(), edge.target());
            graph.setPath(newEdge, segment);
            context.markEdge(newEdge);
            context.setFlipped(newEdge, false);
            busSegmentEdgeToGroupedEdges.set(newEdge, new EdgeList(edge));
            edgesForSegments.put(new EdgeEndGroupKey(edge, context, group.getBusDescriptor(), false), newEdge);
            group.setPartEdge(edge, newEdge, false);
            // hide original edge
            graph.hide(edge);
        }

    }

    /**
     * Checks whether the given point is within the bounding box of any of the nodes
     * in the specified bus group.
     *
     * @param graph The graph.
     * @param group The bus group.
     * @param point The point to check for containment in bounding boxes of bus nodes.
     * @return <code>true</code> if the specified point is inside the bounding box of any one of the
     *         nodes in the specified bus group, <code>false</code> otherwise.
     */
    private static boolean containsPointInGroup(final LayoutGraph graph, final BusGroup group, final YPoint point) {
        for (final Iterator iterator = group.getBusNodes().iterator(); iterator.hasNext(); ) {
            final BusNode busNode = (BusNode) iterator.next();
            final Node node = busNode.getNode();
            final YRectangle boundingBox = graph.getBoundingBox(node);
            if (boundingBox.contains(point)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Among all bus nodes whose bounds the segment crosses, the hit nearest to the segment's first
     * point wins; null means no bus node is crossed.
     */
    private static IntersectionHit findClosestIntersection(LayoutGraph graph, BusGroup group, LineSegment lineSegment) {
        IntersectionHit hit = null;
        YPoint srcPdPoint = lineSegment.getFirstEndPoint();
        for (Iterator busNodes = group.getBusNodes().iterator(); busNodes.hasNext();) {
            BusNode busNode = (BusNode) busNodes.next();
            Node node = busNode.getNode();
            YRectangle bb = graph.getBoundingBox(node);
            YOrientedRectangle rect = new YOrientedRectangle(bb);
            YPoint intersection = YOrientedRectangle.intersectionPoint(rect, lineSegment, 1.0E-6);
            if (intersection != null) {
                double dist = YPoint.distance(srcPdPoint, intersection);
                if (hit == null || hit.getDistance() > dist) {
                    hit = new IntersectionHit(busNode.getNode(), intersection, dist);
                }
            }
        }
        return hit;
    }

    /**
     * Routes the specified bus group.
     * @param graph  The layout graph.
     * @param context The polyline context.
     * @param router The internally used router.
     * @param group The bus group to route.
     * @param backboneWeight The weight of the backbone.
     */
    final static void routeBusGroup(LayoutGraph graph,
                                 PolylineRouteContext context,
                                 EdgeRouter router, BusGroup group,
                                 double backboneWeight) {
        // Step 1: compute the backbone
        computeBackbone(graph, group, router, context, backboneWeight);
        // Step 2: create the part edges that connect the bus edges to the bus nodes
        final Map /*<EdgeEndGroupKey,Edge>*/ edgesForSegments = new HashMap();
        final IEdgeMap busSegmentEdgeToGroupedEdges = Maps.createHashedEdgeMap();
        {
            // The first bus node of the group serves as the link node at which all flipped bus
            // edges are joined.
            final Node linkNode = ((BusNode) group.getBusNodes().iterator().next()).getNode();
            // Step 2.1: split the routable edges where they cross the bus nodes
            final EdgeList busEdges = collectRoutableEdges(group, context, graph);
            for (IEdgeCursor ec = busEdges.edges(); ec.ok(); ec.next()) {
                Edge busEdge = ec.edge();
                routeEdgeSegments(busEdge, graph, group, context, edgesForSegments, busSegmentEdgeToGroupedEdges);
            }

            // connect both ends of each flipped bus edge to the link node
            for (IEdgeCursor ec = group.getEdges().edges(); ec.ok(); ec.next()) {
                Edge busEdge = ec.edge();
                if (context.isFlipped(busEdge)) {
                    createBusEdge(context, group, graph, edgesForSegments, busSegmentEdgeToGroupedEdges, linkNode, busEdge, true);
                    createBusEdge(context, group, graph, edgesForSegments, busSegmentEdgeToGroupedEdges, linkNode, busEdge, false);
                    // Hidden here and unhidden again in routeEdgesInGroup once its merged path is
                    // set.
                    graph.hide(busEdge);
                }
            }

            // Step 2.2: combine the layout descriptors of the grouped edges for each edge at the link node
            for (IEdgeCursor ec = linkNode.getEdgeCursor(); ec.ok(); ec.next()) {
                final Edge verticalEdge = ec.edge();
                EdgeList groupEdges = (EdgeList) busSegmentEdgeToGroupedEdges.get(verticalEdge);
                // Edges at the link node that carry no grouped originals keep their own
                // descriptor.
                if (groupEdges == null || groupEdges.isEmpty()) {
                    continue;
                }
                // initial descriptor for the bus part edges
                final EdgeLayoutDescriptor ld = context.getEdgeDescriptor(groupEdges.firstEdge()).createCopy();

                ld.setIntermediateRoutingPoints(null);
                ld.setDirectGroupContentEdgeRoutingEnabled(false);
                // the minimum last segment length becomes the maximum of the values from the combined edges
                double minimumLastSegmentLength = 0.0;
                for (IEdgeCursor ceCursor = groupEdges.edges(); ceCursor.ok(); ceCursor.next()) {
                    final Edge coveredEdge = ceCursor.edge();
                    final EdgeLayoutDescriptor coveredLa = context.getEdgeDescriptor(coveredEdge);
                    // An edge at the link node whose target is the covered edge's source stands in
                    // for that edge's first segment, so the first-segment minimum applies;
                    // otherwise its last-segment minimum does.
                    if (verticalEdge.target() == coveredEdge.source()) {
                        minimumLastSegmentLength = Math.max(minimumLastSegmentLength, coveredLa.getMinimumFirstSegmentLength());
                    } else {
                        minimumLastSegmentLength = Math.max(minimumLastSegmentLength, coveredLa.getMinimumLastSegmentLength());
                    }
                }
                ld.setMinimumLastSegmentLength(minimumLastSegmentLength);
                // Part edges leave the link node with a small fixed first segment and may touch
                // node corners, since the link node is only a joining point.
                ld.setMinimumFirstSegmentLength(minFirstSegmentLength);
                ld.setMinimumNodeCornerDistance(0.0d);
                context.setEdgeDescriptor(verticalEdge, ld);
                // copy the port constraint from the original group edge
                copyPortConstraints(groupEdges.firstEdge(), verticalEdge, context);
            }
        }
    }

    /**
     * Helper method that creates the bus edge (which will connect all nodes in the bus group)
     * between the given and the source and target node.
     * @param context the polyline context
     * @param group the bus group
     * @param graph the layout graph
     * @param edgesForSegments map from edge end group keys to the connecting edges
     * @param busSegmentEdgeToGroupedEdges maps the connecting bus edges to the original edges they connect
     * @param linkNode the bus node
     * @param busEdge the representative bus edge
     * @param createToSourceEdge whether to connect to the source node (or the target node else)
     */
    private static void createBusEdge(PolylineRouteContext context, BusGroup group, LayoutGraph graph,
                                     Map/*<EdgeEndGroupKey,Edge>*/ edgesForSegments,
                                     IEdgeMap busSegmentEdgeToGroupedEdges, Node linkNode,
                                     Edge busEdge, boolean createToSourceEdge) {
        // Looking up by key first means each endpoint group gets a single connecting edge, however
        // many bus edges share it.
        EdgeEndGroupKey key = new EdgeEndGroupKey(busEdge, context, group.getBusDescriptor(), createToSourceEdge);

        Edge newEdge = (Edge) edgesForSegments.get(key);
        if (newEdge == null) {
            Node otherNode = createToSourceEdge ? busEdge.source() : busEdge.target();
            newEdge = context.createEdge(linkNode, otherNode);
            YPoint trgPoint = createToSourceEdge ? graph.getSourcePointRel(busEdge) : graph.getTargetPointRel(busEdge);
            // The original port offset at that end becomes the target port of the new edge, whose
            // target is that same end node.
            graph.setTargetPointRel(newEdge, trgPoint);

            context.markEdge(newEdge);
            context.setFlipped(newEdge, true);
            edgesForSegments.put(key, newEdge);
            busSegmentEdgeToGroupedEdges.set(newEdge, new EdgeList());
        }
        // register the connecting edge with the group and remember the covered original edge
        group.setPartEdge(busEdge, newEdge, createToSourceEdge);
        ((EdgeList) busSegmentEdgeToGroupedEdges.get(newEdge)).add(busEdge);
    }

    /**
     * Copies the port constraint and the port candidates of sourceEdge at the end where targetEdge
     * ends to targetEdge.
     */
    private static void copyPortConstraints(final Edge sourceEdge, final Edge targetEdge, final PolylineRouteContext context) {
        // true when the target edge ends at the source of the source edge, so the source-end
        // constraint is copied; it always goes onto the target end of the target edge.
        final boolean end = targetEdge.target() == sourceEdge.source();
        final PortConstraint constraint = context.getPortConstraint(sourceEdge, end);
        if (constraint != null) {
            context.setPortConstraint(targetEdge, constraint, false);
        }
        Collection candidates = context.getPortCandidates(sourceEdge, end);
        if (candidates != null) {
            context.setPortCandidates(targetEdge, candidates, false);
        }
    }

    private static void computeBackbone(LayoutGraph graph,
                                        BusGroup group,
                                        EdgeRouter router,
                                        PolylineRouteContext context,
                                        double backboneWeight) {
        YList backbone = null;
        if (group.hasBusPath()) {
            backbone = new YList();
            ILineSegmentCursor lsc = group.getBusPath().lineSegments();
            for (; lsc.ok(); lsc.next()) {
                backbone.add(lsc.lineSegment());
            }
        } else {
            {
                // Group edges are hidden while the backbone is computed so that they do not act as
                // obstacles; they are unhidden afterwards in all normal cases.
                final LayoutGraphHider computeBackboneHider = new LayoutGraphHider(graph);
                computeBackboneHider.hide(group.getEdges());
                INodeMap oldSize = enlargeNodesForSpacing(graph, group, context);
                final double minBackboneSegmentLength = group.getBusDescriptor().getMinimumBackboneSegmentLength();
                // Calculate the backbone by routing the bus edges and choosing the backbone from the result
                BackboneChooserEdgeRouter subrouter = new BackboneChooserEdgeRouter(router, minBackboneSegmentLength, group.getBackboneInput(), backboneWeight);
                final EdgeList edgesInBusGroup = collectRoutableEdges(group, context, graph);
                // Without routable edges the backbone is chosen among the group nodes, using the
                // penalties of the first group edge.
                if (edgesInBusGroup.isEmpty()) {//There is no actual edge involved, but the bus descriptor connects some nodes
                    EdgeLayoutDescriptor polylineEdgeLayoutDescriptor =  context.getEdgeDescriptor(group.getEdges().firstEdge());
                    backbone = (YList) subrouter.choose(graph, group.getNodes().nodes(), polylineEdgeLayoutDescriptor.getPenaltySettings());
                } else {
                    backbone = (YList) (chooseBackbonePaths(graph, edgesInBusGroup, subrouter));
                }
                restoreNodeSizes(graph, group, oldSize);
                computeBackboneHider.unhideAll();
            }
        }

        // Both branches must yield at least one segment; an empty backbone aborts the routing.
        if (backbone == null || backbone.isEmpty()) {
            throw new IllegalStateException("No backbone/bus segments!");
        }
        group.setBackbone(graph, backbone, context);
    }

    private static EdgeList collectRoutableEdges(BusGroup bus, PolylineRouteContext context, LayoutGraph graph) {
        EdgeList edgesInBusGroup = new EdgeList();
        for (IEdgeCursor ec = bus.getEdges().edges(); ec.ok(); ec.next()) {
            Edge be = ec.edge();
            if (!context.isFlipped(be) && EdgeRouter.isRoutable(be, graph)) {
                edgesInBusGroup.add(be);
            }
        }
        return edgesInBusGroup;
    }

    private static List<Object> chooseBackbonePaths(LayoutGraph graph,EdgeList edgesInGroup, BackboneChooserEdgeRouter subrouter) {
        List paths = new ArrayList();
        for (IEdgeCursor ec = edgesInGroup.edges(); ec.ok(); ec.next()) {
            Edge edge = ec.edge();
            if (EdgeRouter.hasFixedPath(edge, graph)) {
                YPointPath busPath = graph.getPath(edge);
                // Bounds grow by 1 on every side, e.g. a 40 by 30 box at 10,10 becomes 42 by 32 at
                // 9,9, so paths are clipped just outside the node border.
                YRectangle src = expandedNodeBounds(edge.source(), graph);
                YRectangle trg = expandedNodeBounds(edge.target(), graph);
                busPath = LayoutGraphUtilities.clipPathOnBounds(busPath, src, trg);
                paths.add(busPath.toArray());
            } else if (EdgeRouter.isRoutable(edge, graph)) {
                //Clip the calculated orthogonal path at the end nodes.
                YList orthogonalPath = BusRouterSupport.calculateOrthogonalPath(edge, graph);
                YRectangle src = expandedNodeBounds(edge.source(), graph);
                YRectangle trg = expandedNodeBounds(edge.target(), graph);
                YPointPath orthoPath = LayoutGraphUtilities.clipPathOnBounds(new YPointPath(orthogonalPath), src, trg);
                paths.add(orthoPath.toArray());
            }
        }
        return (List) (subrouter.chooseConnectedBackbone(BusRouterSupport.calculateCoveredSegments(paths, 0.0d)));
    }

    private static YRectangle expandedNodeBounds(Node node, LayoutGraph graph) {
        YRectangle r = graph.getBoundingBox(node);
        return new YRectangle(r.x - 1.0d, r.y - 1.0d, r.width + 2.0d, r.height + 2.0d);
    }

    private static void restoreNodeSizes(LayoutGraph graph, BusGroup group, INodeMap oldSize) {
        if (oldSize != null) {
            for (INodeCursor nc = group.getNodes().nodes(); nc.ok(); nc.next()) {
                Node n = nc.node();
                YDimension dim = (YDimension) oldSize.get(n);
                YPoint pos = graph.getCenter(n);
                graph.setSize(n, dim.getWidth(), dim.getHeight());
                graph.setCenter(n, pos);
            }
            graph.disposeNodeMap(oldSize);
        }
    }

    private static INodeMap enlargeNodesForSpacing(LayoutGraph graph, BusGroup group, PolylineRouteContext context) {
        // Enlarge the nodes such that there is enough place to draw
        // edge segments near the nodes.
        INodeMap oldSize = null;
        double maxMinLength = 0.0d;
        // find the maximum of the minimum first and last segment lengths
        for (IEdgeCursor ec = group.getEdges().edges(); ec.ok(); ec.next()) {
            EdgeLayoutDescriptor ld2 = context.getEdgeDescriptor(ec.edge());
            maxMinLength = Math.max(maxMinLength, ld2.getMinimumFirstSegmentLength());
            maxMinLength = Math.max(maxMinLength, ld2.getMinimumLastSegmentLength());
        }
        // Nodes grow by twice the largest minimum segment length around a fixed center, e.g. with
        // 5 a 40 by 30 node becomes 50 by 40; restoreNodeSizes undoes this, and null means no
        // change was made.
        if (maxMinLength > 0) {
            oldSize = graph.createNodeMap();
            for (INodeCursor nc = group.getNodes().nodes(); nc.ok(); nc.next()) {
                Node n = nc.node();
                YDimension dim = graph.getSize(n);
                YPoint pos = graph.getCenter(n);
                oldSize.set(n, dim);
                graph.setSize(n, dim.getWidth() + maxMinLength * 2, dim.getHeight() + maxMinLength * 2);
                graph.setCenter(n, pos);
            }
        }
        return oldSize;
    }

    final static void routeEdgesInGroup(LayoutGraph graph, BusGroup group, PolylineRouteContext context) {
        final EdgeList allPreExistingBusEdges = group.getEdges();
        group.prepareRouting(graph, context);

        //Step 1: Collect the node paths of the flipped bus edges and insert
        //        the branch paths into them
        final EdgeList newBusEdges = new EdgeList();
        final IEdgeMap originalEdges = graph.createEdgeMap();
        final INodeMap nodeEdgeMap = Maps.createHashedNodeMap();
        for (IEdgeCursor ec = allPreExistingBusEdges.edges(); ec.ok(); ec.next()) {
            Edge e = ec.edge();
            if (!context.isFlipped(e)) {
                continue;
            }
            originalEdges.set(e, group.collectPathNodes(e, newBusEdges, nodeEdgeMap));
        }
        final Iterable/*<NodeList>*/ gpls =
               group.collectBranchPaths(newBusEdges, nodeEdgeMap);
        if (gpls != null) {
            for (Iterator gplIt = gpls.iterator(); gplIt.hasNext();) {
                NodeList gpl = (NodeList) gplIt.next();
                final Node key = gpl.popNode();
                final Edge edge = ((Edge) nodeEdgeMap.get(key));
                NodeList path = (NodeList) originalEdges.get(edge);
                // The branch nodes are inserted right after the first occurrence of the key node,
                // keeping their order because each insert follows the previous one.
                for (ListCell cell = path.firstCell(); cell != null;) {
                    Node nodeOnPath = (Node) cell.getInfo();
                    if (nodeOnPath == key) {
                        for (INodeCursor nc = gpl.nodes(); nc.ok(); nc.next()) {
                            cell = path.insertAfter(nc.node(), cell);
                        }
                        break;
                    }
                    cell = cell.succ();
                }
            }
        }

        //Step 2: Merge the bus connecting edges (represented by segment lists)
        //        with the real bus edges
        for (IEdgeCursor ec = allPreExistingBusEdges.edges(); ec.ok(); ec.next()) {
            final Edge e = ec.edge();
            if (context.isFlipped(e)) {
                final NodeList path = (NodeList) originalEdges.get(e);
                // The flipped edge's final path is its source part edge, then the connector
                // through the bus, then its target part edge.
                mergePathSegments(graph, e, group.getPartEdge(e, true), group.getPartEdge(e, false), group.createPointPath(path));
            }
            //unhide the original group edge (if needed)
            if (!graph.contains(e)) {
                graph.unhide(e);
            }
        }
        // Step 3: Dispose temporary graph elements in the group
        group.removeTemporaryElements(graph);

        // Step 4: Dispose datas and misc.
        group.dispose();

        // remove collinear bends
        removeCollinearBends(graph, allPreExistingBusEdges);
        // The map is disposed only after merging, because the node paths it holds are still read
        // in step 2.
        graph.disposeEdgeMap(originalEdges);
    }

    private static void removeCollinearBends(LayoutGraph graph, final EdgeList involvedEdges) {
        final LayoutGraphHider hider = new LayoutGraphHider(graph);
        // Only the given edges stay visible, so bend removal touches nothing else in the graph.
        hider.hideEdges();
        hider.unhideEdges(involvedEdges);
        for (IEdgeCursor edges = involvedEdges.edges(); edges.ok(); edges.next()) {
            final Edge edge = edges.edge();
            if (edge.isSelfLoop()) {
                // Self-loops with only two points are hidden so that bend removal cannot collapse
                // them.
                if (graph.getPoints(edge).length() == 2) {
                    // keep self-loops with two points out of the bend removal
                    hider.hide(edge);
                }
            }
        }
        final RemoveCollinearBendsStage bendRemoval = new RemoveCollinearBendsStage();
        bendRemoval.setOnlyStraightBendRemovalEnabled(true);
        bendRemoval.applyLayout(graph);
        hider.unhideAll();
    }

    private static void mergePathSegments(LayoutGraph graph, Edge edge, Edge e1, Edge e2, YList connector) {
        YList path = new YList();
        YList list1 = graph.getPathList(e1);
        // The part edges may point either way; they are reversed so the merged path runs from the
        // edge's source to its target.
        if (e1.source() != edge.source()) {
            list1.reverse();
        }
        // The shared end point of each part edge is dropped, since the connector already starts
        // and ends at it.
        list1.popLast();
        path.addAll(list1);
        path.addAll(connector);
        YList list2 = graph.getPathList(e2);
        if (e2.target() != edge.target()) {
            list2.reverse();
        }
        list2.pop();
        path.addAll(list2);

        // Three points alone would let the collinear bend removal straighten the loop away;
        // doubling the middle point keeps the loop.
        if (edge.isSelfLoop() && path.size() == 3) {
            // a self-loop with the three points a, b, c gets the path a, b, b, c
            ListCell cell = path.getCell(1);
            path.insertAfter((YPoint) cell.getInfo(), cell);
        }

        graph.setPath(edge, path);
    }

    private static class OwnedSegment implements IPlaneObject {
        private final LineSegment segment;
        private final Node owner;

        OwnedSegment(LineSegment segment, Node owner) {
            this.segment = segment;
            this.owner = owner;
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

        public Node getOwner() {
            return owner;
        }
    }

    private static final class CrossingEdgeCreator implements IntersectionAlgorithm.IIntersectionHandler {
        private final Graph geometryGraph;

        public CrossingEdgeCreator(final Graph geometryGraph) {
            this.geometryGraph = geometryGraph;
        }

        @Override
        public final void checkIntersection(final Object o, final Object o2) {
            final OwnedSegment a = (OwnedSegment) o;
            final OwnedSegment b = (OwnedSegment) o2;
            // Segments of the same edge crossing each other add no edge, so only crossings between
            // different bus edges join components.
            if (a.getOwner() != b.getOwner()) {
                geometryGraph.createEdge(a.getOwner(), b.getOwner());
            }
        }
    }
}
