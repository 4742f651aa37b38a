package com.drarator.aurora.ui.logic.graph.newlayout;

import java.util.Set;

/**
 * Directed graph with explicit edge objects. The considerCluster flags let an implementation merge
 * clustered nodes into one unit.
 */
public interface Digraph<NodeType> {

	void addNode(NodeType node);

	boolean removeNode(NodeType node);

	boolean hasNode(NodeType node);

	/**
	 * Adds the edge between <code>from</code> and <code>to</code> to the graph,
	 * with no weight
	 * 
	 * @param from
	 *            the from node of the edge
	 * @param to
	 *            the to node of the edge
	 * @return the edge between the two nodes
	 */
	NewEdge<NodeType> addEdge(NodeType from, NodeType to);

	/**
	 * Adds the supplied edge into this graph.
	 * 
	 * @param edge
	 */
	void addEdge(NewEdge<NodeType> edge);

	/**
	 * Removes the supplied edge from this graph.
	 * 
	 * @param edge
	 *            the edge to remove
	 * @return <code>true</code> if the edge was already in this graph
	 */
	boolean removeEdge(NewEdge<NodeType> edge);

	/**
	 * Is there an edge between <code>from</code> and <code>to</code> in this
	 * graph?
	 * 
	 * @param from
	 * @param to
	 * @return true if there is an edge from from to to in this graph
	 */
	boolean hasEdge(NodeType from, NodeType to);

	/**
	 * Looks up by edge object; the other overload looks up by its two end nodes.
	 */
	boolean hasEdge(NewEdge<NodeType> edge);

	/**
	 * Checks whether all parents of the supplied node are among the visited nodes.
	 * 
	 * @param node
	 * @param visitedNodes
	 * @param considerCluster
	 * @return true if all parents have been visited
	 */
	boolean allParentsVisited(NodeType node, Set<NodeType> visitedNodes, boolean considerCluster);

	/**
	 * Checks if the supplied node has predecessors.
	 * 
	 * @param node
	 * @return true if this node has predecessors
	 */
	boolean hasPredecessors(NodeType node);

	/**
	 * Checks if the supplied node has successors.
	 * 
	 * @param node
	 * @return true if this node has successors
	 */
	boolean hasSuccessors(NodeType node);

	/**
	 * A sink is a node with no successors, i.e. no out edges.
	 * 
	 * @return all of the sinks in this graph.
	 */
	Iterable<NodeType> getSinkNodes();

	/**
	 * Returns the predecessors of the supplied node.
	 * The predecessors of a node are those nodes connected to the node via
	 * incoming edges.
	 * 
	 * @param node
	 *            the node to return predecessors of
	 * @return the nodes that are are predecessors of <code>node</code>
	 */
	Iterable<NodeType> getPredecessors(NodeType node, boolean considerCluster);

	/**
	 * Returns an arbitrary predecessor of the supplied node.
	 * 
	 * @param node
	 * @return the predecessor
	 */
	NodeType getAnyPredecessor(NodeType node);

	/**
	 * Returns the incoming edges of the supplied node.
	 * 
	 * @param node
	 *            the node to return in edges of
	 * @return the incoming edges to <code>node</code>
	 */
	Iterable<NewEdge<NodeType>> getInEdges(NodeType node);

	/**
	 * Returns the number of predecessor nodes of the given node.
	 * 
	 * @param node
	 * @return int - the number of predecessors
	 */
	int getPredecessorCount(NodeType node);

	/**
	 * A source is a node with no predecessors, i.e. no in edges.
	 * 
	 * @return all of the sources in this graph.
	 */
	Iterable<NodeType> getSourceNodes();

	/**
	 * Returns the successors of the supplied node. The successors of a node are
	 * those nodes connected to the node via outgoing edges.
	 * 
	 * @param node
	 *            the node to return successors of
	 * @return the nodes that are successors of <code>node</code>
	 */
	Iterable<NodeType> getSuccessors(NodeType node, boolean considerCluster);

	/**
	 * Returns an arbitrary successor of the supplied node.
	 * 
	 * @param node
	 * @return the successor
	 */
	NodeType getAnySuccessor(NodeType node);

	/**
	 * Returns the outgoing edges of the supplied node.
	 * 
	 * @param node
	 *            the node to return out edges of
	 * @return the outgoing edges of <code>node</code>
	 */
	Iterable<NewEdge<NodeType>> getOutEdges(NodeType node);

	/**
	 * Returns the number of successor nodes of the given node.
	 * 
	 * @param node
	 * @return int - the number of successors
	 */
	int getSuccessorCount(NodeType node);

	/**
	 * Returns the <b>nodes</b> contained in this graph.
	 * 
	 * @return the nodes composing this graph
	 */
	Iterable<NodeType> getNodes();

	/**
	 * Counts nodes only; getEdgeCount counts edges separately.
	 */
	int getNodeCount();

	/**
	 * Returns the <b>edges</b> contained in this graph.
	 * 
	 * @return the edges composing this graph
	 */
	Iterable<NewEdge<NodeType>> getEdges();

	/**
	 * Returns the incoming and outgoing edges of the supplied node.
	 * 
	 * @param node
	 *            the node to return edges of
	 * @return the edges adjacent to <code>node</code>
	 */
	Iterable<NewEdge<NodeType>> getEdges(NodeType node);

	int getEdgeCount();

}
