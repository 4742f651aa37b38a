/*
 * Builds a random graph inside a maxX by maxY box. Each layout call runs e.Ą() and stores a
 * coordinate O for every V it gets from e.ć(), through the K mapping. It then passes e and the
 * mapping to y.I.D_2.Ă with a fresh map, prunes edges by that map and trims the edge count to the
 * configured limit. Last, it can reorient edges by their stored coordinates. The N generator is
 * created once in the constructor, so repeated calls on one instance continue its sequence. Counts
 * and flags must be set through the setters before layout runs.
 */
package A.A.A.A.A;

import y.A.J;
import y.A.K;
import y.A.M;
import y.A.V;
import y.A.X;
import y.E.N;
import y.F.n;
import y.G.mA;
import y.I.O;
import y.I.Q;

public class G {
    /**
     * Upper limit on edges kept after trimming; in the connected branch the result can stay above
     * it when the non-tree edges run out.
     */
    private int edgeCount;
    private int nodeCount;
    /**
     * When true and edgeCount is at least nodeCount − 1, layout keeps every edge returned by
     * n.ā(e) and removes only other edges.
     */
    private boolean connected;
    private N random;
    private boolean done;
    public static int guard;

    public G() {
        this(System.currentTimeMillis());
    }

    public G(long seed) {
        this.random = new N(seed);
        this.nodeCount = 30;
        this.edgeCount = 40;
        this.connected = false;
    }

    public void setNodeCount(int nodeCount) {
        this.nodeCount = nodeCount;
    }

    public void setEdgeCount(int edgeCount) {
        this.edgeCount = edgeCount;
    }

    public void setConnected(boolean connected) {
        this.connected = connected;
    }

    public int getEdgeCount() {
        return edgeCount;
    }

    public int getNodeCount() {
        return nodeCount;
    }

    public boolean isConnected() {
        return this.connected;
    }

    public y.A.E createGraph() {
        y.A.E e = new y.A.E();
        this.layout(e);
        return e;
    }

    public void layout(y.A.E e) {
        this.layout(e, null, 1000.0, 1000.0);
    }

    /**
     * The adapter supports only the two K methods that layout calls, storing an O for a V and
     * reading it back, and both delegate to locator; every other K method throws
     * UnsupportedOperationException. Passing locator as the graph compiles only because mA is
     * assignable to y.A.E.
     */
    public void layout(mA locator) {
        this.layout(locator, new K() {

            @Override
            public void ā(Object o, Object o2) {
                locator.Ă((V) o, (O) o2);
            }

            @Override
            public Object Ą(Object o) {
                return locator.đ((V) o);
            }

            @Override
            public void ā(Object o, boolean b) {
                throw new UnsupportedOperationException();
            }

            @Override
            public boolean Ă(Object o) {
                throw new UnsupportedOperationException();
            }

            @Override
            public void ā(Object o, double value) {
                throw new UnsupportedOperationException();
            }

            @Override
            public double ă(Object o) {
                throw new UnsupportedOperationException();
            }

            @Override
            public void ā(Object o, int value) {
                throw new UnsupportedOperationException();
            }

            @Override
            public int ā(Object o) {
                throw new UnsupportedOperationException();
            }
        }, 1000.0, 1000.0);
    }

    public void layout(y.A.E e, K pointData, double maxX, double maxY) {
        // Copied once, so a change to the static field during the call has no effect on this run.
        int guard = G.guard;
        if (maxX <= 0.0) {
            throw new IllegalArgumentException("maxX <= 0: " + maxX);
        }
        if (maxY <= 0.0) {
            throw new IllegalArgumentException("maxY <= 0: " + maxY);
        }
        if (pointData == null) {
            throw new IllegalArgumentException("pointData == null");
        }
        // Called before the node count check, so a count of zero or below still calls e.Ą() and
        // then adds nothing.
        e.Ą();
        if (this.nodeCount <= 0) {
            return;
        }
        // Slots 0 to 2 stay null; only indices from 3 up are filled and read.
        final V[] array = new V[this.nodeCount];
        final O origin = new O(0.0, 0.0);
        final O right = new O(maxX, 0.0);
        final O top = new O(maxX / 2.0, maxY);
        // the first three nodes are placed at the corners of a triangle
        pointData.ā(e.ć(), origin);
        if (this.nodeCount > 1) {
            pointData.ā(e.ć(), right);
        }
        if (this.nodeCount > 2) {
            pointData.ā(e.ć(), top);
        }
        // Each further V gets a random pair. When Q.ā accepts it against the first and third
        // corners, (x, y) becomes (maxX/2 + x, maxY − y), so with a 1000 box (100, 900) becomes
        // (600, 100). The second test maps (x, y) to (x − maxX/2, maxY − y), turning (900, 900)
        // into (400, 100); while guard is zero it is skipped after the first mapping.
        for (int i = 3; i < this.nodeCount; i++) {
            array[i] = e.ć();
            O point = new O(this.random.nextDouble() * maxX, this.random.nextDouble() * maxY);
            boolean moved = false;
            if (Q.ā(origin, top, point)) {
                point = new O(maxX / 2.0 + point.ā(), maxY - point.Ă());
                moved = guard == 0;
            }
            if (!moved && Q.Ă(right, top, point)) {
                point = new O(point.ā() - maxX / 2.0, maxY - point.Ă());
            }
            pointData.ā(array[i], point);
            if (guard != 0) {
                break;
            }
        }
        // Filled by y.I.D_2.Ă and read per edge below; it is handed to e.ā only after that loop
        // has finished reading it.
        final M counterparts = e.ġ();
        y.I.D_2.Ă(e, pointData, counterparts);
        // remove an edge when its mapped counterpart is still part of the graph
        for (X cursor = e.ą(); cursor.ă(); cursor.Ă()) {
            final J edge = cursor.ċ();
            if (guard != 0) {
                break;
            }
            if (e.ă((J) counterparts.Ą(edge))) {
                e.Ĉ(edge);
            }
        }
        e.ā(counterparts);
        // The array goes through random.ā before being wrapped, so the edges removed below follow
        // this array's order and thus the seed.
        final J[] edges = e.Đ();
        this.random.ā(edges);
        final y.A.A_2 edgeList = new y.A.A_2(edges);
        boolean orient;
        finish: {
            // Example: with 30 nodes the tree branch needs at least 29 edges. Otherwise edges are
            // taken from the front of edgeList until its size is at most edgeCount, with no
            // connectivity kept.
            if (this.connected && this.getEdgeCount() >= this.getNodeCount() - 1) {
                // keep the edges of a spanning tree so that the graph stays connected
                final y.A.A_2 tree = n.ā(e);
                final M inTree = e.ġ();
                // The first loop marks each tree edge true in inTree; once the tree cursor is
                // exhausted, cursor switches to edgeList for the removal loop.
                X cursor = tree.ƕ();
                while (true) {
                    if (!cursor.ă()) {
                        cursor = edgeList.ƕ();
                        break;
                    }
                    inTree.ā(cursor.ċ(), true);
                    cursor.Ă();
                    if (guard != 0) {
                        break;
                    }
                }
                // Removes non-tree edges in list order while e.Ċ() exceeds the limit; if the list
                // runs out first, more than edgeCount edges remain. When break finish fires,
                // orient keeps the cursor's value instead of isDone().
                while (e.Ċ() > this.getEdgeCount()) {
                    orient = cursor.ă();
                    if (guard != 0) {
                        break finish;
                    }
                    if (!orient) {
                        break;
                    }
                    final J edge = cursor.ċ();
                    if (!inTree.Ă(edge)) {
                        e.Ĉ(edge);
                    }
                    cursor.Ă();
                    if (guard != 0) {
                        break;
                    }
                }
                e.ā(inTree);
            } else {
                // Counts by edgeList's size, which shrinks with each ƒ() call; a nonzero guard
                // returns here and skips the orientation pass.
                while (edgeList.size() > this.getEdgeCount()) {
                    e.Ĉ(edgeList.ƒ());
                    if (guard != 0) {
                        return;
                    }
                }
            }
            // Reached only when no labelled break fired, so the done flag alone decides whether
            // the orientation pass runs.
            orient = this.isDone();
        }
        if (orient) {
            // reverse edges whose source point is greater than their target point
            final X cursor = e.ą();
            while (cursor.ă()) {
                final J edge = cursor.ċ();
                final O source = (O) pointData.Ą(edge.source());
                final O target = (O) pointData.Ą(edge.target());
                // Compares the two stored O values with compareTo; the edge is passed to e.Ą only
                // when the source's value is greater.
                if (source.compareTo(target) > 0) {
                    e.Ą(edge);
                }
                cursor.Ă();
                if (guard != 0) {
                    break;
                }
            }
        }
    }

    /**
     * Read by layout after trimming to decide whether edges are reoriented by their stored
     * coordinates.
     */
    public boolean isDone() {
        return this.done;
    }

    public void setDone(boolean done) {
        this.done = done;
    }

}
