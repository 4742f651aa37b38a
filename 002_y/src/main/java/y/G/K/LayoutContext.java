package y.G.K;

import java.util.Comparator;

import y.A.X;
import y.E.g;
import y.G.DecompositionNode;
import y.G.EdgeOrdering;
import y.G.GraphKeys;
import y.G.GraphTools;
import y.G.LayoutGraph;

/**
 * Holds all relevant information used by layout decomposition
 * and layout processes.
 */
class LayoutContext {
	
	// cached square root of 2
	private static final double SQRT_2 = Math.sqrt(2);
	
	private final y.E.P sourcePorts;
	private final y.E.P targetPorts;
	
	private final LayoutGraph graph;
	private final y.A.K nodeResults;
	private final y.A.M edgeCoords;
	private final NodeKind defaultNodeKind;
	private final y.A.K nodeCoords;
	private final y.A.M nodeFlags;
	private y.A.M edgeLayouts;
	
	private final Comparator comparator;
	private final EdgeOrdering ordering;
	private final double offset;
	private final EdgeLayout defaultEdgeLayout;
	private final double separation;
	private final double rowGap;
	private final double columnGap;
	private final boolean defaultMode;
	private final double bendOffset;
	private final EdgeRouting routing;
	private final boolean compact;
	private final byte directionStyle;
	private final double nodeGap;
	private final double edgeGap;
	private final double spacing;
	
	private final y.A.L edgeLayoutProvider;
	private final y.A.M edgeLayoutsMap;
	private y.A.L edgeLayoutOverride;
	
	/**
	 * Creates a new <code>LayoutContext</code> instance for the specified graph and
	 * layout options.
	 */
	public LayoutContext(LayoutGraph graph, LayoutOptions options) {
		this.graph = graph;
		// Despite its name this map is keyed by edges, as getNodeFlags also returns an edge map.
		this.nodeFlags = graph.createEdgeMap();
		this.nodeResults = graph.createNodeMap();
		this.nodeCoords = graph.createNodeMap();
		this.edgeCoords = graph.createEdgeMap();
		// Fixed at 2.0 for every run; no layout option feeds it.
		this.offset = 2.0d;
		this.ordering = new OrderingPass();
		this.routing = new EdgeRouting(graph, this);
		
		this.defaultNodeKind = options.getDefaultNodeKind();
		this.comparator = options.getComparator();
		this.directionStyle = options.getDirectionStyle();
		
		this.nodeGap = options.getNodeGap();
		this.edgeGap = options.getEdgeGap();
		this.spacing = options.getSpacing();
		
		// Port maps are built only when the graph carries the matching provider; otherwise the
		// field stays null and getSourcePortMap/getTargetPortMap return null.
		if (graph.getDataProvider(GraphKeys.SOURCE_PORT_DPKEY) != null) {
			this.sourcePorts = y.E.P.ă(graph, GraphKeys.SOURCE_PORT_DPKEY);
		} else {
			this.sourcePorts = null;
		}
		if (graph.getDataProvider(GraphKeys.TARGET_PORT_DPKEY) != null) {
			this.targetPorts = y.E.P.ă(graph, GraphKeys.TARGET_PORT_DPKEY);
		} else {
			this.targetPorts = null;
		}

		// Keeps the descriptor provider that was registered before this run so dispose() can put
		// it back; it is read before the key is overwritten below.
		this.edgeLayoutProvider = graph.getDataProvider("y.layout.seriesparallel.SeriesParallelLayouter.EDGE_LAYOUT_DESCRIPTOR_DPKEY");
		this.edgeLayoutsMap = g.Ă();

		// prefer the descriptors of the original provider, fall back to the transient ones
		graph.setDataProvider("y.layout.seriesparallel.SeriesParallelLayouter.EDGE_LAYOUT_DESCRIPTOR_DPKEY", new y.E.D_2() {
			public Object Ą(Object edge) {
				return (edgeLayoutProvider != null && edgeLayoutProvider.Ą(edge) != null) ? edgeLayoutProvider.Ą(edge) : edgeLayoutsMap.Ą(edge);
			}
		});

		this.defaultEdgeLayout = options.getDefaultEdgeLayout();
		this.separation = options.getSeparation();
		this.rowGap = options.getRowGap();
		this.columnGap = options.getColumnGap();
		this.bendOffset = options.getBendOffset();		
		this.compact = options.isCompact();
		this.defaultMode = options.isDefaultMode();
	}
	
	/**
	 * Delegates the routing of the given edge to the edge routing
	 * of this context.
	 * 
	 * @param e the edge to be routed.
	 * @return the result of the edge routing for <tt>e</tt>.
	 */
	public y.A.J routeEdge(y.A.J e) {
		return getRouting().route(e);		
	}
	
	/**
	 * Creates the decomposition result for the specified node <tt>n</tt>.
	 * The left part is attached for compact layouts, the right part
	 * for simple graphs.
	 * 
	 * @param n the node to be decomposed.
	 * @return the decomposed node.
	 */
	public NodeResult decompose(y.A.V n) {
		LayoutGraph g = getGraph();
		NodeResult result = new NodeResult();
		result.setNodeLayout(g.getNodeLayout(n));

		NodeDecomposer nodeDecomposer = 
			new NodeDecomposer(n, g, 
				getNodeCoords(), getEdgeCoords());

		// Both attachments can be applied to one result, so a compact layout of a simple graph
		// gets left and right.
		if (isCompact()) {
			nodeDecomposer.attachLeft(result);
		}
		if (GraphTools.isSimple(g)) {
			nodeDecomposer.attachRight(result);
		}
		return result;
	}
	
	/**
	 * Returns the node decomposition result for a given node.
	 */
	public NodeResult getNodeResult(y.A.V n) {
		NodeResult h = (NodeResult) nodeResults.Ą(n);
		if (h != null) {
			return h;
		}
		// No stored result: falls back to the decomposition-nodes provider, which must exist and
		// answer non-null for n, otherwise this throws.
		DecompositionNodes p = 
			(DecompositionNodes) n.getGraph().Ă(
				"y.layout.seriesparallel.SeriesParallelGraph.DECOMPOSITION_NODES_DPKEY").Ą(n);
		// An empty decomposition entry stands for a single edge, so the result is built from that
		// edge; any other size gets a blank result.
		if (0 == p.size()) {
			y.A.J e = p.getGraph().getEdge(p.getEdgeIndex());
			return new NodeResult(getGraph(), e);
		}
		return new NodeResult();
	}
	
	/**
	 * Associates the specified node decomposition result with a node.
	 */
	public void setNodeResult(y.A.V n, NodeResult h) {
		nodeResults.ā(n, h);
	}
	
	/**
	 * Simple clean up method to restore the edge layout data provider and
	 * to remove all node/edge maps from the input graph instance.
	 */
	public void dispose() {
		// Routing is finished first, while the port maps and coordinate maps it may still read are
		// alive.
		routing.finish();
		
		if (sourcePorts != null) {
			sourcePorts.đ();
		}
		if (targetPorts != null) {
			targetPorts.đ();
		}

		// Restores the provider that existed at construction, or removes the wrapper entirely so
		// no stale provider remains on the graph.
		if (edgeLayoutProvider != null) {
			graph.setDataProvider("y.layout.seriesparallel.SeriesParallelLayouter.EDGE_LAYOUT_DESCRIPTOR_DPKEY", edgeLayoutProvider);
		} else {
			graph.removeDataProvider("y.layout.seriesparallel.SeriesParallelLayouter.EDGE_LAYOUT_DESCRIPTOR_DPKEY");
		}
		
		// Every map created in the constructor is released here except the node-results
		// order-independent set; after dispose the context must not be used.
		graph.disposeMap(nodeResults);
		graph.disposeMap(nodeCoords);
		graph.disposeMap(edgeCoords);
		graph.disposeMap(nodeFlags);
	}
	
	/**
	 * Returns the input graph for the layout algorithm.
	 */
	public LayoutGraph getGraph() {
		return graph;
	}
	
	/**
	 * Returns the node coordinate map used by the algorithm.
	 */
	public y.A.K getNodeCoords() {
		return nodeCoords;
	}
	
	/**
	 * Returns the edge coordinate map used by the algorithm.
	 */
	public y.A.M getEdgeCoords() {
		return edgeCoords;
	}
	
	/**
	 * Returns the <code>NodeKind</code> descriptor for the given node. 
	 * If the node kind data provider of the graph yields a non <code>null</code>
	 * kind descriptor, that kind is preferred over the default kind.
	 */
	public NodeKind getNodeKind(y.A.V n) {
		// The provider is looked up on every call, so a provider set on the graph after
		// construction still takes effect.
		y.A.L nodeKindProvider = 
			graph.getDataProvider(LayoutOptions.NODE_KIND_DPKEY);
		if (nodeKindProvider != null && nodeKindProvider.Ą(n) != null) {
			return (NodeKind) nodeKindProvider.Ą(n);
		}
		return defaultNodeKind;
	}
	
	/**
	 * Returns the edge ordering used by the layout algorithm.
	 */
	public EdgeOrdering getOrdering() {
		return ordering;
	}
	
	/**
	 * Returns the offset value used by the layout algorithm.
	 */
	public double getOffset() {
		return offset;
	}
	
	/**
	 * Returns the source port information, if it was specified
	 * for the layout run.
	 * 
	 * @return a node map instance or null.
	 */
	public y.A.H getSourcePortMap() {
		y.A.O sourcePortMap =
			sourcePorts != null ?
				sourcePorts.getOverlay() :
				null;
		return sourcePortMap;
	}

	/**
	 * Returns the target port information, if it was specified
	 * for the layout run.
	 *  
	 * @return a node map instance or null.
	 */
	public y.A.H getTargetPortMap() {
		y.A.O targetPortMap = 
			targetPorts != null ?
				targetPorts.getOverlay() :
				null;
		return targetPortMap;
	}

	/**
	 * Returns the additional edge map used by the algorithm.
	 */
	public y.A.M getNodeFlags() {
		return nodeFlags;
	}
	
	/**
	 * Returns the <code>EdgeLayout</code> descriptor for the specified edge, 
	 * either the non <code>null</code> descriptor of the edge layout data provider, 
	 * or the default layout descriptor.
	 */
	public EdgeLayout getEdgeLayout(y.A.J e) {
		// Reads through the wrapper installed in the constructor, so user descriptors take
		// precedence over ones stored with setEdgeLayout.
		y.A.L edgeLayoutProvider =
			graph.getDataProvider(
				"y.layout.seriesparallel.SeriesParallelLayouter.EDGE_LAYOUT_DESCRIPTOR_DPKEY");
		if (edgeLayoutProvider != null && edgeLayoutProvider.Ą(e) != null) {
			return (EdgeLayout) edgeLayoutProvider.Ą(e);
		}
		 return defaultEdgeLayout;
	}
	
	/**
	 * Associates a given edge, which is contained in a transient series-parallel decomposition 
	 * of the input graph, with the specified edge layout.
	 */ 
	public void setEdgeLayout(y.A.J e, EdgeLayout layout) {
		edgeLayoutsMap.ā(e, layout);
	}
	
	/**
	 * Returns the comparator for the given node, either the one of the comparator
	 * data provider or the default comparator.
	 */
	public Comparator getComparator(y.A.V n) {
		y.A.L comparatorProvider = graph.getDataProvider(LayoutOptions.COMPARATOR_DPKEY);
		if (comparatorProvider != null && comparatorProvider.Ą(n) != null) {
			return (Comparator) comparatorProvider.Ą(n);
		}
		return comparator;
	}

	/**
	 * Returns the separation value of the layout options.
	 */
	public double getSeparation() {
		return separation;
	}

	/**
	 * Returns the row gap of the layout options.
	 */	
	public double getRowGap() {
		return rowGap;				
	}

	/**
	 * Returns the column gap of the layout options.
	 */
	public double getColumnGap() {
		return columnGap;
	}

	/**
	 * Returns flag whether the series-parallel layout is used in default mode.
	 */
	public boolean isDefaultMode() {
		return defaultMode;
	}
	
	/**
	 * Returns the bend offset of the layout options.
	 */
	public double getBendOffset() {
		return bendOffset;
	}
		
	/**
	 * Returns the edge router for this layout context.
	 */
	public EdgeRouting getRouting() {
		return routing;
	}
	
	/**
	 * Returns {@code true}, if nodes are decomposed compactly.
	 */
	public boolean isCompact() {
		return compact;
	}
	
	/**
	 * Returns the direction style of the layout options.
	 */
	public byte getDirectionStyle() {
		return directionStyle;
	}
	
	/**
	 * Returns the node gap of the layout options.
	 */
	public double getNodeGap() {
		return nodeGap;
	}
	
	/**
	 * Convenience method to return the corner radius for rounded edge bends.
	 */
	public double getCornerOffset() {
		// Spacing halved and scaled by sqrt 2; e.g. spacing 10 gives 5 * 1.414 = about 7.07.
		return spacing / 2.0d * SQRT_2;
	}
	
	/**
	 * Returns the edge gap of the layout options.
	 */
	public double getEdgeGap() {
		return edgeGap;
	}
	
	/**
	 * Returns whether or not the given node is compact, i.e. its kind is
	 * no chain kind or a chain kind with side 1.
	 */
	public boolean isSourceCompact(y.A.V n) {
		NodeKind kind = getNodeKind(n);
		// Any non-chain kind counts as compact; a chain kind only when its side is 1.
		return !(kind instanceof ChainKind) || ((ChainKind) kind).getSide() == 1;
	}
	
	/**
	 * Returns whether or not the kind of the given node is a series chain.
	 */
	public boolean isSeriesNode(y.A.V n) {
		NodeKind kind = getNodeKind(n);
		return kind instanceof ChainKind && isSeriesChain((ChainKind) kind);
	}
	
	/**
	 * Returns whether the given kind has series direction.
	 */
	public boolean isSeriesChain(ChainKind kind) {
		return kind.getDirection() == 1;
	}
	
	/**
	 * Returns whether the direction style is 1.
	 */
	public boolean hasDirectionOne() {
		return getDirectionStyle() == 1;
	}
	
	/**
	 * Sets an optional edge layout provider.
	 */
	void setEdgeLayoutOverride(y.A.L edgeLayoutOverride) {
		this.edgeLayoutOverride = edgeLayoutOverride;
	}
	
	/**
	 * Returns an optional edge layout provider.
	 * @return Optional edge layout provider or {@code null}.
	 */
	y.A.L getEdgeLayoutOverride() {
		return edgeLayoutOverride;
	}
	
	/**
	 * Assigns the layout descriptor of edge <tt>e</tt> to every edge of the given path.
	 */
	public void layoutPath(y.A.J e, y.A.A_2 path) {
		EdgeLayout l = getEdgeLayout(e);
		// Every edge of the path, including e if it is on the path, receives its own copy derived
		// from e's descriptor.
		for (X edges = path.ƕ(); edges.ă(); edges.Ă()) {
			propagateLayout(e, l, edges.ċ());
		}
	}
	
	/**
	 * Assigns a copy of the descriptor to the path edge <tt>succ</tt>, keeping the left offset
	 * only at the start or at join nodes and the right offset only at the end or at fork nodes.
	 */
	public void propagateLayout(y.A.J e, EdgeLayout l, y.A.J succ) {
		y.A.V s = succ.source();
		y.A.V t = succ.target();
		
		double left = 0.0d;
		double right = 0.0d;
		
		// The left offset survives only where the path starts at e's source or enters a join node
		// with exactly two incoming edges; elsewhere it is zeroed.
		if (s.equals(e.source()) || (routing.isJoinNode(s) && s.inDegree() == 2)) { 
			left = l.getLeftOffset();
		} 
		// Symmetric rule for the right offset: at e's target or at a fork node with exactly two
		// outgoing edges.
		if (t.equals(e.target()) || (routing.isForkNode(t) && t.outDegree() == 2)) { 
			right = l.getRightOffset();
		}
		
		// A copy is stored so that zeroing offsets here never alters the shared descriptor l.
		EdgeLayout tmp = l.copy();
		tmp.setLeftOffset(left);
		tmp.setRightOffset(right);
		
		setEdgeLayout(succ, tmp);
	}
	
	/*
	 * Simple helper class to distinguish between 
	 * parallel and series nodes.
	 */
	private static class OrderingPass extends EdgeOrdering {

		/**
		 * Tags series nodes with kind 1 and parallel nodes with kind 2; nodes that are neither
		 * keep whatever kind the base visit gave them.
		 */
		protected DecompositionNode visit(DecompositionNode n) {
			DecompositionNode d = super.visit(n);
			if (d.isSeries()) {
				d.setKind((byte) 1);
			} else if (d.isParallel()) {
				d.setKind((byte) 2);
			}
			return d;
		}
		
	}
	
}
