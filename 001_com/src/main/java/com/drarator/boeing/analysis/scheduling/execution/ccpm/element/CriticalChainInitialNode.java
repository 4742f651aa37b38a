/*
 * Serves as the fixed starting point of a network, holding edges to each initial node and using
 * the start date as its single point in time.
 */
package com.drarator.boeing.analysis.scheduling.execution.ccpm.element;

import com.drarator.aurora.util.ShaiCalendar;
import com.drarator.boeing.analysis.scheduling.nonexecution.AbstractCausalChainAnalyzer;

import java.util.Collection;

public class CriticalChainInitialNode extends CriticalChainEdgeNode {

	public CriticalChainInitialNode(ShaiCalendar startDate, Collection<CriticalChainActivity> initialNodes, AbstractCausalChainAnalyzer analyzer) {
		super(analyzer, initialNodes);
		_basisDate = startDate;
	}

	/**
	 * The path state is pinned: cost 0, no previous node, and already determined; the matching
	 * setters do nothing, so no update can move this node off its zero cost.
	 */
	@Override
	public double getMinCost() {
		return 0.0; // true: reference point
	}

	@Override
	public CriticalChainActivity getPrevious() {
		return null; // true: reference point
	}

	@Override
	public boolean isMinPathDetermined() {
		return true; // true: reference point
	}

	@Override
	public void setMinCost(double newCost) {
		// do nothing -- keep 0 cost
	}

	@Override
	public void setPrevious(CriticalChainActivity node) {
		// ignore
	}

	@Override
	public void setIsMinPathDetermined(boolean newValue) {
		// ignore
	}

	@Override
	public String toString() {
		// Counts the node's edges, which start as one per initial node given at construction.
		return new StringBuilder("Initial Network Node; ").append(_edges.size()).append(" edges").toString();
	}
}
