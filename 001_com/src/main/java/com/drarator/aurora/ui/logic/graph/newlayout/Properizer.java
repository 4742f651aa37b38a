package com.drarator.aurora.ui.logic.graph.newlayout;

/**
 * "properizes" a layered graph by adding dummy nodes so that edges span only over a single layer.
 */
public interface Properizer {
  
  void properize(Digraph<ArrangeableNode> graph, Layering<ArrangeableNode> layering);
}
