/*
 * Routes edges that connect a group node directly with one of its own descendants, so a path can
 * start or end inside the group instead of at its outer border. Before routing,
 * collectGroupContentEdges picks the qualifying edges and maps each one to a BundleEndpointMapping
 * for its group node. addGroupCrossingObstacles then walks each routed edge's path requests and
 * assigns group port candidates. Where a dynamic obstacle decomposition is present, it also adds
 * unit-size crossing obstacles or splits a request at a fixed port inside a group. During the
 * search, each request passes through initializeCurrentPathRequest, which seeds the source or
 * target cells, then calculateCosts for every cell step, and finally finalizePath or
 * cancelCurrentPathRequest, which drop the per-request cell set.
 */
package com.syvoto.yfiles.layout.router.polyline;

import com.syvoto.yfiles.algorithms.Edge;
import com.syvoto.yfiles.algorithms.IEdgeCursor;
import com.syvoto.yfiles.algorithms.IEdgeMap;
import com.syvoto.yfiles.algorithms.Maps;
import com.syvoto.yfiles.algorithms.Node;
import com.syvoto.yfiles.algorithms.YPoint;
import com.syvoto.yfiles.algorithms.YRectangle;
import com.syvoto.yfiles.layout.Direction;
import com.syvoto.yfiles.layout.GroupingSupport;
import com.syvoto.yfiles.layout.LayoutGraph;
import com.syvoto.yfiles.layout.PortCandidate;
import com.syvoto.yfiles.layout.PortDirections;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

/**
 * The two instance fields hold state for the one path request in progress. directContentRouting is
 * set on every request in initializeCurrentPathRequest and read by calculateCosts. groupCells is
 * filled only for direct-content requests and is released again when such a request is finalized
 * or canceled.
 */
class DirectGroupContentPathExtension extends PathSearchExtension {
    /**
     * Tolerance for comparing coordinates. A port point counts as lying on a group side when it is
     * within this distance of it, and a fixed port inside a group is located by querying a square
     * twice this size around its anchor.
     */
    private static final double EPSILON = 0.000001d;
    /**
     * Flat cost that calculateCosts adds for each step into a cell that lies outside the group and
     * is not a target cell. Routes that leave the group are still allowed, but they lose to routes
     * that stay inside it.
     */
    private static final int DIRECT_CONTENT_PENALTY = 10000;
    private static final double UNIT_SIZE = 1d;
    /**
     * True if the current request routes directly to the content of a group.
     */
    private boolean directContentRouting;

    /**
     * Partition cells of the group node.
     */
    private HashSet groupCells;

    /**
     * {@inheritDoc}
     */
    @Override
    protected void initializeCurrentPathRequest(PathSearchContext context) {
        super.initializeCurrentPathRequest(context);

        PathRequest request = getContext().getCurrentRequest();
        // The flag is reset on every request, so an ordinary request that follows a direct-content
        // one makes calculateCosts return 0 again.
        directContentRouting = request.isDirectGroupContentRequest();
        if (directContentRouting) {
            boolean sourceIsGroup = request.isGroupAtSource();
            BundleEndpointMapping bem = request.getBundleEndpointMapping();

            @SuppressWarnings("unchecked")
            List groupCellList = getConfiguration().getEdgeRouter().getPartition().getCells(bem.getNode());

            // The list is copied into a set so that calculateCosts can test membership for every
            // explored cell.
            groupCells = new HashSet(groupCellList);

            // The group node takes the place of the usual source or target obstacle, depending on
            // which end of the request it sits at.
            if (sourceIsGroup) {
                context.useGroupAsSource();
            } else {
                context.useGroupAsTarget();
            }

            /* find partition cells that touch the group node border.
            if candidate === null --->  also cells from the exterior are OK
            exterior cells get a penalty.
             */
            GraphPartition partition = getConfiguration().getEdgeRouter().getPartition();
            PortCandidate candidate = bem.getPortCandidate();
            // This branch is taken when there is no candidate, when the candidate is free, or when
            // a fixed candidate sits on the group border (marked by assignPortCandidate or
            // createCrossingRequest). Only a fixed candidate strictly inside the group goes to the
            // else branch.
            if (candidate == null || !candidate.isFixed() || bem.isOnBorder()) {
                /* Assign source or target cells according to candidates */
                /* Store all cells of group wrt. dynamic decomposition.*/
                HashSet groupPart = new HashSet(groupCellList);
                // groupPart starts with every group cell, so neighbors inside the group are never
                // added. Because groupPart.add runs before the direction test, an outside neighbor
                // that is rejected for one adjacent group cell is marked and not retested from
                // another group cell.
                for (int i = 0; i < groupCellList.size(); i++) {
                    PartitionCell cell = (PartitionCell) groupCellList.get(i);
                    // --- all neighbors of this cell are cells at the group border, add the neighbors as source/target cells, if
                    // the ptCandidate has same direction
                    for (Iterator neighbors = partition.getNeighbors(cell).iterator(); neighbors.hasNext(); ) {
                        PartitionCell neighbor = (PartitionCell) neighbors.next();
                        // portDirectionBetween turns the step from the group cell to its outside
                        // neighbor into a side. For example, a neighbor above the cell yields
                        // NORTH, and a candidate accepts that neighbor only if it allows that
                        // direction.
                        if (groupPart.add(neighbor) && (candidate == null || candidate.isInDirection(PortDirections.fromOrdinal(portDirectionBetween(cell, neighbor))))) {
                            if (sourceIsGroup) {
                                context.addSourceCell(neighbor);
                            } else {
                                context.addTargetCell(neighbor);
                            }
                        }
                    }
                }
            } else {
                // For a fixed candidate inside the group, the path must start or end in the cells
                // that cover its anchor point.
                Obstacle anchor;
                if (sourceIsGroup) {
                    anchor = request.getSource();
                } else {
                    anchor = request.getTarget();
                }
                YRectangle bounds = anchor.getBounds();
                // The anchor is the obstacle center plus the candidate offsets, the same formula
                // as candidateAnchorPoint.
                YPoint abs = new YPoint(
                    bounds.getX() + bounds.getWidth() / 2d + candidate.getXOffset(),
                    bounds.getY() + bounds.getHeight() / 2d + candidate.getYOffset()
                );
                // The query rectangle is a tiny square around the anchor, and every cell the
                // partition returns for it is added as a source or target cell.
                Iterator portCells = partition.getCells(
                    new YRectangle(
                        abs.getX() - EPSILON,
                        abs.getY() - EPSILON,
                        EPSILON * 2,
                        EPSILON * 2
                    )
                ).iterator();
                while (portCells.hasNext()) {
                    PartitionCell cell = (PartitionCell) portCells.next();
                    if (sourceIsGroup) {
                        context.addSourceCell(cell);
                    } else {
                        context.addTargetCell(cell);
                    }
                }
            }
        }
    }

    /**
     * Add additional costs when edge is routed across group border:
     *
     * Such edges are tolerated, but paths with smaller cost will be preferred.
     */
    @Override
    protected double calculateCosts(CellEntrance originCell, PartitionCell destinationCell, OrthogonalInterval pathInterval, EdgeCellInfo info, double value) {
        // Ordinary requests get no extra cost.
        if (!directContentRouting) {
            return 0;
        }
        // Entering a target cell is never penalized, even when that cell lies outside the group,
        // such as the exterior neighbor cells added in initializeCurrentPathRequest.
        if (getContext().isTargetCell(destinationCell)) {
            return 0;
        }
        // Any other cell outside the group costs DIRECT_CONTENT_PENALTY, while cells inside the
        // group cost nothing.
        if (!groupCells.contains(destinationCell)) {
            b(
                "Direct Content Edge penalty",
                DIRECT_CONTENT_PENALTY,
                false
            );
            return DIRECT_CONTENT_PENALTY;
        }
        return 0;
    }

    @Override
    protected void cancelCurrentPathRequest(PathSearchContext searchContext) {
        if (directContentRouting) {
            // Releases the cell set of a direct-content request; the next such request rebuilds it
            // in initializeCurrentPathRequest.
            groupCells = null;
        }
    }

    @Override
    protected void finalizePath(Path path) {
        if (directContentRouting) {
            // Same release as on cancel, so no cell set outlives the request that built it.
            groupCells = null;
        }
    }

    /**
     * Maps the step between two cells, as reported by PathSearch.getDirection, to the matching
     * port direction value, which initializeCurrentPathRequest passes to
     * PortDirections.fromOrdinal. Any Direction other than the four handled raises
     * IllegalStateException.
     */
    private int portDirectionBetween(PartitionCell start, PartitionCell target) {
        Direction nodeDirection = PathSearch.getDirection(start, target);
        if (Direction.UP == nodeDirection) {
            return PortDirections.NORTH.value();
        } else if (Direction.DOWN == nodeDirection) {
            return PortDirections.SOUTH.value();
        } else if (Direction.LEFT == nodeDirection) {
            return PortDirections.WEST.value();
        } else if (Direction.RIGHT == nodeDirection) {
            return PortDirections.EAST.value();
        }
        throw new IllegalStateException("Illegal direction");
    }

    /**
     * Collects edges that connect a group node directly with one of its descendants. For each such edge, a
     * BundleEndpointMapping for the group node is stored in the resulting map. Returns null if direct group content
     * routing is disabled.
     */
    final static IEdgeMap collectGroupContentEdges(LayoutGraph graph, EdgeRouter router, PolylineRouteContext context) {
        EdgeLayoutDescriptor defaultDescriptor = router.getDefaultEdgeLayoutDescriptor();
        // The whole pass is skipped only when both the context flag and the default descriptor
        // flag are off. Otherwise each edge's own descriptor still decides in the per-edge check
        // below.
        if (!context.isDirectGroupContentRoutingEnabled() && !defaultDescriptor.isDirectGroupContentEdgeRoutingEnabled()) {
            return null;
        }
        /* Register edges that connect node directly, if node is a group node that contains the opposite node. */
        HashMap groupNodeToDescendants = new HashMap();
        IEdgeMap groupEdges = Maps.createHashedEdgeMap();
        GroupingSupport gs = new GroupingSupport(graph);
        for (IEdgeCursor ec = graph.getEdgeCursor(); ec.ok(); ec.next()) {
            com.syvoto.yfiles.algorithms.Edge edge = ec.edge();
            EdgeLayoutDescriptor eld = router.getEdgeLayoutDescriptor(edge);
            if (eld.isDirectGroupContentEdgeRoutingEnabled()) {
                Node source = edge.source();
                Node target = edge.target();
                EdgePortCandidates ePortCandidates = context.getEdgePortCandidates(edge);
                // The source end is tested first. An edge is kept for its source group when it has
                // no blocking source candidate, no intermediate routing point outside the source,
                // and the target is a descendant; the continue then skips the target test, so the
                // source end wins. If any of these tests fails, the edge can still qualify through
                // its target.
                if (gs.isGroupNode(source) && !hasBlockingCandidate(graph, ePortCandidates, edge, true) && !hasRoutingPointsOutside(graph, source, eld)) {
                    HashSet descendants = (HashSet) groupNodeToDescendants.get(source);
                    if (descendants == null) {
                        descendants = new HashSet(gs.getDescendants(source));
                        groupNodeToDescendants.put(source, descendants);
                    }
                    if (descendants.contains(target)) {
                        BundleEndpointMapping bem = new BundleEndpointMapping(source);
                        // At this point the mapping holds only the group node; assignPortCandidate
                        // fills in its candidate later in addGroupCrossingObstacles.
                        groupEdges.set(edge, bem);
                        continue;
                    }
                }
                if (gs.isGroupNode(target) &&
                    !hasBlockingCandidate(graph, ePortCandidates, edge, false) &&
                    !hasRoutingPointsOutside(graph, target, eld)) {
                    HashSet descendants = (HashSet) groupNodeToDescendants.get(target);
                    if (descendants == null) {
                        descendants = new HashSet(gs.getDescendants(target));
                        groupNodeToDescendants.put(target, descendants);
                    }
                    if (descendants.contains(source)) {
                        BundleEndpointMapping bem = new BundleEndpointMapping(target);
                        groupEdges.set(edge, bem);
                    }
                }
            }
        }
        // GroupingSupport is disposed before returning. The returned map has entries only for
        // qualifying edges.
        gs.dispose();
        return groupEdges;
    }

    /**
     * Returns true if any intermediate routing point of the descriptor lies outside the node's
     * bounding box; a null or empty list gives false. Edges for which this returns true are
     * excluded from direct content routing by collectGroupContentEdges.
     */
    private static boolean hasRoutingPointsOutside(LayoutGraph graph, Node node, EdgeLayoutDescriptor edgeLayoutDescriptor) {
        List intermediatePoints = edgeLayoutDescriptor.getIntermediateRoutingPoints();
        if (intermediatePoints != null && !intermediatePoints.isEmpty()) {
            YRectangle boundingBox = graph.getBoundingBox(node);
            for (Iterator iterator = intermediatePoints.iterator(); iterator.hasNext(); ) {
                YPoint yp = (YPoint) iterator.next();
                if (!boundingBox.contains(yp)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Wraps one candidate as a single-element list with direction ANY and the same cost. A fixed
     * candidate keeps its offsets, and a free one stays free, so the path can meet that end from
     * any side.
     */
    private static ArrayList anyDirectionCandidates(PortCandidate pc) {
        ArrayList result = new ArrayList();
        if (pc.isFixed()) {
            pc = PortCandidate.createCandidate(
                    pc.getXOffset(),
                    pc.getYOffset(),
                    PortDirections.ANY,
                    pc.getCost()
            );
        } else {
            pc = PortCandidate.createCandidate(PortDirections.ANY, pc.getCost());
        }
        result.add(pc);
        return result;
    }

    /**
     * Builds a single candidate at the obstacle center with the original direction and cost 0. It
     * is used at the end of the unit-size crossing obstacle, whose center is the port anchor.
     */
    private static ArrayList zeroOffsetCandidates(PortCandidate pc) {
        ArrayList result = new ArrayList();
        result.add(PortCandidate.createCandidate(0 , 0, pc.getDirection(), 0 ));
        return result;
    }

    /**
     * Projects a candidate onto the obstacle side named by its direction. A NORTH or SOUTH
     * candidate keeps its x offset and gets a y offset of minus or plus half the height; the other
     * branch keeps the y offset and sets x to half the width. For example, height 40, NORTH and
     * xOffset 15 give offsets (15, -20), and the cost is reset to 0.
     */
    private static PortCandidate candidateOnBoundary(Obstacle obstacle, PortCandidate pc) {
        int ptDirection = pc.getDirection().value();
        double xOffset = 0;
        double yOffset = 0;
        YRectangle boundingBox = obstacle.getBounds();
        if (ptDirection == PortDirections.NORTH.value() || ptDirection == PortDirections.SOUTH.value()) {
            xOffset = pc.getXOffset();
            yOffset = (ptDirection == PortDirections.NORTH.value()) ? (-boundingBox.getHeight() * 0.5) : (boundingBox.getHeight() * 0.5);
        } else {
            // WEST or EAST
            xOffset = (ptDirection == PortDirections.WEST.value()) ? (-boundingBox.getWidth() * 0.5) : (boundingBox.getWidth() * 0.5);
            yOffset = pc.getYOffset();
        }
        return PortCandidate.createCandidate(xOffset, yOffset, PortDirections.fromOrdinal(ptDirection), 0 );
    }

    private static void assignPortCandidate(LayoutGraph graph, BundleEndpointMapping bem, EdgePortCandidates epc, boolean startEnd) {
        // With no candidates at this end, the mapping is left unchanged; callers check
        // getPortCandidate for null.
        List candidateList = epc.getCandidates(startEnd);
        if (candidateList.isEmpty()) {
            return;
        }

        PortCandidate portCandidate = null;
        if (candidateList.size() != 1) {
            double costs = Double.MAX_VALUE;
            for (Iterator candidates = candidateList.iterator(); candidates.hasNext(); ) {
                PortCandidate candidate = (PortCandidate) candidates.next();
                double cost = candidate.getCost();
                // The comparison skips only strictly costlier candidates, so a tie replaces the
                // current choice and the last of the cheapest wins. For example, costs 3, 1, 1
                // select the third candidate.
                int compare = cost < costs ? -1 : cost == costs ? 0 : 1;
                if (compare > 0) {
                    continue;
                }
                costs = candidate.getCost();
                portCandidate = candidate;
            }
        } else {
            portCandidate = (PortCandidate) candidateList.get(0);
        }
        if (portCandidate == null) {
            throw new IllegalStateException("Did not find PortCandidate");
        }

        // Only a fixed candidate lying on the group's bounding box marks the mapping as on border,
        // which later sends initializeCurrentPathRequest into its neighbor-cell branch.
        if (portCandidate.isFixed() && pointOnBoundary(graph.getBoundingBox(bem.getNode()), epc, portCandidate, startEnd)) {
            // the fixed candidate lies on the group border
            bem.setOnBorder(true);
        }
        bem.setPortCandidate(portCandidate);
    }

    /**
     * Resolves the candidate to an absolute point. It then checks whether the point lies within
     * EPSILON of the left or right side and inside the vertical span, or else within EPSILON of
     * the top or bottom side and inside the horizontal span. With bounds (0,0,100,50), point
     * (100,20) is on the right side, and (50,25) is on no side.
     */
    private static boolean pointOnBoundary(YRectangle bounds, EdgePortCandidates epc, PortCandidate candidate, boolean sourceBundle) {
        YPoint absPoint = epc.getAbsolutePoint(candidate, sourceBundle);

        if (Math.abs(bounds.getX() - absPoint.getX()) < EPSILON ||
            Math.abs(bounds.getX() + bounds.getWidth() - absPoint.getX()) < EPSILON) {
            // on the left or right side
            return absPoint.getY() >= bounds.getY() &&
                   absPoint.getY() <= bounds.getY() + bounds.getHeight();
        }
        // on the top or bottom side
        return (Math.abs(bounds.getY() - absPoint.getY()) < EPSILON ||
                Math.abs(bounds.getY() + bounds.getHeight() - absPoint.getY()) < EPSILON) &&
               absPoint.getX() >= bounds.getX() &&
               absPoint.getX() <= bounds.getX() + bounds.getWidth();
    }

    /**
     * Returns {@code true} if one of the port candidates at the given end of the edge is blocking at its end node.
     */
    private static boolean hasBlockingCandidate(LayoutGraph graph, EdgePortCandidates epc, Edge edge, boolean sourceEnd) {
        // Only specified candidates are checked, and a single candidate that PortCandidateUtil
        // rejects for the end node is enough to return true.
        for (Iterator candidates = epc.getSpecifiedCandidates(sourceEnd).iterator(); candidates.hasNext(); ) {
            PortCandidate candidate = (PortCandidate) candidates.next();
            Node node = sourceEnd ? edge.source() : edge.target();
            if (!PortCandidateUtil.isValidCandidate(graph, node, candidate)) {
                return true;
            }
        }
        return false;
    }

    static final void addGroupCrossingObstacles(LayoutGraph mGraph, GroupingSupport groupingSupport, EdgeRouter edgeRouter,
                                          PolylineRouteContext context, IEdgeMap groupEdgeBem, boolean passivePollInstalled) {
        GraphPartition graphPartition = edgeRouter.getPartition();

        // The decomposition is used only when it is a DynamicObstacleDecomposition. Otherwise no
        // crossing obstacles or crossing requests are created.
        DynamicObstacleDecomposition dynamicGroupPartition = graphPartition.getPartition() instanceof DynamicObstacleDecomposition ?
                                                             (DynamicObstacleDecomposition) graphPartition.getPartition() : null;

        com.syvoto.yfiles.algorithms.Edge edge;
        for (IEdgeCursor ec = mGraph.getEdgeCursor(); ec.ok(); ec.next()) {
            edge = ec.edge();
            if (!context.shouldRoute(edge)) {
                continue;
            }

            EdgePathRequest edgePathData = context.getEdgePathData(edge, graphPartition);
            PathRequest current;

            // mapping of the group node, if this edge is a group content edge
            BundleEndpointMapping groupEdgeBendMapping =
                groupEdgeBem == null ? null : (BundleEndpointMapping) groupEdgeBem.get(edge);
            // Edges recorded by collectGroupContentEdges are handled in this branch and then skip
            // the split logic below through the continue.
            if (groupEdgeBendMapping != null) {
                // The port crossing penalty of this edge becomes the cost of any crossing marker
                // added below.
                double costs = context.getEdgeLayoutDescriptor(edge).getPenaltySettings().getPortCrossingPenalty();

                // look for all requests that begin or end at the group node
                for (Iterator it = edgePathData.getRequests().iterator(); it.hasNext(); ) {
                    current = (PathRequest) it.next();
                    Object source = current.getSource().getData();
                    // The request's group end must be the mapped group node, and its bounds must
                    // contain the other end's bounds. A request that fails both tests keeps its
                    // candidates and gets no mapping.
                    if (source == groupEdgeBendMapping.getNode()
                        && current.getSource().getBounds().contains(current.getTarget().getBounds())) {
                        // source is a group obstacle and target is a partition obstacle
                        assignPortCandidate(mGraph, groupEdgeBendMapping, current.getEdgePortCandidates(), true);
                        PortCandidate groupCandidate = groupEdgeBendMapping.getPortCandidate();
                        if (groupCandidate != null) {
                            DirectGroupContentPathExtension.addCellsToRequest(
                                current,
                                edgePathData,
                                anyDirectionCandidates(groupCandidate),
                                true
                            );
                        }
                    } else if (current.getTarget().getData() == groupEdgeBendMapping.getNode()
                               && current.getTarget().getBounds().contains(current.getSource().getBounds())) {
                        // target is a group obstacle and source is a partition obstacle
                        assignPortCandidate(mGraph, groupEdgeBendMapping, current.getEdgePortCandidates(), false);
                        PortCandidate groupCandidate = groupEdgeBendMapping.getPortCandidate();
                        if (groupCandidate != null) {
                            DirectGroupContentPathExtension.addCellsToRequest(
                                current, edgePathData,
                                anyDirectionCandidates(groupCandidate),
                                false
                            );
                        }
                    } else {
                        continue;
                    }

                    // Only requests that matched one of the two tests above reach this point, so
                    // only they carry the mapping.
                    current.setBundleEndpointMapping(groupEdgeBendMapping);
                    PortCandidate pc = groupEdgeBendMapping.getPortCandidate();

                    // A fixed candidate inside the group, and not on its border, gets a unit
                    // square obstacle at its anchor, so that crossing there costs the port
                    // crossing penalty. This needs both the passive flag and a dynamic
                    // decomposition.
                    if (passivePollInstalled &&
                        pc != null &&
                        pc.isFixed() &&
                        !groupEdgeBendMapping.isOnBorder() &&
                        dynamicGroupPartition != null) {
                        // mark the crossing position with a unit size obstacle
                        Obstacle source1 = current.getSource().getData() == groupEdgeBendMapping.getNode() ?
                                           current.getSource() : current.getTarget();
                        // source1 is whichever end of the request is the group node, and the
                        // marker square is centered on that obstacle's anchor point.
                        YPoint p = candidateAnchorPoint(source1, pc);
                        Obstacle portObstacle = graphPartition.createObstacle(
                            new YRectangle(p.getX() - 0.5d, p.getY() - 0.5d, 1d, 1d),
                            new DirectGroupContentPathExtension.CrossingMarker()
                        );
                        portObstacle.setCost(costs);
                        dynamicGroupPartition.addObstacle(
                            portObstacle,
                            graphPartition.getObstacleContext()
                        );
                    }
                }
                continue;
            } else {
                // Other edges are examined only when the passive flag is set and the decomposition
                // is dynamic, because createCrossingRequest inserts obstacles into that
                // decomposition.
                if (!passivePollInstalled || dynamicGroupPartition == null) {
                    continue;
                }
            }

            // no group edge is given
            // check group obstacle parts wrt the selected ports (if possible)
            // -- two sweeps are necessary, first to assign the final target candidates then to add obstacles

            HashMap obstacleCellsToRemove = new HashMap();
            // obstacleCellsToRemove holds the chosen candidate for requests whose source end is a
            // group, and crossingObstacles holds it for those whose target end is a group; both
            // maps are keyed by request.
            HashMap crossingObstacles = new HashMap();
            List requests = edgePathData.getRequests();

            // Pass 1 -- search good port candidates from the given list.
            for (int i = 0; i < requests.size(); ++i) {
                current = (PathRequest) requests.get(i);
                PortCandidate candidate = chooseGroupPortCandidate(edgePathData, current, groupingSupport, true);
                if (candidate != null) {
                    obstacleCellsToRemove.put(current, candidate);
                }

                candidate = chooseGroupPortCandidate(edgePathData, current, groupingSupport, false);
                if (candidate != null) {
                    crossingObstacles.put(current, candidate);
                }
            }

            // Pass 2 -- create new requests that start or end at the crossing position
            int i = 0;
            // Inserting before the current request shifts it to i+1, and inserting after it places
            // the new request in the next slot; each i++ skips over an inserted request. For
            // example, [A] with both ends chosen: inserting X at 0 gives [X, A] with i=1,
            // inserting Y at 2 gives [X, A, Y] with i=2, and ++i ends the loop at 3.
            while (i < requests.size()) {
                current = (PathRequest) requests.get(i);
                PortCandidate candidate = (PortCandidate) obstacleCellsToRemove.get(current);
                if (candidate != null) {
                    // new request is inserted before the current one
                    PathRequest crossingRequest = createCrossingRequest(
                        current,
                        graphPartition,
                        dynamicGroupPartition,
                        context,
                        candidate,
                        edge,
                        true
                    );
                    // The new request runs from the crossing obstacle to the group obstacle.
                    // createCrossingRequest has already restricted the original request's source
                    // to the border candidate.
                    edgePathData.insertRequest(i, crossingRequest);
                    i++;
                }
                PortCandidate sourcePt = (PortCandidate) crossingObstacles.get(current);
                if (sourcePt != null) {
                    // new request is inserted after the current one
                    PathRequest crossingRequest = createCrossingRequest(
                        current,
                        graphPartition,
                        dynamicGroupPartition,
                        context,
                        sourcePt,
                        edge,
                        false
                    );
                    // For a group target, the new request runs from the group obstacle to the
                    // crossing obstacle and is placed after the original.
                    edgePathData.insertRequest(i + 1, crossingRequest);
                    i++;
                }
                ++i;
            }
        }
    }

    /**
     * Sets the given port candidates at the source end (or at the target end) of the specified request. If the request
     * starts (ends) at the source (target) of the edge path data, the candidates are set at the edge path data instead.
     */
    private static void addCellsToRequest(PathRequest pathRequest, EdgePathRequest epaPathData,
                                          Collection<Object> obj, boolean swapPortCands) {
        // swapPortCands true selects the source end, and false selects the target end.
        if (swapPortCands) {
            if (epaPathData.getSource() == pathRequest.getSource()) {
                epaPathData.setSourcePortCandidates(obj);
            } else {
                pathRequest.setSourcePortCandidates(obj);
            }
        } else {
            if (epaPathData.getTarget() == pathRequest.getTarget()) {
                epaPathData.setTargetPortCandidates(obj);
            } else {
                pathRequest.setTargetPortCandidates(obj);
            }
        }
    }

    /**
     * Creates a new PathRequest from source or target of original request wrt the fixed port candidate anchor. An obstacle
     * will be registered at the pt_candidate location and the port candidates at the group border will be set.
     */
    private static PathRequest createCrossingRequest(PathRequest originalRequest,
                                               GraphPartition graphPartition, DynamicObstacleDecomposition dynamicDecomposition,
                                               PolylineRouteContext context,
                                               PortCandidate portCandidate, Edge mEdge, boolean groupAsSource) {
        // obstacle is the group obstacle at the chosen end, and the port anchor is computed from
        // its center.
        Obstacle obstacle = groupAsSource ?
                            originalRequest.getSource() :
                            originalRequest.getTarget();

        // Create an obstacle at the portCandidate location
        YPoint absPortAnchor = candidateAnchorPoint(obstacle, portCandidate);
        // create a unit size square to mark the crossing position
        Obstacle crossingObstacle = graphPartition.createObstacle(
            new YRectangle(absPortAnchor.getX() - 0.5, absPortAnchor.getY() - 0.5, 1, 1),
            new DirectGroupContentPathExtension.CrossingMarker()
        );
        crossingObstacle.setCost(context.getEdgeLayoutDescriptor(mEdge).getPenaltySettings().getPortCrossingPenalty());

        // Insert the new obstacle into the decomposition for further requests.
        dynamicDecomposition.addObstacle(
            crossingObstacle,
            graphPartition.getObstacleContext()
        );

        // create the new request
        PathRequest result;
        // The new request copies the original descriptor. Its crossing end takes
        // zeroOffsetCandidates, centered on the unit square, and its group end takes any-direction
        // candidates that keep the fixed offsets.
        if (groupAsSource) {
            result = new PathRequest(
                mEdge,
                crossingObstacle, obstacle,
                context,
                originalRequest.getDescriptor().createCopy(),
                zeroOffsetCandidates(portCandidate),
                anyDirectionCandidates(portCandidate)
            );
        } else {
            result = new PathRequest(
                mEdge,
                obstacle,
                crossingObstacle,
                context,
                originalRequest.getDescriptor().createCopy(),
                anyDirectionCandidates(portCandidate),
                zeroOffsetCandidates(portCandidate)
            );
        }

        Node directGroupNode = groupAsSource ? mEdge.source() : mEdge.target();
        BundleEndpointMapping directGroupContentMapping = new BundleEndpointMapping(directGroupNode);
        // The mapping and the original request share one candidate, projected onto the group side
        // that the port direction names. onBorder is set to true because that projected point lies
        // on the group's border.
        PortCandidate groupPortCandidate = candidateOnBoundary(obstacle, portCandidate);
        directGroupContentMapping.setPortCandidate(groupPortCandidate);
        directGroupContentMapping.setOnBorder(true);
        result.setBundleEndpointMapping(directGroupContentMapping);

        // the original request gets the candidate on the group border
        if (groupAsSource) {
            ArrayList groupPortCandidatesArrayList = new ArrayList();
            groupPortCandidatesArrayList.add(groupPortCandidate);
            originalRequest.setSourcePortCandidates(groupPortCandidatesArrayList);
        } else {
            ArrayList groupPortCandidatesArrayList = new ArrayList();
            groupPortCandidatesArrayList.add(groupPortCandidate);
            originalRequest.setTargetPortCandidates(groupPortCandidatesArrayList);
        }

        return result;
    }

    /**
     * Returns the pt_candidate that is the best choice for this end of the edge.
     *
     * Side effect: the port candidates of the request or the edge path data will be updated.
     */
    private static PortCandidate chooseGroupPortCandidate(EdgePathRequest edgePathData, PathRequest pathRequest,
                                                          GroupingSupport groupingSupport, boolean groupAsSource) {
        // Each early exit below returns null before any port candidates are touched.
        if (groupAsSource && !pathRequest.usesSourceGroupPorts()) {
            return null;
        }
        if (!groupAsSource && !pathRequest.usesTargetGroupPorts()) {
            return null;
        }

        Obstacle groupObstacle = groupAsSource ? pathRequest.getSource() : pathRequest.getTarget();
        if (!groupingSupport.isGroupNode((Node) groupObstacle.getData())) {
            return null;
        }
        EdgePortCandidates edgePortCandidates = pathRequest.getEdgePortCandidates();
        if (edgePortCandidates.getSpecifiedCandidates(groupAsSource).isEmpty()) {
            return null;
        }

        YRectangle groupObstacleBounds = groupObstacle.getBounds();
        YRectangle partnerBounds = (groupAsSource ? pathRequest.getTarget() : pathRequest.getSource()).getBounds();
        // A partner inside the group is the direct-content case, so it is skipped here.
        if (groupObstacleBounds.contains(partnerBounds)) {
            return null;
        }
        // keep a list of potential pt candidates
        ArrayList validPtCands = new ArrayList();
        // candidates that are not valid
        ArrayList invalidPtCands = new ArrayList();

        PortCandidate candidate;
        for (Iterator candidates = edgePortCandidates.getCandidates(groupAsSource).iterator(); candidates.hasNext(); ) {
            candidate = (PortCandidate) candidates.next();
            // A candidate is valid when it is fixed, not blocked, and strictly off the group
            // border.
            if (isCandidateValid(groupObstacleBounds, edgePortCandidates, candidate, groupAsSource)) {
                validPtCands.add(candidate);
            } else {
                invalidPtCands.add(candidate);
            }
        }

        if (validPtCands.isEmpty()) {
            return null;
        }

        // Only when every candidate is valid is the cheapest one fixed. The strict > keeps the
        // first of equal costs, so costs 2, 1, 1 pick the second candidate.
        if (invalidPtCands.isEmpty()) {
            // assign fixed port candidate and return
            PortCandidate fixedCandidate = (PortCandidate) validPtCands.get(0);
            for (int i = 1; i < validPtCands.size(); i++) {
                candidate = (PortCandidate) validPtCands.get(i);
                if (fixedCandidate.getCost() > candidate.getCost()) {
                    fixedCandidate = candidate;
                }
            }

            // Direction ANY is replaced by the side on which the partner lies, tried with margins
            // 10, then 5, then 0.
            if (fixedCandidate.getDirection().value() == PortDirections.ANY.value()) {
                // derive the direction from the side of the partner, with decreasing margins
                int side = sideOfRectangle(groupObstacleBounds, partnerBounds, 10);
                if (side == -1) {
                    side = sideOfRectangle(groupObstacleBounds, partnerBounds, 5);
                }
                if (side == -1) {
                    side = sideOfRectangle(groupObstacleBounds, partnerBounds, 0);
                }
                fixedCandidate = PortCandidate.createCandidate(
                    fixedCandidate.getXOffset(),
                    fixedCandidate.getYOffset(),
                    PortDirections.fromOrdinal(side),
                    fixedCandidate.getCost()
                );
            }

            ArrayList pathRequestCandidates = new ArrayList();
            pathRequestCandidates.add(fixedCandidate);
            DirectGroupContentPathExtension.addCellsToRequest(pathRequest, edgePathData, pathRequestCandidates, groupAsSource);
            return fixedCandidate;
        }
        // With a mix of valid and invalid candidates, the end keeps only the invalid ones, and no
        // crossing request is made.
        DirectGroupContentPathExtension.addCellsToRequest(pathRequest, edgePathData, invalidPtCands, groupAsSource);
        return null;
    }

    /**
     * Returns {@code true} iff the candidate is fixed, is not rejected for the given bounds
     * and its point is not on the border of the bounds.
     */
    final static boolean isCandidateValid(YRectangle obstacleBounds, EdgePortCandidates epc, PortCandidate cand, boolean sourceBundle) {
        if (!cand.isFixed() || PortCandidateUtil.isBlocked(obstacleBounds, cand)) {
            return false;
        }
        if (pointOnBoundary(obstacleBounds, epc, cand, sourceBundle)) {
            return false;
        }

        return true;
    }

    /**
     * The anchor is the obstacle center plus the candidate offsets. For example, bounds
     * (10,20,100,40) with offsets (5,-20) give the point (65,20).
     */
    private static YPoint candidateAnchorPoint(Obstacle obstacle, PortCandidate candidate) {
        YRectangle boundingBox = obstacle.getBounds();
        double centerX = boundingBox.getX() + boundingBox.getWidth() * 0.5;
        double centerY = boundingBox.getY() + boundingBox.getHeight() * 0.5;
        return new YPoint(
            centerX + candidate.getXOffset(),
            centerY + candidate.getYOffset()
        );
    }

    /**
     * Tests the sides in the order NORTH, EAST, SOUTH, WEST; the target must lie fully beyond that
     * side of source by more than epsilon, and -1 is returned when no side applies, such as for
     * overlapping rectangles. For example, with source (0,0,100,100) and a target whose bottom is
     * at y=-5, margins 10 and 5 fail (-5 < -5 is false), and margin 0 gives NORTH.
     */
    private static int sideOfRectangle(YRectangle source, YRectangle target, int epsilon) {
        if (target.getY() + target.getHeight() < source.getY() - epsilon) {
            return PortDirections.NORTH.value();
        }
        if (target.getX() > source.getX() + source.getWidth() + epsilon) {
            return PortDirections.EAST.value();
        }
        if (target.getY() > source.getY() + source.getHeight() + epsilon) {
            return PortDirections.SOUTH.value();
        }
        if (target.getX() + target.getWidth() < source.getX() - epsilon) {
            return PortDirections.WEST.value();
        } else {
            return -1;
        }
    }

    /**
     * Marker class used as data of the obstacles that mark group crossing positions.
     */
    static class CrossingMarker {
    }
}
