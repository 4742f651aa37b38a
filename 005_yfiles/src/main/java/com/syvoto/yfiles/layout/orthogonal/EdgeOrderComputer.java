/*
 * Computes two edge-disjoint routes through the nodes of a scan order, choosing higher-weight
 * paths, and then leaves only those routes' edges visible in the graph. computeRoutes closes the
 * scan with an existing or temporary edge between its first and last node. It sorts each node's
 * edges into earlier and later neighbors via sortIncidentEdges, then walks the order backward
 * calling extendPath, which accumulates weighted paths in per-edge lists. The list stored for the
 * closing edge becomes the left path; its edges are hidden and the pass is repeated for the right
 * path. The per-edge and per-node arrays are allocated once in the constructor and reused.
 */
package com.syvoto.yfiles.layout.orthogonal;

import com.syvoto.yfiles.algorithms.AbortHandler;
import com.syvoto.yfiles.algorithms.Comparators;
import com.syvoto.yfiles.algorithms.Edge;
import com.syvoto.yfiles.algorithms.EdgeList;
import com.syvoto.yfiles.algorithms.Graph;
import com.syvoto.yfiles.algorithms.IEdgeCursor;
import com.syvoto.yfiles.algorithms.IEdgeMap;
import com.syvoto.yfiles.algorithms.INodeCursor;
import com.syvoto.yfiles.algorithms.Node;
import com.syvoto.yfiles.algorithms.NodeList;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;

/**
 * Uses longest path information to find special routes for the leftmost and the rightmost path.
 */
class EdgeOrderComputer {
	/**
	 * Sorts a window's nodes by scan position in extendPath.
	 */
	private NodeIndexComparator nodeIndexComparator;

	/**
	 * Each edge comparator carries a pivot node, which is set before every per-node sort.
	 */
	private AscendingEdgeComparator ascendingComparator;

	private DescendingEdgeComparator descendingComparator;
	
	private Graph graph;
	/**
	 * Indexed by edge index: the best path found that ends with that edge at a window's source
	 * node, with its accumulated cost in edgeWeights.
	 */
	private ArrayList[] edgeLists;
	private double[] edgeWeights;	
	/**
	 * Indexed by edge index and rebuilt in every extendPath call: a candidate path through that
	 * edge, which is a best prefix plus the edge's stored path, and its weight.
	 */
	private ArrayList[] pathLists;
	private double[] pathWeights;	
	/**
	 * Position 0 stays unused; positions 1..n hold the scan list in order, which matches the
	 * positions extendPath reads through scanIndices values.
	 */
	private Node[] nodeOrder;

	/**
	 * Per node index: edges to neighbors at an earlier or equal scan position (upper, descending)
	 * and to later ones (lower, ascending).
	 */
	private ArrayList[] upperLists;
	private ArrayList[] lowerLists;	
	
	private ArrayList leftPath, rightPath;
	/**
	 * These edges remain hidden when computeRoutes returns.
	 */
	private EdgeList hiddenEdges;
	/**
	 * Read with getInt as the cost of an edge that is added to a route.
	 */
	private IEdgeMap edgeCosts;
	

	public ArrayList getLeftPath() {
		return leftPath;
	}
	
	public ArrayList getRightPath() {
		return rightPath;
	}

	public EdgeList getHiddenEdges() {
		return hiddenEdges;
	}
	
	/**
	 * The arrays are sized from the graph's counts here, so the graph must not grow before
	 * computeRoutes beyond the one temporary edge.
	 */
	public EdgeOrderComputer(Graph graph, IEdgeMap edgeCosts) {
		this.graph = graph;
		this.edgeCosts = edgeCosts;
		{
			int nodeCount = graph.nodeCount(); 
			int edgeCount = graph.edgeCount() + 1; // include fake edge
			
			edgeLists = new ArrayList[edgeCount];
			edgeWeights = new double[edgeCount];
			pathLists = new ArrayList[edgeCount];
			pathWeights = new double[edgeCount];
			
			for (int i = 0; i < edgeCount; ++i) {
				edgeLists[i] = new ArrayList(nodeCount);
				pathLists[i] = new ArrayList(nodeCount);
			}
			lowerLists = new ArrayList[nodeCount];
			upperLists = new ArrayList[nodeCount];
			for (int i = 0; i < graph.nodeCount(); ++i) {
				lowerLists[i] = new ArrayList(nodeCount);
				upperLists[i] = new ArrayList(nodeCount);
			}
		}
		
		hiddenEdges = new EdgeList();

		nodeOrder = new Node[graph.nodeCount() + 1];

		descendingComparator = new DescendingEdgeComparator();
		ascendingComparator = new AscendingEdgeComparator();
		nodeIndexComparator = new NodeIndexComparator();
	}

	/**
	 * scanIndices maps a node's index to its position in scanList, and scanList must not be empty
	 * because its first and last nodes are used directly.
	 */
	public void computeRoutes(NodeList scanList, int[] scanIndices) {
		int scanListSize = scanList.size();
		EdgeList edges = new EdgeList();
		{
			{
				int count = 0;
				for (INodeCursor nc = scanList.nodes(); nc.ok(); nc.next()) {
					nodeOrder[++count] = nc.node();
				}
				hiddenEdges.clear(); // edges previously hidden by EdgeOrderComputer				
			}
			
			Edge fakeEdge = scanList.firstNode().getEdgeFrom(scanList.lastNode());
			if (fakeEdge == null) {
				fakeEdge = scanList.lastNode().getEdgeFrom(scanList.firstNode());
			} 
			boolean hid = false;
			// If neither direction exists, a temporary closing edge is created; the extra slot
			// reserved in the constructor leaves room for it.
			if (fakeEdge == null) {
				// temporary edge, removed again below
				fakeEdge = graph.createEdge(scanList.firstNode(), scanList.lastNode());
				hid = true;				
			}

			for (int i = 0; i < graph.edgeCount(); ++i) {
				edgeLists[i].clear();
				edgeWeights[i] = 0.0;				
			}
			AbortHandler abortExecution = AbortHandler.getFromGraph(graph);
			
			// This runs after the temporary edge exists, so that edge appears in the upper and
			// lower lists of both end nodes.
			sortIncidentEdges(scanIndices);

			// Walks positions from second-to-last down to 1; a node with no later neighbor opens
			// no window.
			for (int i = scanListSize - 1; i > 0; --i) {
				abortExecution.check();
				Node node = nodeOrder[i];
				if (!lowerLists[node.index()].isEmpty()) {
					extendPath(node, nodeOrder, edgeLists, edgeWeights, scanIndices);
				}
			}
			
			leftPath = new ArrayList(edgeLists[fakeEdge.index()]);		
			int idx = leftPath.indexOf(fakeEdge); // check, if loop, then path contains fakeEdge
			if (idx >= 0) {
				leftPath.remove(idx);
			}
			// Hiding the left path before the second pass keeps the right path from reusing any of
			// its edges.
			for (int i = 0; i < leftPath.size(); ++i) {
				Edge e = (Edge)leftPath.get(i);
				// hide and remember edge
				edges.add(e);
				graph.hide(e);
			}
			
			for (int i = 0; i < graph.edgeCount(); ++i) {
				edgeLists[i].clear();
				edgeWeights[i] = 0.0;
			}
			// Re-sorting is needed because the hidden edges no longer appear in the nodes' edge
			// cursors.
			sortIncidentEdges(scanIndices);
			for (int i = scanListSize - 1; i > 0; --i) {
				abortExecution.check();
				Node node = nodeOrder[i];
				if (!lowerLists[node.index()].isEmpty()) {
					extendPath(node, nodeOrder, edgeLists, edgeWeights, scanIndices);
				}
			}

			rightPath = new ArrayList(edgeLists[fakeEdge.index()]);
			// The closing edge is removed from the right path only when it is the temporary one.
			if (hid) {
				idx = rightPath.indexOf(fakeEdge); // check, if loop, then path contains fakeEdge
				if (idx >= 0) {
					rightPath.remove(idx);
				}
			}
			for (int i = 0; i < rightPath.size(); ++i) {
				Edge e = (Edge)rightPath.get(i);
				// hide and remember edge
				edges.add(e);
				graph.hide(e);
			}
			// Removing the temporary edge after both passes restores the graph's own edge set.
			if (hid) {
				graph.removeEdge(fakeEdge);
			}			
		}

		// hide all edges except the ones on the paths
		
		// 1. hide all remaining edges and remember them in hiddenEdges
		for (IEdgeCursor iec = graph.getEdgeCursor(); iec.ok(); iec.next()) {
			Edge e = iec.edge();
			hiddenEdges.add(e);
			graph.hide(e);
		}
		
		// 2. unhide edges on the path
		for(IEdgeCursor iec = edges.edges(); iec.ok(); iec.next()) {
			Edge e = iec.edge();
			graph.unhide(e);
		}
	}

	/**
	 * Handles one window, from the node's scan position to its farthest later neighbor. Nodes in
	 * the window are visited in ascending position. Each node picks the best candidate arriving
	 * over its upper edges, may close a route at the source node, and pushes candidates onto its
	 * lower edges for later nodes.
	 */
	private void extendPath(Node node, Node[] nodeOrder, ArrayList[] edgeLists, double[] edgeWeights, int[] scanIndices) {
		int minimumNeighborIndex;
		int maximumNeighborIndex;
		int maximumNodeIndex = node.index();
		ArrayList lowerNeighbors = lowerLists[maximumNodeIndex];
		// lowerNeighbors is sorted ascending, so its last edge leads to the farthest later
		// neighbor.
		maximumNeighborIndex =  scanIndices[((Edge)lowerNeighbors.get(lowerNeighbors.size() - 1)).opposite(node).index()];
		minimumNeighborIndex = scanIndices[maximumNodeIndex];
		ArrayList bestPath = new ArrayList();
		double bestWeight = 0;
		NodeList newPathNodes = new NodeList();

		for (IEdgeCursor e = graph.getEdgeCursor(); e.ok(); e.next()) {
			int number = e.edge().index();
			pathLists[number].clear();
			pathWeights[number] = 0;			
		}

		// Each neighbor of a window node whose own position lies inside the window is collected
		// once; the set filters repeats.
		HashSet visited = new HashSet(); // of nodes found already
		for (int i = minimumNeighborIndex; i <= maximumNeighborIndex; ++i) {
			Node mn = nodeOrder[i];
			for (IEdgeCursor ec = mn.getEdgeCursor(); ec.ok(); ec.next()) {
				Edge e = ec.edge();
				Node cn = e.opposite(mn);
				int cnIndex = scanIndices[cn.index()];				
				if (cnIndex >= minimumNeighborIndex && cnIndex <= maximumNeighborIndex) {
					if (visited.add(cn)) {
						newPathNodes.add(cn);
					}
				}
			}
		}
		
		nodeIndexComparator.setIndices(scanIndices);
		// Ascending order lets a node read the candidates that earlier nodes stored on their lower
		// edges, which are its upper edges.
		newPathNodes.sort(nodeIndexComparator);

		for (INodeCursor nc = newPathNodes.nodes(); nc.ok(); nc.next()) {
			Node mn = nc.node();
			ArrayList bestPathTmp = null;
			double bestWeightTmp = 0.0;
			ArrayList upperNeighbors = upperLists[mn.index()];
			int i = 0;
			// Upper edges come in descending order of their far end's position, so edges ending
			// inside the window are read first. Example: far ends at 9, 7 and 4 in a window
			// starting at 4, with path weights 3 and 5, give bestWeightTmp 5, and i stops at 2.
			// Running past n only triggers the promotion branch once.
			for (int n = upperNeighbors.size(); i < n || bestWeightTmp > bestWeight;
				 ++i) {

				// select potentially best plateau for mn
				
				if (i < n) {
					Edge f = (Edge)upperNeighbors.get(i);
					Node opposite = f.opposite(mn);
					if (scanIndices[opposite.index()] > minimumNeighborIndex) {
						int number = f.index();						
						if (bestWeightTmp < pathWeights[number]) {
							bestPathTmp = pathLists[number];
							bestWeightTmp = pathWeights[number];
						}
						continue;
					}
				}
				// bestPath and bestWeight carry over from one window node to the next.
				if (bestWeightTmp > bestWeight) {
					bestPath = bestPathTmp;
					bestWeight = bestWeightTmp;					
				}
				break;
			}
			
			// Is mn in lower line of source?
			if (i < upperNeighbors.size()) {
				Edge f = (Edge)upperNeighbors.get(i);
				Node opposite = f.opposite(mn);
				if (scanIndices[opposite.index()] == minimumNeighborIndex) {
					int number = f.index();
					bestPath.add(f);
					ArrayList p = edgeLists[number];
					p.clear();
					p.addAll(bestPath);
					bestWeight += edgeCosts.getInt(f);
					edgeWeights[number] = bestWeight;
				}
			}

			// Lower edges are sorted ascending by far end, so the loop stops at the first edge
			// that leaves the window.
			for (int k = 0, l = lowerLists[mn.index()].size(); k < l; ++k) {
				Edge f = (Edge)lowerLists[mn.index()].get(k);
				Node opposite = f.opposite(mn);
				int scanIndex = scanIndices[opposite.index()];
				if (scanIndex > maximumNeighborIndex) {
					break;
				}

				// The window's first node stores no candidates on its lower edges.
				if (mn != newPathNodes.firstNode()) {
					int number = f.index();
				
					ArrayList newPath = new ArrayList(bestPath);
					newPath.addAll(edgeLists[number]);
					pathLists[number] = newPath;
					pathWeights[number] = bestWeight + edgeWeights[number];
				}
			}
		}
	}

	/**
	 * An edge to a neighbor at the same position, such as a self-loop, goes to the upper list.
	 */
	private void sortIncidentEdges(int[] scanIndices) {
		descendingComparator.setIndices(scanIndices);
		ArrayList upper;
		ArrayList lower;
		ascendingComparator.setIndices(scanIndices);
		for (INodeCursor nodes = graph.getNodeCursor(); nodes.ok(); nodes.next()) {
			Node node = nodes.node();
			int nodeIndex = node.index();
			upper = upperLists[nodeIndex];
			upper.clear();
			lower = lowerLists[nodeIndex];
			lower.clear();
			for (IEdgeCursor ec = node.getEdgeCursor(); ec.ok(); ec.next()) {
				Edge e = ec.edge();
				int sourceIndex = scanIndices[node.index()];
				int targetIndex = scanIndices[e.opposite(node).index()];

				if (sourceIndex < targetIndex) {
					lower.add(e);
				} else {
					upper.add(e);
				}
			}
			// The pivot is reset for each node because the comparators read the far end of each
			// edge relative to it.
			descendingComparator.setPivot(node);
			Comparators.sort(upper, descendingComparator);

			ascendingComparator.setPivot(node);
			Comparators.sort(lower, ascendingComparator);
		}
	}
	
	public void reset() {
	}

	// compares to nodes according to their position in the NodeList (stored in the array scanIndices)
	static class NodeIndexComparator implements Comparator<Object> {
		/**
		 * Must be set before sorting; compare looks it up by node index.
		 */
		private int[] indices;

		/**
		 * @param indices The indices to set.
		 */
		public void setIndices(int[] indices) {
			this.indices = indices;
		}
		
		public int compare(Object left, Object right) {
			Node nodeLeft = (Node)left;
			Node nodeRight = (Node)right;
			int leftIndex = indices[nodeLeft.index()];
			int rightIndex = indices[nodeRight.index()];

			int ret = Comparators.compare(leftIndex, rightIndex);
			return ret;
		}
	}

	/**
	 * Orders edges by the scan position of their end opposite the pivot, lowest first; the
	 * compared edges are those of the pivot node.
	 */
	static class AscendingEdgeComparator implements Comparator<Object> {
		private Node pivot;
		private int[] indices;
		
		/**
		 * @param node The pivot to set.
		 */
		public void setPivot(Node node) {
			this.pivot = node;
		}

		/**
		 * @param indices The indices to set.
		 */
		public void setIndices(int[] indices) {
			this.indices = indices;
		}
		
		public int compare(Object left, Object right) {
			Edge edgeLeft = (Edge)left;
			Edge edgeRight = (Edge)right;
			int leftIndex = indices[edgeLeft.opposite(pivot).index()];
			int rightIndex = indices[edgeRight.opposite(pivot).index()];

			if (leftIndex < rightIndex) {
				return -1;
			}
			if (leftIndex > rightIndex) {
				return 1;
			}
			return 0;
		}		
	}

	/**
	 * Uses the same key as the ascending comparator but reverses the result, so the highest
	 * position comes first.
	 */
	static class DescendingEdgeComparator implements Comparator<Object> {
		private Node pivot;
		private int[] indices;
		
		/**
		 * @param node The pivot to set.
		 */
		public void setPivot(Node node) {
			this.pivot = node;
		}

		/**
		 * @param indices The indices to set.
		 */
		public void setIndices(int[] indices) {
			this.indices = indices;
		}
		
		public int compare(Object left, Object right) {
			Edge edgeLeft = (Edge)left;
			Edge edgeRight = (Edge)right;
			int leftIndex = indices[edgeLeft.opposite(pivot).index()];
			int rightIndex = indices[edgeRight.opposite(pivot).index()];

			if (leftIndex < rightIndex) {
				return 1;
			}
			if (leftIndex > rightIndex) {
				return -1;
			}
			return 0;
		}		
	}


}
