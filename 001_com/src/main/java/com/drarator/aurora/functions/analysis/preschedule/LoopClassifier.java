package com.drarator.aurora.functions.analysis.preschedule;

import com.drarator.aurora.ui.logic.graph.DirectedGraph;
import com.drarator.aurora.ui.logic.graph.DirectedGraphNode;
import com.drarator.aurora.ui.logic.graph.GraphEdge;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LoopClassifier {

	private static final Logger LOGGER = LoggerFactory.getLogger(LoopClassifier.class);
	
	/**
	 * Each pass seeds a search from one uncovered edge and removes every edge on the loop found,
	 * so the loop ends once all edges are covered. Finding at most one loop per edge means not
	 * every cycle is listed.
	 */
	public LinkedList<Collection<DirectedGraphNode>> findAllLoops(DirectedGraph scc) {
		//Find a loop for each edge not yet covered by a found loop
		Set<GraphEdge> unvisitedConstraints = new LinkedHashSet<GraphEdge>(
				scc.getEdges());
		LinkedList<Collection<DirectedGraphNode>> loops = new LinkedList<Collection<DirectedGraphNode>>();
		while(!unvisitedConstraints.isEmpty()){
			GraphEdge startingConstraint = unvisitedConstraints.iterator()
			.next();
			List<DirectedGraphNode> loop = findLoopWithStartingConstraint(
					startingConstraint, unvisitedConstraints);
			// An edge with no cycle back to its start is already removed, so a null result still
			// makes progress.
			if(loop !=null){
				loops.add(loop);
			}
		}
		return loops;
	}

	private <NodeClass extends DirectedGraphNode> List<NodeClass> findLoopWithStartingConstraint(
			GraphEdge firstConstraint, Set<GraphEdge> unvisitedConstraints) {

		Map<NodeClass, NodeClass> parentMap = new HashMap<NodeClass,NodeClass>();
		Queue<NodeClass> queue = new LinkedList<NodeClass>();
		
		@SuppressWarnings("unchecked")
		NodeClass startingNode = (NodeClass) firstConstraint.getNode1();
		@SuppressWarnings("unchecked")
		NodeClass firstNodeToSearch = (NodeClass) firstConstraint.getNode2();
		// The starting edge is recorded by hand so the breadth-first search begins past it and can
		// reach the start again.
		parentMap.put(firstNodeToSearch, startingNode);
		queue.offer(firstNodeToSearch);
		unvisitedConstraints.remove(firstConstraint);
		
		while (!queue.isEmpty()) {
			NodeClass currentNode = queue.poll();
			// Breadth-first order makes the loop found a shortest one through the starting edge.
			if (currentNode.equals(startingNode)) {
				return finalizeLoopList(startingNode, parentMap, unvisitedConstraints);
			}
			for (DirectedGraphNode next : currentNode.getChildren()) {
				// The starting node is not in the map until reached, so it can still be enqueued
				// and close the loop.
				if (!parentMap.containsKey(next)) {
					@SuppressWarnings("unchecked")
					NodeClass toVisit = (NodeClass) next;
					parentMap.put(toVisit, currentNode);
					queue.offer(toVisit);
				}
			}
		}
		return null;
	}

	/**
	 * Generates a list of nodes that represent a loop by using the
	 * parent map from starting node back to starting node
	 * 
	 * @param startingNode
	 *            The first node in the visited loop
	 * @param parentMap
	 *            The map of nodes to their parents
	 * @param unvisitedConstraints 
	 * 			  The list of constraints that have not yet been added to a loop
	 * @return The list of nodes that correspond to the loop
	 */
	private <NodeClass extends DirectedGraphNode> List<NodeClass> finalizeLoopList(
			NodeClass startingNode, Map<NodeClass, NodeClass> parentMap, Set<GraphEdge> unvisitedConstraints) {
		ArrayList<NodeClass> loopList = new ArrayList<NodeClass>();
		NodeClass child = startingNode;
		NodeClass parent;
		do {
			parent = parentMap.get(child);
			if (parent != null) {
				loopList.add(0, parent);
			} else {
				LOGGER.warn("Logical error in LoopDetector.generateLoopList()");
				return null;
			}
			// Removing edges works only if GraphEdge equality matches the edges the graph
			// returned, with the same direction.
			unvisitedConstraints.remove(new GraphEdge(parent, child, true));
			child = parent;
		} while (parent != null && !parent.equals(startingNode));
		return loopList;
	}
}
