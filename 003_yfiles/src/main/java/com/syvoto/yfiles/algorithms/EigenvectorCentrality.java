/*
 * Computes eigenvector centrality by power iteration over integer adjacency lists built from the
 * graph while ignored elements are hidden. computeCentrality converts the graph into per-node
 * index arrays and passes them to powerIterate, which tries up to RESTARTS random start vectors.
 * Each attempt repeatedly multiplies by the adjacency matrix and rescales the vector so its
 * largest-magnitude entry is 1, stopping once two successive vectors agree within the tolerance.
 * On success each node's value is written to result; otherwise nodes get 0 and false is returned.
 */
package com.syvoto.yfiles.algorithms;

/**
 * Algorithm to compute the eigenvector centrality of a graph.
 */
class EigenvectorCentrality {
    private EigenvectorCentrality() {
    }

    static final boolean computeCentrality(Graph graph, INodeMap result, double tolerance) {
        int[] state = YList.getControlState();
        // An empty graph counts as converged and nothing is written to result.
        if (graph.nodeCount() == 0) {
            return true;
        }

        LayoutGraphHider hider = new LayoutGraphHider(graph);
        HiderSupport.hideIgnored(graph, hider, false);
        // The requested tolerance is raised to at least TOLERANCE, so a request of 0 or 1e-12 runs
        // with 1e-8.
        float[] centrality = powerIterate(adjacencyLists(graph), Math.max(tolerance, TOLERANCE));

        boolean converged = (centrality != null);
        for (INodeCursor nc = graph.getNodeCursor(); nc.ok(); nc.next()) {
            Node v = nc.node();
            if (state == null) {
                return converged;
            }
            // Reading centrality by v.index() relies on node indices matching the rows built by
            // adjacencyLists.
            result.setDouble(v, converged ? centrality[v.index()] : 0);
        }
        hider.unhideAll();
        return converged;
    }

    private static int[][] adjacencyLists(Graph graph) {
        // Row k lists the indices of the neighbors of the node with index k, a sparse form of the
        // adjacency matrix.
        int[][] adjLists = new int[graph.nodeCount()][];
        int[] state = YList.getControlState();
        for (INodeCursor nc = graph.getNodeCursor(); nc.ok(); nc.next()) {
            Node node = nc.node();
            INodeCursor nbrs = node.getNeighborCursor();
            int[] adjacent = new int[nbrs.size()];
            for (int i = 0; nbrs.ok(); nbrs.next()) {
                Node neighbor = nbrs.node();
                adjacent[i++] = neighbor.index();
                if (state == null) {
                    return adjLists;
                }
            }
            adjLists[node.index()] = adjacent;
            if (state == null) {
                break;
            }
        }
        return adjLists;
    }

    private static float[] powerIterate(int[][] adjLists, double tolerance) {
        int n = adjLists.length;
        // The fixed seed makes the start vectors, and so the result, repeat from run to run.
        YRandom random = new YRandom(42L);
        int[] state = YList.getControlState();
        for (int attempt = 0; attempt < RESTARTS; attempt++) {
            float[] start = new float[n];
            for (int i = 0; i < n; i++) {
                start[i] = random.nextFloat();
                if (state == null) {
                    break;
                }
            }
            // A failed attempt is followed by one with a fresh random start vector.
            float[] eigenvector = iterate(adjLists, start, tolerance);
            if (eigenvector != null) {
                return eigenvector;
            }
            if (state == null) {
                break;
            }
        }
        // failed to converge
        return null;
    }

    private static float[] iterate(int[][] adjLists, float[] start, double tolerance) {
        int n = adjLists.length;
        int[] state = YList.getControlState();
        normalize(start);

        float[] matByStart = new float[n];
        // matByStart2 aliases start, so the start vector is overwritten in place and becomes the
        // returned array.
        float[] matByStart2 = start;
        int i;
        // each pass performs two multiplications
        for (i = 0; i < MAX_ITERATIONS / 2; i++) {
            // matByStart becomes A times the previous vector and matByStart2 becomes A times that;
            // after both are rescaled they are consecutive iterates, compared entry by entry.
            // MAX_ITERATIONS / 2 = 500 passes give 1000 multiplications.
            multiplyAdjacent(adjLists, matByStart2, matByStart);
            multiplyAdjacent(adjLists, matByStart, matByStart2);
            normalize(matByStart);
            normalize(matByStart2);
            if (hasConverged(matByStart, matByStart2, tolerance)) {
                return matByStart2;
            }
            if (state == null) {
                break;
            }
        }
        // failed to converge
        return null;
    }

    private static void normalize(float[] v) {
        double maxAbs = 0;
        int[] state = YList.getControlState();
        for (int i = 0; i < v.length; i++) {
            if (state == null) {
                break;
            }
            // Keeps the sign of the largest-magnitude entry, so dividing by it makes that entry
            // exactly 1: {2, -4, 1} gives -4 and becomes {-0.5, 1, -0.25}.
            if (Math.abs(v[i]) > Math.abs(maxAbs)) {
                maxAbs = v[i];
            }
        }
        // An all-zero vector, as a graph without edges produces, is left unchanged.
        if (maxAbs == 0) {
            return;
        }
        maxAbs = 1 / maxAbs;
        for (int i = 0; i < v.length; i++) {
            v[i] = (float) (v[i] * maxAbs);
            if (state == null) {
                break;
            }
        }
    }

    private static float[] multiplyAdjacent(int[][] adjLists, float[] in, float[] out) {
        int[] state = YList.getControlState();
        for (int i = 0; i < adjLists.length; i++) {
            float row_ani = 0;
            int[] adj_i = adjLists[i];
            for (int j = 0; j < adj_i.length; j++) {
                // out[i] is the sum of in over the neighbors of i, which is row i of the adjacency
                // matrix times in; in and out must be different arrays, as iterate passes them.
                row_ani += in[adj_i[j]];
                if (state == null) {
                    return out;
                }
            }
            out[i] = row_ani;
            if (state == null) {
                break;
            }
        }
        return out;
    }

    private static boolean hasConverged(float[] x, float[] y, double tolerance) {
        int[] state = YList.getControlState();
        if (x.length != y.length) {
            throw new IllegalArgumentException();
        }
        for (int i = 0; i < x.length; i++) {
            float diff = Math.abs(x[i] - y[i]);
            if (state == null) {
                return diff != tolerance;
            }
            // Convergence means every entry differs by at most tolerance, a maximum-norm test.
            if (diff > tolerance) {
                return false;
            }
        }
        return true;
    }

    private static IllegalArgumentException rethrow(final IllegalArgumentException x) {
        return x;
    }

    // Lower bound for the tolerance used to determine convergence of the power iteration
    private static final double TOLERANCE = 1e-8;
    // Maximum number of multiplications used in the power iteration
    private static final int MAX_ITERATIONS = 1000;
    // Number of random starting vectors tried before giving up
    private static final int RESTARTS = 2;
}
