/*
 * Builds a five-layer graph, layers 0 to 4, whose nodes get their layer and type R set as they are
 * created. The same nodes are also placed, in declaration order, into a CompactionGraph kept
 * alongside the Digraph. Nodes are added through the four-argument addNode so that the compaction
 * graph and the digraph hold the same nodes. getCompactionGraph hands out that stored instance,
 * while getReverseCompactionGraph builds a new one with each layer's order reversed.
 */
package com.drarator.aurora.ui.logic.graph.newlayout.test.samples;

import com.google.common.collect.Lists;
import com.drarator.aurora.ui.logic.graph.newlayout.ArrangeableNode;
import com.drarator.aurora.ui.logic.graph.newlayout.Digraph;
import com.drarator.aurora.ui.logic.graph.newlayout.sparse.Compactible;
import com.drarator.aurora.ui.logic.graph.newlayout.sparse.CompactionGraph;

public class BrandesGraph extends CannedGraph {
    /**
     * Filled by the four-argument addNode while buildGraph runs addNodes, so it is empty before
     * buildGraph is called.
     */
    public CompactionGraph _compactionGraph = new CompactionGraph();

    public CompactionGraph getCompactionGraph() {
        return _compactionGraph;
    }

    /**
     * Walks layer indices from 0 upward and re-adds each layer's nodes back to front, so a layer
     * ordered a, b becomes b, a. The stored graph is not changed.
     */
    public CompactionGraph getReverseCompactionGraph() {
        CompactionGraph compactor = new CompactionGraph();

        for (int i = 0; i < _compactionGraph.getLayerCount(); i++) {
            for (Compactible c : Lists.reverse(_compactionGraph.getOrderedLayer(i))) {
                compactor.addToLayer(c, i);
            }
        }

        return compactor;
    }

    @Override
    protected void addNodes(Digraph<ArrangeableNode> graph) {
        addNode(graph, "a", 0, false);
        addNode(graph, "b", 0, false);
        addNode(graph, "c", 1, false);
        addNode(graph, "d", 1, false);
        addNode(graph, "d0", 1, true);
        addNode(graph, "e", 1, false);
        addNode(graph, "d1", 1, true);
        addNode(graph, "d2", 1, true);
        addNode(graph, "f", 1, false);
        addNode(graph, "g", 1, false);
        addNode(graph, "h", 2, false);
        addNode(graph, "i", 2, false);
        addNode(graph, "d3", 2, true);
        addNode(graph, "d4", 2, true);
        addNode(graph, "d8", 2, true);
        addNode(graph, "j", 2, false);
        addNode(graph, "k", 3, false);
        addNode(graph, "l", 3, false);
        addNode(graph, "d5", 3, true);
        addNode(graph, "d6", 3, true);
        addNode(graph, "m", 3, false);
        addNode(graph, "d7", 3, true);
        addNode(graph, "n", 4, false);
        addNode(graph, "o", 4, false);
        addNode(graph, "p", 4, false);
    }

    /**
     * Within a layer, the call order in addNodes fixes the node order in the compaction graph; for
     * example, layer 0 holds a and then b.
     */
    protected void addNode(Digraph<ArrangeableNode> graph, String id, int layer, boolean dummy) {
        ArrangeableNode node = super.addNode(graph, id);
        node.setType(ArrangeableNode.Type.R);
        node.setLayer(layer);
        _compactionGraph.addToLayer(node, layer);
    }

    /**
     * Every chain steps exactly one layer per edge, e.g. a(0) to d1(1) to d3(2) to d6(3) to p(4),
     * so no edge skips a layer.
     */
    @Override
    protected void addEdges(Digraph<ArrangeableNode> graph) {
        addEdge(graph, "a", "c");
        addEdge(graph, "a", "g", "d8", "m", "p");
        addEdge(graph, "a", "d1", "d3", "d6", "p");
        addEdge(graph, "b", "d0", "i");
        addEdge(graph, "b", "d2", "d4", "d7", "p");
        addEdge(graph, "d", "i");
        addEdge(graph, "e", "i");
        addEdge(graph, "f", "i");
        addEdge(graph, "f", "j", "d5", "n");
        addEdge(graph, "h", "k", "n");
        addEdge(graph, "k", "o");
        addEdge(graph, "h", "l", "o");
    }
}
