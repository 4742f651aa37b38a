/*
 * Inserts bus nodes between neighbouring stages so that edges sharing a group key are drawn as
 * bundles, then rebuilds each original edge's path from the bundled pieces and cuts its corners.
 * route visits each pair of neighbouring stages twice. A forward pass groups out-edges of the
 * earlier stage by their source key into bus nodes of a new type-2 stage. A backward pass groups
 * in-edges of the later stage by their target key into bus nodes of a new type-3 stage, and links
 * the two sides with mirror edges when an edge carries both keys. The state route fills (bus node
 * to group maps, created edge to original edges, forward and backward group lists) is what
 * rebuildPoints reads, so route must run first and reset discards it. addBends uses none of that
 * state.
 */
package y.G.Q.A;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import y.G.LayoutGraph;
import y.G.S_2;
import y.G.T_2;

/**
 * Helper class that routes grouped edges through bus nodes inserted between stages.
 */
class EdgeRouter {

    /**
     * Largest difference in the cross coordinate for a segment to still count as vertical or
     * horizontal; for example, points at x 10.0 and 10.5 still form a vertical segment.
     */
    private static final double SNAP_TOLERANCE = 0.51;
    /**
     * One unit of slack added to the lengths bendEdge needs for its first U-turn cut, so a cut
     * needs room strictly beyond the cut length itself.
     */
    private static final double UNIT_VALUE = 1.0;
    /**
     * Divisor applied to the value from d.Ă before bendEdge passes it to bendBuilder.Ă.
     */
    private static final double SQRT_2 = Math.sqrt(2.0D);

    /**
     * Bus node created for one group key in one new stage, plus the links that tie it to other bus
     * nodes with the same key; forward groups are registered in outGroups, backward groups in
     * inGroups.
     */
    static final class Group {
        public Group(Object k) {
            edges = new y.A.b();
            edgeSet = new ArrayList();
            edgeSetMap = new y.E.m();
            mapping = new y.E.q();
            key = k;
        }

        /**
         * Key shared by all edges in edges: the source key for forward groups, the target key for
         * backward ones.
         */
        public Object key;
        /**
         * Original edges gathered for this group, in the order their end nodes were visited, so
         * the edges of one source node (forward) or one target node (backward) sit next to each
         * other.
         */
        public y.A.b edges;
        /**
         * Forward groups only: original edges that also carry a target key and still await a
         * mirror edge. A later forward group with the same key takes these over, and this field is
         * then set to null.
         */
        public List edgeSet;
        /**
         * Kept in step with edgeSet so that membership can be tested without scanning the list.
         */
        public y.E.m edgeSetMap;
        public y.A.V node;
        /**
         * Chain edge leaving this bus toward the next bus with the same key; nextOut follows it
         * when an edge has no mapping here.
         */
        public y.A.J firstEdge;
        /**
         * Chain edge entering this bus from the earlier bus with the same key; nextIn falls back
         * to it.
         */
        public y.A.J lastEdge;
        /**
         * Earlier group with the same key, whose bus precedes this one along the chain.
         */
        public Group other;
        public Group mirror;
        /**
         * Maps an original edge to the created edge that carries it past this bus: the rest or
         * mirror edge leaving a forward bus, or the rest or mirror edge entering a backward bus.
         */
        public y.E.q mapping;
    }

    // maps bus nodes to their groups
    private y.E.q outGroups;
    /**
     * Backward bus nodes to their groups; nextIn resolves pieces through it, as nextOut does
     * through outGroups.
     */
    private y.E.q inGroups;
    /**
     * Forward groups in creation order; rebuildPoints walks it for paths and again for bus node
     * cleanup.
     */
    private y.A.b forwardGroups;
    /**
     * Backward groups in creation order, walked by rebuildPoints after the forward ones.
     */
    private y.A.b backwardGroups;
    /**
     * Supplies a layer for a level index when route aligns bus nodes; while it is null, alignment
     * is skipped.
     */
    private LevelMap levelMap;
    /**
     * Maps every edge created by route to the list of edges it stands for; filled by addToGroup
     * and read through groupOf.
     */
    private y.A.M nodeGroups;


    /**
     * Must be called before route for alignment to take effect, since route checks the level map
     * when deciding shallAlign.
     */
    void setLevelMap(LevelMap levMap) {
        levelMap = levMap;
    }

    /**
     * Returns true only when chainData exists and every edge of the group has a chainData entry
     * whose ā() is 1. An empty group with chainData also gives true. Callers write to chainData
     * only after a true result, which implies it is non-null.
     */
    private static boolean allSingle(Group group, d.F chainData) {
        if (chainData == null) return false;
        y.A.I it = group.edges.Ɔ();
        while (it.ă()) {
            d.D_2 data = (d.D_2) chainData.Ą(it.Ą());
            if (data == null || data.ā() != 1) {
                return false;
            }
            it.Ă();
        }
        return true;
    }

    /**
     * Appends oldEdge to the list kept for newEdge, and creates that list on first use; one
     * original may end up in the lists of several created edges along its chain.
     */
    private void addToGroup(y.A.J newEdge, y.A.J oldEdge) {
        y.A.A_2 ds = (y.A.A_2) nodeGroups.Ą(newEdge);
        if (ds == null) {
            ds = new y.A.A_2();
            nodeGroups.ā(newEdge, ds);
        }
        ds.add(oldEdge);
    }

    /**
     * Returns null before route has run, after reset, and for edges that route never created.
     */
    y.A.A_2 groupOf(y.A.J e) {
        return nodeGroups != null ? (y.A.A_2) nodeGroups.Ą(e) : null;
    }

    /**
     * Each pass builds bundle edges (one per source or target node per group), rest edges for
     * original edges that end at the bus side, and chain and mirror edges between buses. The
     * largest width, height and level of the carried edges are copied onto every new edge, and
     * styles are spread over the new pieces. styleMap may be null, in which case no styles are
     * moved.
     */
    public void route(LayoutGraph graph,
                      t stageList,
                      l nodeData,
                      eA edgeFactory,
                      y.A.M styleMap,
                      y.E.P edgeStyles,
                      d.F chainData,
                      F splitter) {


        // Alignment needs three things: a data provider registered under d.A_0, a value from it
        // whose č() is true, and a level map set through setLevelMap.
        y.A.L alignmentProvider = graph.Ă(d.A_0);
        A_2 displacements = alignmentProvider != null ? (A_2) alignmentProvider.Ą(graph) : null;
        boolean shallAlign = displacements != null && displacements.č() && levelMap != null;

        // When j.ā(graph) yields an object whose ā() is true, each edge flagged by its ă is
        // skipped by both grouping passes and keeps its direct route.
        j crossing = j.ā(graph);
        boolean crossingAvoidance = crossing != null && crossing.ā();

        outGroups = new y.E.q();
        inGroups = new y.E.q();
        nodeGroups = y.E.g.Ă();
        // Each original edge handled by either pass is recorded once here, with contained guarding
        // against repeats, so that it can be passed to graph.ĉ after all stage pairs are done.
        List mirrorEdges = new ArrayList(255);
        y.E.m contained = new y.E.m();
        forwardGroups = new y.A.b();
        backwardGroups = new y.A.b();
        // Key to the latest forward group that still has pending edges; the backward pass looks up
        // mirror targets here, and a later forward group with the same key takes over its pending
        // edges.
        Map groupMapForward = new HashMap();
        // Key to the most recent backward group; successive backward buses with the same key are
        // linked through it.
        Map groupMapBackward = new HashMap();
        // Key to group for the current pass only; cleared before each pass.
        Map stageGroups = new HashMap();
        List groups = new ArrayList(255);
        // Scratch lists reused across groups and edges; each is cleared once its contents have
        // been written to styleMap or no longer apply.
        List earlyStyles = new ArrayList();
        List lateStyles = new ArrayList();
        List inBetweenStyles = new ArrayList();


        {
            // The stage count is read again in each round because inserted stages lengthen
            // stageList; srcI is advanced once per inserted stage, so the loop steps over the new
            // stages and the next round starts at the old target stage.
            for (int srcI = 0; srcI < stageList.Ă() - 1; srcI++) {
                s src = stageList.Ă(srcI);
                // tgt is fetched before any insertion for this pair, so it stays the original next
                // stage.
                s tgt = stageList.Ă(srcI + 1);

                stageGroups.clear();
                groups.clear();
                // Forward pass: gather the out-edges of the source stage's nodes, node by node.
                y.A.P nodes = src.Ă().getFirst();

                while (nodes != null) {
                    y.A.V node = (y.A.V) nodes.getInfo();
                    y.A.J edge = node.firstOutEdge();

                    while (edge != null) {
                        // Only edges whose target's ć() exceeds the source stage's ă() are
                        // grouped, and under crossing avoidance, edges flagged by crossing.ă are
                        // skipped.
                        if (nodeData.ā(edge.target()).ć() > src.ă() && (!crossingAvoidance || !crossing.ă(edge))) {
                            // Forward grouping uses the edge's Č() key; edges without one are left
                            // as they are.
                            Object gk = nodeData.ā(edge).Č();
                            if (gk != null) {
                                Group g = (Group) stageGroups.get(gk);
                                if (g == null) {
                                    g = new Group(gk);
                                    stageGroups.put(gk, g);
                                    groups.add(g);
                                }
                                g.edges.add(edge);
                            }
                        }
                        edge = edge.nextOutEdge();
                    }
                    nodes = nodes.getNext();
                }

                if (stageGroups.size() > 0) {
                    // A type-2 stage is created only when at least one group was found, placed
                    // right after src, and it takes the source stage's ā() value.
                    s newStage = stageList.ā((byte) 2, ++srcI);
                    newStage.ā(src.ā());

                    for (int i = groups.size() - 1; i >= 0; i--) {
                        Group g = (Group) groups.get(i);
                        // Computed before any new edge exists, so the marker decision rests only
                        // on the group's original edges.
                        boolean single = allSingle(g, chainData);

                        forwardGroups.add(g);

                        // create node
                        y.A.V groupNode = edgeFactory.ā(newStage, g.key);

                        g.node = groupNode;
                        outGroups.ā(groupNode, g);

                        // groupMapForward holds only groups that still had pending edges, so a hit
                        // means there is work to take over.
                        Group duplicate = (Group) groupMapForward.get(g.key);

                        if (duplicate != null) {
                            // connect the bus node of the earlier group with the same key
                            // and take over its pending edges
                            y.A.J firstPending = duplicate.edgeSet.isEmpty() ? null
                                    : (y.A.J) duplicate.edgeSet.iterator().next();
                            // Chain edge from the earlier bus to this one; the first pending edge
                            // (null if none) is handed to the factory along with the two buses.
                            y.A.J chainEdge = edgeFactory.ă(duplicate.node, groupNode, firstPending);
                            // The chain edge carries everything that enters the earlier bus. It
                            // takes the largest width, height and level of each in-edge of that
                            // bus and is listed as standing for each of them.
                            for (y.A.X inEdges = duplicate.node.inEdges(); inEdges.ă(); inEdges.Ă()) {
                                y.A.J applied = inEdges.ċ();
                                propagateWidth(chainEdge, applied, nodeData, edgeFactory);
                                propagateHeight(chainEdge, applied, nodeData, edgeFactory);
                                propagateLevel(chainEdge, applied, nodeData, edgeFactory);
                                addToGroup(chainEdge, applied);
                            }

                            if (single) {
                                chainData.ā(chainEdge, d.D_2.Ą);
                            }
                            // The chain edge enters this bus as lastEdge and leaves the earlier
                            // bus as firstEdge.
                            g.lastEdge = chainEdge;
                            duplicate.firstEdge = chainEdge;
                            g.other = duplicate;
                            duplicate.mirror = g;
                            // Pending edges move to the newer group so that the backward pass
                            // finds them under this key; the earlier group's set and map are
                            // cleared and dropped.
                            for (y.A.J edge : (List<y.A.J>) duplicate.edgeSet) {
                                if (!g.edgeSetMap.ă(edge)) {
                                    g.edgeSetMap.ā(edge);
                                    g.edgeSet.add(edge);
                                }
                            }
                            duplicate.edgeSet.clear();
                            duplicate.edgeSet = null;
                            duplicate.edgeSetMap.Ă();
                            duplicate.edgeSetMap = null;
                        }

                        y.A.J newBundleEdge = null;
                        // Smallest and largest layers seen among the source and target nodes of
                        // the group; used only when aligning.
                        L minSourceLevel = null;
                        L maxSourceLevel = null;
                        L minTargetLevel = null;
                        L maxTargetLevel = null;

                        // lateStyles builds up across all edges that share one bundle edge, while
                        // inBetweenStyles is reset for each edge.
                        lateStyles.clear();
                        y.A.P it = g.edges.getFirst();
                        while (it != null) {
                            y.A.J edge = (y.A.J) it.getInfo();
                            inBetweenStyles.clear();
                            y.A.V sourceNode = edge.source();
                            // A new source node first flushes the late styles of the previous
                            // bundle edge, then gets its own bundle edge into the bus. Because
                            // g.edges keeps each source's edges together, each source gets one
                            // bundle edge per group.
                            if (newBundleEdge == null || sourceNode != newBundleEdge.source()) {
                                if (lateStyles.size() > 0 && newBundleEdge != null) {
                                    styleMap.ā(newBundleEdge, (S_2[]) lateStyles.toArray(new S_2[lateStyles.size()]));
                                    lateStyles.clear();
                                }
                                // The bundle edge copies the largest width, height and level of
                                // the originals it carries and records them in nodeGroups.
                                newBundleEdge = edgeFactory.ā(sourceNode, groupNode, edge, true, false);
                                propagateWidth(newBundleEdge, edge, nodeData, edgeFactory);
                                propagateHeight(newBundleEdge, edge, nodeData, edgeFactory);
                                propagateLevel(newBundleEdge, edge, nodeData, edgeFactory);
                                addToGroup(newBundleEdge, edge);

                                if (single) {
                                    chainData.ā(newBundleEdge, d.D_2.Ą);
                                }


                                if (shallAlign) {
                                    PA info = nodeData.ā(sourceNode);
                                    if (info != null) {
                                        L layer = info.Ċ();
                                        if (layer != null) {
                                            int layerIndex = layer.ě();
                                            if (minSourceLevel == null || minSourceLevel.ě() > layerIndex)
                                                minSourceLevel = layer;
                                            if (maxSourceLevel == null || maxSourceLevel.ě() < layerIndex)
                                                maxSourceLevel = layer;
                                        }
                                    }
                                }

                            } else {
                                // Same source as the previous edge: the existing bundle edge takes
                                // on this edge's width, height, level and membership as well.
                                propagateWidth(newBundleEdge, edge, nodeData, edgeFactory);
                                propagateHeight(newBundleEdge, edge, nodeData, edgeFactory);
                                propagateLevel(newBundleEdge, edge, nodeData, edgeFactory);
                                addToGroup(newBundleEdge, edge);
                            }
                            if (styleMap != null) {
                                S_2[] styles = (S_2[]) edgeStyles.Ą(edge);
                                if (styles != null && styles.length > 0) {
                                    // Styles are scanned from last to first. A style goes to
                                    // lateStyles (the bundle edge) when isSource is false and its
                                    // descriptor has Ė or ē, or when isSource is true and it has ğ
                                    // or ą; any other style stays with this edge's own
                                    // continuation.
                                    for (int k = styles.length - 1; k >= 0; --k) {
                                        boolean isSource = F.ā(nodeData, splitter, edge, styles[k]);
                                        y.G.A_2 sa = styles[k].getDescriptor();
                                        if ((!isSource && (sa.Ė() || sa.ē()))
                                                || (isSource && (sa.ğ() || sa.ą()))) {
                                            lateStyles.add(styles[k]);
                                        } else
                                            inBetweenStyles.add(styles[k]);
                                    }
                                }
                            }


                            // Without a target key the edge leaves the bus directly. A rest edge
                            // from the bus to the original target is made; it inherits the
                            // chainData entry and the in-between styles and is recorded in mapping
                            // for nextOut. With a target key, the edge is parked in edgeSet until
                            // the backward pass builds its mirror edge.
                            if (nodeData.ā(edge).ĉ() == null) {
                                y.A.J rest = edgeFactory.ā(groupNode, edge.target(), edge, false, true);
                                propagateWidth(rest, edge, nodeData, edgeFactory);
                                propagateHeight(rest, edge, nodeData, edgeFactory);
                                propagateLevel(rest, edge, nodeData, edgeFactory);
                                addToGroup(rest, edge);
                                g.mapping.ā(edge, rest);
                                if (chainData != null) {
                                    chainData.ā(rest, (d.D_2) chainData.Ą(edge));
                                }
                                if (inBetweenStyles.size() > 0) {
                                    styleMap.ā(rest, (S_2[]) inBetweenStyles.toArray(new S_2[inBetweenStyles.size()]));
                                }
                            } else if (!g.edgeSetMap.ă(edge)) {
                                // continues through a bus at the target side
                                g.edgeSetMap.ā(edge);
                                g.edgeSet.add(edge);
                            }

                            // Target layers bound the bus's level range; source layers only clamp
                            // it.
                            if (shallAlign) {
                                PA info = nodeData.ā(edge.target());
                                if (info != null) {
                                    L layer = info.Ċ();
                                    if (layer != null) {
                                        int layerIndex = layer.ě();
                                        if (minTargetLevel == null || minTargetLevel.ě() > layerIndex)
                                            minTargetLevel = layer;
                                        if (maxTargetLevel == null || maxTargetLevel.ě() < layerIndex)
                                            maxTargetLevel = layer;
                                    }
                                }
                            }
                            // mirrorEdges keeps each original edge once, even when both passes
                            // handle it.
                            if (!contained.ă(edge)) {
                                contained.ā(edge);
                                mirrorEdges.add(edge);
                            }
                            it = it.getNext();
                        }
                        // Flushes the late styles of the group's last bundle edge, which the loop
                        // itself never reaches.
                        if (lateStyles.size() > 0 && newBundleEdge != null) {
                            styleMap.ā(newBundleEdge, (S_2[]) lateStyles.toArray(new S_2[lateStyles.size()]));
                            lateStyles.clear();
                        }
                        // The group is registered only while it has pending edges; the backward
                        // pass removes the key again once the last one is mirrored.
                        if (!g.edgeSet.isEmpty()) {
                            // for mirroring phase
                            groupMapForward.put(g.key, g);
                        }

                        if (shallAlign) {
                            // place the bus node between the levels of the target nodes, limited by the source nodes
                            int avgLevel;
                            if (minTargetLevel != null) {
                                // For example, targets on layers 2 and 7 give (2+7)/2 = 4. With
                                // sources on layers 5 to 6 this is raised to 5; with sources on
                                // layers 1 to 3 it is lowered to 3.
                                avgLevel = (minTargetLevel.ě() + maxTargetLevel.ě()) / 2;
                                if (minSourceLevel != null) {
                                    if (avgLevel < minSourceLevel.ě()) {
                                        avgLevel = minSourceLevel.ě();
                                    } else if (avgLevel > maxSourceLevel.ě()) {
                                        avgLevel = maxSourceLevel.ě();
                                    }
                                }
                            } else if (minSourceLevel != null) {
                                // Only source layers are known, so the lowest one is used.
                                avgLevel = minSourceLevel.ě();
                            } else {
                                // -1 means no layer could be read, and the bus node's layer is
                                // left unset.
                                avgLevel = -1;
                            }
                            if (avgLevel > -1) {
                                // levelMap.ā may give null for the index, in which case nothing is
                                // assigned.
                                L first = levelMap.ā(avgLevel);
                                if (first != null)
                                    ((gA) nodeData.ā(groupNode)).Ă(first);
                            }
                        }
                    }
                }
                // Backward pass: regroup the in-edges of the target stage's nodes.
                stageGroups.clear();
                groups.clear();

                nodes = tgt.Ă().getFirst();

                while (nodes != null) {
                    y.A.V node = (y.A.V) nodes.getInfo();
                    y.A.J edge = node.firstInEdge();

                    while (edge != null) {
                        // Mirrors the forward test: the source's ć() must be below the target
                        // stage's ă(), and the grouping key is the edge's ĉ().
                        if (nodeData.ā(edge.source()).ć() < tgt.ă() && (!crossingAvoidance || !crossing.ă(edge))) {
                            Object gk = nodeData.ā(edge).ĉ();
                            if (gk != null) {
                                Group g = (Group) stageGroups.get(gk);
                                if (g == null) {
                                    g = new Group(gk);
                                    stageGroups.put(gk, g);
                                    groups.add(g);
                                }
                                g.edges.add(edge);
                            }
                        }
                        edge = edge.nextInEdge();
                    }
                    nodes = nodes.getNext();
                }

                if (stageGroups.size() > 0) {
                    // The type-3 stage goes after any type-2 stage from this round, so it sits
                    // just before tgt.
                    s newStage = stageList.ā((byte) 3, ++srcI);
                    newStage.ā(src.ā());

                    for (int i = groups.size() - 1; i >= 0; i--) {
                        Group g = (Group) groups.get(i);
                        boolean single = allSingle(g, chainData);

                        backwardGroups.add(g);

                        // create node
                        y.A.V groupNode = edgeFactory.ā(newStage, g.key);

                        g.node = groupNode;
                        inGroups.ā(groupNode, g);

                        // A previous backward group with this key becomes other, and this group
                        // becomes its mirror. groupMapBackward always ends up holding the newest
                        // group, so the groups form a chain from newest to oldest.
                        Group duplicate = (Group) groupMapBackward.get(g.key);

                        if (duplicate != null) {
                            duplicate.mirror = g;
                            g.other = duplicate;
                        }
                        groupMapBackward.put(g.key, g);


                        y.A.J newBundleEdge = null;
                        L minSourceLevel = null;
                        L maxSourceLevel = null;
                        L minTargetLevel = null;
                        L maxTargetLevel = null;

                        // earlyStyles spans the edges that share one bundle edge, while lateStyles
                        // and inBetweenStyles are reset for each edge.
                        earlyStyles.clear();
                        y.A.P it = g.edges.getFirst();
                        while (it != null) {
                            lateStyles.clear();
                            inBetweenStyles.clear();
                            y.A.J edge = (y.A.J) it.getInfo();
                            y.A.V targetNode = edge.target();
                            // One bundle edge from the bus to each target node, created when the
                            // target changes; the early styles of the previous bundle edge are
                            // flushed first.
                            if (newBundleEdge == null || targetNode != newBundleEdge.target()) {
                                if (earlyStyles.size() > 0 && newBundleEdge != null) {
                                    styleMap.ā(newBundleEdge, earlyStyles.toArray(new S_2[earlyStyles.size()]));
                                    earlyStyles.clear();
                                }
                                newBundleEdge = edgeFactory.ā(groupNode, targetNode, edge, false, true);
                                propagateWidth(newBundleEdge, edge, nodeData, edgeFactory);
                                propagateHeight(newBundleEdge, edge, nodeData, edgeFactory);
                                propagateLevel(newBundleEdge, edge, nodeData, edgeFactory);
                                addToGroup(newBundleEdge, edge);

                                if (single) {
                                    chainData.ā(newBundleEdge, d.D_2.Ą);
                                }
                                if (shallAlign) {
                                    PA info = nodeData.ā(targetNode);
                                    if (info != null) {
                                        L layer = info.Ċ();
                                        if (layer != null) {
                                            int layerIndex = layer.ě();
                                            if (minTargetLevel == null || minTargetLevel.ě() > layerIndex)
                                                minTargetLevel = layer;
                                            if (maxTargetLevel == null || maxTargetLevel.ě() < layerIndex)
                                                maxTargetLevel = layer;
                                        }
                                    }
                                }
                            } else {
                                propagateWidth(newBundleEdge, edge, nodeData, edgeFactory);
                                propagateHeight(newBundleEdge, edge, nodeData, edgeFactory);
                                propagateLevel(newBundleEdge, edge, nodeData, edgeFactory);
                                addToGroup(newBundleEdge, edge);
                            }
                            if (styleMap != null) {


                                S_2[] styles = (S_2[]) edgeStyles.Ą(edge);
                                if (styles != null && styles.length > 0) {
                                    for (int k = styles.length - 1; k >= 0; --k) {
                                        boolean isSource = F.ā(nodeData, splitter, edge, styles[k]);
                                        y.G.A_2 sa = styles[k].getDescriptor();

                                        // earlyStyles (the bundle edge) takes the tests the
                                        // forward pass does not use, lateStyles takes the same
                                        // tests the forward pass uses for its late styles, and
                                        // everything else goes to inBetweenStyles.
                                        if ((!isSource && (sa.ğ() || sa.ą()))
                                                || (isSource && (sa.Ė() || sa.ē()))) {
                                            earlyStyles.add(styles[k]);
                                        } else if ((!isSource && (sa.Ė() || sa.ē()))
                                                || (isSource && (sa.ğ() || sa.ą()))) {
                                            lateStyles.add(styles[k]);
                                        } else inBetweenStyles.add(styles[k]);
                                    }
                                }
                            }


                            // With no source key, the edge comes straight from its source: a rest
                            // edge from the source to the bus is made and mapped. With a source
                            // key, a forward bus already holds the edge as pending, and a mirror
                            // edge must link that bus to this side.
                            Object gk = nodeData.ā(edge).Č();
                            if (gk == null) {
                                y.A.J rest = edgeFactory.ā(edge.source(), g.node, edge, true, false);
                                propagateWidth(rest, edge, nodeData, edgeFactory);
                                propagateHeight(rest, edge, nodeData, edgeFactory);
                                propagateLevel(rest, edge, nodeData, edgeFactory);
                                addToGroup(rest, edge);
                                if (chainData != null) {
                                    chainData.ā(rest, (d.D_2) chainData.Ą(edge));
                                }
                                g.mapping.ā(edge, rest);

                                // Styles on the rest edge: late ones first, then in-between ones,
                                // each list kept in the order it was gathered.
                                if (inBetweenStyles.size() > 0) {
                                    if (lateStyles.size() > 0) {
                                        lateStyles.addAll(inBetweenStyles);
                                        styleMap.ā(rest, (S_2[]) lateStyles.toArray(new S_2[lateStyles.size()]));
                                    } else
                                        styleMap.ā(rest, (S_2[]) inBetweenStyles.toArray(new S_2[inBetweenStyles.size()]));
                                } else if (lateStyles.size() > 0) {
                                    styleMap.ā(rest, (S_2[]) lateStyles.toArray(new S_2[lateStyles.size()]));
                                }
                            } else {
                                // must create a mirror bundle
                                Group mirrorGroup = (Group) groupMapForward.get(gk);


                                // level is the forward bus's ć(). The loop walks from this group
                                // toward older backward buses with the same key while their ć() is
                                // still above that level, and it creates or widens the chain edge
                                // between each pair.
                                int level = nodeData.ā(mirrorGroup.node).ć();

                                Group incident = g;
                                while (incident.other != null && nodeData.ā(incident.other.node).ć() > level) {
                                    // The first edge to cross a pair creates the chain edge and
                                    // stores it as lastEdge here and as firstEdge on the older
                                    // group; later edges only widen it.
                                    if (incident.lastEdge == null) {
                                        incident.lastEdge = incident.other.firstEdge = edgeFactory.ă(incident.other.node, incident.node, edge);
                                        propagateWidth(incident.lastEdge, edge, nodeData, edgeFactory);
                                        propagateHeight(incident.lastEdge, edge, nodeData, edgeFactory);
                                        propagateLevel(incident.lastEdge, edge, nodeData, edgeFactory);
                                        addToGroup(incident.lastEdge, edge);
                                        if (single) {
                                            chainData.ā(incident.lastEdge, d.D_2.Ą);
                                        }
                                    } else {
                                        propagateWidth(incident.lastEdge, edge, nodeData, edgeFactory);
                                        propagateHeight(incident.lastEdge, edge, nodeData, edgeFactory);
                                        propagateLevel(incident.lastEdge, edge, nodeData, edgeFactory);
                                        addToGroup(incident.lastEdge, edge);
                                    }
                                    incident = incident.other;
                                }


                                // An edge from the forward bus to the incident bus made by an
                                // earlier original is reused, so edges that share both keys merge
                                // into one mirror edge.
                                y.A.J mirrorEdge = mirrorGroup.node.getEdgeTo(incident.node);
                                if (mirrorEdge == null) {
                                    mirrorEdge = edgeFactory.ă(mirrorGroup.node, incident.node, edge);
                                    propagateWidth(mirrorEdge, edge, nodeData, edgeFactory);
                                    propagateHeight(mirrorEdge, edge, nodeData, edgeFactory);
                                    propagateLevel(mirrorEdge, edge, nodeData, edgeFactory);
                                    addToGroup(mirrorEdge, edge);
                                    if (single) chainData.ā(mirrorEdge, d.D_2.Ą);
                                    if (inBetweenStyles.size() > 0) {
                                        styleMap.ā(mirrorEdge, (S_2[]) inBetweenStyles.toArray(new S_2[inBetweenStyles.size()]));
                                    }
                                } else {
                                    // must merge
                                    propagateWidth(mirrorEdge, edge, nodeData, edgeFactory);
                                    propagateHeight(mirrorEdge, edge, nodeData, edgeFactory);
                                    propagateLevel(mirrorEdge, edge, nodeData, edgeFactory);
                                    addToGroup(mirrorEdge, edge);
                                    if (inBetweenStyles.size() > 0) {
                                        // On a merge, the new in-between styles come first, then
                                        // the mirror edge's existing styles, appended from last to
                                        // first.
                                        S_2[] styles = (S_2[]) styleMap.Ą(mirrorEdge);
                                        if (styles != null) {
                                            for (int k = styles.length - 1; k >= 0; k--) {
                                                inBetweenStyles.add(styles[k]);
                                            }
                                        }
                                        styleMap.ā(mirrorEdge, (S_2[]) inBetweenStyles.toArray(new S_2[inBetweenStyles.size()]));
                                    }

                                }
                                // Both ends map the original to the mirror edge: nextOut follows
                                // it out of the forward bus, and nextIn finds it at the incident
                                // bus.
                                mirrorGroup.mapping.ā(edge, mirrorEdge);
                                incident.mapping.ā(edge, mirrorEdge);

                                // The edge is no longer pending. Once the forward group has none
                                // left, its key is dropped, so a later forward group with the same
                                // key starts a fresh chain instead of linking to this one.
                                mirrorGroup.edgeSet.remove(edge);
                                mirrorGroup.edgeSetMap.Ă(edge);
                                if (mirrorGroup.edgeSet.isEmpty()) {
                                    groupMapForward.remove(gk);
                                }
                            }

                            if (shallAlign) {
                                PA info = nodeData.ā(edge.source());
                                if (info != null) {
                                    L layer = info.Ċ();
                                    if (layer != null) {
                                        int layerIndex = layer.ě();
                                        if (minSourceLevel == null || minSourceLevel.ě() > layerIndex)
                                            minSourceLevel = layer;
                                        if (maxSourceLevel == null || maxSourceLevel.ě() < layerIndex)
                                            maxSourceLevel = layer;
                                    }
                                }
                            }
                            if (!contained.ă(edge)) {
                                contained.ā(edge);
                                mirrorEdges.add(edge);
                            }
                            it = it.getNext();
                        }
                        // Flushes the early styles of the group's last bundle edge.
                        if (earlyStyles.size() > 0 && newBundleEdge != null) {
                            styleMap.ā(newBundleEdge, earlyStyles.toArray(new S_2[earlyStyles.size()]));
                            earlyStyles.clear();
                        }

                        if (shallAlign) {
                            // place the bus node between the levels of the source nodes, limited by the target nodes
                            int avgLevel;
                            if (minSourceLevel != null) {
                                // Same rule as the forward pass with the roles swapped: the
                                // midpoint of the source layers, clamped into the target layer
                                // range. For example, sources on layers 1 and 4 give 2, and
                                // targets on layers 3 to 6 raise it to 3.
                                avgLevel = (minSourceLevel.ě() + maxSourceLevel.ě()) / 2;
                                if (minTargetLevel != null) {
                                    if (avgLevel < minTargetLevel.ě()) {
                                        avgLevel = minTargetLevel.ě();
                                    } else if (avgLevel > maxTargetLevel.ě()) {
                                        avgLevel = maxTargetLevel.ě();
                                    }
                                }
                            } else if (minTargetLevel != null) {
                                avgLevel = minTargetLevel.ě();
                            } else {
                                avgLevel = -1;
                            }
                            if (avgLevel > -1) {
                                L first = levelMap.ā(avgLevel);
                                if (first != null)
                                    ((gA) nodeData.ā(groupNode)).Ă(first);
                            }
                        }
                    }
                }
            }

            // After all stage pairs are done, the collected originals are passed to graph.ĉ from
            // the last collected to the first.
            int mostSignificantReverse = (mirrorEdges.size() - 1);

            for (int i = mostSignificantReverse; i >= 0; --i) {
                graph.ĉ((y.A.J) mirrorEdges.get(i));
            }
        }
    }

    /**
     * Raises newEdge's width (ď) to oldEdge's when it is larger, through the factory, and never
     * lowers it. For example, a bundle at 2.0 that carries edges of 1.0 and 3.0 ends at 3.0.
     */
    private static void propagateWidth(y.A.J newEdge, y.A.J oldEdge, l nodeData, eA ef) {
        final double source = nodeData.ā(oldEdge).ď();
        if (source > nodeData.ā(newEdge).ď()) {
            ef.ā(newEdge, source);
        }
    }

    /**
     * Same rule as propagateWidth for the height value Ď, set through ef.Ă.
     */
    private static void propagateHeight(y.A.J newEdge, y.A.J oldEdge, l nodeData, eA ef) {
        final double height = nodeData.ā(oldEdge).Ď();
        if (height > nodeData.ā(newEdge).Ď()) {
            ef.Ă(newEdge, height);
        }
    }

    /**
     * Same rule as propagateWidth for the integer level đ, so a piece gets the highest level of
     * the originals it carries.
     */
    private static void propagateLevel(y.A.J newEdge, y.A.J oldEdge, l nodeData, eA ef) {
        final int level = nodeData.ā(oldEdge).đ();
        if (level > nodeData.ā(newEdge).đ()) {
            ef.ā(newEdge, level);
        }
    }

    /**
     * True only when the edge has node data with a non-null Đ() whose Ă().Ą() is 1 or 2; a null
     * nodeData gives false.
     */
    private static boolean isRouted(l nodeData, y.A.J edge) {
        return nodeData != null &&
                nodeData.ā(edge) != null
                && nodeData.ā(edge).Đ() != null &&
                (nodeData.ā(edge).Đ().Ă().Ą() == 1
                        || nodeData.ā(edge).Đ().Ă().Ą() == 2);
    }

    /**
     * Rebuilds the path of every original edge of a forward group, then of a backward group, from
     * the pieces route made. If g.ă reports an edge absent, it is brought back with g.ā and its
     * points are cleared; then its pieces are walked and their bends appended, skipping
     * consecutive repeats. Finally, each bus node for which g.Ċ holds is passed to g.ă. Must run
     * before reset, which drops the groups.
     */
    void rebuildPoints(LayoutGraph g) {
        List pointList = new ArrayList(50);
        y.A.P portIt = forwardGroups.getFirst();
        Group group;
        y.A.P bundleIt;
        y.A.J edge;
        y.A.J bundleEdge;
        y.A.V srcNode;
        y.A.V tgtNode;
        y.I.O lastPoint;
        y.I.O nextPoint;
        for (; portIt != null; portIt = portIt.getNext()) {
            group = (Group) portIt.getInfo();
            bundleIt = group.edges.getFirst();
            for (; bundleIt != null; bundleIt = bundleIt.getNext()) {
                bundleEdge = (y.A.J) bundleIt.getInfo();
                T_2 bundlePath;
                // An edge that is still present keeps its existing points and receives the new
                // ones after them.
                if (g.ă(bundleEdge)) {
                    bundlePath = g.Ċ(bundleEdge);
                } else {
                    g.ā(bundleEdge);
                    bundlePath = g.Ċ(bundleEdge);
                    bundlePath.clearPoints();
                }
                // The forward walk starts at the bundle edge from the original source into the
                // bus, and nextOut steps bus by bus until it reaches the original target or a node
                // that is not a forward bus.
                edge = group.node.getEdgeFrom(bundleEdge.source());
                pointList.clear();
                for (; edge != null; edge = nextOut(edge.target(), bundleEdge)) {
                    T_2 path = g.Ċ(edge);
                    // If a piece starts at the original source, its source point becomes the
                    // path's source point; otherwise the piece's start (g.Ĕ) is kept as a bend at
                    // the bus.
                    srcNode = edge.source();
                    tgtNode = bundleEdge.source();
                    // copy starts
                    if (srcNode == tgtNode) {
                        bundlePath.setSourcePoint(path.getSourcePoint());
                    } else {
                        pointList.add(g.Ĕ(edge));
                    }

                    // The piece's own bends, in order.
                    for (int i = 0; i < path.pointCount(); ++i) {
                        pointList.add(path.getPoint(i));
                    }

                    tgtNode = edge.target();
                    srcNode = bundleEdge.target();

                    // The same at the other end: the original target fixes the target point, and
                    // any other end is kept as the bend g.Đ(edge).
                    if (tgtNode == srcNode) {
                        bundlePath.setTargetPoint(path.getTargetPoint());
                    } else {
                        pointList.add(g.Đ(edge));
                    }
                }
                // Deduplication starts from the bundle edge's g.Ĕ point; for example, with start
                // A, the list A, A, B adds only B.
                lastPoint = g.Ĕ(bundleEdge);
                for (int i = 0; i < pointList.size(); i++) {
                    nextPoint = (y.I.O) pointList.get(i);
                    if (!lastPoint.equals(nextPoint))
                        bundlePath.addPoint(nextPoint.ā, nextPoint.Ą);
                    lastPoint = nextPoint;
                }
            }
        }
        // The backward walk runs from the target end toward the source. It starts at the edge from
        // the bus to the original target, and nextIn steps back until the source or a piece that
        // leaves a forward bus, whose bends the forward walk has already appended.
        portIt = backwardGroups.getFirst();
        for (; portIt != null; portIt = portIt.getNext()) {
            group = (Group) portIt.getInfo();
            bundleIt = group.edges.getFirst();
            for (; bundleIt != null; bundleIt = bundleIt.getNext()) {
                bundleEdge = (y.A.J) bundleIt.getInfo();
                T_2 bundlePath;
                if (g.ă(bundleEdge)) {
                    bundlePath = g.Ċ(bundleEdge);
                } else {
                    g.ā(bundleEdge);
                    bundlePath = g.Ċ(bundleEdge);
                    bundlePath.clearPoints();
                }
                srcNode = group.node;
                tgtNode = bundleEdge.target();
                edge = srcNode.getEdgeTo(tgtNode);
                pointList.clear();
                for (; edge != null; edge = nextIn(edge.source(), bundleEdge)) {
                    T_2 path = g.Ċ(edge);
                    srcNode = edge.target();
                    tgtNode = bundleEdge.target();

                    if (srcNode == tgtNode) {
                        bundlePath.setTargetPoint(path.getTargetPoint());
                    } else {
                        pointList.add(g.Đ(edge));
                    }

                    // Bends are taken in reverse, so pointList runs from target toward source; it
                    // is reversed again when appended.
                    for (int i = path.pointCount() - 1; i >= 0; --i) {
                        pointList.add(path.getPoint(i));
                    }

                    srcNode = edge.source();
                    tgtNode = bundleEdge.source();

                    // copy ends
                    if (srcNode == tgtNode) {
                        bundlePath.setSourcePoint(path.getSourcePoint());
                    } else {
                        pointList.add(g.Ĕ(edge));
                    }
                }

                // Continues after the path's existing last bend, which the forward walk may have
                // just added, so the two halves join without a repeat.
                lastPoint = bundlePath.pointCount() > 0 ? bundlePath.getPoint(bundlePath.pointCount() - 1) : g.Ĕ(bundleEdge);
                for (int i = pointList.size() - 1; i >= 0; --i) {
                    nextPoint = (y.I.O) pointList.get(i);
                    if (!lastPoint.equals(nextPoint))
                        bundlePath.addPoint(nextPoint.ā, nextPoint.Ą);
                    lastPoint = nextPoint;
                }
            }
        }
        // Bus nodes are handled only after all paths are rebuilt, since the walks read the edges
        // attached to them.
        portIt = forwardGroups.getFirst();
        for (; portIt != null; portIt = portIt.getNext()) {
            group = (Group) portIt.getInfo();
            srcNode = group.node;
            if (g.Ċ(srcNode)) {
                g.ă(srcNode);
            }
        }
        portIt = backwardGroups.getFirst();
        for (; portIt != null; portIt = portIt.getNext()) {
            group = (Group) portIt.getInfo();
            srcNode = group.node;
            if (g.Ċ(srcNode)) {
                g.ă(srcNode);
            }
        }
    }

    /**
     * Holds for a vertical segment whose start has the larger y (Ą).
     */
    private static boolean isVerticalDown(y.I.O a, y.I.O b) {
        return isVerticalSegment(a, b) && a.Ą > b.Ą;
    }

    /**
     * Holds for a vertical segment whose start has the smaller y (Ą).
     */
    private static boolean isVerticalUp(y.I.O a, y.I.O b) {
        return isVerticalSegment(a, b) && a.Ą < b.Ą;
    }

    /**
     * Vertical means the x difference is below SNAP_TOLERANCE and smaller than the y difference;
     * for example, (5,0)-(5.3,10) qualifies, while (5,0)-(5.3,0.2) does not.
     */
    private static boolean isVerticalSegment(y.I.O a, y.I.O b) {
        double deltaX = Math.abs(a.ā() - b.ā());
        return deltaX < Math.abs(a.Ă() - b.Ă()) && deltaX < SNAP_TOLERANCE;
    }

    /**
     * The horizontal counterpart: y difference below SNAP_TOLERANCE and smaller than the x
     * difference.
     */
    private static boolean isHorizontalSegment(y.I.O a, y.I.O b) {
        double deltaX = Math.abs(a.ā() - b.ā());
        double deltaY = Math.abs(a.Ă() - b.Ă());
        return deltaX > deltaY && deltaY < SNAP_TOLERANCE;
    }

    /**
     * Only edges that are not self-loops, join nodes with different ć() values, carry a source or
     * target group key and pass isRouted get their corners cut.
     */
    void addBends(LayoutGraph g, l nodeData, BendBuilder bendBuilder) {
        y.A.J edge;
        nA info;

        for (y.A.X edges = g.ą(); edges.ă(); edges.Ă()) {
            edge = edges.ċ();
            info = nodeData.ā(edge);
            if (!edge.isSelfLoop() && !sameLevel(nodeData, edge)
                    && (info.Č() != null || info.ĉ() != null)
                    && isRouted(nodeData, edge)) {
                bendEdge(edge, g, nodeData, bendBuilder);
            }
        }
    }

    private static boolean sameLevel(l nodeData, y.A.J edge) {
        return nodeData.ā(edge.source()).ć() == nodeData.ā(edge.target()).ć();
    }

    /**
     * Adds the point unless it equals the element list.ƍ() returns; an empty list always takes it.
     */
    private static void addIfNew(y.A.b list, y.I.O point) {
        if (list.isEmpty() || !list.ƍ().equals(point))
            list.add(point);
    }

    /**
     * Compares exact coordinates with the element list.ƍ() returns, and adds a new point when they
     * differ or that element is null.
     */
    private static void addPointIfNew(y.A.b list, double x, double y) {
        y.I.O last = (y.I.O) list.ƍ();
        if (last == null || last.ā != x || last.Ą != y)
            list.add(new y.I.O(x, y));
    }

    /**
     * Scans the edge's points in windows of pred, curr, succ and succ_succ. pred is the last point
     * committed, or the end of a cut; curr is the corner under consideration. Right-angle corners
     * are replaced by short diagonal cuts of minEdgeLength where the legs are long enough, and the
     * result is written back with g.Ă.
     */
    private static void bendEdge(y.A.J edge, LayoutGraph g,
                                 l nodeData,
                                 BendBuilder bendBuilder) {
        int i;
        y.I.O pred;
        y.I.O curr;
        y.I.O kept = null;
        y.I.O succ_succ;
        y.I.O succ;
        // a point saved from a horizontal run that replaces the next current point
        boolean useKept = false;
        boolean handled;

        // Paths with fewer than four points are left unchanged.
        y.I.O[] points = g.ĕ(edge).Ć();
        if (points.length < 4) return;
        double minEdgeLength = bendBuilder.Ă(d.Ă(nodeData.ā(edge)) / SQRT_2);
        y.A.b bendedPoints = new y.A.b();

        pred = points[0];
        // The loop runs while succ_succ exists; branches that consume succ advance i one extra
        // step.
        for (i = 1; i + 2 < points.length; i++) {
            // After a horizontal run, the saved point stands in for points[i], so the run's middle
            // points are dropped.
            curr = useKept ? kept : points[i];
            succ = points[i + 1];
            succ_succ = points[i + 2];
            useKept = false;
            handled = false;

            // Two vertical segments in a row: if y rises along both, pred moves to curr; if it
            // rises then falls, pred is emitted but kept; otherwise nothing is emitted.
            if (isVerticalSegment(pred, curr) && isVerticalSegment(curr, succ)) {
                if ((isVerticalUp(pred, curr) && isVerticalUp(curr, succ))) {
                    addIfNew(bendedPoints, pred);
                    pred = curr;
                } else if (isVerticalUp(pred, curr) && isVerticalDown(curr, succ)) {
                    addIfNew(bendedPoints, pred);
                }
                handled = true;
            } else if (isHorizontalSegment(curr, succ) && isHorizontalSegment(succ, succ_succ)) {
                kept = curr;
                useKept = true;
                handled = true;
            } else if (isVerticalSegment(pred, curr) && (isHorizontalSegment(curr, succ))) {
                // Corner from a vertical segment with rising y into a horizontal one. If the
                // segment after succ also rises in y, the path makes a U, and three cuts are tried
                // from widest to narrowest.
                if (isVerticalUp(pred, curr)) {
                    y.I.O succ2 = i + 3 < points.length ? points[i + 3] : null;
                    // A falling jog followed by a rising segment is skipped by taking points[i+3]
                    // as succ_succ.
                    if (isVerticalDown(succ, succ_succ) && succ2 != null && isVerticalUp(succ_succ, succ2)) {
                        succ_succ = succ2;
                        i++;
                    }
                    // vertDist is the shorter leg of the U; dist is its width.
                    double vertDist = Math.min(Math.abs(pred.Ą - curr.Ą),
                            Math.abs(succ.Ą - succ_succ.Ą));
                    double dist = Math.abs(curr.ā - succ.ā);

                    if (isVerticalUp(succ, succ_succ)) {

                        // Room for full cuts. For example, with curr (0,20), succ (30,20) and
                        // minEdgeLength 5: 30 ≥ 11 and the legs are ≥ 6, so bendAcross emits
                        // (0,15), (5,20) and (25,20), and scanning resumes from (30,25).
                        if (dist >= 2 * minEdgeLength + UNIT_VALUE && vertDist >= minEdgeLength + UNIT_VALUE) {
                            addIfNew(bendedPoints, pred);
                            pred = bendAcross(bendedPoints, curr, succ, minEdgeLength);
                            handled = true;
                            i++;
                        } else if (dist / 2.0 <= vertDist) {
                            addIfNew(bendedPoints, pred);
                            addPointIfNew(bendedPoints, curr.ā, curr.Ą - dist / 2.0);
                            pred = new y.I.O(succ.ā, succ.Ą + dist / 2.0);
                            handled = true;
                            i++;
                        } else if (vertDist > 2.0 && dist > 2.0) {
                            double horzDist = Math.min(dist / 2.0 - 1.0, vertDist - 1.0);
                            addIfNew(bendedPoints, pred);
                            pred = bendAcross(bendedPoints, curr, succ, horzDist / 2.0);
                            handled = true;
                            i++;
                        }
                    }
                }
                // Plain corner fallback. With pred (0,0), curr (0,20), succ (30,20) and
                // minEdgeLength 5, the legs 20 ≥ 10 and 30 ≥ 15 pass, so the corner becomes (0,15)
                // and then (5,20).
                if (!handled && Math.abs(pred.Ą - curr.Ą) >= 2 * minEdgeLength && Math.abs(curr.ā - succ.ā) >= 3 * minEdgeLength) {
                    addIfNew(bendedPoints, pred);
                    if (pred.Ą < curr.Ą) {
                        addPointIfNew(bendedPoints, curr.ā, curr.Ą - minEdgeLength);
                    } else {
                        addPointIfNew(bendedPoints, curr.ā, curr.Ą + minEdgeLength);
                    }
                    if (curr.ā < succ.ā) {
                        pred = new y.I.O(curr.ā + minEdgeLength, curr.Ą);
                    } else {
                        pred = new y.I.O(curr.ā - minEdgeLength, curr.Ą);
                    }
                    addIfNew(bendedPoints, pred);
                    handled = true;
                }
            } else if (isHorizontalSegment(pred, curr) && (isVerticalSegment(curr, succ))) {
                // Horizontal-into-vertical corner: the same cut with the legs tested the other way
                // round, the horizontal leg over 2·min and the vertical over 3·min, both strictly.
                if (Math.abs(pred.ā - curr.ā) > 2 * minEdgeLength && Math.abs(curr.Ą - succ.Ą) > 3 * minEdgeLength) {
                    addIfNew(bendedPoints, pred);
                    if (pred.ā < curr.ā) {
                        addPointIfNew(bendedPoints, curr.ā - minEdgeLength, curr.Ą);
                    } else {
                        addPointIfNew(bendedPoints, curr.ā + minEdgeLength, curr.Ą);
                    }
                    if (curr.Ą < succ.Ą) {
                        pred = new y.I.O(curr.ā, curr.Ą + minEdgeLength);
                    } else {
                        pred = new y.I.O(curr.ā, curr.Ą - minEdgeLength);
                    }
                    addIfNew(bendedPoints, pred);
                    handled = true;
                }
            }
            // A corner left alone emits pred, and scanning moves on with curr as the new pred.
            if (!handled) {
                addIfNew(bendedPoints, pred);
                pred = curr;
            }
            // On the final window the remaining points are emitted so the path keeps its end; the
            // i+2 check covers windows where a branch has already advanced i.
            if (i + 3 >= points.length) {
                addIfNew(bendedPoints, pred);
                addIfNew(bendedPoints, points[i + 1]);
                if (i + 2 < points.length)
                    addIfNew(bendedPoints, points[i + 2]);
            }
        }
        g.Ă(edge, bendedPoints);
    }

    /**
     * Cuts a U turn between curr and succ. It emits a point minEdgeLength before curr in y, then a
     * point minEdgeLength inward from each end of the horizontal, with the direction taken from
     * the sign of succ.x − curr.x. It returns (succ.x, succ.y + minEdgeLength), the point on
     * succ's outgoing leg where scanning resumes.
     */
    private static y.I.O bendAcross(y.A.b bendedPoints, y.I.O curr, y.I.O succ, double minEdgeLength) {
        y.I.O a, b, c, d;
        a = new y.I.O(curr.ā, curr.Ą - minEdgeLength);
        addPointIfNew(bendedPoints, a.ā, a.Ą);
        if (curr.ā < succ.ā) {
            b = new y.I.O(curr.ā + minEdgeLength, curr.Ą);
            addPointIfNew(bendedPoints, b.ā, b.Ą);
            c = new y.I.O(succ.ā - minEdgeLength, succ.Ą);
            addPointIfNew(bendedPoints, c.ā, c.Ą);
        } else {
            d = new y.I.O(curr.ā - minEdgeLength, curr.Ą);
            addPointIfNew(bendedPoints, d.ā, d.Ą);
            b = new y.I.O(succ.ā + minEdgeLength, succ.Ą);
            addPointIfNew(bendedPoints, b.ā, b.Ą);
        }
        a = new y.I.O(succ.ā, succ.Ą + minEdgeLength);
        addIfNew(bendedPoints, a);
        return a;
    }

    /**
     * Next piece of bundleEdge after the forward bus at node: null at the original target or at a
     * node that is not a forward bus. Otherwise it is the mapped rest or mirror edge, or, failing
     * that, the chain edge firstEdge to the next bus with the same key.
     */
    private y.A.J nextOut(y.A.V node, y.A.J bundleEdge) {
        if (node == bundleEdge.target())
            return null;
        Group group = (Group) outGroups.ă(node);
        if (group == null)
            return null;
        y.A.J result = (y.A.J) group.mapping.ă(bundleEdge);
        return (result != null) ? result : group.firstEdge;
    }

    /**
     * Piece before node on the backward walk: the mapped rest or mirror edge, or else lastEdge
     * from the previous bus with the same key. It is null at the source or at a node that is not a
     * backward bus.
     */
    private y.A.J nextIn(y.A.V node, y.A.J bundleEdge) {
        if (node == bundleEdge.source())
            return null;
        Group group = (Group) inGroups.ă(node);
        if (group == null)
            return null;
        y.A.J result = (y.A.J) group.mapping.ă(bundleEdge);
        if (result == null)
            result = group.lastEdge;
        // Stops at a piece that leaves a forward bus, since the forward walk in rebuildPoints has
        // already appended its bends.
        if (result != null && outGroups.ā(result.source()))
            return null;
        return result;
    }

    /**
     * Drops the bus maps and group lists, so groupOf returns null afterwards; levelMap is kept for
     * the next route.
     */
    public void reset() {
        outGroups = null;
        inGroups = null;
        forwardGroups = null;
        backwardGroups = null;
        nodeGroups = null;
    }
}
