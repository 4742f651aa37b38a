/*
 * Finds edges whose two end nodes share a value in the layer map and lays them out around that
 * layer. While layers are assigned, each such edge gets a helper node one layer above and one
 * below, and layer values are shifted so none is negative. Afterwards the helpers and any outer
 * layer left empty are dropped again. Each edge end is then put into a side list of a NodeInfo,
 * routeEdges gives every edge a track above or below its layer, and layoutBends turns tracks and
 * offsets into bend points. Each step reads state that an earlier step leaves, so the steps must
 * run in that order.
 */
package y.G.Q;

import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import y.G.GA;
import y.G.O_2;
import y.G.S_2;
import y.G.T_2;
import y.G.mA;
import y.G.w;

class J {
    /**
     * Bend point lists per edge, created on demand by bendsFor and copied into the edge layouts in
     * layoutBends.
     */
    private y.E.q bendMap;
    /**
     * Set to true for each placeholder node that orderSupportEdges inserts; isSupport reads it,
     * and clear hands it back through graph.ā.
     */
    private y.A.K supportFlags;
    /**
     * Holds a NodeInfo for each end node of a same-layer edge, created lazily in
     * orderSupportEdges; nodes without a same-layer edge have no entry, so nodeInfo returns null
     * for them.
     */
    private y.A.K nodeInfos;
    /**
     * EdgeInfo per same-layer edge, rebuilt by routeEdges and read by layoutBends, so layoutBends
     * needs routeEdges to have run on the same layers.
     */
    private Map edgeInfos;
    /**
     * Built in orderSupportEdges from the in-layer positions; sortSides uses it without a null
     * check, so it must run after that step.
     */
    private SideComparator sideComparator;
    /**
     * Null until collectSameLayerEdges runs; while it is null or empty, hasSameLayerEdges makes
     * every layout step except sortSides and clear return without work.
     */
    private y.A.A_2 sameLayerEdges;
    /**
     * Track distance and padding unit: routeEdges multiplies it by the track count, layoutBends by
     * an edge's slot, and placeholder widths include it. The constructor starts it at 20.
     */
    double spacing;
    private y.A.K nodeTypes;
    private y.A.K nodeLabels;
    private y.A.M edgeDataMap;
    private y.A.L edgeKeyMap;
    private y.A.L edgeIdMap;
    /**
     * Same text as the prefix insertSupportLayers puts into the helper node labels.
     */
    static final String LOWER_LABEL = "LowerSameLayerEdgeSupport";
    static final String UPPER_LABEL = "UpperSameLayerEdgeSupport";
    private double gap;
    private y.A.K layer;
    private y.A.K nodeOwner;
    /**
     * Per-edge states for the lower and upper end. When a map is null, lowerState and upperState
     * fall back to the graph. orderSupportEdges writes chosen states back into both maps in
     * compact mode.
     */
    private y.A.M lowerStates;
    private y.A.M upperStates;
    /**
     * When set, orderSupportEdges may choose a side for an edge whose state leaves it at 0, based
     * on the degrees of the nodes between the two ends.
     */
    private boolean compactMode = false;
    /**
     * Helper nodes made by insertSupportLayers, kept so that fixSupportLayers can find them again.
     */
    private y.A.W supportNodes;
    private mA graph;
    private y.A.b layerLabels;

    public void setCompactMode(boolean compactMode) {
        this.compactMode = compactMode;
    }

    /**
     * insertSupportLayers labels its helper nodes only when nodeLabels is set here; clear drops
     * all four maps.
     */
    public void setLabelMaps(y.A.K nodeLabels, y.A.L edgeKeyMap, y.A.M edgeDataMap, y.A.L edgeIdMap) {
        this.nodeLabels = nodeLabels;
        this.edgeDataMap = edgeDataMap;
        this.edgeKeyMap = edgeKeyMap;
        this.edgeIdMap = edgeIdMap;
    }

    public void setSpacing(double spacing) {
        this.spacing = spacing;
    }

    /**
     * bendMap is created once here and spacing starts at 20; the other maps stay null until their
     * steps or setters fill them.
     */
    J(mA graph, y.A.K nodeTypes, y.A.K layer, y.A.b layerLabels, y.A.K nodeOwner, y.A.M edgeStates, y.A.M lowerStates, y.A.M upperStates) {
        this.bendMap = new y.E.q();
        this.spacing = 20.0D;
        this.nodeTypes = nodeTypes;
        this.graph = graph;
        this.layerLabels = layerLabels;
        this.layer = layer;
        this.nodeOwner = nodeOwner;
        this.lowerStates = lowerStates;
        this.upperStates = upperStates;
    }

    public boolean hasSameLayerEdges() {
        // True only after collectSameLayerEdges has found at least one edge.
        return this.sameLayerEdges != null && this.sameLayerEdges.size() > 0;
    }

    public void collectSameLayerEdges() {
        // A new list replaces any earlier one, so a second call forgets the first result.
        this.sameLayerEdges = new y.A.A_2();
        y.A.X edges = this.graph.ą();

        // Each edge whose ends have equal layer values is kept and passed to graph.ĉ; the cursor
        // moves on after the check either way.
        while(edges.ă()) {
            y.A.J edge = edges.ċ();
            if (this.layer.ā(edge.source()) == this.layer.ā(edge.target())) {
                this.sameLayerEdges.đ(edge);
                this.graph.ĉ(edge);
            }

            edges.Ă();
        }

    }

    public void removeSameLayerEdges() {
        if (this.hasSameLayerEdges()) {
            // Each collected edge is passed to graph.ā, and the points of its layout are cleared
            // so that it starts without bend points.
            for(y.A.P cell = this.sameLayerEdges.getFirst(); cell != null; cell = cell.getNext()) {
                this.graph.ā((y.A.J)cell.getInfo());
                this.graph.Ċ(cell.getInfo()).clearPoints();
            }

        }
    }

    public y.A.A_2 sameLayerEdges() {
        return this.sameLayerEdges;
    }

    /**
     * Returns the new number of layers. Example: with layerCount 3 and one edge in layer 0, the
     * upper helper goes to -1 and the lower helper to 1, so minLayer is -1. Every layer value is
     * then raised by 1, maxLayer becomes 3, and the result is 4.
     */
    public int insertSupportLayers(int layerCount) {
        if (!this.hasSameLayerEdges()) {
            return layerCount;
        } else {
            this.supportNodes = new y.A.W();
            // Starting at 0 and layerCount - 1 keeps the existing range inside the result even
            // when all helpers fall within it.
            int minLayer = 0;
            int maxLayer = layerCount - 1;

            // each same-layer edge gets one support node in the layer below and one in the layer above
            for(y.A.P cell = this.sameLayerEdges.getFirst(); cell != null; cell = cell.getNext()) {
                y.A.J edge = (y.A.J)cell.getInfo();
                w lower = this.lowerState(edge);
                w upper = this.upperState(edge);
                y.A.V source = edge.source();
                y.A.V target = edge.target();
                this.needsSplit(lower, upper);
                y.A.V lowerNode = this.graph.ć();
                // Labels are written only when nodeLabels was supplied; the edge's entry in
                // edgeIdMap then becomes part of the label.
                if (this.nodeLabels != null) {
                    this.nodeLabels.ā(lowerNode, y.E.o.ā("LowerSameLayerEdgeSupport", this.edgeIdMap.Ą(edge)));
                }

                this.nodeTypes.ā(lowerNode, F.ㅃ);
                this.graph.ā(lowerNode, 1.0D, 1.0D);
                // Both ends share this layer value, because only such edges were collected, so
                // reading it from the source is enough.
                int edgeLayer = this.layer.ā(source);
                this.layer.ā(lowerNode, edgeLayer + 1);
                this.graph.ā(source, lowerNode);
                this.graph.ā(target, lowerNode);
                this.supportNodes.add(lowerNode);
                y.A.V upperNode = this.graph.ć();
                this.nodeTypes.ā(upperNode, F.ㅃ);
                if (this.nodeLabels != null) {
                    this.nodeLabels.ā(upperNode, y.E.o.ā("UpperSameLayerEdgeSupport", this.edgeIdMap.Ą(edge)));
                }

                this.graph.ā(upperNode, 1.0D, 1.0D);
                this.layer.ā(upperNode, edgeLayer - 1);
                this.graph.ā(upperNode, source);
                this.graph.ā(upperNode, target);
                this.supportNodes.add(upperNode);
                // The extremes are tracked over all edges so that the shift below covers the
                // lowest helper.
                minLayer = Math.min(minLayer, edgeLayer - 1);
                maxLayer = Math.max(maxLayer, edgeLayer + 1);
            }

            // Negative layers come from the upper helpers of edges in layer 0. One upper label per
            // negative layer, numbered 1 to -minLayer, is passed to layerLabels.Ē, and every layer
            // value is shifted so the smallest becomes 0.
            if (minLayer < 0) {
                for(int index = -1; index >= minLayer; --index) {
                    this.layerLabels.Ē(y.E.o.ā("UpperSameLayerEdgeLayer", new Integer(-index)));
                }

                for(y.A.F nodes = this.graph.Ď(); nodes.ă(); nodes.Ă()) {
                    this.layer.ā(nodes.ĉ(), this.layer.ā(nodes.ĉ()) - minLayer);
                }

                // maxLayer is shifted by the same amount so that it still names the highest layer.
                maxLayer -= minLayer;
            }

            int result = maxLayer + 1;
            int labelIndex = 1;

            // Lower labels numbered from 1 are passed to ĕ until layerLabels has one entry per
            // layer; if it already has enough, none are added.
            while(this.layerLabels.size() < result) {
                this.layerLabels.ĕ(y.E.o.ā("LowerSameLayerEdgeLayer", new Integer(labelIndex++)));
            }

            return result;
        }
    }

    /**
     * Combines flags of both end states. In orderSupportEdges the result is the starting split
     * value, which picks 2 or 0 as the default side and chooses between list variants in
     * addToSide.
     */
    private boolean needsSplit(w lower, w upper) {
        return lower.ਗ() || (lower.ਙ() || lower.ਚ() || lower.ਝ()) && upper.ਗ();
    }

    /**
     * Never returns null: an entry in lowerStates comes first, then one from the graph's O_2.ㄔ
     * provider, and otherwise the state w.ă((byte)0, false) returns.
     */
    w lowerState(y.A.J edge) {
        if (this.lowerStates != null) {
            w state = (w)this.lowerStates.Ą(edge);
            return state == null ? w.ă((byte)0, false) : state;
        } else {
            y.A.L provider = this.graph.Ă(O_2.ㄔ);
            if (provider == null) {
                return w.ă((byte)0, false);
            } else {
                w state = (w)provider.Ą(edge);
                return state == null ? w.ă((byte)0, false) : state;
            }
        }
    }

    /**
     * Mirrors lowerState for the upper end, using upperStates and the O_2.ㄕ key.
     */
    w upperState(y.A.J edge) {
        if (this.upperStates != null) {
            w state = (w)this.upperStates.Ą(edge);
            return state == null ? w.ă((byte)0, false) : state;
        } else {
            y.A.L provider = this.graph.Ă(O_2.ㄕ);
            if (provider == null) {
                return w.ă((byte)0, false);
            } else {
                w state = (w)provider.Ą(edge);
                return state == null ? w.ă((byte)0, false) : state;
            }
        }
    }

    /**
     * Undoes the helpers of insertSupportLayers. Each helper is passed to graph.ă, and then every
     * node for which graph.Ċ returns false is taken out of its layer list through ā.
     */
    public void fixSupportLayers(y.A.b layers) {
        if (this.hasSameLayerEdges()) {
            if (this.supportNodes != null && !this.supportNodes.isEmpty()) {
                for(y.A.P cell = this.supportNodes.getFirst(); cell != null; cell = cell.getNext()) {
                    this.graph.ă((y.A.V)cell.getInfo());
                }

                for(y.A.P layerCell = layers.getFirst(); layerCell != null; layerCell = layerCell.getNext()) {
                    y.A.W layerNodes = (y.A.W)layerCell.getInfo();

                    for(y.A.P nodeCell = layerNodes.getFirst(); nodeCell != null; nodeCell = nodeCell.getNext()) {
                        if (!this.graph.Ċ((y.A.V)nodeCell.getInfo())) {
                            layerNodes.ā(nodeCell);
                        }
                    }
                }

                // When the layer that ƍ returns is empty, the last layer and the last label are
                // passed to ā. Dropping from the end leaves every other index as it was, so
                // nothing is renumbered.
                if (((y.A.b)layers.ƍ()).isEmpty()) {
                    layers.ā(layers.getLast());
                    this.layerLabels.ā(this.layerLabels.getLast());
                }

                // Same check at the front with Ƌ. Here every later layer moves down by one, so
                // each node gets its list index again as its layer value; for example, a node in
                // the third list gets 2.
                if (((y.A.b)layers.Ƌ()).isEmpty()) {
                    layers.ā(layers.getFirst());
                    this.layerLabels.ā(this.layerLabels.getFirst());
                    int index = 0;

                    for(y.A.P layerCell = layers.getFirst(); layerCell != null; layerCell = layerCell.getNext()) {
                        y.A.W layerNodes = (y.A.W)layerCell.getInfo();
                        Integer layerIndex = new Integer(index);

                        for(y.A.P nodeCell = layerNodes.getFirst(); nodeCell != null; nodeCell = nodeCell.getNext()) {
                            this.layer.ā(nodeCell.getInfo(), layerIndex);
                        }

                        ++index;
                    }

                }
            }
        }
    }

    /**
     * Assigns each end of every same-layer edge to a side list of its NodeInfo, then inserts a
     * placeholder next to each node whose list Ă(3) is not empty. Positions and the chain of
     * owner-less neighbours are built first because the side choice needs them.
     */
    void orderSupportEdges(y.A.b layers) {
        if (this.hasSameLayerEdges()) {
            this.nodeInfos = this.graph.ē();
            y.A.K previousNode = y.E.g.ā(new y.A.V[this.graph.Ĝ()]);
            y.A.K positions = y.E.g.ā(new int[this.graph.Ĝ()]);

            // positions holds each node's index within its layer, restarting at 0 for every layer.
            for(y.A.P layerCell = layers.getFirst(); layerCell != null; layerCell = layerCell.getNext()) {
                y.A.W layerNodes = (y.A.W)layerCell.getInfo();
                int position = 0;

                for(y.A.P nodeCell = layerNodes.getFirst(); nodeCell != null; nodeCell = nodeCell.getNext()) {
                    positions.ā(nodeCell.getInfo(), position);
                    ++position;
                }
            }

            // link every node without an owner entry to the preceding such node of its layer
            for(y.A.P layerCell = layers.getFirst(); layerCell != null; layerCell = layerCell.getNext()) {
                y.A.W layerNodes = (y.A.W)layerCell.getInfo();
                y.A.F nodes = layerNodes.Ƙ();
                if (nodes.ă()) {
                    // The first owner-less node of the layer starts the chain, and nodes with an
                    // owner entry before it are skipped. If every node has an owner, nothing is
                    // linked.
                    y.A.V previous = nodes.ĉ();

                    while(nodes.ă()) {
                        previous = nodes.ĉ();
                        if (this.nodeOwner.Ą(previous) == null) {
                            break;
                        }

                        nodes.Ă();
                    }

                    if (nodes.ă()) {
                        nodes.Ă();

                        while(nodes.ă()) {
                            y.A.V current = nodes.ĉ();
                            // Nodes with an owner entry are skipped, so the previousNode of a node
                            // is the nearest owner-less node before it in the layer.
                            if (this.nodeOwner.Ą(current) == null) {
                                previousNode.ā(current, previous);
                                previous = current;
                            }

                            nodes.Ă();
                        }
                    }
                }
            }

            for(y.A.P cell = this.sameLayerEdges.getFirst(); cell != null; cell = cell.getNext()) {
                y.A.J edge = (y.A.J)cell.getInfo();
                w lower = this.lowerState(edge);
                w upper = this.upperState(edge);
                // split starts from the combined state flags and may be replaced below by the
                // degree count.
                boolean split = this.needsSplit(lower, upper);
                // A NodeInfo is created on first use for each end, so an end shared by several
                // same-layer edges collects all of them.
                NodeInfo sourceInfo = (NodeInfo)this.nodeInfos.Ą(edge.source());
                if (sourceInfo == null) {
                    sourceInfo = new NodeInfo(this.graph.ć((Object)edge.source()));
                    this.nodeInfos.ā(edge.source(), sourceInfo);
                }

                NodeInfo targetInfo = (NodeInfo)this.nodeInfos.Ą(edge.target());
                if (targetInfo == null) {
                    targetInfo = new NodeInfo(this.graph.ć((Object)edge.target()));
                    this.nodeInfos.ā(edge.target(), targetInfo);
                }

                // adjacent means the two ends follow each other directly in the owner-less chain,
                // in either order.
                boolean adjacent = previousNode.Ą(edge.source()) == edge.target() || previousNode.Ą(edge.target()) == edge.source();
                boolean leftToRight = positions.ā(edge.source()) < positions.ā(edge.target());
                boolean direct;
                if (leftToRight) {
                    // A direct edge is adjacent, and its states allow the facing sides. Left to
                    // right, that is lower side 0 or 4 with upper side 0 or 8; right to left, 4
                    // and 8 swap.
                    direct = adjacent && (lower.getSide() == 0 || lower.getSide() == 4) && (upper.getSide() == 0 || upper.getSide() == 8);
                } else {
                    direct = adjacent && (lower.getSide() == 0 || lower.getSide() == 8) && (upper.getSide() == 0 || upper.getSide() == 4);
                }

                int sourceSide;
                int targetSide;
                // By precedence this reads (compact mode, not adjacent, both state maps set, one
                // side 0) or (both sides in {4, 8}). States are written only when a side is 0,
                // which the second form rules out, so the writes below never meet a null map.
                if (this.compactMode && !adjacent && this.lowerStates != null && this.upperStates != null && (lower.getSide() == 0 || upper.getSide() == 0) || (lower.getSide() == 4 || lower.getSide() == 8) && (upper.getSide() == 4 || upper.getSide() == 8)) {
                    int inDegree = 0;
                    int outDegree = 0;
                    y.A.V node;
                    y.A.V stop;
                    // node is where the walk starts and stop is the node it ends before; a side of
                    // 4 or 8 decides whether an end itself is counted. Example, left to right with
                    // upper side 4 and lower side 4: the walk adds the target and every chain node
                    // back to the source, but not the source itself.
                    if (leftToRight) {
                        if (upper.getSide() == 4) {
                            node = edge.target();
                        } else {
                            node = (y.A.V)previousNode.Ą(edge.target());
                        }

                        if (lower.getSide() == 8) {
                            stop = (y.A.V)previousNode.Ą(edge.source());
                        } else {
                            stop = edge.source();
                        }
                    } else {
                        if (lower.getSide() == 4) {
                            node = edge.source();
                        } else {
                            node = (y.A.V)previousNode.Ą(edge.source());
                        }

                        if (upper.getSide() == 8) {
                            stop = (y.A.V)previousNode.Ą(edge.target());
                        } else {
                            stop = edge.target();
                        }
                    }

                    // sum up the degrees of the nodes lying between both end points
                    while(node != stop) {
                        inDegree += node.inDegree();
                        outDegree += node.outDegree();
                        node = (y.A.V)previousNode.Ą(node);
                    }

                    // More incoming than outgoing degree on the nodes walked sets split; for
                    // example, in 5 and out 3 gives true.
                    split = outDegree < inDegree;
                    // A free lower side takes 2 when split and 0 otherwise, and on a tie an upper
                    // side of 2 decides. The choice is written back to lowerStates so that later
                    // lookups see it.
                    if (lower.getSide() == 0) {
                        if (outDegree == inDegree) {
                            split = upper.getSide() == 2;
                        }

                        sourceSide = split ? 2 : 0;
                        this.lowerStates.ā(edge, w.Ő(split ? (byte)2 : (byte)1));
                    } else {
                        sourceSide = __.ā(lower.getSide(), direct ? (leftToRight ? 1 : 3) : (split ? 2 : 0));
                    }

                    // A free upper side follows a fixed lower side: lower side 1 forces no split,
                    // 2 forces split, and otherwise the split found above stands.
                    if (upper.getSide() == 0) {
                        if (lower.getSide() == 1) {
                            split = false;
                        } else if (lower.getSide() == 2) {
                            split = true;
                        }

                        targetSide = split ? 2 : 0;
                        this.upperStates.ā(edge, w.Ő(split ? (byte)2 : (byte)1));
                    } else {
                        targetSide = __.ā(upper.getSide(), direct ? (leftToRight ? 3 : 1) : (split ? 2 : 0));
                    }
                } else {
                    // Outside that case, __.ā combines each state side with a default. For direct
                    // edges the default is 1 at the source and 3 at the target when left to right,
                    // swapped otherwise; for other edges it is 2 or 0 depending on split.
                    sourceSide = __.ā(lower.getSide(), direct ? (leftToRight ? 1 : 3) : (split ? 2 : 0));
                    targetSide = __.ā(upper.getSide(), direct ? (leftToRight ? 3 : 1) : (split ? 2 : 0));
                }

                // True exactly when one side is 0 and the other is 2: 0 and 2 give xor 2 and or 2,
                // while 1 and 3 give xor 2 but or 3. Only the target's counters change.
                boolean opposite = (sourceSide ^ targetSide) == 2 && (sourceSide | targetSide) == 2;
                if (opposite) {
                    if (leftToRight) {
                        ++targetInfo.sideCounts[1];
                        ++targetInfo.portCounts[targetSide == 0 ? 0 : 3];
                    } else {
                        ++targetInfo.sideCounts[0];
                        ++targetInfo.portCounts[targetSide == 0 ? 1 : 2];
                    }
                }

                // The two ends always receive opposite reverse flags, and direct placement is used
                // only for an odd side, 1 or 3.
                this.addToSide(sourceInfo, edge, sourceSide, direct && (sourceSide & 1) == 1, split, !leftToRight);
                this.addToSide(targetInfo, edge, targetSide, direct && (targetSide & 1) == 1, split, leftToRight);
            }

            // From here on, the comparator for sortSides and the placeholder flag map exist.
            this.sideComparator = new SideComparator(positions);
            this.supportFlags = this.graph.ē();
            int layerIndex = 0;

            for(y.A.P layerCell = layers.getFirst(); layerCell != null; layerCell = layerCell.getNext()) {
                y.A.W layerNodes = (y.A.W)layerCell.getInfo();

                // Starts at the second node, so the first node of a layer never gets a
                // placeholder. layoutBends later takes out the cell just before the node together
                // with the placeholder.
                for(y.A.P nodeCell = layerNodes.getFirst().getNext(); nodeCell != null; nodeCell = nodeCell.getNext()) {
                    y.A.V node = (y.A.V)nodeCell.getInfo();
                    y.A.V previous = (y.A.V)nodeCell.getPrev().getInfo();
                    NodeInfo info = this.nodeInfo(node);
                    this.nodeInfo(previous);
                    if (info != null) {
                        y.A.A_2 backEdges = info.Ă(3).Ą;
                        if (backEdges.size() > 0) {
                            // placeholder node reserving room for the edges routed around the node
                            y.A.V supportNode = this.graph.ć();
                            info.portNodes[1] = supportNode;
                            int count = backEdges.size();
                            this.layer.ā(supportNode, layerIndex);
                            layerNodes.Ă(supportNode, nodeCell);
                            // The width is two spacings of padding, plus one spacing per extra
                            // edge, plus the widest label run. For example, spacing 20, three
                            // edges and labels of 30 give 40 + 40 + 30 = 110.
                            this.graph.ā(supportNode, 2.0D * this.spacing + this.spacing * (double)(count - 1) + this.maxWidth(backEdges), 0.5D);
                            this.supportFlags.ā(supportNode, true);
                        }
                    }
                }

                ++layerIndex;
            }

        }
    }

    /**
     * Sorts the eight side lists using slot numbers whose slot / 3 equals the list index; for
     * example, slot 5 sorts list ă(1). Needs sideComparator from orderSupportEdges.
     */
    void sortSides(y.A.V node, NodeInfo info) {
        this.sideComparator.setup(node, 0);
        info.Ą(0).Ą.sort(this.sideComparator);
        this.sideComparator.setup(node, 2);
        info.ă(0).Ą.sort(this.sideComparator);
        this.sideComparator.setup(node, 3);
        info.Ą(1).Ą.sort(this.sideComparator);
        this.sideComparator.setup(node, 5);
        info.ă(1).Ą.sort(this.sideComparator);
        this.sideComparator.setup(node, 6);
        info.Ą(2).Ą.sort(this.sideComparator);
        this.sideComparator.setup(node, 8);
        info.ă(2).Ą.sort(this.sideComparator);
        this.sideComparator.setup(node, 9);
        info.Ą(3).Ą.sort(this.sideComparator);
        this.sideComparator.setup(node, 11);
        info.ă(3).Ą.sort(this.sideComparator);
        info.Ă(3).Ą.Ɖ();
    }

    /**
     * Direct edges go into the Ă list of their side. Other edges go to the Ą or ă list, chosen by
     * reverse for sides 0 and 2 and by split for sides 1 and 3. A side outside 0 to 3 adds
     * nothing.
     */
    private void addToSide(NodeInfo info, y.A.J edge, int side, boolean direct, boolean split, boolean reverse) {
        if (direct) {
            info.Ă(side).Ą.add(edge);
        } else {
            switch(side) {
            case 0:
                if (reverse) {
                    info.Ą(0).Ą.add(edge);
                } else {
                    info.ă(0).Ą.add(edge);
                }

                return;
            case 1:
                if (split) {
                    info.ă(1).Ą.add(edge);
                } else {
                    info.Ą(1).Ą.add(edge);
                }

                return;
            case 2:
                if (reverse) {
                    info.ă(2).Ą.add(edge);
                } else {
                    info.Ą(2).Ą.add(edge);
                }

                return;
            case 3:
                if (split) {
                    info.Ą(3).Ą.add(edge);
                } else {
                    info.ă(3).Ą.add(edge);
                }
            default:
            }
        }
    }

    /**
     * Largest edgeWidth among the edges; 0 for an empty list.
     */
    private double maxWidth(y.A.A_2 edges) {
        double max = 0.0D;
        y.A.X cursor = edges.ƕ();

        while(cursor.ă()) {
            max = Math.max(max, this.edgeWidth(cursor.ċ()));
            cursor.Ă();
        }

        return max;
    }

    /**
     * Sum of the label box widths plus 10 between each pair; for example, two labels of 30 and 40
     * give 80. No provider or no labels gives 0.
     */
    private double edgeWidth(y.A.J edge) {
        S_2[] labels = this.labelsOf(edge);
        if (labels != null && labels.length != 0) {
            double width = 0.0D;

            for(int index = 0; index < labels.length; ++index) {
                width += labels[index].getBox().getWidth();
            }

            width += (double)(10 * (labels.length - 1));
            return width;
        } else {
            return 0.0D;
        }
    }

    /**
     * Null when the graph has no provider for y.G.h.Ŕ; edgeWidth treats null and an empty array
     * alike.
     */
    private S_2[] labelsOf(y.A.J edge) {
        y.A.L provider = this.graph.Ă(y.G.h.Ŕ);
        return provider == null ? null : (S_2[])provider.Ą(edge);
    }

    /**
     * False before orderSupportEdges has run and after clear.
     */
    boolean isSupport(y.A.V node) {
        return this.supportFlags != null ? this.supportFlags.Ă(node) : false;
    }

    boolean hasNodeInfo(y.A.V node) {
        return this.nodeInfos != null && this.nodeInfos.Ą(node) != null;
    }

    NodeInfo nodeInfo(y.A.V node) {
        return this.nodeInfos != null ? (NodeInfo)this.nodeInfos.Ą(node) : null;
    }

    /**
     * Creates the EdgeInfo on first use; edgeInfos must already exist, which routeEdges ensures.
     */
    private EdgeInfo edgeInfo(y.A.J edge) {
        EdgeInfo info = (EdgeInfo)this.edgeInfos.get(edge);
        if (info == null) {
            info = new EdgeInfo();
            this.edgeInfos.put(edge, info);
        }

        return info;
    }

    /**
     * Works layer by layer. A first pass records start points and offsets for every edge end, and
     * a second pass feeds each edge to the top or bottom channels. The second pass needs every
     * start point, and those are recorded at the source node, which may come later in the layer.
     * Track counts then set the room above and below the layer.
     */
    public void routeEdges(y.A.b layers) {
        if (this.hasSameLayerEdges()) {
            this.edgeInfos = new HashMap();
            y.G.C.d topChannels = new y.G.C.d(0.0D, 0.0D);
            y.G.C.d bottomChannels = new y.G.C.d(0.0D, 0.0D);

            for(y.A.P layerCell = layers.getFirst(); layerCell != null; layerCell = layerCell.getNext()) {
                __.E layerInfo = (__.E)layerCell.getInfo();
                y.A.W layerNodes = layerInfo.Ą;
                topChannels.ā(layerInfo.Ć - 100000.0D, layerInfo.Ć - 90000.0D, (byte)1);
                bottomChannels.ā(layerInfo.Ă + 90000.0D, layerInfo.Ă + 100000.0D, (byte)1);
                HashMap startPoints = new HashMap();

                for(y.A.P nodeCell = layerNodes.getFirst(); nodeCell != null; nodeCell = nodeCell.getNext()) {
                    y.A.V node = (y.A.V)nodeCell.getInfo();
                    NodeInfo info = this.nodeInfo(node);
                    if (info != null) {
                        info.ā(this.graph.ć((Object)node));
                        this.recordTarget(node, info.Ą(1), startPoints);
                        this.recordTarget(node, info.ă(1), startPoints);
                        this.recordTarget(node, info.Ą(3), startPoints);
                        this.recordTarget(node, info.ă(3), startPoints);
                        this.recordSource(node, info.Ą(0), startPoints);
                        this.recordSource(node, info.Ă(0), startPoints);
                        this.recordSource(node, info.ă(0), startPoints);
                        this.recordSource(node, info.Ą(2), startPoints);
                        this.recordSource(node, info.Ă(2), startPoints);
                        this.recordSource(node, info.ă(2), startPoints);
                    }
                }

                for(y.A.P nodeCell = layerNodes.getFirst(); nodeCell != null; nodeCell = nodeCell.getNext()) {
                    y.A.V node = (y.A.V)nodeCell.getInfo();
                    NodeInfo info = this.nodeInfo(node);
                    if (info != null) {
                        GA layout = this.graph.ć((Object)node);
                        this.applyX(node, info.Ą(1), startPoints, topChannels);
                        this.applyX(node, info.ă(1), startPoints, bottomChannels);
                        this.applyX(node, info.Ą(3), startPoints, bottomChannels);
                        this.applyX(node, info.ă(3), startPoints, topChannels);
                        this.distributeSide(node, info, info.Ą(0), startPoints, topChannels, bottomChannels, (byte)2, 3, layout);
                        this.distributeSide(node, info, info.Ă(0), startPoints, topChannels, bottomChannels, (byte)2, 1, layout);
                        this.distributeSide(node, info, info.ă(0), startPoints, topChannels, bottomChannels, (byte)2, 1, layout);
                        this.distributeSide(node, info, info.Ą(2), startPoints, bottomChannels, topChannels, (byte)1, 1, layout);
                        this.distributeSide(node, info, info.Ă(2), startPoints, bottomChannels, topChannels, (byte)1, 1, layout);
                        this.distributeSide(node, info, info.ă(2), startPoints, bottomChannels, topChannels, (byte)1, 3, layout);
                    }
                }

                topChannels.Ă();
                bottomChannels.Ă();
                // The room is spacing times the track count; for example, 3 tracks with spacing 20
                // give 60. layoutBends subtracts layerInfo.ā from layerInfo.Ć to find its top
                // level.
                if (topChannels.getTrackCount() > 0) {
                    layerInfo.ā = this.spacing * (double)topChannels.getTrackCount();
                }

                if (bottomChannels.getTrackCount() > 0) {
                    layerInfo.ă = this.spacing * (double)bottomChannels.getTrackCount();
                }

                // Every edge given to channels got an EdgeInfo in a first pass, so get does not
                // return null here. Slot 0 holds the top track and slot 1 the bottom track.
                Iterator edges = topChannels.Ą();

                while(edges.hasNext()) {
                    y.A.J edge = (y.A.J)edges.next();
                    EdgeInfo info = (EdgeInfo)this.edgeInfos.get(edge);
                    info.sideSlots[0] = topChannels.Ă(edge);
                }

                edges = bottomChannels.Ą();

                while(edges.hasNext()) {
                    y.A.J edge = (y.A.J)edges.next();
                    EdgeInfo info = (EdgeInfo)this.edgeInfos.get(edge);
                    info.sideSlots[1] = bottomChannels.Ă(edge);
                }
            }

        }
    }

    /**
     * Makes sure the edge has an EdgeInfo, and at the source end records the edge's start point
     * from graph.Ĕ.
     */
    private void recordSource(y.A.V node, __.C_2 side, Map startPoints) {
        for(y.A.P cell = side.Ą.getFirst(); cell != null; cell = cell.getNext()) {
            y.A.J edge = (y.A.J)cell.getInfo();
            this.edgeInfo(edge);
            if (node != edge.target()) {
                startPoints.put(edge, this.graph.Ĕ(edge));
            }
        }

    }

    /**
     * At the target end only endOffset is recorded. At the source end, startOffset is recorded,
     * and the start point takes its x from that offset on this side and its y from graph.Ĕ.
     */
    private void recordTarget(y.A.V node, __.C_2 side, Map startPoints) {
        for(y.A.P cell = side.Ą.getFirst(); cell != null; cell = cell.getNext()) {
            y.A.J edge = (y.A.J)cell.getInfo();
            EdgeInfo info = this.edgeInfo(edge);
            if (node == edge.target()) {
                info.endOffset = side.ā();
            } else {
                info.startOffset = side.ā();
                double startX = side.Ą(0.0D, info.startOffset);
                y.I.O start = this.graph.Ĕ(edge);
                startPoints.put(edge, new y.I.O(startX, start.Ą));
            }
        }

    }

    /**
     * Handles only the target end, whose start point the first pass stored at the source. The edge
     * runs from that start to the point at endOffset on this side, at the target's y.
     */
    private void applyX(y.A.V node, __.C_2 side, Map startPoints, y.G.C.d channels) {
        for(y.A.P cell = side.Ą.getFirst(); cell != null; cell = cell.getNext()) {
            y.A.J edge = (y.A.J)cell.getInfo();
            if (node != edge.source()) {
                EdgeInfo info = (EdgeInfo)this.edgeInfos.get(edge);
                this.graph.Đ(edge);
                y.I.O start = (y.I.O)startPoints.get(edge);
                this.lowerState(edge);
                GA targetLayout = this.graph.ć((Object)edge.target());
                channels.ā(edge, start, new y.I.O(side.Ą(0.0D, info.endOffset), targetLayout.getY()));
            }
        }

    }

    /**
     * Only the target end is handled, so layout belongs to the target. If the lower state's side
     * equals direction, the edge goes through an anchor on port side portSide into otherChannels;
     * otherwise it goes into channels and anchorOffset stays NaN.
     */
    private void distributeSide(y.A.V node, NodeInfo nodeInfo, __.C_2 side, Map startPoints, y.G.C.d channels, y.G.C.d otherChannels, byte direction, int portSide, GA layout) {
        for(y.A.P cell = side.Ą.getFirst(); cell != null; cell = cell.getNext()) {
            y.A.J edge = (y.A.J)cell.getInfo();
            if (node != edge.source()) {
                EdgeInfo info = (EdgeInfo)this.edgeInfos.get(edge);
                y.I.O end = this.graph.Đ(edge);
                y.I.O start = (y.I.O)startPoints.get(edge);
                if (this.lowerState(edge).getSide() == direction) {
                    y.I.O anchor = new y.I.O(nodeInfo.Ă(portSide).Ą(0.0D, nodeInfo.ą(portSide)), layout.getY());
                    // Kept relative to the target's x; addBends rebuilds the anchor x from the
                    // target's getX plus this offset.
                    info.anchorOffset = anchor.ā - layout.getX();
                    info.endOffset = side.ā();
                    otherChannels.ā(edge, start, anchor);
                } else {
                    channels.ā(edge, start, end);
                }
            }
        }

    }

    private y.A.b bendsFor(y.A.J edge) {
        y.A.b bends = (y.A.b)this.bendMap.ă(edge);
        if (bends == null) {
            bends = new y.A.b();
            this.bendMap.ā(edge, bends);
        }

        return bends;
    }

    /**
     * Layer by layer, collects bend points for the edges in each node's side lists and writes them
     * to the edge layouts. It then routes list Ă(3) through each placeholder and takes the
     * placeholder away. Needs routeEdges first for edgeInfos, sideSlots and layerInfo.ā.
     */
    void layoutBends(y.A.b layers) {
        if (this.hasSameLayerEdges()) {
            y.G.C.d channels = new y.G.C.d(0.0D, 0.0D);

            for(y.A.P layerCell = layers.getFirst(); layerCell != null; layerCell = layerCell.getNext()) {
                __.E layerInfo = (__.E)layerCell.getInfo();
                y.A.W layerNodes = layerInfo.Ą;
                // top subtracts the room routeEdges reserved in layerInfo.ā, and bottom lies one
                // spacing past layerInfo.Ă; a slot s adds s * spacing to either level.
                double top = layerInfo.Ć - layerInfo.ā;
                double bottom = layerInfo.Ă + this.spacing;
                this.bendMap.Ă();

                for(y.A.P nodeCell = layerNodes.getFirst(); nodeCell != null; nodeCell = nodeCell.getNext()) {
                    y.A.V node = (y.A.V)nodeCell.getInfo();
                    NodeInfo info = this.nodeInfo(node);
                    if (info != null) {
                        info.ā(this.graph.ć((Object)node));
                        this.addBendsAlt(node, info.Ą(1), top, 0);
                        this.addBendsAlt(node, info.ă(1), bottom, 1);
                        this.addBendsAlt(node, info.Ą(3), bottom, 1);
                        this.addBendsAlt(node, info.ă(3), top, 0);
                        this.addBends(node, info.Ą(0), (byte)2, top, 0);
                        this.addBends(node, info.Ă(0), (byte)2, top, 0);
                        this.addBends(node, info.ă(0), (byte)2, top, 0);
                        this.addBends(node, info.Ą(2), (byte)1, bottom, 1);
                        this.addBends(node, info.Ă(2), (byte)1, bottom, 1);
                        this.addBends(node, info.ă(2), (byte)1, bottom, 1);
                    }
                }

                Iterator entries = this.bendMap.ā();

                // Each edge touched in this layer has its layout points replaced by its collected
                // list, in list order.
                while(entries.hasNext()) {
                    Map.Entry entry = (Map.Entry)entries.next();
                    T_2 edgeLayout = this.graph.Ċ(entry.getKey());
                    edgeLayout.clearPoints();

                    for(y.A.P pointCell = ((y.A.b)entry.getValue()).getFirst(); pointCell != null; pointCell = pointCell.getNext()) {
                        y.I.O point = (y.I.O)pointCell.getInfo();
                        edgeLayout.addPoint(point.ā, point.Ą);
                    }
                }

                // For a node with a placeholder, the interval starts one spacing into the
                // placeholder and is Ē minus two spacings long, matching the padding
                // orderSupportEdges added to its width.
                for(y.A.P nodeCell = layerNodes.getFirst(); nodeCell != null; nodeCell = nodeCell.getNext()) {
                    NodeInfo info = this.nodeInfo((y.A.V)nodeCell.getInfo());
                    if (info != null && info.portNodes[1] != null) {
                        double start = this.graph.Ė(info.portNodes[1]) + this.spacing;
                        channels.ā(start, start + (this.graph.Ē(info.portNodes[1]) - 2.0D * this.spacing), (byte)0);

                        for(y.A.P edgeCell = info.Ă(3).Ą.getFirst(); edgeCell != null; edgeCell = edgeCell.getNext()) {
                            y.A.J edge = (y.A.J)edgeCell.getInfo();
                            y.I.O source = this.graph.Ĕ(edge);
                            y.I.O target = this.graph.Đ(edge);
                            // Edges whose ends agree in Ă() need no detour and are left out both
                            // here and when points are added.
                            if (source.Ă() != target.Ă()) {
                                channels.ā(edge, source, target);
                            }
                        }

                        channels.Ă();

                        for(y.A.P edgeCell = info.Ă(3).Ą.getFirst(); edgeCell != null; edgeCell = edgeCell.getNext()) {
                            y.A.J edge = (y.A.J)edgeCell.getInfo();
                            y.I.O source = this.graph.Ĕ(edge);
                            y.I.O target = this.graph.Đ(edge);
                            if (source.Ă() != target.Ă()) {
                                // The edge gets two points at its channel x, paired with
                                // source.Ă() and target.Ă().
                                double channelX = channels.ā(edge);
                                this.graph.Ċ(edge).addPoint(channelX, source.Ă());
                                this.graph.Ċ(edge).addPoint(channelX, target.Ă());
                            }
                        }

                        // the placeholder node is no longer needed once the bends are placed
                        this.graph.ă(info.portNodes[1]);
                        layerNodes.ā(nodeCell.getPrev());
                    }
                }
            }

            this.bendMap.Ă();
        }
    }

    /**
     * bendY is the track level for the edge's slot; for example, level 100, slot 2 and spacing 20
     * give 140. At the source end, an anchored edge first gets its anchor point at the target's x
     * plus anchorOffset. At the target end, the anchored y comes from side.ć instead of the track.
     */
    private void addBends(y.A.V node, __.C_2 side, byte direction, double level, int slotIndex) {
        for(y.A.P cell = side.Ą.getFirst(); cell != null; cell = cell.getNext()) {
            y.A.J edge = (y.A.J)cell.getInfo();
            EdgeInfo info = (EdgeInfo)this.edgeInfos.get(edge);
            y.A.b bends = this.bendsFor(edge);
            double bendY = level + (double)info.sideSlots[slotIndex] * this.spacing;
            y.I.O end;
            if (edge.source() == node) {
                end = this.graph.Ĕ(edge);
                if (!Double.isNaN(info.anchorOffset)) {
                    double anchorX = this.graph.ć((Object)edge.target()).getX() + info.anchorOffset;
                    bends.Ē(new y.I.O(anchorX, bendY));
                }

                bends.Ē(new y.I.O(end.ā, bendY));
            } else {
                end = this.graph.Đ(edge);
                if (!Double.isNaN(info.anchorOffset)) {
                    double anchorX = this.graph.ć((Object)edge.target()).getX() + info.anchorOffset;
                    bendY = side.ć(0.0D, info.endOffset);
                    bends.add(new y.I.O(anchorX, bendY));
                }

                bends.add(new y.I.O(end.ā, bendY));
            }
        }

    }

    /**
     * Places two points with one x, taken from startOffset at the source or endOffset at the
     * target, so the edge runs straight from the track level to the end's y.
     */
    private void addBendsAlt(y.A.V node, __.C_2 side, double level, int slotIndex) {
        for(y.A.P cell = side.Ą.getFirst(); cell != null; cell = cell.getNext()) {
            y.A.J edge = (y.A.J)cell.getInfo();
            EdgeInfo info = (EdgeInfo)this.edgeInfos.get(edge);
            y.A.b bends = this.bendsFor(edge);
            double bendY = level + (double)info.sideSlots[slotIndex] * this.spacing;
            double bendX;
            y.I.O end;
            if (edge.source() == node) {
                bendX = side.Ą(0.0D, info.startOffset);
                end = this.graph.Ĕ(edge);
                bends.Ē(new y.I.O(bendX, bendY));
                bends.Ē(new y.I.O(bendX, end.Ą));
            } else {
                bendX = side.Ą(0.0D, info.endOffset);
                end = this.graph.Đ(edge);
                bends.ĕ(new y.I.O(bendX, bendY));
                bends.ĕ(new y.I.O(bendX, end.Ą));
            }
        }

    }

    /**
     * Drops the per-run maps and hands nodeInfos and supportFlags back through graph.ā.
     * sameLayerEdges, supportNodes and bendMap are kept, so hasSameLayerEdges answers as before.
     */
    void clear() {
        this.sideComparator = null;
        this.edgeInfos = null;
        this.edgeIdMap = null;
        this.edgeKeyMap = null;
        this.nodeLabels = null;
        this.edgeDataMap = null;
        this.lowerStates = null;
        this.upperStates = null;
        if (this.nodeInfos != null) {
            this.graph.ā(this.nodeInfos);
            this.nodeInfos = null;
        }

        if (this.supportFlags != null) {
            this.graph.ā(this.supportFlags);
            this.supportFlags = null;
        }

    }

    public void setGap(double gap) {
        this.gap = gap;
    }

    /** Same as {@link #setCompactMode(boolean)}. */
    public void ā(boolean compactMode) {
        setCompactMode(compactMode);
    }

    /** Same as {@link #setLabelMaps(y.A.K, y.A.L, y.A.M, y.A.L)}. */
    public void ā(y.A.K nodeLabels, y.A.L edgeKeyMap, y.A.M edgeDataMap, y.A.L edgeIdMap) {
        setLabelMaps(nodeLabels, edgeKeyMap, edgeDataMap, edgeIdMap);
    }

    /** Same as {@link #setSpacing(double)}. */
    public void Ă(double spacing) {
        setSpacing(spacing);
    }

    /** Same as {@link #setGap(double)}. */
    public void ā(double gap) {
        setGap(gap);
    }

    /** Same as {@link #collectSameLayerEdges()}. */
    public void Ă() {
        collectSameLayerEdges();
    }

    /** Same as {@link #removeSameLayerEdges()}. */
    public void ă() {
        removeSameLayerEdges();
    }

    /** Same as {@link #sameLayerEdges()}. */
    public y.A.A_2 ą() {
        return sameLayerEdges();
    }

    /** Same as {@link #insertSupportLayers(int)}. */
    public int ā(int layerCount) {
        return insertSupportLayers(layerCount);
    }

    /** Same as {@link #fixSupportLayers(y.A.b)}. */
    public void Ă(y.A.b layers) {
        fixSupportLayers(layers);
    }

    /** Same as {@link #orderSupportEdges(y.A.b)}. */
    public void ă(y.A.b layers) {
        orderSupportEdges(layers);
    }

    /** Same as {@link #routeEdges(y.A.b)}. */
    public void ā(y.A.b layers) {
        routeEdges(layers);
    }

    /** Same as {@link #layoutBends(y.A.b)}. */
    public void Ą(y.A.b layers) {
        layoutBends(layers);
    }

    /** Same as {@link #clear()}. */
    public void Ą() {
        clear();
    }

    /**
     * sideSlots holds the top and bottom track from routeEdges, the offsets place the ends along
     * their side lists, and a NaN anchorOffset means the edge has no anchor point.
     */
    static final class EdgeInfo {
        int[] sideSlots = new int[2];
        double startOffset;
        double endOffset;
        double anchorOffset = Double.NaN;
    }

    /**
     * Adds counters raised in orderSupportEdges for edges with one end on side 0 and the other on
     * side 2, and portNodes[1] for the placeholder made there.
     */
    static class NodeInfo extends __.D_2 {
        int[] sideCounts = new int[2];
        int[] portCounts = new int[4];
        y.A.V[] portNodes = new y.A.V[2];

        NodeInfo(GA layout) {
            super(layout);
        }
    }

    /**
     * Orders the edges of one side list of one node; setup must be called before each list, since
     * it fixes the node, its layer and the slot's direction.
     */
    class SideComparator implements Comparator, y.E.Z.E {
        private y.A.V node;
        private int sideIndex;
        private int sideBase;
        private int nodeLayer;
        private boolean reversed;
        private boolean inner;
        private y.A.L layers;

        SideComparator(y.A.L layers) {
            this.layers = layers;
        }

        /**
         * slot / 3 gives the side index 0 to 3, and slots 4 to 10 are inner with sideBase 2. Slots
         * 2, 6, 9 and 11 reverse the order and 0, 3, 5 and 8 do not; 1, 4, 7 and 10 return early
         * and keep the previous reversed value.
         */
        void setup(y.A.V node, int slot) {
            this.node = node;
            this.nodeLayer = this.layers.ā(this.node);
            this.sideIndex = slot / 3;
            this.inner = slot > 3 && slot < 11;
            this.sideBase = this.inner ? 2 : 0;
            boolean reverse;
            switch(slot) {
            case 0:
            case 3:
            case 5:
            case 8:
                reverse = false;
                break;
            case 1:
            case 4:
            case 7:
            case 10:
            default:
                return;
            case 2:
            case 6:
            case 9:
            case 11:
                reverse = true;
            }

            this.reversed = reverse;
        }

        /**
         * Each edge yields its far end, that end's state side mapped with sideBase, and a point.
         * An edge counts as crossing only when it enters this node and its side and sideIndex are
         * 0 and 2 in some order. Equal far layers compare by side; otherwise crossing edges go
         * first and the rest go by layer distance.
         */
        public int compare(Object first, Object second) {
            if (this.reversed) {
                Object swap = first;
                first = second;
                second = swap;
            }

            y.A.J firstEdge = (y.A.J)first;
            y.A.J secondEdge = (y.A.J)second;
            y.A.V firstOpposite;
            int firstSide;
            y.I.O firstPoint;
            boolean firstCrossing;
            if (firstEdge.source() == this.node) {
                firstOpposite = firstEdge.target();
                firstSide = __.ā(J.this.upperState(firstEdge).getSide(), this.sideBase);
                firstPoint = J.this.graph.Ė(firstEdge);
                firstCrossing = false;
            } else {
                firstOpposite = firstEdge.source();
                firstSide = __.ā(J.this.lowerState(firstEdge).getSide(), this.sideBase);
                firstPoint = J.this.graph.ď(firstEdge);
                firstCrossing = (this.sideIndex ^ firstSide) == 2 && (this.sideIndex | firstSide) == 2;
            }

            y.A.V secondOpposite;
            y.I.O secondPoint;
            int secondSide;
            boolean secondCrossing;
            if (secondEdge.source() == this.node) {
                secondOpposite = secondEdge.target();
                w upper = J.this.upperState(secondEdge);
                secondPoint = J.this.graph.Ė(secondEdge);
                secondSide = __.ā(upper.getSide(), this.sideBase);
                secondCrossing = false;
            } else {
                secondOpposite = secondEdge.source();
                secondSide = __.ā(J.this.lowerState(secondEdge).getSide(), this.sideBase);
                secondPoint = J.this.graph.ď(secondEdge);
                secondCrossing = (this.sideIndex ^ secondSide) == 2 && (this.sideIndex | secondSide) == 2;
            }

            int firstLayer = this.layers.ā(firstOpposite);
            int secondLayer = this.layers.ā(secondOpposite);
            if (y.E.Z.ā(secondLayer, firstLayer) == 0) {
                if (secondCrossing != firstCrossing) {
                    // The xor with reversed undoes the argument swap, so a crossing edge sorts
                    // ahead whether or not the slot is reversed.
                    if (firstCrossing ^ this.reversed) {
                        return -1;
                    }

                    return 1;
                }

                int startSide;
                // Far ends in a higher layer start the side sequence at 1 for inner lists and 2
                // for outer lists; all others start at 3.
                if (firstLayer > this.nodeLayer) {
                    startSide = this.inner ? 1 : 2;
                } else {
                    startSide = 3;
                }

                return this.compareSameSide(startSide, firstSide, secondSide, this.inner, firstPoint, secondPoint);
            } else if (secondCrossing != firstCrossing) {
                if (firstCrossing ^ this.reversed) {
                    return -1;
                } else {
                    return 1;
                }
            } else {
                // Far layers below the node count by distance; for example, node layer 5 with
                // layers 3 and 4 gives 2 and 1. Any other layer gives Integer.MAX_VALUE minus the
                // layer, far above those distances, and layer 7 yields less than layer 6.
                int firstDistance;
                if (firstLayer < this.nodeLayer) {
                    firstDistance = this.nodeLayer - firstLayer;
                } else {
                    firstDistance = Integer.MAX_VALUE - firstLayer;
                }

                int secondDistance;
                if (secondLayer < this.nodeLayer) {
                    secondDistance = this.nodeLayer - secondLayer;
                } else {
                    secondDistance = Integer.MAX_VALUE - secondLayer;
                }

                return y.E.Z.ā(firstDistance, secondDistance);
            }
        }

        /**
         * Rotates sides so the sequence starts after startSide: inner lists move sides above it
         * down by 4, and outer lists move sides below it up by 4. For example, an outer list with
         * startSide 3 turns sides 1 and 2 into 5 and 6 and leaves 3 as it is.
         */
        private int compareSameSide(int startSide, int firstSide, int secondSide, boolean inner, y.I.O firstPoint, y.I.O secondPoint) {
            int result;
            if (inner) {
                if (firstSide > startSide) {
                    firstSide -= 4;
                }

                if (secondSide > startSide) {
                    secondSide -= 4;
                }

                result = y.E.Z.ā(firstSide, secondSide);
                if (result == 0) {
                    // Adding 4 before the mask keeps shifted sides non-negative; for example, side
                    // -1 gives 3 and compares the Ą values. Cases 0 and 2 compare ā in opposite
                    // directions, while 1 and 3 compare Ą.
                    switch(firstSide + 4 & 3) {
                    case 0:
                        result = y.E.Z.ā(secondPoint.ā, firstPoint.ā);
                        break;
                    case 1:
                        result = y.E.Z.ā(secondPoint.Ą, firstPoint.Ą);
                        break;
                    case 2:
                        result = y.E.Z.ā(firstPoint.ā, secondPoint.ā);
                        break;
                    default:
                        result = y.E.Z.ā(firstPoint.Ą, secondPoint.Ą);
                    }

                    // Inner ties are negated, so their point order runs opposite to that of outer
                    // ties.
                    return -result;
                }

                return result;
            } else {
                if (firstSide < startSide) {
                    firstSide += 4;
                }

                if (secondSide < startSide) {
                    secondSide += 4;
                }

                // Outer lists pass the sides in the opposite argument order from inner lists.
                result = y.E.Z.ā(secondSide, firstSide);
                if (result == 0) {
                    switch(firstSide + 4 & 3) {
                    case 0:
                        result = y.E.Z.ā(secondPoint.ā, firstPoint.ā);
                        break;
                    case 1:
                        result = y.E.Z.ā(secondPoint.Ą, firstPoint.Ą);
                        break;
                    case 2:
                        result = y.E.Z.ā(firstPoint.ā, secondPoint.ā);
                        break;
                    default:
                        result = y.E.Z.ā(firstPoint.Ą, secondPoint.Ą);
                    }
                }

                return result;
            }
        }
    }
}
