/*
 * Fills a graph with random edges using one of three builders, chosen in generate. When unbounded
 * is set, addDegreeEdges first draws a random source for each edge and then a random target. Dense
 * requests go to addRandomEdges, which takes pairs flagged in a boolean array. All others go to
 * addUniformEdges, which draws random pairs and rejects duplicates and disallowed self loops. The
 * N generator lives for the whole instance and setSeed reseeds it, so equal seeds and settings
 * repeat a run. Self loops need both directed and selfLoops set, and undirected results get their
 * edges normalised by node index.
 */
package A.A.A.A.A;

import y.A.J;
import y.A.V;
import y.A.X;
import y.E.N;

public class H {
    private int nodeCount;
    private int edgeCount;
    private boolean directed;
    private boolean selfLoops;
    private boolean unboundedFlag;
    private boolean allowAllFlag;
    private boolean unbounded;
    private N random;

    public H() {
        this(System.currentTimeMillis());
    }

    public H(final long seed) {
        this.random = new N(seed);
        this.nodeCount = 30;
        this.edgeCount = 40;
        this.selfLoops = false;
        this.directed = true;
        this.unboundedFlag = false;
        this.allowAllFlag = false;
        this.unbounded = false;
    }

    /**
     * Reseeds the existing generator rather than replacing it, so two runs after the same setSeed
     * and settings draw the same sequence.
     */
    public void setSeed(final long seed) {
        this.random.setSeed(seed);
    }

    public void setNodeCount(final int nodeCount) {
        this.nodeCount = nodeCount;
    }

    public void setEdgeCount(final int edgeCount) {
        this.edgeCount = edgeCount;
    }

    public int getEdgeCount() {
        return this.edgeCount;
    }

    public int getNodeCount() {
        return this.nodeCount;
    }

    public void setDirected(final boolean directed) {
        this.directed = directed;
    }

    public boolean isDirected() {
        return this.directed;
    }

    public void setSelfLoops(final boolean selfLoops) {
        this.selfLoops = selfLoops;
    }

    public boolean isSelfLoops() {
        return this.selfLoops;
    }

    /**
     * Also makes maxEdges return Integer.MAX_VALUE and makes generate try addDegreeEdges first.
     */
    public void setUnbounded(final boolean unbounded) {
        this.unbounded = unbounded;
        this.unboundedFlag = unbounded;
        this.allowAllFlag = unbounded;
    }

    public boolean isUnbounded() {
        return this.unbounded;
    }

    public y.A.E generate() {
        final y.A.E e = new y.A.E();
        this.generate(e);
        return e;
    }

    public void generate(final y.A.E e) {
        final int guard = G.guard;
        e.Ą();
        if (this.getNodeCount() < 1) {
            return;
        }
        // With guard zero exactly one builder runs: addDegreeEdges when unbounded, else
        // addRandomEdges for dense requests, else addUniformEdges.
        if (this.unbounded) {
            this.addDegreeEdges(e);
            if (guard == 0) {
                return;
            }
        }
        // Dense test: for 30 nodes, 30 · ln 30 ≈ 102.04, so addRandomEdges needs an edgeCount of
        // at least 103.
        if (this.nodeCount > 1 && this.edgeCount > 10 && Math.log(this.nodeCount) * this.nodeCount < this.edgeCount) {
            this.addRandomEdges(e);
            if (guard == 0) {
                return;
            }
        }
        this.addUniformEdges(e);
    }

    private void addRandomEdges(final y.A.E e) {
        final int guard = G.guard;
        final V[] array = new V[this.nodeCount];
        for (int i = 0; i < this.nodeCount; ++i) {
            array[i] = e.ć();
            if (guard != 0) {
                break;
            }
        }
        this.random.ā(array);
        int edgesToAdd = Math.min(this.maxEdges(), this.edgeCount);
        final int nodeCount = this.nodeCount;
        int offset;
        // Offset 0 lets col start at row, so each row includes its own diagonal pair only when
        // directed self loops are allowed.
        if (this.selfLoops && this.directed) {
            offset = 0;
        }
        else {
            offset = 1;
        }
        // one flag per node pair, telling whether that pair gets an edge
        final boolean[] chosen = this.random.ā(this.maxEdges(), edgesToAdd);
        int pair = 0;
        for (int row = 0; row < nodeCount; ++row) {
            for (int col = row + offset; col < nodeCount; ++col) {
                if (chosen[pair]) {
                    // In directed mode a coin flip decides whether a chosen pair becomes col→row
                    // or row→col, so while guard is zero each pair yields one edge.
                    if (this.directed && this.random.nextBoolean()) {
                        e.ā(array[col], array[row]);
                        if (guard != 0) {
                            e.ā(array[row], array[col]);
                        }
                    }
                    else {
                        e.ā(array[row], array[col]);
                    }
                }
                ++pair;
            }
            if (guard != 0) {
                return;
            }
        }
    }

    private int maxEdges() {
        if (this.unbounded) {
            return Integer.MAX_VALUE;
        }
        // Example: 30 nodes give 435 pairs, or 465 with directed self loops; the product exceeds
        // int range from 46342 nodes on.
        int count = this.nodeCount * (this.nodeCount - 1) / 2;
        if (this.directed && this.selfLoops) {
            count += this.nodeCount;
        }
        return count;
    }

    private void addDegreeEdges(final y.A.E e) {
        final int guard = G.guard;
        final int nodeCount = this.nodeCount;
        final int edgeCount = this.edgeCount;
        final int[] outDegrees = new int[nodeCount];
        final V[] array = new V[nodeCount];
        for (int i = 0; i < nodeCount; ++i) {
            array[i] = e.ć();
            if (guard != 0) {
                break;
            }
        }
        // With one node and no allowed self loop, no target other than the source exists, so the
        // method stops after creating that node instead of entering the redraw loop.
        if (nodeCount < 2 && (!this.selfLoops || !this.directed)) {
            return;
        }
        // distribute the edges over their source nodes
        for (int i = 0; i < edgeCount; ++i) {
            // The out-degrees sum to edgeCount, which is not capped by maxEdges here; pairs are
            // not checked for existing edges, so parallel edges can occur.
            ++outDegrees[this.random.nextInt(nodeCount)];
            if (guard != 0) {
                break;
            }
        }
        for (int source = 0; source < nodeCount; ++source) {
            final V node = array[source];
            int remaining = outDegrees[source];
            while (remaining > 0) {
                final int target = this.random.nextInt(nodeCount);
                // A disallowed self pick is redrawn without decrementing remaining.
                if (target == source && (!this.directed || !this.selfLoops)) {
                    continue;
                }
                e.ā(node, array[target]);
                --remaining;
                if (guard != 0) {
                    break;
                }
            }
            if (guard != 0) {
                break;
            }
        }
        // Undirected output is normalised by passing each edge whose source index exceeds its
        // target index to e.Ą.
        if (!this.directed) {
            final X cursor = e.ą();
            while (cursor.ă()) {
                final J edge = cursor.ċ();
                if (edge.source().index() > edge.target().index()) {
                    e.Ą(edge);
                }
                cursor.Ă();
                if (guard != 0) {
                    break;
                }
            }
        }
    }

    private void addUniformEdges(final y.A.E e) {
        final int guard = G.guard;
        final int nodeCount = this.nodeCount;
        // Capping at maxEdges bounds how many distinct pairs the rejection loop must find.
        int remaining = Math.min(this.maxEdges(), this.edgeCount);
        final V[] array = new V[nodeCount];
        for (int i = 0; i < nodeCount; ++i) {
            array[i] = e.ć();
            if (guard != 0) {
                break;
            }
        }
        this.random.ā(array);
        int rejected = 0;
        while (remaining > 0) {
            // generate returns before this point for fewer than one node, so the bound here is at
            // least 1.
            final V source = array[this.random.nextInt(nodeCount)];
            final V target = array[this.random.nextInt(nodeCount)];
            if (guard != 0) {
                return;
            }
            // skip existing edges and self-loops that are not allowed
            if (source.getEdge(target) != null || source == target && (!this.selfLoops || !this.directed)) {
                ++rejected;
                continue;
            }
            e.ā(source, target);
            --remaining;
        }
        // Same index normalisation as in addDegreeEdges, run once all edges exist.
        if (!this.directed) {
            final X cursor = e.ą();
            while (cursor.ă()) {
                final J edge = cursor.ċ();
                if (edge.source().index() > edge.target().index()) {
                    e.Ą(edge);
                }
                cursor.Ă();
                if (guard != 0) {
                    break;
                }
            }
        }
    }
}
