/*
 * Prepares activities for graph walks: it builds the successor map from the predecessor map,
 * collects source nodes into outSourceNodes, and propagates priorities backward from sinks. Each
 * activity ends with the smallest valid priority on itself or anywhere downstream, where null and
 * -1 count as no priority.
 */
package com.drarator.boeing.analysis.scheduling.execution.ccpm;

import com.google.common.collect.Multimap;
import com.drarator.boeing.analysis.scheduling.execution.ccpm.element.CriticalChainActivity;

import java.util.Collection;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

public class CriticalChainGraphWalk {

	// Support topological ordering
	public void prepareForGraphWalk(Iterable<CriticalChainActivity> activities,
			Multimap<CriticalChainActivity, CriticalChainActivity> predMap, Set<CriticalChainActivity> outSourceNodes,
			Multimap<CriticalChainActivity, CriticalChainActivity> outSuccessorMap) {
		List<CriticalChainActivity> noPreds = new LinkedList<>();
		for (CriticalChainActivity act : activities) {
			act.resetVisitCounter();
			act.setMaxDownStreamPriority(act.getPriority());
			Collection<CriticalChainActivity> preds = predMap.get(act);
			if (preds.isEmpty()) {
				noPreds.add(act);
			}
			else {
				for (CriticalChainActivity pred : preds) {
					Collection<CriticalChainActivity> successors = outSuccessorMap.get(pred);
					// Guava's get returns a live view, so this add fills outSuccessorMap; entries
					// already in it are kept and walked too.
					successors.add(act);
				}
			}
		}
		LinkedList<CriticalChainActivity> predsVisitedNodes = new LinkedList<CriticalChainActivity>();
		predsVisitedNodes.addAll(noPreds);
		LinkedList<CriticalChainActivity> orderedNodes = new LinkedList<CriticalChainActivity>();
		while (!predsVisitedNodes.isEmpty()) {
			CriticalChainActivity act = predsVisitedNodes.poll();
			act.incrementVisitCounter();
			// A node is queued only once all its predecessors are visited, and addFirst reverses
			// that order so each node comes after its successors. Nodes on a cycle, or with a
			// predecessor outside activities, are never queued and keep their own priority.
			orderedNodes.addFirst(act);
			Collection<CriticalChainActivity> successors = outSuccessorMap.get(act);
			for (CriticalChainActivity succ : successors) {
				if (predsWalked(succ, predMap)) {
					predsVisitedNodes.add(succ);
				}
			}
		}
		for (CriticalChainActivity curr : orderedNodes) {
			Double maxNextPr = curr.getMaxDownStreamPriority();
			Collection<CriticalChainActivity> successors = outSuccessorMap.get(curr);
			for (CriticalChainActivity succ : successors) {
				Double nextMaxPr = succ.getMaxDownStreamPriority();
				// Example: curr at 5 with successors at 3 and -1 becomes 3; curr at -1 with a
				// successor at 7 becomes 7.
				if (nextMaxPr != null && nextMaxPr != -1 && (maxNextPr == null || maxNextPr == -1 || nextMaxPr < maxNextPr)) {
					maxNextPr = nextMaxPr;
				}
			}
			curr.setMaxDownStreamPriority(maxNextPr);
		}
		outSourceNodes.addAll(noPreds);
	}

	public boolean predsWalked(CriticalChainActivity act, Multimap<CriticalChainActivity, CriticalChainActivity> predMap) {
		Collection<CriticalChainActivity> preds = predMap.get(act);
		for (CriticalChainActivity pred : preds) {
			if (pred.getVisitCounter() < 1) {
				return false;
			}
		}
		return true;
	}

}
