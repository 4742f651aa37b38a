/*
 * Contract for scoring a node from its predecessors, as BarycenterHeuristic does with their mean
 * position.
 */
package com.drarator.aurora.ui.logic.graph.newlayout;

public interface CrossingReductionHeuristic {
	public double evaluate(Iterable<ArrangeableNode> predecessors);	
}
