package y.G.G.F.A;

import java.util.ArrayList;
import java.util.List;

import y.A.J;
import y.A.K;
import y.A.M;
import y.A.V;
import y.A.X;
import y.E.a;
import y.G.H.F;
import y.G.H.P;
import y.G.H.Z;

/**
 * Builds a layout graph from a planar embedding: every inner
 * face gets a vector of nodes, the outer face gets a left and
 * a right vector, and these vectors are connected by weighted
 * edges.
 */
public class D_2 extends F {
	
	/**
	 * A layout weight that may be assigned to edges connecting
	 * special structures.
	 */
	public static final double Ń = 100.0d;
	
	//no vertices are selected by this filter
	//default: null
	private y.A.M edgeFilter = null;
	
	private y.A.K nodeIndex;
	
	private F graph;
	private y.A.E workGraph;
	
	private y.A.M edgeValues;
	private y.G.H.D_2 faceVectors, nodeLevels, outerVertices;
	private y.A.M mappedEdges;
	private List leftOuterFace, rightOuterFace;
	
	/**
	 * The node labels of our layout graph
	 */
	private final y.A.K labels;
	
	/**
	 * The edge type map
	 */
	private H edgeTypes;
	
	private y.A.M specialEdges = null;
	protected int Ľ = 0;
	
	/**
	 * Creates a new instance
	 * @param graph the graph
	 * @param edgeTypes the edge type map
	 */
	public D_2(F graph, H edgeTypes) {
		super(new y.A.E());
		this.graph = graph;
		workGraph = this.graph.getGraph();
		this.edgeTypes = edgeTypes;
		this.nodeIndex = workGraph.ē();
		
		leftOuterFace = new java.util.ArrayList();
		rightOuterFace = new java.util.ArrayList();
		
		labels = super.getGraph().ē();
		
		edgeValues = super.getGraph().ġ();
		faceVectors = this.graph.Ď();
		outerVertices = this.graph.Ď();
		mappedEdges = super.getGraph().ġ();
	}
	
	/**
	 * Sets an edge map that specifies a set of multiple edges
	 * within the face traversed. The weight of edges within this
	 * set is <code>Ń</code> if the edge is of degree 
	 * one.
	 */
	public void setSpecialEdges(y.A.M specialEdges) {
		this.specialEdges = specialEdges;
	}
	
	/**
	 * this filter set must be set before starting the layout!
	 * @param edgeFilter the filter
	 */
	public void setEdgeFilter(y.A.M edgeFilter) {
		this.edgeFilter = edgeFilter;
	}
	
	/**
	 * Builds the layout graph
	 * @param startEdge the edge that is added to the given
	 * edges for the time of the layering
	 * @param edgeList the edges that are layered together with
	 * the work graph
	 */
	public void ā (J startEdge, y.A.A_2 edgeList)
	{
		// workflow:
		//   layer the nodes
		//   traverse faces and create the face vectors
		//   create edges and set their values 
		y.A.E g = getGraph();
		
		// startEdge takes part only in the layering and is removed from edgeList again at the end,
		// so the caller's list is unchanged after a normal return. Ľ keeps the value returned by
		// the layering.
		edgeList.add(startEdge);
		Ľ = ā(nodeIndex, edgeList);
		// nodeLevels is created anew on each call, so levels from an earlier layout do not carry
		// over.
		nodeLevels = graph.Ď();
		
		//traverse face
		Z faceIt = graph.ď();
		P f;
		while (faceIt.ă()) {
			f = faceIt.ĕ();
			// minIndex comes only from edge sources and maxIndex only from edge targets. A face
			// with no edges leaves minIndex above maxIndex, so it gets no vector nodes.
			int minIndex = Integer.MAX_VALUE;
			int maxIndex = 0;
			for (X ec = f.ā(); ec.ă(); ec.Ă()) {
				J e = ec.ċ();
				V source = e.source();
				V target = e.target(); 
				minIndex = Math.min(minIndex, Ď(source));
				maxIndex = Math.max(maxIndex, Ď(target));
			}
			nodeLevels.ā(f, minIndex);
			
			// create outer face vectors 
			if (f == graph.getOuterFace()) {
				// Both outer vectors get maxIndex - minIndex nodes, so levels 2 to 5 give LO2 to
				// LO4 and RO2 to RO4.
				leftOuterFace.clear();
				rightOuterFace.clear();
				for (int i = 0; i < (maxIndex - minIndex); i++) {
					V leftNode = g.ć();
					leftOuterFace.add(leftNode);
					labels.ā(leftNode, "LO" + (minIndex + i));
					
					V rightNode = g.ć();
					rightOuterFace.add(rightNode);
					labels.ā(rightNode, "RO" + (minIndex + i));
				}
			}
			else {
				// Node k of a vector stands for level minIndex + k, so minIndex 2 and maxIndex 5
				// give nodes labelled 2, 3 and 4. The lookups further down rely on this offset.
				List faceVector = new ArrayList(maxIndex - minIndex);
				for (int i = minIndex; i < maxIndex; i++) {
					V v = g.ć();
					labels.ā(v, i);
					faceVector.add(v);
				}
				setFaceVector(f, faceVector);
			}
			faceIt.Ă();
		}
		// end while faces
		
		// create 0-edges along the inner face vectors
		for (faceIt = graph.ď(); faceIt.ă(); faceIt.Ă()) {
			f = faceIt.ĕ();
			if (!f.equals(graph.getOuterFace())) {
				List faceVector = getFaceVector(f);
				for (int i = 1; i < faceVector.size(); i++) {
					J e = g.ā(
						(V)faceVector.get(i-1), 
						(V)faceVector.get(i));
					ā(e, 0.0d);
				}
			}
		}
		// end while faces
		// and handle the outer faces
		for (int i = 1; i < leftOuterFace.size(); i++) {
			J e = g.ā(
				(V)leftOuterFace.get(i-1), 
				(V)leftOuterFace.get(i));
			ā(e, 0.0d);
		}
		for (int i = 1; i < rightOuterFace.size(); i++) {
			J e = g.ā(
				(V)rightOuterFace.get(i-1), 
				(V)rightOuterFace.get(i));
			ā(e, 0.0d);
		}
		
		// connect the face vectors on both sides of each work graph edge
		for (X ec = workGraph.ą(); ec.ă(); ec.Ă()) {
			J e = ec.ċ();
			J opposite = graph.Ċ(ec.ċ());
			P sourceFace = graph.Ą(e);
			P targetFace = graph.Ą(opposite);
			List sourceFaceVector = Ě(e);
			List targetFaceVector = Ě(opposite);
			
			if (sourceFaceVector == null)
				sourceFaceVector = leftOuterFace;
			if (targetFaceVector == null)
				targetFaceVector = rightOuterFace;
				
			int sourceFaceIndex = nodeLevels.ā(sourceFace);
			int targetFaceIndex = nodeLevels.ā(targetFace);
			int min = Math.min(nodeIndex.ā(e.source()), nodeIndex.ā(e.target()));
			int max = Math.max(nodeIndex.ā(e.source()), nodeIndex.ā(e.target()));
			
			// One layout edge per level the work edge spans, taken from position i minus the face
			// level in each vector. For example, an edge between levels 3 and 5 on a face of level
			// 2 uses positions 1 and 2. A position outside its vector throws
			// IndexOutOfBoundsException.
			for (int i = min; i < max; i++) {
				J re = g.ā(
					(V)sourceFaceVector.get(i - sourceFaceIndex),
					(V)targetFaceVector.get(i - targetFaceIndex));
				
				//assign an edge value: 1 for edges selected by edgeFilter, otherwise derived from the degree
				if (edgeFilter != null && edgeFilter.Ă(e)) {
					ā(re, 1.0d);
				}
				else if (specialEdges != null && (specialEdges.Ă(e) || specialEdges.Ă(opposite))){
					// for special structures create a high-weight edge
					ā(re, graph.đ(e) == 1 ? Ń : graph.đ(e));
				}
				else {
					// for normal edges use the degree 
					ā(re, graph.đ(e) == 1 ? 10.0d : graph.đ(e));
				}
				
				// Records which work graph edge each layout edge crosses, readable through Ę.
				ă(re, e);
			}
		}
		
		graph.č();
		// restore the given edge list
		edgeList.remove(startEdge);
	}
	
	/**
	 * sets the outer vertex of a given face
	 * @param f the face
	 * @param v the outer face vertex
	 */
	protected void ā(y.G.H.P f, V v) {
		outerVertices.ā(f, v);
	}

	/**
	 * gets the outer face vertex for a given face
	 * @param f the face
	 * @return the outer face vertex
	 */
	protected V Ă(y.G.H.P f) {
		return (V)outerVertices.Ą(f);
	}
	
	
	/**
	 * Gets the mapped edge of a layout edge
	 * @param e the layout edge
	 * @return the mapped edge
	 */
	protected J Ę(J e) {
		return (J)mappedEdges.Ą(e);
	}
	
	/**
	 * Sets the mapped edge of a layout edge
	 * @param e the layout edge
	 * @param m the mapped edge
	 */
	protected void ă(J e, J m) {
		mappedEdges.ā(e, m);
	}
	
	/**
	 * Initializes all edge weights with a default value
	 * @param d the default edge weight
	 */
	public void ā(double d) {
		// Only edges present now are set; edges created later are not covered.
		for (X ec = getGraph().ą(); ec.ă(); ec.Ă())
			edgeValues.ā(ec.ċ(), d);
	}
	
	/**
	 * Gets the edge-value map of a graph layout edge
	 * @return an edge map where each edge is associated 
	 * with a double value 
	 */
	protected M getEdgeValues() {
		return edgeValues;
	}
	
	/**
	 * Gets a value associated with a graph
	 * layout edge
	 * @param e the edge
	 * @return the associated edge value
	 */
	protected double ę(J e) {
		return edgeValues.ă(e);
	}
	
	/**
	 * Assigns a value for a graph layout edge
	 * @param e the edge
	 * @param v the edge value
	 */
	protected void ā(J e, double v) {
		edgeValues.ā(e, v);
	}
	
	/**
	 * Assigns a label for a graph
	 * layout node
	 * @param n the node
	 * @param o the node label
	 */
	protected void ā(V n, Object o) {
		labels.ā(n, o);
	}
	
	/**
	 * Gets the associated label of a graph layout node
	 * @param n the node
	 * @return the label associated with n
	 */
	protected Object ď(V n) {
		return labels.Ą(n);
	}
	
	/**
	 * Gets the level of a traversed face. The level is the
	 * smallest index of an edge source on the face.
	 * @param f the planar embedding face
	 * @return the level of the traversed face
	 */
	protected int ă(y.G.H.P f) {
		return nodeLevels.ā(f);
	}
	
	/**
	 * Gets the index of a node assigned by the layering
	 * @param node the node
	 * @return the index of the node
	 */
	protected int Ď(V node) {
		return nodeIndex.ā(node);
	}
	
	/**
	 * Gets a list of nodes given a traversed face
	 * @param f the traversed face
	 * @return a list of node objects
	 */
	private List getFaceVector(y.G.H.P f) {
		return (List)faceVectors.Ą(f);
	}
		
	/**
	 * Sets a list of nodes for a traversed face
	 * @param f the traversed face
	 * @param vector a list of nodes 
	 */
	private void setFaceVector(y.G.H.P f, List vector) {
		faceVectors.ā(f, vector);
	}
	
	/**
	 * Gets the border of the traversed face associated with
	 * an edge; for the outer face the left or right outer
	 * face vector depending on the edge type
	 * @param e the edge
	 * @return a list of nodes
	 */
	protected List Ě(J e) {
		P face;
		List faceVector;
		
		face = graph.Ą(e);
		faceVector = getFaceVector(face);
		
		if (faceVector != null) {
			return faceVector;
		}
		else {
			// Only faces without a vector reach here. Type 1 selects the left outer vector and any
			// other type the right one.
			return edgeTypes.ă(e) == 1 
				? leftOuterFace : rightOuterFace;
		}
	}
	
	protected List getLeftOuterFace() {
		return leftOuterFace;
	}
	
	protected List getRightOuterFace() {
		return rightOuterFace;
	}
	
	/**
	 * Tests if a traversed face is either of the left or right outer
	 * face
	 * @param nodeList the nodes of the traversed face
	 * @return true if the nodes belong to a traversed outer face
	 */
	protected boolean ā(List nodeList) {
		// List.equals compares contents, so while an outer vector is empty, any empty list counts
		// as that outer face.
		return nodeList.equals(leftOuterFace) || nodeList.equals(rightOuterFace);
	}
	
	/**
	 * Gets the opposite outer face vector
	 * @param leftOrRight the other outer face
	 * @return the remaining outer face, or exception is thrown
	 */
	protected List Ă(List leftOrRight) {
		// The left vector is tested first, so when both outer vectors are equal, for example both
		// empty, the right one is returned.
		if (leftOrRight.equals(leftOuterFace))
			return rightOuterFace;
		if (leftOrRight.equals(rightOuterFace))
			return leftOuterFace;
		else
			throw new RuntimeException("given vector equals neither the left nor the right outer face vector!");
	}
	
	/**
	 * Layers the work graph together with the given edges
	 * @param layers receives the layer of each node
	 * @param edgeList the edges added for the layering
	 * @return the value returned by the layering
	 */
	int ā(K layers, y.A.A_2 edgeList) {
		// insert the given edges
		for (X ec = edgeList.ƕ(); ec.ă(); ec.Ă()) {
			workGraph.ā(ec.ċ());
		}
		
		// hide edges whose type is not 1
		a remover = new a(workGraph);
		// Edges whose type is not 1 are hidden only while the layering runs, and remover.Ċ() is
		// called before the given edges are taken out again.
		for (X ec = workGraph.ą(); ec.ă(); ec.Ă()) {
			J e = ec.ċ();
			if (edgeTypes.ă(e) != 1)
				remover.ă(e);
		}
		
		y.E.D_2 filter = new y.E.D_2() {
			public int ā(Object o) {
				// This throws NullPointerException unless Ă(edgeFilter) was called before layout.
				// Filtered edges map to 0 and all others to 1.
				return edgeFilter.Ă(o) ? 0 : 1;
			}
		};
		
		y.A.L dummies = y.E.I.ā(new Integer(1));
		
		int numberOfLayers = y.F.O.ā(
			workGraph, layers, 
			filter, dummies);

		remover.Ċ();
		
		// remove the given edges again
		for (X ec = edgeList.ƕ(); ec.ă(); ec.Ă()) {
			workGraph.ĉ(ec.ċ());
		}
		
		return numberOfLayers;
	}
	
	public void Ē() {
		y.A.E g = getGraph();
		// Each map is handed back to the graph that created it before super.Ē() runs.
		workGraph.ā(this.nodeIndex);
		g.ā(this.edgeValues);
		graph.ā(faceVectors);
		graph.ā(nodeLevels);
		g.ā(mappedEdges);
		g.ā(labels);
		super.Ē();
	}
}
