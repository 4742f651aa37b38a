/*
 * Compacts the groups of the graph held by ctx. compactGroup only tests whether a group may be
 * joined. collectCompactions does the work: it takes the group's nodes into a subgraph, splits it
 * into connected components and calls compactOne on each until it reports done, adding every
 * subgraph it carves out to result. The fields result and info are set at the start of
 * collectCompactions and read by every private step below, so none of those steps may run before
 * it. compactOne gives each node a box covering the nodes reachable from it, then tries
 * tryMergeGroups, tryCompactList and finally a path around the node with the largest box.
 */
package y.G.E;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import y.A.V;
import y.A.W;
import y.A.X;
import y.E.Z;
import y.E.a;
import y.E.v;
import y.E.w;
import y.F.RA;
import y.G.O.U;
import y.G.O.Y;
import y.G.O.l;
import y.G.S.N;
import y.G.ZA;
import y.G.mA;
import y.G.nA;
import y.G.y_2;
import y.I.M;
import y.I.S;

// 为当前图中的所有groups执行紧凑操作
class Compactor {
    private static final double MARGIN = 30.0; 

    /**
     * Every graph edit, info lookup and size setting goes through this object.
     */
    private final C_2 ctx;
    /**
     * Replaced on each collectCompactions call. compactOne, tryCompactPair and tryMergeGroups
     * append subgraphs to it, and removeStaleEdges walks all of them, including those from earlier
     * components.
     */
    private ArrayList result; 
    /**
     * Taken again from ctx.ڏ() on each collectCompactions call, and used to look up the records
     * for nodes and edges.
     */
    private J info;            

    Compactor(C_2 ctx) {
        this.ctx = ctx;
    }

    // 检查ctx的布局器（去掉U包装后）是否为Y或l
    private boolean isLayoutGroup() {
        y_2 top_layouter = this.ctx.ҫ();
        // Only one level of U wrapping is removed before the type test.
        if (top_layouter instanceof U) { 
            top_layouter = ((U)top_layouter).ҫ();
        }
        return (top_layouter instanceof Y || top_layouter instanceof l);
    }

    /**
     * Returns false at once when the layouter test fails. Before the join test, edges flagged by
     * n2b and nodes whose info record gives ą() == 1 are handed to rec, and rec.Ċ() is called on
     * both later paths. A group passes only if g.Ć() is greater than g.Ċ() and every connected
     * component passes isJoinable.
     */
    boolean compactGroup(mA g) {
        boolean canJoin;
        if(!this.isLayoutGroup()) return false;
        a rec = new a(g);
        y.A.L n2b = g.Ă(U.ῄ);
        if(n2b != null) {
            X eC = g.ą();
            while(eC.ă()) {
                y.A.J j  = eC.ċ();
                if (n2b.Ă(j)) rec.ă(j);
                eC.Ă();
            }
        }

        boolean condition_1 = false;
        J _my_info2 = this.ctx.ڏ();
        y.A.F nc = g.Ď();
        while(nc.ă()) {
            V n = nc.ĉ();
            if(_my_info2.ā(n).ą() == 1) rec.Ă(n);
            nc.Ă();
        }
        // For example, Ć() returning 4 and Ċ() returning 4 rejects the group without running any
        // component checks.
        condition_1 = g.Ć() <= g.Ċ();
        if(condition_1) {
            canJoin = false;
        } else {
            canJoin = true;
            y.A.K orig_c = g.ē();
            // The returned count decides whether a pass over each component is needed. orig_c is
            // passed on to v, and g.ā(orig_c) is called at the end on both branches.
            int connectedcomponents = y.F.U.Ą(g, orig_c);
            if (connectedcomponents == 1) {
                canJoin = isJoinable(g);
            } else {
                v c_v = new v(g, orig_c);
                c_v.ą();
                int i = 0;
                // The loop stops at the first component that fails, so canJoin ends false if any
                // component fails.
                while (( i< connectedcomponents ) && canJoin) {
                    c_v.ā(new Integer(i));
                    canJoin = isJoinable(g);
                    i++;
                }
                // c_v.Ĉ() is called before g.ā(orig_c) is handed back.
                c_v.Ĉ();
            }
            g.ā(orig_c);
        }
        rec.Ċ();
        return canJoin;
    }

    /**
     * First requires graph.Ĝ() to equal graph.ė() + 1; for example, 6 and 5 pass, while 6 and 6
     * return false. It then runs RA.Ĉ on the graph as it stands. If that fails, it runs RA.Ĉ again
     * after passing every edge through graph.Ą, and returns only after a second pass over the
     * edges.
     */
    private static boolean isJoinable(mA graph){
        int max_degree = graph.Ĝ();
        if(max_degree != graph.ė()+1) { 
            return false;
        }
        if(y.F.RA.Ĉ(graph)){
            return true;
        } else {
            X edges;
            // reverse all edges
            edges = graph.ą();
            while(edges.ă()) {
                y.A.J crtE = edges.ċ();
                graph.Ą(crtE);
                edges.Ă();
            }
            boolean result = y.F.RA.Ĉ(graph);
            // restore the original edge direction
            edges = graph.ą();
            while(edges.ă()) {
                graph.Ą(edges.ċ());
                edges.Ă();
            }
            return result;
        }
    }

    /**
     * Works on the subgraph returned by buildSubgraphFromCursor, not on g. Each component is
     * compacted separately. The list is passed to ctx.Ď only when ctx.ڙ() is true, and it is
     * returned in either case.
     */
    ArrayList collectCompactions(mA g) {
        result = new ArrayList();
        info = this.ctx.ڏ();
        mA copy = this.buildSubgraphFromCursor(g, g.Ď(), true);

        y.A.K orig_c = copy.ē();
        int connectedcomponents = y.F.U.Ą(copy, orig_c);
        if (connectedcomponents == 1) {
            // With one component the whole subgraph is handled directly, with no selection through
            // v.
            this.compactSubtree(copy);
        } else {
            v c_v = new v(copy, orig_c);
            c_v.ą();
            for (int i = 0; i < connectedcomponents; i++) {
                c_v.ā(new Integer(i));
                this.compactSubtree(copy);
            }
            c_v.Ĉ();
        }
        copy.ā(orig_c);
        if (this.ctx.ڙ())
            this.ctx.Ď(result);
        return result;
    }

    /**
     * Records the same n2b-flagged edges in rec as compactGroup does, and runs RA.Ĉ while they are
     * recorded. rec.Ċ() is called before the saved result is returned. Callers use the result as
     * the direction flag: true walks successors and false walks predecessors.
     */
    private static boolean allEdgesFit(mA g) {
        a rec = new a(g);
        y.A.L n2b = g.Ă(U.ῄ);
        if(n2b != null) {
            X eC = g.ą();
            while(eC.ă()) {
                y.A.J j  = eC.ċ();
                if (n2b.Ă(j)) rec.ă(j);
                eC.Ă();
            }
        }
        boolean isstar = y.F.RA.Ĉ(g);
        rec.Ċ();
        return isstar;
    }

    /**
     * The single canJoin value is shared by the reroute step and by every compactOne call for this
     * component. The loop ends only when compactOne returns true, which happens when ctx.Ʈ(g)
     * holds, when one node remains, or when g is empty.
     */
    private void compactSubtree(mA g) {
        boolean canJoin = allEdgesFit(g);
        y.A.L n2b = g.Ă(U.ῄ);
        if(n2b != null) {
            this.rerouteEdges(g, n2b, canJoin);
        }
        if (this.isEnabled()) {
            this.ctx.Ʒ(g);
        }
        boolean compactation = this.compactOne(g, canJoin);
        while (!compactation) {
            compactation = this.compactOne(g, canJoin);
        }
        // Runs over the whole result list, so subgraphs from earlier components are scanned again.
        if(n2b != null) this.removeStaleEdges();
    }

    /**
     * For each edge flagged by node2Box, ctx.ā is called at both ends, with the edge wrapped in
     * A_2, and returns a new node for each end. The two new nodes' info records are then given
     * each other's ā() value. Each old end is connected to the new node at the opposite end, using
     * the edge the info record gives for the original, and the original edge is then removed from
     * graph.
     */
    private void rerouteEdges(mA graph, y.A.L node2Box, boolean bendyedges) {
        X eCy = new y.A.A_2(graph.ą()).ƕ();
        while (eCy.ă()) {
            y.A.J jE = eCy.ċ();

            if (node2Box.Ă(jE)) {
                V target = this.ctx.ā(graph, new y.A.A_2(jE), jE.target());
                V source = this.ctx.ā(graph, new y.A.A_2(jE), jE.source());
                E fn = info.ā(target);
                E fn2 = info.ā(source);

                ctx.ā(fn, fn2.ā());
                ctx.ā(fn2, fn.ā());

                A_2 f_n = info.ā(jE);
                y.A.J j1 = info.ă(f_n.ā());
                this.ctx.ā(graph, jE.source(), target, j1, bendyedges);
                this.ctx.ā(graph, jE.target(), source, j1, bendyedges);

                graph.Ĉ(jE);
            }
            eCy.Ă();
        }
    }

    /**
     * For each result subgraph, checks edges whose info record holds exactly one entry (ă() == 1).
     * If that entry runs against piE, meaning its source is piE's target or its target is piE's
     * source, ZA.ā is applied to subgraph.Ē(piE) and piE is passed to subgraph.Ą.
     */
    private void removeStaleEdges() {
        Iterator subIter = this.result.iterator();
        boolean hasSubgraphs = subIter.hasNext();
        while (hasSubgraphs) {
            mA subgraph = (mA)subIter.next();
            X EC = subgraph.ą();
            while (EC.ă()) {
                y.A.J piE = EC.ċ();
                A_2 f_n = info.ā(piE);
                if (f_n.ă() == 1) {
                    y.A.J j1 = f_n.Ă();

                    if ((j1.source() == piE.target()) || (j1.target() == piE.source())) {
                        ZA.ā(subgraph.Ē(piE));
                        subgraph.Ą(piE);
                    }
                }
                EC.Ă();
            }
            hasSubgraphs = subIter.hasNext();
        }
    }

    /**
     * Smallest box covering both; a null side yields the other box. With ǁ, ǂ, ƿ, ǀ of (0,0,10,10)
     * and (5,20,10,5): minX 0, maxX 15, minY 0, maxY 25, so the result is (0,0,15,25).
     */
    private static M unionBox(M b1, M b2) {
        if (b1 == null) {
            return b2; // 如果第一个盒子为空则返回第二个盒子
        } else if (b2 == null) {
            return b1; // 如果第二个盒子为空则返回第一个盒子
        } else {
            // 计算新盒子的边界
            double minX = Math.min(b1.ǁ(), b2.ǁ());
            double maxX = Math.max(b1.ǁ() + b1.ƿ(), b2.ǁ() + b2.ƿ());
            double minY = Math.min(b1.ǂ(), b2.ǂ());
            double maxY = Math.max(b1.ǂ() + b1.ǀ(), b2.ǂ() + b2.ǀ());

            return new M(minX, minY, maxX - minX, maxY - minY);
        }
    }

    /**
     * When M.Ă(b1, b2) holds, the result is the union. Otherwise the boxes are laid side by side
     * if their ǁ ranges do not overlap, or stacked if they do, with a 30.0 gap, and the result is
     * anchored at b1's corner. For example, b1 (0,0,10,20) and b2 (50,0,30,5): since 0 + 10 <= 50,
     * the width is 10 + 30 + 30 = 70 and the height is max(20, 5) = 20, giving (0,0,70,20).
     */
    private static M mergeBox(M b1, M b2) {
        if (b1 == null) {
            return b2;
        } else if (M.Ă(b1, b2)) {
            return unionBox(b1, b2);
        } else {
            double mWidth, mHeight;
            if (b1.ǁ() + b1.ƿ() <= b2.ǁ() || b2.ǁ() + b2.ƿ() <= b1.ǁ()) {
                mWidth = b1.ƿ() + b2.ƿ() + 30.0;
                mHeight = Math.max(b1.ǀ(), b2.ǀ());
            } else {
                mWidth = Math.max(b1.ƿ(), b2.ƿ());
                mHeight = b1.ǀ() + b2.ǀ() + 30.0;
            }

            return new M(b1.ǁ(), b1.ǂ(), mWidth, mHeight);
        }
    }

    /**
     * Only the product of ƿ and ǀ is used, to rank boxes by size.
     */
    private static double boxArea(M b) {
        return b.ƿ() * b.ǀ();
    }

    /**
     * Starts from RA.ă(g) and repeatedly takes an entry from the queue, adds it to nl with Ē, and
     * queues its successors in the chosen direction. ctx.Ą(g, rec) is called before the walk and
     * rec.Ċ() after it. compactOne depends on this order, because a node whose successors have no
     * box yet gets no box itself.
     */
    private W collectReachable(mA g, boolean fwd) {
        a rec = new a(g);
        this.ctx.Ą(g, rec);

        V src = y.F.RA.ă(g);
        W queue = new W();
        queue.add(src);

        W nl = new W();
        while (!queue.isEmpty()) {
            V node = (V)queue.ƙ();
            nl.Ē(node);
            queue.ā(successorsOf(node, fwd));
        }
        rec.Ċ();
        return nl;
    }

    /**
     * Follows the chain sync.ă(n), then sync.ă of that node, and so on. For each entry it takes
     * the lead group: info.ā(info.Ă(x)) if that is non-null, otherwise info.ā(x).Ą(). Leads found
     * in s_group are skipped, and the four fields of ctx.Ī(info.Ă(lead)) are summed for the rest.
     * When isEnabled is false the result is all zeros. The constructor takes the sums of Ą, ă, ā
     * and Ă in that order.
     */
    private S sumSizes(V n, N sync, Set s_group) {
        double l = 0.0D;
        double r = 0.0D;
        double t = 0.0D;
        double b = 0.0D;
        if (this.isEnabled()) {
            V connectedUnion = sync.ă(n);
            while (connectedUnion != null) {
                Object egename = this.info.Ă(connectedUnion);
                V leadgroup = (this.info.ā(egename) == null) ? this.info.ā(connectedUnion).Ą() : this.info.ā(egename);
                if (s_group == null || !s_group.contains(leadgroup)) {
                    S su = this.ctx.Ī(this.info.Ă(leadgroup));
                    l += su.Ą;
                    r += su.ā;
                    t += su.ă;
                    b += su.Ă;
                }
                connectedUnion = sync.ă(connectedUnion);
            }
        }
        return new S(l, t, r, b);
    }

    /**
     * Collects the same lead groups that sumSizes would sum. The set is empty when n is null or
     * isEnabled is false.
     */
    private Set neighbourSet(V n, N sync) {
        Set s = new HashSet();
        if (n != null && this.isEnabled()) {
            V connectedUnion = sync.ă(n);
            while (connectedUnion != null) {
                Object egename = this.info.Ă(connectedUnion);
                s.add((this.info.ā(egename) == null) ? this.info.ā(connectedUnion).Ą() : this.info.ā(egename));
                connectedUnion = sync.ă(connectedUnion);
            }
        }
        return s;
    }

    /**
     * Widens b by s. For example, b (10,10,20,20) with s.ă=2, s.Ă=3, s.Ą=1, s.ā=4 becomes
     * (8,9,25,25).
     */
    private static M growBox(M b, S s) {
        return new M(b.ǁ() - s.ă, b.ǂ() - s.Ą, b.ƿ() + s.ă + s.Ă, b.ǀ() + s.Ą + s.ā);
    }

    /**
     * Position is ignored, and a size exactly equal to ctx.ڕ() still fits.
     */
    private boolean fitsIn(M b) {
        y.I.K cellb = this.ctx.ڕ();
        return (b.ƿ() <= cellb.ƿ() && b.ǀ() <= cellb.ǀ());
    }

    private static y.A.F successorsOf(V node, boolean fwd) {
        return fwd ? node.successors() : node.predecessors();
    }

    private static int degreeOf(V node, boolean fwd) {
        return fwd ? node.outDegree() : node.inDegree();
    }

    /**
     * Looks at the opposite side from successorsOf: with fwd true it tests for an incoming edge.
     */
    private static boolean hasEdgeToward(V node, boolean fwd) {
        return (fwd ? (node.inDegree() > 0) : (node.outDegree() > 0));
    }

    private static y.A.J firstEdge(V node, boolean fwd) {
        return fwd ? node.firstInEdge() : node.firstOutEdge();
    }

    /**
     * Returns the node across the first in-edge (fwd) or the first out-edge, or null when there is
     * none. Repeated calls therefore walk against the direction successorsOf follows.
     */
    private static V neighbourNode(V node, boolean fwd) {
        return fwd ? ((node.inDegree() > 0) ? node.firstInEdge().source() : null) : ((node
                .outDegree() > 0) ? node.firstOutEdge().target() : null);
    }

    /**
     * Returns true only when the early exit is taken or g ends up with no nodes;
     * collectCompactions keeps calling it until then.
     */
    private boolean compactOne(mA g, boolean bendyedges) {
        this.ctx.Ʊ(g);

        // The whole remaining graph becomes one result entry here, without any node being removed.
        if (this.ctx.Ʈ(g) || g.Ć() == 1) {
            this.result.add(g);
            return true;
        }

        W nl = collectReachable(g, bendyedges);
        W singletons = new W();
        y.A.K n2boxMap = y.E.g.ă();
        V node_with_max_box = null;
        N sync = new N(g);
        y.A.F nc = nl.Ƙ();
        while (nc.ă()) {
            V n = (V)nc.ĉ();
            // Nodes for which sync.Ă(n) holds are skipped and never get a box.
            if (sync.Ă(n)) {
                nc.Ă();
                continue;
            }
            M b = nA.ā(g, n);
            y.A.F successors = successorsOf(n, bendyedges);
            while (successors.ă()) {
                // A successor with no stored box, whether it was never boxed or was stored as null
                // because it was too large, leaves n unboxed. So a node's box is kept only when
                // every successor already has one.
                M x = (M)n2boxMap.Ą(successors.ĉ());
                if (x == null) {
                    b = null;
                    break;
                }
                b = unionBox(b, x);
                successors.Ă();
            }
            if (b != null) {
                S neighbours = sumSizes(n, sync, null);
                // A node that does not fit even on its own becomes a singleton and is stored with
                // a null box, which blocks boxes for every node that has it as a successor.
                if (!fitsIn(growBox(b, neighbours))) {
                    singletons.add(n);
                    n2boxMap.ā(n, null);
                } else {
                    Set ns = neighbourSet(neighbourNode(n, bendyedges), sync);
                    // When the neighbour node shares lead groups, those groups are left out of the
                    // margin; otherwise the full neighbour sums are used.
                    M bn = growBox(b, ns.isEmpty() ? neighbours : sumSizes(n, sync, ns));
                    n2boxMap.ā(n, bn);
                    // The first boxed node is taken as the start. A later node replaces it only if
                    // it has degree above 0 in the walk direction and a strictly larger area. For
                    // example, a stored area of 100 is replaced by a node with area 150 and degree
                    // 2, but not by a degree-0 node with area 300.
                    if (node_with_max_box == null) {
                        node_with_max_box = n;
                    } else if (degreeOf(n, bendyedges) > 0 &&
                            boxArea((M)n2boxMap
                            .Ą(node_with_max_box)) < boxArea(bn)) {
                        node_with_max_box = n;
                    }
                }
            }
            nc.Ă();
        }
        boolean done = false;
        // tryMergeGroups is tried only when ctx.ڊ() is 0. tryCompactList runs when that did not
        // merge, or whenever ctx.ڊ() is positive.
        if (this.ctx.ڊ() == 0)
            done = tryMergeGroups(g, singletons, n2boxMap, bendyedges);
        if (!done || this.ctx.ڊ() > 0)
            done = tryCompactList(g, singletons, n2boxMap, bendyedges);
        if (!done && node_with_max_box != null) {
            W nl2 = collectNodes(node_with_max_box, bendyedges);
            boolean pathFromNodewoEdge = false;
            // A largest-box node with no successors in the walk direction is swapped for its
            // neighbour, and the path is shortened by one to make up for the added node.
            if (degreeOf(node_with_max_box, bendyedges) == 0 &&
                    hasEdgeToward(node_with_max_box, bendyedges)) {
                node_with_max_box = neighbourNode(node_with_max_box, bendyedges);
                nl2.add(node_with_max_box);
                pathFromNodewoEdge = true;
            }
            // A node counts as a leaf when it has no edge toward a neighbour and exactly one
            // successor.
            boolean neighbourIsLeaf = (!hasEdgeToward(node_with_max_box, bendyedges) && degreeOf(
                    node_with_max_box, bendyedges) == 1);
            boolean neighbourIsSignificant = (this.ctx.ڑ() && !neighbourIsLeaf);
            W path = collectPath(node_with_max_box,
                    pathFromNodewoEdge ? (this.ctx.ڊ() - 1) : this.ctx.ڊ(), bendyedges);
            mA nsubgtmp = buildSubgraph(g, nl2, path, false);
            V sn = y.F.RA.ă(nsubgtmp);
            V prevnode = sn;
            y.A.F clone = path.Ƙ();
            // For each path node, ctx.Ċ(prevnode, n) is called, and prevnode then moves along the
            // first successor within nsubgtmp.
            while (clone.ă()) {
                V n = (V)clone.ĉ();
                this.ctx.Ċ(prevnode, n);
                prevnode = successorsOf(prevnode, bendyedges).ĉ();
                clone.Ă();
            }
            boolean tiggerpot = !path.isEmpty();
            V lna = null;
            if (neighbourIsSignificant) {
                if (nl2.size() <= 2) {
                    E b = this.info.ā(node_with_max_box);
                    if (b.ą() == 0) {
                        this.ctx.ā(prevnode, b);
                        this.ctx.Ċ(node_with_max_box, prevnode);
                    }
                    createEdge(nsubgtmp, this.ctx.Č(nsubgtmp, node_with_max_box), prevnode, node_with_max_box, bendyedges);
                    tiggerpot = true;
                } else {
                    this.ctx.Ċ(prevnode, node_with_max_box);
                    lna = this.ctx.Č(g, prevnode);
                    createEdge(g, lna, node_with_max_box, prevnode, bendyedges);
                }
            } else if (!neighbourIsLeaf) {
                this.ctx.Ċ(prevnode, node_with_max_box);
            }
            if (this.isEnabled())
                this.ctx.Ʒ(nsubgtmp);
            // Removes nodes from the head of the path one at a time, until ctx.Ʈ holds or the path
            // is used up. ctx.Ʊ is re-run after each removal only while nsubgtmp.Ċ() is below 20;
            // otherwise debugDump is called instead.
            if (tiggerpot) {
                this.ctx.Ʊ(nsubgtmp);
                V cur = sn;
                boolean sblings = (nsubgtmp.Ċ() < 20);
                for (int ctr = 0; ctr < path.size() && !
                        this.ctx.Ʈ(nsubgtmp); ctr++) {
                    V next = (V)successorsOf(cur, bendyedges).ĉ();
                    nsubgtmp.ă(cur);
                    if (sblings) {
                        this.ctx.Ʊ(nsubgtmp);
                    } else {
                        debugDump(nsubgtmp);
                    }
                    cur = next;
                }
                if (!this.ctx.Ʈ(nsubgtmp)) {
                    // If the trimmed subgraph still fails, it is rebuilt from nl2 alone. When an
                    // extra node lna was added to g, lna is removed and the new root is connected
                    // to node_with_max_box instead.
                    if (!neighbourIsSignificant || lna != null) {
                        nsubgtmp = buildSubgraphFromList(g, nl2, false);
                        if (lna != null) {
                            g.ă(lna);
                            V gnn = y.F.RA.ă(nsubgtmp);
                            this.ctx.Ċ(gnn, node_with_max_box);
                            createEdge(g, this.ctx.Č(g, gnn), node_with_max_box, gnn, bendyedges);
                        }
                        this.ctx.Ʒ(nsubgtmp);
                        debugDump(nsubgtmp);
                    }
                }
            } else {
                debugDump(nsubgtmp);
            }
            this.result.add(nsubgtmp);
            this.ctx.Ƹ(nsubgtmp);
            // Every nl2 node is removed from g, except that node_with_max_box stays when it is not
            // a leaf.
            nc = nl2.Ƙ();
            while (nc.ă()) {
                V n = (V)nc.ĉ();
                if (neighbourIsLeaf || n != node_with_max_box)
                    g.ă(n);
                nc.Ă();
            }
        }
        // ctx.Ƭ(g) and the release of sync happen on every path except the early exit.
        this.ctx.Ƭ(g);
        sync.Ă();
        return (g.Ć() == 0);
    }

    private boolean isEnabled() {
        // Gates the ctx.Ʒ calls, debugDump and the neighbour sums in sumSizes and neighbourSet.
        return !(this.ctx.ڔ() == 0);
    }

    private void debugDump(mA g) {
        if (this.isEnabled()) {
            // Does nothing unless isEnabled is true; otherwise g is passed to a new y.G.S.C_2
            // built with ₫.
            y.G.S.C_2 debugger = new y.G.S.C_2(y.G.S.C_2.₫);
            debugger.Ă(g);
        }
    }

    /**
     * The areas are passed to Z.ā as (b2, b1), the reverse of the operand order. Every successor
     * must have a box in the map.
     */
    private static y.A.F sortedSuccessors(V node, final y.A.L node2SubtreeBox, boolean fwd) {
        W successors = new W(successorsOf(node, fwd));
        successors.sort(new Comparator() {
                    public int compare(Object n1, Object n2) {
                        M b1 = (M)node2SubtreeBox.Ą(n1);
                        M b2 = (M)node2SubtreeBox.Ą(n2);
                        return Z.ā(boxArea(b2), boxArea(b1));
                    }
                });
        return successors.Ƙ();
    }

    /**
     * For each singleton, successors are taken in sortedSuccessors order and added whenever the
     * merged, grown box still fits; a successor that does not fit is skipped rather than ending
     * the scan. The first sub always starts from mergeBox(null, box), which returns the box
     * itself. Once one tryCompactPair succeeds, later singletons are still scanned but never
     * compacted.
     */
    private boolean tryCompactList(mA g, W singletons, y.A.K subtreeBoxMap, boolean bendyedges) {
        boolean merged = false;
        N sync = new N(g);
        for (y.A.F nc = singletons.Ƙ(); nc.ă();) {
            V node = (V)nc.ĉ();

            S neighbours = sumSizes(node, sync, null);
            M b = null;
            W list = new W();
            y.A.F successors = sortedSuccessors(node, subtreeBoxMap, bendyedges);
            for (; successors.ă(); successors.Ă()) {
                V sub = (V)successors.ĉ();
                M mb = mergeBox(b, (M)subtreeBoxMap.Ą(sub));
                if (fitsIn(growBox(mb, neighbours))) {
                    list.add(sub);
                    b = mb;
                }
            }
            if (!list.isEmpty() && !merged) {
                merged = tryCompactPair(g, node, list, bendyedges);
                list.Ɗ();
            }
            nc.Ă();
        }
        sync.Ă();
        return merged;
    }

    /**
     * Gives up when the collected list has fewer than two nodes, or exactly two when the node is
     * significant. Otherwise it builds a subgraph from the list plus a path of up to ctx.ڊ()
     * nodes, links the path, and trims from the head until ctx.Ʈ holds.
     */
    private boolean tryCompactPair(mA g, V node, W sucessors, boolean bendyedges) {
        boolean merged = false;
        boolean neighbourIsLeaf = (!hasEdgeToward(node, bendyedges) && degreeOf(node,
                        bendyedges) == 1);
        boolean neighbourIsSignificant = (this.ctx.ڑ() && !neighbourIsLeaf);
        W list = collectNodesFrom(node, sucessors, bendyedges);
        if (neighbourIsSignificant && list.size() == 2 ||
                list.size() < 2)
            return false;
        W path = collectPath(node, this.ctx.ڊ(), bendyedges);
        mA nsubgtmp = buildSubgraph(g, list, path, false);
        V sn = y.F.RA.ă(nsubgtmp);
        V lna_prevnode = sn;
        V node_prevnode = sn;
        y.A.F clone = path.Ƙ();
        while (clone.ă()) {
            V prevnode = (V)clone.ĉ();
            this.ctx.Ċ(lna_prevnode, prevnode);
            lna_prevnode = successorsOf(lna_prevnode, bendyedges).ĉ();
            clone.Ă();
        }
        if (!neighbourIsLeaf)
            this.ctx.Ċ(lna_prevnode, node);
        if (this.isEnabled())
            this.ctx.Ʒ(nsubgtmp);
        int myctr = 0;
        this.ctx.Ʊ(nsubgtmp);
        boolean compacted = false;
        for(compacted = false;myctr < path.size() && ! (compacted =
                    this.ctx.Ʈ(nsubgtmp));myctr++){
            V next = (V)successorsOf(node_prevnode, bendyedges).ĉ();
            nsubgtmp.ă(node_prevnode);
            node_prevnode = next;
        }
        // Checked again because the loop can end on its count before Ʈ is tested after the last
        // removal.
        compacted = this.ctx.Ʈ(nsubgtmp);
        if (compacted) {
            this.result.add(nsubgtmp);
            this.ctx.Ƹ(nsubgtmp);
            merged = true;
            for (y.A.F nc = list.Ƙ(); nc.ă(); ) {
                V n = (V)nc.ĉ();
                if (neighbourIsLeaf || n != node)
                    g.ă(n);
                nc.Ă();
            }
            // Adds a node lna to g, gives it the value g.đ(node) through g.Ă, and connects it from
            // node.
            if (this.ctx.ڑ() && !neighbourIsLeaf) {
                V lna = this.ctx.Č(g, lna_prevnode);
                g.Ă(lna, g.đ(node));
                createEdge(g, lna, node, lna_prevnode, bendyedges);
            }
        }
        return merged;
    }

    /**
     * When bendyedges is false and the new edge does not start at target, the edge is passed to
     * g.Ą.
     */
    private y.A.J createEdge(mA g, V target, V source, V node, boolean bendyedges) {
        y.A.J new_edge = this.ctx.ā(g, target, source, node);
        if (!bendyedges && new_edge.source() != target)
            g.Ą(new_edge);
        return new_edge;
    }

    /**
     * Unlike tryCompactList, every singleton is tried and several merges can happen in one call.
     * Each attempt takes the singleton's largest-box successor and collects the nodes reachable
     * from it. It then splits the edge toward that successor inside a new subgraph and tests the
     * subgraph with ctx.Ʈ.
     */
    private boolean tryMergeGroups(mA g, W singletons, y.A.K subtreeBoxMap, boolean bendyedges) {
        boolean merged = false;
        N sync = new N(g);
        y.A.F nc = singletons.Ƙ();
        while (nc.ă()) {
            V node = (V)sortedSuccessors(nc.ĉ(), subtreeBoxMap, bendyedges).ĉ();
            W addnodes = (node == null) ? null : collectNodes(node, bendyedges);
            // A singleton with no successors gives a null node and is skipped, as is a successor
            // whose subtree is only itself.
            if (node != null && addnodes.size() > 1) {
                mA c_ng = buildSubgraphFromList(g, addnodes, false);
                V c_ng_root = y.F.RA.ă(c_ng);
                y.A.J j = firstEdge(node, bendyedges);

                A_2 f_n = this.info.ā(j);
                y.A.J mjE = this.info.ă(f_n.ā());
                // the neighbour node of the subgraph
                V lnn = neighbourNode(node, bendyedges);
                V splithead = this.ctx.ā(c_ng, new y.A.A_2(j), lnn);
                this.ctx.ā(c_ng, splithead, c_ng_root, mjE, bendyedges);
                if (this.isEnabled())
                    this.ctx.Ʒ(c_ng);
                this.ctx.Ʊ(c_ng);
                boolean compacted = this.ctx.Ʈ(c_ng);
                if (compacted) {
                    this.result.add(c_ng);
                    this.ctx.Ƹ(c_ng);
                    merged = true;
                    // On success the same edge is also split in g at node. The two new nodes'
                    // records are given each other's ā() value, and the merged nodes are removed
                    // from g.
                    V splitpref = this.ctx.ā(g, new y.A.A_2(j), node);
                    this.ctx.ā(g, splitpref, lnn, mjE, !bendyedges);
                    E o = this.info.ā(splitpref);
                    E n = this.info.ā(splithead);
                    ctx.ā(n, o.ā());
                    ctx.ā(o, n.ā());
                    for (y.A.F nc2 = addnodes.Ƙ(); nc2.ă(); nc2.Ă())
                        g.ă((V)nc2.ĉ());
                }
            }
            nc.Ă();
        }
        sync.Ă();
        return merged;
    }

    /**
     * Takes at most maxLength steps with neighbourNode and stops at the first node with no edge
     * toward a neighbour; a maxLength of 0 or less gives an empty list. For example, with
     * maxLength 2 and edges c→b→a, a forward walk from a passes b and then c to Ē.
     */
    private static W collectPath(V node, int maxLength, boolean fwd) {
        W nl = new W();
        V currentNode = node;
        for (int ctr = 0; ctr < maxLength &&
                hasEdgeToward(currentNode, fwd);
                ctr++) {
            currentNode = neighbourNode(currentNode, fwd);
            nl.Ē(currentNode);
        }
        return nl;
    }

    private static W collectNodes(V node, boolean fwd) {
        return collectNodesFrom(node, null, fwd);
    }

    /**
     * The start node comes first. When nodes is non-null, only those nodes and their descendants
     * follow; otherwise all successors are used.
     */
    private static W collectNodesFrom(V node, W nodes, boolean fwd) {
        W nl = new W(node);
        W stack = (nodes == null) ? new W(successorsOf(node, fwd)) : new W(nodes);
        while (!stack.isEmpty()) {
            V n = (V)stack.ƙ();
            nl.add(n);
            stack.ā(successorsOf(n, fwd));
        }
        return nl;
    }

    /**
     * Keeps only nodes for which sync.Ă(n) is false, and releases sync before returning.
     */
    private W collectAll(mA g, y.A.F nc) {
        N sync = new N(g);
        W nl = new W();
        while (nc.ă()) {
            V n = (V)nc.ĉ();
            if (!sync.Ă(n))
                nl.add(n);
            nc.Ă();
        }
        sync.Ă();
        return nl;
    }

    /**
     * collectCompactions is the only caller that passes ce as true; every other builder passes
     * false.
     */
    private mA buildSubgraphFromCursor(mA g, y.A.F nc, boolean ce) {
        W nl = collectAll(g, nc);
        w copy = new w(this.ctx.ǒ(ce));
        return (mA) copy.ā(g, nl.Ƙ());
    }

    private mA buildSubgraphFromList(mA g, W nl, boolean ce) {
        return buildSubgraphFromCursor(g, nl.Ƙ(), ce);
    }

    /**
     * The nodes of nl come first, followed by those of maybenl.
     */
    private mA buildSubgraph(mA g, W nl, W maybenl, boolean ce) {
        W allnodes = new W(nl);
        allnodes.addAll(maybenl);
        return buildSubgraphFromList(g, allnodes, ce);
    }
}
