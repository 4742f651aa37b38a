package y.G.K;

import java.util.ArrayList;
import java.util.List;

import y.G.LayoutGraph;

/**
 * The nodes of the series-parallel decomposition that a node of the decomposition stands for,
 * as the decomposition nodes data provider gives them. An entry without nodes stands for a
 * single edge of the graph, named by its index.
 */
class DecompositionNodes {
	
	private final LayoutGraph graph;
	private final List nodes;
	private final int edgeIndex;
	
	/**
	 * Creates the entry for the given decomposition nodes; <code>edgeIndex</code> names the edge
	 * that an entry without nodes stands for.
	 */
	public DecompositionNodes(LayoutGraph graph, List nodes, int edgeIndex) {
		this.graph = graph;
		// The list is copied, so later changes to the caller's list do not change size(). A null
		// list throws NullPointerException here.
		this.nodes = new ArrayList(nodes);
		this.edgeIndex = edgeIndex;
	}
	
	/**
	 * Returns the number of decomposition nodes.
	 */
	public int size() {
		return nodes.size();
	}
	
	/**
	 * Returns the graph the entry belongs to.
	 */
	public LayoutGraph getGraph() {
		return graph;
	}
	
	/**
	 * Returns the index of the edge an entry without nodes stands for.
	 */
	public int getEdgeIndex() {
		// Only meaningful when size() is 0.
		return edgeIndex;
	}
	
}
