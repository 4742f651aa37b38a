/*
 * Assigns edge end points from port candidates, port constraints and port-group ids after the core
 * layout has run. applyLayout builds a RoutingContext, which records strong-constraint end points
 * and swaps the grouping and candidate-collection data providers for its own wrappers. It then
 * runs the core layout and picks one candidate per edge end through a per-node CandidateSelector,
 * merging picks within port groups. Without path correction the picks are written to the end
 * points directly. With it, each node gets a padded dummy group node, edge ends become stub edges
 * routed by the inner algorithm, and the stubs are merged back into the original paths; both paths
 * end with restoreDataProviders.
 */
package com.syvoto.yfiles.layout;

import com.syvoto.yfiles.algorithms.Comparators;
import com.syvoto.yfiles.algorithms.DataProviderAdapter;
import com.syvoto.yfiles.algorithms.Edge;
import com.syvoto.yfiles.algorithms.EdgeList;
import com.syvoto.yfiles.algorithms.IDataProvider;
import com.syvoto.yfiles.algorithms.IEdgeCursor;
import com.syvoto.yfiles.algorithms.IEdgeMap;
import com.syvoto.yfiles.algorithms.ILineSegmentCursor;
import com.syvoto.yfiles.algorithms.INodeCursor;
import com.syvoto.yfiles.algorithms.INodeMap;
import com.syvoto.yfiles.algorithms.LayoutGraphHider;
import com.syvoto.yfiles.algorithms.LineSegment;
import com.syvoto.yfiles.algorithms.ListCell;
import com.syvoto.yfiles.algorithms.Maps;
import com.syvoto.yfiles.algorithms.Node;
import com.syvoto.yfiles.algorithms.NodeList;
import com.syvoto.yfiles.algorithms.YDimension;
import com.syvoto.yfiles.algorithms.YList;
import com.syvoto.yfiles.algorithms.YPoint;
import com.syvoto.yfiles.algorithms.YPointPath;
import com.syvoto.yfiles.algorithms.YRectangle;
import com.syvoto.yfiles.layout.router.ChannelEdgeRouter;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * A layout stage that assigns the edge ports according to the port constraints, port candidates
 * and port groups of the graph.
 */
public class PortPlacementStage extends AbstractLayoutStage {
    /**
     * Square root of two; getBorderDistance divides by it.
     */
    private static final double SQRT_TWO = Math.sqrt(2);
    /**
     * Tolerance for deciding which border side a point lies on and for padding node bounds. It is
     * also the border distance at or below which createBorderNode marks an edge to be routed
     * whole.
     */
    private static final double EPSILON = 1e-3;
    /**
     * Starting padding, before division by √2, for the dummy border node built around each node
     * during path correction. It shrinks to the smallest border distance to an opposite node.
     */
    private static final double DEFAULT_SPACING = 50.0;
    /**
     * Inner algorithm that routes the edges marked in the routing context when path correction is
     * on. It is held apart from the core layout passed to the constructors.
     */
    private ILayoutAlgorithm algorithm = new ChannelEdgeRouter();
    /**
     * Key under which applyInnerLayout temporarily publishes the set of edges to route; null skips
     * that publication.
     */
    private Object affectedEdgesKey = ChannelEdgeRouter.AFFECTED_EDGES_DPKEY;
    /**
     * While false, the chosen candidates are only written to the edge end points and no path is
     * rerouted.
     */
    private boolean pathCorrection = false;

    /**
     * Initializes a new <code>PortPlacementStage</code> instance without a core layout algorithm.
     */
    public PortPlacementStage() {
        this((ILayoutAlgorithm) null);
    }

    /**
     * Initializes a new <code>PortPlacementStage</code> instance.
     *
     * @param algorithm the core layout algorithm
     */
    public PortPlacementStage(@Nullable ILayoutAlgorithm algorithm) {
        super(algorithm);
    }

    /**
     * Order matters here. The context is built before the core layout, so strong-constraint end
     * points are captured as they were on entry, and the core layout runs with the context's
     * wrapper providers installed. Candidates are chosen afterwards from the core layout's paths.
     * Group merging must follow all per-edge picks because it reads them back from the context.
     */
    @Override
    public void applyLayout( @Nonnull final LayoutGraph graph ) {
        // True when the graph has no edges or none of the seven candidate, constraint and
        // port-group providers is registered. In that case only the core layout runs and no
        // RoutingContext is created, so nothing has to be restored.
        final boolean ownsStructuralData = graph.edgeCount() == 0
                || graph.getDataProvider(PortCandidateSet.NODE_PORT_CANDIDATE_SET_DPKEY) == null &&
                graph.getDataProvider(PortCandidate.SOURCE_PORT_CANDIDATE_COLLECTION_DPKEY) == null &&
                graph.getDataProvider(PortCandidate.TARGET_PORT_CANDIDATE_COLLECTION_DPKEY) == null &&
                graph.getDataProvider(PortConstraintKeys.SOURCE_PORT_CONSTRAINT_DPKEY) == null &&
                graph.getDataProvider(PortConstraintKeys.TARGET_PORT_CONSTRAINT_DPKEY) == null &&
                graph.getDataProvider(PortConstraintKeys.SOURCE_PORT_GROUP_ID_DPKEY) == null &&
                graph.getDataProvider(PortConstraintKeys.TARGET_PORT_GROUP_ID_DPKEY) == null;

        if (ownsStructuralData) {
            applyLayoutCore(graph);
            // nothing to place: only the core layout is applied
            return;
        }

        // From here on every exit must call restoreDataProviders, since the constructor has
        // replaced five of the graph's providers.
        RoutingContext ctx = new RoutingContext(graph);

        applyLayoutCore(graph);

        // Maps each node to its EdgeGroups. It is created whenever either port-group provider
        // exists, so it is non-null whenever registerGroupedEdge receives a non-null provider.
        HashMap groupEdges = null;

        IDataProvider portGroupProv = null;
        IDataProvider sourcePortGroupProv = graph.getDataProvider(PortConstraintKeys.SOURCE_PORT_GROUP_ID_DPKEY);
        IDataProvider targetPortGroupProv = graph.getDataProvider(PortConstraintKeys.TARGET_PORT_GROUP_ID_DPKEY);
        if (sourcePortGroupProv != null || targetPortGroupProv != null) {
            groupEdges = new HashMap();
        }
        for (INodeCursor nc = graph.getNodeCursor();
             nc.ok(); nc.next()) {
            Node n = nc.node();

            // Isolated nodes have no edge ends to place, so no selector is built for them.
            if (n.degree() == 0) {
                continue;
            }
            // One selector per node. The connection limits of the node's candidate-set entries are
            // therefore shared by all of its edges and count down as edges claim them.
            CandidateSelector selector = createCandidateSelector(graph.getDataProvider(PortCandidateSet.NODE_PORT_CANDIDATE_SET_DPKEY), n);
            // Edges are visited in the order of their border crossings around the node, which
            // decides which edge gets a capacity-limited candidate first.
            for (IEdgeCursor ec = sortEdgesAround(n, graph).edges();
                 ec.ok(); ec.next()) {
                Edge e = ec.edge();
                Node endNode = e.source();

                // True when this node is the edge's source; for a self-loop it is true, and its
                // target end is handled separately below.
                boolean isSource = endNode == n;
                portGroupProv = isSource ? sourcePortGroupProv : targetPortGroupProv;

                // A null pick means this end has neither candidates nor a constraint; the end then
                // keeps the point the core layout gave it.
                PortCandidate candidate = selectCandidate(e, graph, selector, isSource, ctx);
                if (candidate != null) {
                    if (isSource) {
                        ctx.setSourceCandidate(e, candidate);
                    } else {
                        ctx.setTargetCandidate(e, candidate);
                    }
                }

                // we have to register each grouped edge (PortId) to be able to apply constraints later
                registerGroupedEdge(n, e, groupEdges, portGroupProv);

                if (e.isSelfLoop()) {
                    // self-loops also get a candidate for their target end
                    PortCandidate targetAssignment = selectCandidate(e, graph, selector, false, ctx);
                    if (targetAssignment != null) {
                        ctx.setTargetCandidate(e, targetAssignment);
                    }
                }
            }
        }

        // Assign one candidate to each group of edges

        assignGroupCandidates(graph, ctx, groupEdges);

        // Correct the paths

        if (isPathCorrection()) {
            // Splits edge ends at padded node borders, routes the marked edges, then splices the
            // stubs back into the originals. restoreEdges reads port directions through the
            // context's candidate-list providers, so it must run before restoreDataProviders.
            clipEdgesToBounds(graph, ctx);

            applyInnerLayout(graph, ctx);

            restoreEdges(graph, ctx);

            // Joining stub bends onto the original paths can leave bends on straight runs; this
            // pass removes them.
            new RemoveCollinearBendsStage().applyLayout(graph);
            ctx.restoreDataProviders();
            return;
        }

        // Apply the chosen candidates to the edge end points

        for (IEdgeCursor ec = graph.getEdgeCursor();
             ec.ok(); ec.next()) {
            Edge e = ec.edge();

            // Candidates are stored per end, so each end is applied on its own. An end without a
            // candidate is left unchanged.
            PortCandidate candidate = ctx.getSourceCandidate(e);
            if (candidate != null) {
                applyPortCandidate(e, e.source(), candidate, graph, true);
            }
            candidate = ctx.getTargetCandidate(e);
            if (candidate != null) {
                applyPortCandidate(e, e.target(), candidate, graph, false);
            }
        }

        ctx.restoreDataProviders();
    }

    /**
     * For each node and each port-group id with at least two edges there, makes all those edge
     * ends share one candidate. A fixed candidate of any member wins. Otherwise a new zero-cost
     * candidate is built at the current relative end point of a chosen edge. Trace for group
     * [a,b,c] with picks null, free F and fixed X: a sets first=a and pc=null; b sets first=b and
     * pc=F; c is fixed, so first=c and pc=X, and the loop stops. All three ends get X.
     */
    private void assignGroupCandidates(LayoutGraph graph, RoutingContext ctx, HashMap groupEdges) {
        if (groupEdges != null && !groupEdges.isEmpty()) {
            for (INodeCursor nc = graph.getNodeCursor();
                 nc.ok(); nc.next()) {
                Node key = nc.node();
                EdgeGroups groups = ((EdgeGroups) groupEdges.get(key));
                if (groups == null) {
                    continue;
                }

                for (Iterator iterator = groups.edgesByKey.keySet().iterator(); iterator.hasNext(); ) {
                    Object portGroupId = iterator.next();
                    EdgeList group = ((EdgeList) groups.edgesByKey.get(portGroupId));
                    // A single-edge group has nothing to share, so its own pick stays.
                    if (group.size() <= 1) {
                        continue;
                    }

                    Edge first = group.firstEdge();

                    PortCandidate pc = null;
                    boolean fixedCandidate = false;

                    // determine the candidate to use
                    for (IEdgeCursor ec = group.edges();
                         ec.ok(); ec.next()) {
                        Edge e2 = ec.edge();
                        boolean isSource = e2.source() == key;

                        PortCandidate pc2 = isSource ? ctx.getSourceCandidate(e2) : ctx.getTargetCandidate(e2);
                        // Takes the first non-null pick, or any fixed pick. While picks stay null,
                        // first keeps advancing, so when all picks are null the last edge of the
                        // group supplies the position.
                        if (pc == null || pc2 != null && pc2.isFixed()) {
                            first = e2;
                            pc = pc2;
                        }
                        if (pc != null && pc.isFixed()) {
                            fixedCandidate = true;
                            break;
                        }
                    }

                    if (!fixedCandidate) {
                        boolean isSource = first.source() == key;

                        // the candidate is placed at the current end point of the chosen edge
                        YPoint position = getEndPointRel(first, graph, isSource);
                        if (pc == null) {
                            // the side is derived from the intersection of the path with the node border
                            YPoint borderIntersection = findBorderIntersection(first, graph, first.source() == key);
                            if (borderIntersection == null) {
                                // no border intersection: use the end point
                                borderIntersection = isSource ? graph.getSourcePointAbs(first) : graph.getTargetPointAbs(first);
                            }
                            // The absolute crossing is compared with the absolute bounding box of
                            // the node to name the side.
                            int direction = getSideDirection(graph.getBoundingBox(key), borderIntersection);

                            pc = PortCandidate.createCandidate(position.getX(), position.getY(), PortDirections.fromOrdinal(direction), 0.0);
                        } else {
                            // Keeps the direction of the free pick but moves it to the chosen
                            // edge's end point, so every member gets the same point.
                            pc = PortCandidate.createCandidate(position.getX(), position.getY(), pc.getDirection(), 0.0);
                        }
                    }

                    // assign that candidate to all edges of the group

                    for (IEdgeCursor ec = group.edges();
                         ec.ok(); ec.next()) {
                        Edge e2 = ec.edge();
                        if (e2.source() == key) {
                            ctx.setSourceCandidate(e2, pc);
                        } else {
                            ctx.setTargetCandidate(e2, pc);
                        }
                    }

                }
            }
        }
    }

    /**
     * Files the edge under node key and its port-group id, creating the per-node and per-id
     * containers on first use. Edges without an id, and ends without a provider, are not grouped.
     * An edge with ids at both ends is filed once under each end node.
     */
    private void registerGroupedEdge(Node key, Edge edge, HashMap groupEdges, IDataProvider portGroupProv) {
        if (portGroupProv != null) {
            Object portId = portGroupProv.get(edge);
            if (portId != null) {
                if (!groupEdges.containsKey(key)) {
                    groupEdges.put(key, new EdgeGroups());
                }
                Map keyGroupEdges = (((EdgeGroups) groupEdges.get(key)).edgesByKey);
                if (!keyGroupEdges.containsKey(portId)) {
                    keyGroupEdges.put(portId, new EdgeList());
                }
                ((EdgeList) keyGroupEdges.get(portId)).add(edge);
            }
        }
    }

    /**
     * For each node with at least one edge end holding a candidate, builds a padded border node
     * and cuts each such edge end at that border. A 1×1 point node is placed where the path
     * crosses the border, and a stub edge joins the node and that point. Self-loops, edges between
     * overlapping nodes and edges with no crossing are instead marked so that the inner algorithm
     * routes them whole.
     */
    private static void clipEdgesToBounds( final LayoutGraph g, final RoutingContext ctx ) {
        // Nodes and edges are copied into lists first, because border nodes, point nodes and stub
        // edges are created during the walk and must not be visited.
        NodeList nodes = new NodeList(g.getNodeCursor());
        for (INodeCursor knc = nodes.nodes();
             knc.ok(); knc.next()) {
            Node n = knc.node();

            Node border = ctx.createBorderNode(n, g);
            if (border == null) {
                continue;
            }

            INodeLayout bounds = g.getLayout(border);

            EdgeList edges = new EdgeList(n.getEdgeCursor());

            for (IEdgeCursor itr = edges.edges(); itr.ok(); itr.next()) {
                Edge e = itr.edge();

                // self-loops and edges between overlapping nodes are routed as a whole

                if (e.isSelfLoop() ||
                    YRectangle.intersects(g.getBoundingBox(e.source()), g.getBoundingBox(e.target()))) {
                    // Being marked hidden here means the edge will be routed: applyInnerLayout
                    // hides every other edge and hands this map to the inner algorithm.
                    ctx.markEdgeHidden(e);
                } else {
                    IEdgeLayout edgeLayout = g.getLayout(e);
                    // Ends of edges that are already marked are skipped; this includes edges that
                    // createBorderNode marked because the opposite node lies within EPSILON.
                    if (n.equals(e.source()) && ctx.hasSourceCandidate(e) && !ctx.isEdgeHidden(e)) {
                        // if source node

                        YPointPath path = LayoutGraphUtilities.clipEdgePathOnBounds(edgeLayout,
                                bounds, g.getNodeLayout(e.target()),
                                0);
                        // The clipped path runs from the border node to the opposite node, so its
                        // first point is where the edge leaves the border rectangle.
                        YPoint clipp = null;
                        if (path.length() > 0) {
                            clipp = path.getFirst();
                        }

                        if (clipp == null) {
                            // no clipping point: the whole edge is routed by the inner algorithm
                            ctx.markEdgeHidden(e);
                            // If the other end already produced a stub, that stub is deleted,
                            // because the whole edge is now routed instead.
                            ctx.removeReplacement(e, g);
                        } else {
                            ctx.createPortEdges(e, n, bounds, ctx.createPointNode(g, clipp), g);
                        }
                    }

                    if (e.target().equals(n) && ctx.hasTargetCandidate(e) && !ctx.isEdgeHidden(e)) {
                        // if target node

                        YPointPath path = LayoutGraphUtilities.clipEdgePathOnBounds(edgeLayout,
                                g.getNodeLayout(e.source()), bounds,
                                0);
                        YPoint clipp = null;
                        if (path.length() > 0) {
                            // For the target end, the last clipped point is the crossing nearest
                            // the target.
                            clipp = path.getLast();
                        }

                        if (clipp == null) {
                            // no clipping point: the whole edge is routed by the inner algorithm
                            ctx.markEdgeHidden(e);
                            ctx.removeReplacement(e, g);
                        } else {
                            ctx.createPortEdges(e, n, bounds, ctx.createPointNode(g, clipp), g);
                        }
                    }
                }
            }
        }
    }

    /**
     * Runs the inner algorithm with only the marked edges visible; all other edges are hidden for
     * the call and unhidden afterwards. The marked set is published under the affected-edges key,
     * and the caller's provider for that key is put back, or the key is removed if there was none.
     * With no inner algorithm, nothing is routed and stubs keep their current geometry.
     */
    private void applyInnerLayout( final LayoutGraph g, final RoutingContext ctx ) {
        ILayoutAlgorithm algo = getAlgorithm();
        if (algo == null) {
            return;
        }

        LayoutGraphHider hider = new LayoutGraphHider(g);
        for (IEdgeCursor itr = g.getEdgeCursor();
             itr.ok(); itr.next()) {
            Edge e = itr.edge();
            if (!ctx.isEdgeHidden(e)) {
                hider.hide(e);
            }
        }

        IDataProvider oldProvider = null;
        Object affectedEdgesKeyBackUp = getAffectedEdgesKey();
        if (affectedEdgesKeyBackUp != null) {
            // restrict the inner algorithm to the edges marked for routing
            oldProvider = g.getDataProvider(affectedEdgesKeyBackUp);
            g.addDataProvider(affectedEdgesKeyBackUp, ctx.getHiddenEdges());
        }

        algo.applyLayout(g);

        // restore the original affected edges provider

        if (oldProvider != null) {
            g.addDataProvider(affectedEdgesKeyBackUp, oldProvider);
        } else {
            g.removeDataProvider(affectedEdgesKeyBackUp);
        }

        hider.unhideEdges();
    }

    /**
     * For each stub, removes the original edge's bends inside the border node and joins the stub's
     * bends onto the original path at the matching end. It then sets the original's end point to
     * the stub's port end and deletes the stub; afterwards all border and point nodes are removed.
     * sourcePoints and targetPoints are filled only in the context constructor, before any stub
     * exists. The fallbacks therefore apply: the border point becomes startPoint, and the port
     * point becomes the new end point.
     */
    private static void restoreEdges( final LayoutGraph g, final RoutingContext ctx ) {
        EdgeList edges = ctx.getNewEdges();
        for (IEdgeCursor ec = edges.edges(); ec.ok(); ec.next()) {
            Edge ne = ec.edge();
            EdgeOrigin enInfo = ctx.getEdgeInfo(ne);
            boolean fromSource = enInfo.isFromSource();
            Edge orig = enInfo.getOriginalEdge();

            YList origPath = g.getPointList(orig);
            YList mirrored = g.getPointList(ne);

            // Reads the first candidate at the stub's point-node end, as set by
            // candidatesForPoint; this works only while the context's providers are still
            // installed.
            int direction = ctx.getPortDirection(g, ne, fromSource);

            YPoint _stPoint = (YPoint) ctx.sourcePoints.get(ne);
            YPoint tpPoint = (YPoint) ctx.targetPoints.get(ne);
            YPoint newStPoint = _stPoint != null ? _stPoint : g.getTargetPointAbs(ne);
            YPoint stPoint = tpPoint != null ? tpPoint : g.getSourcePointAbs(ne);

            if (fromSource) {
                // Bends inside the border rectangle belong to the old route near the node and are
                // replaced by the stub's bends.
                origPath.removeAll(getPointsInside(g, orig, orig.source(), ctx));
                insertPathPoints(newStPoint, origPath, mirrored, g.getSourcePointAbs(orig), direction, true);
                // Reversing and then inserting each point at the front keeps the stub's own order,
                // so the path reads port, stub bends, original bends.
                mirrored.reverse();
                for (Iterator iterator = mirrored.iterator(); iterator.hasNext(); ) {
                    YPoint p = (YPoint) iterator.next();
                    origPath.add(0, p);
                }
                g.setPoints(orig, origPath);
                g.setSourcePointAbs(orig, stPoint);
            } else {
                origPath.removeAll(getPointsInside(g, orig, orig.target(), ctx));
                insertPathPoints(stPoint, origPath, mirrored, g.getTargetPointAbs(orig), direction, false);
                // A target stub runs from the point node to the node, so its bends already lead
                // from the border toward the port and are appended.
                origPath.addAll(mirrored);
                g.setPoints(orig, origPath);
                g.setTargetPointAbs(orig, newStPoint);
            }
            // Removing the stub leaves the original edge as the only route between its end nodes.
            g.removeEdge(ne);
        }

        // Border and point nodes are removed only after every stub is merged, since
        // getPointsInside reads the border node bounds.
        NodeList newNodes = ctx.getNewNodes();
        for (INodeCursor nc = newNodes.nodes(); nc.ok(); nc.next()) {
            g.removeNode(nc.node());
        }
    }

    /**
     * Relative points are offsets from the node center, as the ±half-size values in
     * applyPortCandidate show.
     */
    static final YPoint getEndPointRel( Edge e, LayoutGraph g, boolean fromSource ) {
        return fromSource ? g.getSourcePointRel(e) : g.getTargetPointRel(e);
    }

    /**
     * Joins the stub's bends (pathPoints) onto the original bends at the node end. startPoint is
     * the border crossing, portPos the original edge's end point, and dir the direction of the
     * border candidate. Source ends reverse both lists so that the join always happens at the tail
     * of originalPoints, then reverse them back. With an empty stub path only startPoint is added,
     * at the front for source ends and at the back for target ends.
     */
    private static void insertPathPoints( YPoint startPoint, YList originalPoints, YList pathPoints, YPoint portPos, int dir, boolean reversed ) {
        // insert the internal path (remove all points beyond the node)
        // or reconnect the split path to the real ports.

        if (pathPoints.isEmpty()) {
            if (reversed) {
                originalPoints.add(0, startPoint);
            } else {
                originalPoints.add(startPoint);
            }
            return;
        }

        if (reversed) {
            originalPoints.reverse();
            pathPoints.reverse();
        }

        // trim the end of the path: all pathPoints beyond the port are removed
        trimPathBeyond(startPoint, pathPoints, dir);

        // the first point of the split path and the last point of the original path
        // determine how both paths are joined

        YPoint crossingPoint = (YPoint) pathPoints.first();
        // With no original bends left, the border point itself acts as the previous point.
        YPoint previousPoint = originalPoints.isEmpty() ? startPoint : (YPoint) originalPoints.last();
        // Example for NORTH: (50,0), (50,30) and (50,80) share x, so the stub continues the
        // original path in a straight line and no join points are added.
        boolean collinear = isCollinear(startPoint, crossingPoint, previousPoint, dir);

        // For NORTH this tests startPoint.y < crossing.y. When the crossing is not beyond the
        // border point, the border point is simply appended as a bend.
        if (!isBeyond(crossingPoint, startPoint, dir)) {
            originalPoints.add(startPoint);
        } else if (!collinear) {
            List removeCandidates = new ArrayList();

            List moved = new ArrayList();
            YPoint insertPoint = null;
            if (originalPoints.isEmpty()) {
                // easy case: just remove the crossing point and project it
                // onto the line towards the port
                pathPoints.remove(crossingPoint);
                // Example for NORTH: crossing (20,10), previous (0,0) and port (10,20) give slope
                // 2 and x = 10/2 = 5, so the crossing moves to (5,10).
                moved.add(computeProjection(crossingPoint, previousPoint, portPos, dir));
            } else {
                // The first original point fixes the anchor: the point itself if it lies in front
                // of the crossing, else portPos. Later points in front queue the anchor for
                // removal. Points behind remove the crossing from the stub and add its projection
                // onto the line from the anchor to that point.
                for (Iterator itr = originalPoints.iterator(); itr.hasNext(); ) {
                    YPoint p = (YPoint) itr.next();
                    // the first point decides where the paths are joined
                    if (insertPoint == null) {
                        if (isInFrontOf(p, crossingPoint, dir)) {
                            insertPoint = p;
                        } else {
                            insertPoint = portPos;
                        }
                    } else if (isInFrontOf(p, crossingPoint, dir)) {
                        removeCandidates.add(insertPoint);
                    } else if (isBehind(p, crossingPoint, dir)) {
                        pathPoints.remove(crossingPoint);
                        moved.add(computeProjection(crossingPoint, insertPoint, p, dir));
                    }
                }
            }

            // Projections are appended only after the loop, so the iteration above sees just the
            // original points.
            for (Iterator itr = moved.iterator(); itr.hasNext(); ) {
                YPoint p = (YPoint) itr.next();
                originalPoints.add(p);
            }

            for (Iterator itr = removeCandidates.iterator(); itr.hasNext(); ) {
                YPoint p = (YPoint) itr.next();
                originalPoints.remove(p);
            }
        }

        // Puts both lists back in source-to-target order for the caller.
        if (reversed) {
            originalPoints.reverse();
            pathPoints.reverse();
        }
    }

    /**
     * For NORTH the test is beyond.y < point.y, SOUTH beyond.y > point.y, EAST beyond.x > point.x,
     * and WEST beyond.x < point.x; any other dir gives false. Example for NORTH: point (0,10) and
     * beyond (0,5) give true.
     */
    private static boolean isBeyond( YPoint point, YPoint beyond, int dir ) {
        return dir == PortDirections.NORTH.value() && beyond.getY() < point.getY() ||
                dir == PortDirections.SOUTH.value() && beyond.getY() > point.getY() ||
                dir == PortDirections.EAST.value() && beyond.getX() > point.getX() ||
                dir == PortDirections.WEST.value() && beyond.getX() < point.getX();
    }

    /**
     * Vertical directions compare the x of all three points and horizontal ones their y, with
     * exact equality and no EPSILON.
     */
    private static boolean isCollinear( final YPoint p1, final YPoint p2, final YPoint p3, final int dir ) {
        return (dir == PortDirections.NORTH.value() || dir == PortDirections.SOUTH.value())
                && p2.getX() == p3.getX() && p3.getX() == p1.getX()
                || (dir == PortDirections.EAST.value() || dir == PortDirections.WEST.value())
                && p2.getY() == p3.getY() && p3.getY() == p1.getY();
    }

    /**
     * Uses the comparisons of isBeyond with the two points swapped; for NORTH, point.y < beyond.y.
     */
    private static boolean isInFrontOf( YPoint point, YPoint beyond, int dir ) {
        return dir == PortDirections.NORTH.value() && point.getY() < beyond.getY() ||
                dir == PortDirections.SOUTH.value() && point.getY() > beyond.getY() ||
                dir == PortDirections.EAST.value() && point.getX() < beyond.getX() ||
                dir == PortDirections.WEST.value() && point.getX() > beyond.getX();
    }

    /**
     * Uses the opposite comparisons of isInFrontOf. A point with an equal coordinate is neither in
     * front nor behind.
     */
    private static boolean isBehind( YPoint point, YPoint beyond, int dir ) {
        return dir == PortDirections.NORTH.value() && point.getY() > beyond.getY() ||
                dir == PortDirections.SOUTH.value() && point.getY() < beyond.getY() ||
                dir == PortDirections.EAST.value() && point.getX() > beyond.getX() ||
                dir == PortDirections.WEST.value() && point.getX() < beyond.getX();
    }

    /**
     * Returns the point on the line through fromPoint and beyond that shares toPoint's y for
     * vertical directions, or its x for horizontal ones. Example for EAST: fromPoint (0,0), beyond
     * (10,20) and toPoint.x = 5 give slope 2 and y = 10, so the result is (5,10). A vertical line
     * (N/S) or horizontal line (E/W) takes the matching coordinate of beyond directly.
     */
    private static YPoint computeProjection( final YPoint toPoint, final YPoint fromPoint, final YPoint beyond, final int dir ) {

        if (dir == PortDirections.NORTH.value() || dir == PortDirections.SOUTH.value()) {
            if (beyond.getX() != fromPoint.getX()) {
                double fs = (beyond.getY() - fromPoint.getY()) / (beyond.getX() - fromPoint.getX());
                double x = (toPoint.y - fromPoint.y + fs * fromPoint.x) / fs;
                return new YPoint(x, toPoint.y);
            } else {
                return new YPoint(beyond.getX(), toPoint.y);
            }
        } else {
            if (beyond.getY() != fromPoint.getY()) {
                double s = (beyond.getY() - fromPoint.getY()) / (beyond.getX() - fromPoint.getX());
                double y = fromPoint.y + s * toPoint.x - s * fromPoint.x;
                return new YPoint(toPoint.x, y);
            } else {
                return new YPoint(toPoint.x, beyond.getY());
            }
        }
    }

    /**
     * Walks from the last point backwards. The first point beyond the anchor (NORTH: y > anchor.y;
     * SOUTH: y < anchor.y; WEST: x > anchor.x; EAST: x < anchor.x) yields trimPoint on the
     * anchor's line, and every point before it is removed. Example for NORTH, anchor (50,0), path
     * [(20,30),(40,10),(50,-20)]: (50,-20) is not beyond; (40,10) is, giving (50,10); (20,30) is
     * removed. The result is [(50,10),(40,10),(50,-20)].
     */
    private static void trimPathBeyond( YPoint topAnchor, YList pathPoints, int dir ) {
        YList trimmed = new YList();

        YPoint trimPoint = null;
        boolean first = false;
        // walk backwards; once a point beyond the anchor is found, all earlier points are trimmed
        for (ListCell lastKnown = pathPoints.lastCell();
             lastKnown != null; ) {
            YPoint p = (YPoint) lastKnown.getInfo();
            if (first) {
                trimmed.add(p);
            } else if (dir == PortDirections.NORTH.value() && p.getY() > topAnchor.getY() ||
                    dir == PortDirections.SOUTH.value() && p.getY() < topAnchor.getY()) {
                trimPoint = new YPoint(topAnchor.x, p.y);
                first = true;
            } else if (dir == PortDirections.WEST.value() && p.getX() > topAnchor.getX() ||
                    dir == PortDirections.EAST.value() && p.getX() < topAnchor.getX()) {
                trimPoint = new YPoint(p.x, topAnchor.y);
                first = true;
            }
            lastKnown = lastKnown.pred();
        }
        if (first) {
            for (Iterator itr = trimmed.iterator(); itr.hasNext(); ) {
                YPoint p = (YPoint) itr.next();
                pathPoints.remove(p);
            }
            pathPoints.add(0, trimPoint);
        }
    }

    /**
     * Tests containment against the border node of rel, so rel must have one; only the edge's
     * bends are checked, not its end points.
     */
    private static List getPointsInside( final LayoutGraph graph, final Edge e, final Node rel, RoutingContext ctx ) {
        List result = new ArrayList();
        YRectangle bounds = graph.getBoundingBox(ctx.getDummyNode(rel));

        for (Iterator itr = graph.getPointList(e).iterator(); itr.hasNext(); ) {
            YPoint p = (YPoint) itr.next();
            if (bounds.contains(p)) {
                result.add(p);
            }
        }
        return result;
    }

    /**
     * The value from b.b for the two bounding boxes is halved and divided by √2. createBorderNode
     * compares the result with EPSILON and with the current padding.
     */
    static final double getBorderDistance( final LayoutGraph graph, final Node subjectNode, final Node candidateNode ) {
        return b.b(graph.getBoundingBox(subjectNode), graph.getBoundingBox(candidateNode)) * 0.5 / SQRT_TWO;
    }

    /**
     * Returns null without a constraint. A strong constraint becomes a candidate at the end point
     * recorded by the context, or at the current relative end point, facing the constraint's side
     * with cost 0. A weak one is converted by PortCandidate.createCandidate.
     */
    private static PortCandidate createConstraintCandidate( final PortConstraint pc, final LayoutGraph prevGraph, final Edge e, final boolean fromSource,
                                                            RoutingContext ctx ) {
        if (pc == null) {
            return null;
        }
        // strong constraints become a candidate at their end point, weak ones are converted directly
        if (pc.isStrong()) {
            YPoint pointOfInterest = null;
            IEdgeMap pointsProvider = fromSource ? ctx.sourcePoints : ctx.targetPoints;
            if (pointsProvider.get(e) != null) {
                // if a strong point constraint is present we use that point
                pointOfInterest = (YPoint) pointsProvider.get(e);
            } else {
                // otherwise the current end point is used
                pointOfInterest = fromSource ? prevGraph.getSourcePointRel(e) : prevGraph.getTargetPointRel(e);
            }
            return PortCandidate.createCandidate(pointOfInterest.getX(), pointOfInterest.getY(), PortDirections.fromOrdinal((byte) pc.getSide().value()), 0);
        } else {
            return PortCandidate.createCandidate(pc);
        }
    }

    /**
     * Gives each edge a key point: where its path first crosses the padded bounds from this node's
     * side, or the end point if it never does. A fresh list of the node's edges is then sorted by
     * PointOrderComparator on those keys.
     */
    private EdgeList sortEdgesAround( Node n, LayoutGraph graph ) {
        IEdgeMap vals = Maps.createHashedEdgeMap();
        for (IEdgeCursor ec = n.getEdgeCursor();
             ec.ok(); ec.next()) {
            Edge e = ec.edge();
            YPoint np = findBorderIntersection(e, graph, e.source() == n);
            if (np == null) {
                // no border intersection: use the end point
                np = e.source() == n ? graph.getSourcePointAbs(e) : graph.getTargetPointAbs(e);
            }
            vals.set(e, np);
        }
        EdgeList list = new EdgeList(n.getEdgeCursor());
        list.sort(new PointOrderComparator(graph.getBoundingBox(n), vals));
        return list;
    }

    /**
     * Orders edges by the side of the node bounds their key point lies on, then along that side.
     * North runs by increasing x, east by increasing y, south by decreasing x and west by
     * decreasing y, so each side is walked clockwise in y-down coordinates. The order between
     * sides follows their PortDirections values.
     */
    private static class PointOrderComparator implements Comparator {
        private final YRectangle bounds;
        private final IDataProvider valueProvider;

        PointOrderComparator( YRectangle r, IDataProvider vp ) {
            this.bounds = r;
            this.valueProvider = vp;
        }

        @Override
        public int compare( final Object o1, final Object o2 ) {
            YPoint p1 = (YPoint) valueProvider.get(o1);
            YPoint p2 = (YPoint) valueProvider.get(o2);
            int s1 = getSideDirection(bounds, p1);
            int s2 = getSideDirection(bounds, p2);
            int result = Comparators.compare(s1, s2);
            if (result != 0) {
                return result;
            } else {
                if (s1 == PortDirections.NORTH.value()) {
                    return Comparators.compare(p1.getX(), p2.getX());
                } else if (s1 == PortDirections.SOUTH.value()) {
                    return Comparators.compare(p2.getX(), p1.getX());
                } else if (s1 == PortDirections.EAST.value()) {
                    return Comparators.compare(p1.getY(), p2.getY());
                } else {
                    return Comparators.compare(p2.getY(), p1.getY());
                }
            }
        }
    }

    /**
     * Walks the path away from the chosen end node, reversing it for target ends, and takes the
     * first segment that touches the padded bounds. Its crossing is tested against the top, right,
     * bottom and left sides in that order, and the first hit is returned. Returns null if no
     * segment meets a side.
     */
    private static YPoint findBorderIntersection( final Edge e, final LayoutGraph graph, final boolean fromSource ) {
        YPointPath path = fromSource ? graph.getPath(e) : graph.getPath(e).createReverse();
        YRectangle r = getPaddedBounds(graph, fromSource ? e.source() : e.target());
        YPoint t1 = new YPoint(r.getX(), r.getY());
        YPoint t2 = new YPoint(r.getX() + r.getWidth(), r.getY());
        YPoint t3 = new YPoint(r.getX() + r.getWidth(), r.getY() + r.getHeight());
        YPoint t4 = new YPoint(r.getX(), r.getY() + r.getHeight());

        for (ILineSegmentCursor lsc = path.lineSegments();
             lsc.ok(); lsc.next()) {
            LineSegment s = lsc.lineSegment();
            if (s.intersects(r)) {
                YPoint ip = segmentIntersection(s, new LineSegment(t1, t2));
                if (ip != null) {
                    return ip;
                }
                ip = segmentIntersection(s, new LineSegment(t2, t3));
                if (ip != null) {
                    return ip;
                }
                ip = segmentIntersection(s, new LineSegment(t3, t4));
                if (ip != null) {
                    return ip;
                }
                ip = segmentIntersection(s, new LineSegment(t4, t1));
                if (ip != null) {
                    return ip;
                }
            }
        }
        return null;
    }

    /**
     * Prefers an end point of s1 that lies on s2, checking the first end point before the second;
     * otherwise returns the plain intersection from LineSegment, which may be null.
     */
    private static YPoint segmentIntersection( LineSegment s1, LineSegment s2 ) {
        YPoint result = s1.getFirstEndPoint();
        if (s2.intersects(result)) {
            return result;
        }
        result = s1.getSecondEndPoint();
        if (s2.intersects(result)) {
            return result;
        }
        return LineSegment.getIntersection(s1, s2);
    }

    /**
     * Grows the node by EPSILON on every side so that border points that are slightly off still
     * count as hits. Example: (10,20,30,40) becomes (9.999,19.999,30.002,40.002).
     */
    private static YRectangle getPaddedBounds( final LayoutGraph g, final Node n ) {
        INodeLayout layout = g.getNodeLayout(n);
        return new YRectangle(layout.getX() - EPSILON, layout.getY() - EPSILON, layout.getWidth() + 2 * EPSILON,
                layout.getHeight() + 2 * EPSILON);
    }

    /**
     * Tests top, bottom and left within EPSILON in that order and falls back to EAST, so any point
     * off those three counts as east. Example with bounds (0,0,100,50): (100,20) gives EAST,
     * (30,50) gives SOUTH, and the corner (0,0) gives NORTH because the top is tested first.
     */
    static final int getSideDirection( final YRectangle bounds, final YPoint p ) {
        if (Math.abs(bounds.getY() - p.getY()) < EPSILON) {
            return PortDirections.NORTH.value();
        } else if (Math.abs(bounds.getY() + bounds.getHeight() - p.getY()) < EPSILON) {
            return PortDirections.SOUTH.value();
        } else if (Math.abs(bounds.getX() - p.getX()) < EPSILON) {
            return PortDirections.WEST.value();
        }
        return PortDirections.EAST.value();
    }

    private static PortCandidate selectCandidate( Edge e, LayoutGraph graph, CandidateSelector selector, boolean fromSource, RoutingContext ctx ) {

        return selector.select(e, fromSource, graph, ctx);
    }

    /**
     * A fixed candidate sets its offsets directly. A directed one moves the end onto that border
     * and keeps the coordinate along it. Example: for a 40×20 node with end (5,3), NORTH gives
     * (5,-10) and WEST gives (-20,3). A null candidate changes nothing.
     */
    static final void applyPortCandidate( Edge e, Node n, PortCandidate c, LayoutGraph graph, boolean fromSource ) {
        if (c == null) {
            return;
        }

        YDimension size = graph.getSize(n);

        YPoint r = getEndPointRel(e, graph, fromSource);
        if (c.isFixed()) {
            r = new YPoint(c.getXOffset(), c.getYOffset());
        } else if (c.isInDirection(PortDirections.NORTH)) {
            r = new YPoint(r.getX(), -size.getHeight() * 0.5);
        } else if (c.isInDirection(PortDirections.SOUTH)) {
            r = new YPoint(r.getX(), size.getHeight() * 0.5);
        } else if (c.isInDirection(PortDirections.WEST)) {
            r = new YPoint(-size.getWidth() * 0.5, r.getY());
        } else if (c.isInDirection(PortDirections.EAST)) {
            r = new YPoint(size.getWidth() * 0.5, r.getY());
        }

        if (fromSource) {
            graph.setSourcePointRel(e, r);
        } else {
            graph.setTargetPointRel(e, r);
        }
    }

    /**
     * Returns the {@link ILayoutAlgorithm} instance whose layout will be applied to the structure
     * changed {@link LayoutGraph}.
     */
    private ILayoutAlgorithm getAlgorithm() {
        return algorithm;
    }

    /**
     * Sets the {@link ILayoutAlgorithm} instance whose layout will be applied to the structure
     * changed {@link LayoutGraph}.
     */
    private void setAlgorithm( ILayoutAlgorithm algorithm ) {
        this.algorithm = algorithm;
    }

    /**
     * Returns the key that provides the DataProvider to specify the set of affected {@link Edge
     * edges}.
     */
    private Object getAffectedEdgesKey() {
        return affectedEdgesKey;
    }

    /**
     * Sets the key that provides the DataProvider to specify the set of affected {@link Edge
     * edges}.
     */
    private void setAffectedEdgesKey( Object affectedEdgesKey ) {
        this.affectedEdgesKey = affectedEdgesKey;
    }

    /**
     * Indicates if this stage may correct and adapt the edges paths.
     */
    public boolean isPathCorrection() {
        return pathCorrection;
    }

    /**
     * Specifies if this stage may correct and adapt the edges paths.
     * <p>
     * When set to <code>true</code>, the edge paths near the nodes are rerouted by the
     * {@link #getAlgorithm() inner layout} so that they connect to the assigned ports.
     * </p>
     */
    public void setPathCorrection( boolean pathCorrection ) {
        this.pathCorrection = pathCorrection;
    }

    /**
     * Uses the node's PortCandidateSet entries when one is registered, so their connection limits
     * apply. Otherwise the selector has no entries and imposes no limits.
     */
    private static CandidateSelector createCandidateSelector( IDataProvider candidateProvider, Node node ) {
        if (candidateProvider != null) {
            PortCandidateSet candidates = (PortCandidateSet) candidateProvider.get(node);
            if (candidates != null) {
                return new CandidateSelector(candidates.getEntriesI());
            }
        }
        return new CandidateSelector();
    }

    /**
     * Holds a node's edges grouped by port-group id; HashMap iteration order decides the order in
     * which groups are processed.
     */
    private static class EdgeGroups {
        final Map edgesByKey;

        EdgeGroups() {
            this.edgesByKey = new HashMap();
        }
    }

    /**
     * Yields the caller's node id when one exists, else the node object itself, so dummy nodes
     * always have an id.
     */
    private static class NodeIdProvider extends DataProviderAdapter {
        private final RoutingContext owner;

        public NodeIdProvider( final RoutingContext owner ) {
            this.owner = owner;
        }

        @Override
        public Object get( final Object dataHolder ) {
            if ((owner.nodeIdProvider != null) && (owner.nodeIdProvider.get(dataHolder) != null)) {
                return owner.nodeIdProvider.get(dataHolder);
            }
            return dataHolder;
        }
    }

    /**
     * Reports flagged dummy border nodes as group nodes. Other nodes use the caller's group flag,
     * or false when there is none.
     */
    private static class GroupProvider extends DataProviderAdapter {
        private final RoutingContext owner;

        public GroupProvider( final RoutingContext owner ) {
            this.owner = owner;
        }

        @Override
        public boolean getBool( final Object dataHolder ) {

            if (owner.dummyNodeFlags.get(dataHolder) != null) {
                return owner.dummyNodeFlags.getBool(dataHolder);
            }
            return (owner.groupProvider != null) && owner.groupProvider.getBool(dataHolder);
        }
    }

    /**
     * Reports the border dummy's id as the parent of a wrapped node. Other nodes use the caller's
     * parent id, if any.
     */
    private static class ParentIdProvider extends DataProviderAdapter {
        private final RoutingContext owner;

        public ParentIdProvider( final RoutingContext owner ) {
            this.owner = owner;
        }

        @Override
        public Object get( final Object dataHolder ) {
            if (owner.nodeIdMap.get(dataHolder) != null) {
                return owner.nodeIdMap.get(dataHolder);
            }
            return owner.parentIdProvider == null ? null : owner.parentIdProvider.get(dataHolder);
        }
    }

    /**
     * Holds all state shared by the stage's steps: the caller's providers saved for restoration,
     * the chosen candidates and their published lists, the edges marked for routing, and the stubs
     * and dummy nodes created during path correction together with their links to originals.
     */
    private static class RoutingContext {
        private final LayoutGraph graph;
        private final IDataProvider parentIdProvider;
        private final IDataProvider groupProvider;
        private final IDataProvider nodeIdProvider;
        private final IDataProvider sourceCandidateProvider;
        private final IDataProvider targetCandidateProvider;
        private final NodeList newNodes;
        private final EdgeList newEdges;
        private final IEdgeMap edgeInfo;
        private final INodeMap dummyNodeMap;
        private final IEdgeMap replacementEdges;
        private final IEdgeMap hiddenEdges;
        private final IEdgeMap sourceCandidates;
        private final IEdgeMap targetCandidates;
        /**
         * Relative end points on entry for edges with strong source or target constraints. The
         * selector and createConstraintCandidate read them, and restoreDataProviders sets both
         * maps to null.
         */
        IEdgeMap sourcePoints;
        IEdgeMap targetPoints;
        private final INodeMap dummyNodeFlags;
        private final INodeMap nodeIdMap;
        private final IDataProvider nodeIdAdapter;
        /**
         * Installed as the graph's candidate collections. Each chosen end gets a one-element list,
         * and each stub end at a point node gets the list from candidatesForPoint.
         */
        private final IEdgeMap sourceCandidateLists;
        private final IEdgeMap targetCandidateLists;

        /**
         * Saves the caller's five providers before installing the wrappers, so the wrappers can
         * fall back to them and restoreDataProviders can put them back.
         */
        RoutingContext( final LayoutGraph graph ) {
            this.graph = graph;
            this.nodeIdProvider = graph.getDataProvider(GroupingKeys.NODE_ID_DPKEY);
            this.groupProvider = graph.getDataProvider(GroupingKeys.GROUP_DPKEY);
            this.parentIdProvider = graph.getDataProvider(GroupingKeys.PARENT_NODE_ID_DPKEY);
            this.sourceCandidateProvider = graph.getDataProvider(PortCandidate.SOURCE_PORT_CANDIDATE_COLLECTION_DPKEY);
            this.targetCandidateProvider = graph.getDataProvider(PortCandidate.TARGET_PORT_CANDIDATE_COLLECTION_DPKEY);
            nodeIdAdapter = new NodeIdProvider(this);
            graph.addDataProvider(GroupingKeys.NODE_ID_DPKEY, nodeIdAdapter);
            dummyNodeFlags = Maps.createHashedNodeMap();
            graph.addDataProvider(GroupingKeys.GROUP_DPKEY, new GroupProvider(this));
            nodeIdMap = Maps.createHashedNodeMap();
            graph.addDataProvider(GroupingKeys.PARENT_NODE_ID_DPKEY, new ParentIdProvider(this));
            sourceCandidateLists = Maps.createHashedEdgeMap();
            targetCandidateLists = Maps.createHashedEdgeMap();
            graph.addDataProvider(PortCandidate.SOURCE_PORT_CANDIDATE_COLLECTION_DPKEY, sourceCandidateLists);
            graph.addDataProvider(PortCandidate.TARGET_PORT_CANDIDATE_COLLECTION_DPKEY, targetCandidateLists);

            newNodes = new NodeList();
            newEdges = new EdgeList();
            edgeInfo = Maps.createHashedEdgeMap();
            replacementEdges = Maps.createHashedEdgeMap();

            dummyNodeMap = Maps.createHashedNodeMap();

            hiddenEdges = Maps.createHashedEdgeMap();

            sourceCandidates = Maps.createHashedEdgeMap();
            targetCandidates = Maps.createHashedEdgeMap();
            sourcePoints = Maps.createHashedEdgeMap();
            targetPoints = Maps.createHashedEdgeMap();

            IDataProvider sourcePCProv = graph.getDataProvider(PortConstraintKeys.SOURCE_PORT_CONSTRAINT_DPKEY);
            IDataProvider targetPCProv = graph.getDataProvider(PortConstraintKeys.TARGET_PORT_CONSTRAINT_DPKEY);

            for (IEdgeCursor ec = graph.getEdgeCursor();
                 ec.ok(); ec.next()) {
                Edge e = ec.edge();
                // remember the end points of strong constraints
                if (isStrongConstraint(e, sourcePCProv)) {
                    sourcePoints.set(e, graph.getSourcePointRel(e));
                }
                if (isStrongConstraint(e, targetPCProv)) {
                    targetPoints.set(e, graph.getTargetPointRel(e));
                }
            }
        }

        /**
         * Uses the caller's saved edge providers, not the installed lists, so only candidates
         * supplied with the graph count.
         */
        final boolean hasCandidates( final Edge e, final boolean source ) {
            final IDataProvider dp = source ? sourceCandidateProvider : targetCandidateProvider;
            return dp != null && dp.get(e) != null && !((Collection) dp.get(e)).isEmpty();
        }

        private static boolean isStrongConstraint( final Edge e, final IDataProvider dp ) {
            return dp != null && dp.get(e) != null && ((PortConstraint) dp.get(e)).isStrong();
        }

        /**
         * Returns null when no edge end at n holds a chosen candidate. Otherwise the padding
         * starts at DEFAULT_SPACING and shrinks to the smallest border distance above EPSILON;
         * edges at or below EPSILON are marked to be routed whole. Example: a 100×40 node at (0,0)
         * with padding 50 gets pd ≈ 35.36. The dummy is then at (-35.36,-35.36) with size
         * 170.71×110.71.
         */
        final Node createBorderNode( final Node n, LayoutGraph graph ) {
            double px = DEFAULT_SPACING;
            boolean edgesDeleted = false;
            for (IEdgeCursor itr = n.getEdgeCursor(); itr.ok(); itr.next()) {
                Edge e2 = itr.edge();
                if (e2.source().equals(n)) {
                    if (sourceCandidates.get(e2) != null) {
                        edgesDeleted = true;
                        // the padding is limited by the distance to the opposite node
                        double dist = getBorderDistance(graph, n, e2.target());
                        if (dist > EPSILON) {
                            px = Math.min(dist, px);
                        } else {
                            hiddenEdges.setBool(e2, true);
                        }
                    }
                } else {
                    if (targetCandidates.get(e2) != null) {
                        edgesDeleted = true;
                        // the padding is limited by the distance to the opposite node
                        double dist = getBorderDistance(graph, n, e2.source());
                        if (dist > EPSILON) {
                            px = Math.min(dist, px);
                        } else {
                            hiddenEdges.setBool(e2, true);
                        }
                    }
                }
            }

            if (!edgesDeleted) {
                return null;
            }

            // at least one edge has a candidate: create a rectangle around the node.
            Node result = graph.createNode();
            INodeLayout layout = graph.getNodeLayout(n);
            double pd = px / Math.sqrt(2);
            graph.setSize(result, layout.getWidth() + 2.0 * pd, layout.getHeight() + 2.0 * pd);
            graph.setLocation(result, layout.getX() - pd, layout.getY() - pd);
            dummyNodeMap.set(n, result);
            dummyNodeFlags.setBool(result, true);
            // The dummy has no caller id, so the adapter yields the dummy itself. ParentIdProvider
            // then reports it as n's parent, which places n inside the dummy group for the inner
            // algorithm.
            nodeIdMap.set(n, nodeIdAdapter.get(result));
            newNodes.add(result);
            return result;
        }

        public void markEdgeHidden( Edge e ) {
            hiddenEdges.setBool(e, true);
        }

        public boolean isEdgeHidden( Edge e ) {
            return hiddenEdges.get(e) != null;
        }

        public boolean hasSourceCandidate( Edge e ) {
            return sourceCandidates.get(e) != null;
        }

        public boolean hasTargetCandidate( Edge e ) {
            return targetCandidates.get(e) != null;
        }

        /**
         * Only the latest stub recorded for e is removed; it is taken out of both the graph and
         * the stub list.
         */
        public void removeReplacement( Edge e, LayoutGraph graph ) {
            Edge oldEdge = (Edge) replacementEdges.get(e);
            if (oldEdge != null) {
                newEdges.remove(oldEdge);
                graph.removeEdge(oldEdge);
            }
        }

        /**
         * A 1×1 node centered on the crossing gives the stub a fixed end on the border; it is
         * recorded so restoreEdges can delete it.
         */
        final Node createPointNode( LayoutGraph graph, YPoint point ) {
            Node ptNode = graph.createNode();
            graph.setSize(ptNode, 1, 1);
            graph.setCenter(ptNode, point);
            newNodes.add(ptNode);
            return ptNode;
        }

        /**
         * Creates the stub between n and the point node and marks it for routing. It records the
         * stub's origin and its replacement link, and applies the chosen candidate to the stub's
         * end at n. The stub then publishes that candidate (or an empty list) at n and the border
         * candidate at the point node.
         */
        final void createPortEdges( Edge e, Node n, final INodeLayout boundsLayout, Node dmy, LayoutGraph graph ) {
            Edge newEdge;
            if (n.equals(e.source())) {
                // create source edge

                newEdge = graph.createEdge(n, dmy);
                YPoint dmyRel = graph.getCenter(dmy);
                graph.setTargetPointAbs(newEdge, dmyRel);
                this.markEdgeHidden(newEdge);
                newEdges.add(newEdge);
                edgeInfo.set(newEdge, new EdgeOrigin(true, e));
                replacementEdges.set(e, newEdge);
                applyPortCandidate(newEdge, n, (PortCandidate) sourceCandidates.get(e), graph, true);

                List sourceCandidateList = new ArrayList();
                if (sourceCandidates.get(e) != null) {
                    sourceCandidateList.add(sourceCandidates.get(e));
                }
                sourceCandidateLists.set(newEdge, sourceCandidateList);
                targetCandidateLists.set(newEdge, candidatesForPoint(dmyRel, boundsLayout));

            } else {
                // create target edge

                newEdge = graph.createEdge(dmy, n);
                YPoint dmyRel = graph.getCenter(dmy);
                graph.setSourcePointAbs(newEdge, dmyRel);
                this.markEdgeHidden(newEdge);
                newEdges.add(newEdge);
                edgeInfo.set(newEdge, new EdgeOrigin(false, e));
                replacementEdges.set(e, newEdge);
                applyPortCandidate(newEdge, n, (PortCandidate) targetCandidates.get(e), graph, false);

                List targetCandidateList = new ArrayList();
                if (targetCandidates.get(e) != null) {
                    targetCandidateList.add(targetCandidates.get(e));
                }
                sourceCandidateLists.set(newEdge, candidatesForPoint(dmyRel, boundsLayout));
                targetCandidateLists.set(newEdge, targetCandidateList);
            }
        }

        /**
         * Locates the point relative to the border node's center and returns one candidate naming
         * the opposite side: west gives EAST, east gives WEST, north gives SOUTH, south gives
         * NORTH. Example: bounds x = 0, width 100 and point x = 0 give x = -50, so the point is on
         * the west side. A point on no side within EPSILON raises IllegalArgumentException.
         */
        private static Collection candidatesForPoint( final YPoint dmyRel, final INodeLayout boundsLayout ) {
            double x = dmyRel.getX() - boundsLayout.getX() - boundsLayout.getWidth() * 0.5;
            double y = dmyRel.getY() - boundsLayout.getY() - boundsLayout.getHeight() * 0.5;
            List dst = new ArrayList();

            if (Math.abs(x + boundsLayout.getWidth() * 0.5) < EPSILON) {
                // west
                dst.add(PortCandidate.createCandidate(0, 0, PortDirections.EAST, 0.0));

            } else if (Math.abs(x - boundsLayout.getWidth() * 0.5) < EPSILON) {
                // east
                dst.add(PortCandidate.createCandidate(0, 0, PortDirections.WEST, 0.0));

            } else if (Math.abs(y + boundsLayout.getHeight() * 0.5) < EPSILON) {
                // north
                dst.add(PortCandidate.createCandidate(0, 0, PortDirections.SOUTH, 0.0));

            } else if (Math.abs(y - boundsLayout.getHeight() * 0.5) < EPSILON) {
                // south
                dst.add(PortCandidate.createCandidate(0, 0, PortDirections.NORTH, 0.0));

            } else {
                throw new IllegalArgumentException("The port is not on the group node border.");
            }
            return dst;
        }

        /**
         * For a source stub reads the target list, and for a target stub the source list, which is
         * the point-node end in both cases. The list must hold at least one candidate.
         */
        final int getPortDirection( LayoutGraph graph, Edge e, boolean sourceDir ) {
            IDataProvider provider = sourceDir ? graph.getDataProvider(PortCandidate.TARGET_PORT_CANDIDATE_COLLECTION_DPKEY) : graph.getDataProvider(PortCandidate.SOURCE_PORT_CANDIDATE_COLLECTION_DPKEY);
            return ((PortCandidate) ((List) provider.get(e)).get(0)).getDirection().value();
        }

        public IEdgeMap getHiddenEdges() {
            return hiddenEdges;
        }

        public EdgeList getNewEdges() {
            return newEdges;
        }

        public NodeList getNewNodes() {
            return newNodes;
        }

        public EdgeOrigin getEdgeInfo( final Edge e2 ) {
            return (EdgeOrigin) edgeInfo.get(e2);
        }

        public Node getDummyNode( final Node n ) {
            return (Node) dummyNodeMap.get(n);
        }

        /**
         * Replaces any earlier pick. The one-element list is what algorithms reading candidate
         * collections see while the context's providers are installed.
         */
        public void setSourceCandidate( final Edge e, final PortCandidate candidate ) {
            List candidates = new ArrayList();
            candidates.add(candidate);
            sourceCandidateLists.set(e, candidates);
            sourceCandidates.set(e, candidate);
        }

        public void setTargetCandidate( final Edge e, final PortCandidate candidate ) {
            List candidates = new ArrayList();
            candidates.add(candidate);
            targetCandidateLists.set(e, candidates);
            targetCandidates.set(e, candidate);
        }

        public PortCandidate getSourceCandidate( final Edge e ) {
            return (PortCandidate) sourceCandidates.get(e);
        }

        public PortCandidate getTargetCandidate( final Edge e ) {
            return (PortCandidate) targetCandidates.get(e);
        }

        /**
         * Puts each saved provider back, or removes the key if there was none. It then drops the
         * point maps, so the context must not select candidates afterwards.
         */
        final void restoreDataProviders() {
            if (nodeIdProvider != null) {
                graph.addDataProvider(GroupingKeys.NODE_ID_DPKEY, nodeIdProvider);
            } else {
                graph.removeDataProvider(GroupingKeys.NODE_ID_DPKEY);
            }

            if (groupProvider != null) {
                graph.addDataProvider(GroupingKeys.GROUP_DPKEY, groupProvider);
            } else {
                graph.removeDataProvider(GroupingKeys.GROUP_DPKEY);
            }

            if (parentIdProvider != null) {
                graph.addDataProvider(GroupingKeys.PARENT_NODE_ID_DPKEY, parentIdProvider);
            } else {
                graph.removeDataProvider(GroupingKeys.PARENT_NODE_ID_DPKEY);
            }

            if (sourceCandidateProvider != null) {
                graph.addDataProvider(PortCandidate.SOURCE_PORT_CANDIDATE_COLLECTION_DPKEY, sourceCandidateProvider);
            } else {
                graph.removeDataProvider(PortCandidate.SOURCE_PORT_CANDIDATE_COLLECTION_DPKEY);
            }

            if (targetCandidateProvider != null) {
                graph.addDataProvider(PortCandidate.TARGET_PORT_CANDIDATE_COLLECTION_DPKEY, targetCandidateProvider);
            } else {
                graph.removeDataProvider(PortCandidate.TARGET_PORT_CANDIDATE_COLLECTION_DPKEY);
            }

            sourcePoints = null;
            targetPoints = null;
        }

        public IDataProvider getSourceCandidateProvider() {
            return sourceCandidateProvider;
        }

        public IDataProvider getTargetCandidateProvider() {
            return targetCandidateProvider;
        }
    }

    /**
     * Links a stub to its original edge; fromSource is true when the stub starts at the original's
     * source node.
     */
    private static class EdgeOrigin {
        private final boolean fromSource;
        private final Edge originalEdge;

        EdgeOrigin( final boolean fromSource, final Edge originalEdge ) {
            this.fromSource = fromSource;
            this.originalEdge = originalEdge;
        }

        final boolean isFromSource() {
            return fromSource;
        }

        final Edge getOriginalEdge() {
            return originalEdge;
        }
    }

    /**
     * Wraps a candidate-set entry with a counter that starts at its connection count and drops
     * each time pickBest chooses it.
     */
    private static final class CandidateEntry implements PortCandidateSet.IEntry {
        final PortCandidate candidate;
        private final int connections;
        int remaining;

        CandidateEntry( final PortCandidateSet.IEntry en ) {
            this.candidate = en.getPortCandidate();
            this.remaining = en.getConnections();
            this.connections = en.getConnections();
        }

        @Override
        public final int getConnections() {
            return this.connections;
        }

        @Override
        public final PortCandidate getPortCandidate() {
            return this.candidate;
        }
    }

    /**
     * Orders by cost first, then by direction value, then along the side in the same clockwise
     * walk as PointOrderComparator.
     */
    private static class CandidateComparator implements Comparator {
        @Override
        public int compare( final Object o1, final Object o2 ) {
            CandidateEntry cand1 = (CandidateEntry) o1;
            CandidateEntry cand2 = (CandidateEntry) o2;

            PortCandidate pc1 = cand1.getPortCandidate();
            PortCandidate pc2 = cand2.getPortCandidate();
            int dabs = Comparators.compare(pc1.getCost(), pc2.getCost());
            if (dabs != 0) {
                return dabs;
            }

            int dir1 = pc1.getDirection().value();
            int dir2 = pc2.getDirection().value();
            int dd = Comparators.compare(dir1, dir2);
            if (dd != 0) {
                return dd;
            }

            if (dir1 == PortDirections.NORTH.value()) {
                return Comparators.compare(pc1.getXOffset(), pc2.getXOffset());
            } else if (dir1 == PortDirections.SOUTH.value()) {
                return Comparators.compare(pc2.getXOffset(), pc1.getXOffset());
            } else if (dir1 == PortDirections.EAST.value()) {
                return Comparators.compare(pc1.getYOffset(), pc2.getYOffset());
            } else {
                return Comparators.compare(pc2.getYOffset(), pc1.getYOffset());
            }
        }
    }

    /**
     * Chooses candidates for the edge ends at one node and tracks how many connections each entry
     * of the node's set has left.
     */
    private static class CandidateSelector {
        private final YList entries;
        private final HashMap entryByCandidate;

        public CandidateSelector() {
            this(null);
        }

        /**
         * Entries are sorted by CandidateComparator, so retainRanked returns candidates cheapest
         * first.
         */
        CandidateSelector( Iterator entries ) {
            this.entries = new YList();
            entryByCandidate = new HashMap();
            if (entries != null) {
                while (entries.hasNext()) {
                    PortCandidateSet.IEntry entry = (PortCandidateSet.IEntry) entries.next();
                    CandidateEntry newEntry = new CandidateEntry(entry);
                    this.entries.add(newEntry);
                    entryByCandidate.put(entry.getPortCandidate(), newEntry);
                }
                this.entries.sort(new CandidateComparator());
            }
        }

        /**
         * Gathers candidates from the edge, or else from the node's set. Candidates matching the
         * constraint form the valid set; if none match, the best ranked one is taken regardless,
         * and the constraint is used only when nothing is left. Without a constraint and with
         * edge-level candidates, the best ranked one is preferred. Example: candidates costs 2 and
         * 1, weak NORTH constraint, only the cost-2 one facing north gives valid = [cost 2], which
         * is picked.
         */
        final PortCandidate select( final Edge e, final boolean fromSource, final LayoutGraph graph, RoutingContext ctx ) {
            PortConstraint pc = getConstraint(e, graph, fromSource);
            // end point of a strong constraint, if any
            YPoint pointOfInterest = (YPoint) (fromSource ? ctx.sourcePoints.get(e) : ctx.targetPoints.get(e));
            YPoint relCandidatePoint = pointOfInterest != null ? pointOfInterest : getEndPointRel(e, graph, fromSource);
            Collection candidates = getCandidates(e, graph, fromSource, ctx);

            if (candidates != null && !candidates.isEmpty()) {
                Collection valid = filterByConstraint(candidates, pc, relCandidatePoint);
                if (valid.isEmpty()) {
                    // no candidate matches the constraint: pick the 'best' from the original set
                    PortCandidate ranked = pickBest(retainRanked(candidates));
                    if (ranked == null) {
                        // nothing left: fall back to a candidate derived from the port constraint
                        return createConstraintCandidate(pc, graph, e, fromSource, ctx);
                    }
                    return ranked;
                } else {
                    // weighted selection in case we have a free candidate option, i.e. no constraint
                    if (pc == null && ctx.hasCandidates(e, fromSource)) {
                        PortCandidate wc = pickBest(retainRanked(candidates));
                        if (wc != null) {
                            return wc;
                        }
                    }
                    // default: pick the cheapest valid candidate
                    return pickBest(valid);
                }
            }
            // otherwise, create a new candidate that mimics the port constraint.
            return createConstraintCandidate(pc, graph, e, fromSource, ctx);
        }

        private static PortConstraint getConstraint( Edge e, LayoutGraph graph, boolean fromSource ) {
            return fromSource ? PortConstraint.getSPC(graph, e) : PortConstraint.getTPC(graph, e);
        }

        private Collection filterByConstraint( final Collection candidates, final PortConstraint pc, final YPoint pointOfInterest ) {
            Collection filtered = new ArrayList();
            for (Iterator itr = candidates.iterator(); itr.hasNext(); ) {
                PortCandidate pcx = (PortCandidate) itr.next();
                if (pc == null || matchesConstraint(pcx, pc, pointOfInterest)) {
                    filtered.add(pcx);
                }
            }
            return filtered;
        }

        /**
         * Keeps the given candidates that are still listed as entries, in entry order; entries are
         * dropped from the list once exhausted. With no entries left the input is returned as it
         * is.
         */
        private Collection retainRanked( Collection candidates ) {
            List ranked = new ArrayList();
            if (entries.isEmpty()) {
                return candidates;
            }
            HashSet hs = new HashSet(candidates);
            for (ListCell cell = entries.firstCell();
                 cell != null; ) {
                PortCandidate c = ((CandidateEntry) cell.getInfo()).candidate;
                if (hs.contains(c)) {
                    ranked.add(c);
                }
                cell = cell.succ();
            }
            return ranked;
        }

        /**
         * Reads the candidate's direction and fixed offsets for a top-to-bottom orientation with
         * bottom-to-top mirroring. A strong constraint needs a fixed candidate whose offsets
         * exactly equal the point; the side must match unless the constraint allows any side.
         */
        private boolean matchesConstraint( final PortCandidate candidate, final PortConstraint pc, final YPoint pointOfInterest ) {
            // handle fixed points

            byte side = (byte) LayoutOrientation.TOP_TO_BOTTOM.value();
            int mirror = MirrorModes.BOTTOM_TO_TOP.value();
            int cside = candidate.getDirectionForLayoutOrientation(LayoutOrientation.fromOrdinal(side)).value();
            double px = candidate.isFixed() ? candidate.getXOffsetForLayoutOrientation(LayoutOrientation.fromOrdinal(side), MirrorModes.fromOrdinal(mirror)) : 0;
            double py = candidate.isFixed() ? candidate.getYOffsetForLayoutOrientation(LayoutOrientation.fromOrdinal(side), MirrorModes.fromOrdinal(mirror)) : 0;
            boolean pointCheck = !pc.isStrong() || candidate.isFixed() && px == pointOfInterest.x && py == pointOfInterest.y;
            // handle sides
            boolean sideCheck = pc.isAtAnySide() || cside == (byte) pc.getSide().value();

            return pointCheck && sideCheck;
        }

        /**
         * Picks the lowest cost; a tie keeps the earlier candidate, and entries with no remaining
         * connections are skipped. Example: costs 2, 1, 1 pick the first cost-1 candidate. Its
         * entry then loses one connection and leaves the list at zero. Returns null when every
         * candidate is skipped.
         */
        private PortCandidate pickBest( Collection candidates ) {
            PortCandidate best = null;
            double bestWeight = -Double.MAX_VALUE;
            for (Iterator itr = candidates.iterator(); itr.hasNext(); ) {
                PortCandidate c = (PortCandidate) itr.next();

                CandidateEntry e = (CandidateEntry) entryByCandidate.get(c);
                if (e != null && e.remaining <= 0) {
                    continue;
                }

                double weight = -c.getCost();
                if (weight > bestWeight) {
                    bestWeight = weight;
                    best = c;
                }
            }

            CandidateEntry e = (CandidateEntry) entryByCandidate.get(best);
            if (e != null) {
                e.remaining--;
                if (e.remaining <= 0) {
                    entries.remove(e);
                }
            }

            return best;
        }

        /**
         * Uses the edge's own collection from the caller's provider when it is non-empty.
         * Otherwise it lists the portCandidates of the end node's set, or returns null when
         * neither exists.
         */
        private static Collection getCandidates( Edge e, LayoutGraph graph, boolean fromSource, RoutingContext ctx ) {
            IDataProvider candidateRoot = fromSource ? ctx.getSourceCandidateProvider() : ctx.getTargetCandidateProvider();
            Collection candidates = null;
            if (candidateRoot != null) {
                candidates = (Collection) candidateRoot.get(e);
            }
            if (candidates == null || candidates.isEmpty()) {
                Node n = fromSource ? e.source() : e.target();
                PortCandidateSet cs = getCandidateSet(n, graph);
                if (cs != null) {
                    candidates = new ArrayList();
                    for (Iterator itr = cs.getEntriesI(); itr.hasNext(); ) {
                        PortCandidateSet.IEntry en = (PortCandidateSet.IEntry) itr.next();
                        candidates.add(en.getPortCandidate());
                    }
                }
            }
            return candidates;
        }

        private static PortCandidateSet getCandidateSet( final Node n, final LayoutGraph graph ) {
            IDataProvider provider = graph.getDataProvider(PortCandidateSet.NODE_PORT_CANDIDATE_SET_DPKEY);
            return provider != null ? (PortCandidateSet) provider.get(n) : null;
        }
    }
}
