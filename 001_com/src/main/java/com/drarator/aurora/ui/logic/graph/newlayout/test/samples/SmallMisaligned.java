/*
 * Builds a fixed 20-node, 24-edge directed graph for layout tests. addNodes registers every node
 * by name, and addEdges wires them together through addEdges0. One node, BSC_FAD01MHFB041X, is the
 * source of 17 edges and reaches 17 of the other 19 nodes directly. Three of its children
 * (BSC_FAD2ABMFN3PRE, BSC_FAD2AICSN008F, BSC_FAD2AICSN022F) point on to seven nodes that it also
 * reaches directly, so each of those seven has both a one-edge path and a two-edge path from it.
 * BSC_FAD01TLAB0008 and BSC_FAD01TLAB0002 get no edges at all.
 */
package com.drarator.aurora.ui.logic.graph.newlayout.test.samples;

import com.drarator.aurora.ui.logic.graph.newlayout.ArrangeableNode;
import com.drarator.aurora.ui.logic.graph.newlayout.Digraph;

public class SmallMisaligned extends CannedGraph {
    /**
     * Adds all 20 nodes by name; every name that addEdges0 later passes to getNode appears here.
     */
    protected void addNodes(Digraph<ArrangeableNode> graph) {
        addNode(graph, "BSC_FAD01BFLV10BI");
        addNode(graph, "BSC_FAD01TLAN000M");
        addNode(graph, "BSC_FAD01TLAN005M");
        addNode(graph, "BSC_FAD2AICSN008F");
        addNode(graph, "BSC_FAD2AICSNL68F");
        addNode(graph, "BSC_FAD01TLAB0008");
        addNode(graph, "BSC_FAD01TLAN000F");
        addNode(graph, "BSC_FAD01TLAB0100");
        addNode(graph, "BSC_FAD01MHFB1111");
        addNode(graph, "BSC_FAD01BFLB0011");
        addNode(graph, "BSC_FAD01MHFB041X");
        addNode(graph, "BSC_FAD2AICSNL24F");
        addNode(graph, "BSC_FAD2ABFFN41EE");
        addNode(graph, "BSC_FAD01TLAB0002");
        addNode(graph, "BSC_FAD01BMLV10AI");
        addNode(graph, "BSC_FAD01BOSD0005");
        addNode(graph, "BSC_FAD01TLAN001F");
        addNode(graph, "BSC_FAD2AICSNL70F");
        addNode(graph, "BSC_FAD2ABMFN3PRE");
        addNode(graph, "BSC_FAD2AICSN022F");
    }

    protected void addEdges(Digraph<ArrangeableNode> graph) {
        addEdges0(graph);
    }

    /**
     * Adds all 24 edges, with the first node as source and the second as target. The only nodes
     * with outgoing edges are BSC_FAD01MHFB041X and its three children named above, and none of
     * those children's targets has an outgoing edge, so the graph has no cycles and its longest
     * path has two edges.
     */
    protected void addEdges0(Digraph<ArrangeableNode> graph) {
        graph.addEdge(getNode("BSC_FAD01MHFB041X"), getNode("BSC_FAD01BFLV10BI"));
        graph.addEdge(getNode("BSC_FAD01MHFB041X"), getNode("BSC_FAD01TLAN000M"));
        graph.addEdge(getNode("BSC_FAD2ABMFN3PRE"), getNode("BSC_FAD01TLAN000M"));
        graph.addEdge(getNode("BSC_FAD2ABMFN3PRE"), getNode("BSC_FAD01TLAN005M"));
        graph.addEdge(getNode("BSC_FAD01MHFB041X"), getNode("BSC_FAD01TLAN005M"));
        graph.addEdge(getNode("BSC_FAD01MHFB041X"), getNode("BSC_FAD2AICSN008F"));
        graph.addEdge(getNode("BSC_FAD2AICSN008F"), getNode("BSC_FAD2AICSNL68F"));
        graph.addEdge(getNode("BSC_FAD01MHFB041X"), getNode("BSC_FAD2AICSNL68F"));
        graph.addEdge(getNode("BSC_FAD01MHFB041X"), getNode("BSC_FAD01TLAN000F"));
        graph.addEdge(getNode("BSC_FAD2ABMFN3PRE"), getNode("BSC_FAD01TLAN000F"));
        graph.addEdge(getNode("BSC_FAD01MHFB041X"), getNode("BSC_FAD01TLAB0100"));
        graph.addEdge(getNode("BSC_FAD01MHFB041X"), getNode("BSC_FAD01MHFB1111"));
        graph.addEdge(getNode("BSC_FAD01MHFB041X"), getNode("BSC_FAD01BFLB0011"));
        graph.addEdge(getNode("BSC_FAD01MHFB041X"), getNode("BSC_FAD01BMLV10AI"));
        graph.addEdge(getNode("BSC_FAD01MHFB041X"), getNode("BSC_FAD2ABFFN41EE"));
        graph.addEdge(getNode("BSC_FAD01MHFB041X"), getNode("BSC_FAD01BOSD0005"));
        graph.addEdge(getNode("BSC_FAD01MHFB041X"), getNode("BSC_FAD2AICSN022F"));
        graph.addEdge(getNode("BSC_FAD01MHFB041X"), getNode("BSC_FAD01TLAN001F"));
        graph.addEdge(getNode("BSC_FAD01MHFB041X"), getNode("BSC_FAD2AICSNL24F"));
        // This edge makes BSC_FAD2ABMFN3PRE a child of the hub, so its four targets are reachable
        // one level deeper as well as by their direct edges from the hub.
        graph.addEdge(getNode("BSC_FAD01MHFB041X"), getNode("BSC_FAD2ABMFN3PRE"));
        graph.addEdge(getNode("BSC_FAD01MHFB041X"), getNode("BSC_FAD2AICSNL70F"));
        graph.addEdge(getNode("BSC_FAD2AICSN022F"), getNode("BSC_FAD2AICSNL24F"));
        graph.addEdge(getNode("BSC_FAD2ABMFN3PRE"), getNode("BSC_FAD01TLAN001F"));
        graph.addEdge(getNode("BSC_FAD2AICSN022F"), getNode("BSC_FAD2AICSNL70F"));
    }

}
