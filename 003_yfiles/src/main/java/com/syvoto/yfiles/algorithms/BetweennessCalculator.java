package com.syvoto.yfiles.algorithms;

import java.util.ArrayList;
import java.util.Random;

//  Computes betweenness values for edges based on the number of shortest paths they are on.
class BetweennessCalculator {

    //  Constant initial seed for the random number generator.
    //  Always reproduce the same set of random numbers.
    //  By that, the edge centrality for a node set does not change over time.
    private static final long RANDOM_SEED = 0x4d2L;

    private int maxPathLength;

    private INodeMap nodeFilter;

    //  The mode of the algorithm: 0 uses all nodes, 1 uses a random sample of nodes,
    //  2 limits the length of the shortest paths, 3 assigns random values instead of betweenness.
    private int mode;

    private boolean normalized;

    //  Creates a new instance of <code>BetweennessCalculator</code> with the default settings.
    BetweennessCalculator() {
        setMode(0);
        setMaxPathLength(10);
        setNormalized(false);
    }

    //  Assigns random values to all in- and out-edges between the given sample nodes.
    private void assignRandomWeights(Graph g, NodeList samples, IEdgeMap weightMap) {
        Random rng = new Random(RANDOM_SEED);
        // Indexed by node index, sized to the current node count.
        INodeMap isSample = Maps.createIndexNodeMap(new boolean[g.nodeCount()]);
        INodeCursor samplesNodes = samples.nodes();
        for (; samplesNodes.ok(); samplesNodes.next()) {
            isSample.setBool(samplesNodes.node(), true);
        }
        // An edge between two samples is set from both ends. The later draw overwrites the earlier
        // one, but the sequence stays deterministic because of the fixed seed.
        for (samplesNodes = samples.nodes(); samplesNodes.ok(); samplesNodes.next()) {
            // assign weight to in-edges
            for (Edge eIn = samplesNodes.node().firstInEdge(); eIn != null; eIn = eIn.nextInEdge()) {
                if (isSample.getBool(eIn.source())) {
                    weightMap.setDouble(eIn, rng.nextDouble());
                }
            }
            // assign weight to out-edges
            for (Edge eOut = samplesNodes.node().firstOutEdge(); eOut != null; eOut = eOut.nextOutEdge()) {
                if (isSample.getBool(eOut.target())) {
                    weightMap.setDouble(eOut, rng.nextDouble());
                }
            }
        }
    }

    //  Computes the betweenness of all incident edges of the set of provided start nodes.
    private void computeBetweenness(Graph g, NodeList startNodes, IEdgeMap edgeBetweennessValues) {
        NodeState[] sampleNodeStates = new NodeState[g.nodeCount()];
        // Values start at 0 before sums accumulate. Edges leading to excluded nodes keep their
        // previous value.
        fillIncidentEdges(startNodes, edgeBetweennessValues, 0.0);

        // now walk through the nodes
        // repeat for each sampled node
        AbortHandler abortHandler = AbortHandler.getFromGraph(g);
        // In mode 1 only the sampled sources run a search. Sums still cover edges of all start
        // nodes.
        for (INodeCursor sampleNodes = sampleNodes(startNodes).nodes(); sampleNodes.ok(); sampleNodes.next()) {
            // The abort check runs once per source, so cancellation waits for at most one search.
            abortHandler.check();
            Node s = sampleNodes.node();
            if (!isNodeIncluded(s)) {
                continue;
            }

            // compute single source shortest paths
            // initialization
            NodeList orderedNodes = new NodeList();
            for (INodeCursor itorStartNodes = startNodes.nodes(); itorStartNodes.ok(); itorStartNodes.next()) {
                Node n = itorStartNodes.node();
                // Only start nodes get a state, so every included node the search can reach from a
                // sample must be in startNodes. States are rebuilt for each source so counts never
                // carry over.
                sampleNodeStates[n.index()] = new NodeState(n);
            }
            NodeList nodes = new NodeList();
            nodes.add(s);

            NodeState ss = sampleNodeStates[(s).index()];
            ss.pathCount = 1; //  # shortest paths from s to t
            ss.distance = 0;

            // == unweighted ==
            Node v;
            NodeState vs;

            while (!nodes.isEmpty()) {
                // pop
                v = nodes.popNode();
                //  push v
                orderedNodes.addFirst(v);
                vs = sampleNodeStates[(v).index()];

                // for all edges
                for (IEdgeCursor cursIn = v.getEdgeCursor(); cursIn.ok(); cursIn.next()) {
                    Edge e = cursIn.edge();
                    Node w = e.opposite(v);
                    if (!isNodeIncluded(w)) {
                        continue;
                    }

                    NodeState ws = sampleNodeStates[(w).index()];
                    // A negative distance marks a node as not yet reached. NodeState starts at
                    // Integer.MIN_VALUE for this reason.
                    if (ws.distance < 0) {
                        ws.distance = vs.distance + 1;

                        // if the max path length is set
                        if ((mode != 2) || ws.distance <= getMaxPathLength()) {
                            nodes.add(ws.getNode());
                        }
                    }
                    // This also holds right after first discovery, so the first predecessor is
                    // counted together with any later ones at the same depth.
                    if (ws.distance == vs.distance + 1) {
                        ws.pathCount += vs.pathCount;
                        ws.predecessorEdges.add(e);
                    }
                }
            }

            while (!orderedNodes.isEmpty()){
                // pop v
                v = orderedNodes.popNode();
                vs = sampleNodeStates[(v).index()];

                for (IEdgeCursor ptorPredecessors = vs.predecessorEdges.edges(); ptorPredecessors.ok(); ptorPredecessors
                        .next()) {
                    Edge e = (ptorPredecessors.edge());

                    NodeState predecessorState = sampleNodeStates[(e.opposite(v)).index()];

                    double newDependency = vs.dependency + 1.0;
                    double fraction = 0.0;

                    // The normalized branch multiplies by the predecessor's path count instead of
                    // dividing by this node's count. The two modes give different scales.
                    if (isNormalized()) {
                        predecessorState.dependency += newDependency;
                        edgeBetweennessValues.setDouble(e, edgeBetweennessValues.getDouble(e) + newDependency
                                * predecessorState.pathCount);
                    } else {
                        // A node with no counted paths would divide by zero. Its fraction stays 0
                        // instead.
                        if (vs.pathCount > 0.0) {
                            fraction = newDependency * predecessorState.pathCount / vs.pathCount;
                        }
                        predecessorState.dependency += fraction;
                        edgeBetweennessValues.setDouble(e, edgeBetweennessValues.getDouble(e) + fraction);
                    }
                }
            }
        }
    }

    protected boolean isNodeIncluded(Node node) {
        // With no filter every node counts. Otherwise only nodes whose value is greater than 0
        // count.
        return nodeFilter == null || nodeFilter.getInt(node) > 0;
    }

    //  Returns the nodes which are used to calculate the betweenness for all incident edges.
    //  In mode 1, n randomly chosen nodes are returned, where n is the log2 of the number of nodes
    //  multiplied with factor 10, but at most the number of nodes.
    protected NodeList sampleNodes(NodeList nodes) {
        if (getMode() == 1) {
            // A fresh generator with the fixed seed is created on every call, so the same input
            // list always yields the same sample.
            Random rng = new Random(RANDOM_SEED);
            NodeList sampleNodes = new NodeList();
            //  List storing all nodes from which the shortest paths will
            //  be computed.
            ArrayList samples = new ArrayList(nodes);

            // Example: 100 nodes give round(6.64 * 10) = 66 samples, 8 nodes give 30 capped to 8.
            // A single node gives log 0 = 0, so no source is used.
            int count = (int) Math.round(Math.log(nodes.size()) / Math.log(2) * 10);
            count = Math.min(nodes.size(), count);

            for (int i = 0; i < count; i++) {
                // randomly choose a node from the list
                int index = rng.nextInt(samples.size());
                // pop() randomly selected sampleNodes
                sampleNodes.add(samples.get(index));
                // Swap-remove: the last element fills the chosen slot. Each draw is O(1) and a
                // node is never picked twice.
                if (index == samples.size() -1) {
                    samples.remove(samples.size() - 1);
                } else {
                    samples.set(index, samples.remove(samples.size() - 1));
                }
            }
            return sampleNodes;
        }
        return nodes;
    }

    //  Computes the betweenness for the edges incident to each of the nodes of the given graph.
    void computeForAllNodes(Graph g, IEdgeMap edgeBetweennessValues) {
        compute(g, new NodeList(g.getNodeCursor()), edgeBetweennessValues);
    }

    void compute(Graph g, NodeList startNodes, IEdgeMap edgeBetweennessValues) {
        // With no edges or no start nodes the map is left unchanged.
        if (g.edgeCount() == 0 || startNodes.isEmpty()) {
            return;
        }

        //  Determine whether to generate random values for the edges.
                if (getMode() == 3) {
                    // random values are assigned instead of computing the betweenness
                    assignRandomWeights(g, startNodes, edgeBetweennessValues);
        } else {
            // computes the betweenness
            computeBetweenness(g, startNodes, edgeBetweennessValues);
        }
    }

    void computeRestricted(Graph g, NodeList startNodes, INodeMap dictionary, IEdgeMap edgeBetweennessValues) {
        if (g.edgeCount() == 0 || startNodes.isEmpty()) {
            return;
        }
        // The filter applies only for this call and is cleared afterwards, so later unrestricted
        // calls see every node.
        nodeFilter = dictionary;
        compute(g, startNodes, edgeBetweennessValues);
        nodeFilter = null;
    }

    void setMode(int mode) {
        this.mode = mode;
    }

    int getMode() {
        return mode;
    }

    int getMaxPathLength() {
        return maxPathLength;
    }

    void setMaxPathLength(int maxPathLength) {
        // Lengths of 1 or less are rejected. The default set in the constructor is 10.
        if (maxPathLength > 1) {
            this.maxPathLength = maxPathLength;
        } else {
            throw new IllegalArgumentException("Maximum path length must be greater than 1.");
        }
    }

    boolean isNormalized() {
        return normalized;
    }

    void setNormalized(boolean normalized) {
        this.normalized = normalized;
    }

    //  Helper method to initialize the edge centralities of all incident edges of the given nodes.
    protected void fillIncidentEdges(NodeList nodes, IEdgeMap edgeBetweennessValues, double value) {
        for (INodeCursor nc = nodes.nodes(); nc.ok(); nc.next()) {
            Node n = nc.node();
            if (!isNodeIncluded(n)) {
                continue;
            }
            for (Edge e = n.firstOutEdge(); e != null; e = e.nextOutEdge()) {
                if (isNodeIncluded(e.opposite(n))) {
                    edgeBetweennessValues.setDouble(e, value);
                }
            }
            for (Edge e = n.firstInEdge(); e != null; e = e.nextInEdge()) {
                if (isNodeIncluded(e.opposite(n))) {
                    edgeBetweennessValues.setDouble(e, value);
                }
            }
        }
    }

    //  The state of a node used in the computation of the single source shortest paths.
    private static class NodeState  {
        private final Node node;

        //  The total dependency of this node on its predecessors
        double dependency;

        //  The number of shortest paths to the node.
        double pathCount;

        //  The length of the shortest path to the node.
        int distance;

        //  The edges that lead to predecessors in the shortest path tree.
        final EdgeList predecessorEdges;

        //  Creates a new instance.
        NodeState(Node node) {
            this.node = node;
            this.dependency = 0;
            this.pathCount = 0;
            // Sentinel for "unreached", tested with distance < 0.
            this.distance = Integer.MIN_VALUE;
            this.predecessorEdges = new EdgeList();
        }

        Node getNode() {
            return node;
        }
    }
}
