package com.drarator.aurora.ui.logic.graph.newlayout;

public interface LayeringManipulator {

	/**
	 * Change the layer assignments of nodes in the digraph.
	 * @param graph
	 * @param layering - The layering that determines the layering of the digraph
	 * @return A layering with different assignments.
	 */
	public Layering<ArrangeableNode> manipulateLayering(Digraph<ArrangeableNode> graph, Layering<ArrangeableNode> layering);
}
