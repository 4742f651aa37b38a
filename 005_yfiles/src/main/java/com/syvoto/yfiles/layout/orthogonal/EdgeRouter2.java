package com.syvoto.yfiles.layout.orthogonal;

import com.syvoto.yfiles.algorithms.AbortHandler;
import com.syvoto.yfiles.algorithms.Edge;
import com.syvoto.yfiles.algorithms.EdgeList;
import com.syvoto.yfiles.algorithms.Graph;
import com.syvoto.yfiles.algorithms.IEdgeCursor;
import com.syvoto.yfiles.algorithms.IEdgeMap;
import com.syvoto.yfiles.algorithms.INodeCursor;
import com.syvoto.yfiles.algorithms.Node;
import com.syvoto.yfiles.algorithms.NodeList;
import com.syvoto.yfiles.algorithms.ShortestPaths;

import java.util.Arrays;
import java.util.Comparator;

import javax.annotation.Nonnull;

class EdgeRouter2 {
	
	
	private PlanarInformation planarInfo;
	private RouteApplier routeApplier;
	
	// the priority queue used by the shortest path search
	NodeHeap heap;
	
	// the heap entries, indexed by node index
	HeapEntry[] heapEntries;
	
	// the costs of the routing graph's edges, indexed by edge index
	private int[] edgeCosts;
	
	// the distances found by the shortest path search, indexed by node index
	private int[] nodeDistances;
	
	// the predecessor edges found by the shortest path search, indexed by node index
	private Edge[] predecessors;
	
	// a cache map, providing access to the edge costs for the current graph
	private IEdgeMap edgeCostMap = null;
	
	// input time limit
	private final long timeLimit;
	
	// the time at the beginning of the edge router's execution
	private final long startTime;
	
	// the algorithm's abort handler
	private final AbortHandler abortHandler;
	
	/**
	 * Constructs a new edge router instance for the specified planar information.
	 * @param planarInfo - 
	 *        contains the planar graph and related information.
	 */
	public EdgeRouter2(PlanarInformation planarInfo, long timeLimit) {
		this.planarInfo = planarInfo;
		this.routeApplier = new RouteApplier(planarInfo);
		// The arrays start at twice the input size; findRoute doubles them when the routing graph
		// outgrows them.
		edgeCosts = new int[2 * planarInfo.getGraph().edgeCount()];
		int numOfSlots = 2 * planarInfo.getGraph().nodeCount();
		nodeDistances = new int[numOfSlots];
		predecessors = new Edge[numOfSlots];
		heap = new NodeHeap(numOfSlots);
		heapEntries = new HeapEntry[numOfSlots];
		startTime = System.currentTimeMillis();
		abortHandler = AbortHandler.getFromGraph(planarInfo.getGraph());

		this.timeLimit = timeLimit;
	}
	
	/**
	 * Sets the specified edge cost map.
	 * @param edgeCostsProvider - 
	 *        provides access to the edge costs for the current graph.
	 */
	public void setEdgeCostMap(IEdgeMap edgeCostsProvider) {
		this.edgeCostMap = edgeCostsProvider;
	}

	/**
	 * Same as {@link #setEdgeCostMap(IEdgeMap)}.
	 */
	public void setEdgeCosts(IEdgeMap edgeCostsProvider) {
		setEdgeCostMap(edgeCostsProvider);
	}
	
	/**
	 * Calculates routes for all edges of the given list and
	 * updates the corresponding paths accordingly.
	 */
	public void routeAllEdges(EdgeList edgeList) {
		RoutingGraph rg = new RoutingGraph(planarInfo, edgeList);
		rg.initializeRouting();
		// route all edges one by one by shortest path
		for (IEdgeCursor ec = edgeList.edges(); ec.ok(); ec.next()) {
			Edge e = ec.edge();
			EdgeList pathEdges = findRoute(e, RoutingMode.REAL, rg, null);
			// route the current edge according to the found path
			routeApplier.routeEdge(pathEdges, e);
		}
		rg.finishRouting();
		rg.dispose();
	}

	/**
	 * Same as {@link #routeAllEdges(EdgeList)}.
	 */
	public void route(EdgeList edgeList) {
		routeAllEdges(edgeList);
	}

	/**
	 * Counts the number of edges needed for the dual path of the graph that should be inserted.
	 * @param edgeList - 
	 *        the list of edges to be inserted.
	 */
	public int countDualPathEdges(EdgeList edgeList) {
		int size = 0;
		RoutingGraph rg = new RoutingGraph(planarInfo, edgeList);
		rg.initializeRouting();
		// route all edges one by one by shortest path
		for (IEdgeCursor ec = edgeList.edges(); ec.ok(); ec.next()) {
			Edge e = ec.edge();
			EdgeList pathEdges = findRoute(e, RoutingMode.DUAL, rg, null);
			if (pathEdges != null) {
				size += pathEdges.size();
			}
		}
		rg.finishRouting();
		rg.dispose();
		return size;
	}
	
	/**
	 * Calculates a route for the given edge and updates the corresponding path accordingly.
	 */
	public void routeEdge(Edge edge) {
		RoutingGraph rg = new RoutingGraph(planarInfo);
		EdgeList pathEdges = findRoute(edge, RoutingMode.REAL, rg, null);
		routeApplier.routeEdge(pathEdges, edge);
		rg.dispose();
	}
	
	/**
	 * Calculates a route for the given edge which fits according to the given
	 * routing type (dual path or real path). A shortest path is searched in the dual
	 * routing graph; in case of a real path it is transformed to the corresponding
	 * edges of the real graph.
	 * @param edge - 
	 *        the edge which path must be calculated.
	 * @param mode - 
	 *        the mode in which the route shall return routing result as dual or real path.
	 * @param rg - 
	 *        the routing graph in which the shortest path is searched.
	 * @param zeroCostEdges - 
	 *        routing graph edges whose cost is set to 0, or <code>null</code>.
	 *  @return The type of the return EdgeList is depends on the given routing mode. The
	 *        EdgeList can contain Edges of the real graph or of the dual graph.
	 */
	protected EdgeList findRoute(Edge edge, @Nonnull RoutingMode mode, RoutingGraph rg, Edge[] zeroCostEdges) {
		
		// check for time limit
		abortHandler.check();
		
		// add auxiliary nodes for the neighbors of the edge's source and target, and add edges
		// to incident faces
		Graph graph = rg.getGraph();
		Node auxSource = graph.createNode();
		Node auxTarget = graph.createNode();
		// Auxiliary edges go only from auxSource to the left faces of the source's out edges, and
		// from the target's faces to auxTarget. This way the search must leave through a face
		// around the source and enter one around the target.
		for (IEdgeCursor ec = edge.source().getOutEdgeCursor((Edge)null); ec.ok(); ec.next()) {
			Face leftFace = planarInfo.faceOf(ec.edge());
			graph.createEdge(auxSource, rg.getFaceNode(leftFace));
		}
		for (IEdgeCursor ec = edge.target().getOutEdgeCursor((Edge)null); ec.ok(); ec.next()) {
			Face leftFace = planarInfo.faceOf(ec.edge());
			graph.createEdge(rg.getFaceNode(leftFace), auxTarget);
		}
		
		// check for the size of the node and edge arrays (and perhaps enlarge them)
		while (predecessors.length < graph.nodeCount()) {
			predecessors = new Edge[2*predecessors.length];
		}
		while (edgeCosts.length < graph.edgeCount()) {
			edgeCosts = new int[2*edgeCosts.length];
		}
		while (nodeDistances.length < graph.nodeCount()) {
			nodeDistances = new int[2*nodeDistances.length];
		}
		{
			// set cost for all edges to 1 (dual case)
			Arrays.fill(edgeCosts, 1);
		}
		
		{
			// determine cost from the edge costs or the crossing costs of the input graph
			// otherwise, keep the cost of 1 for all edges
			if (edgeCostMap != null) {
				for (IEdgeCursor ec = planarInfo.getGraph().getEdgeCursor(); ec.ok(); ec.next()) {
					Edge e = ec.edge();
					Edge i = rg.getDualEdge(e);
					edgeCosts[i.index()] = getEdgeCost(e);
				}
			} else if (planarInfo.getGraph().getDataProvider(OrthogonalLayout.EDGE_CROSSING_COST_DPKEY) != null) {
				for (IEdgeCursor ec = planarInfo.getGraph().getEdgeCursor(); ec.ok(); ec.next()) {
					Edge e = ec.edge();
					Edge i = rg.getDualEdge(e);
					edgeCosts[i.index()] = planarInfo.getCrossingCost(e);
				}
			}
			// This runs after the real costs are set, so these edges cost 0 even when the cost map
			// or crossing costs give them more.
			if (zeroCostEdges != null) {
				for (int i = 0; i < zeroCostEdges.length; i++) {
					edgeCosts[zeroCostEdges[i].index()] = 0;
				}				
			}
		}
		
		// compute a shortest path from the auxiliary source to the auxiliary target
		computeShortestPaths(graph, auxSource, auxTarget, true, edgeCosts, nodeDistances, predecessors);
		EdgeList dualPath = ShortestPaths.constructEdgePath(auxSource, auxTarget, predecessors);

		// Integer.MAX_VALUE is the value computeShortestPaths gives every node it never reached,
		// so the target was not reached from the auxiliary source. In that case the list built
		// just above is discarded and callers get null.
		if (nodeDistances[auxTarget.index()] == Integer.MAX_VALUE) {
			// if no path was found, the nodes aren't connected in the routing graph
			// -> create no dual edge list
			dualPath = null;
		} else if (dualPath != null) {
			// transform the path such that it leads from the one face to the other
			// -> remove the auxiliary nodes
			dualPath.popEdge();
			dualPath.remove(dualPath.last());
		}
		
		// Removing the auxiliary nodes also removes the edges created for them, so the routing
		// graph is back to its prior shape for the next call. This must happen after the path is
		// trimmed, because the trimmed path no longer refers to those edges.
		graph.removeNode(auxSource);
		graph.removeNode(auxTarget);
			
		switch (mode) {
		case DUAL:
			return dualPath;
		case REAL:
			return toRealPath(rg, dualPath);
		}
		throw new RuntimeException("Unknown return type style in EdgeRouter.routeEdge()");
	}

	/**
	 * Provides the edge cost for the given edge. Note: If this edge is a inserted
	 * edge, because of a split face, its reverse will provide the real edge cost.
	 * @param edge - 
	 *        the edge for which the edge cost shall be provided.
	 * @return The edge cost of the given edge or of its reverse in case of an
	 *        inserted edge.
	 */
	private int getEdgeCost(Edge edge) {
		if (planarInfo.isInsertedEdge(edge)) {
			edge = planarInfo.getReverse(edge);
		}
		return edgeCostMap.getInt(edge);
	}
	
	/**
	 * Transforms the given dual path into a list of edges from the real graph.
	 * @param rg - 
	 *        the RoutingGraph with the mapping of dual edges to the real graph corresponding edges.
	 * @param dualPath - 
	 *        the list with dual edges that shall be transformed in the real graph.
	 * @return An edge list of the input graph corresponding to the given dual edges.
	 */
	private EdgeList toRealPath(RoutingGraph rg, EdgeList dualPath) {
		EdgeList edgePath = new EdgeList();
		if (dualPath == null) {
			return null;
		} else {
			if (dualPath.isEmpty()) {
				return edgePath;
			}
			// walk backwards so that adding to the front keeps the path's order
			IEdgeCursor ec = dualPath.edges();
			// A null dual path stays null and an empty one gives an empty list; otherwise the
			// order matches the dual path.
			for (ec.toLast(); ec.ok(); ec.prev()) {
				Edge ringEdge = rg.getRealEdge(ec.edge());
				edgePath.addFirst(ringEdge);
			}
			return edgePath;
		}
	}
	
	/**
	 * Checks if there is enough time left to run the edge router one more time.
	 * @param graph - 
	 *        the graph for which the check is processed. 
	 * @return True, if enough time for one more run of the edge router is left. False otherwise.
	 */
	private boolean hasTimeLeft(Graph graph) {
		if (abortHandler.check()) {
			return false;
		}
		// Graphs with fewer than 20 edges, or runs without a time limit, are never stopped by the
		// clock; only the abort handler can end them.
		if (graph.edgeCount() >= 20 && timeLimit != Long.MAX_VALUE) {
			long curr = System.currentTimeMillis();
			if (timeLimit > (curr - startTime)) {
				return true;
			} else {
				return false;
			}
		}
		return true;
	}
	
	/**
	 * Comparator for sorting paths by the number of path edges (more edges ->  smaller value ).
	 */
	private static final class PathLengthComparator implements Comparator<Object> {
		
		private final EdgeRouter2 outer;
		
		public PathLengthComparator(EdgeRouter2 outer) {
			this.outer = outer;
		}
		
		@Override
		public final int compare(Object p0, Object p1) {
			Edge e0 = (Edge) p0;
			Edge e1 = (Edge) p1;
			int n0 = outer.planarInfo.getCurrentPath(e0).size();
			int n1 = outer.planarInfo.getCurrentPath(e1).size();
			
			// The order is reversed so that longer paths sort first, for example lengths 2, 5, 3
			// sort as 5, 3, 2.
			if (n0 == n1) {
				return 0;
			} else if (n0 > n1) {
				return -1;
			} else {
				return 1;
			}
		}
	}

	/**
	 * Main method for improving of routing.
	 * @param passes - 
	 *        number of improving iterations, 
	 *        at most. - passes == -1 indicates that iterations are to be done to convergence.
	 * @param edgeList a list of all edges to improve the route for.  
	 */
	public void improveRouting(int passes, EdgeList edgeList) {
		boolean noChanges = false;
		int iteration = 0;
		int costReduction = 0;

		RoutingGraph rg = new RoutingGraph(planarInfo);
		rg.initializeRouting();

		// Note: this loop is performed until no more improvements are found
		improvementLoop:
		while (!noChanges && hasTimeLeft(planarInfo.getGraph())) {
			EdgeList edges = new EdgeList(edgeList.edges());
			for(IEdgeCursor ec = edges.edges(); ec.ok(); ec.next()){
				Edge edge = ec.edge();
				// A single-segment path has no bends, so it cannot be improved and is left out.
				if(planarInfo.getCurrentPath(edge).size() == 1){
					edges.remove(edge);
				}
			}
			// With passes == -1 there is no iteration bound; the loop then ends only when no
			// change is found, no candidate remains, or time runs out.
			if (edges.size() == 0 || passes != -1 && iteration >= passes) {
				break;
			}
			iteration++;
			noChanges = true;
			// sort the paths by number of path edges
			edges.sort(new PathLengthComparator(this));
			// for each path
			for (IEdgeCursor ec = edges.edges(); ec.ok(); ec.next()) {
				Edge e = ec.edge();
				// There are two slots per path edge: the dual edge and its reverse. For example, a
				// path of 3 edges needs 6 entries.
				Edge[] forbiddenDualEdges = new Edge[2 * planarInfo.getCurrentPath(e).size()];
				int x = 0;
				for(IEdgeCursor ec2 = planarInfo.getCurrentPath(e); ec2.ok();ec2.next()){
					Edge ringEdge = rg.getDualEdge(ec2.edge());
					forbiddenDualEdges[x++] = ringEdge;
					forbiddenDualEdges[x++] = rg.getReverse(ringEdge);
				}
				EdgeList dualPathEdges = findRoute(e, RoutingMode.DUAL, rg, forbiddenDualEdges);
				// and determine the number of bends on the alternative path
				int currentReducedBends = 0;
				{
					// compute costs for dual path
					if (dualPathEdges.size() != 0) {
						for (IEdgeCursor ec2 = dualPathEdges.edges(); ec2.ok(); ec2.next()) {
							// Only edges with a positive cost are counted, so edges zeroed as
							// forbiddenDualEdges add nothing to the alternative's count.
							if (edgeCosts[ec2.edge().index()] > 0) {
								currentReducedBends++;
							}
						}
					}
				}
				// A path of k segments has k - 1 bends, for example 4 segments give 3 bends.
				int realPathsBends = planarInfo.getCurrentPath(e).size() - 1;

				// A reroute happens only on a strict gain. Ties keep the current route, which lets
				// the loop reach a state with no changes and stop.
				if (realPathsBends > currentReducedBends) {
					// the alternative path is shorter
					noChanges = false;
					costReduction += realPathsBends - currentReducedBends;
					// remove artificial bends created for that path
					// i.e. unsubdivide edge and split faces
					removeSplitPath(e);

					EdgeList pathEdges = findRoute(e, RoutingMode.REAL, rg, null);
					routeApplier.routeEdge(pathEdges, e);
					// start over with the changed routing
					continue improvementLoop;
				}
			}
		}
		rg.finishRouting();
		rg.dispose();
	}

	/**
	 * Same as {@link #improveRouting(int, EdgeList)}.
	 */
	public void reroute(int passes, EdgeList edgeList) {
		improveRouting(passes, edgeList);
	}

	/**
	 * Iteratively tries to create shorter routings for all non-single-sided
	 * edges, by ripping out and then re-inserting each edge, until no further
	 * edge can be ripped out and re-inserted in a shorter route; i.e. iterates
	 * until it gets stuck in a local minimum or until time runs out.
	 */
	public void improveRoutingIndefinitely(EdgeList edgeList) {
		improveRouting(-1, edgeList);
		return;
	}

	/**
	 * Removes a path and the corresponding artificial bends from the
	 * PlanarInformation object. This includes removing the artificial edges from
	 * the input graph and removing artificial faces from the dual graph.
	 * @param edge - path whose faces and artificial bends should be removed
	 */
	private void removeSplitPath(Edge edge) {
		NodeList bendNodes = new NodeList();
		// determine artificial bends for a edge
		for (IEdgeCursor ec = planarInfo.getCurrentPath(edge); ec.ok(); ec.next()) {
			Edge e = ec.edge();
			// The target of every segment except the last is a bend node inserted for this path.
			if (e.target() != edge.target()) {
				bendNodes.add(e.target());
			}
			// The faces are unsplit while walking the path. The bend nodes are removed only
			// afterwards, so the path stays intact during the walk.
			planarInfo.unsplitFace(e);
		}
		// remove artificial bends from the input graph
		for (INodeCursor nc = bendNodes.nodes(); nc.ok(); nc.next()) {
			planarInfo.unsubdivideEdge(nc.node());
		}
	}

	//---------------------------------------------------------------------
	// Priority queue code follows
	//---------------------------------------------------------------------

	/**
	 * A class that maintains a heap of nodes. See
	 * HeapEntry, below. For convenience, this heap is 1-indexed, meaning that
	 * the root is at heap[1], rather than at heap[0].
	 */
	static class NodeHeap {
		
		/** The heap's current entries: each entry stores the distance to a certain node, the node,
		 *  its position in the heap array, and its index in the node ordering. */
		private HeapEntry[] heap;
		
		/** The size (i.e. number of elements) of this heap */
		private int size;
		
		/** The current capacity of this heap; it grows by 1024 when reached. */
		private int capacity;

		/**
		 * Constructs a new NodeHeap with the given initial capacity.
		 */
		NodeHeap(int capacity) {
			// Two extra slots are reserved: index 0 is the sentinel for siftUp and index size + 1
			// is the sentinel for siftDown.
			heap = new HeapEntry[capacity + 2];
			size = 0;
			this.capacity = capacity;
		}

		/**
		 * Inserts a new element into this heap. If entry is null, a new entry is
		 * created. Otherwise, the previous entry is reused. In any case, the new
		 * entry is returned, so that the caller can re-use it. The
		 * index stores the node's index.
		 */
		public HeapEntry insert(int distance, Node node, HeapEntry entry, int nodeIndex) {
			// When full, the heap grows by 1024 and the existing entries keep their positions.
			if (size == capacity) {
				capacity += 1024;
				HeapEntry[] curr = new HeapEntry[capacity + 2];
				System.arraycopy(heap, 0, curr, 0, heap.length);
				heap = curr;
			}
			++size;
			// Reusing the caller's entry avoids allocating a new entry per node on every search.
			// The same object must not already be in the heap.
			if (entry == null) {
				entry = new HeapEntry(distance, node, size, nodeIndex);
				siftUp(size, entry); // inform the heap that this node has been inserted
				return entry;
			} else {
				entry.distance = distance;
				entry.node = node;
				entry.heapPosition = size;
				entry.nodeIndex = nodeIndex;
				siftUp(size, entry); // inform the heap that this node has been inserted
				return entry;
			}
		}

		/**
		 * Removes all elements from this heap. Note that all HeapEntry objects belonging to this
		 * heap become invalid.
		 */
		public void clear() {
			// Slot 0 and the sentinel slot are not cleared; they are overwritten before the next
			// use.
			for (int i = 1; i <= size; ++i) {
				heap[i] = null;
			}
			size = 0;
		}

		/**
		 * Moves the given entry from position p towards the root until the heap condition holds.
		 */
		public void siftUp(int p, HeapEntry entry) {
			// The entry itself is placed at heap[0] as a sentinel. When p reaches 1, p / 2 = 0 and
			// the comparison is false, so the loop stops without a bounds check.
			heap[0] = entry;
			int inx1 = p / 2;
			HeapEntry k = heap[inx1];
			while (k.distance > entry.distance) {
				heap[p] = k;
				k.heapPosition = p;
				p = inx1;
				inx1 = p >> 1;
				k = heap[inx1];
			}
			heap[p] = entry;
			entry.heapPosition = p;
		}

		/**
		 * Moves the given entry from position q towards the leaves until the heap condition holds.
		 */
		public void siftDown(int q, HeapEntry entry) {
			int n = q << 1;
			// The duplicate at size + 1 keeps heap[n + 1] readable; the n < size test still
			// decides whether it is a real child.
			heap[size + 1] = heap[size]; // set a sentinel at the bottom of the heap
			while (n <= size) {
				HeapEntry c = heap[n];
				if (n < size && heap[n + 1].distance < c.distance) {
					c = heap[++n];
				}
				if (entry.distance > c.distance) {
					heap[q] = c;
					c.heapPosition = q;
					q = n;
					n = q << 1;
				} else {
					break;
				}
			}
			heap[q] = entry;
			entry.heapPosition = q;
		}

		/**
		 * Removes the given element from this heap.
		 */
		public void remove(HeapEntry entry) {
			// The last entry fills the removed entry's slot and is then sifted in whichever
			// direction its distance requires. If the removed entry was last, nothing moves.
			HeapEntry v = heap[size]; // get the last entry of the heap
			heap[size] = null; // clean up to allow garbage collection
			--size;
			if (entry != v) {
				if (v.distance > entry.distance) {
					siftDown(entry.heapPosition, v);
				} else {
					siftUp(entry.heapPosition, v);
				}
			}
		}

		/**
		 * Changes the key of the given element from key to dist and restores the heap condition.
		 * @param entry must be a element in the heap.
		 */
		public void decreaseKey(HeapEntry entry, int dist) {
			// Only a sift toward the root is done, so dist must not exceed the entry's current
			// distance.
			entry.distance = dist;

			// perform a sift up to regain the queue property
			siftUp(entry.heapPosition, entry);
			return;
		}

		/**
		 * Determines the smallest element of this heap.
		 */
		public HeapEntry peek() {
			return heap[1];
		}

		/**
		 * Determines whether this heap is empty.
		 * @return <code>true</code> if this heap is empty.
		 */
		public boolean isEmpty() {
			return size == 0;
		}

		/**
		 * Returns the size of this heap. 
		 * @return the size of this heap.
		 */
		public int size2() {
			return size;
		}
	}

	/**
	 * A wrapper object used for the heap, above.
	 */
	static class HeapEntry {
		/**
		 * The distance variable is used in the following way: during the search,
		 * this variable stores the current distance estimate.
		 */
		int distance; 
		
		/** The node the distance is given for */
		Node node;
		
		/** The position in the heap */
		int heapPosition; // position in the heap
		
		/** The index of the node this distance is computed for */
		int nodeIndex; // the node's index

		/**
		 * Constructs a new HeapEntry with the given distances, a reference to its corresponding node, 
		 * its position in the heap array, and its index in the node ordering.
		 */
		HeapEntry(int distance, Node node, int heapPosition, int index) {
			this.distance = distance;
			this.node = node;
			this.heapPosition = heapPosition;
			this.nodeIndex = index;
		}
	}
	
	/**
	 * Computes a shortest path between source and target with respect to the given edge costs,
	 * using Dijkstra's algorithm with a 2-heap implementation.
	 * @param graph
	 *           The underlying graph.
	 * @param source
	 *           The source node.
	 * @param target
	 *           The target node.
	 * @param directionIsOutgoing
	 *           Unused; the search always follows outgoing edges.
	 * @param edgeCosts
	 *           The costs associated with the edges
	 * @param distance
	 *           The array in which to store the distance information. The index is the node's index.
	 * @param fromNode
	 *           The array in which to store the edge information. The index is the node's index.
	 */
	public void computeShortestPaths(Graph graph, Node source, Node target, boolean directionIsOutgoing, int[] edgeCosts, int[] distance, Edge[] fromNode) {		
		int curr;
		// make sure the heap is big enough
		int n = graph.nodeCount();
		// Heap entries are kept per node index and reused across searches, so this array must
		// cover every node index.
		while (heapEntries.length < n) {
			heapEntries = new HeapEntry[2 * heapEntries.length];
		}

		// initialize values
		for (int i = 0; i < n; i++) {
			fromNode[i] = null;
			distance[i] = Integer.MAX_VALUE;
		}
		// fromNode[source] stays null, so the oppNode != source test is what keeps the source from
		// being inserted again.
		curr = source.index();
		distance[curr] = 0;
		heap.clear();
		heapEntries[curr] = heap.insert(0, source, heapEntries[curr], curr);
		while (!heap.isEmpty()) {
			HeapEntry we = heap.peek();
			heap.remove(we);
			Node currNode = we.node;
			
			// if currNode is the target, we have found the shortest path from source to target
			if (currNode == target) {
				return;
			}
			int currDistance = distance[we.nodeIndex];
			Edge edge = currNode.firstOutEdge();
			for (; edge != null; edge = edge.nextOutEdge()) {
				Node oppNode = edge.target();
				int oppInx = oppNode.index();
				// currDistance is finite here because only reached nodes enter the heap. Costs are
				// assumed non-negative for the early stop at the target to be correct.
				int newDistance = currDistance + edgeCosts[edge.index()];
				// A null fromNode marks a node not seen yet; its entry is inserted fresh. Seen
				// nodes only get a decrease when strictly shorter.
				if (fromNode[oppInx] == null && oppNode != source) {
					// unmarked node encountered for the first time
					distance[oppInx] = newDistance;
					heapEntries[oppInx] = heap.insert(newDistance, oppNode, heapEntries[oppInx], oppInx);
					fromNode[oppInx] = edge;
				} else if (newDistance < distance[oppInx]) {
					// need to update distance
					distance[oppInx] = newDistance;
					heap.decreaseKey(heapEntries[oppInx], newDistance);
					fromNode[oppInx] = edge;
				}
			}
		}
	}
}
