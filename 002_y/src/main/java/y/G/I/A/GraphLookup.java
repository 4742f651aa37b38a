package y.G.I.A;

import y.A.J;
import y.A.V;
import y.G.g;

/**
 * This helper class provides a convenient way to map node and edge objects
 * between different graphs.
 * Its most useful methods are
 * {@link #ā(y.A.J)} and
 * {@link #Ă(y.A.V)}, which return a
 * {@link y.G.I.A.w} and
 * {@link y.G.I.A.H} for a given
 * {@link y.A.J} and
 * {@link y.A.V}, respectively.
 *
 */
public class GraphLookup extends T {

    /**
     * Creates an instance.
     *
     * @param context The executing controller. This argument may not be
     *                <code>null</code>.
     */
    public GraphLookup(z context) {
        // The controller is kept in the inherited field and queried on every lookup, so results
        // follow its current K.
        super.Ą = context;
    }


    /**
     * Returns the graph for which this helper instance is presently set up.
     *
     * Specifically, this returns {@link K#getGraph()} of the controller's
     * {@link K}, or <code>null</code> if the controller has none.
     *
     */
    public g ă() {
        // The graph is resolved each time rather than cached, so a controller without a K yields
        // null.
        K ncc = this.Ą.ˡ();
        return ncc == null ? null : (g) ncc.getGraph();
    }

    /**
     * Returns the {@link y.A.V} in the current
     * {@link #ă() graph} that corresponds to the given node.
     *
     * @param node The node to query. This argument may not be <code>null</code>.
     * @return The corresponding node; or
     * <code>null</code> if
     *         this instance has no associated graph
     *         or the graph has no node for the given one.
     */
    public V ā(Object node) {
        // Null is rejected up front instead of being passed to the graph lookup.
        if (node == null) {
            throw new NullPointerException("Node must not be null");
        }
        g graph = ă();
        return (graph == null ? null : graph.č(node));
    }

    /**
     * Returns the {@link y.A.J} in the current
     * {@link #ă() graph} that corresponds to the given edge.
     *
     * @param edge The edge to query. This argument must not be <code>null</code>.
     * @return The corresponding edge; or
     * <code>null</code> if
     *         this instance has no associated graph
     *         or the graph has no edge for the given one.
     */
    public J Ă(Object edge) {
        if (edge == null) {
            throw new NullPointerException("Edge must not be null");
        }
        g graph = ă();
        return (graph == null ? null : graph.Ď(edge));
    }


    /**
     * Returns the {@link H node info} for the given {@link y.A.V}
     * in the current {@link #ă() graph}.
     *
     * @param node The node to query.
     * @return The node info for the given node, or <code>null</code> if there is none.
     */
    public H Ă(V node) {
        // The node is first mapped into the current graph. A node whose getGraph() is null is
        // treated as having no info.
        node = ā(node);
        if (node == null || node.getGraph() == null) {
            return null;
        }
        K ncc = this.Ą.ˡ();
        // A NullPointerException during the info lookup is reported as null, matching the
        // documented "if there is none".
        try {
            return ncc.ā(node);
        } catch (NullPointerException ignored) {
            return null;
        }
    }

    /**
     * Returns the {@link w edge info} for the given {@link y.A.J}
     * in the current {@link #ă() graph}.
     *
     * @param edge The edge to query.
     * @return The edge info for the given edge, or <code>null</code> if there is none.
     */
    public w ā(J edge) {
        // The edge is first mapped into the current graph. An edge whose getGraph() is null is
        // treated as having no info.
        edge = Ă(edge);
        if (edge == null || edge.getGraph() == null) {
            return null;
        }
        K ncc = this.Ą.ˡ();
        try {
            return ncc.ā(edge);
        } catch (NullPointerException ignored) {
            return null;
        }
    }


    /**
     * Returns the edge layout data stored in the given cabinet for the given key.
     *
     * If key is a {@link y.A.J} that is part of the {@link #ă() graph},
     * it is used directly; otherwise the corresponding edge is looked up
     * with {@link #Ă(Object)}.
     *
     * @param map The cabinet to query.
     * @param key The key to query.
     * @return The edge layout data for the given key.
     */
    public s.B_2 Ă(s map, Object key) {
        // An edge that already belongs to the current graph is used directly and skips the
        // mapping.
        if (key instanceof J) {
            J e = (J) key;
            if (e.getGraph() == ă()) {
                return map.ă(e);
            }
        }
        return map.ă(Ă(key));
    }

    /**
     * Returns the node layout data stored in the given cabinet for the given key.
     *
     * If key is a {@link y.A.V} that is part of the {@link #ă() graph},
     * it is used directly; otherwise the corresponding node is looked up
     * with {@link #ā(Object)}.
     *
     * @param map The cabinet to query.
     * @param key The key to query.
     * @return The node layout data, or <code>null</code> if no corresponding node exists.
     */
    public s.A_2 ā(s map, Object key) {
        // A node that already belongs to the current graph is used directly. Otherwise it is
        // mapped, and a failed mapping returns null without querying the cabinet.
        V node = (key instanceof V &&
                ((V) key).getGraph() == ă()) ?
                (V) key : ā(key);
        return node == null ? null : map.Ă(node);
    }
}
