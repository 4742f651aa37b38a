package y.G;

import java.awt.geom.Rectangle2D;

import y.A.J;
import y.A.L;
import y.E.A.H;
import y.G.S.N;
import y.I.K;
import y.I.M;
import y.I.O;

public class KA extends XA {

    private boolean routeEdges = true;
    private boolean keepEdgeBends;
    private boolean placeSubtrees = true;
    /**
     * DataProvider key to obtain the nodes whose positions are determined by this stage.
     * If no such data provider is registered, no node is repositioned.
     */
    public static final Object キ = "y.layout.PlaceNodesAtBarycenterStage.AFFECTED_NODES_DPKEY";
    /**
     * DataProvider key to obtain the node sizes to be used for the respective nodes.
     * The size that a node has upon entry of this stage is overridden by the size
     * specified via the data provider.
     */
    public static final Object グ = "y.layout.PlaceNodesAtBarycenterStage.AFFECTED_NODES_SIZE_DPKEY";


    public KA() {
    }

    public KA(y_2 coreLayouter) {
        super(coreLayouter);
    }

    public boolean ā(mA graph) {
        return ƀ(graph);
    }


    /**
     * Specifies whether the position of edges should be adjusted as well.
     * If this flag is <code>true</code>, all edges that are incident to an affected node
     * will be considered for rerouting.
     * By default, edges are routed.
     *
     * @see #setKeepEdgeBends(boolean)
     */
    public boolean isRouteEdges() {
        return routeEdges;
    }

    /**
     * Specifies whether the position of edges should be adjusted as well.
     * If this flag is <code>true</code>, all edges that are incident to an affected node
     * will be considered for rerouting.
     * By default, edges are routed.
     *
     * @see #setKeepEdgeBends(boolean)
     */
    public void setRouteEdges(boolean routeEdges) {
        this.routeEdges = routeEdges;
    }

    /**
     * Specifies whether existing edge bends should be kept when edges incident to
     * affected nodes are rerouted.
     * By default, this flag is <code>false</code>.
     *
     * @see #setRouteEdges(boolean)
     */
    public boolean isKeepEdgeBends() {
        return keepEdgeBends;
    }

    /**
     * Specifies whether existing edge bends should be kept when edges incident to
     * affected nodes are rerouted.
     * By default, this flag is <code>false</code>.
     *
     * @see #setRouteEdges(boolean)
     */
    public void setKeepEdgeBends(boolean keepBends) {
        this.keepEdgeBends = keepBends;
    }

    /**
     * Specifies whether successor nodes in the subtree of a node that is positioned by this
     * stage should be placed at a particular position as well.
     * By default, subtrees are taken into consideration.
     */
    public boolean isPlaceSubtrees() {
        return placeSubtrees;
    }


    /**
     * Specifies whether successor nodes in the subtree of a node that is positioned by this
     * stage should be placed at a particular position as well.
     * By default, subtrees are taken into consideration.
     */
    public void setPlaceSubtrees(boolean place) {
        this.placeSubtrees = place;
    }


    /**
     * Places every node reported by the affected-nodes provider at the barycenter of its already
     * placed neighbors, then optionally reroutes their edges. Without that provider the core
     * layouter simply runs.
     */
    public void Ă(mA graph) {
        final boolean flag = mA.ĉ != 0;


        L affectedNodesDPKey = graph.Ă(キ);
        if (affectedNodesDPKey == null) {
            Ɓ(graph);
            return;
        }

        y.E.a groupIds = new y.E.a(graph);

        // collect all nodes to be repositioned
        y.A.W affectedNodes = new y.A.W();
        y.A.F nc = graph.Ď();

        for (; ; ) {
            if (nc.ă()) {
                y.A.V node = nc.ĉ();
                if (flag) {
                    break;
                }
                if (affectedNodesDPKey.Ă(node)) {
                    affectedNodes.add(node);
                    groupIds.Ă(node);
                }
                nc.Ă();
                if (!flag) {
                    continue;
                }
            }
            // The core layouter runs only after the affected set is complete, so it lays out the
            // graph while those nodes are still marked, and their positions are replaced
            // afterwards.
            Ɓ(graph);
            break;
        }

        // this is the fall back for all nodes without neighbors
        Rectangle2D currentBounds = ZA.ā(graph, graph.Ď());
        O fallBackLocation = new O(currentBounds.getCenterX(), currentBounds.getCenterY());

        // The group ids are released here because they are needed only while the affected nodes
        // are being collected.
        groupIds.Ċ();

        L nodeSizeDPKey = graph.Ă(グ);
        // A null size from the provider leaves the node at its current size. Sizes are applied
        // before any barycenter is computed so that the clamping into a parent's bounds uses the
        // final size.
        if (nodeSizeDPKey != null) {
            y.A.F nodeCursor = affectedNodes.Ƙ();
            while (nodeCursor.ă()) {
                y.A.V node = nodeCursor.ĉ();
                K size = (K) nodeSizeDPKey.Ą(node);
                if (size != null) {
                    graph.ā(node, size);
                }
                nodeCursor.Ă();
            }
        }

        // create subtree information
        N tree;
        // Subtree placement is skipped when N.ā reports the graph as unsuitable. In that case
        // every affected node goes through the priority queue below.
        if (placeSubtrees && !N.ā(graph)) {
            tree = new N(graph);
        } else {
            tree = null;
        }

        if (tree != null) {
            // compute barycenter of leaf subtrees and propagate into parent subtrees, if exist
            y.A.V root = tree.ā();
            accumulateBarycenter(root, graph, tree, affectedNodesDPKey, fallBackLocation);
            propagateBarycenters(graph, tree, affectedNodesDPKey);
        }

        // initialize priority queue
        int totalCount = graph.Ć();
        H pqueue = new y.E.A.D_2(graph);
        y.A.F nodeCursor = affectedNodes.Ƙ();
        while (nodeCursor.ă()) {
            y.A.V node = nodeCursor.ĉ();
            // Subtree children are placed by accumulateBarycenter, so they are left out of the
            // queue.
            if (tree == null || !tree.Ă(node)) {
                int fixedCount = 0;
                y.A.F neighborCursor = node.neighbors();
                while (neighborCursor.ă()) {
                    boolean affected = affectedNodesDPKey.Ă(neighborCursor.ĉ());
                    if (!affected) {
                        fixedCount++;
                    }
                    neighborCursor.Ă();
                }
                pqueue.ā(node, totalCount - fixedCount);
            }
            nodeCursor.Ă();
        }

        while (!pqueue.Ą()) {
            y.A.V node = pqueue.ă();
            O barycenter = barycenterOf(node, graph, pqueue, tree);
            if (barycenter == null) {
                barycenter = fallBackLocation;
            }

            // Once a node is placed it counts as fixed, so each affected neighbor still queued
            // drops its priority by one and moves forward.
            graph.Ă(node, barycenter);

            y.A.F neighborCursor = node.neighbors();
            while (neighborCursor.ă()) {
                y.A.V neighbor = neighborCursor.ĉ();
                boolean contains = pqueue.ā(neighbor);
                if (contains && affectedNodesDPKey.Ă(neighbor)) {
                    pqueue.Ă(neighbor, pqueue.Ă(neighbor) - 1);
                }
                neighborCursor.Ă();
            }
        }

        if (routeEdges) {
            y.A.X edgeCursor = graph.ą();
            for (; ; ) {
                if (!edgeCursor.ă()) {
                    break;
                }
                J edge = edgeCursor.ċ();
                if (flag) {
                    return;
                }
                // Only edges touching an affected node are rerouted. Edges between two fixed nodes
                // keep their geometry.
                if (affectedNodesDPKey.Ă(edge.source())
                        || affectedNodesDPKey.Ă(edge.target())) {
                    ZA.ā(graph, edge, keepEdgeBends);
                }
                edgeCursor.Ă();
                if (flag) {
                    break;
                }
            }
        }
        if (tree != null) {
            // The subtree information is released only after all placement and routing, because
            // barycenterOf reads parents from it inside the loop.
            tree.Ă();
        }
    }

    /**
     * Computes and returns the barycenter of node connections with respect to 'external' neighbors,
     * i.e. neighbors that are not in pqueue.
     *
     * @param node   the node to determine the barycenter for
     * @param graph  the graph that contains node
     * @param pqueue the nodes contained in pqueue are ignored for the computation of the barycenter
     * @param tree   the subtree information about graph
     */
    private static O barycenterOf(y.A.V node, mA graph, H pqueue, N tree) {
        double x = 0, y = 0;
        int count = 0;
        y.A.F neighborCursor = node.neighbors();
        while (neighborCursor.ă()) {
            y.A.V neighbor = neighborCursor.ĉ();
            boolean contains = pqueue.ā(neighbor);
            if (!contains) {
                count++;
                x += graph.Ĕ(neighbor);
                y += graph.Đ(neighbor);
            }
            neighborCursor.Ă();
        }
        O result = count == 0 ? null : new O(x / count, y / count);

        y.A.V parent = tree == null ? null : tree.ă(node);
        if (parent != null) {
            // keep the node center within the bounds of its tree parent
            K size = graph.ĕ(node);
            M parentBounds = graph.Ď(parent);
            parentBounds = subtractNodeSize(parentBounds, size);
            return clampToBox(result, parentBounds);
        }
        return result;
    }

    /**
     * Shrink parent box by node_size / 2 in order to get a smaller box so that all middles of all children
     * are completely inside the parent box.
     */
    private static M subtractNodeSize(M parent, K node_size) {
        // A node larger than its parent gives a zero-size box at the parent center, so the child
        // center is pinned there. For example, a parent 100 wide and a child 30 wide give a box 70
        // wide, centered on the parent.
        final double pwidth = Math.max(0, parent.ƿ() - node_size.ƿ());
        final double pheight = Math.max(0, parent.ǀ() - node_size.ǀ());
        final double pcenterx = parent.ǁ() + parent.ƿ() * 0.5;
        final double pcentery = parent.ǂ() + parent.ǀ() * 0.5;

        return new M(pcenterx - pwidth * 0.5, pcentery - pheight * 0.5, pwidth, pheight);
    }

    /**
     * Places the affected nodes of the subtree below root, bottom up, and returns how many fixed
     * positions contributed. A child's result is weighted by its count, so a child placed from 3
     * fixed neighbors counts three times. An affected root with no contributions gets
     * defaultLocation.
     */
    private static int accumulateBarycenter(y.A.V root, mA graph, N tree, L ga, O defaultLocation) {
        double x = 0, y = 0;
        int count = 0;

        boolean root_ga = root != null && ga.Ă(root);

        if (root_ga) {
            // compute barycenter with respect to the sources of the first tree edge list
            y.A.X edgeCursor = tree.ć(root).ƕ();
            while (edgeCursor.ă()) {
                J edge = edgeCursor.ċ();
                if (!ga.Ă(edge.source())) {
                    count++;
                    x += graph.Ĕ(edge.source());
                    y += graph.Đ(edge.source());
                }
                edgeCursor.Ă();
            }

            // compute barycenter with respect to the targets of the second tree edge list
            edgeCursor = tree.Ą(root).ƕ();
            while (edgeCursor.ă()) {
                J edge = edgeCursor.ċ();
                if (!ga.Ă(edge.target())) {
                    count++;
                    x += graph.Ĕ(edge.target());
                    y += graph.Đ(edge.target());
                }
                edgeCursor.Ă();
            }

            // compute barycenter with respect to neighbors that are not tree children of root
            edgeCursor = root.edges();
            while (edgeCursor.ă()) {
                J edge = edgeCursor.ċ();
                y.A.V opposite = edge.opposite(root);
                // Self loops, affected neighbors and root's own tree children are skipped here, so
                // no position is counted twice.
                if (!edge.isSelfLoop() && !ga.Ă(opposite) && tree.ă(opposite) != root) {
                    count++;
                    x += graph.Ĕ(opposite);
                    y += graph.Đ(opposite);
                }
                edgeCursor.Ă();
            }
        }

        // compute barycenter with respect to sub-tree children
        y.A.F childCursor = tree.Ć(root).Ƙ();
        while (childCursor.ă()) {
            y.A.V child = childCursor.ĉ();
            boolean isChild = tree.Ă(child);
            if (isChild) {
                final int c = accumulateBarycenter(child, graph, tree, ga, defaultLocation);
                count += c;
                x += graph.Ĕ(child) * c;
                y += graph.Đ(child) * c;
            } else if (!ga.Ă(child)) {
                count++;
                x += graph.Ĕ(child);
                y += graph.Đ(child);
            }
            childCursor.Ă();
        }

        if (root_ga) {
            // set computed barycenter as new node location
            O p = count == 0 ? defaultLocation : new O(x / count, y / count);
            graph.Ă(root, p);
        }
        return count;
    }

    /**
     * Goes breadth first from the children of the tree root and clamps every affected child into
     * its parent's shrunken bounds. Parents are handled before their children, so each clamp uses
     * the parent's final box.
     */
    private static void propagateBarycenters(mA graph, N tree, L ga) {
        final boolean flag = mA.ĉ != 0;


        y.A.W queue = new y.A.W(tree.Ć(tree.ā()));
        while (!queue.isEmpty()) {
            y.A.V root = queue.ƙ();
            if (tree.Ă(root)) {
                y.A.V parent = tree.ă(root);
                if (ga.Ă(root) && parent != null) {
                    K rootSize = graph.ĕ(root);
                    M parentBounds = graph.Ď(parent);

                    parentBounds = subtractNodeSize(parentBounds, rootSize);
                    O result = graph.đ(root);
                    result = clampToBox(result, parentBounds);
                    graph.Ă(root, result);
                }
                queue.addAll(tree.Ć(root));
            }
            if (flag) {
                break;
            }
        }
    }

    /**
     * Clamps point to box if point is outside of box
     */
    private static O clampToBox(O p, M box) {
        final boolean flag = mA.ĉ != 0;

        if (box == null) {
            return p;
        } else if (p == null) {
            return new O(box.ǁ() + box.ƿ() * 0.5, box.ǂ() + box.ǀ() * 0.5);
        }
        // clamp to parent cell
        double x;
        if (p.ā() < box.ǁ()) {
            x = box.ǁ();
            if (flag) {
                x = p.ā();
            }
        } else if (p.ā() > box.ǁ() + box.ƿ()) {
            x = box.ǁ() + box.ƿ();
            if (flag) {
                x = p.ā();
            }
        } else {
            x = p.ā();
        }

        double y;
        if (p.Ă() < box.ǂ()) {
            y = box.ǂ();
            if (flag) {
                y = p.Ă();
            }
        } else if (p.Ă() > box.ǂ() + box.ǀ()) {
            y = box.ǂ() + box.ǀ();
            if (flag) {
                y = p.Ă();
            }
        } else {
            y = p.Ă();
        }
        return new O(x, y);
    }

}
