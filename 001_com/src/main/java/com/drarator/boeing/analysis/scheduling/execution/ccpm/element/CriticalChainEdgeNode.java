/*
 * Acts as a synthetic node in the activity graph with no underlying element. It sits at a single
 * point in time, has no duration, and returns its own edge set as its leaving edges whatever
 * direction, cross-transfer flag or filter is passed.
 */
package com.drarator.boeing.analysis.scheduling.execution.ccpm.element;

import com.drarator.aurora.util.ShaiCalendar;
import com.drarator.boeing.analysis.scheduling.element.AnalysisConstraint;
import com.drarator.boeing.analysis.scheduling.nonexecution.AbstractCausalChainAnalyzer;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

public class CriticalChainEdgeNode extends CriticalChainActivity {

	protected ShaiCalendar _basisDate;
	protected Set<CriticalChainEdge> _edges = new HashSet<CriticalChainEdge>();

	/**
	 * Builds one edge from this node to each initial node, with the cost taken from the analyzer's
	 * edge cost calculator; a null analyzer works only with an empty collection.
	 */
	public CriticalChainEdgeNode(AbstractCausalChainAnalyzer analyzer, Collection<CriticalChainActivity> initialNodes) {
		super(null, null, analyzer == null ? null : analyzer.getDataModel(), analyzer);
		for (CriticalChainActivity destNode : initialNodes) {
			double cost = analyzer.getEdgeCostCalculator().getCost(this, destNode);
			_edges.add(new CriticalChainEdge(this, destNode, cost));
		}
	}

	@Override
	public boolean isPossibleCritical() {
		return true;
	}

	/**
	 * Start and end both return the basis date, so the node spans no time; both are null until a
	 * subclass sets that date.
	 */
	public ShaiCalendar getStartDate() {
		return _basisDate;
	}

	public ShaiCalendar getEndDate() {
		return _basisDate;
	}

	@Override
	public Collection<CriticalChainEdge> getLeavingEdges(AnalysisConstraint.DirectionT direction,
							boolean includeCrossTransfers, CriticalChainActivity.CriticalChainActivityFilter filter) {
		// Returns the live edge set, not a copy, so callers also see edges added later.
		return _edges;
	}

	public Double getAggressiveDuration() {
		return 0D;
	}

	public Double getSafeDuration() {
		return 0D;
	}

	public boolean isBiased() {
		return false;
	}

	@Override
	protected boolean baseEqualityOnElement() {
		return false;
	}
}
