/*
 * Picks an orthogonal backbone for a group of nodes by scoring candidate line segments against an
 * existing layout. choose runs the inherited pass super.c over the nodes once, or twice when
 * either crossing penalty is positive, wraps each resulting entry in a PlaneObject and hands the
 * lists to bestPlaneCost. bestPlaneCost tries single segments, then intersecting pairs, then
 * triples around a shared segment, all scored by evaluateCost. That score charges short segments,
 * crossings with existing edge segments and the distance from the nodes to the candidates.
 * chooseConnectedBackbone is a separate path over plain LineSegment lists that keeps the longest
 * segment together with up to two orthogonal segments that intersect it.
 */
package com.syvoto.yfiles.layout.router;

import com.syvoto.yfiles.algorithms.Edge;
import com.syvoto.yfiles.algorithms.Graph;
import com.syvoto.yfiles.algorithms.IDataProvider;
import com.syvoto.yfiles.algorithms.IEdgeCursor;
import com.syvoto.yfiles.algorithms.IEdgeMap;
import com.syvoto.yfiles.algorithms.ILineSegmentCursor;
import com.syvoto.yfiles.algorithms.INodeCursor;
import com.syvoto.yfiles.algorithms.INodeMap;
import com.syvoto.yfiles.algorithms.IPlaneObject;
import com.syvoto.yfiles.algorithms.IntersectionAlgorithm;
import com.syvoto.yfiles.algorithms.LineSegment;
import com.syvoto.yfiles.algorithms.Node;
import com.syvoto.yfiles.algorithms.NodeList;
import com.syvoto.yfiles.algorithms.Rectangle2D;
import com.syvoto.yfiles.algorithms.YList;
import com.syvoto.yfiles.algorithms.YPoint;
import com.syvoto.yfiles.algorithms.YPointPath;
import com.syvoto.yfiles.algorithms.YRectangle;
import com.syvoto.yfiles.layout.LayoutGraph;
import com.syvoto.yfiles.layout.LayoutGraphUtilities;
import com.syvoto.yfiles.layout.router.polyline.EdgeRouter;
import com.syvoto.yfiles.layout.router.polyline.Grid;
import com.syvoto.yfiles.layout.router.polyline.PenaltySettings;
import com.syvoto.yfiles.utils.Internal;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * A backbone generator that chooses an orthogonal backbone path from an existing layout.
 */
@Deprecated
@Internal
public class BackboneChooserEdgeRouter extends k {
    /**
     * Supplies the grid and the minimum node-to-edge distance returned by the overrides below.
     */
    private final EdgeRouter router;

    /**
     * Fixed charge added to the cost of every candidate whose length value falls below b(), on top
     * of the shortfall itself.
     */
    private static final double MARGIN = 5.0;
    /**
     * Entries whose f() value is below this are rebuilt by shiftEntries as segments exactly this
     * long.
     */
    private static final double SHIFT_DISTANCE = 4.0;

    /**
     * Stored only so that h() can return it.
     */
    private final double threshold;

    /**
     * Captured once in the constructor from the router's grid, or null when the router has no
     * grid.
     */
    private final YPoint gridOrigin;
    private final double gridSpacing;

    /**
     * Creates a new instance.
     * @param router The edge router whose grid and node-to-edge distance are used.
     * @param minLength Minimum length of backbone segments.
     * @param maxSegments Maximum number of segments in results.
     * @param threshold Threshold value reported to the backbone generation.
     */
    public BackboneChooserEdgeRouter(
            EdgeRouter router,
            double minLength,
            int maxSegments,
            double threshold) {
        // The grid values are read here once, so later changes to the router's grid reach f() but
        // not e() or d().
        this.router = router;
        this.threshold = threshold;
        b(minLength);
        b(maxSegments);

        // Cached grid.
        final Grid grid = router.getGrid();
        // Without a grid the origin stays null and the spacing is 0.
        if (grid != null) {
            gridOrigin = new YPoint(grid.getOriginX(), grid.getOriginY());
            gridSpacing = grid.getSpacing();
        }
        else {
            gridOrigin = null;
            gridSpacing = 0;
        }
    }

    @Override
    YPoint e() {
        return gridOrigin;
    }

    @Override
    boolean f() {
        // Asks the router for its grid on every call instead of using the cached fields.
        return router.getGrid() != null;
    }

    @Override
    double d() {
        return gridSpacing;
    }

    @Override
    double c() {
        // Read from the router on each call, so it follows changes made to the router after
        // construction.
        return router.getMinimumNodeToEdgeDistance();
    }

    @Override
    double h() {
        return threshold;
    }

    /**
     * Removes the node returned by each entry's e() from g. The contains check skips nodes that
     * are already gone, because shiftEntries may have removed them earlier.
     */
    private static void removeNodes(final List<Object> entries, final LayoutGraph g) {
        for (Object o : entries) {
            eb bse = (eb)o;
            Node n = bse.e();
            if (n != null && g.contains(n)) {
                g.removeNode(n);
            }
        }
    }

	/**
     * Removes auxiliary nodes and attempts to choose a good path for the backbone.
     * @param graph The graph to use.
     * @param eIter The cursor over the nodes to consider.
     * @param settings Penalty settings for edge routing.
     */
    public List<Object> choose(final LayoutGraph graph,
                               final INodeCursor eIter, final PenaltySettings settings) {
        // Crossings only matter when at least one crossing penalty is positive. Otherwise the
        // second pass and crossing counting are skipped.
        final boolean usePenalties = settings.getEdgeCrossingPenalty() > 0
                || settings.getAdjacentEdgeCrossingPenalty() > 0;

        // The value of i() is kept so it can be passed to b again after each super.c pass and used
        // as the segment limit when scoring.
        int maxSegs = i();

        setMaxSegmentsPlusTwo(maxSegs);

        b(true);
        // The same cursor is traversed several times: by each super.c pass and by every
        // evaluateCost call. So it is rewound before each use.
        eIter.toFirst();
        List<Object> entries = super.c(graph, eIter);
        // The order matters: shiftEntries may replace entries and remove their nodes, removeNodes
        // then clears the nodes of whatever entries remain, and only then are the plane objects
        // built.
        shiftEntries(entries, graph);
        removeNodes(entries, graph);
        final YList pHorizontal = toPlaneObjects(entries);

        // Only pHorizontal is scored on this path. Its crossing counts stay 0 because TouchCounter
        // never runs.
        if (!usePenalties) {
            // Good until here, don't need to take into account any adjacent routings.
            b(maxSegs);
            final YList pAll = new YList();
            bestPlaneCost(pAll, pHorizontal, maxSegs, eIter, graph, settings);

            return pAll;
        }

        // Second pass with b(false), giving the list stored in pVertical.
        eIter.toFirst();
        b(false);
        entries = super.c(graph, eIter);
        shiftEntries(entries, graph);
        removeNodes(entries, graph);

        b(maxSegs);

        final YList pAll = new YList();
        final YList pVertical = toPlaneObjects(entries);
        pAll.addAll(pVertical);
        pAll.addAll(pHorizontal);

        // Find adjacent crossings.
        for (IEdgeCursor ec = graph.getEdgeCursor(); ec.ok(); ec.next()) {
            final Edge edge = ec.edge();
            final YPointPath path = graph.getPath(edge);
            for (ILineSegmentCursor sc = path.lineSegments(); sc.ok(); sc.next()) {
                final LineSegment ls = sc.lineSegment();
                if (ls.isHorizontal() || ls.isVertical()) {
                    final PlaneObject po = new PlaneObject(ls);
                    pAll.add(po);
                }
            }
        }
        // TouchCounter only counts pairs in which at least one object has no entry. So the
        // candidates' crossings count contacts with existing edge segments, not with each other.
        IntersectionAlgorithm.intersect(pAll, new TouchCounter());

        final YList candidate1 = new YList();
        final double v1 = bestPlaneCost(candidate1, pVertical, maxSegs, eIter, graph, settings);
        final YList candidate2 = new YList();
        final double v2 = bestPlaneCost(candidate2, pHorizontal, maxSegs, eIter, graph, settings);
        // Returns the list with the lower cost. On a tie, candidate1 (from pVertical) wins.
        return v1 > v2 ? candidate2 : candidate1;
    }

    // Allows two more segments while the channels are routed.
    private void setMaxSegmentsPlusTwo(final int maxSegs) {
        b(maxSegs + 2);
    }

    /**
     * Post-processes results, avoids degenerated paths.
     */
    private static void shiftEntries(List<Object> entries, LayoutGraph g) {
        // Indexed loop because entries.set replaces the item in place.
        for (int i = 0; i < entries.size(); i++) {
            final eb entry = (eb)entries.get(i);
            // Only entries whose f() value is below SHIFT_DISTANCE are rebuilt. All others are
            // left as they are.
            if (entry.f() < SHIFT_DISTANCE) {
                final bb bns = entry.h();
                final YPoint v1 = bns.f();
                final YPoint v2 = bns.g();

                final YPoint v3, v4;
                // With a positive f() the new segment starts at the point with the smaller
                // coordinate and extends SHIFT_DISTANCE. For example, with g() true, v1=(10,5) and
                // v2=(12,5), the segment becomes (10,5) to (14,5). With v1=(12,5) and v2=(10,5) it
                // becomes (14,5) to (10,5).
                if (entry.f() > 0) {
                    if (entry.g()) {
                        v3 = v1.getX() < v2.getX() ? v1 : new YPoint(
                                v2.getX() + SHIFT_DISTANCE, v1.getY());
                        v4 = v1.getX() < v2.getX() ? new YPoint(
                                v1.getX() + SHIFT_DISTANCE, v2.getY()) : v2;
                    } else {
                        v3 = v1.getY() < v2.getY() ? v1 : new YPoint(
                                v1.getX(), v2.getY() + SHIFT_DISTANCE);
                        v4 = v1.getY() < v2.getY() ? new YPoint(
                                v2.getX(), v1.getY() + SHIFT_DISTANCE) : v2;
                    }
                }
                else {
                    // When f() is zero or negative, the segment runs from v1 to a point
                    // SHIFT_DISTANCE to its right. For example, (3,7) gives (3,7) to (7,7).
                    v3 = v1;
                    v4 = new YPoint(v1.getX() + SHIFT_DISTANCE, v1.getY());
                }

                // The replacement keeps entry.b() and passes null as its third argument. The old
                // entry's node is removed from the graph right after.
                entries.set(i, new eb(
                        new bb(v3, v4), entry.b(), null));
                if (entry.e() != null && g.contains(entry.e())) {
                    g.removeNode(entry.e());
                }
            }
        }
    }

    /**
     * Returns the cost for the best plane object that was added to fittingFragments.
     */
    private double bestPlaneCost(final List<Object> fittingFragments,
                                 final YList planes,
                                 final int maxSegs,
                                 final INodeCursor eIter,
                                 final LayoutGraph graph,
                                 final PenaltySettings settings) {
        // Fails fast with an IllegalStateException if the list is empty, so best can never stay at
        // Double.MAX_VALUE.
        if (planes.isEmpty()) {
            throw new IllegalStateException("Plane backbone objects list is empty.");
        }

        // The width plus height of the whole graph's bounding box normalises the distance term in
        // evaluateCost.
        final Rectangle2D bounds = LayoutGraphUtilities.getBoundingBox(graph, graph.getNodeCursor());
        final double boundsSpan = bounds.getWidth() + bounds.getHeight();
        double best = Double.MAX_VALUE;

        // First stage: each single plane object. fittingFragments is replaced whenever a strictly
        // lower cost appears, so the earliest of equal costs is kept.
        for (Iterator it = planes.iterator(); it.hasNext();) {
            final PlaneObject po = (PlaneObject)it.next();
            final double c = singleObjectCost(po, eIter, graph, settings, boundsSpan);
            if (c < best) {
                fittingFragments.clear();
                fittingFragments.add(po.segment);
                best = c;
            }
        }
        // A limit of 1 stops here. Any value other than 1 or 2, including 0 or negatives, goes on
        // to the triple stage.
        if (maxSegs == 1) {
            return best;
        }

        // An auxiliary graph gets one node per plane object. Each object's node field is
        // overwritten here, so the field only holds for the current call.
        final Graph g = new Graph();
        final INodeMap o2n = g.createNodeMap();
        for (Iterator it = planes.iterator(); it.hasNext();) {
            final PlaneObject po = (PlaneObject)it.next();
            po.node = g.createNode();
            o2n.set(po.node, po);
        }
        // GraphBuildingHandler adds one edge for each pair reported by
        // IntersectionAlgorithm.intersect, so edges mark candidate pairs that can form a
        // two-segment path.
        IntersectionAlgorithm.intersect(planes, new GraphBuildingHandler(g));

        for (IEdgeCursor ec = g.getEdgeCursor(); ec.ok(); ec.next()) {
            final Edge edge = ec.edge();
            final PlaneObject from = (PlaneObject) o2n.get(edge.source());
            final PlaneObject to = (PlaneObject) o2n.get(edge.target());
            // Second stage: each connected pair is scored as a whole and competes with the best
            // single object found so far.
            final double w = pairCost(from, to, eIter, graph, settings, boundsSpan);
            if (w < best) {
                fittingFragments.clear();
                fittingFragments.add(from.segment);
                fittingFragments.add(to.segment);
                best = w;
            }
        }
        if (maxSegs == 2) {
            g.disposeNodeMap(o2n);
            return best;
        }

        // Third stage: a node with at least two neighbours is the middle of a three-segment path.
        // Every unordered pair of its neighbours is tried as the two ends.
        for (INodeCursor nc = g.getNodeCursor(); nc.ok(); nc.next()) {
            final Node node = nc.node();
            if (node.degree() < 2) {
                continue;
            }
            final PlaneObject pC = (PlaneObject) o2n.get(node);
            final Node[] neighbors = new NodeList(node.getNeighborCursor()).toNodeArray();
            for (int i = 0; i < neighbors.length - 1; i++) {
                final PlaneObject pA = (PlaneObject) o2n.get(neighbors[i]);
                for (int j = i + 1; j < neighbors.length; j++) {
                    final ArrayList placeObjWithPath = new ArrayList();
                    placeObjWithPath.add(pC);
                    placeObjWithPath.add(pA);
                    placeObjWithPath.add(o2n.get(neighbors[j]));
                    // The triple's cost sums the short-length charges and crossings of all three
                    // objects, and measures each node against the nearest of the three boxes.
                    final double w = evaluateCost(placeObjWithPath, eIter, graph, settings, boundsSpan);
                    if (w < best) {
                        fittingFragments.clear();
                        for (Iterator it = placeObjWithPath.iterator(); it.hasNext();) {
                            final PlaneObject po = (PlaneObject)it.next();
                            fittingFragments.add(po.segment);
                        }
                        best = w;
                    }
                }
            }
        }

        g.disposeNodeMap(o2n);
        return best;
    }

    /**
     * Wraps all entries to plane objects that can be fed to
     * {@link com.syvoto.yfiles.algorithms.IntersectionAlgorithm}.
     */
    private static YList toPlaneObjects(final List<Object> entries) {
        // Every entry becomes a PlaneObject with an entry set and crossings at 0.
        final YList planes = new YList();
        for (Iterator it = entries.iterator(); it.hasNext();) {
            final eb entry = (eb) it.next();
                planes.add(new PlaneObject(entry));
        }
        return planes;
    }

    private double singleObjectCost(final PlaneObject po,
                                    final INodeCursor eIter,
                                    final LayoutGraph graph,
                                    final PenaltySettings settings,
                                    final double boundsSpan) {
        // Wraps one object in a list so the shared evaluateCost can score it.
        final ArrayList paths = new ArrayList();
        paths.add(po);
        return evaluateCost(paths, eIter, graph, settings, boundsSpan);
    }

    private double pairCost(final PlaneObject po1,
                            final PlaneObject po2,
                            final INodeCursor eIter,
                            final LayoutGraph graph,
                            final PenaltySettings settings,
                            final double boundSpan) {
        final ArrayList paths = new ArrayList();
        paths.add(po1);
        paths.add(po2);
        return evaluateCost(paths, eIter, graph, settings, boundSpan);
    }

    private double evaluateCost(
            final List<Object> planeObjects,
            final INodeCursor eIter,
            final LayoutGraph graph,
            final PenaltySettings settings,
            final double bounds) {
        double cost = 0.0;
        double distance = 0.0;

        // Bounding boxes of the plane objects.
        final ArrayList obstacles = new ArrayList();
        // Crossings are weighted by the smaller of the two penalties. For example, penalties 2 and
        // 1 make 3 crossings add 3.
        final double crossingPenalty = Math.min(settings.getEdgeCrossingPenalty(),
                        settings.getAdjacentEdgeCrossingPenalty());
        for (Iterator it = planeObjects.iterator(); it.hasNext();) {
            final PlaneObject po = (PlaneObject)it.next();
            // Each object here must come from an entry, which holds for the lists built by
            // toPlaneObjects. Objects made from edge segments have no entry.
            final double len = po.entry.f();

            // A backbone path should not use useless auxiliary segments.
            if (len < b()) {
                // For example, if b() returns 20 and len is 12, the charge is 5 + 20 - 12 = 13.
                cost += MARGIN + b() - len;
            }
            // Crossings are weighted with the smaller crossing penalty.
            cost += po.crossings * crossingPenalty;
            obstacles.add(po.getBoundingBox());
        }

        // For each node under the cursor, takes the Manhattan distance from its box to the nearest
        // candidate's box and adds it to distance.
        for (eIter.toFirst(); eIter.ok(); eIter.next()) {
            final YRectangle box = graph.getBoundingBox(eIter.node());
            double d = Double.MAX_VALUE;
            for (Iterator it2 = obstacles.iterator(); it2.hasNext();) {
                d = Math.min(d, box.getManhattanDistance((YRectangle) it2.next()));
            }
            distance += d;
        }
        // For example, a summed distance of 50 over a span of 500, with an edge length penalty of
        // 2, adds 0.2.
        cost += distance / bounds * settings.getEdgeLengthPenalty();
        return cost;
    }

    /**
     * Chooses a backbone of up to the maximum number of segments, that is, an orthogonally
     * attached set of neighbored {@link com.syvoto.yfiles.algorithms.LineSegment}s.
     *
     * @param backbones Candidate segments.
     * @return The requested backbone.
     */
    public List<Object> chooseConnectedBackbone(final List<Object>[] backbones) {
        // A value of 1 or less returns only the single longest segment, because no graph nodes are
        // created below.
        final int numSegs = i();

        final Graph g = new Graph();
        final INodeMap o2n = g.createNodeMap();
        double bestLength = -1;
        LineSegment best = null;

        // Segments shorter than b() still compete as the longest single segment but never enter
        // the intersection graph.
        final YList segments = new YList();
        for (int i = 0; i < backbones.length; i++) {
            for (Iterator it = backbones[i].iterator(); it.hasNext();) {
                final LineSegment s = (LineSegment) it.next();
                final double len = s.length();

                // Keep track of the best (longest) input.
                if (len > bestLength) {
                    bestLength = len;
                    best = s;
                }

                if (numSegs > 1 && len >= b()) {
                    // Building node/edge structure.
                    final Node n = g.createNode();
                    o2n.set(n, s);
                    segments.add(new BackboneSegment(s, n));
                }
            }
        }

        final YList result = new YList();
        // If no segment qualified, the single longest is returned. If every input list is empty,
        // that is a single null.
        if (g.isEmpty() || numSegs == 1) {
            result.add(best);
            g.disposeNodeMap(o2n);
            return result;
        }

        final IEdgeMap weight = g.createEdgeMap();
        // Each intersecting pair of orthogonal segments becomes an edge weighted by their summed
        // lengths.
        IntersectionAlgorithm.intersect(segments, new EdgeCreatingHandler(g, weight));
        final int numEdges = g.edgeCount();
        // Without any orthogonal intersection there is no connected backbone, so the longest
        // single segment is the result.
        if (numEdges == 0) {
            result.add(best);
            g.disposeNodeMap(o2n);
            g.disposeEdgeMap(weight);
            return result;
        }

        double resultLength = 0.0;
        // Each node is tried as the middle segment. Its heaviest edge picks the second segment,
        // and when more than two are allowed, its next heaviest edge picks the third. Both extra
        // segments intersect the middle one. For example, lengths 30, 20 and 10 give a total of
        // 60.
        for (INodeCursor nc = g.getNodeCursor(); nc.ok(); nc.next()) {
            final Node n = nc.node();
            final LineSegment bs = (LineSegment) o2n.get(n);

            final YList chosen = new YList();
            chosen.add(bs);
            double backboneLength = bs.length();

            // Choose second
            Edge e1 = findHeaviestEdge(n, null, weight);
            if (e1 != null) {
                final LineSegment bs2 = (LineSegment) o2n.get(e1.opposite(n));
                backboneLength += bs2.length();
                chosen.add(bs2);

                if (numSegs > 2) {
                    Edge e2 = findHeaviestEdge(n, e1, weight);
                    if (e2 != null) {
                        final LineSegment bs3 = (LineSegment) o2n.get(e2.opposite(n));
                        backboneLength += bs3.length();

                        chosen.add(bs3);
                    }
                }
            }

            // Only a strictly longer total replaces the result, so the first of equal totals is
            // kept.
            if (backboneLength > resultLength) {
                resultLength = backboneLength;
                result.clear();
                result.splice(chosen);
            }
        }

        g.disposeNodeMap(o2n);
        g.disposeEdgeMap(weight);
        return result;
    }

    /**
     * Returns the incident edge with the largest weight other than prev, or null if there is none.
     * Weights are summed lengths, so they are never below the starting -1, and the first of equal
     * weights wins.
     */
    private static Edge findHeaviestEdge(final Node n, final Edge prev, final IDataProvider weight) {
        Edge e1 = null;
        double w1 = -1;
        for (IEdgeCursor ec = n.getEdgeCursor(); ec.ok(); ec.next()) {
            final Edge e = ec.edge();
            if (e == prev) {
                continue;
            }

            final double w = weight.getDouble(e);
            if (w > w1) {
                e1 = e;
                w1 = w;
            }
        }

        return e1;
    }

    /**
     * Adapts a candidate entry, or an existing edge segment when entry is null, for
     * IntersectionAlgorithm. crossings is filled by TouchCounter, and node is set by
     * bestPlaneCost.
     */
    private static class PlaneObject implements IPlaneObject {
        final eb entry;
        final LineSegment segment;
        int crossings;
        Node node;

        PlaneObject(final eb entry) {
            this.entry = entry;
            bb bns = entry.h();
            segment = new LineSegment(bns.f(), bns.g());
        }

        PlaneObject(final LineSegment segment) {
            this.segment = segment;
            entry = null;
        }

        boolean hasEntry() {
            return entry != null;
        }

        public YRectangle getBoundingBox() {
            return segment.getBoundingBox();
        }
    }

    private static class GraphBuildingHandler implements IntersectionAlgorithm.IIntersectionHandler {
        private final Graph graph;

        GraphBuildingHandler(final Graph g) {
            this.graph = g;
        }

        public void checkIntersection(Object obj1, Object obj2) {
            PlaneObject po1 = (PlaneObject) obj1;
            PlaneObject po2 = (PlaneObject) obj2;
            // Only one edge is kept per pair of objects, even if the pair is reported more than
            // once.
            if (po1.node.getEdge(po2.node) == null) {
                graph.createEdge(po1.node, po2.node);
            }
        }
    }

    /**
     * Adds crossing counters to plane projections.
     */
    private static class TouchCounter implements IntersectionAlgorithm.IIntersectionHandler {
        public void checkIntersection(Object o1, Object o2) {
            final PlaneObject po1 = (PlaneObject) o1;
            final PlaneObject po2 = (PlaneObject) o2;
            if (!po1.hasEntry() || !po2.hasEntry()) {
                po1.crossings++;
                po2.crossings++;
            }
        }
    }

    /**
     * A simple helper class that offers some indicators during intersection.
     */
    private static class BackboneSegment implements IPlaneObject {
        /**
         * Caches the segment's length and its graph node for EdgeCreatingHandler.
         */
        private final LineSegment segment;
        private final double length;
        private final Node node;

        BackboneSegment(final LineSegment segment, final Node node) {
            this.segment = segment;
            this.length = segment.length();
            this.node = node;
        }

        double getLength() {
            return length;
        }

        Node getNode() {
            return node;
        }

        boolean isVertical() {
            return segment.isVertical();
        }

        public YRectangle getBoundingBox() {
            return segment.getBoundingBox();
        }
    }

    private static final class EdgeCreatingHandler implements IntersectionAlgorithm.IIntersectionHandler {
        private final Graph graph;
        private final IEdgeMap lengthMap;

        public EdgeCreatingHandler(Graph graph, IEdgeMap weight) {
            this.graph = graph;
            this.lengthMap = weight;
        }

        public final void checkIntersection(Object o1, Object o2) {
            final BackboneSegment bs1 = (BackboneSegment) o1;
            final BackboneSegment bs2 = (BackboneSegment) o2;

            // Parallel segments, both vertical or both not, are skipped. Only orthogonal pairs can
            // join a backbone.
            if (bs1.isVertical() == bs2.isVertical()) {
                // Only orthogonal.
                return;
            }
            if (bs1.getNode().getEdge(bs2.getNode()) == null) {
                final Edge e = graph.createEdge(bs1.getNode(), bs2.getNode());
                // The weight is the combined length of both segments, which findHeaviestEdge later
                // maximises.
                lengthMap.setDouble(e, bs1.getLength() + bs2.getLength());
            }
        }
    }
}
