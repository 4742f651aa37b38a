/*
 * Lays out a graph arranged in a partition grid and leaves every column and row at its original
 * place and size. Ă(graph) finds the Z layouter below this wrapper and the grid, then frames the
 * grid with dummy nodes marked in markerDa. It narrows the edge selection and scope, runs the
 * core, then undoes the dummies, selection, scope and the grid's computed geometry. ā(graph) runs
 * Ă with a Hook installed as the core, so the check reaches the real core's ā and the core is put
 * back afterwards.
 */
package y.G.C;

import java.util.HashMap;

import y.G.XA;
import y.G.mA;

public class PartitionLayouter extends XA {
    public PartitionLayouter() {
    }

    public PartitionLayouter(y.G.y_2 lastCore) {
        super(lastCore);
    }

    public boolean ā(mA graph) {
        // Without a core there is nothing to check, so the graph is accepted.
        if (ҫ() == null) {
            return true;
        }
        // The Hook makes itself the core, so the core call inside Ă reaches the hook instead of
        // laying out. hook.ā then restores the core and returns what the real core's ā reported.
        Hook hook = new Hook(this);
        Ă(graph);
        return hook.ā(graph);
    }

    private y.A.V createNode(y.I.O position, double width, double height, y.A.K markerDa, mA graph) {
        y.A.V node = graph.ć();
        markerDa.ā(node, true);
        graph.ā(node, width, height);
        graph.ā(node, position);
        return node;
    }

    private y.A.V getOrCreateNode(y.I.O center, HashMap nodes, double width, double height, y.A.K markerDa, mA graph) {
        // A corner is found in nodes when an equal key was stored before, so neighbouring columns
        // and rows can share one node.
        y.A.V node = (y.A.V) nodes.get(center);
        if (node != null) {
            return node;
        }
        node = graph.ć();
        markerDa.ā(node, true);
        graph.ā(node, width, height);
        graph.Ą(node, center.ā(), center.Ă());
        nodes.put(center, node);
        return node;
    }

    public void Ă(mA graph) {
        boolean guard = Z.ჳ;
        Z layouter = findLayouter();
        y.G.B.A_2 path = y.G.B.A_2.ā(graph);
        // With no grid or no Z layouter below this wrapper, the core runs on the graph unchanged.
        if (path == null || layouter == null) {
            ҫ().Ă(graph);
            return;
        }

        y.A.K markerDa = graph.ē();

        // Extents come only from original positions and sizes; with no columns, minX and maxX keep
        // their start values.
        double minX = Double.MAX_VALUE;
        double minY = Double.MAX_VALUE;
        double maxX = -Double.MAX_VALUE;
        double maxY = -Double.MAX_VALUE;
        {
            y.A.I i = path.getColumns().Ɔ();
            do {
                if (!i.ă()) {
                    break;
                }
                y.G.B.B_2 col = (y.G.B.B_2) i.Ą();
                minX = Math.min(minX, col.getOriginalPosition());
                maxX = Math.max(maxX, col.getOriginalPosition() + col.getOriginalWidth());
                i.Ă();
                if (guard) {
                    return;
                }
            } while (!guard);
            i = path.getRows().Ɔ();
            do {
                if (!i.ă()) {
                    break;
                }
                y.G.B.D_2 row = (y.G.B.D_2) i.Ą();
                minY = Math.min(minY, row.getOriginalPosition());
                maxY = Math.max(maxY, row.getOriginalPosition() + row.getOriginalHeight());
                i.Ă();
                if (guard) return;

            } while (!guard);
        }
        // dummy nodes framing the whole grid
        double size = layouter.getMinimumDistance();
        // Strips as thick as the layouter's minimum distance border the grid. For columns spanning
        // x 0 to 300, rows spanning y 0 to 200 and distance 20, the left strip sits at (-20, 0)
        // with size 20 by 200, and the top strip at (0, -20) with size 300 by 20.
        createNode(new y.I.O(minX - size, minY), size, maxY - minY, markerDa, graph);
        createNode(new y.I.O(maxX, minY), size, maxY - minY, markerDa, graph);
        createNode(new y.I.O(minX, minY - size), maxX - minX, size, markerDa, graph);
        createNode(new y.I.O(minX, maxY), maxX - minX, size, markerDa, graph);

        // dummy nodes at the cell corners, shared between neighbouring columns and rows
        HashMap nodes = new HashMap();

        // Each column links its top and bottom corner pairs, and links each side pair only when
        // graph.Ă reports false for it.
        boolean createVertical = false;
        for (y.A.I i = path.getColumns().Ɔ(); i.ă() && !guard; i.Ă()) {
            y.G.B.B_2 col = (y.G.B.B_2) i.Ą();
            y.A.V topLeft = getOrCreateNode(new y.I.O(col.getOriginalPosition(), minY), nodes, size, size, markerDa, graph);
            y.A.V topRight = getOrCreateNode(new y.I.O(col.getOriginalPosition() + col.getOriginalWidth(), minY), nodes, size, size, markerDa, graph);
            y.A.V bottomLeft = getOrCreateNode(new y.I.O(col.getOriginalPosition(), maxY), nodes, size, size, markerDa, graph);
            y.A.V bottomRight = getOrCreateNode(new y.I.O(col.getOriginalPosition() + col.getOriginalWidth(), maxY), nodes, size, size, markerDa, graph);

            graph.ā(topLeft, topRight);
            graph.ā(bottomLeft, bottomRight);

            createVertical = graph.Ă(topLeft, bottomLeft);
            if (guard) {
                break;
            }
            if (!createVertical) {
                graph.ā(topLeft, bottomLeft);
            }
            if (!graph.Ă(topRight, bottomRight)) {
                graph.ā(topRight, bottomRight);
            }
        }
        // Rows do the same along minX and maxX, and every pair is checked with graph.Ă first.
        for (y.A.I i = path.getRows().Ɔ(); i.ă(); i.Ă()) {
            y.G.B.D_2 row = (y.G.B.D_2) i.Ą();
            y.A.V topLeft = getOrCreateNode(new y.I.O(minX, row.getOriginalPosition()), nodes, size, size, markerDa, graph);
            y.A.V topRight = getOrCreateNode(new y.I.O(maxX, row.getOriginalPosition()), nodes, size, size, markerDa, graph);
            y.A.V bottomLeft = getOrCreateNode(new y.I.O(minX, row.getOriginalPosition() + row.getOriginalHeight()), nodes, size, size, markerDa, graph);
            y.A.V bottomRight = getOrCreateNode(new y.I.O(maxX, row.getOriginalPosition() + row.getOriginalHeight()), nodes, size, size, markerDa, graph);

            if (guard) {
                return;
            }
            if (!graph.Ă(topLeft, topRight)) {
                graph.ā(topLeft, topRight);
            }
            if (!graph.Ă(bottomLeft, bottomRight)) {
                graph.ā(bottomLeft, bottomRight);
            }
            if (!graph.Ă(topLeft, bottomLeft)) {
                graph.ā(topLeft, bottomLeft);
            }
            if (!graph.Ă(topRight, bottomRight)) {
                graph.ā(topRight, bottomRight);
            }
        }

        // Edges whose partition data answers Ă() are handed to the restorer before the core runs,
        // and restorer.Ċ is called once the core is done.
        y.E.a restorer = new y.E.a(graph);

        y.A.W scheduledEdges = collectMarkedEdges(graph);
        if (!scheduledEdges.isEmpty()) {
            restorer.ā(scheduledEdges);
        }

        Object originalSelectionDo = layouter.getSelectedEdgesKey();
        final y.A.L originalDp = graph.Ă(originalSelectionDo);
        final y.A.L selectedNodesDp = graph.Ă(layouter.getSelectedNodesKey());
        final byte originalSelectionType = layouter.getScope();
        // edges starting at dummy nodes are never part of the selection
        y.E.D_2 selectionDp = new y.E.D_2() {
            // Scope 2 keeps only edges that were originally selected. Scope 4 keeps any edge with
            // a selected end, even when the other end is a dummy. Any other scope, and scope 2
            // edges that pass, lose edges leaving a marked node. For example, under scope 4 an
            // edge from a dummy to a selected node is kept.
            public boolean Ă(Object item) {
                y.A.J edge = (y.A.J) item;
                if (originalSelectionType == 2
                    && !originalDp.Ă(edge)) {
                    return false;
                }
                if (originalSelectionType == 4) {
                    if (!selectedNodesDp.Ă(edge.source())
                        && !selectedNodesDp.Ă(edge.target())) {
                        return false;
                    }
                } else if (markerDa.Ă(edge.source())) {
                    return false;
                }
                return true;
            }
        };
        // Scope 2 and the narrowed provider are in force only while the core runs; both are reset
        // below.
        layouter.ĸ((byte) 2);
        graph.ā(originalSelectionDo, selectionDp);

        ҫ().Ă(graph);
        restorer.Ċ();

        // remove the dummy nodes again
        boolean isVertical = false;
        for (y.A.F edges = graph.Ď(); edges.ă(); edges.Ă()) {
            isVertical = markerDa.Ă(edges.ĉ());
            if (guard) {
                break;
            }
            if (isVertical) {
                graph.ă(edges.ĉ());
            }
        }
        // If no edge provider existed before, the key stays removed.
        layouter.ĸ(originalSelectionType);
        graph.ą(originalSelectionDo);
        if (originalDp != null) {
            graph.ā(originalSelectionDo, originalDp);
        }
        graph.ā(markerDa);

        // Computed positions and sizes are set to the originals, so the grid reports the geometry
        // it started with.
        for (y.A.I i = path.getColumns().Ɔ(); i.ă() && !guard; i.Ă()) {
            y.G.B.B_2 col = (y.G.B.B_2) i.Ą();
            col.setComputedPosition(col.getOriginalPosition());
            col.setComputedWidth(col.getOriginalWidth());
        }
        for (y.A.I i = path.getRows().Ɔ(); i.ă() && !guard; i.Ă()) {
            y.G.B.D_2 row = (y.G.B.D_2) i.Ą();
            row.setComputedPosition(row.getOriginalPosition());
            row.setComputedHeight(row.getOriginalHeight());
        }
    }

    private y.A.W collectMarkedEdges(mA graph) {
        // Empty unless y.G.S.N.ă accepts the graph and a provider under y.G.B.A_2.Ą exists. An
        // edge is taken when its y.G.B.E is present and its Ă() is true.
        boolean guard = Z.ჳ;
        y.A.W edges = new y.A.W();
        y.A.L pathDp = graph.Ă(y.G.B.A_2.Ą);
        if (y.G.S.N.ă(graph) && pathDp != null) {
            y.A.F e = graph.Ď();
            do {
                if (!e.ă()) {
                    break;
                }
                y.G.B.E path = (y.G.B.E) pathDp.Ą(e.ĉ());
                if (path != null && path.Ă()) {
                    edges.add(e.ĉ());
                }
                e.Ă();
            } while (!guard);
        }
        return edges;
    }

    Z findLayouter() {
        // Walks down the ҫ() chain while the layouter is a y.G.W and returns the first Z found;
        // returns null once the chain reaches anything else.
        boolean guard = Z.ჳ;
        for (y.G.y_2 layouter = ҫ(); layouter instanceof y.G.W; ) {
            if (layouter instanceof Z) {
                return (Z) layouter;
            }
            layouter = ((y.G.W) layouter).ҫ();
            if (guard) {
                break;
            }
        }
        return null;
    }

    // Temporarily replaces the owner's core, records whether it can lay out the graph and restores it afterwards.
    static class Hook extends XA {
        /**
         * Stays true unless the wrapped core's ā rejects a graph passed to Ă.
         */
        boolean ok = true;
        /**
         * The core the owner had before the hook replaced it; ā(graph) reinstates it.
         */
        y.G.y_2 next;
        y.G.W owner;

        Hook(y.G.W owner) {
            this.owner = owner;
            next = owner.ҫ();
            owner.ć(this);
        }

        public void Ă(mA graph) {
            if (!next.ā(graph)) {
                ok = false;
            }
        }

        public boolean ā(mA graph) {
            owner.ć(next);
            return ok;
        }
    }
}
