package com.drarator.aurora.ui.logic.graph;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.Test;

/**
 * Before a PERT chart is arranged its flows are checked for loops: each loop (a strongly connected
 * part of more than one activity, or an activity that follows itself) is reported once.
 */
public class ConnectedComponentFinderTest {

	@Test
	public void reportsEachLoopOnceAndKeepsTheNodesData() {
		DirectedGraph graph = new DirectedGraph();
		List<DirectedGraphNode> nodes = new ArrayList<DirectedGraphNode>();
		for (String name : new String[] { "a", "b", "c", "d", "e", "f" }) {
			DirectedGraphNode node = new DirectedGraphNode(name);
			nodes.add(node);
			graph.addNode(node);
		}
		// Edges by index: a→b→c→a is a loop, and e→e is a self-loop. d points into the loop and to
		// f but lies on no cycle, so neither d nor f is reported.
		int[][] edges = { { 0, 1 }, { 1, 2 }, { 2, 0 }, { 3, 0 }, { 4, 4 }, { 3, 5 } };
		for (int[] edge : edges) {
			DirectedGraph.addEdge(nodes.get(edge[0]), nodes.get(edge[1]));
		}
		graph.updateEdges();

		Collection<Collection<DirectedGraphNode>> loops =
				new ConnectedComponentFinder<DirectedGraph, DirectedGraphNode>().getStronglyConnectedComponents(graph);

		Set<Set<Object>> found = new HashSet<Set<Object>>();
		for (Collection<DirectedGraphNode> loop : loops) {
			Set<Object> names = new HashSet<Object>();
			for (DirectedGraphNode node : loop) {
				// Loops are compared by their nodes' user objects, so the result does not depend
				// on node identity or order.
				names.add(node.getUserObject());
			}
			found.add(names);
		}
		Set<Set<Object>> expected = new HashSet<Set<Object>>();
		expected.add(new HashSet<Object>(Arrays.asList("a", "b", "c")));
		expected.add(new HashSet<Object>(Arrays.asList("e")));
		assertEquals(expected, found);
		// The set of sets would merge a loop reported twice, so this size check is what shows each
		// loop comes once.
		assertEquals(2, loops.size());
	}
}
