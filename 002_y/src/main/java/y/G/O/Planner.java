/*
 * Plans the layout of a graph whose nodes may have cells in a Context, and returns null when none
 * do. plan runs fixed steps: collect tracked subtree roots reachable from RA.ă's node, insert
 * helper nodes that take the unmarked siblings of Spec.KEY-marked nodes, and classify every node
 * into codes 0 to 5. It then has Builder make a Plan, writes tags and cell contents from that
 * plan, and removes the helpers. The pending list carries the helpers from markSplits to apply, so
 * assign runs while they still exist.
 */
package y.G.O;

import java.util.HashSet;
import java.util.Set;

import y.A.E;
import y.A.F;
import y.A.H;
import y.A.J;
import y.A.K;
import y.A.L;
import y.A.V;
import y.A.W;
import y.E.g;
import y.F.RA;
import y.G.mA;

/** Produces a Plan describing how to lay out a graph under a Context. */
class Planner {
    /**
     * Minimum number of successors, all of them leaves, for classify to give code 2 or 5.
     */
    private static final int LIMIT = 4;

    /**
     * Helper nodes made by markSplits and removed again by apply.
     */
    private final W pending = new W();

    private final Context context;

    Planner(Context context) {
        this.context = context;
    }

    /** Whether the node has a cell in the context. */
    private boolean isTracked(V node) {
        return context.getCell(node) != null;
    }

    private boolean anyTracked(E graph) {
        for (F it = graph.Ď(); it.ă(); it.Ă()) {
            if (isTracked(it.ĉ())) return true;
        }
        return false;
    }

    /** Tracked nodes, in sorted order, whose parent is missing or untracked. */
    private W collectTargets(mA graph) {
        W targets = new W();
        // The walk starts at RA.ă's node, so nodes it cannot reach never become targets.
        V root = RA.ă(graph);
        W visited = new W();
        {
            W stack = new W(root);
            while (!stack.isEmpty()) {
                V node = stack.ƙ();
                visited.add(node);
                stack.ā(node.successors());
            }
            visited.Ɖ();
        }
        for (F it = visited.Ƙ(); it.ă(); it.Ă()) {
            V node = it.ĉ();
            // Only the first predecessor counts as parent; a node without in-edges has none, so a
            // tracked root is always a target.
            V parent = (node.inDegree() == 0) ? null : (node.predecessors()).ĉ();
            if (isTracked(node) && (parent == null || !isTracked(parent))) {
                targets.add(node);
            }
        }
        return targets;
    }


    Plan plan(mA graph) {
        if (!anyTracked(graph)) {
            return null;
        }
        W targets = collectTargets(graph);
        K split = g.ă();
        markSplits(graph, split);
        K markedv = g.ă();
        classify(graph, markedv, split);
        Plan plan = new Builder().build(
                graph, targets, split, markedv, context
        );
        // assign runs before apply, while the helper nodes are still in the graph.
        assign(graph, plan);
        apply(graph);
        return plan;
    }

    private void assign(mA graph, Plan plan) {
        H type = null;
        L types = graph.Ă(Props.TYPE_KEY);
        // If the TYPE_KEY map exists but is not an H, tags are still read but never written.
        if (types instanceof H) type = (H) types;
        for (F it = graph.Ď(); it.ă(); it.Ă()) {
            V node = it.ĉ();
            if (plan.isDone(node))
                continue;
            if (!isTracked(node))
                continue;
            int mode = plan.valueOf(node);
            Props.Tag tag = (types == null) ? null : (Props.Tag) types.Ą(node);
            // Example: an existing tag of kind 3 with mode 0 or 1 keeps tag 3 and is pinned; with
            // mode 2 the tag becomes 2 and pinned is false.
            boolean pinned = (tag != null) && (tag.kind == 3) && (
                    (mode == 1) || (mode == 0));
            if (type != null) {
                type.ā(node, new Props.Tag(pinned ? 3 : mode));
            }
            Props.Cell cell = context.getCell(node);
            if (mode == 4) {
                Spec spec = new Spec();
                // The spec size is the larger side, so a 30 by 50 cell gets 50.
                spec.setSize(Math.max(cell.info().width(), cell.info().height()));
                cell.put(spec);
                V arc = null;
                {
                    // The first successor already done in the plan becomes the child; without one,
                    // the spec has no child.
                    for (F it2 = node.successors(); it2.ă(); it2.Ă()) {
                        V out = it2.ĉ();
                        if (plan.isDone(out)) {
                            arc = out;
                            break;
                        }
                    }
                }
                if (arc != null) {
                    spec.setChild(new Props().make(arc, plan.valueOf(arc), pinned));
                }
            } else {
                cell.put(cell.info().make(node, mode, pinned));
            }
        }
    }

    /** Removes the helper nodes again, reattaching their out-edges to the original source. */
    private void apply(mA graph) {
        if (pending.isEmpty())
            return;
        for (F it = pending.Ƙ(); it.ă(); it.Ă()) {
            V node = it.ĉ();
            V prev = node.firstInEdge().source();
            for (J edge = node.firstOutEdge(); edge != null; ) {
                // Each edge's successor is read before relinking, so the loop keeps walking the
                // helper's original edge list.
                J next = edge.nextOutEdge();
                V next2 = edge.target();
                graph.Ă(edge, prev, next2);
                edge = next;
            }
            graph.ă(node);
        }
    }

    private static boolean isMarkedIncoming(V node, L marked) {
        return (marked != null
                && node.inDegree() != 0
                && marked.Ă(node));
    }

    /** Moves the unmarked siblings of marked nodes under a new helper node. */
    private void markSplits(mA graph, K split) {
        L marked = graph.Ă(Spec.KEY);
        if (marked == null) return;
        Set done = new HashSet();
        for (F nodes = graph.Ď(); nodes.ă(); nodes.Ă()) {
            V e = nodes.ĉ();
            // done holds marked siblings already handled, so other marked children of the same
            // parent do not trigger another helper.
            if (isMarkedIncoming(e, marked) && done.add(e)) {
                V prev = e.firstInEdge().source();
                V next = graph.ć();
                graph.ā(next, 1d, 1d);
                for (J edges = prev.firstOutEdge(); edges != null; ) {
                    J out = edges.nextOutEdge();
                    V next2 = edges.target();
                    // Example: a parent with children a (marked) and b and c (unmarked) moves b
                    // and c under the helper and keeps a; if every child is marked, the helper
                    // ends with no out-edges and is removed.
                    if (!marked.Ă(next2)) {
                        graph.Ă(edges, next, next2);
                    } else {
                        done.add(next2);
                    }
                    edges = out;
                }

                int outDegree = next.outDegree();
                if (outDegree > 0) {
                    graph.ā(prev, next);
                    pending.add(next);
                    split.ā(next, true);
                }
                else {
                    graph.ă(next);
                }
            }
        }
    }

    static int countLeafSuccessors(V node) {
        if (node.outDegree() == 0) return 0;
        int outDegher = 0;
        for (F it = node.successors();
             it.ă(); it.Ă()) {
            V e = it.ĉ();
            if (e.outDegree() == 0)
                outDegher++;
        }
        return outDegher;
    }

    private void classify(mA graph, K result, L split) {
        L marked = graph.Ă(Spec.KEY);
        for (F it = graph.Ď(); it.ă(); it.Ă()) {
            V node = it.ĉ();
            // Codes: 1 if any successor is marked, 3 for exactly one out-edge, 2 or 5 when at
            // least LIMIT successors are all leaves, otherwise 0 or 4; codes 5 and 4 go to the
            // helper nodes from markSplits.
            if (anyMarkedSuccessor(node, marked)) {
                result.ā(node, 1);
            } else if (node.outDegree() == 1) {
                result.ā(node, 3);
            } else {
                int leafs = countLeafSuccessors(node);
                // A node with no out-edges has 0 leaves, equal to its out-degree, but fails the
                // LIMIT test, so it gets 0 or 4; a node with three leaf children also gets 0 or 4.
                if ((leafs == node.outDegree()) && leafs >= LIMIT) {
                    if (split.Ă(node)) {
                        result.ā(node, 5);
                    } else {
                        result.ā(node, 2);
                    }
                } else {
                    if (split.Ă(node)) {
                        result.ā(node, 4);
                    } else {
                        result.ā(node, 0);
                    }
                }
            }
        }
    }

    private static boolean anyMarkedSuccessor(V node, L marked) {
        if (marked == null) return false;
        for (F it = node.successors(); it.ă(); it.Ă()) {
            V e = it.ĉ();
            if (isMarkedIncoming(e, marked)) {
                return true;
            }
        }
        return false;
    }

    void release(Plan plan, mA graph) {
        // A null plan, as plan returns when nothing is tracked, is ignored.
        if (plan != null) {
            plan.release();
        }
    }
}
