/*
 * Coordinates the path search for edges that share a source node and a key, but only while a flag
 * read from the configuration is set. At initialization, edges are collected into _d groups held
 * in the edge map se, and each grouped edge's layout descriptor is wrapped in _b so that all
 * members share one minimum first segment length. For each edge search, the group's recorded
 * entrances are offered as extra start entrances, and other start entrances can carry the invalid
 * grouping penalty. After each grouped edge is routed, its path entrances are recorded in the
 * group, and differing intervals get shifted copies tracked in ve and we. When a batch of edges is
 * finished, copies are swapped back in paths, intervals are copied over, and paths that share a
 * first entrance go through SegmentLine splitting.
 */
package com.syvoto.yfiles.layout.router.polyline;

import com.syvoto.yfiles.algorithms.Edge;
import com.syvoto.yfiles.algorithms.GraphObject;
import com.syvoto.yfiles.algorithms.IEdgeCursor;
import com.syvoto.yfiles.algorithms.IEdgeMap;
import com.syvoto.yfiles.algorithms.Maps;
import com.syvoto.yfiles.algorithms.Node;
import com.syvoto.yfiles.algorithms.SimpleList;
import com.syvoto.yfiles.algorithms.YList;
import com.syvoto.yfiles.layout.CurveConnectionStyle;
import com.syvoto.yfiles.layout.LayoutGraph;
import com.syvoto.yfiles.layout.router.MonotonicPathRestriction;
import com.syvoto.yfiles.layout.router.RoutingPolicy;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

import javax.annotation.Nonnull;

/**
 * Hooks run in this order: initialize, initializeEdges, then initializeCurrentEdge and
 * finalizeCurrentEdge for each edge, then finalizeEdges and cleanUp. While te is false, each hook
 * does only its super work, if any.
 */
class wb extends PathSearchExtension {
    // shifted copies of entrances mapped to the entrances they replace
    private final HashMap ve = new HashMap();
    // paths mapped to their entrances that have shifted copies
    private final HashMap we = new HashMap();
    /**
     * Group of the edge now being searched; null when that edge has no group.
     */
    private _d xe;
    /**
     * Group of the previously searched edge; a change between it and xe clears ve and we.
     */
    private _d ue;
    /**
     * Grouping switch set once per run in initialize; se and every group exist only when it is
     * true.
     */
    private boolean te;
    /**
     * Maps each grouped edge to its _d; ungrouped edges map to null.
     */
    private IEdgeMap se;

    public wb() {
    }

    @Override
    protected void initialize(PathSearchConfiguration configuration) {
        super.initialize(configuration);
        // Read once here, so later changes to the configuration do not reach this run.
        this.te = configuration.b().h();
        if(this.te) {
            this.se = Maps.createHashedEdgeMap();
            // The map is created before i() runs, because i() fills it and the _b constructor
            // reads it.
            this.i();
        }

    }

    @Override
    protected void cleanUp() {
        if(this.te) {
            // Clears the entrance maps before the group references are dropped, so no copies
            // outlive the run.
            this.h();
            this.se = null;
            this.ue = null;
            this.xe = null;
        }

        super.cleanUp();
    }

    // groups edges by source node and bundle key and wraps their layout descriptors
    private void i() {
        LayoutGraph graph = this.getConfiguration().getGraph();
        GraphObject[] guard = PathSearchExtension.getMarks();
        // Each group is stored as both key and value, so a freshly built probe equal to a stored
        // group can be swapped for the stored instance. For example, two edges from node A with
        // key K: the first stores group G, the second builds an equal probe, gets G back, and both
        // edges land in G.b.
        HashMap partitionToEdgeGroup = new HashMap();
        x routeContext = this.getConfiguration().b();
        IEdgeCursor ec = graph.getEdgeCursor();

        // First pass fills every group and se; the cursor is reset at the end so the second pass
        // can walk all edges again.
        while(true) {
            if(ec.ok()) {
                Edge edge = ec.edge();
                ec bundle = routeContext.d(edge);
                if(guard != null) {
                    break;
                }

                // Edges whose value is null, or whose g() is true, stay ungrouped and keep their
                // own descriptor.
                if(bundle != null && !bundle.g()) {
                    // The third argument is false for every group built here, so groups differ
                    // only by source node and key.
                    _d group = new _d(edge.source(), bundle.b(), false);
                    if(partitionToEdgeGroup.containsKey(group)) {
                        group = (_d)partitionToEdgeGroup.get(group);
                        if(guard != null) {
                            partitionToEdgeGroup.put(group, group);
                        }
                    } else {
                        partitionToEdgeGroup.put(group, group);
                    }

                    group.b.add(edge);
                    this.se.set(edge, group);
                }

                ec.next();
                if(guard == null) {
                    continue;
                }
            }

            ec = graph.getEdgeCursor();
            break;
        }

        // Second pass runs only after all groups are complete, because each _b constructor looks
        // up its group in se.
        while(ec.ok()) {
            Edge edge = ec.edge();
            EdgeLayoutDescriptor descriptor = this.getConfiguration().getEdgeRouter().getEdgeLayoutDescriptor(edge);
            if(this.se.get(edge) != null) {
                routeContext.c(edge, new _b(this, descriptor, edge));
            }

            ec.next();
            if(guard != null) {
                break;
            }
        }
    }

    @Override
    protected void initializeEdges(PathSearchContext context) {
        GraphObject[] guard = PathSearchExtension.getMarks();
        super.initializeEdges(context);
        if(!this.te) {
            return;
        }

        PathSearchConfiguration configuration = this.getConfiguration();
        LayoutGraph graph = configuration.getGraph();
        if(this.se != null) {
            // The set removes duplicate groups, while the list keeps the order in which the
            // context's edges first reach each group.
            HashSet seenPartitionToEdgeGroup = new HashSet();
            ArrayList edgeGroups = new ArrayList(2);
            IEdgeCursor ec = context.getEdges();

            while(ec.ok()) {
                Edge edge = ec.edge();
                _d group = (_d)this.se.get(edge);
                if(guard != null) {
                    return;
                }

                if(group != null && seenPartitionToEdgeGroup.add(group)) {
                    edgeGroups.add(group);
                }

                ec.next();
                if(guard != null) {
                    break;
                }
            }

            Iterator iterator = edgeGroups.iterator();

            while(iterator.hasNext()) {
                _d group = (_d)iterator.next();
                // h marks a group as prepared, so repeated initializeEdges calls do not recompute
                // its length or add its entrances twice.
                if(!group.h) {
                    // Max starts at 0, so the shared value is never negative. Example: members
                    // with delegate values 10 and 25 give g = 25, and every member's wrapper then
                    // reports 25.
                    double max = 0.0D;

                    for(int i = 0; i < group.b.size(); ++i) {
                        Edge edge = (Edge)group.b.get(i);
                        // The cast depends on i() having wrapped every grouped edge; reading y
                        // gives the delegate's own value, not the shared g.
                        max = Math.max(max, ((_b)configuration.getEdgeRouter().getEdgeLayoutDescriptor(edge)).y.getMinimumFirstSegmentLength());
                    }

                    group.g = max;

                    for(int j = 0; j < group.b.size(); ++j) {
                        Edge edge = (Edge)group.b.get(j);
                        // Only edges that keep their current route seed the group with entrances,
                        // which later become start entrances for the edges still being routed.
                        if(!configuration.getEdgeRouter().isAffected(edge, graph)) {
                            EdgeInfo edgeInfo = context.getPathSearchResult().getEdgeInfo(edge);
                            if(edgeInfo != null && edgeInfo.path != null) {
                                List<CellEntrance> entrances = edgeInfo.path.b();

                                for(int k = 0; k < entrances.size(); ++k) {
                                    CellEntrance entrance = entrances.get(k);
                                    // Entrances whose cell holds the edge's target node are
                                    // skipped; group.c also drops entrances with a null interval
                                    // and duplicates.
                                    if(!this.d(entrance.getCell(), edge.target())) {
                                        group.c(entrance);
                                    }

                                    if(guard != null) {
                                        break;
                                    }
                                }
                            }
                        }

                        if(guard != null) {
                            break;
                        }
                    }

                    group.h = true;
                }

                if(guard != null) {
                    return;
                }
            }
        }
    }

    @Override
    protected void initializeCurrentEdge(PathSearchContext context) {
        super.initializeCurrentEdge(context);
        if(!this.te) {
            return;
        }

        // se is non-null here because te is true, so an ungrouped edge simply yields null.
        this.xe = (_d)this.se.get(context.getCurrentEdge());
        // Clears ve and we whenever the group changes, including changes to or from null.
        // Consecutive edges of one group therefore share their shifted copies.
        if(this.ue == null || !this.ue.equals(this.xe)) {
            this.h();
        }

        this.ue = this.xe;
    }

    private void h() {
        this.ve.clear();
        this.we.clear();
    }

    @Override
    protected void finalizeCurrentEdge(PathSearchContext context) {
        if(!this.te) {
            return;
        }

        // Only grouped edges record their path entrances into a group.
        if(this.xe != null) {
            this.d(context);
        }

    }

    @Override
    protected void finalizeEdges(PathSearchContext context) {
        if(!this.te) {
            return;
        }

        // Order matters: i() restores entrances in paths, j() copies intervals using ve, and only
        // then does the splitting pass read the paths.
        List groups = this.c(context);
        this.i(groups);
        this.j(groups);
        this.c(context, groups);
    }

    /**
     * Distinct groups of the context's edges, in the order their edges appear; ungrouped edges add
     * nothing.
     */
    private List<Object> c(PathSearchContext context) {
        Collection seenGroups = new HashSet();
        GraphObject[] guard = PathSearchExtension.getMarks();
        ArrayList groups = new ArrayList(2);
        IEdgeCursor ec = context.getEdges();

        while(ec.ok()) {
            Edge edge = ec.edge();
            if(this.se != null && this.se.get(edge) != null && seenGroups.add(this.se.get(edge))) {
                groups.add(this.se.get(edge));
            }

            ec.next();
            if(guard != null) {
                break;
            }
        }

        return groups;
    }

    private void i(List<Object> groups) {
        GraphObject[] guard = PathSearchExtension.getMarks();

        for(Object item : groups) {
            _d group = (_d)item;

            for(int i = 0; i < group.b.size(); ++i) {
                Edge edge = (Edge)group.b.get(i);
                Path path = this.getContext().getPathSearch().getFinalizedPath(edge);
                // we lists, per path, entrances that are keys of ve; each one is replaced in the
                // path by the entrance ve maps it to.
                if(path != null && this.we.containsKey(path)) {
                    Iterator iterator = ((List)this.we.get(path)).iterator();

                    while(iterator.hasNext()) {
                        CellEntrance entrance = (CellEntrance)iterator.next();
                        CellEntrance shifted = (CellEntrance)this.ve.get(entrance);
                        int position = path.positionOf(entrance);
                        path.setEntrance(position, shifted);
                        // When a successor exists, its predecessor link is redirected to the
                        // replacement, so the path's chain of previous entrances stays consistent.
                        if(path.length() > position + 1) {
                            path.getEntrance(position + 1).setPreviousEntrance(shifted);
                        }

                        if(guard != null) {
                            break;
                        }
                    }
                }

                if(guard != null) {
                    return;
                }
            }
        }
    }

    private void j(List<Object> groups) {
        GraphObject[] guard = PathSearchExtension.getMarks();
        Iterator iterator = groups.iterator();

        while(iterator.hasNext()) {
            // e holds the group's entrances in insertion order; only those that are keys of ve are
            // touched.
            List entrances = ((_d)iterator.next()).e;
            if(!entrances.isEmpty()) {
                Iterator entranceIterator = entrances.iterator();

                while(entranceIterator.hasNext()) {
                    CellEntrance entrance = (CellEntrance)entranceIterator.next();
                    // The entrance's interval is written onto the entrance ve maps it to, so that
                    // entrance takes on the interval recorded in the group.
                    if(this.ve.containsKey(entrance)) {
                        ((CellEntrance)this.ve.get(entrance)).setEnterInterval(entrance.getEnterInterval());
                    }

                    if(guard != null) {
                        break;
                    }
                }
            }

            if(guard != null) {
                return;
            }
        }
    }

    private void c(PathSearchContext context, List<Object> groups) {
        Grid grid = this.getConfiguration().getEdgeRouter().getGrid();
        GraphObject[] guard = PathSearchExtension.getMarks();
        Iterator iterator = groups.iterator();

        while(iterator.hasNext()) {
            _d group = (_d)iterator.next();
            // Pairs each member edge with its path; the finalized path is preferred, and the
            // stored result path is the fallback. Edges with neither are left out.
            ArrayList edgePaths = new ArrayList(group.b.size());

            for(int i = 0; i < group.b.size(); ++i) {
                Edge edge = (Edge)group.b.get(i);
                Path routedPath = context.getPathSearch().getFinalizedPath(edge);
                if(guard != null) {
                    break;
                }

                if(routedPath == null) {
                    routedPath = context.getPathSearchResult().getPath(edge);
                }

                if(routedPath != null) {
                    edgePaths.add(new _c(this, edge, routedPath));
                }
            }

            // Each round takes the first remaining path's first entrance and matches every path
            // that starts the same way. The first path always matches, so each round removes at
            // least one path and the loop ends.
            while(!edgePaths.isEmpty()) {
                CellEntrance firstEntrance = null;
                ArrayList infos = new ArrayList(edgePaths.size());
                ArrayList matched = new ArrayList(edgePaths.size());

                for(int i = 0; i < edgePaths.size(); ++i) {
                    _c edgePath = (_c)edgePaths.get(i);
                    CellEntrance entrance = edgePath.d.getEntrance(0);
                    if(firstEntrance == null) {
                        firstEntrance = entrance;
                        matched.add(edgePath);
                        infos.add(context.getPathSearchResult().getEdgeInfo(edgePath.c));
                    } else if(firstEntrance.equals(entrance) || firstEntrance.getCell().equals(entrance.getCell()) && firstEntrance.getEnterDirection() == entrance.getEnterDirection() && (firstEntrance.getEnterDirection() == null || firstEntrance.getEnterInterval().hasSameRange(entrance.getEnterInterval()))) {
                        infos.add(context.getPathSearchResult().getEdgeInfo(edgePath.c));
                        matched.add(edgePath);
                    }

                    if(guard != null) {
                        break;
                    }
                }

                // A single matching path needs no splitting; two or more have their EdgeInfos
                // passed to a SegmentLine starting at entrance index 0.
                if(infos.size() > 1) {
                    YList splitters = new YList();
                    splitters.add(new SegmentLine(infos, 0, grid));

                    while(!splitters.isEmpty()) {
                        // Lines returned by split are put back on the work list and handled in
                        // turn until none remain.
                        YList list = ((SegmentLine)splitters.remove(0)).split();
                        if(list.size() > 0) {
                            splitters.splice(list);
                        }

                        if(guard != null) {
                            break;
                        }
                    }
                }

                if(edgePaths.size() == matched.size()) {
                    edgePaths.clear();
                } else {
                    // _c does not override equals, so removeAll removes exactly the matched pair
                    // objects.
                    edgePaths.removeAll(matched);
                }

                if(guard != null) {
                    break;
                }
            }

            if(guard != null) {
                return;
            }
        }
    }

    @Override
    protected double calculateStartEntranceCost(CellEntrance entrance) {
        // A penalty applies only when the current edge has a group, the request's j() is true, the
        // group already holds entrances, and this entrance is not one of them. Example: with group
        // entrances {E1, E2}, a start at E3 costs the penalty and a start at E1 costs 0.
        if(this.xe != null && this.getContext().getCurrentRequest().j() && !this.xe.e.isEmpty() && !this.xe.c.contains(entrance)) {
            return this.getContext().getCurrentEdgeLayoutDescriptor().getPenaltySettings().getInvalidEdgeGroupingPenalty();
        } else {
            return 0.0D;
        }
    }

    @Override
    protected void appendStartEntrances(List<Object> startEntrances) {
        GraphObject[] guard = PathSearchExtension.getMarks();
        // Group entrances are added only when the request's source data is the current edge's
        // source node.
        if(this.te && this.xe != null && this.getContext().getCurrentRequest().getSource().getData() == this.getContext().getCurrentEdge().source()) {
            Iterator iterator = this.xe.e.iterator();

            while(iterator.hasNext()) {
                CellEntrance entrance = (CellEntrance)iterator.next();
                // Entrances in target cells are skipped unless the same cell is also a source
                // cell.
                if(!this.getContext().isTargetCell(entrance.getCell()) || this.getContext().isSourceCell(entrance.getCell())) {
                    entrance.c(false);
                    startEntrances.add(entrance);
                }

                if(guard != null) {
                    break;
                }
            }
        }

    }

    /**
     * Runs after a grouped edge is routed and records the entrances of its path in the group.
     */
    private void d(PathSearchContext context) {
        GraphObject[] guard = PathSearchExtension.getMarks();
        Path currentPath = context.getPathSearch().getFinalizedPath(context.getCurrentEdge());
        if(currentPath == null) {
            return;
        }

        ArrayList originalEntrances = new ArrayList(currentPath.length());
        HashMap processedEntrances = new HashMap();
        // Fills the list with the entrance each path entrance stands for, leaving out source and
        // target cells, and fills the map from those back to the path entrances.
        this.c(context, originalEntrances, processedEntrances);
        int i = 0;

        while(i < originalEntrances.size()) {
            CellEntrance original = (CellEntrance)originalEntrances.get(i);
            CellEntrance actual = (CellEntrance)processedEntrances.get(original);
            // Looks up the interval the current edge actually uses in that cell, taken from its
            // EdgeCellInfo.
            OrthogonalInterval currentInterval = this.c(context.getCurrentEdge(), currentPath, actual).getEnterInterval();
            // When that interval differs, a copy of the stood-for entrance carries the edge's
            // interval and replaces the path entrance in the group; ve maps the copy back.
            // Example: a recorded interval [0,10] with cell info [2,8] yields a copy with [2,8].
            if(currentInterval != null && !currentInterval.hasSameRange(actual.getEnterInterval())) {
                CellEntrance shifted = new CellEntrance(original);
                shifted.setEnterInterval(currentInterval);
                this.ve.put(shifted, original);
                this.xe.b(actual);
                this.xe.c(shifted);
            } else {
                // With a null or matching interval, the path entrance itself is recorded; group.c
                // ignores it if it is already present.
                this.xe.c(actual);
            }

            ++i;
            if(guard != null) {
                break;
            }
        }

    }

    /**
     * Falls back to searching we for the path entrance whose ve value equals actual, and uses that
     * entrance's cell info; returns null when neither lookup succeeds.
     */
    private EdgeCellInfo c(Edge edge, Path path, CellEntrance actual) {
        EdgeInfo currentEdgeInfo = this.getContext().getPathSearchResult().getEdgeInfo(edge);
        GraphObject[] guard = PathSearchExtension.getMarks();
        EdgeCellInfo currentCellInfo = currentEdgeInfo.getEdgeCellInfo(actual);
        if(currentCellInfo != null) {
            return currentCellInfo;
        }

        for(CellEntrance entrance : (List<CellEntrance>)this.we.get(path)) {
            if(this.ve.get(entrance).equals(actual)) {
                return currentEdgeInfo.getEdgeCellInfo(entrance);
            }

            if(guard != null) {
                break;
            }
        }

        return null;
    }

    private void c(PathSearchContext context, List<Object> processedEntrances, HashMap actualEntrances) {
        GraphObject[] guard = PathSearchExtension.getMarks();
        Path currentPath = context.getPathSearch().getFinalizedPath(context.getCurrentEdge());
        if(currentPath == null) {
            return;
        }

        int i = 0;
        int length = currentPath.length();

        while(i < length) {
            CellEntrance original = currentPath.getEntrance(i);
            // Every entrance of the finalized path, source and target cells included, has its cost
            // reset to 0.
            original.setCosts(0.0D);
            PartitionCell cell = original.getCell();
            if(!context.isSourceCell(cell) && !context.isTargetCell(cell)) {
                // Keys of ve are copies; a path entrance that is one of them resolves to the
                // entrance it stands for, and all other entrances stand for themselves.
                CellEntrance shiftedEntrance = this.ve.containsKey(original)?(CellEntrance)this.ve.get(original):original;
                if(original != shiftedEntrance) {
                    List pathEntrances = (List)this.we.get(currentPath);
                    if(pathEntrances == null) {
                        pathEntrances = new ArrayList(3);
                        this.we.put(currentPath, pathEntrances);
                    }

                    // The copy is noted under its path so i() can later replace it in that path.
                    pathEntrances.add(original);
                }

                actualEntrances.put(shiftedEntrance, original);
                processedEntrances.add(shiftedEntrance);
            }

            ++i;
            if(guard != null) {
                break;
            }
        }

    }

    /**
     * True when the node is in either list that PartitionCell.b or PartitionCell.c returns for the
     * cell; a null list counts as not containing it.
     */
    private boolean d(PartitionCell cell, Node node) {
        List nodes = PartitionCell.b(cell);
        if(nodes != null && nodes.contains(node)) {
            return true;
        } else {
            List portBoundaryNodes = PartitionCell.c(cell);
            return portBoundaryNodes != null && portBoundaryNodes.contains(node);
        }
    }

    /**
     * Holds an edge and its path for the splitting pass; it has no equals override, so comparisons
     * use object identity.
     */
    private static class _c {
        Edge c;
        Path d;
        private final wb b;

        public _c(wb owner, Edge edge, Path path) {
            this.b = owner;
            this.c = edge;
            this.d = path;
        }
    }

    /**
     * Descriptor wrapper: the minimum first segment length reads and writes the group's shared g,
     * so a change made through one member affects all members of the group. Every other property
     * passes through to y.
     */
    private static class _b extends EdgeLayoutDescriptor {
        /**
         * The wrapped descriptor; initializeEdges reads its own first segment length to build the
         * group maximum.
         */
        final EdgeLayoutDescriptor y;
        private final _d x;
        private final wb w;

        _b(wb owner, EdgeLayoutDescriptor delegate, Edge edge) {
            this.w = owner;
            this.y = delegate;
            // The group is looked up at construction time, so se must already hold this edge.
            this.x = (_d)this.w.se.get(edge);
        }

        @Override
        public double getMinimumFirstSegmentLength() {
            return this.x.g;
        }

        @Override
        public void setMinimumFirstSegmentLength(double minimumFirstSegmentLength) {
            // Writes the shared value, which changes what every member of the group reports.
            this.x.g = minimumFirstSegmentLength;
        }

        @Override
        public double getMinimumLastSegmentLength() {
            return this.y.getMinimumLastSegmentLength();
        }

        @Override
        public void setMinimumLastSegmentLength(double minimumLastSegmentLength) {
            this.y.setMinimumLastSegmentLength(minimumLastSegmentLength);
        }

        @Override
        public double getMinimumEdgeToEdgeDistance() {
            return this.y.getMinimumEdgeToEdgeDistance();
        }

        @Override
        public void setMinimumEdgeToEdgeDistance(double minimumEdgeToEdgeDistance) {
            this.y.setMinimumEdgeToEdgeDistance(minimumEdgeToEdgeDistance);
        }

        @Override
        public double getMinimumNodeCornerDistance() {
            return this.y.getMinimumNodeCornerDistance();
        }

        @Override
        public void setMinimumNodeCornerDistance(double minimumNodeCornerDistance) {
            this.y.setMinimumNodeCornerDistance(minimumNodeCornerDistance);
        }

        @Override
        @Nonnull
        public MonotonicPathRestriction getMonotonicPathRestriction() {
            return this.y.getMonotonicPathRestriction();
        }

        @Override
        public void setMonotonicPathRestriction(@Nonnull MonotonicPathRestriction monotonicPathRestriction) {
            this.y.setMonotonicPathRestriction(monotonicPathRestriction);
        }

        @Override
        @Nonnull
        public EdgeRoutingStyle getRoutingStyle() {
            return this.y.getRoutingStyle();
        }

        @Override
        public void setRoutingStyle(@Nonnull EdgeRoutingStyle routingStyle) {
            this.y.setRoutingStyle(routingStyle);
        }

        @Override
        public boolean isControlPointCreationEnabled() {
            return this.y.isControlPointCreationEnabled();
        }

        @Override
        public void setControlPointCreationEnabled(boolean controlPointCreationEnabled) {
            this.y.setControlPointCreationEnabled(controlPointCreationEnabled);
        }

        @Override
        public boolean isCurveShortcutsAllowed() {
            return this.y.isCurveShortcutsAllowed();
        }

        @Override
        public void setCurveShortcutsAllowed(boolean b) {
            this.y.setCurveShortcutsAllowed(b);
        }

        @Override
        public double getCurveUTurnSymmetry() {
            return this.y.getCurveUTurnSymmetry();
        }

        @Override
        public void setCurveUTurnSymmetry(double curveUTurnSymmetry) {
            this.y.setCurveUTurnSymmetry(curveUTurnSymmetry);
        }

        @Override
        @Nonnull
        public CurveConnectionStyle getSourceCurveConnectionStyle() {
            return this.y.getSourceCurveConnectionStyle();
        }

        @Override
        public void setSourceCurveConnectionStyle(@Nonnull CurveConnectionStyle sourceCurveConnectionStyle) {
            this.y.setSourceCurveConnectionStyle(sourceCurveConnectionStyle);
        }

        @Override
        @Nonnull
        public CurveConnectionStyle getTargetCurveConnectionStyle() {
            return this.y.getTargetCurveConnectionStyle();
        }

        @Override
        public void setTargetCurveConnectionStyle(@Nonnull CurveConnectionStyle targetCurveConnectionStyle) {
            this.y.setTargetCurveConnectionStyle(targetCurveConnectionStyle);
        }

        @Override
        @Nonnull
        public RoutingPolicy getRoutingPolicy() {
            return this.y.getRoutingPolicy();
        }

        @Override
        public void setRoutingPolicy(@Nonnull RoutingPolicy routingPolicy) {
            this.y.setRoutingPolicy(routingPolicy);
        }

        @Override
        public double getPreferredOctilinearSegmentLength() {
            return this.y.getPreferredOctilinearSegmentLength();
        }

        @Override
        public void setPreferredOctilinearSegmentLength(double preferredOctilinearSegmentLength) {
            this.y.setPreferredOctilinearSegmentLength(preferredOctilinearSegmentLength);
        }

        @Override
        public double getMaximumOctilinearSegmentRatio() {
            return this.y.getMaximumOctilinearSegmentRatio();
        }

        @Override
        public void setMaximumOctilinearSegmentRatio(double maximumOctilinearSegmentRatio) {
            this.y.setMaximumOctilinearSegmentRatio(maximumOctilinearSegmentRatio);
        }

        @Override
        public PenaltySettings getPenaltySettings() {
            return this.y.getPenaltySettings();
        }

        @Override
        public void setPenaltySettings(PenaltySettings penaltySettings) {
            this.y.setPenaltySettings(penaltySettings);
        }

        @Override
        public boolean isDirectGroupContentEdgeRoutingEnabled() {
            return this.y.isDirectGroupContentEdgeRoutingEnabled();
        }

        @Override
        public void setDirectGroupContentEdgeRoutingEnabled(boolean directGroupContentEdgeRoutingEnabled) {
            this.y.setDirectGroupContentEdgeRoutingEnabled(directGroupContentEdgeRoutingEnabled);
        }

        @Override
        public List<Object> getIntermediateRoutingPoints() {
            return this.y.getIntermediateRoutingPoints();
        }

        @Override
        public void setIntermediateRoutingPoints(List<Object> intermediateRoutingPoints) {
            this.y.setIntermediateRoutingPoints(intermediateRoutingPoints);
        }
    }

    /**
     * An edge group. Node d, key f and flag i make up its identity; the member lists, entrances, h
     * and g do not.
     */
    static final class _d {
        private final Node d;
        private final Object f;
        private final boolean i;
        /**
         * Member edges, added in edge cursor order during i().
         */
        final ArrayList b;
        /**
         * c and e hold the same entrances, kept in step by c() and b(): the set answers membership
         * checks and the list keeps iteration order.
         */
        final HashSet c;
        final List<Object> e;
        /**
         * Set once the group's shared length and seed entrances have been prepared.
         */
        boolean h;
        /**
         * Shared minimum first segment length that every member's _b reads and writes.
         */
        double g;

        _d(Node node, Object key, boolean mirrored) {
            this.d = node;
            this.f = key;
            this.i = mirrored;
            this.b = new ArrayList(5);
            this.c = new HashSet();
            this.e = new YList();
        }

        /**
         * Returns false for an entrance with a null interval or one already present by
         * CellEntrance equality; otherwise adds it to both collections.
         */
        public final boolean c(CellEntrance entrance) {
            if(entrance.getEnterInterval() == null) {
                return false;
            } else {
                boolean added = this.c.add(entrance);
                if(added) {
                    this.e.add(entrance);
                }

                return added;
            }
        }

        /**
         * Removes from the list only when the set held the entrance, which keeps both collections
         * equal.
         */
        public final boolean b(CellEntrance entrance) {
            boolean removed = this.c.remove(entrance);
            if(removed) {
                this.e.remove(entrance);
            }

            return removed;
        }

        public final ArrayList b() {
            return this.b;
        }

        @Override
        public boolean equals(Object o) {
            // Compares the flag, then the key, then the node, with null equal only to null; this
            // lets a fresh probe match the stored group in i().
            if(this != o) {
                if(o != null && this.getClass() == o.getClass()) {
                    _d that = (_d)o;
                    if(this.i != that.i) {
                        return false;
                    } else if(this.f != null) {
                        if(!this.f.equals(that.f)) {
                            return false;
                        }
                    } else if(that.f != null) {
                        return false;
                    }

                    if(this.d != null) {
                        if(!this.d.equals(that.d)) {
                            return false;
                        }
                    } else if(that.d != null) {
                        return false;
                    }

                    return true;
                } else {
                    return false;
                }
            } else {
                return true;
            }
        }

        @Override
        public int hashCode() {
            // Uses the same three fields as equals, so equal groups hash alike. Example: null
            // node, null key and false give 0.
            int result = this.d != null?this.d.hashCode():0;
            result = 31 * result + (this.f != null?this.f.hashCode():0);
            result = 31 * result + (this.i?1:0);
            return result;
        }
    }
}
