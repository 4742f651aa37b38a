package com.drarator.aurora.ui.logic.graph;

import java.util.List;

/**
 * A directed graph as seen by the graph algorithms.
 */
public interface I_DirectedGraph
{
    /**
     * Every node of the graph; the edges are given by each node's children.
     */
    List<? extends I_DirectedGraphNode> getNodes();
}
