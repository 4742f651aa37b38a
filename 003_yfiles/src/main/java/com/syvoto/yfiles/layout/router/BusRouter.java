/*
 * Routes edges orthogonally and draws the edges that share a bus descriptor along common bus
 * lines, as a layout stage that runs after its core layout. applyLayout first swaps the paths of
 * fixed, in-scope edges for orthogonal replacements and hides those it cannot replace. It then
 * collects the buses of the current scope and splits mixed buses whose fixed edges form separate
 * crossing clusters. Buses with one edge or on one node join a batch of simply routed edges; the
 * others get port candidates from PortAssigner and are built by routeGroup, which places a
 * backbone and bus nodes, derives the connections and routes them. One router instance, reached
 * through a wrapping stage chain, does every routing run, and routeEdges and routeGroupEdges set
 * its scope and affected-edges key before each run. At the end collinear bends are removed, the
 * swapped fixed edges get their original paths back and the hidden edges are shown again.
 */
package com.syvoto.yfiles.layout.router;

import com.syvoto.yfiles.algorithms.Edge;
import com.syvoto.yfiles.algorithms.EdgeDpKey;
import com.syvoto.yfiles.algorithms.EdgeList;
import com.syvoto.yfiles.algorithms.Graph;
import com.syvoto.yfiles.algorithms.GraphConnectivity;
import com.syvoto.yfiles.algorithms.IDataProvider;
import com.syvoto.yfiles.algorithms.IEdgeCursor;
import com.syvoto.yfiles.algorithms.IEdgeMap;
import com.syvoto.yfiles.algorithms.INodeCursor;
import com.syvoto.yfiles.algorithms.INodeMap;
import com.syvoto.yfiles.algorithms.IPlaneObject;
import com.syvoto.yfiles.algorithms.IntersectionAlgorithm;
import com.syvoto.yfiles.algorithms.LayoutGraphHider;
import com.syvoto.yfiles.algorithms.LineSegment;
import com.syvoto.yfiles.algorithms.ListCell;
import com.syvoto.yfiles.algorithms.Maps;
import com.syvoto.yfiles.algorithms.Node;
import com.syvoto.yfiles.algorithms.NodeDpKey;
import com.syvoto.yfiles.algorithms.NodeList;
import com.syvoto.yfiles.algorithms.Rectangle2D;
import com.syvoto.yfiles.algorithms.YList;
import com.syvoto.yfiles.algorithms.YPoint;
import com.syvoto.yfiles.algorithms.YRectangle;
import com.syvoto.yfiles.layout.AbstractLayoutStage;
import com.syvoto.yfiles.layout.ILayoutAlgorithm;
import com.syvoto.yfiles.layout.ILayoutStage;
import com.syvoto.yfiles.layout.INodeLayout;
import com.syvoto.yfiles.layout.LayoutGraph;
import com.syvoto.yfiles.layout.LayoutGraphUtilities;
import com.syvoto.yfiles.layout.PortCandidate;
import com.syvoto.yfiles.layout.PortCandidateSet;
import com.syvoto.yfiles.layout.PortDirections;
import com.syvoto.yfiles.layout.RemoveCollinearBendsStage;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import javax.annotation.Nonnull;

/**
 * Routes the edges of a graph orthogonally, drawing edges that belong to the same bus
 * (as given by the {@link BusDescriptor edge descriptors} registered with {@link #EDGE_DESCRIPTOR_DPKEY})
 * along common paths.
 */
public class BusRouter extends AbstractLayoutStage {

    private static final boolean debugEnabled = false;

    /**
     * Maps each edge to its BusDescriptor; edges mapping to null take no part in fixed-edge
     * preparation, and the splitting of mixed buses reads descriptors through this provider.
     * applyLayout adds the provider it found back under this key after the descriptor cleaner has
     * run, so the caller's registration survives a layout run.
     */
    @Nonnull
    public static final EdgeDpKey<BusDescriptor> EDGE_DESCRIPTOR_DPKEY =
            new EdgeDpKey<BusDescriptor>(BusDescriptor.class,
                    BusRouter.class, "BusRouter", "EdgeDescriptorDpKey");

    /**
     * Initial value of the affected-edges key. Its provider is read with getBool and matters only
     * in ROUTE_AFFECTED_EDGES scope, both when buses are collected and when fixed edges are
     * prepared.
     */
    @Nonnull
    public static final EdgeDpKey<Boolean> DEFAULT_AFFECTED_EDGES_DPKEY =
            new EdgeDpKey<Boolean>(Boolean.class,
                    BusRouter.class, "BusRouter", "DefaultAffectedEdgesDpKey");

    /**
     * Private key under which routeEdges and routeGroupEdges register a temporary edge map that
     * tells the shared router which edges to route; it is added right before each router run and
     * removed right after, and the map is disposed, so it does not stay on the caller's graph.
     */
    @Nonnull
    private static final EdgeDpKey<Boolean> simpleRoutingEdgeKey =
            new EdgeDpKey<Boolean>(
                    Boolean.class,
                    BusRouter.class, "BusRouter", "SimpleRoutingEdgeDpKey");

    /**
     * Data provider key for the markers of the helper nodes that the bus lane search adds to the graph.
     */
    static final NodeDpKey<Object> NODE_MARKER_DPKEY =
            new NodeDpKey<Object>(Object.class, BusRouter.class, "BusRouter", "NodeMarkerDpKey");

    /**
     * Coordinates closer than this are considered equal.
     */
    static final double EPSILON = BusRouterSupport.EPSILON;

    /**
     * Compares two coordinates.
     */
    static int compareValues(final double c0, final double c1) {
        return BusRouterSupport.compareDoubles(c0, c1);
    }

    /**
     * Returns whether two coordinates are equal up to {@link #EPSILON}.
     */
    static boolean isEqual(final double c0, final double c1) {
        return BusRouterSupport.isEqualCoordinate(c0, c1);
    }

    /**
     * Snaps the coordinate to the grid line above (<code>up</code>) or below it; a coordinate on a grid
     * line stays.
     */
    static double snapToGrid(final double coordinate, final int offset, final int step, final boolean up) {
        return BusRouterSupport.snapToGridBiased(coordinate, offset, step, up);
    }

    /**
     * Snaps the coordinate to the grid within the given range, or returns <code>Double.NaN</code> if the
     * range holds no grid line.
     */
    static double snapToGridInRange(final double coordinate, final int offset, final int step, final double min, final double max) {
        return BusRouterSupport.snapToGridRange(coordinate, offset, step, min, max);
    }

    /**
     * Returns a copy of the given path points.
     */
    static YPoint[] toPoints(final YPoint[] path) {
        // Copies only the array: the result holds the same YPoint objects in the same order, so
        // replacing slots of the copy leaves the argument untouched while the points themselves
        // stay shared.
        final YPoint[] points = new YPoint[path.length];
        System.arraycopy(path, 0, points, 0, path.length);
        return points;
    }

    /**
     * Returns the bounds of the segment, enlarged by the given distance on every side.
     */
    static Rectangle2D createSegmentBounds(final Segment segment, final double distance) {
        return BusRouterSupport.createBoundingRectangle(segment, distance);
    }

    /**
     * Returns the given bounds, enlarged by the given distance on every side.
     */
    static Rectangle2D createEnlargedBounds(final double x, final double y, final double width, final double height, final double distance) {
        return BusRouterSupport.createInflatedRectangle(x, y, width, height, distance);
    }

    /**
     * Returns the four sides of the node: top, right, bottom and left.
     */
    static Segment[] createSideSegments(final INodeLayout node) {
        // Each border the support class returns becomes a Segment from its first to its second end
        // point, so the result keeps the count and order of those borders.
        final bb[] borders = BusRouterSupport.getNodeBorders(node);
        final Segment[] sides = new Segment[borders.length];
        for (int i = 0; i < borders.length; i++) {
            sides[i] = new Segment(borders[i].getX1(), borders[i].getY1(), borders[i].getX2(), borders[i].getY2());
        }
        return sides;
    }

    /**
     * getPreferredBackboneSegmentCount reads i() and getMinimumBackboneSegmentLength reads b()
     * from this generator, and routeGroup asks it for the backbone dummies of each bus.
     */
    private final k backboneGenerator;
    /**
     * One router serves every run: the public distance, grid, cost and rerouting properties read
     * and write it directly, and routeEdges and routeGroupEdges change its scope and
     * affected-edges key before each run, so settings made here persist between calls of
     * applyLayout.
     */
    private final u router;
    /**
     * Every routing run goes through this chain, which wraps the router; the run methods call
     * layoutStage.applyLayout rather than the router itself.
     */
    private final ILayoutStage layoutStage;
    /**
     * Its b(int) and d() hold the minimum bus connection count that the public getter and setter
     * expose; routeGroup lowers that count to one for groups with fixed edges.
     */
    private final b busLayoutStage;
    /**
     * Holds the port candidate options that applyOption writes and that assignPorts uses for every
     * group routed as a bus.
     */
    final PortAssigner portAssigner;
    private boolean collinearBendsRemovalEnabled;
    /**
     * Stored as the byte of Scope.value(); collectGroups and isAffectedEdge compare it with the
     * bytes of ROUTE_ALL_EDGES and ROUTE_AFFECTED_EDGES, and getScope turns it back into a Scope.
     */
    private byte scope;
    /**
     * Starts as DEFAULT_AFFECTED_EDGES_DPKEY and cannot be set to null, since the setter rejects
     * null.
     */
    private Object affectedEdgesDpKeyValue;
    private int unusedCounter = 0;

    /**
     * Bit values in the order north, east, south, west. createPortCandidates pairs index i with
     * the i-th node side that BusRouterSupport returns and tests each value against the
     * allowed-direction bit set, so this order and that side order must agree.
     */
    private final static int[] portDirectionValues = new int[] {
        PortDirections.NORTH.value(), PortDirections.EAST.value(),
        PortDirections.SOUTH.value(), PortDirections.WEST.value()};

    /**
     * Set by the option EFB. When true, routeGroup keeps half the minimum edge distance, but at
     * least 2.5, as extra clearance around fixed edges; when false that clearance is zero.
     */
    private boolean useEdgeDistanceSpacing;
    /**
     * Set by the option ReportAllErrors; when true, routeGroup throws for a group that still needs
     * post connections after its bus is built.
     */
    private boolean reportAllErrors;

    /**
     * Creates a new instance of {@code BusRouter}
     */
    public BusRouter() {
        // Built without a core algorithm; applyLayout still calls applyLayoutCore before it routes
        // anything.
        super((ILayoutAlgorithm) null);
        collinearBendsRemovalEnabled = true;
        scope = (byte) Scope.ROUTE_ALL_EDGES.value();
        affectedEdgesDpKeyValue = BusRouter.DEFAULT_AFFECTED_EDGES_DPKEY;

        // The router has to exist before the chain is built around it, because the chain, the
        // property methods and the run methods all share this one instance.
        this.router = createConfiguredRouter();
        this.layoutStage = new q(
                new m(
                        new d(router)));
        this.backboneGenerator = new n(this, 100d, 2);
        this.busLayoutStage = new b(layoutStage);
        busLayoutStage.b(150d);
        // Minimum bus connection count of three, the value getMinimumBusConnectionsCount reports
        // until it is changed.
        busLayoutStage.b(3);
        // Copies the generator's minimum backbone segment length to the bus stage;
        // setMinimumBackboneSegmentLength repeats this copy so the two values stay equal.
        busLayoutStage.c(backboneGenerator.b());

        // The assigner keeps a back reference so it reads the router's current distances and grid
        // when candidates are made.
        this.portAssigner = new PortAssigner(this);
        useEdgeDistanceSpacing = true;
        reportAllErrors = false;
    }

    /**
     * Builds the shared router with the defaults the public getters report until changed: node
     * distance 10, edge distance 5, crossing cost 1, grid routing off with origin (0, 0) and
     * spacing 10. AllowRigModification starts false; routeEdges turns it on only for the length of
     * its own run.
     */
    u createConfiguredRouter() {
        // OrthogonalPathFixer replaces the diagonal segments left after each routing run by
        // axis-parallel ones.
        u router = new OrthogonalPathFixer();
        router.setProperty("AllowRigModification", false);
        router.setProperty("UseEdgeRouterAsFallback", true);
        router.setRoutingStyle(RoutingStyle.BALANCED);
        router.setDistanceCouplingEnabled(false);
        router.setMinimumDistanceToNode(10);
        router.setMinimumDistance(5);
        router.setLocalCrossingMinimizationEnabled(false);
        router.setReroutingEnabled(false);
        router.setCrossingCost(1d);
        router.setGridRoutingEnabled(false);
        router.setGridOrigin(0, 0);
        router.setGridSpacing(10);
        return router;
    }

    @Override
    public void applyLayout(@Nonnull final LayoutGraph graph) {
        // The core layout runs first, so every step below works on the node positions and paths it
        // leaves behind.
        applyLayoutCore(graph);
        final String s = Scope.b();

        // Set only when the graph carries edge descriptors; cleanUp runs at the end, and the
        // provider captured here is then added back under the same key.
        y edgeDescriptorCleaner = null;
        IDataProvider edgeDescriptorDpKey = graph.getDataProvider(
                EDGE_DESCRIPTOR_DPKEY);
        if (edgeDescriptorDpKey != null) {
            edgeDescriptorCleaner = new y(this);
            edgeDescriptorCleaner.b(graph, edgeDescriptorDpKey);
        }

        // Holds the fixed edges that routeFixedEdges takes out of the run; it is undone only after
        // all routing and path restoring, so the router never sees those edges.
        final LayoutGraphHider hider = new LayoutGraphHider(graph);
        // Maps each fixed edge whose path is temporarily replaced to its original path list; the
        // restore step reads it back for the edges in bundledEdges.
        final IEdgeMap originalPaths = Maps.createHashedEdgeMap();
        final EdgeList bundledEdges = routeFixedEdges(graph, hider, originalPaths);

        // collect the buses and split mixed ones
        final BusRouterSupport._g[] groups = expandGroups(collectGroups(graph), edgeDescriptorDpKey);

        // Before any group is routed, the movable edges of every group are hidden together, so
        // routing one bus does not see the unrouted edges of the others; the list is then emptied
        // and reused for the edges that get simple routing.
        final LayoutGraphHider groupedEdgeHider = new LayoutGraphHider(graph);
        EdgeList simpleGroupEdges = new EdgeList();
        hideGroupEdges:
        {
            for (final BusRouterSupport._g group : groups) {
                simpleGroupEdges.addAll(group.e());
                if (s == null) {
                    break hideGroupEdges;
                }
            }
            groupedEdgeHider.hide(simpleGroupEdges);
            simpleGroupEdges = new EdgeList();
        }

        IEdgeCursor restoredEdges;
        //calculate paths for edge groups
        routing:
        {
            for (final BusRouterSupport._g group : groups) {
                final IEdgeCursor movableEdges = group.e();
                if (s == null) {
                    restoredEdges = movableEdges;
                    break routing;
                }
                // A group without movable edges has nothing to route.
                if (movableEdges.size() == 0) {
                    continue;
                }

                // trivial routing:
                if (group.h().size() == 1) {
                    // A group whose only edge is also its only movable edge is routed like an
                    // ordinary edge, in the batch of simple edges after the loop.
                    if (group.e().size() == 1) {
                        simpleGroupEdges.add(group.h().edge());
                    }
                    continue;
                }
                // A group on a single node is not built as a bus; its movable edges join the
                // simple routing batch.
                if (group.g().size() == 1) {
                    if (group.e().size() <= 0) {
                        continue;
                    }
                    simpleGroupEdges.addAll(group.e());
                    continue;
                }

                // Port candidates are stored per node on the group before routeGroup builds and
                // connects the bus.
                portAssigner.assignPorts(group);
                routeGroup(group, groupedEdgeHider);
            }

            // All simple edges are routed in one run after every bus; then all group edges come
            // back, collinear bends are removed over the whole graph, and only then do the fixed
            // edges get their original paths back, so those restored paths keep their bends
            // untouched.
            routeEdges(graph, simpleGroupEdges, groupedEdgeHider);
            groupedEdgeHider.unhideAll();
            removeCollinearBends(graph);
            restoredEdges = bundledEdges.edges();
        }

        // restore the original paths of the fixed edges
        restorePaths:
        {
            while (restoredEdges.ok()) {
                final Edge edge = restoredEdges.edge();
                // The saved list is set back as the path of the edge whose path routeFixedEdges
                // had replaced.
                final YList list = (YList) originalPaths.get(edge);
                graph.setPath(edge, list);
                restoredEdges.next();
                if (s == null) {
                    break restorePaths;
                }
            }
            // Brings back the fixed edges that routeFixedEdges hid because no replacement path was
            // used for them.
            hider.unhideAll();
        }

        if (edgeDescriptorCleaner != null) {
            edgeDescriptorCleaner.cleanUp(graph);
            // re-install edge descriptor data provider
            graph.addDataProvider(EDGE_DESCRIPTOR_DPKEY, edgeDescriptorDpKey);
        }

        unusedCounter = 0;
    }

    /**
     * Returns the given array when there are no descriptors or no group is split. A group whose e
     * and n collections are both non-empty goes to buildSubGroups, which returns either the group
     * itself or several subgroups; once any group is passed there, a new array is built from the
     * collected results in their original order.
     */
    private static BusRouterSupport._g[] expandGroups(final BusRouterSupport._g[] busGroups, final IDataProvider edgeDescriptorDpKey) {
        final String s = Scope.b();
        if (edgeDescriptorDpKey == null) {
            return busGroups;
        }

        final List<Object> result = new ArrayList<Object>();
        boolean hasCompound = false;
        for (final BusRouterSupport._g busGroup : busGroups) {
            final int fixedCount = busGroup.e.size();
            if (s == null) {
                hasCompound = fixedCount != 0;
                break;
            }
            if (fixedCount > 0
                    && busGroup.n.size() > 0) {
                // mixed group, split it into subgroups
                result.addAll(buildSubGroups(busGroup, edgeDescriptorDpKey));
                hasCompound = true;
            } else {
                result.add(busGroup);
            }
        }
        if (hasCompound) {
            return result.toArray(new BusRouterSupport._g[result.size()]);
        } else {
            return busGroups;
        }
    }

    /**
     * Splits a mixed bus along the crossing structure of its fixed edges. A helper graph gets one
     * node per fixed edge, every segment of each clipped edge path becomes a SegmentItem, and the
     * intersection sweep links the nodes of any two fixed edges whose segments meet. Each
     * connected component becomes a subgroup; for example, if fixed edges A and B cross and C
     * touches neither, the result is one subgroup with A and B and one with C.
     */
    private static List<Object> buildSubGroups(final BusRouterSupport._g busGroup, final IDataProvider edgeDescriptorDpKey) {

        // collect the line segments of all fixed edges; a node stands for each edge
        final YList lines = new YList();
        final String s = Scope.b();
        final Graph quadTree = new Graph();
        final INodeMap edgeMap = quadTree.createNodeMap();
        final LayoutGraph graph = busGroup.d();
        final IEdgeCursor fixedEdges = busGroup.k();
        collectSegments:
        {
            while (fixedEdges.ok()) {
                final Edge edge = fixedEdges.edge();
                // The helper node stands for the fixed edge, and the node map leads back to that
                // edge when subgroups are built.
                final Node node = quadTree.createNode();
                edgeMap.set(node, edge);
                // The path is clipped with distance zero at the source and target bounds, so parts
                // inside the end nodes cannot make two fixed edges look connected.
                final YPoint[] roundPoints = BusRouterSupport.c(LayoutGraphUtilities.clipEdgePathOnBounds(
                        graph.getEdgeLayout(edge), graph.getNodeLayout(edge.source()),
                        graph.getNodeLayout(edge.target()), 0.0d).toArray());
                if (s == null) {
                    break collectSegments;
                }
                // get all segments of the edge path
                for (int i = 1; i < roundPoints.length; i++) {
                    final LineSegment seg = new LineSegment(roundPoints[i - 1], roundPoints[i]);
                    lines.add(new SegmentItem(seg, node));
                }
                fixedEdges.next();
            }
            // connect the nodes of crossing edges
            IntersectionAlgorithm.intersect(lines, new CrossingEdgeConnector(quadTree));
        }

        final List<Object> newGroups = new ArrayList<Object>();
        // At most one component means the group is not split and is returned as it is.
        final NodeList[] nodeListsByGroups = GraphConnectivity.connectedComponents(quadTree);
        if (nodeListsByGroups.length <= 1) {
            // the fixed edges form a single connected structure
            newGroups.add(busGroup);
        } else {
            // create a subgroup for every set of crossing fixed edges
            for (int i = 0; i < nodeListsByGroups.length; i++) {
                final NodeList nodeList = nodeListsByGroups[i];
                if (s == null) {
                    return newGroups;
                }
                // The first subgroup keeps the original group id; the others use the first helper
                // node of their component as id, and these differ between subgroups because each
                // helper node lies in one component.
                final Object groupId = i == 0 ? busGroup.b() : nodeList.firstNode();

                final BusRouterSupport._g newGroup = new BusRouterSupport._g(graph, groupId);
                newGroups.add(newGroup);
                for (final INodeCursor subGroupNodes = nodeList.nodes(); subGroupNodes.ok(); subGroupNodes.next()) {
                    // add fixed edge
                    final Edge groupEdge = (Edge) edgeMap.get(subGroupNodes.node());
                    final BusDescriptor oldDescriptor = (BusDescriptor) edgeDescriptorDpKey.get(groupEdge);
                    // The old descriptor is dereferenced, so every fixed edge here must have one;
                    // the copy changes only the group id and keeps the fixed flag and the source
                    // and target group ids.
                    final BusDescriptor descriptor = new BusDescriptor(groupId, oldDescriptor.isFixed(), oldDescriptor.getSourceGroupId(), oldDescriptor.getTargetGroupId());
                    newGroup.b(groupEdge, descriptor);
                }
                // add movable edges only to the first subgroup
                if (i == 0) {
                    // All movable edges go to the first subgroup with their original descriptors,
                    // so the other subgroups hold fixed edges only.
                    for (final IEdgeCursor movableEdges = busGroup.e(); movableEdges.ok(); movableEdges.next()) {
                        final Edge edge = movableEdges.edge();
                        final BusDescriptor descriptor = (BusDescriptor) edgeDescriptorDpKey.get(edge);
                        newGroup.b(edge, descriptor);
                    }
                }
            }
        }
        // The node map belongs to the local helper graph and is released before returning.
        quadTree.disposeNodeMap(edgeMap);
        return newGroups;
    }

    /**
     * Builds and connects the bus of one group. For a group with fixed edges, the fixed paths
     * clipped away from their end nodes define regions the backbone must follow; if those regions
     * come out empty, the group is handled like one without fixed edges. The backbone and bus
     * nodes are temporary: after BusRepresentations turns the bus terminals into post connections,
     * the helper nodes are removed and the post connections get a final routing run.
     */
    private void routeGroup(final BusRouterSupport._g group, final LayoutGraphHider graphHider) {
        final String s = Scope.b();
        final LayoutGraph graph = group.d();

        // Groups with fixed edges are reshaped around them; the others get free backbone
        // placement.
        boolean reshape = group.e.size() > 0;
        List[] busRegions = new List[0];
        if (reshape) {
            // Example with the router defaults, node distance 10 and edge distance 5: minDistance
            // is max(2.5, 2.5) = 2.5 and borderDistance 12.5; with edge distance 20 it is max(10,
            // 2.5) = 10 and borderDistance 20. With spacing off, borderDistance equals the node
            // distance.
            final double minDistance = useEdgeDistanceSpacing
                    ? Math.max(0.5 * getMinimumDistanceToEdge(), 2.5)
                    : 0.0;
            final double borderDistance = getMinimumDistanceToNode() + minDistance;
            final List connectionLines = new ArrayList();
            final IEdgeCursor fixedEdges = group.k();
            coverage:
            {
                while (fixedEdges.ok()) {
                    final Edge edge = fixedEdges.edge();
                    // Clipping at borderDistance leaves out the parts of each fixed path near its
                    // end nodes, so the covered regions come only from the stretch between them.
                    final YPoint[] roundPoints = LayoutGraphUtilities.clipEdgePathOnBounds(graph.getEdgeLayout(edge),
                            graph.getNodeLayout(edge.source()), graph.getNodeLayout(edge.target()),
                            borderDistance).toArray();
                    connectionLines.add(roundPoints);
                    fixedEdges.next();
                    if (s == null) {
                        break coverage;
                    }
                }
                // The result is read at indices 0 and 1 right after, so both lists must be
                // present.
                busRegions = BusRouterSupport.calculateCoveredSegments(connectionLines, minDistance);
            }
            // When neither list has entries the fixed edges leave nothing for the backbone to
            // follow, so the group is reset with c() and placed freely.
            if (busRegions[0].isEmpty() && busRegions[1].isEmpty()) {
                // free placement possible, reset options:
                group.c();
                reshape = false;
                busRegions = new List[0];
            }
        }

        final Collection segments = new YList();
        final List dummyEdges;
        collectSegments:
        {
            if (reshape) {
                // Each entry of the returned list is cast to eb further down, so the generator
                // must return entries of that type.
                dummyEdges = backboneGenerator.b(graph, busRegions);

                // segments of the fixed edges
                final IEdgeCursor fixedEdges = group.k();
                while (fixedEdges.ok()) {
                    // Here the full, unclipped fixed paths give the segments, together with the
                    // backbone segments below; the collection goes to BusRepresentations.b.
                    final YPoint[] roundPoints = BusRouterSupport.c(
                            graph.getPath(fixedEdges.edge()).toArray());
                    if (s == null) {
                        break collectSegments;
                    }
                    for (int i = 1; i < roundPoints.length; i++) {
                        segments.add(new LineSegment(roundPoints[i - 1], roundPoints[i]));
                    }
                    fixedEdges.next();
                }
                // segments of the backbone
                for (final Object bsi : dummyEdges) {
                    // Each backbone dummy adds one segment spanning two corners of its bounds.
                    final bb bounds = ((eb) bsi).h();
                    segments.add(new LineSegment(new YPoint(bounds.c(), bounds.h()),
                            new YPoint(bounds.b(), bounds.e())));
                }
            } else {
                dummyEdges = backboneGenerator.c(graph, group.g());
            }
            // The fixed edges are hidden while the bus is placed.
            graphHider.hide(group.k());
        }

        NodeList busNodes;
        if (reshape) {
            // place mixed buses with a minimum bus connection count of one
            final int oldSegmentCount = busLayoutStage.d();
            busLayoutStage.b(1);
            busNodes = busLayoutStage.b(group, dummyEdges);
            busLayoutStage.b(oldSegmentCount);
            if (s == null) {
                busNodes = busLayoutStage.b(group, dummyEdges);
            }
        } else {
            busNodes = busLayoutStage.b(group, dummyEdges);
        }

        // Every outgoing edge of every bus node becomes a terminal for BusRepresentations.
        final EdgeList busTerminals = new EdgeList();
        final INodeCursor nc = busNodes.nodes();
        while (nc.ok()) {
            for (Edge e = nc.node().firstOutEdge(); e != null; e = e.nextOutEdge()) {
                busTerminals.add(e);
                if (s == null) {
                    break;
                }
            }
            nc.next();
            if (s == null) {
                break;
            }
        }

        // The group's edges are shown again before the connections are built, since applyLayout
        // hid them before the loop over groups.
        graphHider.unhideEdges(new EdgeList(group.h()));
        final EdgeList postConnections = BusRepresentations.b(group, busTerminals, segments);

        // remove the backbone and bus nodes
        for (final Object bsi : dummyEdges) {
            graph.removeNode(((eb) bsi).e());
            if (s == null) {
                break;
            }
        }
        final INodeCursor ns = busNodes.nodes();
        while (ns.ok()) {
            graph.removeNode(ns.node());
            ns.next();
            if (s == null) {
                return;
            }
        }

        // Nothing is left to connect, so the router is not run for this group.
        if (postConnections.isEmpty()) {
            return;
        }

        routeGroupEdges(group, postConnections);

        // With reportAllErrors set, a group that needed post connections ends the layout with an
        // IllegalStateException naming the first of them.
        if (reportAllErrors) {
            throw new IllegalStateException("Invalid port for edge " + postConnections.firstEdge());
        }

    }

    /**
     * Routes a batch of edges with the shared router: the edges are unhidden and marked in a
     * temporary map under simpleRoutingEdgeKey, the router is set to affected-edge scope on that
     * key, and AllowRigModification is on only during this run. The provider is removed and the
     * map disposed afterwards, while the router keeps the scope and key, which routeGroupEdges
     * sets again itself.
     */
    private void routeEdges(final LayoutGraph graph, final EdgeList group, final LayoutGraphHider graphHider) {
        // An empty batch returns before the router is touched, so its AllowRigModification stays
        // false.
        if (group.isEmpty()) {
            return;
        }
        graphHider.unhideEdges(group);
        final IEdgeMap oldDp = graph.createEdgeMap();
        BusRouterSupport.b(oldDp, group);

        router.setProperty("AllowRigModification", true);
        router.setScope(Scope.ROUTE_AFFECTED_EDGES);
        router.setAffectedEdgesDpKey(simpleRoutingEdgeKey);
        graph.addDataProvider(simpleRoutingEdgeKey, oldDp);
        layoutStage.applyLayout(graph);
        graph.removeDataProvider(simpleRoutingEdgeKey);
        router.setProperty("AllowRigModification", false);
        graph.disposeEdgeMap(oldDp);
    }

    /**
     * Routes only a group's post connections: all group edges from h() are hidden in a local hider
     * and just the post connections are unhidden, so the router sees none of the other group
     * edges, and unlike routeEdges it keeps AllowRigModification false. The local hider is undone
     * at the end, restoring the visibility found on entry.
     */
    private void routeGroupEdges(final BusRouterSupport._g bus, final EdgeList postConnections) {
        final LayoutGraph graph = bus.d();

        final IEdgeMap oldDp = graph.createEdgeMap();
        BusRouterSupport.b(oldDp, postConnections);

        final LayoutGraphHider graphHider = new LayoutGraphHider(graph);
        graphHider.hide(bus.h());
        graphHider.unhideEdges(postConnections);
        router.setScope(Scope.ROUTE_AFFECTED_EDGES);
        router.setAffectedEdgesDpKey(simpleRoutingEdgeKey);
        graph.addDataProvider(simpleRoutingEdgeKey, oldDp);
        layoutStage.applyLayout(graph);
        graph.removeDataProvider(simpleRoutingEdgeKey);
        graphHider.unhideAll();
        graph.disposeEdgeMap(oldDp);
    }

    private void removeCollinearBends(final LayoutGraph graph) {
        if (collinearBendsRemovalEnabled) {
            // Self-loops are hidden during bend removal and keep all their bends; the stage is
            // limited to straight bends, those whose neighbors lie on one line with them.
            final LayoutGraphHider lgh = new LayoutGraphHider(graph);
            lgh.hideSelfLoops();
            final RemoveCollinearBendsStage straightenedBends =
                    new RemoveCollinearBendsStage();
            straightenedBends.setOnlyStraightBendRemovalEnabled(true);
            straightenedBends.applyLayout(graph);
            lgh.unhideAll();
        }
    }

    u getOrthogonalRouter() {
        return router;
    }

    /**
     * Creates the buses for the edges within the current {@link #getScope() scope}.
     * @param graph The graph that is processed.
     */
    private BusRouterSupport._g[] collectGroups(final LayoutGraph graph) {
        final BusRouterSupport._g[] groups;
        // In ROUTE_ALL_EDGES scope every edge is offered to the bus collection, and the
        // descriptors decide the groups.
        if (scope == (byte) Scope.ROUTE_ALL_EDGES.value()) {
            groups = BusRouterSupport.b(graph, graph.getEdgeCursor(),
                    graph.getDataProvider(EDGE_DESCRIPTOR_DPKEY));
        } else {
            if (scope == (byte) Scope.ROUTE_AFFECTED_EDGES.value()) {
                // The set of all affected edges of this graph.
                final IDataProvider selection = graph.getDataProvider(getAffectedEdgesDpKey());
                // Without a provider for the affected key the edge list is empty, so no bus is
                // built in this scope.
                final EdgeList selectedEdges = selection != null
                        ? new EdgeList(graph.getEdgeCursor(), selection)
                        : new EdgeList();
                groups = BusRouterSupport.b(graph, selectedEdges.edges(),
                        graph.getDataProvider(EDGE_DESCRIPTOR_DPKEY));
            } else {
                // Reached for a stored scope byte that matches neither value; setScope does not
                // store any other value.
                throw new IllegalStateException("Scope is not valid: " + scope);
            }
        }
        return groups;
    }

    /**
     * Prepares the fixed edges that have a descriptor and are in scope. An edge whose path passes
     * the BusRouterSupport.b path check stays as it is. Otherwise, if the edge passes the second b
     * check and calculateOrthogonalPath returns a path that passes the path check, the original
     * path is saved in resultDp, the new path is set and the edge is returned for restoring; any
     * other such edge is hidden for the rest of the run.
     */
    private EdgeList routeFixedEdges(final LayoutGraph graph, final LayoutGraphHider graphHider, final IEdgeMap resultDp) {
        final EdgeList bundledEdges = new EdgeList();

        final String scope = Scope.b();
        final IDataProvider edgeDescriptorDp = graph.getDataProvider(
                EDGE_DESCRIPTOR_DPKEY);
        if (edgeDescriptorDp != null) {
            // pre-process fixed edges
            IDataProvider affectedEdgesDp =
                    graph.getDataProvider(getAffectedEdgesDpKey());
            final IEdgeCursor edges = graph.getEdgeCursor();
            while (edges.ok()) {
                final Edge edge = edges.edge();
                final BusDescriptor edgeDescriptor =
                        (BusDescriptor) edgeDescriptorDp.get(edge);
                // Edges without a descriptor and non-fixed edges are skipped; isAffectedEdge
                // counts every edge as affected in ROUTE_ALL_EDGES scope.
                if (edgeDescriptor != null && edgeDescriptor.isFixed() && isAffectedEdge(edge, affectedEdgesDp)) {
                    final YList originalPath = graph.getPathList(edge);
                    if (!BusRouterSupport.b(originalPath)) {
                        if (BusRouterSupport.b(edge, graph)) {
                            final YList orthogonalPath =
                                    BusRouterSupport.calculateOrthogonalPath(
                                            edge, graph);
                            if (orthogonalPath != null
                                    && BusRouterSupport.b(orthogonalPath)) {
                                // The saved list is the object getPathList returned before
                                // setPath; applyLayout sets it back once routing is over.
                                resultDp.set(edge, originalPath);
                                graph.setPath(edge, orthogonalPath);
                                bundledEdges.add(edge);
                                if (scope == null) {
                                    graphHider.hide(edge);
                                }
                            } else {
                                // Set the edge to be hidden
                                graphHider.hide(edge);
                            }
                            if (scope == null) {
                                graphHider.hide(edge);
                            }
                        } else {
                            // Set the edge to be hidden
                            graphHider.hide(edge);
                        }
                    }
                }
                edges.next();
                if (scope == null) {
                    break;
                }
            }
        }
        return bundledEdges;
    }

    /**
     * Indicates whether an edge is considered affected by a given selection of edges.
     * @param selectedEdges the current selection of edges (may be <code>null</code>).
     */
    boolean isAffectedEdge(final Edge edge,
                final IDataProvider selectedEdges) {
        // In ROUTE_ALL_EDGES scope the selection is ignored; otherwise a null selection means no
        // edge is affected.
        return scope == (byte) Scope.ROUTE_ALL_EDGES.value()
                || (selectedEdges != null && selectedEdges.getBool(edge));
    }

    /**
     * Returns the orthogonal router, which holds the grid (origin and spacing) the buses are
     * aligned to.
     */
    u getGrid() {
        // Returns the same instance as getOrthogonalRouter.
        return router;
    }

    /**
     * Returns the grid spacing of the orthogonal router.
     */
    public int getGridSpacing() {
        return router.getGridSpacing();
    }

    /**
     * Setter for property {@link #getGridSpacing grid spacing}.
     * @param spacing the grid spacing value to set.
     */
    public void setGridSpacing(final int spacing) {
        router.setGridSpacing(spacing);
    }

    /**
     * Indicates whether the edges are routed on a grid.
     */
    public boolean isGridRoutingEnabled() {
        return router.isGridRoutingEnabled();
    }

    /**
     * Setter for property {@link #isGridRoutingEnabled() grid routing}.
     * @param enabled value to set
     */
    public void setGridRoutingEnabled(final boolean enabled) {
        router.setGridRoutingEnabled(enabled);
    }

    /**
     * Returns the minimum distance between edges and nodes.
     */
    public int getMinimumDistanceToNode() {
        return router.getMinimumDistanceToNode();
    }

    /**
     * Setter for property {@link #getMinimumDistanceToNode() minimum distance to node}.
     * @param distance the distance value to set
     */
    public void setMinimumDistanceToNode(final int distance) {
        router.setMinimumDistanceToNode(distance);
    }

    /**
     * Returns the minimum distance between any two edges.
     */
    public int getMinimumDistanceToEdge() {
        return router.getMinimumDistance();
    }

    /**
     * Setter for property {@link #getMinimumDistanceToEdge() minimum distance to edge}.
     * @param distance the distance value to set
     */
    public void setMinimumDistanceToEdge(final int distance) {
        router.setMinimumDistance(distance);
    }

    /**
     * Returns the cost for edge crossings.
     */
    public double getCrossingCost() {
        return router.getCrossingCost();
    }

    /**
     * Setter for property {@link #getCrossingCost() crossing cost}.
     * @param cost the cost value to set, must not be negative
     */
    public void setCrossingCost(final double cost) {
        // Zero is allowed; only negative costs are rejected.
        if (cost < 0.0d) {
            throw new IllegalArgumentException("Negative crossing cost value: " + cost);
        }
        router.setCrossingCost(cost);
    }

    /**
     * Indicates whether the orthogonal router re-routes already routed edges.
     */
    public boolean isReroutingEnabled() {
        return router.isReroutingEnabled();
    }

    /**
     * Setter for property {@link #isReroutingEnabled() rerouting}.
     * @param reroutingEnabled value to set
     */
    public void setReroutingEnabled(final boolean reroutingEnabled) {
        router.setReroutingEnabled(reroutingEnabled);
    }

    /**
     * Returns the preferred number of segments of a generated backbone.
     */
    public int getPreferredBackboneSegmentCount() {
        return backboneGenerator.i();
    }

    /**
     * Setter for property {@link #getPreferredBackboneSegmentCount preferred backbone segment count}.
     * @param preferredBackboneSegmentCount the count value to set, at least <code>1</code>
     */
    public void setPreferredBackboneSegmentCount(final int preferredBackboneSegmentCount) {
        if (preferredBackboneSegmentCount < 1) {
            throw new IllegalArgumentException("Invalid preferred backbone segment count: " + preferredBackboneSegmentCount);
        }
        backboneGenerator.b(preferredBackboneSegmentCount);
    }

    /**
     * Returns the minimum length of the segments of a generated backbone.
     */
    public double getMinimumBackboneSegmentLength() {
        return backboneGenerator.b();
    }

    /**
     * Setter for property {@link #getMinimumBackboneSegmentLength minimum backbone segment length}.
     * @param minimumBackboneSegmentLength the length value to set, at least <code>1</code>
     */
    public void setMinimumBackboneSegmentLength(final double minimumBackboneSegmentLength) {
        if (minimumBackboneSegmentLength < 1) {
            throw new IllegalArgumentException("Invalid minimum backbone segment length: " + minimumBackboneSegmentLength);
        }
        // The bus stage receives the value read back from the generator, keeping its copy equal to
        // the generator's setting.
        backboneGenerator.b(minimumBackboneSegmentLength);
        busLayoutStage.c(backboneGenerator.b());
    }

    /**
     * Returns the minimum number of edges that connect to a bus.
     */
    public int getMinimumBusConnectionsCount() {
        return busLayoutStage.d();
    }

    /**
     * Setter for property {@link #getMinimumBusConnectionsCount minimum bus connections count}.
     * @param minimumBusConnectionsCount the count value to set, at least <code>1</code>
     */
    public void setMinimumBusConnectionsCount(final int minimumBusConnectionsCount) {
        if (minimumBusConnectionsCount < 1) {
            throw new IllegalArgumentException("Invalid minimum bus connection count: " + minimumBusConnectionsCount);
        }
        busLayoutStage.b(minimumBusConnectionsCount);
    }

    /**
     * Indicates whether collinear bends are removed after routing.
     * <p>
     * This property is initially enabled.
     * </p>
     */
    public boolean isCollinearBendsRemovalEnabled() {
        return collinearBendsRemovalEnabled;
    }

    /**
     * Setter for property {@link #isCollinearBendsRemovalEnabled collinear bends removal enabled}.
     * @param collinearBendsRemovalEnabled value to set
     */
    public void setCollinearBendsRemovalEnabled(final boolean collinearBendsRemovalEnabled) {
        this.collinearBendsRemovalEnabled = collinearBendsRemovalEnabled;
    }

    /**
     * Returns the data provider key that marks the affected edges.
     * @see #getScope()
     */
    @Nonnull
    public Object getAffectedEdgesDpKey() {
        return affectedEdgesDpKeyValue;
    }

    /**
     * Setter for property {@link #getAffectedEdgesDpKey() affected edges data provider key}.
     * @param affectedEdgesDpKeyValue value to set, must not be <code>null</code>
     * @see #setScope(Scope)
     */
    public void setAffectedEdgesDpKey(@Nonnull final Object affectedEdgesDpKeyValue) {
        // The @Nonnull annotation is not enforced at run time, so null is checked here.
        if (affectedEdgesDpKeyValue == null) {
            throw new IllegalArgumentException("Edge selection key must not be null!");
        }
        this.affectedEdgesDpKeyValue = affectedEdgesDpKeyValue;
    }

    /**
     * Returns the scope of the routing procedure.
     * @see #setScope(Scope)
     */
    @Nonnull
    public Scope getScope() {
        return Scope.fromOrdinal(scope);
    }

    /**
     * Setter for property {@link #getScope() scope}.
     * @param scope value to set
     */
    public void setScope(@Nonnull final Scope scope) {
        final String s = Scope.b();
        // The two scopes that collectGroups handles are stored as bytes; any other scope reaches
        // the throw below.
        switch (scope) {
            case ROUTE_ALL_EDGES:
            case ROUTE_AFFECTED_EDGES:
                this.scope = (byte) scope.value();
                if (s != null) {
                    return;
                }
                break;
            default:
                break;
        }
        throw new IllegalArgumentException("Unknown scope: " + (byte) scope.value());
    }

    /**
     * Processes an option with the specified identifier and value.
     * @param id The identifier for the option.
     * @param value The value of the option.
     * @return whether the option has been applied.
     */
    boolean applyOption(final String id, final Object value) {
        // Options arrive as string ids. A matching id with a value of the wrong type returns false
        // and changes nothing, and an unknown id also returns false. For example, applyOption with
        // MinTLCount and the Integer 12 sets minTlCount to 12 and returns true, while the Long 12
        // returns false, since a Long is not an Integer.
        final String s = Scope.b();
        boolean applied = false;
        if ("CenterPC".equals(id)) {
            if (!(value instanceof Boolean)) {
                return applied;
            }
            portAssigner.centerPortCandidates = (Boolean) value;
            applied = true;
            if (s != null) {
                return applied;
            }
        }
        if ("EFB".equals(id)) {
            if (!(value instanceof Boolean)) {
                return applied;
            }
            useEdgeDistanceSpacing = (Boolean) value;
            applied = true;
            if (s != null) {
                return applied;
            }
        }
        if ("MinTLCount".equals(id)) {
            if (!(value instanceof Integer)) {
                return applied;
            }
            portAssigner.minTlCount = ((Number) value).intValue();
            applied = true;
            if (s != null) {
                return applied;
            }
        }
        if ("ReportAllErrors".equals(id)) {
            if (!(value instanceof Boolean)) {
                return applied;
            }
            reportAllErrors = (Boolean) value;
            applied = true;
            if (s != null) {
                return applied;
            }
        }
        if (!"TLMultiplicity".equals(id)) {
            return applied;
        }
        if (!(value instanceof Integer)) {
            return applied;
        }
        portAssigner.tlMultiplicity = ((Number) value).intValue();
        return true;
    }

    /**
     * Computes the port candidates of the nodes of a bus. Candidates are spread along each allowed
     * node side, kept apart from the crossing coordinates computed from the end segments of the
     * node's edges, aligned to the router's grid when grid routing is on, and costed by their
     * distance from the node center.
     */
    static class PortAssigner {

        /**
         * Option CenterPC: when true, positions grow outwards from the middle of a range and even
         * counts are raised to odd ones so one candidate sits in the middle.
         */
        boolean centerPortCandidates;
        /**
         * Option MinTLCount; choosePositions uses it as the cap on candidates per side.
         */
        int minTlCount;
        /**
         * Option TLMultiplicity: the count requested per side is the node's group degree times
         * this value.
         */
        int tlMultiplicity;
        private final BusRouter router;

        /**
         * Defaults: centered candidates, a cap of 20 per side and three candidates per group edge.
         */
        PortAssigner(final BusRouter router) {
            this.router = router;
            this.centerPortCandidates = true;
            this.minTlCount = 20;
            this.tlMultiplicity = 3;
        }

        /**
         * For each node of the group, keeps the fixed candidates from the graph's candidate
         * provider and collects the directions of the non-fixed ones into a bit set of allowed
         * sides; a node without a candidate set allows every direction. Nodes with more than one
         * group edge then get generated candidates on those sides, and the resulting set, empty or
         * not, is stored on the group for the node.
         */
        void assignPorts(final BusRouterSupport._g group) {
            final IDataProvider portCandidates = group.d().
                    getDataProvider(PortCandidateSet.NODE_PORT_CANDIDATE_SET_DPKEY);
            final String scope = Scope.b();
            final INodeCursor nc = group.g();
            while (nc.ok()) {
                final Node n = nc.node();
                // The degree counts only the node's edges within this group, as d(node) returns
                // them.
                final int degree = group.d(nc.node()).size();
                int majorDirectionsBitset = 0;
                final PortCandidateSet candidates = new PortCandidateSet();
                boolean createCandidates;

                evaluation:
                {
                    if (portCandidates != null && portCandidates.get(n) != null) {
                        for (final Iterator it = ((PortCandidateSet) portCandidates.get(n)).getEntriesI(); it.hasNext(); ) {
                            final PortCandidate pc = ((PortCandidateSet.IEntry) it.next()).getPortCandidate();
                            final boolean fixedSeen = pc.isFixed();
                            if (scope == null) {
                                createCandidates = false;
                                break evaluation;
                            }
                            // For a node with at most one group edge every given candidate is
                            // kept, since no new candidates are generated for it.
                            if (fixedSeen || degree <= 1) {
                                // fixed candidates are kept as they are
                                candidates.add(pc, 1);
                            } else {
                                // the directions of the other candidates are used for new candidates
                                majorDirectionsBitset |= pc.getDirection().value();
                            }
                        }
                        if (scope == null) {
                            majorDirectionsBitset = PortDirections.ANY.value();
                        }
                    } else {
                        // no candidates given, every direction is allowed
                        majorDirectionsBitset = PortDirections.ANY.value();
                    }
                    // If a node with several group edges has only fixed candidates, the bit set
                    // stays zero and createPortCandidates adds nothing, leaving just the fixed
                    // ones.
                    createCandidates = degree > 1;
                }

                if (createCandidates) {
                    // Example: a node with four group edges and multiplicity 3 asks for 12
                    // candidates per allowed side; choosePositions then caps that by minTlCount
                    // and by the slots the side offers.
                    int candidatesCount = (degree * tlMultiplicity);
                    createPortCandidates(group.d(), n, candidatesCount, majorDirectionsBitset, candidates);
                }
                group.b(n, candidates);
                nc.next();
                if (scope == null) {
                    break;
                }
            }
        }

        /**
         * Collects crossing segments from the node's outgoing paths, passing true, and incoming
         * paths, passing false, then for each side whose direction bit is allowed chooses
         * positions and adds candidates to dropped. Offsets are relative to the node center: on a
         * horizontal side the lateral offset is x and the side's offset is y, on a vertical side
         * the other way round.
         */
        void createPortCandidates(final LayoutGraph g, final Node n, final int candidatesCount, final int majorDirectionsBitset, final PortCandidateSet dropped) {
            final List crossingSegments = new ArrayList();
            final String s = Scope.b();
            bb termSegment;
            for (Edge e = n.firstOutEdge(); e != null; e = e.nextOutEdge()) {
                termSegment = BusRouterSupport.b(g.getPath(e).toArray(), true);
                if (termSegment != null) {
                    crossingSegments.add(BusRouterSupport.b(termSegment));
                }
                if (s == null) {
                    break;
                }
            }
            if (s != null) {
                for (Edge e = n.firstInEdge(); e != null; e = e.nextInEdge()) {
                    termSegment = BusRouterSupport.b(g.getPath(e).toArray(), false);
                    if (termSegment != null) {
                        crossingSegments.add(BusRouterSupport.b(termSegment));
                    }
                }
            }

            // add candidates on every allowed side of the node
            final INodeLayout nodeLayout = g.getNodeLayout(n);
            final YPoint centerPoint = g.getCenter(n);
            // The sides are index-matched with portDirectionValues, so side i is used only when
            // direction bit i is allowed.
            final bb[] intersections = BusRouterSupport.b(nodeLayout);
            for (int i = 0; i < intersections.length; i++) {
                side:
                while (true) {
                    if ((portDirectionValues[i] & majorDirectionsBitset) != 0) {
                        final bb currentBounds = BusRouterSupport.b(intersections[i]);
                        // A side counts as horizontal when these two coordinates of its bounds
                        // agree; the flag decides which axis is lateral and which gives the side's
                        // offset from the center.
                        final boolean horizontalSide = currentBounds.h() == currentBounds.e();
                        // distance of the side to the node center
                        final double directionCorner = BusRouterSupport.b(currentBounds.f(),
                                !horizontalSide) - BusRouterSupport.b(centerPoint, !horizontalSide);

                        double lowerCoordinate = BusRouterSupport.b(BusRouterSupport.b(currentBounds.f(), horizontalSide));
                        double higherCoordinate = BusRouterSupport.b(BusRouterSupport.b(currentBounds.g(), horizontalSide));
                        // Cost grows linearly from 0.2 at the center by 0.2 per full side length.
                        // Example: a side from 100 to 160 with the center at 130 gives
                        // preferenceUnit 0.2 / 60; a candidate at 130 costs 0.2 and one at 100
                        // costs 0.2 + 30 × 0.2 / 60 = 0.3.
                        final double defaultSavedDistance = 0.2;
                        final double preferenceUnit = defaultSavedDistance / (higherCoordinate - lowerCoordinate);

                        // The requested count is passed as sideLength; the crossings are those the
                        // support class finds between the collected segments and this side.
                        final ArrayList chosenPositions = choosePositions(candidatesCount, BusRouterSupport.b(
                                currentBounds, crossingSegments), lowerCoordinate, higherCoordinate, horizontalSide);
                        for (final Object pos : chosenPositions) {
                            final double lateralDistance = ((Double) pos).doubleValue() - BusRouterSupport.b(centerPoint, horizontalSide);
                            // candidates far from the center get higher costs
                            final double directionCornerDistance = preferenceUnit * Math.abs(lateralDistance) + defaultSavedDistance;
                            if (s == null) {
                                continue side;
                            }
                            if (horizontalSide) {
                                dropped.add(PortCandidate.createCandidate(lateralDistance, directionCorner, PortDirections.fromOrdinal(portDirectionValues[i]), directionCornerDistance), 1);
                            } else {
                                dropped.add(PortCandidate.createCandidate(directionCorner, lateralDistance, PortDirections.fromOrdinal(portDirectionValues[i]), directionCornerDistance), 1);
                            }
                        }
                    }
                    break;
                }
                if (s == null) {
                    return;
                }
            }
        }

        /**
         * Chooses the candidate positions on a side of a node, distributed over the sections between the
         * crossing coordinates.
         */
        ArrayList choosePositions(int sideLength, double[] crossings, double start, double end, boolean horizontal) {
            // Sums the slots of all sections and caps the count at the smallest of that sum,
            // minTlCount and sideLength. Each section before a crossing receives the rounded-up
            // share of the remaining count in proportion to its slots among those still left; the
            // last section takes what remains. Example: slots 3 and 5, sideLength 12, cap 20: the
            // count is 8, the first section gets ceil(8 × 3 / 8) = 3, leaving 5 for the last.
            final int[] slotsPerCandidate = distributeSlots(crossings, start, end, horizontal);
            final String scope = Scope.b();
            int maxAvailableSlots = 0;
            int remainingCount;
            sum:
            {
                for (int i = 0; i < slotsPerCandidate.length; i++) {
                    maxAvailableSlots += slotsPerCandidate[i];
                    if (scope == null) {
                        remainingCount = i + 1;
                        break sum;
                    }
                }
                remainingCount = Math.min(maxAvailableSlots, Math.min(minTlCount, sideLength));
            }
            final ArrayList result = new ArrayList(remainingCount);
            double position = start;
            for (int i = 0; i < crossings.length; i++) {
                if (scope == null) {
                    return result;
                }
                // Once no slots are left for the remaining sections the loop stops, and whatever
                // count is left goes to the final spread.
                if (maxAvailableSlots <= 0) {
                    break;
                }
                final double nextCrossing = crossings[i];
                // share of the candidates for the section before the next crossing
                final int slotsOnThisSide = (int) Math.ceil((double) (remainingCount * slotsPerCandidate[i]) / maxAvailableSlots);

                // With centering, an even share is raised by one so the spread can place a middle
                // candidate with symmetric pairs around it; the extra one is taken off
                // remainingCount like any other placed position.
                final int slotsToSpread = centerPortCandidates && ((slotsOnThisSide & 1) == 0) ? (slotsOnThisSide + 1) : slotsOnThisSide;

                // The section ends one minimum edge distance before the crossing, and the next one
                // starts the same distance after it.
                final Collection spreadPositions = spreadPositions(slotsToSpread, position, nextCrossing - router.getMinimumDistanceToEdge(), horizontal);
                result.addAll(spreadPositions);
                // Subtracting what was actually placed, not the planned share, lets later sections
                // take up candidates that a narrow section could not fit.
                remainingCount -= spreadPositions.size();
                maxAvailableSlots -= slotsPerCandidate[i];

                // keep the minimum distance to the crossing
                position = nextCrossing + router.getMinimumDistanceToEdge();
            }
            // Spread the remaining candidates
            result.addAll(spreadPositions(remainingCount, position, end, horizontal));
            return result;
        }

        /**
         * Spreads the given number of positions over the interval from <i>start</i> to <i>end</i>.
         */
        ArrayList spreadPositions(int slotCount, double start, double end, boolean horizontal) {
            // An empty or reversed range, or a non-positive count, gives an empty list.
            final String s = Scope.b();
            if (end < start || slotCount <= 0) {
                return new ArrayList(1);
            }
            final ArrayList vec = new ArrayList(slotCount);

            // With grid routing, positions lie on grid lines, spaced by a whole multiple of the
            // grid spacing that is at least the minimum edge distance; an empty snapped range
            // gives no positions.
            if (router.isGridRoutingEnabled()) {
                // align the candidates with the grid if possible
                final int gridCoord = (int) (horizontal ? router.router.getGridOrigin().getX() : router.router.getGridOrigin().getY());
                final double[] gridData = gridBounds(start, end, horizontal);
                final double minimumSpace = gridData[0];
                final double gridStart = gridData[1];
                final double gridEnd = gridData[2];
                if (gridEnd < gridStart) {
                    return vec;
                }

                final int slotsOnThisSide = countSlots(start, end, horizontal);
                gridPlacement:
                {
                    if (centerPortCandidates) {
                        // distribute the slots around the center grid line of this side
                        final double nearestCenterGridCoordinate = BusRouterSupport.b(0.5 * (start + end),
                                gridCoord, router.getGridSpacing(), gridStart, gridEnd);
                        if (Double.isNaN(nearestCenterGridCoordinate)) {
                            return vec;
                        }
                        vec.add(nearestCenterGridCoordinate);
                        // The step is a whole multiple of the minimum grid spacing chosen so the
                        // requested positions fan out over the available slots. Example: 9 slots
                        // and 3 positions give floor(floor(4) / ceil(1)) = 4, so positions sit at
                        // the middle grid line and four minimum spacings to each side of it.
                        final double filler = slotCount == 1 ? minimumSpace : minimumSpace * Math.max(1.0, Math.floor(Math.floor(0.5 * (slotsOnThisSide - 1)) / Math.ceil(0.5 * (slotCount - 1))));
                        // spread outwards
                        for (int i = 1; (vec.size() < slotCount); i++) {
                            // The position below the middle is added before the matching one above
                            // it, each only when inside the range, and values are rounded to the
                            // nearest whole number.
                            final double pos1 = nearestCenterGridCoordinate - filler * i;
                            if (s == null) {
                                break gridPlacement;
                            }
                            if (start <= pos1) {
                                vec.add(Math.floor(pos1 + 0.5));
                            }
                            final double pos0 = nearestCenterGridCoordinate + filler * i;
                            if (pos0 <= end && vec.size() < slotCount) {
                                vec.add(Math.floor(pos0 + 0.5));
                            }
                            // When both sides have left the range nothing more can fit, which ends
                            // the loop even if fewer positions than requested were found.
                            if (pos1 < start && end < pos0) {
                                break;
                            }
                        }
                        if (s != null) {
                            break gridPlacement;
                        }
                    }
                    // place the positions from the start of the range
                    final double filler = slotCount == 1 ? minimumSpace : (minimumSpace * Math.max(1.0, Math.floor(((double) (slotsOnThisSide - 1)) / (slotCount - 1))));
                    for (double pos = gridStart; vec.size() < slotCount && pos <= gridEnd; pos += filler) {
                        vec.add(Math.floor(pos + 0.5));
                        if (s == null) {
                            break;
                        }
                    }
                }
                if (s != null) {
                    return vec;
                }
            }
            // Without the grid, the range ends are passed through the support class before
            // positions are computed.
            final double rounded_start = BusRouterSupport.e(start);
            final double rounded_end = BusRouterSupport.f(end);
            if (centerPortCandidates) {
                final double centerPoint = 0.5 * (rounded_start + rounded_end);

                // place alternately to the left and right from the center:
                vec.add(BusRouterSupport.d(centerPoint));
                // Example: a range of 60 with 3 slots gives a step of 20, or the minimum edge
                // distance if that is larger; positions are the middle, then the middle plus and
                // minus 20, while the offset stays within half the range.
                final double filler = Math.max(Math.floor((rounded_end - rounded_start) / (slotCount)), router.getMinimumDistanceToEdge());

                final double highestPotentialPosition = 0.5 * (rounded_end - rounded_start);
                // spread outwards
                for (double pos = filler; (vec.size() < slotCount && pos <= highestPotentialPosition); pos += filler) {
                    vec.add(BusRouterSupport.d(centerPoint + pos));
                    if (vec.size() < slotCount) {
                        vec.add(BusRouterSupport.d(centerPoint - pos));
                    }
                    if (s == null) {
                        break;
                    }
                }
                if (s != null) {
                    return vec;
                }
            }
            // The step splits the range into slotCount minus one gaps and is at least the minimum
            // edge distance; half of the leftover length goes before the first position so the row
            // sits centered. Example: range 60 and 4 slots give a step of floor(60 / 3) = 20 and a
            // leftover of 60 % 20 = 0 before d is applied.
            final double filler = slotCount == 1 ? router.getMinimumDistanceToEdge() : Math.max(Math.floor((rounded_end - rounded_start) / (slotCount - 1)), router.getMinimumDistanceToEdge());
            final double csDisp = BusRouterSupport.d((rounded_end - rounded_start) % filler);
            for (double pos = rounded_start + 0.5 * csDisp; pos <= rounded_end; pos += filler) {
                if (s == null) {
                    return vec;
                }
                vec.add(BusRouterSupport.d(pos));
            }
            return vec;
        }

        /**
         * Counts the available slots in each section between the crossings.
         * @param crossings the crossing coordinates
         * @return the slot count of each section
         */
        int[] distributeSlots(final double crossings[], double start, double end, boolean horizontal) {
            // Splits the side at each crossing, keeping at least the minimum edge distance, never
            // less than 1, on each side of it, and counts the slots of each piece. Example without
            // grid or centering, range 0 to 100, one crossing at 40, distance 5: the pieces 0 to
            // 35 and 45 to 100 give 1 + 7 = 8 and 1 + 11 = 12 slots.
            final double minimumDistance = Math.max(router.getMinimumDistanceToEdge(), 1.0);
            final String s = Scope.b();
            final int[] result = new int[crossings.length + 1];
            double current = start;
            for (int i = 0; i < crossings.length; i++) {
                final double crossingCoordinate = crossings[i];
                result[i] += countSlots(current, crossingCoordinate - minimumDistance, horizontal);
                current = crossingCoordinate + minimumDistance;
                if (s == null) {
                    return result;
                }
            }
            // slots of the last section:
            result[result.length - 1] += countSlots(current, end, horizontal);
            return result;
        }

        /**
         * Counts the number of slots that can be placed between the given coordinates.
         */
        int countSlots(double start, double end, boolean horizontalLine) {
            // A reversed range has no slots, while a range of zero length still has one.
            if (end < start) {
                return 0;
            }

            if (router.isGridRoutingEnabled()) {
                final double[] gridData = gridBounds(start, end, horizontalLine);
                final double minimumSpace = gridData[0];
                final double gridStart = gridData[1];
                final double gridEnd = gridData[2];
                if (gridEnd < gridStart) {
                    return 0;
                }
                if (centerPortCandidates) {
                    // count the slots on both sides of the center grid line
                    final double nearestCenterGridCoordinate = BusRouterSupport.b(0.5 * (start + end),
                            (int) (horizontalLine ? router.router.getGridOrigin().getX() : router.router.getGridOrigin().getY()),
                            router.getGridSpacing(), gridStart, gridEnd);
                    if (Double.isNaN(nearestCenterGridCoordinate)) {
                        return 0;
                    }
                    // Counts the middle grid line plus the whole minimum spacings that fit above
                    // and below it.
                    return 1 + (int) Math.floor((gridEnd - nearestCenterGridCoordinate) / minimumSpace)
                            + (int) Math.floor((nearestCenterGridCoordinate - gridStart) / minimumSpace);
                }
                return 1 + (int) Math.floor((gridEnd - gridStart) / minimumSpace);
            } else {
                if (centerPortCandidates) {
                    // Centered counts are odd: the middle plus the same number of steps each way.
                    // Example: length 35 and distance 5 give 1 + 2 × floor(3.5) = 7, while the
                    // uncentered count is 1 + floor(7) = 8.
                    return 1 + 2 * (int) Math.floor(0.5 * (end - start) / router.getMinimumDistanceToEdge());
                } else {
                    return 1 + (int) Math.floor((end - start) / router.getMinimumDistanceToEdge());
                }
            }
        }

        /**
         * Returns the minimum slot distance on the grid and the range snapped to the grid.
         */
        private double[] gridBounds(final double start, final double end, final boolean horizontal) {
            // Index 0 is the slot step, the minimum edge distance rounded up to whole grid
            // spacings and at least 1; indices 1 and 2 come from BusRouterSupport.b on start with
            // true and on end with false, and callers treat an end below the start as an empty
            // range. Example: spacing 10 with edge distance 5 gives a step of 10, with distance 15
            // a step of 20.
            final int gridCoord = (int) (horizontal ? router.router.getGridOrigin().getX() : router.router.getGridOrigin().getY());

            final double[] gridData = new double[3];
            gridData[0] = Math.max(1.0,
                    Math.ceil((double) router.getMinimumDistanceToEdge() / router.getGridSpacing()) * router.getGridSpacing());
            gridData[1] = BusRouterSupport.b(start, gridCoord, router.getGridSpacing(), true);
            gridData[2] = BusRouterSupport.b(end, gridCoord, router.getGridSpacing(), false);
            return gridData;
        }

    }

    private static IllegalStateException wrapIllegalState(IllegalStateException exc) {
        return exc;
    }

    /**
     * Item for the intersection sweep: it reports the bounding box of one segment and carries the
     * helper node of the fixed edge that segment belongs to.
     */
    private static class SegmentItem implements IPlaneObject {
        private final LineSegment segment;
        private final Node node;

        SegmentItem(final LineSegment segment, final Node node) {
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

    /**
     * Handles pairs of items whose segments meet by linking the helper nodes of two different
     * fixed edges; pairs from the same edge, whose neighboring segments share end points, are
     * skipped. Several crossings of the same two edges add parallel edges, which leave the
     * connected components unchanged.
     */
    private static final class CrossingEdgeConnector implements IntersectionAlgorithm.IIntersectionHandler {
        private final Graph graph;

        public CrossingEdgeConnector(final Graph graph) {
            this.graph = graph;
        }

        @Override
        public final void checkIntersection(final Object item1, final Object item2) {
            final SegmentItem s1 = (SegmentItem) item1;
            final SegmentItem s2 = (SegmentItem) item2;
            if (s1.getNode() != s2.getNode()) {
                graph.createEdge(s1.getNode(), s2.getNode());
            }
        }
    }

    /**
     * Router that replaces non-orthogonal segments of the routed edges by orthogonal corners.
     */
    private static class OrthogonalPathFixer extends u {

        @Override
        public void applyLayout(LayoutGraph graph) {
            // The normal routing runs first; afterwards each edge in the router's scope, all edges
            // or those the affected-edges provider marks, has its diagonal segments straightened.
            super.applyLayout(graph);
            final String s = Scope.b();

            // fix paths:
            final IDataProvider affectedEdges = graph.getDataProvider(getAffectedEdgesDpKey());
            final IEdgeCursor edges = graph.getEdgeCursor();
            while (edges.ok()) {
                final Edge edge = edges.edge();
                if ((byte) getScope().value() == (byte) Scope.ROUTE_ALL_EDGES.value()
                        || (affectedEdges != null && affectedEdges.getBool(edge))) {
                    straightenEdge(graph, edge);
                }
                edges.next();
                if (s == null) {
                    break;
                }
            }
        }

        /**
         * Compares exactly, without EPSILON, so points that differ by any tiny amount in both
         * coordinates count as diagonal.
         */
        private static boolean isAxisAligned(final YPoint a, final YPoint b) {
            return a.getX() == b.getX() || a.getY() == b.getY();
        }

        /**
         * Walks consecutive point pairs; for a diagonal pair the second point is replaced by a
         * corner point, and the next step starts from that replaced point, so one change can carry
         * on along the path. The path is written back only if something changed.
         */
        private static void straightenEdge(final LayoutGraph graph, final Edge edge) {
            final YList p = graph.getPathList(edge);
            final String s = Scope.b();
            boolean changed = false;
            for (ListCell c = p.firstCell(); c.succ() != null; c = c.succ()) {
                final YPoint a = (YPoint) c.getInfo();
                final YPoint b = (YPoint) c.succ().getInfo();
                final boolean aligned = isAxisAligned(a, b);
                if (s == null) {
                    changed = aligned;
                    break;
                }
                if (!aligned) {
                    final YPoint pt = cornerPoint(a, b);
                    p.setInfo(c.succ(), pt);
                    changed = true;
                }
            }

            if (changed) {
                graph.setPath(edge, p);
            }
        }

        private static YPoint cornerPoint(final YPoint a, final YPoint b) {
            // Keeps the longer axis of the step and drops the shorter offset. Example: from (0, 0)
            // to (3, 10) the x difference is smaller, so the point becomes (0, 10) and the segment
            // turns vertical; from (0, 0) to (10, 3) it becomes (10, 0).
            return (Math.abs(a.getX() - b.getX()) < Math.abs(a.getY() - b.getY()))
                    ? new YPoint(a.getX(), b.getY())
                    : new YPoint(b.getX(), a.getY());
        }
    }
}
