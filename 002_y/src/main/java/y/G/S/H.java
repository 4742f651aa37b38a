/*
 * Works out where edge ends attach on nodes and splits edges that cross hierarchy levels, then
 * undoes both changes. recordEndpoints stores each edge end's point under a (id, node) key.
 * markNodes flags nodes whose edges have such ids, and collectEdges turns a flagged node's stored
 * points into side constraints. routeBendedEdges wraps the graph's id and edge-data providers,
 * then splits each id-carrying edge whose ends lie under different ancestors into a chain of
 * segments; mergeChains later folds each chain's bend points back into the original edge and
 * deletes the extra segments. restore puts back every saved provider and drops all per-run maps,
 * so it must run after mergeChains.
 */
package y.G.S;

import y.A.P;
import y.A.V;
import y.A.X;
import y.A.b;
import y.E.g;
import y.G.GA;
import y.G.O_2;
import y.G.Q_2;
import y.G.T_2;
import y.G.mA;

class H {
    private final mA graph;
    /**
     * All ancestor, common-ancestor and node-acceptance queries go through this object; setContext
     * can swap it between calls.
     */
    private N context;
    /**
     * Point at an edge's source end, keyed by PointKey(source id, source node); filled by
     * recordEndpoints, where a later edge with the same key overwrites an earlier one.
     */
    private y.A.O sourcePoints;
    /**
     * Point at an edge's target end, keyed by PointKey(target id, target node); same overwrite
     * rule as sourcePoints.
     */
    private y.A.O targetPoints;
    /**
     * Per-node flag set by markNodes; collectEdges builds constraints only for flagged nodes.
     */
    private y.A.K markedNodes;
    /**
     * Edges split by routeBendedEdges, in split order; mergeChains walks this list.
     */
    private y.A.A_2 splitEdges;
    /**
     * Maps each split edge to its new segments. The split edge itself is not in its chain because
     * it is reused as the first segment.
     */
    private y.A.M edgeChains;
    /**
     * Maps every new segment, and the split edge itself, to the split edge; any edge missing here
     * was never split.
     */
    private y.A.M originalEdges;
    /**
     * Maps every new segment, and the split edge, to the chain's last segment, so the override
     * providers can tell which segment stands for the original target end.
     */
    private y.A.M lastChainEdges;
    /**
     * Providers registered before the wrappers were installed; restore puts each back, or removes
     * the key when it is null.
     */
    private y.A.L originalSourceIds;
    private y.A.L originalTargetIds;
    private y.A.L originalEdgeDataA;
    private y.A.L originalPortConstraints;
    private y.A.L originalEdgeDataB;
    /**
     * Guards restore so that the three edge-data keys are touched only after installPathOverrides
     * has run.
     */
    private boolean overridesInstalled;
    private static final double EPSILON = 0.1;

    /**
     * The saved-provider fields stay null until routeBendedEdges installs the wrappers.
     */
    H(mA graph, N context) {
        this.graph = graph;
        this.context = context;
        this.sourcePoints = g.ā();
        this.targetPoints = g.ā();
        this.markedNodes = g.ă();
        this.edgeChains = g.Ă();
        this.originalEdges = g.Ă();
        this.lastChainEdges = g.Ă();
        this.splitEdges = new y.A.A_2();
        this.overridesInstalled = false;
    }

    void markNodes() {
        boolean abort = N.Ĉ;
        y.A.F nodes = this.graph.Ď();

        while (nodes.ă()) {
            V node = nodes.ĉ();
            // A node is flagged only if the context accepts it and hasRoutedEdge finds an
            // id-carrying edge to a node the context relates to it.
            this.markedNodes.ā(node, this.context.ā(node) && this.hasRoutedEdge(node));
            nodes.Ă();
            if (abort) {
                break;
            }
        }

    }

    /**
     * Reads the id providers from the node's own graph, not from this.graph. With both providers
     * present, any incident edge with either id counts. With only the source one, only out-edges
     * with a source id count; with only the target one, only in-edges with a target id. In every
     * case the other end must have a non-null context.Ă(other, node). Returns false when neither
     * provider exists.
     */
    private boolean hasRoutedEdge(V node) {
        boolean abort = N.Ĉ;
        y.A.E nodeGraph = node.getGraph();
        y.A.L sourceIds = nodeGraph.Ă(C_2.Ω);
        y.A.L targetIds = nodeGraph.Ă(C_2.Ⅲ);
        boolean found = false;
        // The scan does not stop at the first match, so the result only says whether any edge
        // qualified.
        if (sourceIds != null && targetIds != null) {
            X edges = node.edges();

            while (edges.ă()) {
                y.A.J edge = edges.ċ();
                if (abort) {
                    return found;
                }

                if (sourceIds.Ą(edge) != null || targetIds.Ą(edge) != null) {
                    V other = edge.opposite(node);
                    if (this.context.Ă(other, node) != null) {
                        found = true;
                    }
                }

                edges.Ă();
                if (abort) {
                    break;
                }
            }

            if (!abort) {
                return found;
            }
        }

        // Reached with both providers present only when the abort flag is set; otherwise just one
        // of the single-provider scans below runs.
        X cursor;
        if (sourceIds != null) {
            cursor = node.outEdges();

            while (cursor.ă()) {
                y.A.J edge = cursor.ċ();
                if (abort) {
                    return found;
                }

                if (sourceIds.Ą(edge) != null) {
                    V target = edge.target();
                    if (this.context.Ă(target, node) != null) {
                        found = true;
                    }
                }

                cursor.Ă();
                if (abort) {
                    break;
                }
            }

            if (!abort) {
                return found;
            }
        }

        if (targetIds != null) {
            cursor = node.inEdges();

            while (cursor.ă()) {
                y.A.J edge = cursor.ċ();
                if (targetIds.Ą(edge) != null) {
                    V source = edge.source();
                    if (this.context.Ă(source, node) != null) {
                        found = true;
                    }
                }

                cursor.Ă();
                if (abort) {
                    break;
                }
            }
        }

        return found;
    }

    boolean isMarked(V node) {
        // A null node counts as unmarked rather than failing the lookup.
        return node != null && this.markedNodes.Ă(node);
    }

    boolean hasEndpointId(y.A.J edge) {
        return this.isSourceEdge(edge) || this.isTargetEdge(edge);
    }

    boolean isSourceEdge(y.A.J edge) {
        // Asks whichever provider is registered now, so after routeBendedEdges this also sees the
        // ids given to chain segments.
        y.A.L sourceIds = this.graph.Ă(C_2.Ω);
        return sourceIds != null && sourceIds.Ą(edge) != null;
    }

    boolean isTargetEdge(y.A.J edge) {
        y.A.L targetIds = this.graph.Ă(C_2.Ⅲ);
        return targetIds != null && targetIds.Ą(edge) != null;
    }

    /**
     * Checks the target-end points first and falls back to source-end points. A null id returns
     * null at once because PointKey hashing dereferences the id.
     */
    private y.I.O findPoint(Object id, V node) {
        if (id != null) {
            y.I.O point = (y.I.O)this.targetPoints.Ą(new PointKey(id, node));
            if (point == null) {
                point = (y.I.O)this.sourcePoints.Ą(new PointKey(id, node));
            }

            return point;
        } else {
            return null;
        }
    }

    /**
     * Stores into sourcePoints; recordEndpoints uses this only for non-null ids.
     */
    private void putPointFirst(Object id, V node, y.I.O point) {
        this.sourcePoints.ā(new PointKey(id, node), point);
    }

    /**
     * Mirror of findPoint: source-end points first, then target-end points.
     */
    private y.I.O findPointAlt(Object id, V node) {
        if (id != null) {
            y.I.O point = (y.I.O)this.sourcePoints.Ą(new PointKey(id, node));
            if (point == null) {
                point = (y.I.O)this.targetPoints.Ą(new PointKey(id, node));
            }

            return point;
        } else {
            return null;
        }
    }

    private void putPointSecond(Object id, V node, y.I.O point) {
        this.targetPoints.ā(new PointKey(id, node), point);
    }

    /**
     * Adds one single-element constraint list per edge end of this node that has a stored point.
     * The return value counts the incident edges that got no constraint. For example, a flagged
     * node with three edges, two of which have stored points at this node, returns 1. An unflagged
     * node gets no constraints and returns its full degree.
     */
    int collectEdges(V node, b constraints, y.A.M sourceConstraints, y.A.M targetConstraints) {
        boolean abort = N.Ĉ;
        y.A.L sourceIds = this.graph.Ă(C_2.Ω);
        y.A.L targetIds = this.graph.Ă(C_2.Ⅲ);
        int count = 0;
        if (this.isMarked(node)) {
            X edges = node.edges();

            while (edges.ă()) {
                y.A.J edge = edges.ċ();
                V source = edge.source();
                V target = edge.target();
                y.I.O point;
                int side;
                Q_2 constraint;
                b list;
                handled: {
                    // A self-loop is handled only as a source end; the labeled break skips the
                    // target check below.
                    if (source == node && sourceIds != null) {
                        point = this.findPoint(sourceIds.Ą(edge), node);
                        if (point != null) {
                            side = this.sideOf(source, point);
                            // The constraint takes the stored point's x and y, which sideOf reads
                            // as offsets from the node center, plus the side computed from them.
                            constraint = Q_2.ā(point.ā(), point.Ă(), side);
                            list = new b();
                            list.add(constraint);
                            sourceConstraints.ā(edge, list);
                            constraints.add(constraint);
                            if (abort) {
                                ++count;
                            }
                        } else {
                            ++count;
                        }

                        if (!abort) {
                            break handled;
                        }
                    }

                    if (target == node && targetIds != null) {
                        point = this.findPointAlt(targetIds.Ą(edge), node);
                        if (point != null) {
                            side = this.sideOf(target, point);
                            constraint = Q_2.ā(point.ā(), point.Ă(), side);
                            list = new b();
                            list.add(constraint);
                            targetConstraints.ā(edge, list);
                            constraints.add(constraint);
                            if (abort) {
                                ++count;
                            }
                        } else {
                            ++count;
                        }

                        if (abort) {
                            ++count;
                        }
                    } else {
                        // The edge's target is not this node or there are no target ids, so this
                        // edge adds no constraint and is counted.
                        ++count;
                    }
                }

                edges.Ă();
                if (abort) {
                    break;
                }
            }

            return count;
        } else {
            // Not flagged: every incident edge counts as unconstrained.
            return node.degree();
        }
    }

    // Maps a point relative to the node center to the node side it lies on; 255 if it is on no single side.
    private int sideOf(V node, y.I.O point) {
        GA layout = this.graph.ć((Object) node);
        double halfWidth = layout.getWidth() * 0.5D;
        double halfHeight = layout.getHeight() * 0.5D;
        double x = point.ā();
        double y = point.Ă();
        // Example with a 30 by 20 node: (5, -10) has y at minus half height and x 10 and 20 away
        // from the two vertical borders, so it returns 1. The corner (15, -10) fails all four
        // tests and returns 255.
        if (Math.abs(y + halfHeight) < 0.1D && Math.abs(x - halfWidth) > 0.1D && Math.abs(x + halfWidth) > 0.1D) {
            return 1;
        } else if (Math.abs(y - halfHeight) < 0.1D && Math.abs(x - halfWidth) > 0.1D && Math.abs(x + halfWidth) > 0.1D) {
            return 2;
        } else if (Math.abs(x + halfWidth) < 0.1D && Math.abs(y - halfHeight) > 0.1D && Math.abs(y + halfHeight) > 0.1D) {
            return 8;
        } else {
            return Math.abs(x - halfWidth) < 0.1D && Math.abs(y - halfHeight) > 0.1D && Math.abs(y + halfHeight) > 0.1D ? 4 : 255;
        }
    }

    /**
     * Fills sourcePoints and targetPoints from the current source and target points of every edge
     * that has an id at that end. It must run before collectEdges, which only reads these maps.
     */
    void recordEndpoints() {
        boolean abort = N.Ĉ;
        y.A.L sourceIds = this.graph.Ă(C_2.Ω);
        y.A.L targetIds = this.graph.Ă(C_2.Ⅲ);
        // With neither provider registered, nothing is recorded and the maps stay empty.
        if (sourceIds != null || targetIds != null) {
            X edges = this.graph.ą();

            do {
                if (!edges.ă()) {
                    return;
                }

                y.A.J edge = edges.ċ();
                Object id = sourceIds != null ? sourceIds.Ą(edge) : null;
                if (id != null) {
                    this.putPointFirst(id, edge.source(), this.graph.ď(edge));
                }

                id = targetIds != null ? targetIds.Ą(edge) : null;
                if (id != null) {
                    this.putPointSecond(id, edge.target(), this.graph.Ė(edge));
                }

                edges.Ă();
            } while (!abort);
        }

    }

    /**
     * Installs the wrapping providers before splitting, so their lookups into the maps filled by
     * splitEdge take effect right away. Returns true only if at least one edge was split. The
     * wrappers are installed even when nothing is split, so restore is needed either way. With
     * neither id provider registered, it returns false without changing the graph.
     */
    boolean routeBendedEdges() {
        boolean abort = N.Ĉ;
        y.A.L sourceIds = this.graph.Ă(C_2.Ω);
        y.A.L targetIds = this.graph.Ă(C_2.Ⅲ);
        if (sourceIds == null && targetIds == null) {
            return false;
        } else {
            this.installPathOverrides();
            y.A.M sourceIdMap = this.installSourceIds();
            y.A.M targetIdMap = this.installTargetIds();
            // the providers installed above, which fall back to the original ones
            y.A.L currentSourceIds = this.graph.Ă(C_2.Ω);
            y.A.L currentTargetIds = this.graph.Ă(C_2.Ⅲ);
            X edges = this.graph.ą();

            // All candidates are collected before any split, so edges created by splitEdge are
            // never themselves examined.
            while(edges.ă()) {
                y.A.J edge = edges.ċ();
                boolean reroute = this.needsRerouting(edge, currentSourceIds, currentTargetIds);
                if (abort) {
                    break;
                }

                if (reroute) {
                    this.splitEdges.add(edge);
                }

                edges.Ă();
                if (abort) {
                    break;
                }
            }

            for(edges = this.splitEdges.ƕ(); edges.ă(); edges.Ă()) {
                y.A.J edge = edges.ċ();
                // The target id is read before splitEdge, because splitEdge maps the edge's own
                // target id to the edge itself in targetIdMap.
                Object targetId = currentTargetIds.Ą(edge);
                this.splitEdge(edge, sourceIdMap, targetIdMap, targetId);
                if (abort) {
                    return false;
                }
            }

            return !this.splitEdges.isEmpty();
        }
    }

    /**
     * The id maps here are the installed wrappers, so they are never null. An edge qualifies only
     * if it has an id at either end and its ends have different ancestors per the context, with
     * neither end being the other's ancestor.
     */
    private boolean needsRerouting(y.A.J edge, y.A.L sourceIds, y.A.L targetIds) {
        V source = edge.source();
        V target = edge.target();
        V sourceParent = this.context.ă(source);
        V targetParent = this.context.ă(target);
        if (sourceIds.Ą(edge) == null && targetIds.Ą(edge) == null) {
            return false;
        } else {
            return sourceParent != targetParent && sourceParent != target && targetParent != source;
        }
    }

    /**
     * Reuses the original edge as the first segment, from source to the first ancestor on the
     * path, and adds one new edge per further hop, ending at the real target. Inner segment ends
     * get the original edge object itself as their id. The last segment keeps the original target
     * id and target point.
     */
    private void splitEdge(y.A.J edge, y.A.M sourceIdMap, y.A.M targetIdMap, Object targetId) {
        boolean abort = N.Ĉ;
        V source = edge.source();
        V target = edge.target();
        V commonAncestor = this.context.ā(source, target);
        y.I.O targetPoint = this.graph.Ė(edge);
        y.A.A_2 chain = new y.A.A_2();
        b path = new b();
        b targetSide = new b();
        V current;
        // Collects the target's ancestors up to, but not including, the common ancestor.
        for(current = this.context.ă(target); current != commonAncestor; current = this.context.ă(current)) {
            targetSide.Ē(current);
            if (abort) {
                break;
            }
        }

        // Same walk from the source side; joining the two lists gives the ancestors the chain
        // passes through.
        for(current = this.context.ă(source); current != commonAncestor; current = this.context.ă(current)) {
            path.ĕ(current);
            if (abort) {
                break;
            }
        }

        path.ā(targetSide);
        // An empty path means both ends already share the common ancestor directly, so the edge is
        // left as it is.
        if (path.size() > 0) {
            current = source;

            P cell;
            y.A.J newEdge;
            for(cell = path.getFirst(); cell != null; cell = cell.getNext()) {
                V next = (V)cell.getInfo();
                if (abort) {
                    break;
                }

                if (current != source) {
                    newEdge = this.graph.ā(current, next);
                    chain.add(newEdge);
                    sourceIdMap.ā(newEdge, edge);
                    targetIdMap.ā(newEdge, edge);
                    if (abort) {
                        this.graph.Ă(edge, source, next);
                        targetIdMap.ā(edge, edge);
                    }
                } else {
                    // The first hop moves the original edge's target onto the first ancestor. Its
                    // source id comes through the fallback to the old provider.
                    this.graph.Ă(edge, source, next);
                    targetIdMap.ā(edge, edge);
                }

                current = next;
                if (abort) {
                    break;
                }
            }

            // The last ancestor gets a new closing segment to the real target, and it receives the
            // original target point so that end stays where it was.
            if (current != target) {
                newEdge = this.graph.ā(current, target);
                chain.add(newEdge);
                sourceIdMap.ā(newEdge, edge);
                targetIdMap.ā(newEdge, targetId);
                this.graph.ă(newEdge, targetPoint);
            } else {
                newEdge = chain.Ɠ();
                targetIdMap.ā(newEdge, targetId);
                this.graph.ă(newEdge, targetPoint);
            }

            y.A.J lastEdge = chain.Ɠ();
            X chainEdges = chain.ƕ();

            while(chainEdges.ă()) {
                y.A.J chainEdge = chainEdges.ċ();
                this.originalEdges.ā(chainEdge, edge);
                this.lastChainEdges.ā(chainEdge, lastEdge);
                chainEdges.Ă();
                if (abort) {
                    break;
                }
            }

            // The split edge is mapped too, so the override providers treat it as a non-last chain
            // member and report null for it.
            this.originalEdges.ā(edge, edge);
            this.lastChainEdges.ā(edge, lastEdge);
            this.edgeChains.ā(edge, chain);
        }
    }

    /**
     * Returns the map that splitEdge fills. The wrapper prefers entries in that map and otherwise
     * asks the provider saved here, so ids of unsplit edges are unchanged.
     */
    private y.A.M installSourceIds() {
        final y.A.M sourceIds = g.Ă();
        this.originalSourceIds = this.graph.Ă(C_2.Ω);
        this.graph.ā(C_2.Ω, new y.E.D_2() {
            public Object Ą(Object key) {
                Object id = sourceIds.Ą(key);
                if (id == null) {
                    id = H.this.originalSourceIds != null ? H.this.originalSourceIds.Ą(key) : null;
                }

                return id;
            }
        });
        return sourceIds;
    }

    /**
     * Same wrapping for target ids; an entry added to the returned map overrides the saved
     * provider's id for that edge.
     */
    private y.A.M installTargetIds() {
        final y.A.M targetIds = g.Ă();
        this.originalTargetIds = this.graph.Ă(C_2.Ⅲ);
        this.graph.ā(C_2.Ⅲ, new y.E.D_2() {
            public Object Ą(Object key) {
                Object id = targetIds.Ą(key);
                if (id == null) {
                    id = H.this.originalTargetIds != null ? H.this.originalTargetIds.Ą(key) : null;
                }

                return id;
            }
        });
        return targetIds;
    }

    // Chain edges report the original edge's data on their last segment only.
    private void installPathOverrides() {
        this.overridesInstalled = true;
        // Each key is wrapped only if a provider was already registered; otherwise it is left
        // absent. The wrappers return null for non-edge keys and for the split edge itself, now
        // the first segment.
        this.originalEdgeDataA = this.graph.Ă(O_2.ㄕ);
        if (this.originalEdgeDataA != null) {
            this.graph.ā(O_2.ㄕ, new y.E.D_2() {
                public Object Ą(Object key) {
                    if (key instanceof y.A.J) {
                        y.A.J edge = (y.A.J)key;
                        y.A.J original = (y.A.J)H.this.originalEdges.Ą(edge);
                        y.A.J last = (y.A.J)H.this.lastChainEdges.Ą(edge);
                        if (original == null) {
                            return H.this.originalEdgeDataA.Ą(edge);
                        }

                        if (edge == last) {
                            return H.this.originalEdgeDataA.Ą(original);
                        }
                    }

                    return null;
                }
            });
        }

        this.originalPortConstraints = this.graph.Ă(Q_2.č);
        if (this.originalPortConstraints != null) {
            this.graph.ā(Q_2.č, new y.E.D_2() {
                public Object Ą(Object key) {
                    if (key instanceof y.A.J) {
                        y.A.J edge = (y.A.J)key;
                        y.A.J original = (y.A.J)H.this.originalEdges.Ą(edge);
                        y.A.J last = (y.A.J)H.this.lastChainEdges.Ą(edge);
                        if (original == null) {
                            return H.this.originalPortConstraints.Ą(edge);
                        }

                        if (edge == last) {
                            return H.this.originalPortConstraints.Ą(original);
                        }
                    }

                    return null;
                }
            });
        }

        this.originalEdgeDataB = this.graph.Ă(O_2.ㄓ);
        if (this.originalEdgeDataB != null) {
            this.graph.ā(O_2.ㄓ, new y.E.D_2() {
                public Object Ą(Object key) {
                    if (key instanceof y.A.J) {
                        y.A.J edge = (y.A.J)key;
                        y.A.J original = (y.A.J)H.this.originalEdges.Ą(edge);
                        y.A.J last = (y.A.J)H.this.lastChainEdges.Ą(edge);
                        if (original == null) {
                            return H.this.originalEdgeDataB.Ą(edge);
                        }

                        if (edge == last) {
                            return H.this.originalEdgeDataB.Ą(original);
                        }
                    }

                    return null;
                }
            });
        }

    }

    /**
     * Must run after the split graph has been routed, so segments carry bend points, and before
     * restore, which clears splitEdges and edgeChains. For each split edge, the bend points of
     * every chain segment are appended in chain order to the original edge's path.
     */
    void mergeChains() {
        boolean abort = N.Ĉ;
        X edges = this.splitEdges.ƕ();

        while (edges.ă()) {
            y.A.J edge = edges.ċ();
            y.A.A_2 chain = (y.A.A_2)this.edgeChains.Ą(edge);
            T_2 path = this.graph.Ċ(edge);
            y.I.O targetPoint = null;
            V target = null;
            X chainEdges = chain.ƕ();

            while (true) {
                if (!chainEdges.ă()) {
                    // After the last segment, the original edge is reconnected to the real target
                    // and takes the last segment's target point.
                    this.graph.Ă(edge, edge.source(), target);
                    path.setTargetPoint(targetPoint);
                    break;
                }

                y.A.J chainEdge = chainEdges.ċ();
                T_2 chainPath = this.graph.Ċ(chainEdge);
                int i = 0;

                while (true) {
                    if (i >= chainPath.pointCount()) {
                        // Runs when a segment's points are used up, so after the outer loop these
                        // hold the values of the last segment.
                        targetPoint = chainPath.getTargetPoint();
                        target = chainEdge.target();
                        break;
                    }

                    y.I.O point = chainPath.getPoint(i);
                    path.addPoint(point.ā(), point.Ă());
                    ++i;
                    if (abort) {
                        break;
                    }
                }

                if (edge != chainEdge) {
                    // Each chain segment is deleted once its points are copied; the original edge
                    // is never in its own chain.
                    this.graph.Ĉ(chainEdge);
                }

                chainEdges.Ă();
                if (abort) {
                    break;
                }
            }

            edges.Ă();
            if (abort) {
                break;
            }
        }

    }

    /**
     * Drops every per-run map. After this, markNodes, collectEdges, recordEndpoints,
     * routeBendedEdges and mergeChains would dereference null, so the instance is not reused
     * without new maps.
     */
    void restore() {
        boolean abort = N.Ĉ;
        this.sourcePoints = null;
        this.targetPoints = null;
        this.markedNodes = null;
        this.splitEdges = null;
        this.edgeChains = null;
        this.originalEdges = null;
        this.lastChainEdges = null;
        // A key that had no provider before the wrapper was installed is removed instead of being
        // left with the wrapper.
        if (this.originalSourceIds != null) {
            this.graph.ā(C_2.Ω, this.originalSourceIds);
            if (abort) {
                this.graph.ą(C_2.Ω);
            }
        } else {
            this.graph.ą(C_2.Ω);
        }

        this.originalSourceIds = null;
        if (this.originalTargetIds != null) {
            this.graph.ā(C_2.Ⅲ, this.originalTargetIds);
            if (abort) {
                this.graph.ą(C_2.Ⅲ);
            }
        } else {
            this.graph.ą(C_2.Ⅲ);
        }

        this.originalTargetIds = null;
        // The edge-data keys are reset only if installPathOverrides ran; a key it did not wrap was
        // absent and is simply removed again.
        if (this.overridesInstalled) {
            if (this.originalEdgeDataA != null) {
                this.graph.ā(O_2.ㄕ, this.originalEdgeDataA);
                if (abort) {
                    this.graph.ą(O_2.ㄕ);
                }
            } else {
                this.graph.ą(O_2.ㄕ);
            }

            this.originalEdgeDataA = null;
            if (this.originalPortConstraints != null) {
                this.graph.ā(Q_2.č, this.originalPortConstraints);
                if (abort) {
                    this.graph.ą(Q_2.č);
                }
            } else {
                this.graph.ą(Q_2.č);
            }

            this.originalPortConstraints = null;
            if (this.originalEdgeDataB != null) {
                this.graph.ā(O_2.ㄓ, this.originalEdgeDataB);
                if (abort) {
                    this.graph.ą(O_2.ㄓ);
                }
            } else {
                this.graph.ą(O_2.ㄓ);
            }

            this.originalEdgeDataB = null;
            this.overridesInstalled = false;
        }

    }

    /**
     * Replaces the context object for all later calls.
     */
    void setContext(N context) {
        this.context = context;
    }

    /**
     * Map key for stored endpoint points: an id together with the node at that edge end, so the
     * same id on different nodes stays apart. The id must be non-null, because equals and hashCode
     * dereference it.
     */
    private static class PointKey {
        private final Object key;
        private final V node;

        PointKey(Object key, V node) {
            this.key = key;
            this.node = node;
        }

        public boolean equals(Object other) {
            if (this == other) {
                return true;
            } else if (other != null && this.getClass() == other.getClass()) {
                PointKey that = (PointKey)other;
                return this.key.equals(that.key) && this.node.equals(that.node);
            } else {
                return false;
            }
        }

        public int hashCode() {
            return 31 * this.key.hashCode() + this.node.hashCode();
        }
    }
}
