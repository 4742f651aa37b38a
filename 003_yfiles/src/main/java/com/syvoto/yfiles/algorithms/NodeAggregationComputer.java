package com.syvoto.yfiles.algorithms;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

/**
 * This class is used by {@link NodeAggregation} to compute the node aggregations hierarchy.
 * <br>
 * The top-level nodes are specified by the data provider bound to {@link #topLevelNodesKey}. The resulting
 * {@link AggregationInfo} of each node is stored in the data acceptor bound to {@link #aggregationInfoKey}.
 * The node aggregation algorithm maintains the following rules:<br>
 * <ul>
 * <li>At first, the algorithm creates aggregations for all top-level nodes.
 * <li>It traverses the graph by visiting all neighbors of nodes in the aggregations.
 * For each neighbor--if it is not already in an aggregation--the aggregation of the current node is considered as its parent aggregation.
 * <li>If the current parent aggregation is full, a virtual aggregation is used instead:
 * 	<ul>
 *	<li>First, the current node is checked for whether it already has some virtual aggregations which are not yet full,
 *  if yes, the first of these virtual aggregations is chosen as the parent aggregation.</li>
 *  <li>Otherwise a new virtual aggregation is created below the current aggregation and chosen as the parent aggregation.</li>
 *	</ul>
 * <li>Finally, the neighboring node is added to the parent aggregation and the algorithm proceeds top-down.
 * <li>Nodes that are not reached this way are placed below a common root aggregation.
 * </ul>
 * <br>
 * During the computation, self-loops and all edges that are not part of a maximum spanning tree are hidden.
 * The edge weights are provided by key {@link NodeAggregation#EDGE_WEIGHT_DPKEY} or, if missing, derived from the
 * node weights provided by key {@link NodeAggregation#NODE_WEIGHT_DPKEY}.
 * <br>
 * If folding is enabled using {@link #setFoldingEnabled(boolean)}, the top-level nodes are extended by the nodes
 * on shortest paths that connect them, unless they are already connected.
 *
 * @see NodeAggregation
 */
class NodeAggregationComputer {

	/**
	 * Aggregation info that counts the children assigned to it.
	 */
	private static class AggregationNode extends AggregationInfo {

		/**
		 * The number of children assigned to this aggregation.
		 */
		int level;

		/**
		 * Creates a new AggregationNode with the given parent aggregation.
		 *
		 * @param rootNode The object this aggregation stands for.
		 * @param parentNode The parent aggregation of the newly constructed object
		 */
		AggregationNode(Object rootNode, AggregationInfo parentNode) {
			super( parentNode );
		}

		/**
		 * Creates a new AggregationNode with the given parent aggregation.
		 *
		 * @param rootNode The object this aggregation stands for.
		 * @param parentNode The parent aggregation of the newly constructed object
		 * @param isVirtualAggregation Whether this is a virtual aggregation.
		 */
		AggregationNode(Object rootNode, AggregationInfo parentNode, boolean isVirtualAggregation) {
			super( parentNode, isVirtualAggregation );
		}

	}

	/**
	 * Data provider key whose data will be filled with AggregationInfo objects
	 * for all nodes.
	 */
	public static final NodeDpKey<AggregationInfo> aggregationInfoKey 
		= new NodeDpKey<AggregationInfo>( AggregationInfo.class, NodeAggregationComputer.class, "GenericAggregation", "AggregationInfoDpKey" );

	/**
	 * Node data provider key that must be filled with boolean data specifying whether 
	 * a node should be the top-level node of an aggregation.
	 */
	public static final NodeDpKey<Boolean> topLevelNodesKey 
		= new NodeDpKey<Boolean>( Boolean.class, NodeAggregationComputer.class, "GenericAggregation", "TopLevelNodesDpKey" );
	private int maxAggregationSize;
	private int maxChildCount;

	

	private long maxWeight;
	private boolean foldingEnabled;

	/**
	 * Creates a new NodeAggregationComputer with default maximum aggregation size
	 * of 10 and a maximum child count of 5.
	 */
	NodeAggregationComputer(){
		maxAggregationSize = 10;
		maxChildCount = 5;
		foldingEnabled = false;
		// Long.MAX_VALUE leaves the weight unbounded by default.
		maxWeight = Long.MAX_VALUE;
	}

	/**
	 * Returns the maximum weight.
	 * @return The maximum weight.
	 */
	public long getMaxWeight() {
		return maxWeight;
	}

	/**
	 * Sets the maximum weight.
	 * @param maxWeight The maximum weight.
	 */
	public void setMaxWeight( long maxWeight ) {
		this.maxWeight = maxWeight;
	}

	/**
	 * Returns the maximum number of elements that should be included in a single aggregation.
	 * 
	 * The maximum in an aggregation includes all nodes and meta nodes in an aggregation, 
	 * even those used to realize the limit of maximum aggregation size. 
	 * 
	 * Default value is 10.
	 * @return the number of elements for a single aggregation. 
	 */
	public int getMaxAggregationSize() {
		return this.maxAggregationSize;
	}

	/**
	 * Sets the maximum number of elements that should be included in a single aggregation.
	 * 
	 * The maximum in an aggregation includes all nodes and meta nodes in an aggregation, 
	 * even those used to realize the limit of maximum aggregation size. 
	 * 
	 * Default value is 10.
	 * @param maxAggregationSize the number of elements for a single aggregation. 
	 */
	public void setMaxAggregationSize( int maxAggregationSize ) {
		this.maxAggregationSize = maxAggregationSize;
	}

	/**
	 * Returns the maximum number of neighbors collected for a node when following node chains.
	 * @return the maximum number of collected neighbors.
	 */
	public int getMaxChildCount() {
		return maxChildCount;
	}

	/**
	 * Specifies the maximum number of neighbors collected for a node when following node chains.
	 * The default value is 5.
	 * @param children the maximum number of collected neighbors.
	 */
	public void setMaxChildCount( int children ){
		this.maxChildCount = children;
	}

	/**
	 * Returns whether the top-level nodes are extended by the nodes on shortest paths that connect them.
	 * @return Whether folding is enabled.
	 */
	public boolean isFoldingEnabled() {
		return foldingEnabled;
	}

	/**
	 * Specifies whether the top-level nodes are extended by the nodes on shortest paths that connect them.
	 * @param foldingEnabled Whether folding is enabled.
	 */
	public void setFoldingEnabled( boolean foldingEnabled ) {
		this.foldingEnabled = foldingEnabled;
	}

	/**
	 * Performs the core functionality, generate the aggregation hierarchies.
	 * This method assigns an instance of {@link AggregationInfo} to each node of the graph
	 * by storing it in the data provider that is bound to the key {@link NodeAggregationComputer#aggregationInfoKey}.
	 * @param graph The graph to process.
	 */
	public void aggregate( Graph graph ) {
		final IDataProvider dpNodeParentAggregations = graph.getDataProvider( aggregationInfoKey );
		// Results must be written back, so a provider alone is not enough.
		if ( !(dpNodeParentAggregations instanceof IDataAcceptor) ) {
			throw new IllegalArgumentException( "No data acceptor registered with key " + aggregationInfoKey );
		}
		final IDataProvider isTopLevelNode = graph.getDataProvider( topLevelNodesKey );
		if ( isTopLevelNode == null ) {
			throw new IllegalArgumentException( "No data provider registered with key " + topLevelNodesKey );
		}
		LayoutGraphHider lgw = new LayoutGraphHider( graph );
		for ( IEdgeCursor ec = graph.getEdgeCursor(); ec.ok(); ec.next() ) {
			final Edge e = ec.edge();
			// Self-loops are hidden so that neither the spanning tree nor the neighbor search sees
			// them.
			if ( e.isSelfLoop() ) {
				lgw.hide( e );
			}
		}
		NodeList topLevelNodes = new NodeList();
		HashSet topLevelNodesSet = new HashSet();
		for ( INodeCursor nc = graph.getNodeCursor(); nc.ok(); nc.next() ) {
			final Node node = nc.node();
			if ( isTopLevelNode.getBool( node ) ) {
				topLevelNodes.add( node );
				topLevelNodesSet.add( node );
			}
		}

		// Folding may append connecting nodes to both the list and the set before the tree is
		// built.
		if (this.foldingEnabled) {
			NodeAggregationComputer.markConnectedNodes( topLevelNodes, topLevelNodesSet, graph );
		}
		hideNonSpanningEdges( topLevelNodes, graph, lgw );

		INodeMap nodechilds = graph.createNodeMap();
		INodeMap treeNodes = graph.createNodeMap();

		// Top-level aggregations and all unreached nodes hang below this single virtual root.
		AggregationNode pseudoRoot = new AggregationNode( "Root", null, true );
		int numVirtual = 1;
		Node rootNode = null;
		for ( INodeCursor nc = topLevelNodes.nodes(); nc.ok(); nc.next()) {
			final Node node = nc.node();
			treeNodes.set( node, new AggregationNode(node, pseudoRoot));
		}
		NodeList queue = null;
		INodeCursor nc = topLevelNodes.nodes();
		for (; nc.ok(); nc.next()) {
			rootNode = nc.node();
			queue = new NodeList(rootNode);
			while (!queue.isEmpty()) {
				Node currentNode = queue.popNode();
				AggregationNode rootAncestor = (AggregationNode)treeNodes.get(currentNode);
				for (final INodeCursor nc2 = collectNeighbors(currentNode, treeNodes, topLevelNodesSet); nc2.ok(); nc2.next()) {
					final Node node = nc2.node();
					// Top-level nodes and nodes that already have an aggregation keep their first
					// assignment; each node is placed at most once.
					if (topLevelNodesSet.contains(node) || treeNodes.get(node) != null) {
						continue;
					}
					// push puts the node at the head, so the queue is processed depth-first from
					// the most recent node.
					queue.push(node);
					AggregationNode parent = rootAncestor;
					// An aggregation holds at most maxAggregationSize - 1 children, the remaining
					// slot being the aggregation itself. Example: with size 10, the tenth child
					// goes into a virtual aggregation instead.
					if (rootAncestor.level >= maxAggregationSize - 1) {
						AggregationNode virtualAncestor = null;
						if (nodechilds.get(currentNode) != null) {
							Iterator it = ((List)nodechilds.get(currentNode)).iterator();
							while (it.hasNext()) {
								AggregationNode virtualParent = (AggregationNode)it.next();
								// The first virtual aggregation of the current node that still has
								// room is reused, so virtual aggregations fill one after another.
								if (virtualParent.level < maxAggregationSize - 1) {
									virtualAncestor = virtualParent;
									break;
								}
							}
						}
						if (virtualAncestor == null) {
							String name = "Virtual" + numVirtual;
							virtualAncestor = new AggregationNode(name, rootAncestor, true);
							// The new virtual aggregation uses up one child slot of the full
							// aggregation, which is why it may exceed its limit by this one entry.
							rootAncestor.level++;
							numVirtual++;
							if (nodechilds.get(currentNode) == null) {
								nodechilds.set(currentNode, new ArrayList());
							}
							((List)nodechilds.get(currentNode)).add(virtualAncestor);
						}
						parent = virtualAncestor;
					}
					treeNodes.set( node, new AggregationNode(node, parent));
					parent.level++;

				}
			}
		}

		// nodes that were not reached are placed below the root aggregation
		for(nc = graph.getNodeCursor(); nc.ok(); nc.next() ) {
			final Node node = nc.node();
			AggregationInfo ancestor = (AggregationInfo)treeNodes.get(node);
			if (ancestor == null) {
				ancestor = new AggregationInfo(pseudoRoot, false);
				treeNodes.set( node, ancestor );
			}
			else if (ancestor.getParentAggregation() == null) {
				ancestor.c(pseudoRoot);
			}
		}

		// Results are written for every node of the graph, including the unreached ones.
		for ( final INodeCursor nc2 = graph.getNodeCursor(); nc2.ok(); nc2.next() ) {
			final Node node = nc2.node();
			((IDataAcceptor)dpNodeParentAggregations).set(node, treeNodes.get(node));
		}
	
		graph.disposeNodeMap(treeNodes);
		graph.disposeNodeMap(nodechilds);
		// Hidden self-loops and non-tree edges are restored only after the results are stored, so
		// the graph is returned unchanged.
		lgw.unhideAll();
	}

	/**
	 * We make sure, that only the edges of a spanning tree of the graph are used, all edges that are not
	 * present in this spanning tree are hidden.
	 * @param connectedNodes The top level nodes in this graph.
	 * @param g The graph.
	 * @param lgc Layout graph hider instance used to hide edges.
	 */
	private void hideNonSpanningEdges( 
			NodeList connectedNodes, 
			Graph g, 
			LayoutGraphHider lgc ) {
		IDataProvider dpEdgeWeight = g.getDataProvider( NodeAggregation.EDGE_WEIGHT_DPKEY );
		IDataProvider dpNodeWeight = g.getDataProvider( NodeAggregation.NODE_WEIGHT_DPKEY );
		//compute the spanning tree
		IEdgeMap ownEdgeWeights = g.createEdgeMap();
		double upperBound = 0.0;
		double edgeWeight = 0.0;
		for ( final IEdgeCursor ec = g.getEdgeCursor(); ec.ok(); ec.next() ) {
			Edge e = ec.edge();

			edgeWeight = 1.0;
			if (dpEdgeWeight != null) {
				edgeWeight = dpEdgeWeight.getDouble(e);
			}
			else if (dpNodeWeight != null) {
				edgeWeight = Math.max(dpNodeWeight.getDouble(e.source()),
						dpNodeWeight.getDouble(e.target()));
			}

			// Negative weights are clamped to 0 in the map, but upperBound was compared with the
			// unclamped value, so upperBound stays at least 0.
			ownEdgeWeights.setDouble(e, Math.max(0, edgeWeight));
			if (edgeWeight > upperBound) {
				upperBound = edgeWeight;
			}
		}
		//we create a tap node which connects to all top level nodes.
		Node rootNode = g.createNode();
		// Adding one makes the tap edges strictly heavier than any real edge, so their reversed
		// weight is 0 and each of them always enters the tree; each top-level node then roots its
		// own subtree.
		upperBound++;
		//the edges to the tap node get the upper bound as weight.
		final INodeCursor nc = connectedNodes.nodes();
		for (; nc.ok(); nc.next()) {
			final Node node = nc.node();
			Edge e = g.createEdge(rootNode, node);
			ownEdgeWeights.setDouble(e, upperBound);

		}
		// Kruskal-style minimum tree over reversed weights (upperBound minus weight) yields a
		// maximum spanning tree of the original weights. Example: weights 2 and 5 with upperBound
		// 6 become 4 and 1, so the weight-5 edge is preferred.
		HashSet set = new HashSet(SpanningTrees.minimum(g, new ReversedWeightProvider(upperBound, ownEdgeWeights)));
		// Removing the tap node also removes its edges, so the later loop only tests real edges
		// against the tree set.
		g.removeNode(rootNode);
		g.disposeEdgeMap(ownEdgeWeights);

		
		for (IEdgeCursor ec = g.getEdgeCursor(); ec.ok(); ec.next() ) {
			final Edge e = ec.edge();
			if (!set.contains(e)) {
				lgc.hide(e);
			}
		}
	}

	


	/**
	 * Returns an unvisited target of the out edges of the given node, preferring targets with out degree 1,
	 * or <code>null</code> if there is none.
	 */
	private Node findUnvisitedTarget(Node node, INodeMap treeNodes, HashSet connectedNodesSet, HashSet queuedContains, HashSet visitedContains) {
		NodeList possibleTargets = new NodeList();
		NodeList targets = new NodeList();
		boolean targetIsVisited;
		IEdgeCursor ec = node.getOutEdgeCursor((Edge)null);
		for (; ec.ok(); ec.next()) {
			Node target = ec.edge().target();
			targetIsVisited = visitedContains.contains(target);
			if (!targetIsVisited &&
					!queuedContains.contains(target) &&
					!target.equals(node) &&
					!connectedNodesSet.contains(target) &&
					treeNodes.get(target) == null) {
				// Targets with out degree 1 are preferred because they continue a simple chain.
				if (target.outDegree() == 1)  {
					possibleTargets.add(target);
				}
				targets.add(target);
			}
		}
		if (possibleTargets.size() > 0) {
			return possibleTargets.firstNode();
		}
		if (targets.size() > 0) {
			return targets.firstNode();
		}
		return null;
	}

	/**
	 * Follows the chain of unvisited targets starting at the given node and returns the nodes of this chain.
	 */
	private NodeList collectChain(Node node, INodeMap treeNodes, HashSet connectedNodesSet, HashSet queuedContains, HashSet visitedContains) {
		NodeList storage = new NodeList();
		Node target = this.findUnvisitedTarget(node, treeNodes, connectedNodesSet, queuedContains, visitedContains);
		// The add call fails if the start target was already visited, which ends the chain before
		// it begins.
		if ((target != null) && visitedContains.add(target)) {
			while (target != null) {
				storage.add(target);
				target = this.findUnvisitedTarget(target, treeNodes, connectedNodesSet, queuedContains, visitedContains);
				if (target != null) {
					visitedContains.add(target);
				}
			}
		}
		return storage;
	}

	/**
	* Find the neighbors of the node without the top level nodes and nodes in the tree already.
	* If there are fewer than {@link NodeAggregationComputer#maxChildCount} such neighbors, further nodes
	* are collected by following node chains until that number is reached.
	* @param node The node to check for.
	* @param treeNodes The node/aggregation map.
	* @param connectedNodes The top level nodes.
	* @return The collected nodes, sorted by degree.
	*/
	private INodeCursor collectNeighbors(Node node, INodeMap treeNodes, HashSet connectedNodes) {
		NodeList result = new NodeList();
		boolean shouldCheckChains = false;
		{
			for (final INodeCursor nc1 = node.getNeighborCursor(); nc1.ok(); nc1.next() ) {
				final Node neighbor = nc1.node();
				boolean inNodeSet = connectedNodes.contains(neighbor);

				if (!inNodeSet && treeNodes.get(neighbor) == null) {
					result.add(neighbor);
				}
			}
			// Chains are followed only when the node has at least one free neighbor but fewer than
			// maxChildCount; with none, the node is a leaf.
			if (result.size() > 0 && result.size() < this.maxChildCount) {
				shouldCheckChains = true;
			}
		}
		NodeList nodesToCheck;
		if (shouldCheckChains) {

			nodesToCheck = new NodeList(node.getNeighborCursor());
			HashSet inQueue = new HashSet(nodesToCheck);
			HashSet notInPreviousQueue = new HashSet(nodesToCheck);

			boolean end = false;
			while (!end) {
				// Both sets start with every direct neighbor, so a chain never steps back onto one
				// of them.
				NodeList chain = this.collectChain(nodesToCheck.popNode(), treeNodes, connectedNodes, inQueue, notInPreviousQueue);
				for (final INodeCursor nc2 = chain.nodes(); nc2.ok(); nc2.next() ) {
					final Node n = nc2.node();
					if (n.equals(node) || connectedNodes.contains(n) || treeNodes.get(n) != null) {
						continue;
					}
					if (inQueue.add(n)) {
						nodesToCheck.add(n);
						result.add(n);
					}
					// Collection stops as soon as the result reaches maxChildCount; direct
					// neighbors alone may already exceed it, which is then not checked.
					if (result.size() == this.maxChildCount) {
						end = true;
						break;
					}
				}
				if (nodesToCheck.size() == 0) {
					end = true;
				}
			}
		}
		// Low-degree nodes come first in the returned order.
		result.sort(new DegreeComparator());
		return result.nodes();
	}


	
	

	/**
	 * Adds the nodes on the shortest paths from the first selected node to the other selected nodes
	 * to the selection, unless the selected nodes are already connected.
	 *
	 * @param selectedNodes The selected nodes; added nodes are appended.
	 * @param queuedExternNodes The set of selected nodes; added nodes are put into it as well.
	 * @param graph The graph to search in.
	 */
	private static void markConnectedNodes( NodeList selectedNodes, HashSet queuedExternNodes, Graph graph ) {
		//check for all already connected
		if (NodeAggregationComputer.isConnectedSelection(selectedNodes)){
			return;
		}
		double[] distance = new double[graph.nodeCount()];
		Edge[] predecessor = new Edge[graph.nodeCount()];
		// Distances are unweighted and taken from the first selected node only; the edges are
		// treated as undirected.
		ShortestPaths.uniform(graph, selectedNodes.firstNode(), false, distance, predecessor);

		for (final INodeCursor nc = selectedNodes.nodes(); nc.ok(); nc.next() ) {
			Node node = nc.node();
			Edge pre = predecessor[node.index()];
			while (pre != null) {
				Node oppositeNode = pre.opposite(node);
				// Walking back stops at the first node already in the selection, since the rest of
				// that path is already included.
				if (queuedExternNodes.add(oppositeNode)) {
					selectedNodes.add(oppositeNode);
					node = oppositeNode;
					pre = predecessor[oppositeNode.index()];
				}
				else {
					break;
				}
			}
		}
	}

	private static boolean isConnectedSelection(NodeList selectedNodes) {
		// Zero or one selected node counts as connected.
		if (selectedNodes.size() < 2) {
			return true;
		}
		Graph sub = new Graph();
		INodeMap mapping = Maps.createHashedNodeMap();
		Node node;
		for(final INodeCursor inc = selectedNodes.nodes(); inc.ok(); inc.next()) {
			node = sub.createNode();
			mapping.set(inc.node(), node);
		}
		
		
		Node node2 = null;
		for(final INodeCursor nc = selectedNodes.nodes(); nc.ok(); nc.next()) {
			node = nc.node();
			Node secondNode = (Node)mapping.get(node);

		
			// Only edges between two selected nodes are copied, so connectivity is judged within
			// the selection alone.
			for(final INodeCursor sc = node.getSuccessorCursor(); sc.ok(); sc.next() ) {
				node2 = sc.node();
				node2 = (Node)mapping.get(node2);
				if (node2 != null) {
					sub.createEdge(secondNode, node2);
				}
			}
		}
		
		return GraphConnectivity.isConnected(sub);
	}

	

	private static final class DegreeComparator implements Comparator<Object> {
		public DegreeComparator() {
		}

		@Override
		public final int compare(Object lhs_, Object rhs_) {
			Node lhs = (Node)lhs_;
			Node rhs = (Node)rhs_;
			// Nodes are ordered by ascending total degree; equal degrees compare as equal.
			if (lhs.degree() < rhs.degree()) {
				return -1;
			}
			else if (lhs.degree() > rhs.degree()) {
				return 1;
			}
			else {
				return 0;
			}
		}
	}
	private static final class ReversedWeightProvider extends DataProviderAdapter {
		private final double offset;
		private final IEdgeMap weights;

		
		public ReversedWeightProvider(double offset, IEdgeMap weights) {
			this.offset = offset;
			this.weights = weights;
		}

		@Override
		public double getDouble(Object data) {
			Edge e = (Edge)data;
			// Larger original weights give smaller values here; offset must be at least the
			// largest weight for every result to stay non-negative.
			return offset - weights.getDouble(e);
		}
	}
}
