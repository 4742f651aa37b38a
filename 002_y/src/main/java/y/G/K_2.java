/*
 * Lets a core layouter run on a graph in which edge bends have become nodes. prepare replaces each
 * edge in scope that has at least one bend with a chain of square nodes, one centered on each
 * bend, joined by new edges. It also wraps the registered providers for four keys and the scope
 * key so that chain edges answer through their original edge. restore later rebuilds each original
 * edge's path from the chain and removes the chain nodes. It then puts back the saved providers.
 * The maps, the list and the saved providers are shared between the two, so each prepare must be
 * followed by restore on the same graph before the next prepare.
 */
package y.G;

import java.util.HashMap;

import y.A.J;
import y.A.L;
import y.I.O;

public class K_2 implements W {

    /**
     * DataProvider key to select the edges whose bends are converted to nodes.
     * If no such data provider is registered, the bends of all edges are converted.
     */
    public static final Object ჟ = "y.layout.BendConverter#SCOPE_DPKEY";
    /**
     * Layouter run between prepare and restore; while it is null, Ă does nothing and ā accepts
     * every graph.
     */
    private y_2 coreLayouter;
    /**
     * Width and height of each chain node, kept non-negative by the constructor.
     */
    private double size;
    /**
     * Provider that was registered for O_2.ㄔ before prepare; restore registers it again and then
     * clears this field.
     */
    private L firstSaved;
    private L secondSaved;
    private L thirdSaved;
    private L fourthSaved;
    private L selectedSaved;
    /**
     * Maps every new chain edge to the original edge it replaces; the wrapped providers use it to
     * recognize chain edges.
     */
    private HashMap newToOriginal;
    /**
     * Maps each converted original edge to its chain nodes in order from source to target.
     */
    private HashMap originalToChain;
    /**
     * Original edges that were replaced by chains, in the order restore walks them.
     */
    private y.A.A_2 convertedEdges;
    private boolean selectionEnabled;
    private boolean delegateEnabled;
    private boolean sideDelegatesEnabled;
    Object scope;

    public K_2() {
        this(1.0d);
    }

    /**
     * Creates a new instance of K_2 using the given core layouter.
     *
     * @param coreLayouter the layouter that runs while the bends are converted to nodes.
     */
    public K_2(y_2 coreLayouter) {
        this(1.0d);
        this.coreLayouter = coreLayouter;
    }

    /**
     * @param size the size of the intermediate nodes that will be
     *             introduced.
     * @throws IllegalArgumentException if the provided size is negative.
     */
    public K_2(double size) {
        if (size < 0) {
            throw new IllegalArgumentException("Size must be non-negative");
        }
        this.size = size;
        this.selectionEnabled = true;
        this.delegateEnabled = true;
        this.sideDelegatesEnabled = true;
        // The default scope is y_2.Ă; Ė may replace it with any non-null key.
        this.scope = y_2.Ă;
    }

    public boolean ā(mA graph) {
        // Without a core layouter there is nothing to run, so any graph is accepted.
        return coreLayouter == null || coreLayouter.ā(graph);
    }

    public void Ă(mA graph) {
        if (coreLayouter != null) {
            prepare(graph);
            coreLayouter.Ă(graph);
            restore(graph);
        }
    }

    /**
     * Converts edge bends of all selected edges into nodes.
     */
    protected void prepare(mA graph) {
        final boolean flag = mA.ĉ != 0;

        originalToChain = new HashMap();
        newToOriginal = new HashMap();
        convertedEdges = new y.A.A_2();
        L selectedDP = graph.Ă(ჟ);
        // expand bends and create mappings
        for (y.A.X ec = graph.ą(); ec.ă(); ec.Ă()) {
            J edge = ec.ċ();
            if (flag) {
                break;
            }
            // With a scope provider, only edges it marks are converted; without one, every edge
            // with bends is converted.
            if (selectedDP != null && !selectedDP.Ă(edge)) {
                continue;
            }

            T_2 path = graph.Ċ(edge);
            // Edges without bends keep their identity and are not recorded in any map.
            if (path.pointCount() > 0) {


                //expand path
                y.A.W chain = new y.A.W();
                originalToChain.put(edge, chain);
                convertedEdges.add(edge);

                y.A.V last = edge.source();
                for (int i = 0; i < path.pointCount(); ++i) {
                    O p = path.getPoint(i);
                    y.A.V v = graph.ć();
                    GA gi = graph.ć((Object) v);
                    chain.add(v);
                    gi.setSize(size, size);
                    // The location is the top-left corner, so the node is centered on the bend;
                    // with size 1.0 a bend at (10, 20) gives corner (9.5, 19.5).
                    gi.setLocation(p.ā - size / 2.0, p.Ą - size / 2.0);
                    J newEdge = graph.ā(last, v);
                    newToOriginal.put(newEdge, edge);
                    last = v;
                }
                // Every edge of the chain, including this last one into the original target, maps
                // back to the same original edge.
                J newEdge = graph.ā(last, edge.target());
                newToOriginal.put(newEdge, edge);

                // The original ports move to the outer chain edges: the target point to the last
                // edge and the source point to the first chain node's incoming edge.
                graph.Ċ(newEdge).setTargetPoint(path.getTargetPoint());
                graph.Ċ(chain.Ɨ().firstInEdge()).setSourcePoint(path.getSourcePoint());
                afterChainCreated(graph, edge, chain);
                // The original edge is passed to graph.ĉ only after its chain and mappings exist;
                // restore passes it to graph.ā before reading its path.
                graph.ĉ(edge);
            }
        }

        firstSaved = graph.Ă(O_2.ㄔ);
        if (firstSaved != null && isDelegateEnabled()) {
            // For source-side data, a chain edge answers with the original edge's value only when
            // canMergeSource holds; unmapped items fall through to the saved provider.
            y.E.D_2 mapperL = new y.E.D_2() {
                public Object Ą(Object dataHolder) {
                    Object originalEdge = newToOriginal.get(dataHolder);
                    if (originalEdge == null) {
                        return firstSaved.Ą(dataHolder);
                    }
                    if (canMergeSource((J) dataHolder, newToOriginal)) {
                        return firstSaved.Ą(originalEdge);
                    } else {
                        return null;
                    }
                }
            };
            graph.ā(O_2.ㄔ, mapperL);
        }
        secondSaved = graph.Ă(O_2.ㄕ);
        if (secondSaved != null && isDelegateEnabled()) {
            y.E.D_2 mapperL = new y.E.D_2() {
                public Object Ą(Object dataHolder) {
                    Object originalEdge = newToOriginal.get(dataHolder);
                    if (originalEdge == null) {
                        return secondSaved.Ą(dataHolder);
                    }
                    // Target-side data is given only to the chain edge that ends at the original
                    // target, as decided by canMergeTarget.
                    if (canMergeTarget((J) dataHolder, newToOriginal)) {
                        return secondSaved.Ą(originalEdge);
                    } else {
                        return null;
                    }
                }
            };
            graph.ā(O_2.ㄕ, mapperL);
        }

        thirdSaved = graph.Ă(O_2.ㄐ);
        if (thirdSaved != null && isSideDelegatesEnabled()) {
            y.E.D_2 mapperL = new y.E.D_2() {
                public Object Ą(Object dataHolder) {
                    Object originalEdge = newToOriginal.get(dataHolder);
                    if (originalEdge == null) {
                        return thirdSaved.Ą(dataHolder);
                    }
                    if (canMergeSource((J) dataHolder, newToOriginal)) {
                        return thirdSaved.Ą(originalEdge);
                    } else {
                        return null;
                    }
                }
            };
            graph.ā(O_2.ㄐ, mapperL);
        }

        fourthSaved = graph.Ă(O_2.ㄓ);
        if (fourthSaved != null && isSideDelegatesEnabled()) {
            y.E.D_2 mapperL = new y.E.D_2() {
                public Object Ą(Object dataHolder) {
                    Object originalEdge = newToOriginal.get(dataHolder);
                    if (originalEdge == null) {
                        return fourthSaved.Ą(dataHolder);
                    }
                    if (canMergeTarget((J) dataHolder, newToOriginal)) {
                        return fourthSaved.Ą(originalEdge);
                    } else {
                        return null;
                    }
                }
            };
            graph.ā(O_2.ㄓ, mapperL);
        }

        // Lookups through the scope key report a chain edge as selected exactly when its original
        // edge is.
        Object selectedKey = getScope();
        selectedSaved = graph.Ă(selectedKey);
        if (selectedSaved != null && isSelectionEnabled()) {
            y.E.D_2 mapperD = new y.E.D_2() {
                public boolean Ă(Object dataHolder) {
                    Object originalItem = newToOriginal.get(dataHolder);
                    if (originalItem != null) {
                        return selectedSaved.Ă(originalItem);
                    } else {
                        return selectedSaved.Ă(dataHolder);
                    }
                }
            };
            graph.ā(getScope(), mapperD);
        }
    }

    /**
     * Restores all edge bends that were converted to nodes.
     */
    protected void restore(mA graph) {
        final boolean flag = mA.ĉ != 0;

        // The iterator is advanced only in the branch that finishes an edge, after the whole chain
        // has been consumed.
        for (y.A.X ec = convertedEdges.ƕ(); ec.ă(); ) {
            J edge = ec.ċ();
            graph.ā(edge);

            T_2 path = graph.Ċ(edge);
            y.A.W chain = (y.A.W) originalToChain.get(edge);
            y.A.b p = new y.A.b();
            y.A.V fv = chain.Ɨ();
            y.A.V lv = chain.Ɩ();
            J bf = fv.firstInEdge();
            // Ports are read from the last chain node's outgoing edge and the first chain node's
            // incoming edge before any chain node is passed to graph.ă, since they are reached
            // through those nodes.
            T_2 bfp = graph.Ċ(lv.firstOutEdge());
            O targetDir = bfp.getTargetPoint();
            bfp = graph.Ċ(fv.firstInEdge());
            O sourceDir = bfp.getSourcePoint();
            // The rebuilt point list starts with what graph.đ returns for the first chain edge.
            // Each chain node then adds its current center, followed by what graph.đ returns for
            // its outgoing chain edge, so points from the core layout are kept in order.
            p.ā(graph.đ(bf));

            y.A.F cec = chain.Ƙ();
            if (flag) {
                break;
            }
            for (; ; ) {
                if (cec.ă()) {
                    y.A.V v = cec.ĉ();
                    GA gi = graph.ć((Object) v);

                    p.add(new O(gi.getX() + 0.5 * gi.getWidth(), gi.getY() + 0.5 * gi.getHeight()));
                    J e = v.firstOutEdge();
                    p.ā(graph.đ(e));
                    graph.ă(v);
                    cec.Ă();
                    if (flag) {
                        break;
                    }
                    continue;
                } else {
                    path.setSourcePoint(sourceDir);
                    path.setTargetPoint(targetDir);
                    // The collected points become the original edge's path only after every chain
                    // node has been handled.
                    graph.ā(edge, p);
                    ec.Ă();
                    break;
                }
            }
            if (flag) {
                break;
            }
        }


        Object scopeKey = getScope();
        // Each key is cleared first and then bound again to its saved provider, so a wrapper from
        // prepare never outlives the run; a key that had no provider stays unbound.
        graph.ą(scopeKey);
        if (selectedSaved != null) {
            graph.ā(scopeKey, selectedSaved);
        }
        selectedSaved = null;
        graph.ą(O_2.ㄔ);
        if (firstSaved != null) {
            graph.ā(O_2.ㄔ, firstSaved);
        }
        firstSaved = null;
        graph.ą(O_2.ㄕ);
        if (secondSaved != null) {
            graph.ā(O_2.ㄕ, secondSaved);
        }
        secondSaved = null;
        graph.ą(O_2.ㄐ);
        if (thirdSaved != null) {
            graph.ā(O_2.ㄐ, thirdSaved);
        }
        thirdSaved = null;
        graph.ą(O_2.ㄓ);
        if (fourthSaved != null) {
            graph.ā(O_2.ㄓ, fourthSaved);
        }
        fourthSaved = null;
        newToOriginal = null;
        originalToChain = null;
        convertedEdges = null;
    }

    /**
     * Example: for an original edge with two bends, the chain is e1 (source to d1), e2 (d1 to d2)
     * and e3 (d2 to target). e2 and e3 start at a chain node whose only incoming edge maps to the
     * same original, so only e1 receives the source-side value.
     */
    private boolean canMergeSource(J edge, HashMap newToOrigMap) {
        // The source is an inner dummy node when it has exactly one incoming edge and that edge is
        // a chain edge of the same original edge. Then the value is withheld.
        if (edge.source().inDegree() == 1 && newToOrigMap.get(edge.source().firstInEdge()) != null
                && newToOrigMap.get(edge.source().firstInEdge()) == newToOrigMap.get(edge)) {
            return false;
        }
        return true;
    }

    /**
     * In the same two-bend chain, e1 and e2 end at a chain node whose only outgoing edge belongs
     * to the same original, so only e3 receives the target-side value.
     */
    private boolean canMergeTarget(J edge, HashMap newToOrigMap) {
        // The target is an inner dummy node when it has exactly one outgoing edge and that edge is
        // a chain edge of the same original edge. Then the value is withheld.
        if (edge.target().outDegree() == 1 && newToOrigMap.get(edge.target().firstOutEdge()) != null
                && newToOrigMap.get(edge.target().firstOutEdge()) == newToOrigMap.get(edge)) {
            return false;
        }
        return true;
    }

    public y_2 ҫ() {
        return coreLayouter;
    }

    public void ć(y_2 coreLayouter) {
        this.coreLayouter = coreLayouter;
    }

    public boolean isSideDelegatesEnabled() {
        return sideDelegatesEnabled;
    }

    public void setSideDelegatesEnabled(boolean sideDelegatesEnable) {
        this.sideDelegatesEnabled = sideDelegatesEnable;
    }

    public boolean isDelegateEnabled() {
        return delegateEnabled;
    }

    public void setDelegateEnabled(boolean delegateEnable) {
        this.delegateEnabled = delegateEnable;
    }

    public boolean isSelectionEnabled() {
        return selectionEnabled;
    }

    public void setSelectionEnabled(boolean selectionEnable) {
        this.selectionEnabled = selectionEnable;
    }

    /**
     * Called once per converted edge, after its chain is linked and its ports are set but before
     * the original edge is passed to graph.ĉ; it does nothing unless a subclass overrides it.
     */
    protected void afterChainCreated(mA graph, J oldBendyEdge, y.A.W chainNodes) {
    }

    public Object getScope() {
        return scope;
    }

    /**
     * Specifies the scope that is used by this stage to address the context of its execution.
     * By default, {@link y_2#Ă} is used.
     */
    public void Ė(Object scope) {
        // A null scope is rejected because prepare and restore use it as a provider key.
        if (scope == null) {
            throw new IllegalArgumentException("null");
        }
        this.scope = scope;
    }
}
