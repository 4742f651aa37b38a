package com.syvoto.yfiles.layout.orthogonal;

import com.syvoto.yfiles.algorithms.Comparators;
import com.syvoto.yfiles.algorithms.Edge;
import com.syvoto.yfiles.algorithms.EdgeList;
import com.syvoto.yfiles.algorithms.Graph;
import com.syvoto.yfiles.algorithms.ICursor;
import com.syvoto.yfiles.algorithms.IEdgeCursor;
import com.syvoto.yfiles.algorithms.IEdgeMap;
import com.syvoto.yfiles.algorithms.INodeCursor;
import com.syvoto.yfiles.algorithms.INodeMap;
import com.syvoto.yfiles.algorithms.INodePriorityQueue;
import com.syvoto.yfiles.algorithms.IPointCursor;
import com.syvoto.yfiles.algorithms.ListCell;
import com.syvoto.yfiles.algorithms.Maps;
import com.syvoto.yfiles.algorithms.Node;
import com.syvoto.yfiles.algorithms.NodeList;
import com.syvoto.yfiles.algorithms.NodePriorityQueue;
import com.syvoto.yfiles.algorithms.YList;
import com.syvoto.yfiles.algorithms.YPoint;
import com.syvoto.yfiles.layout.INodeLayout;
import com.syvoto.yfiles.layout.LayoutGraph;
import com.syvoto.yfiles.layout.LayoutGraphUtilities;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * Embeds the graph of a {@link PlanarInformation}. Flagged nodes and edges are hidden first and
 * inserted again afterwards; the existing drawing of the remaining graph is planarized along the
 * crossings of its edge paths.
 */
class OrthogonalEmbedder implements EmbedderSettings, Embedder {
	private boolean restoreBends = false;
	private PlanarInformation planarInformation;
	private IEdgeMap edgeFlags;
	private INodeMap nodeFlags;
	private long maximumDuration = Long.MAX_VALUE;

	public long getMaximumDuration() {
		return maximumDuration;
	}

	@Override
	public void setMaximumDuration(long maximumDuration) {
		this.maximumDuration = maximumDuration;
	}

	@Override
	public void setPlanarInformation(PlanarInformation planarInformation) {
		this.planarInformation = planarInformation;
	}

	/**
	 * Specifies an edge map marking the edges that are hidden before the embedding and inserted
	 * again afterwards.
	 *
	 * @param edgeFlags the flags; {@code true} means that the edge is hidden first.
	 */
	public void setEdgeFlags(final IEdgeMap edgeFlags) {
		this.edgeFlags = edgeFlags;
	}

	/**
	 * Specifies a node map marking the nodes that are hidden before the embedding and inserted
	 * again afterwards, prior to the flagged edges.
	 *
	 * @param nodeFlags the flags; {@code true} means that the node is hidden first.
	 */
	public void setNodeFlags(final INodeMap nodeFlags) {
		this.nodeFlags = nodeFlags;
	}

	public boolean getRestoreBends() {
		return this.restoreBends;
	}

	public void setRestoreBends(final boolean restoreBends) {
		this.restoreBends = restoreBends;
	}

	@Override
	public void embed() {
		if (planarInformation == null) {
			return;
		}
		long startTime = System.currentTimeMillis();

		LayoutGraph graph = (LayoutGraph) planarInformation.getGraph();
		NodeList nodesToEmbed = new NodeList();
		INodeMap n2ELMap = Maps.createHashedNodeMap();
		if (nodeFlags != null) {
			INodePriorityQueue priorityQueue = new NodePriorityQueue(graph);
			// Priority is the edge count minus the number of unflagged neighbors, so it never goes
			// negative and nodes with more unflagged neighbors are removed from the queue first.
			int maxDegree = graph.edgeCount();
			// flagged nodes with many unflagged neighbors get a low priority
			for (INodeCursor nc = graph.getNodeCursor(); nc.ok(); nc.next()) {
				Node node = nc.node();
				boolean blocked = nodeFlags.getBool(node);
				if (blocked) {
					int counter = 0;
					for (IEdgeCursor ec = node.getEdgeCursor(); ec.ok(); ec.next()) {
						Node opp = ec.edge().opposite(node);
						boolean oppBlocked = nodeFlags.getBool(opp);
						if (!oppBlocked) {
							++counter;
						}
					}
					priorityQueue.add(node, maxDegree - counter);
				}
			}

			while (!priorityQueue.isEmpty()) {
				// Every removal lowers the priority of each neighbor still queued by one, once per
				// shared edge; the removal order becomes the order in which the nodes are inserted
				// again.
				Node node = priorityQueue.removeMin();
				nodesToEmbed.add(node);
				for (IEdgeCursor ec = node.getEdgeCursor(); ec.ok(); ec.next()) {
					Node opp = ec.edge().opposite(node);
					if (priorityQueue.contains(opp)) {
						priorityQueue.decreasePriority(opp,
							priorityQueue.getPriority(opp) - 1);
					}
				}
			}

			// Nodes are hidden in reverse insertion order, so the node inserted first is hidden
			// last and its edges are recorded while its flagged neighbors are still visible.
			for (ListCell cell = nodesToEmbed.lastCell(); cell != null; cell = cell.pred()) {
				Node node = (Node) cell.getInfo();
				// The edge list is taken before the edges are hidden; it holds every edge still
				// visible at this node and is reinserted when the node returns.
				n2ELMap.set(node, new EdgeList(node.getEdgeCursor()));
				for (IEdgeCursor ec = node.getEdgeCursor(); ec.ok(); ec.next()) {
					Edge edge = ec.edge();
					// An edge between two flagged nodes was already hidden with the neighbor
					// processed before, so it is recorded only in that neighbor's list.
					if (graph.contains(edge)) {
						graph.hide(edge);
						if (edgeFlags != null) {
							// Edges hidden together with a node are flagged, so the loop below
							// treats them as flagged edges, and their paths are marked as inserted
							// at the end.
							edgeFlags.setBool(edge, true);
						}
					}
				}
				// hide the node itself
				graph.hide(node);
			}
		}

		EdgeList edgeList = new EdgeList();
		if (edgeFlags != null) {
			for (IEdgeCursor ec = graph.getEdgeCursor(); ec.ok(); ec.next()) {
				Edge edge = ec.edge();
				if (edgeFlags.getBool(edge)) {
					// Skips edges that were already hidden together with a flagged node; those are
					// inserted again through the node's edge list.
					if (graph.contains(edge)) {
						graph.hide(edge);
						edgeList.add(edge);
					}
				}
			}
		}

		int visibleEdgeCount = graph.edgeCount();
		if (visibleEdgeCount > 0) {
			// Edges that planarizeEdges cannot keep are appended to edgeList and inserted again
			// with the other hidden edges.
			planarizeEdges(graph, edgeList);
		}

		// The count is read again because planarizeEdges may have hidden further edges, and when
		// none is left the combinatorial branch below is taken.
		if (graph.edgeCount() > 0) {
			InsertionCostCalculator insCostCalc = new InsertionCostCalculator(planarInformation);
			long iterationTime = System.currentTimeMillis();
			// The cost calculator gets only the time left of the total budget after hiding and
			// planarizing.
			insCostCalc.setMaximumDuration(maximumDuration - (iterationTime - startTime));

			// insert each hidden node into the face with the lowest insertion costs
			for (INodeCursor nc1 = nodesToEmbed.nodes(); nc1.ok(); nc1.next()) {
				Node node1 = nc1.node();
				graph.unhide(node1);

				EdgeList edgeList1 = (EdgeList) n2ELMap.get(node1);
				// A node without edges is unhidden but not placed into any face.
				boolean isEmpty = edgeList1.isEmpty();
				if (!isEmpty) {
					Edge f_em = null;
					int bestCosts = Integer.MAX_VALUE;
					// The faces are copied into a list because every trial bridge and unsplit
					// below changes the face set of planarInformation.
					ICursor fc1 = new YList(planarInformation.faces()).cursor();
					for (; fc1.ok(); fc1.next()) {
						Face f = (Face) fc1.current();
						Edge aux = null;
						for (IEdgeCursor ec1 = f.edges(); ec1.ok(); ec1.next()) {
							Edge edge1 = ec1.edge();
							// A face is a candidate only if one of its edges ends in a real
							// vertex; the temporary edge is attached at that vertex.
							if (planarInformation.isVertex(edge1.target())) {
								aux = edge1;
								break;
							}
						}
						if (aux != null) {
							// A temporary edge from the vertex to the node puts the node into this
							// face, so the insertion costs of its edges can be measured there.
							Edge aux2 = graph.createEdge(aux.target(), node1);
							planarInformation.bridgeFace(aux2, aux, null);
							int tempCosts = insCostCalc.calcInsertionCosts(edgeList1);
							// On equal costs the outer face wins, so an earlier inner face with
							// the same cost is replaced.
							if (tempCosts < bestCosts
									|| (tempCosts == bestCosts && planarInformation.faceOf(aux2) == planarInformation.getOuterFace())) {
								bestCosts = tempCosts;
								f_em = aux;
							}
							// Unsplitting hides the trial edge and its reverse, so both are
							// unhidden before they are removed from the graph.
							planarInformation.unsplitFace(aux2);
							graph.unhide(aux2);
							graph.removeEdge(aux2);
							graph.unhide(planarInformation.getReverse(aux2));
							graph.removeEdge(planarInformation.getReverse(aux2));
						}
					}
					// At least one face must have had a vertex edge, otherwise f_em is still null
					// here.
					Edge outEdge = graph.createEdge(f_em.target(), node1);
					planarInformation.bridgeFace(outEdge, f_em, null);
					// The node's edges are inserted while the helper edge still holds it inside
					// the chosen face; the helper is removed only afterwards.
					insCostCalc.insertEdges(edgeList1);
					planarInformation.unsplitFace(outEdge);

					graph.unhide(outEdge);
					graph.removeEdge(outEdge);
					graph.unhide(planarInformation.getReverse(outEdge));
					graph.removeEdge(planarInformation.getReverse(outEdge));
				}
			}

			// re-insert the removed edges
			insCostCalc.insertEdges(edgeList);
		} else {
			CombinatorialEmbedder addOnEmbedder = new CombinatorialEmbedder();
			addOnEmbedder.setMaximumDuration(maximumDuration);
			// Without any visible edge there is no drawing to keep, so all hidden edges and nodes
			// are unhidden and the combinatorial embedder embeds the whole graph.
			for (IEdgeCursor ec = edgeList.edges(); ec.ok(); ec.next()) {
				Edge edge = ec.edge();
				graph.unhide(edge);
			}
			for (INodeCursor nc2 = nodesToEmbed.nodes(); nc2.ok(); nc2.next()) {
				Node node = nc2.node();
				graph.unhide(node);
				EdgeList edgeList1 = (EdgeList) n2ELMap.get(node);
				for (IEdgeCursor ec1 = edgeList1.edges(); ec1.ok(); ec1.next()) {
					Edge edge = ec1.edge();
					// An edge shared by two flagged nodes appears in both edge lists and must be
					// unhidden only once.
					if (!graph.contains(edge)) {
						graph.unhide(edge);
					}
				}
			}
			addOnEmbedder.setPlanarInformation(planarInformation);
			addOnEmbedder.embed();
		}

		// if the outer face is not set correctly, use the face of an arbitrary edge
		if (!planarInformation.isOuterFaceSetCorrectly()) {
			// Reads the first edge of the graph, so the graph must contain at least one edge at
			// this point.
			planarInformation.setOuterFace(planarInformation.faceOf(graph.getEdgeCursor().edge()));
		}

		planarInformation.calcOrdering();

		// mark the paths of the hidden edges as inserted paths
		if (edgeFlags != null) {
			for (IEdgeCursor ec = edgeList.edges(); ec.ok(); ec.next()) {
				Edge e = ec.edge();
				// Marks each edge of the current path and its reverse, so both directions of an
				// inserted route count as inserted.
				for (IEdgeCursor ec1 = planarInformation.getCurrentPath(e); ec1.ok(); ec1.next()) {
					Edge pathEdge = ec1.edge();
					edgeFlags.setBool(pathEdge, true);
					edgeFlags.setBool(planarInformation.getReverse(pathEdge), true);
				}
			}
		}

		// mark paths of the hidden nodes as inserted paths
		if (edgeFlags != null) {
			for (INodeCursor nc1 = nodesToEmbed.nodes(); nc1.ok(); nc1.next()) {
				Node n = nc1.node();
				EdgeList eL = (EdgeList) n2ELMap.get(n);
				for (IEdgeCursor ec = eL.edges(); ec.ok(); ec.next()) {
					Edge e = ec.edge();
					for (IEdgeCursor ec1 = planarInformation.getCurrentPath(e); ec1.ok(); ec1.next()) {
						Edge pathEdge = ec1.edge();
						edgeFlags.setBool(pathEdge, true);
						edgeFlags.setBool(planarInformation.getReverse(pathEdge), true);
					}
				}
			}
		}
	}

	/**
	 * Checks whether an end point of the edge lies on the border of its node.
	 *
	 * @param edge             the edge to check.
	 * @param sourceOrTarget   true if the source end should be checked, false if the target end
	 *                         should be checked.
	 * @param graph            the layout graph
	 * @return true if the end point lies on a border line of the node.
	 */
	private static boolean isEndpointOnBorder(
			Edge edge, boolean sourceOrTarget, LayoutGraph graph) {
		INodeLayout nodeLayout =
			sourceOrTarget ? graph.getNodeLayout(edge.source()) : graph.getNodeLayout(edge.target());
		YPoint edgeEndPointAbs =
				sourceOrTarget ? graph.getSourcePointAbs(edge) : graph.getTargetPointAbs(edge);
		// Exact double comparison: an end point counts as on the border only if it equals a border
		// coordinate exactly, which clipEdgesOnBounds is relied on to produce.
		return edgeEndPointAbs.getY() == nodeLayout.getY() || edgeEndPointAbs.getX() == nodeLayout.getX() ||
			edgeEndPointAbs.getX() == nodeLayout.getX() + nodeLayout.getWidth() ||
			edgeEndPointAbs.getY() == nodeLayout.getY() + nodeLayout.getHeight();
	}

	/**
	 * Planarizes the current drawing: node centers and bends are put on grid points, the crossings
	 * of the edge paths become crossing nodes and the resulting embedding is transferred to the graph.
	 * @param graph The graph to planarize.
	 * @param internallyHiddenEdges Collects the edges that could not be kept in the planarization.
	 */
	private void planarizeEdges(LayoutGraph graph, EdgeList internallyHiddenEdges) {
		// clip all edges at the borders of their nodes
		LayoutGraphUtilities.clipEdgesOnBounds(graph);

		GeometryFactory fgf = GeometryFactoryProvider.getFactory();
		INodeMap points = graph.createNodeMap();
		INodeMap rectangles = graph.createNodeMap();
		IEdgeMap edge2Segments = graph.createEdgeMap();

		// put the node centers into the raster
		HashMap center2nodes = new HashMap();
		for (INodeCursor nc = graph.getNodeCursor(); nc.ok(); nc.next()) {
			Node n = nc.node();
			double x = graph.getCenterX(n);
			double y = graph.getCenterY(n);
			// Nodes whose centers fall on the same grid point are collected together, because only
			// one of them can stand for that point in the planar graph.
			GridPoint point = toGridPointAt(x, y, fgf);
			points.set(n, point);
			ArrayList nodesOnPoint = (ArrayList) center2nodes.get(point);
			if (nodesOnPoint == null) {
				nodesOnPoint = new ArrayList();
				center2nodes.put(point, nodesOnPoint);
			}
			nodesOnPoint.add(n);
		}

		// store the corners of the enlarged node rectangles as raster points
		final double distance = 1.0;
		for (INodeCursor nc = graph.getNodeCursor(); nc.ok(); nc.next()) {
			Node n = nc.node();
			double layoutX = Math.floor(graph.getX(n));
			double layoutY = Math.floor(graph.getY(n));
			double layoutWidth = Math.floor(graph.getWidth(n));
			double layoutHeight = Math.floor(graph.getHeight(n));
			// Only used when restoring bends; bends inside this rectangle are merged back into the
			// node's edge end points.
			rectangles.set(n, new GridPoint[]{
				toGridPointAt(layoutX - distance, layoutY - distance, fgf),
				toGridPointAt(layoutX + layoutWidth + 2 * distance, layoutY - distance, fgf),
				toGridPointAt(layoutX + layoutWidth + 2 * distance, layoutY + layoutHeight + 2 * distance, fgf),
				toGridPointAt(layoutX - distance, layoutY + layoutHeight + 2 * distance, fgf)});
		}

		// keep only one node at each raster point, the others are hidden
		INodeMap nodesToRemove = graph.createNodeMap();
		HashMap pointRepresentatives = new HashMap(center2nodes.size());
		for (Iterator it = center2nodes.keySet().iterator(); it.hasNext(); ) {
			Object point = it.next();
			ArrayList nodesOnPoint = (ArrayList) center2nodes.get(point);
			// The first node at each point stays; every further node is hidden together with all
			// its edges.
			for (int i = 1; i < nodesOnPoint.size(); ++i) {
				nodesToRemove.setBool((Node) nodesOnPoint.get(i), true);
			}
			pointRepresentatives.put(point, nodesOnPoint.get(0));
		}
		// From here on center2nodes maps each grid point to a single representative node instead
		// of a list.
		center2nodes = pointRepresentatives;

		// hide all edges at hidden nodes and all edges that do not end on the border of their nodes
		for (IEdgeCursor ec = graph.getEdgeCursor(); ec.ok(); ec.next()) {
			Edge edge = ec.edge();
			// An edge touching a hidden node, or with an end point off its node border, cannot be
			// part of the planarization and is hidden and reported.
			if (nodesToRemove.getBool(edge.source()) || nodesToRemove.getBool(edge.target())
					|| !isEndpointOnBorder(edge, true, graph) || !isEndpointOnBorder(edge, false, graph)) {
				internallyHiddenEdges.add(edge);
				graph.hide(edge);
			}
		}

		NodeList nodeList = new NodeList();
		for (INodeCursor nc = graph.getNodeCursor(); nc.ok(); nc.next()) {
			Node n = nc.node();
			if (nodesToRemove.getBool(n)) {
				nodeList.add(n);
				graph.hide(n);
			}
		}

		graph.disposeNodeMap(nodesToRemove);

		// spread the edges on the borders of the nodes
		EdgeSpreader edgeSpreader = new EdgeSpreader(graph, fgf, 1.0);
		edgeSpreader.spreadAllNodes();
		edgeSpreader.spreadEdgeGroups();

		YList segmentList = new YList();
		Map segment2Edge = new HashMap();

		// collect the path's line segments
		for (IEdgeCursor ec = graph.getEdgeCursor(); ec.ok(); ec.next()) {
			Edge e = ec.edge();
			ArrayList path = new ArrayList();

			// assemble the path from the node centers and the raster points of the path
			GridPoint loc = (GridPoint) points.get(e.source());
			// Each path starts at the source center and ends at the target center, not at the
			// clipped end points, so all edges of a node meet at one grid point.
			GridPoint targetLoc = (GridPoint) points.get(e.target());
			path.add(loc);
			GridPoint bend;
			for (IPointCursor pc = graph.getPath(e).points(); pc.ok(); pc.next()) {
				YPoint bendCoords = pc.point();
				bend = toGridPointAt(bendCoords.getX(), bendCoords.getY(), fgf);
				// Consecutive equal grid points are dropped, so no segment has zero length.
				if (!bend.equals(loc)) {
					path.add(bend);
				}
				loc = bend;
			}
			if (!targetLoc.equals(loc)) {
				path.add(targetLoc);
			}

			// If source and target centers share a grid point and there are no bends, the path has
			// one point and the edge gets no segments.
			ArrayList edgeSegments = new ArrayList(path.size() - 1);
			for (int i = 1; i < path.size(); ++i) {
				GridSegment sgm = fgf.createSegment((GridPoint) path.get(i - 1), (GridPoint) path.get(i));
				segmentList.add(sgm);
				edgeSegments.add(sgm);
				// Segments are keyed by identity, since equal segments of different edges must
				// still map to their own edge.
				segment2Edge.put(IdentityKey.of(sgm), e);
			}
			edge2Segments.set(e, edgeSegments);
		}

		Graph g_Planar = new Graph();
		SimplePlanarInformation pi_Planar = new SimplePlanarInformation(g_Planar);

		// find the edge crossings in the graph
		INodeMap np2nMap = g_Planar.createNodeMap();
		IEdgeMap ep2eMap = g_Planar.createEdgeMap();
		SweepLineSegmentIntersection sLSI = new SweepLineSegmentIntersection();
		// Builds the planar graph: one node per segment end or crossing point, with a pair of
		// reverse edges for each piece of a segment.
		sLSI.calcIntersections(fgf, segmentList, pi_Planar, np2nMap, ep2eMap);

		IEdgeMap e2eMap = g_Planar.createEdgeMap();
		INodeMap crossingMap = g_Planar.createNodeMap();

		for (IEdgeCursor ec = g_Planar.getEdgeCursor(); ec.ok(); ec.next()) {
			Edge edge = ec.edge();
			Object sgmStart = ep2eMap.get(edge);
			Edge processedEdge = (Edge) segment2Edge.get(IdentityKey.of(sgmStart));

			e2eMap.set(edge, processedEdge);
			// Both directions of a planar edge map to the same original edge.
			e2eMap.set(pi_Planar.getReverse(edge), processedEdge);
		}

		IEdgeMap flaggedEdges = graph.createEdgeMap();

		IEdgeMap jts2CheckMap = g_Planar.createEdgeMap();

		for (INodeCursor nc = g_Planar.getNodeCursor(); nc.ok(); nc.next()) {
			Node pointNode = nc.node();

			// store the position of each out edge in the cyclic order
			int position = 0;
			for (IEdgeCursor ec = pointNode.getOutEdgeCursor((Edge) null); ec.ok(); ec.next()) {
				// Records each out edge's position in the cyclic order at its point; the original
				// out edges are later sorted by these values.
				jts2CheckMap.setInt(ec.edge(), position++);
			}

			// the node whose center lies on this point, if any
			Object pnt = np2nMap.get(pointNode);
			Node bendNode = (Node) center2nodes.get(pnt);
			if (bendNode == null) {
				// a point without node must be a proper bend or crossing of the paths
				boolean isValidJunction = true;
				Edge[] outEdges = new Edge[pointNode.outDegree()];
				Edge[] inEdges = new Edge[pointNode.inDegree()];

				int cnt = 0;
				IEdgeCursor ec;
				for (ec = pointNode.getOutEdgeCursor((Edge) null); ec.ok(); ec.next()) {
					outEdges[cnt++] = ec.edge();
				}
				cnt = 0;
				for (ec = pointNode.getInEdgeCursor((Edge) null); ec.ok(); ec.next()) {
					inEdges[cnt++] = ec.edge();
				}
				if (pointNode.outDegree() == 2 && pointNode.inDegree() == 2) {
					isValidJunction = e2eMap.get(outEdges[0]) == e2eMap.get(outEdges[1])
							&& e2eMap.get(inEdges[0]) == e2eMap.get(inEdges[1]);
				} else if (pointNode.outDegree() == 4 && pointNode.inDegree() == 4) {
					isValidJunction = e2eMap.get(outEdges[0]) == e2eMap.get(outEdges[2])
							&& e2eMap.get(outEdges[1]) == e2eMap.get(outEdges[3])
							&& e2eMap.get(outEdges[0]) != e2eMap.get(outEdges[1]);
				} else {
					isValidJunction = false;
				}

				if (!isValidJunction) {
					for (ec = pointNode.getOutEdgeCursor((Edge) null); ec.ok(); ec.next()) {
						flaggedEdges.setBool((Edge) e2eMap.get(ec.edge()), true);
					}
				}
			} else {
				// flag edges that pass a node center without starting or ending there
				for (IEdgeCursor ec = pointNode.getOutEdgeCursor((Edge) null); ec.ok(); ec.next()) {
					// A node center counts as a vertex point, so the removal loop below never
					// removes it.
					crossingMap.set(pointNode, bendNode);
					Edge edge = ec.edge();

					Object segStart = ep2eMap.get(edge);
					Edge processedEdge = (Edge) e2eMap.get(edge);
					ArrayList edgeSegments = (ArrayList) edge2Segments.get(processedEdge);
					Object nodeSegment1 = edgeSegments.get(0);
					Object nodeSegment2 = edgeSegments.get(edgeSegments.size() - 1);

					// An edge may meet a node center only with its first segment at its source or
					// its last segment at its target; passing through it flags the edge.
					boolean hasAtStart = processedEdge.source() == bendNode && segStart == nodeSegment1;
					boolean hasAtEnd = processedEdge.target() == bendNode && segStart == nodeSegment2;
					if (!hasAtStart && !hasAtEnd) {
						flaggedEdges.setBool(processedEdge, true);
					}
				}
			}
		}

		// remove points without node that are no longer bends or crossings, until nothing changes
		boolean changed = true;
		while (changed) {
			changed = false;
			for (INodeCursor nc = g_Planar.getNodeCursor(); nc.ok(); nc.next()) {
				Node pointNode = nc.node();
				if (crossingMap.get(pointNode) == null) {
					int remainingEdges = 0;
					for (IEdgeCursor ec = pointNode.getOutEdgeCursor((Edge) null); ec.ok(); ec.next()) {
						if (!flaggedEdges.getBool((Edge) e2eMap.get(ec.edge()))) {
							remainingEdges++;
						}
					}
					if (remainingEdges != 4 && remainingEdges != 2) {
						for (IEdgeCursor ec = pointNode.getOutEdgeCursor((Edge) null); ec.ok(); ec.next()) {
							flaggedEdges.setBool((Edge) e2eMap.get(ec.edge()), true);
						}
						g_Planar.removeNode(pointNode);
						changed = true;
					}
				}
			}
		}

		for (IEdgeCursor ec = g_Planar.getEdgeCursor(); ec.ok(); ec.next()) {
			Edge edge = ec.edge();
			// All pieces of a flagged original edge are removed, so an edge is either kept
			// completely or hidden completely.
			if (flaggedEdges.getBool(e2eMap.get(edge))) {
				g_Planar.removeEdge(edge);
			}
		}

		// create a bend or crossing node for each remaining point without node
		for (INodeCursor nc = g_Planar.getNodeCursor(); nc.ok(); nc.next()) {
			Node pointNode = nc.node();
			if (crossingMap.get(pointNode) == null) {
				Node bendNode = graph.createNode();
				// Bend and crossing nodes have zero size and sit on the grid point of their planar
				// node.
				graph.setSize(bendNode, 0.0, 0.0);
				points.set(bendNode, np2nMap.get(pointNode));
				graph.setCenter(bendNode, fgf.toYPoint((GridPoint) np2nMap.get(pointNode)));

				crossingMap.set(pointNode, bendNode);

				// Four out edges make a crossing, two make a bend.
				if (pointNode.outDegree() == 4) {
					planarInformation.markAsCrossing(bendNode);
				} else if (pointNode.outDegree() == 2) {
					planarInformation.markAsBend(bendNode);
				}
			}
		}

		pi_Planar.calcFaces();

		// calculate the outer face
		for (IFaceCursor fc = pi_Planar.faces(); fc.ok(); fc.next()) {
			Face face = fc.getFace();
			YList faceCoords = new YList();
			for (IEdgeCursor ec = face.edges(); ec.ok(); ec.next()) {
				faceCoords.add(np2nMap.get(ec.edge().source()));
			}
			PolygonOrientation po = new PolygonOrientation(
				(GridPoint[]) faceCoords.toArray(new GridPoint[0]), true, fgf);
			if (po.getOrientation() == 0) {
				pi_Planar.setOuterFace(face);
				break;
			}
		}
		if (pi_Planar.getOuterFace() == null && pi_Planar.faceCount() > 0) {
			pi_Planar.setOuterFace(pi_Planar.faces().getFace());
		}

		for (IEdgeCursor ec = graph.getEdgeCursor(); ec.ok(); ec.next()) {
			Edge edge = ec.edge();
			// Edges flagged during planarization are hidden here and reinserted later with the
			// other hidden edges.
			if (flaggedEdges.getBool(edge)) {
				internallyHiddenEdges.add(edge);
				graph.hide(edge);
			}
		}
		graph.disposeEdgeMap(flaggedEdges);
		IEdgeMap edge2PlanarEdge = graph.createEdgeMap();

		IEdgeMap edge2Path = graph.createEdgeMap();
		IEdgeMap edge2toJTSEdgeMap = g_Planar.createEdgeMap();

		// transfer the edges of the planar graph to the graph
		for (IEdgeCursor ic = g_Planar.getEdgeCursor(); ic.ok(); ic.next()) {
			Edge jtsEdge = ic.edge();
			Node jTSSrcNode = (Node) crossingMap.get(jtsEdge.source());
			Node jTSTgtNode = (Node) crossingMap.get(jtsEdge.target());
			boolean isJTSEdgeOnFace = pi_Planar.isInsertedEdge(jtsEdge);
			if (!isJTSEdgeOnFace) {
				Edge origEdge;
				if (planarInformation.isVertex(jTSSrcNode) && planarInformation.isVertex(jTSTgtNode)) {
					origEdge = (Edge) e2eMap.get(jtsEdge);
				} else {
					origEdge = graph.createEdge(jTSSrcNode, jTSTgtNode);
				}
				edge2PlanarEdge.set(origEdge, jtsEdge);
				edge2toJTSEdgeMap.set(jtsEdge, origEdge);
				edge2Path.setInt(origEdge, jts2CheckMap.getInt(jtsEdge));
			}
		}

		// inserted edges are created last, since they refer to their reverse edges
		Edge jtsEdge;
		// This second pass depends on the first: setReverse looks up the reverse edge already
		// created there.
		for (IEdgeCursor ic = g_Planar.getEdgeCursor(); ic.ok(); ic.next()) {
			jtsEdge = ic.edge();
			Node jTSSrcNode = (Node) crossingMap.get(jtsEdge.source());
			Node jTSTgtNode = (Node) crossingMap.get(jtsEdge.target());
			boolean isJTSEdgeOnFace = pi_Planar.isInsertedEdge(jtsEdge);
			if (isJTSEdgeOnFace) {
				Edge jtsReverse = graph.createEdge(jTSSrcNode, jTSTgtNode);
				planarInformation.markAsInsertedEdge(jtsReverse);
				planarInformation.setReverse(jtsReverse, (Edge) edge2toJTSEdgeMap.get(pi_Planar.getReverse(jtsEdge)));
				edge2PlanarEdge.set(jtsReverse, jtsEdge);
				edge2toJTSEdgeMap.set(jtsEdge, jtsReverse);
				edge2Path.setInt(jtsReverse, jts2CheckMap.getInt(jtsEdge));
			}
		}

		EdgeList inEdgeList = new EdgeList();
		for (IEdgeCursor ic = graph.getEdgeCursor(); ic.ok(); ic.next()) {
			jtsEdge = ic.edge();
			// Edges of the graph without a planar counterpart, such as original edges now split
			// into pieces, are hidden so that only the planarized pieces remain.
			if (edge2PlanarEdge.get(jtsEdge) == null) {
				inEdgeList.add(jtsEdge);
				graph.hide(jtsEdge);
			}
		}

		// report the paths of the original edges through the new bend and crossing nodes
		for (INodeCursor nc = graph.getNodeCursor(); nc.ok(); nc.next()) {
			Node jtsNode = nc.node();
			if (planarInformation.isVertex(jtsNode)) {
				for (IEdgeCursor ic = jtsNode.getOutEdgeCursor((Edge) null); ic.ok(); ic.next()) {
					Edge jtsCurr = ic.edge();
					// Starts a walk only at pieces leaving a vertex towards a bend or crossing
					// node; pieces ending at a vertex need no subdivision event.
					if (!planarInformation.isInsertedEdge(jtsCurr) && !planarInformation.isVertex(jtsCurr.target())) {
						EdgeList path = new EdgeList();
						Edge origEdge = (Edge) e2eMap.get(edge2PlanarEdge.get(jtsCurr));

						// traverse up to the next vertex
						while (!planarInformation.isVertex(jtsCurr.target())) {
							Node pathNode = jtsCurr.target();
							path.add(jtsCurr);
							// At a crossing the walk goes on with the out edge that belongs to the
							// same original edge; the loop stops at the first match.
							for (IEdgeCursor ic2 = pathNode.getOutEdgeCursor((Edge) null); ic2.ok(); ic2.next()) {
								jtsCurr = ic2.edge();
								if (e2eMap.get(edge2PlanarEdge.get(jtsCurr)) == origEdge) {
									break;
								}
							}
						}
						path.add(jtsCurr);
						// The split is reported with the pieces in order from the source vertex to
						// the next vertex.
						planarInformation.fireSubdivisionEvent(origEdge, path.toEdgeArray());
						planarInformation.updateEdgeRecoveryInfo(origEdge, path, EdgeRecoveryType.SPLIT);
					}
				}
			}
		}

		// sort the out edges according to their position in the embedding
		EdgeOrderComparator cmp = new EdgeOrderComparator(edge2Path);
		for (INodeCursor nc = graph.getNodeCursor(); nc.ok(); nc.next()) {
			nc.node().sortOutEdges(cmp);
		}

		// transfer the outer face
		if (pi_Planar.getOuterFace() != null) {
			planarInformation.calcFaces();
			Edge edge = pi_Planar.getOuterFace().edges().edge();
			// The outer face is transferred through the first edge of the planar outer face after
			// the faces of planarInformation are computed.
			planarInformation.setOuterFace(planarInformation.faceOf((Edge) edge2toJTSEdgeMap.get(edge)));
		}

		if (restoreBends) {
			// remove the bends inside the enlarged node rectangles and keep their locations as end points
			for (INodeCursor nc = graph.getNodeCursor(); nc.ok(); nc.next()) {
				Node n = nc.node();

				if (planarInformation.isVertex(n)) {
					// The out edges are copied first because unsubdivideEdge changes the edges of
					// the node while they are walked.
					for (IEdgeCursor ec2 = new EdgeList(n.getOutEdgeCursor((Edge) null)).edges();
							ec2.ok(); ec2.next()) {
						Edge edge = ec2.edge();

						YPoint newSourcePoint = null;
						YPoint newTargetPoint = null;

						GridPoint[] quad = (GridPoint[]) rectangles.get(n);

						// Bends are merged from the vertex outwards as long as they lie inside the
						// enlarged rectangle; the first bend outside stops the walk.
						while (planarInformation.isBend(edge.target())) {
							Node m = edge.target();
							GridPoint loc = (GridPoint) points.get(m);
							if (!fgf.isInside(quad, loc)) {
								break;
							}
							// The target point is taken from the edge leaving the bend, so after
							// merging, the new edge keeps the drawing of that continuation.
							newTargetPoint = graph.getSourcePointAbs(
								edge == m.firstInEdge() ? m.lastInEdge() : m.firstInEdge());
							edge = planarInformation.unsubdivideEdge(m);
							// Merging may return the edge in the opposite direction, so the
							// reverse is used to keep the vertex as source.
							if (edge.source() != n) {
								edge = planarInformation.getReverse(edge);
							}
							newSourcePoint = fgf.toYPoint(loc);
						}
						if (newSourcePoint != null) {
							graph.setSourcePointAbs(edge, newSourcePoint);
							// Every end point is set on the edge and mirrored on its reverse, so
							// both directions keep the same geometry.
							graph.setTargetPointAbs(planarInformation.getReverse(edge), newSourcePoint);
						}
						if (newTargetPoint != null) {
							graph.setTargetPointAbs(edge, newTargetPoint);
							graph.setSourcePointAbs(planarInformation.getReverse(edge), newTargetPoint);
						}
					}
				}
			}
		} else {
			for (INodeCursor nc = graph.getNodeCursor(); nc.ok(); nc.next()) {
				Node m = nc.node();

				if (planarInformation.isBend(m)) {
					// Without bend restoration every bend node is merged away, and only crossing
					// nodes remain.
					planarInformation.unsubdivideEdge(m);
				}
			}
		}

		g_Planar.disposeNodeMap(np2nMap);
		g_Planar.disposeNodeMap(crossingMap);
		g_Planar.disposeEdgeMap(ep2eMap);
		g_Planar.disposeEdgeMap(e2eMap);
		g_Planar.disposeEdgeMap(jts2CheckMap);
		g_Planar.disposeEdgeMap(edge2toJTSEdgeMap);
		graph.disposeNodeMap(points);
		graph.disposeNodeMap(rectangles);

		for (INodeCursor nc = nodeList.nodes(); nc.ok(); nc.next()) {
			graph.unhide(nc.node());
		}

		// The hidden edges are unhidden before the edge maps are disposed and hidden again
		// afterwards, presumably so that disposing covers all edges.
		for (IEdgeCursor ec = internallyHiddenEdges.edges(); ec.ok(); ec.next()) {
			graph.unhide(ec.edge());
		}

		graph.disposeEdgeMap(edge2Segments);
		graph.disposeEdgeMap(edge2Path);
		graph.disposeEdgeMap(edge2PlanarEdge);

		for (IEdgeCursor ec = internallyHiddenEdges.edges(); ec.ok(); ec.next()) {
			graph.hide(ec.edge());
		}

		pi_Planar.dispose();
	}

	/**
	 * Compares edges by the int values stored for them in an edge map.
	 */
	static class EdgeOrderComparator implements Comparator<Object> {
		private IEdgeMap edgeValues;

		EdgeOrderComparator(IEdgeMap edgeValues) {
			this.edgeValues = edgeValues;
		}

		@Override
		public int compare(Object e1, Object e2) {
			int v1 = edgeValues.getInt(e1);
			int v2 = edgeValues.getInt(e2);
			// Out edges are ordered by the position that their planar counterpart had in the
			// cyclic order of its point.
			return Comparators.compare(v1, v2);
		}
	}

	@Override
	public void dispose() {
		// Recovery must run before planarInformation is disposed, since it reads the recorded
		// recovery information.
		planarInformation.doEdgeRecovery();
		planarInformation.dispose();
	}

	/**
	 * Creates the first segment of the given path and stores it either in the "paired" map or in
	 * the "lonely" map, keyed by the path's first point.
	 * @param points   The path's points.
	 * @param geometryFactory  The geometry factory used for segment creation.
	 * @param pairedSegments Segment lists for paths whose first three points pass the factory's turn test.
	 * @param lonelySegments Segment lists for all other paths.
	 * @param visited  Collects the first points of all paths.
	 * @param order Collects the first points in the order they were visited first.
	 * @return The created segment, or {@code null} if the path has exactly two points.
	 */
	private static Object collectSegments(
			YPoint[] points, GeometryFactory geometryFactory,
			Map<Object, Object> pairedSegments, Map<Object, Object> lonelySegments,
			Set<Object> visited, ArrayList order) {
		// Paths with two points have no segment; a path has at least two points, so only lengths
		// of three or more go on.
		if (points.length == 2) {
			return null;
		}
		GridPoint first = toGridPoint(points[0], geometryFactory);
		GridPoint second = toGridPoint(points[1], geometryFactory);
		GridSegment endSegment = geometryFactory.createSegment(first, second);
		boolean paired = false;
		if (points.length > 2) {
			GridPoint third = toGridPoint(points[2], geometryFactory);
			paired = geometryFactory.isLeftTurn(first, second, third);
		}
		ArrayList path = paired ? (ArrayList) pairedSegments.get(first) : (ArrayList) lonelySegments.get(first);
		if (path == null) {
			path = new ArrayList();
			path.add(endSegment);
			if (paired) {
				pairedSegments.put(first, path);
			} else {
				lonelySegments.put(first, path);
			}
			// A point already visited from the other map is not added to the order a second time.
			if (!visited.add(first)) {
				return endSegment;
			}
			order.add(first);
		} else if (geometryFactory.isCollinear(((GridSegment) path.get(0)).getEnd(), first, second)) {
			path.add(endSegment);
		}
		return endSegment;
	}

	private static GridPoint toGridPoint(YPoint point, GeometryFactory geometryFactory) {
		return toGridPointAt(point.getX(), point.getY(), geometryFactory);
	}

	private static GridPoint toGridPointAt(double x, double y, GeometryFactory geometryFactory) {
		return geometryFactory.createPoint(x, y);
	}

	/**
	 * Map key that compares the wrapped object by identity.
	 */
	private static class IdentityKey {
		private final Object target;

		private IdentityKey(Object target) {
			this.target = target;
		}

		public static final IdentityKey of(Object target) {
			return new IdentityKey(target);
		}

		@Override
		public boolean equals(Object o) {
			if (this == o) {
				return true;
			}
			if (o == null || getClass() != o.getClass()) {
				return false;
			}
			IdentityKey that = (IdentityKey) o;
			if (target != that.target) {
				return false;
			}
			return true;
		}

		@Override
		public int hashCode() {
			// The hash comes from the target's own hashCode while equality is by identity, which
			// stays consistent because identical objects have equal hashes.
			return target.hashCode();
		}
	}

	/**
	 * Moves edge end points away from node corners and spreads the end points of edges that share
	 * the same location on a node border.
	 */
	private static class EdgeSpreader {
		/**
		 * The names do not match the borders; sideOfPoint and offsetPoint treat the first two
		 * values as horizontal borders and the other two as vertical ones.
		 */
		private static final int SIDE_EAST = 0;      // top border, y is constant
		private static final int SIDE_WEST = 1;      // bottom border, y is constant
		private static final int SIDE_SOUTH = 2;     // right border, x is constant
		private static final int SIDE_NORTH = 4;     // left border, x is constant
		private GeometryFactory geometry;
		private LayoutGraph graph;

		/**
		 * Maximum space over which the end points of an edge group are spread.
		 */
		private double separation;

		/**
		 * Distance by which an end point at a node corner is moved along the border.
		 */
		private final static double OFFSET = 0.1d;

		EdgeSpreader(LayoutGraph graph, GeometryFactory geometry, double separation) {
			this.graph = graph;
			this.geometry = geometry;
			this.separation = separation;
		}

		/**
		 * Spreads the end points of all edges that share the same location. The edges of a group
		 * are sorted by their directions and then placed side by side along the node border.
		 */
		void spreadEdgeGroups() {
			Map pnt2ELMap = groupEdgesByPoint();
			for (Iterator nc = pnt2ELMap.entrySet().iterator(); nc.hasNext(); ) {
				Map.Entry node2n2eLEntry = (Map.Entry) nc.next();
				YPoint source = (YPoint) node2n2eLEntry.getKey();
				EdgeList outEdgeList = (EdgeList) node2n2eLEntry.getValue();
				// A single edge at a location needs no spreading, and each end point of an edge is
				// a separate entry.
				if (outEdgeList.size() < 2) {
					// a single edge is not spread
					continue;
				}
				Edge someEdge = outEdgeList.edges().edge();
				Node node;
				// The node is taken from whichever end of the sample edge lies on this point.
				if (graph.getSourcePointAbs(someEdge).equals(source)) {
					node = someEdge.source();
				} else {
					node = someEdge.target();
				}
				INodeLayout nodeLayout = graph.getNodeLayout(node);
				int side = sideOfPoint(nodeLayout, source);
				// sort all edges
				outEdgeList.sort(new PointDirectionComparator(this, source, side));
				// Horizontal borders spread along the width and vertical borders along the height,
				// capped at separation.
				double spacing = side < 2 ? Math.min(separation, nodeLayout.getWidth()) : Math.min(separation, nodeLayout.getHeight());
				// spacing between two neighboring edges
				double currSpacing = spacing / (outEdgeList.size() - 1d);
				int numOfBendPoints = countBendPoints(graph, outEdgeList);
				// without bends the group is centered, otherwise the first edge with bends keeps its position
				double offset = numOfBendPoints < 0 ? -spacing / 2d : -numOfBendPoints * currSpacing;
				for (IEdgeCursor ec = outEdgeList.edges(); ec.ok(); ec.next()) {
					Edge edge = ec.edge();
					boolean isSource = edge.source().equals(node);
					YPoint edgeEndPoint = isSource ? graph.getSourcePointAbs(edge) : graph.getTargetPointAbs(edge);
					YPoint shiftedPoint = offsetPoint(side, offset, edgeEndPoint);
					int pointCount = graph.getEdgeLayout(edge).pointCount();
					int bendIndex = -1;
					if (isSource) {
						bendIndex = pointCount > 0 ? 0 : bendIndex;
						graph.setSourcePointAbs(edge, shiftedPoint);
					} else {
						bendIndex = pointCount > 0 ? pointCount - 1 : bendIndex;
						graph.setTargetPointAbs(edge, shiftedPoint);
					}
					if (bendIndex != -1) {
						// the bend next to the end point is moved as well
						YPoint bendPoint = graph.getEdgeLayout(edge).getPoint(bendIndex);
						bendPoint = offsetPoint(side, offset, bendPoint);
						graph.getEdgeLayout(edge).setPoint(bendIndex, bendPoint.getX(), bendPoint.getY());
					}
					offset += currSpacing;
				}
			}
		}

		/**
		 * Returns the index of the first edge in the list that has bends, or {@code -1} if no edge has bends.
		 */
		private static int countBendPoints(LayoutGraph graph, EdgeList outEdgeList) {
			// Returns an index, not a count.
			int index = 0;
			for (IEdgeCursor ec = outEdgeList.edges(); ec.ok(); ec.next()) {
				int bendCount = graph.getEdgeLayout(ec.edge()).pointCount();
				if (bendCount != 0) {
					return index;
				}
				index++;
			}
			return -1;
		}

		private static YPoint offsetPoint(int side, double offset, YPoint loc) {
			switch (side) {
				case SIDE_EAST:
					return new YPoint(loc.x + offset, loc.y);
				case SIDE_WEST:
					return new YPoint(loc.x - offset, loc.y);
				case SIDE_SOUTH:
					return new YPoint(loc.x, loc.y + offset);
				case SIDE_NORTH:
					return new YPoint(loc.x, loc.y - offset);
				default:
					throw new IllegalArgumentException("Illegal value for pos: " + side);
			}
		}

		/**
		 * Compares two edges that share the given end point by their directions at that point.
		 *
		 * @param first  The first edge
		 * @param second The second edge
		 * @param source The shared end point.
		 * @param side   The side of the node on which the end point lies.
		 * @return a negative value, {@code 0} or a positive value.
		 */
		private int compareEdgesAt(Edge first, Edge second, YPoint source, int side) {
			boolean thisIsASource = graph.getSourcePointAbs(first).equals(source);
			boolean secondIsASource = graph.getSourcePointAbs(second).equals(source);
			YPoint[] firstsPath = graph.getPath(first).toArray();
			YPoint[] secondsPath = graph.getPath(second).toArray();
			// The neighbor point is the second or second to last path point, so each path needs at
			// least two points, which holds for source and target points.
			YPoint firstsNeighbourPoint = thisIsASource ? firstsPath[1] : firstsPath[firstsPath.length - 2];
			YPoint secondsNeighbourPoint = secondIsASource ? secondsPath[1] : secondsPath[secondsPath.length - 2];
			double thisDirectionX = firstsNeighbourPoint.getX() - source.getX();
			double thisDirectionY = firstsNeighbourPoint.getY() - source.getY();
			double secondDirectionX = secondsNeighbourPoint.getX() - source.getX();
			double secondDirectionY = secondsNeighbourPoint.getY() - source.getY();
			int comparedDirections = (side == SIDE_EAST || side == SIDE_WEST) ?
				compareDirections(thisDirectionX, thisDirectionY, secondDirectionX, secondDirectionY) :
				compareDirectionsOnSide(side, thisDirectionX, thisDirectionY, secondDirectionX, secondDirectionY);
			if (comparedDirections != 0) {
				return comparedDirections;
			}
			comparedDirections = compareGridPaths(
				toGridPoints(thisIsASource, firstsPath),
				toGridPoints(secondIsASource, secondsPath));
			// Values -2 and 2 mean both paths turn alike; the tie is then broken by the length of
			// the first segment.
			if (comparedDirections > -2 && comparedDirections < 2) {
				return comparedDirections;
			}
			// otherwise compare the first segments by their length
			return compareByLength(thisDirectionX, thisDirectionY, secondDirectionX, secondDirectionY, comparedDirections == -2);
		}

		/**
		 * Compares the line segments from the origin to the given points by their length.
		 * @param x1 The x coordinate of the first segment's far point.
		 * @param y1 The y coordinate of the first segment's far point.
		 * @param x2 The x coordinate of the second segment's far point.
		 * @param y2 The y coordinate of the second segment's far point.
		 * @param firstUnderSecond Specifies whether the shorter segment comes first.
		 *
		 * @return the comparison of the squared lengths, reversed if {@code firstUnderSecond} is {@code false}.
		 */
		private static int compareByLength(
				double x1, double y1,
				double x2, double y2,
				boolean firstUnderSecond) {
			if (firstUnderSecond) {
				return Comparators.compare(
					x1 * x1 + y1 * y1,
					x2 * x2 + y2 * y2);
			} else {
				return Comparators.compare(
					x2 * x2 + y2 * y2,
					x1 * x1 + y1 * y1);
			}
		}

		/**
		 * Compares the line segments from the origin to the given points by their direction.
		 * @param x1 The x coordinate of the first segment's far point.
		 * @param y1 The y coordinate of the first segment's far point.
		 * @param x2 The x coordinate of the second segment's far point.
		 * @param y2 The y coordinate of the second segment's far point.
		 * @return The comparison of {@code y1/x1} and {@code y2/x2}.
		 * The following degenerate cases are treated:
		 * <ul>
		 * <li>if {@code x1} and {@code x2} are {@code 0}, the directions are treated as equal</li>
		 * <li>if {@code x1} is {@code 0}, the sign of {@code y2/x2} decides</li>
		 * <li>if {@code x2} is {@code 0}, the sign of {@code y1/x1} decides</li>
		 * </ul>
		 */
		private static int compareDirections(double x1, double y1, double x2, double y2) {
			double r1, r2;
			// Vertical directions are compared by the sign of the other slope only; two vertical
			// directions count as equal.
			if (x1 == 0 && x2 == 0) {
				return 0;
			} else if (x1 == 0) {
				return (y2 / x2 > 0) ? 1 : -1;
			} else if (x2 == 0) {
				return (y1 / x1 > 0) ? -1 : 1;
			} else {
				r1 = y1 / x1;
				r2 = y2 / x2;
			}
			// Slopes of equal sign compare directly; with opposite signs the negative slope comes
			// after the positive one.
			return (r1 * r2 >= 0) ? Comparators.compare(r1, r2) : r1 < 0 ? 1 : -1;
		}

		/**
		 * Compares the line segments from the origin to the given points by their direction, depending on
		 * the node side.
		 * @param side The side of the node on which the edges start.
		 * @param x1 The x coordinate of the first segment's far point.
		 * @param y1 The y coordinate of the first segment's far point.
		 * @param x2 The x coordinate of the second segment's far point.
		 * @param y2 The y coordinate of the second segment's far point.
		 * @return The comparison of {@code y1/x1} and {@code y2/x2}.
		 * The following degenerate cases are treated:
		 * <ul>
		 * <li>if {@code x1} and {@code x2} are {@code 0}, the signs of {@code y1} and {@code y2} decide</li>
		 * <li>if {@code x1} is {@code 0}, the sign of {@code y1} decides</li>
		 * <li>if {@code x2} is {@code 0}, the sign of {@code y2} decides</li>
		 * </ul>
		 */
		private static int compareDirectionsOnSide(int side, double x1, double y1, double x2, double y2) {
			// The reverser flips the result for one of the vertical borders.
			int reverser = side == SIDE_NORTH ? 1 : -1;
			if (x1 == 0 && x2 == 0) {
				return y1 * y2 >= 0 ? 0 : (y1 < 0 ? -1 : 1) * reverser;
			}
			if (x1 == 0) {
				return y1 < 0 ? -reverser : reverser;
			}
			if (x2 == 0) {
				return y2 < 0 ? reverser : -reverser;
			}
			return Comparators.compare(y1/x1, y2/x2);
		}

		/**
		 * Compares the beginnings of two paths by the turns of their first three points.
		 * @return {@code 0} if both paths have fewer than three points; {@code -1} or {@code 1} as order;
		 * {@code -2} or {@code 2} if both paths turn alike and have to be compared further.
		 */
		private int compareGridPaths(GridPoint[] firstPath, GridPoint[] secondPath) {
			if (firstPath.length < 3 && secondPath.length < 3) {
				return 0;
			}
			if (firstPath.length < 3) {
				return geometry.isRightTurn(secondPath[0], secondPath[1], secondPath[2]) ? -1 : 1;
			}
			if (secondPath.length < 3) {
				return geometry.isLeftTurn(firstPath[0], firstPath[1], firstPath[2]) ? -1 : 1;
			}
			if (geometry.isLeftTurn(firstPath[0], firstPath[1], firstPath[2])) {
				return geometry.isLeftTurn(secondPath[0], secondPath[1], secondPath[2]) ? -2 : -1;
			}
			return geometry.isRightTurn(secondPath[0], secondPath[1], secondPath[2]) ? 2 : 1;
		}

		private GridPoint[] toGridPoints(boolean ownerIsSource, YPoint[] edgePoints) {
			GridPoint[] result;
			if (ownerIsSource) {
				result = edgePoints.length > 2 ? new GridPoint[]{
					geometry.toGridPoint(edgePoints[0]),
					geometry.toGridPoint(edgePoints[1]),
					geometry.toGridPoint(edgePoints[2])
				} : new GridPoint[]{
					geometry.toGridPoint(edgePoints[0]),
					geometry.toGridPoint(edgePoints[1])
				};
			} else {
				result = edgePoints.length > 2 ? new GridPoint[]{
					geometry.toGridPoint(edgePoints[edgePoints.length - 1]),
					geometry.toGridPoint(edgePoints[edgePoints.length - 2]),
					geometry.toGridPoint(edgePoints[edgePoints.length - 3])
				} : new GridPoint[]{
					geometry.toGridPoint(edgePoints[edgePoints.length - 1]),
					geometry.toGridPoint(edgePoints[edgePoints.length - 2])
				};
			}
			return result;
		}

		/**
		 * Returns the side of the node this point is lying on.
		 *
		 * @param nodeLayout The node the point should be checked for.
		 * @param point      The point to check.
		 * @return {@link #SIDE_EAST} for the top border, {@link #SIDE_WEST} for the bottom border,
		 * {@link #SIDE_SOUTH} for the right border and {@link #SIDE_NORTH} for the left border; if the point
		 * lies on no border, the nearest border is returned.
		 */
		private static int sideOfPoint(INodeLayout nodeLayout, YPoint point) {
			double nodeLeft = nodeLayout.getX();
			double nodeRight = nodeLayout.getX() + nodeLayout.getWidth();
			double nodeTop = nodeLayout.getY();
			double nodeBottom = nodeLayout.getY() + nodeLayout.getHeight();
			// Exact hits are tested in order top, right, bottom, left, so a corner point goes to
			// the first border in that order.
			if (point.getY() == nodeTop) return SIDE_EAST;
			if (point.getX() == nodeRight) return SIDE_SOUTH;
			if (point.getY() == nodeBottom) return SIDE_WEST;
			if (point.getX() == nodeLeft) return SIDE_NORTH;
			// Otherwise the nearest border is chosen, starting with the top border; on equal
			// distance the earlier border stays.
			int result = 0;
			double minDiff;
			double diff = Math.abs(nodeTop - point.getY());
			minDiff = diff;
			diff = Math.abs(nodeRight - point.getX());
			if (diff < minDiff) {
				minDiff = diff;
				result = SIDE_SOUTH;
			}
			diff = Math.abs(nodeBottom - point.getY());
			if (diff < minDiff) {
				minDiff = diff;
				result = SIDE_WEST;
			}
			diff = Math.abs(nodeLeft - point.getX());
			if (diff < minDiff) {
				minDiff = diff;
				result = SIDE_NORTH;
			}
			return result;
		}

		/**
		 * Creates a map from each end point location to the list of all edges that start or end there.
		 */
		private Map<Object, Object> groupEdgesByPoint() {
			Map map = new HashMap();
			for (IEdgeCursor ec = graph.getEdgeCursor(); ec.ok(); ec.next()) {
				Edge e = ec.edge();
				YPoint source = graph.getSourcePointAbs(e);
				YPoint target = graph.getTargetPointAbs(e);
				// Points that are equal as values share one list, so different edges at the same
				// location end up in one group.
				EdgeList listWithSourceEdges = (EdgeList) map.get(source);
				if (listWithSourceEdges == null) {
					listWithSourceEdges = new EdgeList();
					map.put(source, listWithSourceEdges);
				}
				EdgeList listWithTargetEdges = (EdgeList) map.get(target);
				if (listWithTargetEdges == null) {
					listWithTargetEdges = new EdgeList();
					map.put(target, listWithTargetEdges);
				}
				listWithSourceEdges.add(e);
				listWithTargetEdges.add(e);
			}
			return map;
		}

		/**
		 * Moves the end points of the node's edges that lie on a corner of the node a little along one of
		 * the adjacent borders, depending on the direction of the first edge segment.
		 */
		private void spreadAroundNode(Node node) {
			INodeLayout nodeLayout = graph.getNodeLayout(node);
			YPoint[] offsets = nodeCorners(nodeLayout);
			for (IEdgeCursor ec = node.getEdgeCursor(); ec.ok(); ec.next()) {
				Edge edge = ec.edge();
				boolean isSource = edge.source().equals(node);
				YPoint[] edgePoints = graph.getPath(edge).toArray();
				// An edge without bends has a path of two points: the neighbor point is the other
				// end point.
				YPoint nodeConnector = isSource ? edgePoints[0] : edgePoints[edgePoints.length - 1];
				YPoint nextPoint = isSource ? edgePoints[1] : edgePoints[edgePoints.length - 2];
				YPoint bend = new YPoint(nextPoint.getX() - nodeConnector.getX(),
					nextPoint.getY() - nodeConnector.getY());
				int cornerIndex = indexOfPoint(offsets, nodeConnector);
				switch (cornerIndex) {
					case 0: // top left corner
					{
						// At the top left corner the end point moves down along the left border
						// when the first segment goes down or mostly left, and right along the top
						// border otherwise.
						if (bend.getY() >= 0 || (bend.getX() < 0 && bend.getX() < bend.getY())) {
							setEndpointAbs(graph, edge, isSource,
								new YPoint(nodeConnector.getX(), nodeConnector.getY() + OFFSET));
						} else {
							setEndpointAbs(graph, edge, isSource,
								new YPoint(nodeConnector.getX() + OFFSET, nodeConnector.getY()));
						}
						break;
					}
					case 1: // top right corner
					{
						// At the top right corner the end point moves down along the right border
						// when the segment goes down or mostly right, and left along the top
						// border otherwise.
						if (bend.getY() >= 0 || (bend.getX() > 0 && bend.getX() > -bend.getY())) {
							setEndpointAbs(graph, edge, isSource,
								new YPoint(nodeConnector.getX(), nodeConnector.getY() + OFFSET));
						} else {
							setEndpointAbs(graph, edge, isSource,
								new YPoint(nodeConnector.getX() - OFFSET, nodeConnector.getY()));
						}
						break;
					}
					case 2: // bottom right corner
					{
						// At the bottom right corner the end point moves up when the segment goes
						// up or mostly right, and left along the bottom border otherwise.
						if (bend.getY() <= 0 || (bend.getX() > 0 && bend.getX() > bend.getY())) {
							setEndpointAbs(graph, edge, isSource,
								new YPoint(nodeConnector.getX(), nodeConnector.getY() - OFFSET));
						} else {
							setEndpointAbs(graph, edge, isSource,
								new YPoint(nodeConnector.getX() - OFFSET, nodeConnector.getY()));
						}
						break;
					}
					case 3: // bottom left corner
					{
						// At the bottom left corner the end point moves up when the segment goes
						// up or mostly left, and right along the bottom border otherwise.
						if (bend.getY() <= 0 || (bend.getX() < 0 && bend.getX() < -bend.getY())) {
							setEndpointAbs(graph, edge, isSource,
								new YPoint(nodeConnector.getX(), nodeConnector.getY() - OFFSET));
						} else {
							setEndpointAbs(graph, edge, isSource,
								new YPoint(nodeConnector.getX() + OFFSET, nodeConnector.getY()));
						}
						break;
					}
					default: {
						// not at a corner: do not change anything
						break;
					}
				}
			}
		}

		private static void setEndpointAbs(LayoutGraph graph, Edge edge, boolean isSource, YPoint yPoint) {
			if (isSource) {
				graph.setSourcePointAbs(edge, yPoint);
			} else {
				graph.setTargetPointAbs(edge, yPoint);
			}
		}

		private static int indexOfPoint(YPoint[] offsets, YPoint nodeConnector) {
			for (int i = 0; i < offsets.length; i++) {
				// The corner must match exactly; end points near a corner are left unchanged.
				if (offsets[i].equals(nodeConnector)) return i;
			}
			return -1;
		}

		/**
		 * @param nodeLayout The layout of the node.
		 * @return The four corners of the node: top left, top right, bottom right and bottom left.
		 */
		private static YPoint[] nodeCorners(INodeLayout nodeLayout) {
			double bottom = nodeLayout.getY() + nodeLayout.getHeight();
			double right = nodeLayout.getX() + nodeLayout.getWidth();
			return new YPoint[]{
				new YPoint(nodeLayout.getX(), nodeLayout.getY()),
				new YPoint(right, nodeLayout.getY()),
				new YPoint(right, bottom),
				new YPoint(nodeLayout.getX(), bottom)
			};
		}

		private static final class PointDirectionComparator implements Comparator<Object> {
			private final YPoint target;
			private final int side;
			private final EdgeSpreader spreader;

			public PointDirectionComparator(EdgeSpreader spreader, YPoint target, int side) {
				this.spreader = spreader;
				this.target = target;
				this.side = side;
			}

			@Override
			public final int compare(final Object o1, Object o2) {
				return spreader.compareEdgesAt((Edge) o1, (Edge) o2, target, side);
			}
		}

		void spreadAllNodes() {
			for (INodeCursor nc = graph.getNodeCursor(); nc.ok(); nc.next()) {
				Node currentPhantom = nc.node();
				spreadAroundNode(currentPhantom);
			}
		}
	}
}
