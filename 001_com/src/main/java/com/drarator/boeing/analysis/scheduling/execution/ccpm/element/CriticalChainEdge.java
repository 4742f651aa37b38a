/*
 * Links a source activity to a destination activity with a fixed cost.
 */
package com.drarator.boeing.analysis.scheduling.execution.ccpm.element;

public class CriticalChainEdge {

	protected CriticalChainActivity srcNode;
	protected CriticalChainActivity dstNode;
	/**
	 * Set only by the constructor; the class has no setters, so an edge keeps the ends and cost it
	 * was built with.
	 */
	protected double cost; // cost from source to destination;

	public CriticalChainEdge(CriticalChainActivity source, CriticalChainActivity destination, double cost) {
		this.srcNode = source;
		this.dstNode = destination;
		this.cost = cost;
	}

	public double getCost() {
		return cost;
	}

	public CriticalChainActivity getSourceNode() {
		return srcNode;
	}

	public CriticalChainActivity getDestinationNode() {
		return dstNode;
	}

	@Override
	public String toString() {
		// Both nodes must be non-null here; %f prints the cost with six decimals, e.g. 2.5 as
		// 2.500000.
		return String.format("Edge from %s to %s; cost: %f", srcNode.toString(), dstNode.toString(), getCost());
	}
}
