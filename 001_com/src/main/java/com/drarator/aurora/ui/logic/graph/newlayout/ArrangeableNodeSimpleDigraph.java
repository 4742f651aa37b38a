/*
 * Makes a clustered node stand for its whole cluster when considerCluster is true: predecessors or
 * successors are collected from every member of the cluster, and members themselves are dropped.
 * Nodes without a cluster, or calls with considerCluster false, use the superclass answer
 * unchanged.
 */
package com.drarator.aurora.ui.logic.graph.newlayout;

import java.util.HashSet;
import java.util.Set;

public class ArrangeableNodeSimpleDigraph extends SimpleDigraph<ArrangeableNode> {

	@Override
	public Iterable<ArrangeableNode> getPredecessors(ArrangeableNode node, boolean considerCluster) {
		if (!considerCluster || node.getAssociatedCluster() == null) return super.getPredecessors(node, considerCluster);
		
		Set<ArrangeableNode> clusterNodes = node.getAssociatedCluster().getAllNodes();
		Set<ArrangeableNode> allPredecessors = new HashSet<ArrangeableNode>();
		
		for (ArrangeableNode currNode : clusterNodes) {
			// Passing false returns this member's own predecessors and keeps the call from
			// re-entering the cluster branch. Example: cluster {A, B} with edges X→A, A→B, Y→B
			// yields {X, Y}.
			Iterable<ArrangeableNode> currNodePreds = getPredecessors(currNode, false);
			for (ArrangeableNode pred : currNodePreds) {
				if (clusterNodes.contains(pred)) continue;
				
				// Only predecessors outside the cluster are collected; the set drops duplicates
				allPredecessors.add(pred);
			}
		}
		
		return allPredecessors;
	}

	@Override
	public Iterable<ArrangeableNode> getSuccessors(ArrangeableNode node, boolean considerCluster) {
		if (!considerCluster || node.getAssociatedCluster() == null) return super.getSuccessors(node, considerCluster);
		
		Set<ArrangeableNode> clusterNodes = node.getAssociatedCluster().getAllNodes();
		Set<ArrangeableNode> allSuccessors = new HashSet<ArrangeableNode>();
		
		for (ArrangeableNode currNode : clusterNodes) {
			// Same as for predecessors: with cluster {A, B} and edges A→B, A→Z, B→Z, the result is
			// {Z} once.
			Iterable<ArrangeableNode> currNodeSucc = getSuccessors(currNode, false);
			for (ArrangeableNode succ : currNodeSucc) {
				if (clusterNodes.contains(succ)) continue;
				
				// Only successors outside the cluster are collected; the set drops duplicates
				allSuccessors.add(succ);
			}
		}
		
		return allSuccessors;
	}
	
}
