package com.syvoto.yfiles.layout.orthogonal;

import com.syvoto.yfiles.algorithms.Edge;
import com.syvoto.yfiles.algorithms.EdgeList;
import com.syvoto.yfiles.algorithms.EdgeMapAdapter;
import com.syvoto.yfiles.algorithms.Graph;
import com.syvoto.yfiles.algorithms.IEdgeCursor;
import com.syvoto.yfiles.algorithms.IEdgeMap;
import com.syvoto.yfiles.algorithms.INodeCursor;
import com.syvoto.yfiles.algorithms.INodeMap;
import com.syvoto.yfiles.algorithms.Node;
import com.syvoto.yfiles.algorithms.NodeList;

import java.util.ArrayList;
import java.util.List;

/**
 * This class builds a planar representation of a given planar graph. The
 * resulting PlanarInformation instance contains a graph of &quot;dummy
 * nodes&quot; created for the faces of the original graph, connected by
 * weighted dummy edges.
 */
class OrthogonalGraphBuilder extends PlanarInformation {
	/**
	 * The weight of dummy edges whose original edge or its reverse is a skip
	 * edge.
	 * 
	 * @see #setEdgeWeight
	 * @see #getEdgeWeight
	 */
	public static final double HEAVY_EDGE_WEIGHT = 100.0;

	// mapping of work graph nodes to indices
	private INodeMap nodeIndices;

	// planar graph
	private PlanarInformation sourceInfo;

	// work graph
	private Graph workGraph;

	// mapping of work graph edges to weights.
	private IEdgeMap edgeWeights;

	// mapping of faces of original graph to it's vector of nodes.
	// This is used for the insertion of mirrored edges
	private FaceDataMap faceVectors;

	// mapping of faces of original graph to it's index.
	// This index is the index of the first dummy node that was
	// inserted
	private FaceDataMap faceIndices;

	// the dummy node representing a face
	private FaceDataMap faceNodes;

	// mapping of dummy edges to original edges
	private IEdgeMap mirroredEdges;

	private List<Object> leftOuterFace;

	private List<Object> rightOuterFace;

	private final INodeMap nodeLabels;

	// edges with direction 1 belong to the left outer face
	private UpwardInformation upwardInfo;

	// edges whose dummy edges get the heavy weight
	// can be null.
	private IEdgeMap skipEdges;

	// edges whose dummy edges get weight 1
	// can be null.
	private IEdgeMap flaggedEdges;

	// the highest assigned node level.
	protected int maxLevel;

	/**
	 * This creates a new OrthogonalGraphBuilder for the planar representation.
	 * 
	 * @param pinfo
	 *            <code>PlanarInformation</code> object to build a planar
	 *            represenatation from
	 * @param upwInfo
	 *            a UpwardInformation object describing in which direction the
	 *            left and right outer face point finally
	 */
	public OrthogonalGraphBuilder(PlanarInformation pinfo, UpwardInformation upwInfo) {
		super(new Graph());
		maxLevel = 0;
		skipEdges = null;
		flaggedEdges = null;
		sourceInfo = pinfo;
		workGraph = sourceInfo.getGraph();
		upwardInfo = upwInfo;
		nodeIndices = workGraph.createNodeMap();
		leftOuterFace = new ArrayList<>();
		rightOuterFace = new ArrayList<>();
		nodeLabels = super.getGraph().createNodeMap();
		edgeWeights = super.getGraph().createEdgeMap();
		// mapping of each face to a vector of nodes
		faceVectors = sourceInfo.createFaceDataMap();
		faceNodes = sourceInfo.createFaceDataMap();
		// mapping of dummy edges to original edges
		mirroredEdges = super.getGraph().createEdgeMap();
	}

	public void setSkipEdges(IEdgeMap edges) {
		this.skipEdges = edges;
	}

	public void setFlaggedEdges(IEdgeMap edges) {
		this.flaggedEdges = edges;
	}

	/**
	 * This unhides the given edges together with the leftmost edge to assign
	 * the node levels, creates the dummy nodes for all faces and connects them
	 * by weighted dummy edges.
	 */
	public void routeEdges(Edge leftmostEdge, EdgeList levelEdges) {
		// Every loop below also stops after its first pass when this flag is set, and the
		// mirrored-edge loop returns early before creating any edge.
		boolean abortLoops = SimplePlanarInformation.SimpleEdgeInfo.abortLoops;

		Graph infoGraph = super.getGraph();

		// The leftmost edge is added only for this call. It takes part in level assignment and is
		// removed again at the end, so the caller's list is left as it was given.
		levelEdges.add(leftmostEdge);
		// show the edges of this level
		{
			IEdgeCursor levelEdgesEdges = levelEdges.edges();
			while (true) {
				if (!(levelEdgesEdges.ok())) {
					break;
				}
				// Levels come from the edges that are visible in the work graph. The level edges
				// therefore have to be shown before assignLevels runs and hidden again afterwards,
				// or later levels would see edges that belong to this one.
				workGraph.unhide(levelEdgesEdges.edge());
				levelEdgesEdges.next();
				if (abortLoops) {
					break;
				}
			}
		}
		// assign levels to the nodes and determine the highest one
		maxLevel = assignLevels(nodeIndices);
		// hide the edges of this level again
		{
			IEdgeCursor levelEdgesEdges = levelEdges.edges();
			while (true) {
				if (!(levelEdgesEdges.ok())) {
					break;
				}
				workGraph.hide(levelEdgesEdges.edge());
				levelEdgesEdges.next();
				if (abortLoops) {
					break;
				}
			}
		}
		// determine the backbone index of every face and create its dummy
		// nodes
		faceIndices = sourceInfo.createFaceDataMap();
		FaceCursor levelFaces = sourceInfo.faces();
		Face currentFace = null;
		Face startFace = null;
		int backbone = Integer.MAX_VALUE;
		int tmpBackbone = 0;
		{
			while (true) {
				if (!(levelFaces.ok())) {
					break;
				}
				currentFace = levelFaces.face();
				// Both values are reset for each face. Across the face's edges, backbone is the
				// lowest source index and tmpBackbone is the highest target index. A face with no
				// edges keeps MAX_VALUE and 0, so its range is negative and it gets no dummy
				// nodes.
				backbone = Integer.MAX_VALUE;
				tmpBackbone = 0;
				startFace = currentFace;
				if (abortLoops) {
					break;
				}
				{
					IEdgeCursor levelFacesEdges = startFace.edges();
					while (true) {
						if (!(levelFacesEdges.ok())) {
							break;
						}
						Edge currentEdge = levelFacesEdges.edge();
						Node source = currentEdge.source();
						Node target = currentEdge.target();
						// lowest source index to highest target index
						backbone = Math.min(backbone, getNodeIndex(source));
						// watchout:max used for target!
						tmpBackbone = Math.max(tmpBackbone, getNodeIndex(target));
						levelFacesEdges.next();
						if (abortLoops) {
							break;
						}
					}
				}
				// The stored backbone is the index of the face's first dummy node. The node for
				// index k sits at position k - backbone in the face's vector.
				faceIndices.setInt(startFace, backbone);
				// create dummynodes for each index in backbone-range
				if (startFace == sourceInfo.getOuterFace()) {
					// the outer face gets a left and a right dummy node for
					// each index
					leftOuterFace.clear();
					rightOuterFace.clear();
					int i = 0;
					// One node is created per index in [backbone, tmpBackbone). For example, with
					// backbone 2 and tmpBackbone 5, nodes for indices 2, 3 and 4 are created. The
					// outer face gets them twice, once in a left list and once in a right list, so
					// the two sides stay separate.
					while (i < (tmpBackbone - backbone)) {
						Node left = infoGraph.createNode();
						leftOuterFace.add(left);
						nodeLabels.set(left, "LO" + (backbone + i));
						Node right = infoGraph.createNode();
						rightOuterFace.add(right);
						nodeLabels.set(right, "RO" + (backbone + i));
						i++;
						if (abortLoops) {
							break;
						}
					}
				} else {
					// An inner face gets a single vector of nodes, each labelled with its integer
					// index.
					ArrayList<Object> newVector = new ArrayList<>(tmpBackbone - backbone);
					int i = 0;
					while (i < (tmpBackbone - backbone)) {
						Node newNode = infoGraph.createNode();
						nodeLabels.setInt(newNode, backbone + i);
						newVector.add(newNode);
						i++;
						if (abortLoops) {
							break;
						}
					}
					// remember the new face vector
					setFaceVector(startFace, newVector);
				}
				levelFaces.next();
			}
		}
		// connect the dummy nodes of each inner face vector
		levelFaces = sourceInfo.faces();
		{
			boolean stop = abortLoops;
			while (!stop) {
				if (!(levelFaces.ok())) {
					break;
				}
				currentFace = levelFaces.face();
				startFace = currentFace;
				// The outer face has no face vector, so it is skipped here. Its left and right
				// lists are chained by the two loops after this one.
				if (startFace.equals(sourceInfo.getOuterFace())) {
					levelFaces.next();
					continue;
				}
				List<Object> faceVector = getFaceVector(currentFace);
				int i = 1;
				while (i < faceVector.size()) {
					Edge newEdge = infoGraph.createEdge((Node) faceVector.get(i - 1), (Node) faceVector.get(i));
					// Edges between neighbouring indices inside one face cost nothing. Only the
					// crossings between faces added below carry weight.
					setEdgeWeight(newEdge, 0.0d);
					i++;
					if (abortLoops) {
						stop = true;
						break;
					}
				}
				levelFaces.next();
			}
		}
		int i = 1;
		while (true) {
			if (!((i) < leftOuterFace.size())) {
				break;
			}
			Edge newEdge = infoGraph.createEdge((Node) leftOuterFace.get(i - 1), (Node) leftOuterFace.get(i));
			setEdgeWeight(newEdge, 0.0d);
			i++;
			if (abortLoops) {
				break;
			}
		}
		i = 1;
		while (true) {
			if (!((i) < rightOuterFace.size())) {
				break;
			}
			Edge newEdge = infoGraph.createEdge((Node) rightOuterFace.get(i - 1), (Node) rightOuterFace.get(i));
			setEdgeWeight(newEdge, 0.0d);
			i++;
			if (abortLoops) {
				break;
			}
		}
		// add dummy edges: mirrored edges
		IEdgeCursor edgeIter = workGraph.getEdgeCursor();
		while (true) {
			if (!(edgeIter.ok())) {
				break;
			}
			Edge currentEdge = edgeIter.edge();
			// The reverse edge lies on the other side of the same undirected edge, so its face is
			// the face across from currentFace.
			Edge forwardEdge = sourceInfo.getReverse(edgeIter.edge());
			// faces on both sides of the current edge
			Face forwardFace = sourceInfo.faceOf(currentEdge);
			Face backwardFace = sourceInfo.faceOf(forwardEdge);
			List<Object> forwardPath = getEdgeVector(currentEdge);
			List<Object> backwardPath = getEdgeVector(forwardEdge);
			if (abortLoops) {
				return;
			}
			// A missing vector means the face is the outer face. The forward side then uses the
			// left outer list and the backward side uses the right outer list.
			if (forwardPath == null) {
				forwardPath = leftOuterFace;
			}
			if (backwardPath == null) {
				backwardPath = rightOuterFace;
			}
			// determine backbones
			int forwardBB = faceIndices.getInt(forwardFace);
			int backwardBB = faceIndices.getInt(backwardFace);
			int startIndex = Math.min(nodeIndices.getInt(currentEdge.source()),
					nodeIndices.getInt(currentEdge.target()));
			int endIndex = Math.max(nodeIndices.getInt(currentEdge.source()),
					nodeIndices.getInt(currentEdge.target()));
			// For each index the edge spans, one dummy edge joins the node at that index in the
			// face on one side with the node at the same index in the face on the other side.
			// Offsets subtract each face's backbone. For example, with forwardBB 1 and index 3,
			// position 2 of the forward path is used.
			i = startIndex;
			while (true) {
				if (!((i) < endIndex)) {
					break;
				}
				Edge newEdge = infoGraph.createEdge((Node) forwardPath.get(i - forwardBB),
						(Node) backwardPath.get(i - backwardBB));
				// Flagged edges take priority over skip edges. A skip flag on either direction
				// gives the heavy weight, and every other edge gets 10.
				if ((flaggedEdges != null) && flaggedEdges.getBool(currentEdge)) {
					setEdgeWeight(newEdge, 1.0d);
				} else if ((skipEdges != null) && (skipEdges.getBool(currentEdge) || skipEdges.getBool(forwardEdge))) {
					setEdgeWeight(newEdge, OrthogonalGraphBuilder.HEAVY_EDGE_WEIGHT);
				} else {
					setEdgeWeight(newEdge, 10.0d);
				}
				setMirroredEdge(newEdge, currentEdge);
				i++;
				if (abortLoops) {
					break;
				}
			}
			edgeIter.next();
			if (abortLoops) {
				break;
			}
		}
		sourceInfo.update();
		// This undoes the addition made at the start of the method.
		levelEdges.remove(leftmostEdge);
	}

	/**
	 * This sets the relation between the face of the original graph and the
	 * dummy node created for this face.
	 * 
	 * @param face
	 *            the face
	 * @param n
	 *            the node
	 */
	protected void setFaceNode(Face face, Node n) {
		faceNodes.set(face, n);
	}

	/**
	 * This returns the node that represents a face in the planarized graph.
	 * 
	 * @param face
	 *            the face
	 * @return the node
	 */
	protected Node getFaceNode(Face face) {
		return (Node) faceNodes.get(face);
	}

	/**
	 * This provides a mapping of a planerized edge to its original
	 * corresponding edge
	 * 
	 * @param edge
	 *            an edge from the planerized graph
	 * @return the corresponding edge in the original graph
	 */
	protected Edge getMirroredEdge(Edge edge) {
		return (Edge) mirroredEdges.get(edge);
	}

	/**
	 * This sets up a mapping of a planerized edge to its original corresponding
	 * edge
	 * 
	 * @param edge
	 *            an edge from the planerized graph
	 * @param mEdge
	 *            the corresponding edge in the original graph
	 */
	protected void setMirroredEdge(Edge edge, Edge mEdge) {
		mirroredEdges.set(edge, mEdge);
	}

	/**
	 * Sets the weight of all edges.
	 * 
	 * @param weight
	 *            the weight
	 */
	public void setAllEdgeWeights(double weight) {
		boolean abortLoops = SimplePlanarInformation.SimpleEdgeInfo.abortLoops;
		IEdgeCursor edgeIter = getGraph().getEdgeCursor();
		while (true) {
			if (!(edgeIter.ok())) {
				return;
			}
			edgeWeights.setDouble(edgeIter.edge(), weight);
			edgeIter.next();
			if (abortLoops) {
				break;
			}
		}
	}

	/**
	 * This gives access to the map of edge weights for the dummy graph.
	 * 
	 * @return the map containing the edge weights
	 */
	protected IEdgeMap getEdgeWeights() {
		return edgeWeights;
	}

	/**
	 * This returns the weight of an edge of the planarized graph.
	 * 
	 * @param edge
	 *            an edge from the planerized graph
	 * @return the weight of the edge
	 */
	protected double getEdgeWeight(Edge edge) {
		return edgeWeights.getDouble(edge);
	}

	/**
	 * This sets the weight of an edge of the planarized graph.
	 * 
	 * @param edge
	 *            an edge from the planerized graph
	 * @param weight
	 *            the weight of the edge
	 */
	protected void setEdgeWeight(Edge edge, double weight) {
		edgeWeights.setDouble(edge, weight);
	}

	/**
	 * This provides a specific label to a node of the planarized graph.
	 * 
	 * @param n
	 *            the node
	 * @param obj
	 *            the label
	 */
	protected void setNodeLabel(Node n, Object obj) {
		nodeLabels.set(n, obj);
	}

	/**
	 * This provides a label previously set as a result of calling
	 * <code>setNodeLabel</code>.
	 * 
	 * @param n
	 *            the node
	 * @return the label
	 */
	protected Object getNodeLabel(Node n) {
		return nodeLabels.get(n);
	}

	/**
	 * This returns the backbone index of a face.
	 * 
	 * @param face
	 *            the face
	 * @return the index
	 */
	protected int getFaceIndex(Face face) {
		return faceIndices.getInt(face);
	}

	/**
	 * This returns the node index of a node.
	 * 
	 * @param n
	 *            the node
	 * @return the index
	 */
	protected int getNodeIndex(Node n) {
		return nodeIndices.getInt(n);
	}

	private List<Object> getFaceVector(Face face) {
		return (List) faceVectors.get(face);
	}

	private void setFaceVector(Face face, List<Object> vec) {
		faceVectors.set(face, vec);
	}

	// this gives the dummy node vector of the face of an edge,
	// or the left or right outer face vector if the face has none
	protected List<Object> getEdgeVector(Edge edge) {
		boolean abortLoops = SimplePlanarInformation.SimpleEdgeInfo.abortLoops;
		List<Object> result = null;
		result = getFaceVector(sourceInfo.faceOf(edge));
		if (result == null) {
			// Direction 1 marks an edge of the left outer face, matching the side rule used by
			// OuterFaceEdgeMap.
			if (upwardInfo.getDirection(edge) == 1) {
				result = leftOuterFace;
				if (!abortLoops) {
					return result;
				}
			}
			result = rightOuterFace;
		}
		return result;
	}

	protected List<Object> getLeftOuterFace() {
		return leftOuterFace;
	}

	protected List<Object> getRightOuterFace() {
		return rightOuterFace;
	}

	protected boolean isOuterFace(List<Object> face) {
		return face.equals(leftOuterFace) || face.equals(rightOuterFace);
	}

	protected List<Object> getOppositeOuterFace(List<Object> face) {
		if (face.equals(leftOuterFace)) {
			return rightOuterFace;
		}
		if (face.equals(rightOuterFace)) {
			return leftOuterFace;
		}
		// Only the two outer lists are accepted. Any other vector is an error rather than
		// returning null.
		throw new RuntimeException("given vector equals neither the left nor the right outer face vector!");
	}

	int assignLevels(INodeMap levelMap) {
		boolean abortLoops = SimplePlanarInformation.SimpleEdgeInfo.abortLoops;
		// the level of a node is one more than the highest level of its
		// predecessors; the highest level is returned
		int maxLevel = 0;
		// The map marks edges whose direction is 1. It is handed to the topological ordering, and
		// what that ordering does with it is not visible in this code.
		EdgeMapAdapter newLevelEdges = new OrthogonalGraphBuilder.OuterFaceEdgeMap(this);
		// put nodes topologically ordered in a nodelist.
		NodeList topNodes = PlanarGraphUtil.topologicalOrder(workGraph, newLevelEdges);
		{
			INodeCursor topNodesNodes = topNodes.nodes();
			while (true) {
				if (!(topNodesNodes.ok())) {
					break;
				}
				// Every node is preset to -1 so that a predecessor that is not in the list yet
				// still counts as level -1 under max.
				levelMap.setInt(topNodesNodes.node(), -1);
				topNodesNodes.next();
				if (abortLoops) {
					break;
				}
			}
		}
		INodeCursor topNodesNodes = topNodes.nodes();
		while (true) {
			if (!(topNodesNodes.ok())) {
				break;
			}
			Node currentNode = topNodesNodes.node();
			int pred = -1;
			{
				INodeCursor currentNodePredecessors = currentNode.getPredecessorCursor();
				while (true) {
					if (!(currentNodePredecessors.ok())) {
						break;
					}
					pred = Math.max(pred, levelMap.getInt(currentNodePredecessors.node()));
					currentNodePredecessors.next();
					if (abortLoops) {
						break;
					}
				}
			}
			// A node's level is one more than the highest level among its predecessors, so a node
			// without predecessors gets level 0. For example, predecessors at levels 0 and 2 give
			// level 3.
			levelMap.setInt(currentNode, pred + 1);
			maxLevel = Math.max(maxLevel, pred + 1);
			topNodesNodes.next();
			if (abortLoops) {
				break;
			}
		}
		return maxLevel;
	}

	@Override
	public void dispose() {
		Graph graph = super.getGraph();
		// faceNodes is not released here, although the other maps are.
		workGraph.disposeNodeMap(nodeIndices);
		graph.disposeEdgeMap(edgeWeights);
		sourceInfo.disposeFaceDataMap(faceVectors);
		sourceInfo.disposeFaceDataMap(faceIndices);
		graph.disposeEdgeMap(mirroredEdges);
		graph.disposeNodeMap(nodeLabels);
		super.dispose();
	}

	private static final class OuterFaceEdgeMap extends EdgeMapAdapter {

		private final OrthogonalGraphBuilder owner;

		public OuterFaceEdgeMap(OrthogonalGraphBuilder owner) {
			this.owner = owner;
		}

		@Override
		public boolean getBool(Object edge) {
			// The outer face map reads upwardInfo live on each call, so changes to the directions
			// made later are seen.
			return owner.upwardInfo.getDirection((Edge) edge) == 1;
		}

	}

}
