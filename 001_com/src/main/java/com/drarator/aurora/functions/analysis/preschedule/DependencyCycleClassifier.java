/*
 * Splits a dependency graph into cycles, each a list of edges in path order. classifyCycles
 * gathers every out-edge into a shared unvisited set. It then keeps taking an arbitrary unvisited
 * edge and runs a breadth-first search from it. Any cycle found is rebuilt from a chain of
 * QueueEntry links, and its edges are struck from the set, so an edge already used in a reported
 * cycle is never picked again as a start edge.
 */
package com.drarator.aurora.functions.analysis.preschedule;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;
import java.util.Set;

public class DependencyCycleClassifier
{
	public List<List<DependencyCycleGraph.Edge>> classifyCycles(DependencyCycleGraph graph)
	{
		Set<DependencyCycleGraph.Edge> unvisitedEdges = new HashSet<DependencyCycleGraph.Edge>();
		for (DependencyCycleGraph.Node node: graph.getNodes())
			unvisitedEdges.addAll(node.getOutEdges());
		
		List<List<DependencyCycleGraph.Edge>> cycles = new ArrayList<List<DependencyCycleGraph.Edge>>();
		
		
		DependencyCycleGraph.Edge edge;
		// The loop ends because every findCycle call removes its start edge first; an edge that
		// lies on no cycle is dropped without adding anything to the result.
		while ((edge = getNextEdge(unvisitedEdges)) != null)
		{
			findCycle(edge, unvisitedEdges, cycles);
		}
		
		return cycles;
	}
	
	private DependencyCycleGraph.Edge getNextEdge(Set<DependencyCycleGraph.Edge> unvisitedEdges)
	{
		return unvisitedEdges.isEmpty() ? null : unvisitedEdges.iterator().next();
	}
	
	// Breadth-first search from the start edge back to its predecessor node
	private void findCycle(DependencyCycleGraph.Edge startEdge, Set<DependencyCycleGraph.Edge> unvisitedEdges, List<List<DependencyCycleGraph.Edge>> cycles)
	{
		Queue<QueueEntry> queue = new LinkedList<QueueEntry>();
		Set<DependencyCycleGraph.Node> visitedNodes = new HashSet<DependencyCycleGraph.Node>();
		
		DependencyCycleGraph.Node startNode = startEdge.getPredecessor();
		
		unvisitedEdges.remove(startEdge);
		QueueEntry entry = new QueueEntry(startEdge, null);
		queue.offer(entry);
		while (!queue.isEmpty())
		{
			entry = queue.poll(); 
			DependencyCycleGraph.Node node = entry._edge.getSuccessor();
			if (visitedNodes.contains(node))
				continue;
			visitedNodes.add(node);
			for (DependencyCycleGraph.Edge outEdge: node.getOutEdges())
			{
				DependencyCycleGraph.Node successor = outEdge.getSuccessor();
				QueueEntry successorEntry = new QueueEntry(outEdge, entry);
				// This is checked before the visited test, so the search stops at the first edge
				// back to the start node; because the queue is breadth-first, that cycle has the
				// fewest edges of any cycle through the start edge.
				if (startNode.equals(successor))
				{
					addCycle(successorEntry, unvisitedEdges, cycles);
					return;
				}
				if (visitedNodes.contains(successor))
					continue;
				queue.add(successorEntry);
			}
		}
	}
	
	/**
	 * Walks the _predecessor links back from the closing edge, prepending each edge so the list
	 * begins with the start edge. The walk stops at the edge leaving the start node, which is the
	 * start edge itself, whose entry has no predecessor. A self-loop yields a one-edge cycle.
	 */
	private void addCycle(QueueEntry entry, Set<DependencyCycleGraph.Edge> unvisitedEdges, List<List<DependencyCycleGraph.Edge>> cycles)
	{
		LinkedList<DependencyCycleGraph.Edge> cycle = new LinkedList<DependencyCycleGraph.Edge>();
		QueueEntry current = entry;
		DependencyCycleGraph.Node startNode = current._edge.getSuccessor();
		
		do
		{
			cycle.addFirst(current._edge);
			unvisitedEdges.remove(current._edge);
		}
		while (!current._edge.getPredecessor().equals(startNode) && (current = current._predecessor) != null);
		
		cycles.add(cycle);
	}
	
	/**
	 * Links an edge to the queue entry it was reached from, forming the back-pointer chain that
	 * addCycle follows.
	 */
	private class QueueEntry
	{
		public com.drarator.aurora.functions.analysis.preschedule.DependencyCycleGraph.Edge _edge;
		public QueueEntry _predecessor;
		
		public QueueEntry(com.drarator.aurora.functions.analysis.preschedule.DependencyCycleGraph.Edge edge,
				QueueEntry predecessor)
		{
			_edge = edge;
			_predecessor = predecessor;
		}
	}
}
