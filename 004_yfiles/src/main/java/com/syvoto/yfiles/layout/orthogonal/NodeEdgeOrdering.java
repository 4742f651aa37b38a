package com.syvoto.yfiles.layout.orthogonal;

import com.syvoto.yfiles.algorithms.Edge;
import com.syvoto.yfiles.algorithms.EdgeList;
import com.syvoto.yfiles.algorithms.Graph;
import com.syvoto.yfiles.algorithms.IEdgeCursor;
import com.syvoto.yfiles.algorithms.INodeCursor;
import com.syvoto.yfiles.algorithms.INodeMap;
import com.syvoto.yfiles.algorithms.Node;
import com.syvoto.yfiles.algorithms.YList;

/**
 * Determines, for each node, the runs of outgoing edges that lie between edges of
 * different edge groups.
 * 
 * For each run the edges, the direction distance between its bounding edges and a
 * weight are collected. The list of runs of a node is stored in a given node map.
 */
class NodeEdgeOrdering {

	protected static final int UNSET = -1;
	protected static final int ZERO = 0;
	protected static final int ONE = 1;
	protected static final int TWO = 2;
	protected static final int THREE = 3;

	protected Graph graph;
	protected QuasiOrthogonalShape shape;
	protected UpwardInformation upwardInfo;

	/**
	 * Creates a new instance of this edge ordering algorithm.
	 */
	public NodeEdgeOrdering() {
	}

	/**
	 * Specifies the shape to compute an edge-ordering for
	 * @param shape the shape
	 */
	public void setShape(QuasiOrthogonalShape shape) {
		this.shape = shape;
		// The graph is taken from the shape here, so setShape must be called before
		// computeEdgeOrdering.
		this.graph = shape.getGraph();
	}

	/**
	 * Sets the upward information 
	 * @param info the upward information
	 */
	public void setUpwardInfo(UpwardInformation info) {
		this.upwardInfo = info;
	}

	/**
	 * Computes the edge runs of all nodes of the shape and writes them into the result
	 * @param edgeOrdering the result edge ordering
	 */
	public void computeEdgeOrdering(INodeMap edgeOrdering) {
		// let the shape handle all grouped edges that are not handled yet
		for (Edge edge : graph.getEdgeArray()) {
			// Groups are resolved before any run is collected, so the group labels read later are
			// settled.
			if (!shape.isGroupResolved(edge)) {
				if (shape.getEdgeGroup(edge) != null) {
					shape.resolveGroup(edge);
				}
			}
		}

		// determine the edge runs of each node
		for (INodeCursor nc = graph.getNodeCursor(); nc.ok(); nc.next()) {
			Node node = nc.node();

			// This flag is only written and never read afterwards.
			boolean hasUngroupedOutEdge = false;
			Edge currentEdge = null;

			// the upward edges are preferred as start edge
			Edge inEdge = upwardInfo.getInEdge(node);
			Edge outEdge = upwardInfo.getOutEdge(node);
			if (inEdge != null) {
				currentEdge = inEdge;
			} else if (outEdge != null) {
				currentEdge = outEdge;
			} else if (shape.hasGroupedEdges(node)) {
				// use the first grouped outgoing edge
				for (IEdgeCursor outEdges = node.getOutEdgeCursor(); outEdges.ok(); outEdges.next()) {
					Edge e = outEdges.edge();
					if (shape.getEdgeGroup(e) != null) {
						if (currentEdge == null) {
							currentEdge = outEdges.edge();
						}
					} else {
						hasUngroupedOutEdge = true;
					}
				}
			}

			// the edge runs of this node
			YList edgeList = new YList();

			// Nodes with no upward edge and no grouped out-edge get an empty run list rather than
			// no entry.
			if (currentEdge != null) {
				// get cursor for outgoing edges and advance to current edge
				IEdgeCursor outCursor = node.getOutEdgeCursor();
				advanceTo(outCursor, currentEdge);

				// collect the edges at which the runs start and end
				IEdgeCursor edges = collectEdgeRun(outCursor).edges();

				// the first run starts at the first collected edge
				Edge lastEdge = edges.edge();
				edges.next();

				// move the cursor back to the current edge
				advanceTo(outCursor, currentEdge);

				// for all runs
				while (edges.ok()) {
					Edge firstEdge = lastEdge;
					lastEdge = edges.edge();

					EdgeRunInfo degrees = new EdgeRunInfo();

					// collect the edges up to the end of this run
					degrees.addEdge(outCursor.edge());
					boolean runFinished = false;
					do {
						// If lastEdge is not reachable from the cursor, this loop never ends; the
						// collected edges guarantee it is.
						outCursor.cyclicNext();
						degrees.addEdge(outCursor.edge());
						runFinished = outCursor.edge() == lastEdge;
					} while (!runFinished);
					int distance = distanceBetween(firstEdge, lastEdge, currentEdge);
					degrees.addDistance(distance);

					// Weights: 5000 for nodes without grouped edges, 500 for a zero direction
					// distance, otherwise 0.
					if (!shape.hasGroupedEdges(node)) {
						degrees.addCost(Integer.valueOf(5000));
					} else if (distance == 0) {
						degrees.addCost(Integer.valueOf(500));
					} else {
						degrees.addCost(Integer.valueOf(0));
					}

					edgeList.add(degrees);
					edges.next();
				}
			}

			// store the list of runs for the specified node
			edgeOrdering.set(node, edgeList);
		}
	}

	/**
	 * Walks once around the cyclic order of the cursor's edges, starting at its current edge,
	 * and collects the edges at which runs of equally grouped edges start and end.
	 * The start edge is added again at the end.
	 *
	 * @param cursor the current edge cursor of the node this run is sought of
	 * @return an EdgeList of the edges.
	 */
	private EdgeList collectEdgeRun(IEdgeCursor cursor) {
		// initialize the run of edges that will be returned
		EdgeList r = new EdgeList();

		// initialize the run with the current edge and go to next one
		Edge first = cursor.edge();
		r.add(first);
		cursor.cyclicNext();

		// iterate cursor to get complete run
		Edge tmp = first;
		Edge last = first;
		// Stops after exactly one full cycle, when the cursor is back on the start edge.
		while (cursor.edge() != first) {
			Edge current = cursor.edge();
			String label = shape.getEdgeGroup(current);

			if (label != null) {
				// a grouped edge of another group than the current run starts a new run
				if (!label.equals(shape.getEdgeGroup(last))) {
					// close the previous run with its last grouped edge
					if (tmp != last) {
						// tmp is the last grouped edge of the run being closed; it is skipped when
						// the run held only its start edge.
						r.add(tmp);
					}

					// add current edge as beginning of new run
					r.add(current);
					last = current;
				}
				tmp = current;
			}
			// advance to next
			cursor.cyclicNext();
		}
		// close the last run
		if (tmp != last) {
			r.add(tmp);
		}
		// add first again to make final closing
		r.add(first);

		// return all
		return r;
	}

	/**
	 * Advances a given cursor cyclically to the specified edge.
	 * @param cursor the cursor
	 * @param edge the edge to set the cursor to
	 * @throws IllegalArgumentException if the cursor does not contain the edge
	 */
	private void advanceTo(IEdgeCursor cursor, Edge edge) {
		Edge first = cursor.edge();
		do {
			// The edge is checked before each advance, so an edge already under the cursor returns
			// at once without moving it.
			if (cursor.edge() == edge) {
				return;
			} else {
				cursor.cyclicNext();
			}
		} while (cursor.edge() != first);
		throw new IllegalArgumentException("edge is not in EdgeCursor");
	}

	/**
	 * Counts the direction steps from the last edge of a run to its first edge, minus one.
	 * Returns 3 instead of -1 if both directions are equal and the last edge is the given start edge.
	 */
	private int distanceBetween(Edge firstEdgeOfRun, Edge lastEdgeOfRun, Edge edgeWithUpwardType) {
		EdgeDirection dir2 = shape.getDirection(firstEdgeOfRun);
		EdgeDirection dir1 = shape.getDirection(lastEdgeOfRun);
		int distance = -1;
		// Counts next() steps from the last edge's direction to the first edge's; with four
		// directions the result is -1 to 2, e.g. one step gives 0.
		while (dir2 != dir1) {
			dir1 = dir1.next();
			distance++;
		}
		// Equal directions on the upward start edge stand for a full turn, so 3 is used instead of
		// -1.
		if (distance == -1 && lastEdgeOfRun == edgeWithUpwardType) {
			distance = 3;
		}
		return distance;
	}

}
