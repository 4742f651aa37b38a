/*
 * Contract for ordering the nodes of a layered graph to reduce edge crossings, returning a
 * CompactionGraph.
 */
package com.drarator.aurora.ui.logic.graph.newlayout;

import com.drarator.aurora.ui.logic.graph.newlayout.sparse.CompactionGraph;

public interface CrossingMinimizer {
	public CompactionGraph minimizeCrossings(Digraph<ArrangeableNode> graph, Layering<ArrangeableNode> layeredGraph);
}
