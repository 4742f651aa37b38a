/*
 * Finds the strongly connected components of a directed graph that contain a cycle, using Tarjan's
 * depth-first search. getStronglyConnectedComponents swaps each node's user object for a
 * ConnectedComponentFinderData holding the search state. It then runs search from every unvisited
 * node and finally puts the original user objects back. The returned collection is the _sccs field
 * itself, cleared at the start of each call, so a later call overwrites an earlier result.
 */
package com.drarator.aurora.ui.logic.graph;

import java.util.Collection;
import java.util.LinkedList;

/**
 * Find strongly connected components using Tarjan's algorithm.
 */
public class ConnectedComponentFinder<GraphClass extends I_DirectedGraph, NodeClass extends I_DirectedGraphNode>
{
	/**
	 * Next discovery number handed out by search; reset to 0 on each call.
	 */
	private int _index;
	private final LinkedList<Collection<NodeClass>> _sccs;
	private final LinkedList<NodeClass> _stack;
	
	public ConnectedComponentFinder()
	{
		_sccs = new LinkedList<Collection<NodeClass>>();
		_stack = new LinkedList<NodeClass>();
	}
	
	/**
	 * Find the strongly connected components of the specified graph.
	 * @param graph
	 * @return Collection of collections of strongly connected components
	 */
	public Collection<Collection<NodeClass>> getStronglyConnectedComponents(GraphClass graph)
	{
		for (I_DirectedGraphNode node : graph.getNodes())
			node.setUserObject(new ConnectedComponentFinderData(node.getUserObject()));
		_index = 0;
		_sccs.clear();
		for (I_DirectedGraphNode node : graph.getNodes())
		{
			ConnectedComponentFinderData data = (ConnectedComponentFinderData)node.getUserObject();
			if (data.index < 0)
			{
				_stack.clear();
				search((NodeClass) node);
			}
		}
		// Restoring oldData means the wrapper objects exist only for the duration of this call.
		for (I_DirectedGraphNode node : graph.getNodes())
			node.setUserObject(((ConnectedComponentFinderData)node.getUserObject()).oldData);
		return _sccs;
	}
	
	private void search(NodeClass node)
	{
		ConnectedComponentFinderData nodeData = (ConnectedComponentFinderData) node.getUserObject();
		// Index records discovery order; lowlink starts equal to it and falls to the smallest
		// index reachable from this node among nodes still on the stack.
		nodeData.lowlink = nodeData.index = _index++;
		_stack.addFirst(node);
		nodeData.inStack = true;
		for (I_DirectedGraphNode successor : node.getChildren())
		{
			ConnectedComponentFinderData succData = (ConnectedComponentFinderData)successor.getUserObject();
			// A visited successor lowers lowlink only while it is still on the stack, since popped
			// nodes already belong to finished components.
			if (succData.index < 0)
			{
				search((NodeClass) successor);
				if (succData.lowlink < nodeData.lowlink)
					nodeData.lowlink = succData.lowlink;
			}
			else if (succData.inStack && succData.index < nodeData.lowlink)
				nodeData.lowlink = succData.index;
		}
		// Equal lowlink and index make this node a component root; the stack down to and including
		// it forms the component.
		if (nodeData.lowlink == nodeData.index)
		{
			LinkedList<NodeClass> scc = new LinkedList<NodeClass>();
			I_DirectedGraphNode member;
			do
			{
				member = _stack.removeFirst();
				((ConnectedComponentFinderData)member.getUserObject()).inStack = false;
				scc.add((NodeClass) member);
			} while (!member.equals(node));
			// A single node is kept only with a self-edge, so an acyclic graph yields an empty
			// result. In main, the components {0,1,4}, {2,3,7} and {5,6} all have several members.
			if (scc.size() > 1 || node.hasChild(node))
				_sccs.add(scc);
		}
	}
	
	/**
	 * For testing. Builds a fixed sample graph and finds its connected components.
	 */
	public static void main(String[] args)
	{
		DirectedGraph graph = new DirectedGraph();
		DirectedGraphNode[] nodes = new DirectedGraphNode[8];
		for (Integer i = 0; i<nodes.length; i++)
		{
			nodes[i] = new DirectedGraphNode(i);
			graph.addNode(nodes[i]);
		}
		DirectedGraph.addEdge(nodes[0], nodes[1]);
		DirectedGraph.addEdge(nodes[1], nodes[2]);
		DirectedGraph.addEdge(nodes[1], nodes[4]);
		DirectedGraph.addEdge(nodes[1], nodes[5]);
		DirectedGraph.addEdge(nodes[2], nodes[3]);
		DirectedGraph.addEdge(nodes[2], nodes[6]);
		DirectedGraph.addEdge(nodes[3], nodes[2]);
		DirectedGraph.addEdge(nodes[3], nodes[7]);
		DirectedGraph.addEdge(nodes[4], nodes[0]);
		DirectedGraph.addEdge(nodes[4], nodes[5]);
		DirectedGraph.addEdge(nodes[5], nodes[6]);
		DirectedGraph.addEdge(nodes[6], nodes[5]);
		DirectedGraph.addEdge(nodes[7], nodes[3]);
		DirectedGraph.addEdge(nodes[7], nodes[6]);
		graph.updateEdges();

		ConnectedComponentFinder<DirectedGraph, DirectedGraphNode> sccFinder =
			new ConnectedComponentFinder<DirectedGraph, DirectedGraphNode>();
		Collection<Collection<DirectedGraphNode>> sccs = sccFinder.getStronglyConnectedComponents(graph);
		if (sccs.isEmpty())
			System.out.println("No loops!");
		else
			System.out.println("Found loops: " + sccs);
	}

}
