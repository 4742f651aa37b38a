/*
 * Builds a 14-node graph, A to N, from chained id lists, where each list adds one edge between
 * every neighbouring pair of ids. Several chains leave A and rejoin at C, H and N, which gives
 * paths of different lengths between the same nodes.
 */
package com.drarator.aurora.ui.logic.graph.newlayout.test.samples;

import com.drarator.aurora.ui.logic.graph.newlayout.ArrangeableNode;
import com.drarator.aurora.ui.logic.graph.newlayout.Digraph;

public class AlignmentTest extends CannedGraph {
    @Override
    protected void addNodes(Digraph<ArrangeableNode> graph) {
        addNode(graph, "A");
        addNode(graph, "B");
        addNode(graph, "C");
        addNode(graph, "D");
        addNode(graph, "E");
        addNode(graph, "F");
        addNode(graph, "G");
        addNode(graph, "H");
        addNode(graph, "I");
        addNode(graph, "J");
        addNode(graph, "K");
        addNode(graph, "L");
        addNode(graph, "M");
        addNode(graph, "N");
    }

    @Override
    protected void addEdges(Digraph<ArrangeableNode> graph) {
        // Adds A to B and then B to C.
        addEdge(graph, "A", "B", "C");
        addEdge(graph, "A", "D", "E", "F", "H", "C", "J");
        addEdge(graph, "E", "G", "H");
        addEdge(graph, "A", "I", "G", "C");
        addEdge(graph, "A", "J", "K", "L", "M", "N");
        addEdge(graph, "A", "L", "N");
        addEdge(graph, "B", "N");
        addEdge(graph, "D", "B");
    }
}
