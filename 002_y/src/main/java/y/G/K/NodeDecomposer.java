package y.G.K;

import y.A.X;
import y.G.LayoutGraph;

/**
 * Attaches the edges of a node to its decomposition result ({@link NodeResult}): the edges
 * entering it on the left, the edges leaving it on the right. An edge ends at the coordinate the
 * edge coordinate map holds for it, else at the coordinate the node coordinate map holds for the
 * node it ends at, else at the center of that node.
 */
class NodeDecomposer {
	
	private final y.A.V node;
	private final LayoutGraph graph;
	private final y.A.K nodeCoords;
	private final y.A.M edgeCoords;
	
	public NodeDecomposer(y.A.V node, LayoutGraph graph, y.A.K nodeCoords, y.A.M edgeCoords) {
		this.node = node;
		this.graph = graph;
		this.nodeCoords = nodeCoords;
		this.edgeCoords = edgeCoords;
	}
	
	/**
	 * Attaches the edges that enter the node: each path starts at the source of the edge.
	 */
	public void attachLeft(NodeResult result) {
		for (X edges = node.inEdges(); edges.ă(); edges.Ă()) {
			y.A.J e = edges.ċ();
			// For an incoming edge the port is its source, while the end point belongs to this
			// node.
			result.addLeft(new NodeResult.Attachment(e, e.source(), endPoint(e, node)));
		}
	}
	
	/**
	 * Attaches the edges that leave the node: each path starts at the node.
	 */
	public void attachRight(NodeResult result) {
		for (X edges = node.outEdges(); edges.ă(); edges.Ă()) {
			y.A.J e = edges.ċ();
			// For an outgoing edge the port is this node, while the end point belongs to the
			// target.
			result.addRight(new NodeResult.Attachment(e, node, endPoint(e, e.target())));
		}
	}
	
	private y.I.O endPoint(y.A.J e, y.A.V end) {
		// An edge entry wins over a node entry. A stored value that is not a point counts as
		// missing.
		Object p = edgeCoords.Ą(e);
		if (p instanceof y.I.O) {
			return (y.I.O) p;
		}
		p = nodeCoords.Ą(end);
		if (p instanceof y.I.O) {
			return (y.I.O) p;
		}
		// Reached only when neither map holds a point for the edge or its end node.
		return graph.đ(end);
	}
	
}
