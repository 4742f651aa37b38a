/*
 * Marks the finish of a network: it starts with no edges and gains one edge from each activity
 * passed to addEdgeAct, costed by the analyzer taken from the given initial node.
 */
package com.drarator.boeing.analysis.scheduling.execution.ccpm.element;

import com.drarator.aurora.util.ShaiCalendar;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedList;

public class CriticalChainFinNode extends CriticalChainEdgeNode {

	Collection<CriticalChainActivity> _edgeActs = new LinkedList<CriticalChainActivity>();

	public CriticalChainFinNode(CriticalChainInitialNode initNode) {
		super(initNode._analyzer, new ArrayList<CriticalChainActivity>());
	}

	/**
	 * The finish date is the shared basis date, so it also becomes this node's start and end date.
	 */
	public void setChainFinishDate(ShaiCalendar date) {
		_basisDate = date;
	}

	public ShaiCalendar getChainFinishDate() {
		return _basisDate;
	}

	/**
	 * Adding the same activity twice records it twice and creates two separate edges, because each
	 * edge is a distinct object in the set.
	 */
	public CriticalChainEdge addEdgeAct(CriticalChainActivity edgeAct) {
		_edgeActs.add(edgeAct);

		double cost = _analyzer.getEdgeCostCalculator().getCost(edgeAct, this);
		CriticalChainEdge newEdge = new CriticalChainEdge(edgeAct, this, cost);

		_edges.add(newEdge);

		return newEdge;
	}

	public Collection<CriticalChainActivity> getEdgeActs() {
		return _edgeActs;
	}

	@Override
	public String toString() {
		return new StringBuilder("Fin Network Node; ").append(_edges.size()).append(" edges").toString();
	}
}
