/*
 * Scores a node by the mean position of its predecessors.
 */
package com.drarator.aurora.ui.logic.graph.newlayout;

public class BarycenterHeuristic implements CrossingReductionHeuristic {

	@Override
	public double evaluate(Iterable<ArrangeableNode> predecessors) {
		double total = 0;
		int size = 0;
		
		for (ArrangeableNode pred : predecessors) {
			total += pred.getPosition();
			size++;
		}
		// Positions 1 and 4 give 2.5; with no predecessors this is 0/0, which is NaN.
		return total / size;
	}

}
