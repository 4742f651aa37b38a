package com.syvoto.yfiles.layout.router;

import com.syvoto.yfiles.algorithms.AbortHandler;
import com.syvoto.yfiles.algorithms.Comparators;
import com.syvoto.yfiles.algorithms.DataProviders;
import com.syvoto.yfiles.algorithms.Edge;
import com.syvoto.yfiles.algorithms.EdgeDpKey;
import com.syvoto.yfiles.algorithms.IDataProvider;
import com.syvoto.yfiles.algorithms.IEdgeCursor;
import com.syvoto.yfiles.algorithms.IEdgeMap;
import com.syvoto.yfiles.algorithms.INodeCursor;
import com.syvoto.yfiles.algorithms.LayoutGraphHider;
import com.syvoto.yfiles.algorithms.ListCell;
import com.syvoto.yfiles.algorithms.Node;
import com.syvoto.yfiles.algorithms.NodeDpKey;
import com.syvoto.yfiles.algorithms.NodeList;
import com.syvoto.yfiles.algorithms.Rectangle;
import com.syvoto.yfiles.algorithms.Rectangle2D;
import com.syvoto.yfiles.algorithms.YList;
import com.syvoto.yfiles.algorithms.YPoint;
import com.syvoto.yfiles.algorithms.YPointPath;
import com.syvoto.yfiles.algorithms.YRandom;
import com.syvoto.yfiles.algorithms.YVector;
import com.syvoto.yfiles.layout.BendConverter;
import com.syvoto.yfiles.layout.IEdgeLayout;
import com.syvoto.yfiles.layout.ILayoutAlgorithm;
import com.syvoto.yfiles.layout.ILayoutStage;
import com.syvoto.yfiles.layout.INodeLayout;
import com.syvoto.yfiles.layout.LayoutGraph;
import com.syvoto.yfiles.layout.LayoutGraphUtilities;
import com.syvoto.yfiles.layout.SelfLoopRouter;
import com.syvoto.yfiles.layout.SelfLoopStyle;

import java.util.ArrayList;
import java.util.Comparator;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * A layout stage that routes edges organically around the nodes.
 * <p>
 * Edge paths are repeatedly subdivided and their points are pushed away from nearby nodes
 * until the paths keep the {@link #getMinimumDistance() minimum distance} to the nodes.
 * Edges that do not intersect any node are not rerouted unless
 * {@link #isRoutingAllEdgesEnabled() routing of all edges} is enabled.
 * </p>
 * <p>
 * The edges to be routed can be marked with a data provider registered under
 * {@link #AFFECTED_EDGES_DPKEY}. If there is no such data provider, all edges are routed.
 * </p>
 * @see OrganicEdgeRouter#AFFECTED_EDGES_DPKEY     
 */
public class OrganicEdgeRouter implements ILayoutStage {

	// ============================================================================
	//	NESTED CLASSES
	// ============================================================================

	/**
	 * Marks a graph whose node sizes have already been checked, so that the check
	 * is done only once.
	 */
	private static final NodeDpKey<Boolean> nodeSizeCheckedDpKey = new NodeDpKey<>(Boolean.class, 
            OrganicEdgeRouter.class, "OrganicEdgeRouter",
            "OrganicEdgeRouterNodeSizeCheckedDpKey");  



  /**
   * A simple data structure that is used by the <code>OrganicEdgeRouter</code>
   * to represent the vector by which a path point is moved.
   * Its fields are modified directly.
   */
	static class DeltaVector {
		// The delta x coordinate of the vector
		public double deltaX;
		
		// The delta y coordinate of the vector
		public double deltaY;
	}
	
  /**
   * A simple data structure that is used by the OrganicEdgeRouter
   * to represent an enlarged node.
   * Its fields are modified directly.
   */
	static class NodeCircle {
	  // the x coordinate of the circle
	  public double centerX;
		
	  // the y coordinate of the circle
	  public double centerY;
		
	  // the radius of the circle
	  public double radius;
		
	  // the weight of the circle
	  public double weight;
		
	  // the index of the corresponding node
	  public int index;
	  
	  /**
	  * The original radius, before overlaps between circles are resolved.
	  */
	  public double baseRadius;
		
	  /**
	   * The stamp value used to indicate when circle was visited the last time
	   */
	  public int visitStamp;
		
	  public double lastForce;

	  public double extent;
		
	  /**
	   * Creates a new NodeCircle object.
	   */
	  public NodeCircle(int index, double x, double y, double radius, double weight) {
		this.centerX = x;
		this.centerY = y;
		this.index = index;
		this.radius = radius;
		this.baseRadius = radius;
		this.weight = weight;
		visitStamp = -1;
	  }
	}
	
	/**
	 * A simple data structure that is used by the <code>OrganicEdgeRouter</code>
	 * to represent a point of an edge path together with
	 * some fields that are used internally only.
	 * Its fields are modified directly.
	 */
	static class RouterPoint {
	  // The x coordinate of the point
	  public double x;
		
	  // The y coordinate of the point
	  public double y;

	  public ListCell cell;

	  // The speed of the point in the actual iteration round
	  public double speed;
		
	  // The resulting force vector X component acting on the point
	  public double forceX;

	  // The resulting force vector Y component acting on the point
	  public double forceY;
		
	  // The X value of the direction vector of the point
	  public double dirX;
		
	  // The Y value of the direction vector of the point
	  public double dirY;
		
	  // The X value of the direction vector of the point in the last iteration round
	  public double prevDirX;
		
	  // The Y value of the direction vector of the point in the last iteration round
	  public double prevDirY;
		
	  // The length of the direction vector of the point
	  public double length;
		
	  // The length of the direction vector of the point in the last iteration round
	  public double prevLength;
		
	  public double pull;
	  public double lastRotation;
	  
	  public RouterPoint(double x, double y) {
		reset();
		this.x = x;
		this.y = y;
	  }

	  /**
	   * Resets some fields.
	   */
	  public void reset() {   
		prevLength = 1e-6;
		lastRotation = 0.1;
		length = 1e-6;
		dirX = 0.0d;
		dirY = 0.0d;
		// dirY is set to a tiny non-zero value, like prevDirY, so that the first cosine
		// computation does not divide zero by zero.
		dirY = 1e-6;
		speed = 0.0d;
		prevDirX = 0.0d;
		prevDirY = 1e-6;
		forceX = 0;
		forceY = 0;
		pull = 0;
	  }
	}
	
	/**
	 * A Layout stage which temporarily enlarges the node sizes to guarantee 
	 * an appropriate space for the edges while its core layout runs.
	 * @see OrganicEdgeRouter        
	 */
	private final static class NodeEnlargementStage implements ILayoutStage {
		// The layout algorithm that is run on the enlarged nodes
		private ILayoutAlgorithm coreLayout;
		 
		private final OrganicEdgeRouter owner;
		
		/**
		 * Returns the layout algorithm that is run on the enlarged nodes.
		 * @see #setCoreLayout(ILayoutAlgorithm)
		 * @return the core layout
		 */
		@Override
		public final ILayoutAlgorithm getCoreLayout() {
			return coreLayout;
		}
		
		/**
		 * Sets the layout algorithm that is run on the enlarged nodes.
		 * @param coreLayout
		 */
		@Override
		public final void setCoreLayout(ILayoutAlgorithm coreLayout) {
			this.coreLayout = coreLayout;
		}

		/**
		 * Creates a new instance of <code>OrganicEdgeRouter.NodeEnlargementStage</code> with the
		 * specified parent.
		 * 
		 * @param instance The <code>OrganicEdgeRouter</code> instance
		 * @see OrganicEdgeRouter#createNodeEnlargementStage()
		 */
		NodeEnlargementStage(OrganicEdgeRouter instance) {
			owner = instance;
		}

		@Override
		public final void applyLayout(LayoutGraph layoutGraph) {
			ILayoutAlgorithm core = getCoreLayout();

			// perform recursive layout
			if (core != null) {
				// original widths and heights, two entries per node index
				double[] oldSizes = new double[layoutGraph.nodeCount() * 2];
				INodeCursor nc = layoutGraph.getNodeCursor();
				while (nc.ok()) {
					// Two slots per node index: the width at 2*index and the height at 2*index +
					// 1. This relies on the node indices staying unchanged during the core layout.
					int i = nc.node().index() << 1;
					// enlarge the nodes to make room for the edges
					INodeLayout nodeLayout = layoutGraph.getNodeLayout(nc.node());
					oldSizes[i++] = nodeLayout.getWidth();
					oldSizes[i] = nodeLayout.getHeight();
	                
					// The enlarged square side is 2.5 times the minimum distance plus the node
					// diagonal; e.g. distance 10 and a 30x40 node give 25 + 50 = 75.
					double ns = owner.minimumDistance/2.0d*5.0d;
					// The minimum sized square containing the node rectangle
					ns += Math.sqrt(nodeLayout.getWidth() * nodeLayout.getWidth() + nodeLayout.getHeight() * nodeLayout.getHeight());                
					
					//nodes will be resized, thus we have to keep the nodes center
					double x = nodeLayout.getX() + nodeLayout.getWidth() * 0.5d;
					double y = nodeLayout.getY() + nodeLayout.getHeight() * 0.5d;

					nodeLayout.setSize(ns, ns);
					nodeLayout.setLocation(x - ns * 0.5d, y - ns * 0.5d);
					
					nc.next();
				}
				core.applyLayout(layoutGraph);
				
				//we have to restore the real node sizes
				nc = layoutGraph.getNodeCursor();
				while (nc.ok()) {
					Node n = nc.node();
					int i = n.index() << 1;
					INodeLayout nodeLayout = layoutGraph.getNodeLayout(n);                                        						

					//nodes will be resized, thus we have to keep the nodes center
					double x = nodeLayout.getX() + nodeLayout.getWidth() * 0.5d;
					double y = nodeLayout.getY() + nodeLayout.getHeight() * 0.5d;
					
					nodeLayout.setSize(oldSizes[i], oldSizes[i + 1]);
					nodeLayout.setLocation(x - oldSizes[i] * 0.5d, y - oldSizes[i + 1] * 0.5d);
					
					nc.next();
				}
			}
		}
	}

	/**
	 * A helper class which exposes the bend preparation and restoration
	 * of <code>BendConverter</code>.
	 */
	private static class BendPreserver extends BendConverter {
		/**
		 * Calls the <code>BendConverter.prepare</code> method to prepare the 
		 * bend restoration.
		 */
		void prepareBends(LayoutGraph graph) {
			super.prepare(graph);
		}
		
		/**
		 * Calls the <code>BendConverter.restore</code> method to restore 
		 * the bends of a previously prepared (see {@link #prepareBends}) graph. 
		 */
		void restoreBends(LayoutGraph graph) {
			super.restore(graph);
		}
	}
	/**
	 * Helper class which compares two nodes based on their center coordinates.
	 */
	static class CenterComparator implements Comparator<Object> {
		private LayoutGraph graph;

		/**
		 * Creates a new instance with the specified layout graph.
		 * 
		 * @param graph The <code>LayoutGraph</code> to retrieve the necessary geometry data from
		 */
		CenterComparator(LayoutGraph graph) {
			this.graph = graph;
		}

		/**
		 * Implementation of the <code>Comparator</code> interface.
		 * 
		 * @param node0 the first node
		 * @param node1 the second node
		 * @return the result of comparing both node's geometry.
		 * @see Comparator
		 */
		@Override
		public int compare(Object node0, Object node1) {
			YPoint p0 = 
				graph.getCenter((Node) node0);
			YPoint p1 =
				graph.getCenter((Node) node1);
			
			if (p0.getX() < p1.getX() ) {
				return -1;
			} else if (p0.getX() > p1.getX()) {
				return 1;
			}
	    
			if (p0.getY() < p1.getY()) {
				return -1;
			} else if (p0.getY() > p1.getY()) {
				return 1;
			}
	    
			return 0;
		}
	}
	
	// ============================================================================

	//	PRIVATE FIELDS
	// ============================================================================

	// the layout graph to work on, set within applyLayout
	private LayoutGraph layoutGraph;

	// A helper member for storing the bounds of the input graph
	private Rectangle2D bounds;

	private double energy;

	// spatial hashing data
	private ArrayList[][] grid;
	
	// The core layout that is run before the edges are routed
	private ILayoutAlgorithm coreLayout;
	private YList pathPoints;
	private YList pointPool;
	private double minSpacingSq;
	private double maxSpacingSq;
	private double cellWidth;
	private double cellHeight;
	private int gridColumns;
	private int gridRows;
	private int visitStamp;
	private YRandom random;
	private double forceScale;
	private double maxStep;
	private double minStep;
	private double influenceRange;
	private int sourceIndex;
	private int targetIndex;

	private static final double RELAX_FACTOR = 1.2;
	
	
	private AbortHandler abortHandler;

	// ============================================================================

	//	PUBLIC FIELDS
	// ============================================================================

	
	/**
	 * Data provider key for marking the edges that should be routed.
	 * If no such data provider is registered, all edges are routed.
	 */
	@Nonnull    
    public static final EdgeDpKey<Boolean> AFFECTED_EDGES_DPKEY = new EdgeDpKey<>(
            Boolean.class, OrganicEdgeRouter.class, "OrganicEdgeRouter",
            "AffectedEdgesDpKey");

	// ============================================================================

	//	PRIVATE FIELDS
	// ============================================================================

	// The minimum distance on which the router tries to keep between the edges and the nodes
	private double minimumDistance;
	
	/**
	 * Determines whether bends are kept.
	 */
	private boolean keepExistingBends;
	
	/**
	 * Specifies whether to consider existing edge bends when routing an edge
	 */
	private boolean considerExistingBends = false;
	
	/**
	 * Specifies whether to route all edges or just those intersecting a node.
	 */
	private boolean routeAllEdges = false;
	
	/**
	 * Specifies whether edges may be routed over node boxes, or not
	 */
	private boolean edgeNodeOverlapAllowed = true;

	// the enlarged node circles
	private ArrayList circles;
	
	
	private static final double CLEARANCE = 3;


  /**
   * Creates a new instance of <code>OrganicEdgeRouter</code>.
   */
	public OrganicEdgeRouter() {
	  this(10);
	}

	/**
	* Creates a new instance of <code>OrganicEdgeRouter</code> with the 
	* specified minimum distance.
	* @param minimumDistance The minimum distance between edges and nodes to be maintained
	*/
	OrganicEdgeRouter (double minimumDistance) {
		this.setMinimumDistance(minimumDistance);
	}


	/**
	 * Creates a new instance of <code>OrganicEdgeRouter</code> with the 
	 * specified core layout.
	 * 
	 * @param coreLayout The layout algorithm that is executed before the edges are routed
	 */  
	public OrganicEdgeRouter(@Nullable ILayoutAlgorithm coreLayout) {
		this(10);
		this.coreLayout = coreLayout; 
	}
	
	/**
	 * Specifies whether edges may be routed over nodes, or not.
	 * <p>
	 * The default value is <code>true</code>.
	 * </p>
	 * @return Whether edges may be routed over nodes.
	 */
	public boolean isEdgeNodeOverlapAllowed() {
	  return edgeNodeOverlapAllowed;
	}
	
	/**
	 * Specifies whether edges may be routed over nodes, or not.
	 * <p>
	 * The default value is <code>true</code>.
	 * </p>
	 * @param edgeNodeOverlapAllowed Whether edges may be routed over nodes.
	 */
	public void setEdgeNodeOverlapAllowed(boolean edgeNodeOverlapAllowed){
	  this.edgeNodeOverlapAllowed = edgeNodeOverlapAllowed;
	}


	/**
	 * Performs the layout.
	 * <p>
	 * If a {@link #getCoreLayout() core layout} is set, it is executed 
	 * first; afterwards the edges of the <code>LayoutGraph</code> specified by
	 * the <code>graph</code> argument are routed.
	 * </p>
	 * @param graph The graph for which to calculate a layout
	 * 
	 * @see #setCoreLayout(ILayoutAlgorithm)
	 */
	@Override
	public void applyLayout(@Nonnull LayoutGraph graph) {
		boolean restoreSize = false;
	  
		// The node size check runs only once when stages are nested: an outer instance registers
		// the marker, and only the instance that added it removes it again.
		if (graph.getDataProvider(nodeSizeCheckedDpKey) == null) {
			checkNodeSizes(graph);

			graph.addDataProvider(nodeSizeCheckedDpKey,
								  DataProviders.createConstantDataProvider(Boolean.TRUE));
			restoreSize = true;
		}

		// layout core
		if (coreLayout != null) {
			coreLayout.applyLayout(graph);
		}
		
		IDataProvider affectedEdges = graph.getDataProvider(AFFECTED_EDGES_DPKEY);
		if (hasAffectedEdges(graph,affectedEdges)) {
			// retrieve the abort handler of the graph
			abortHandler = AbortHandler.getFromGraph(graph);
			
			// preserve bends of unaffected edges
			BendPreserver bendPreserver = new BendPreserver();
			if (keepExistingBends) {
				bendPreserver.setAffectedEdgesDpKey(AFFECTED_EDGES_DPKEY);
				bendPreserver.setAffectedEdgesAdoptionEnabled(true);
				bendPreserver.prepareBends(graph);
			}
			
			// hides the nodes that are collapsed because they share the same center
			LayoutGraphHider graphHider = new LayoutGraphHider(graph);

			IEdgeMap reRoutedEdges = graph.createEdgeMap();
			NodeList collapsedNodes = null;
			if(edgeNodeOverlapAllowed){
				// Nodes sharing one center are merged into a single pseudo node, so that circles
				// with identical centers do not produce degenerate forces; the real edges are
				// hidden and restored afterwards.
				collapsedNodes = collectOverlappingGroups(graph,reRoutedEdges,graphHider);
			}
			circles = new ArrayList(graph.nodeCount());
			// initialize all data structures
			initialize(graph);

			// iterate over all edges to be routed
			for (IEdgeCursor ec = graph.getEdgeCursor(); ec.ok(); ec.next() ) 
			{
				Edge e = ec.edge();
				// skip unaffected edges
				if (affectedEdges == null || affectedEdges.getBool(e)) {
					if (!considerExistingBends) {
						LayoutGraphUtilities.resetPath(graph,e,true);
					}
					// do the routing
					routeEdge(e);
					// A route that doubles back by more than 90 degrees is discarded and replaced
					// by a straight edge.
					if (hasSharpBend(graph.getPath(e))) {
						LayoutGraphUtilities.resetPath(graph,e,true);
					}
				}
			}

			// The grid and point lists are dropped before the graph is changed again by the
			// collapsed-edge restoration and the self-loop routing.
			releaseState();
			
			if(edgeNodeOverlapAllowed){
				restoreCollapsedEdges(collapsedNodes,graph,reRoutedEdges,graphHider);
			}
			graph.disposeEdgeMap(reRoutedEdges);
			// re-create the self loops where necessary
			SelfLoopRouter selfLoopRouter = new SelfLoopRouter((ILayoutAlgorithm)null);
			selfLoopRouter.setLayoutStyle(SelfLoopStyle.ROUNDED);
			
			if (affectedEdges != null) {
				// Unaffected self loops keep their layout; only the affected ones are rerouted.
				graph.addDataProvider(SelfLoopRouter.KEEP_SELF_LOOP_LAYOUT_DPKEY,
									  DataProviders.createNegatedDataProvider(affectedEdges));
			}
			selfLoopRouter.applyLayout(graph);
			if (affectedEdges != null) {
				graph.removeDataProvider(SelfLoopRouter.KEEP_SELF_LOOP_LAYOUT_DPKEY);
			}

			// restore the bends; 
			if (keepExistingBends) {
				bendPreserver.restoreBends(graph);
			}
						

		}
		// clean up the graph
		if (restoreSize) {
			graph.removeDataProvider(nodeSizeCheckedDpKey);
		}
	}

   /**
	* Determines whether the graph contains edges to be routed.
	* 
	* @return whether there is at least one affected edge
	*/
	private boolean hasAffectedEdges(LayoutGraph graph, IDataProvider affectedEdges)
	{
		if(graph.edgeCount() == 0)
			return false;
		if (affectedEdges == null) {
			return true;
		} else {
			for (IEdgeCursor ec = graph.getEdgeCursor();ec.ok();ec.next()) {
				if (affectedEdges.getBool(ec.edge())) {
					return true;
				}
			}
		} 
		return false;
	}

	
	/**
	* Returns true if the path turns back sharply between two consecutive segments.
	* @return true if there is a sharp angle between two segments
	*/
	private boolean hasSharpBend(YPointPath path) {
	  YPoint[] bends = path.toArray();
	  boolean result = false;
	  if (bends.length > 2) {
	      for (int j = 0; j < bends.length - 2; j++) {
		  YPoint p0 = bends[j];
		  YPoint p1 = bends[j + 1];
		  YPoint p2 = bends[j + 2];
		
		  double angle = YVector.angle(new YVector(p0, p1), new YVector(p1, p2)) * 180 / Math.PI;
		  // An angle between 90 and 270 degrees between consecutive segment vectors means the path
		  // turns back.
		  if (angle > 90 && angle < 270) {
		    result = true;
		    break;
		  }
	      }
	  }
	  return result;
	}

	private void checkNodeSizes(LayoutGraph graph)
	{
		LayoutGraphUtilities.checkNodeSize(graph);	
	}

	/**
	 * Restores previously collapsed edges.
	 */
	private void restoreCollapsedEdges(NodeList pseudoNodes,LayoutGraph graph, IEdgeMap reRoutedEdges, LayoutGraphHider graphHider) {
		if(pseudoNodes == null) return;
		// unhide all hidden elements
		graphHider.unhideAll();
		for(INodeCursor nc = pseudoNodes.nodes();nc.ok();){
			Node pseudoNode = nc.node();
			for(IEdgeCursor pnic = pseudoNode.getEdgeCursor();pnic.ok();){
					Edge pseudoEdge = pnic.edge();
					YPointPath path = graph.getPath(pseudoEdge);
					Edge realEdge = (Edge) reRoutedEdges.get(pseudoEdge);
					graph.setPath(realEdge,path);
					pnic.next();
			}
			graph.removeNode(pseudoNode);
			nc.next();
		}
	}

	private Node collapseNodes(NodeList pseudoNodes, LayoutGraph graph, IEdgeMap reRoutedEdges,LayoutGraphHider graphHider) {
		// Groups with fewer than two nodes are not collapsed, and null is returned.
		if(pseudoNodes.size() < 2) return null;
		Node pseudoNode = graph.createNode();
	   // The size data of the pseudoNode is the size of the biggest node.
	   double width = 0;
		double height= 0;
		for(INodeCursor nc = pseudoNodes.nodes();nc.ok();nc.next()){
			Node n = nc.node();
			width = Math.max(width, graph.getWidth(n));
			height = Math.max(height, graph.getHeight(n));
		}

		graph.setSize(pseudoNode,width,height);

	   // The center of the pseudoNode is the center of the first node in the nodelist.
		YPoint nodesCenter = graph.getCenter(pseudoNodes.firstNode());

		graph.setCenter(pseudoNode,nodesCenter);

		// now all edges are redirected to the shared node
		for(INodeCursor nc = pseudoNodes.nodes();nc.ok();nc.next()){
			Node n = nc.node();
			// The cursor is advanced only after the edge is hidden; each real edge is replaced by
			// a copy attached to the pseudo node, and reRoutedEdges maps the copy back to the real
			// edge.
			for(IEdgeCursor nic = n.getEdgeCursor();nic.ok();){
				Edge realEdge = nic.edge();
				YPointPath path = graph.getPath(realEdge);
				Edge newEdge = null;
				if(realEdge.source() == n){
					newEdge = graph.createEdge(pseudoNode,realEdge.target());
				}
				else{
					newEdge = graph.createEdge(realEdge.source(),pseudoNode);
				}
				graph.setPath(newEdge,path);
				reRoutedEdges.set(newEdge,realEdge);
				graphHider.hide(realEdge);
				nic.next();
			}
			graphHider.hide(n);
		}
		return pseudoNode;
	}

	/**
	 * Collapses nodes with the same center.
	 */
	private NodeList collectOverlappingGroups(LayoutGraph graph, IEdgeMap reRoutedEdges, LayoutGraphHider graphHider) {

		NodeList result = new NodeList();
		
		if(graph.nodeCount() < 2) return result;
		
		Node[] nodeArray = graph.getNodeArray();

		// Sort the nodes by their center coordinates
		Comparators.sort(nodeArray, new CenterComparator(graph));

		YPoint lastCenter = graph.getCenter(nodeArray[0]);
		NodeList groupedNodes = new NodeList();
		groupedNodes.add(nodeArray[0]);
		Node currentNode;
    
		for (int i = 1; i < nodeArray.length; i++) {
		  currentNode = nodeArray[i];
		  YPoint currentCenter = graph.getCenter(currentNode);
	      // Nodes with equal centers are adjacent after sorting by x and then y, so one linear
	      // pass finds every group.
	      if(lastCenter.equals( currentCenter )){
			groupedNodes.add(currentNode);
		  }
		  else{
		  // collapse this segment ...
			  if(groupedNodes.size() > 1) {
				  result.add(collapseNodes(groupedNodes, graph, reRoutedEdges,graphHider));
			  }
			// setup the next one
			lastCenter = currentCenter;
			groupedNodes.clear();
			groupedNodes.add(currentNode);
		  }
		} 
		// collapse the last segment
		if(groupedNodes.size() > 1) {
			result.add(collapseNodes(groupedNodes, graph, reRoutedEdges,graphHider));
		}
		return result;
	}

	/**
	 * Initializes the data structures for the layout calculation.
	 * 
	 * @param graph
	 *            the graph
	 */
	private void initialize(LayoutGraph graph) {
		layoutGraph = graph;
		pathPoints = new YList();
		pointPool = new YList();

		// determine the bounds of the graph
		bounds = new Rectangle2D();
		Rectangle boundingBox = graph.getBoundingBoxInternal();
		bounds.setFrame(boundingBox.x,boundingBox.y,boundingBox.width,boundingBox.height);
		
		// a random number generator
		random = new YRandom(42);
		
		// initialize spatial hashing
		int numPoints = graph.nodeCount() + 1;

		// About sqrt(n + 1) columns are used, scaled by the aspect ratio, so that the cells are
		// roughly square; with 15 nodes and a bounding box twice as wide as high this gives ceil(4
		// * 2) = 8 columns and ceil(16 / 8) = 2 rows.
		gridColumns = Math.max(1,(int)Math.ceil(Math.sqrt(numPoints)*bounds.width/bounds.height));
		gridRows = Math.max(1,(int)Math.ceil(numPoints/(double)gridColumns));
		cellWidth = bounds.width / gridColumns;
		cellHeight = bounds.height / gridRows;
		grid = new ArrayList[gridRows][gridColumns];
		int initialNodeCapacity = 5 + graph.nodeCount()/(4 * gridRows * gridColumns);
		for (int y = gridRows-1; y >= 0; y--) { 
			for (int x = gridColumns-1; x >= 0; x--) {
				grid[y][x] = new ArrayList(initialNodeCapacity);
			}
		}
		
		// Add a circle for every node to mark the space occupied by the nodes
		INodeCursor cursor = graph.getNodeCursor();
		while (cursor.ok()) {
			Node node = cursor.node();
			INodeLayout layout = graph.getNodeLayout(node);
			addCircle(node.index(), layout.getX(), layout.getY(),layout.getWidth(), layout.getHeight(), minimumDistance);
			cursor.next();
		}
		if(edgeNodeOverlapAllowed){
			resolveCircleOverlaps();
		}
	
		// set some parameter values which depend on the minimum distance
		updateParameters(minimumDistance);
		visitStamp = 0;
	}

	/**
	 * Shrinks the enlarged circles of nodes that lie too close together,
	 * so that they keep a clearance between each other.
	 */
	private void resolveCircleOverlaps(){
		for (int i = 0; i < circles.size(); i++) {
			abortHandler.check();
			NodeCircle c1 = (NodeCircle) circles.get(i);
			for (int j = i + 1; j < circles.size(); j++) {
				NodeCircle c2 = (NodeCircle) circles.get(j);
				double distance = YPoint.distance(c1.centerX, c1.centerY, c2.centerX, c2.centerY);
				// Two circles need their base radii plus a clearance of 3 between their centers;
				// if they are closer, both radii shrink by distance/minDistance, and the minimum
				// is kept across all pairs.
				double minDistance = c1.baseRadius + c2.baseRadius + CLEARANCE;
				if (distance < minDistance) {
					double coefficient = distance / minDistance;
					double reduceR1 = c1.baseRadius * coefficient;
					double reduceR2 = c2.baseRadius * coefficient;
					c1.radius = Math.min(c1.radius, reduceR1);
					c2.radius = Math.min(c2.radius, reduceR2);
				} 
			}
		}
	}


	/**
	 * Adds a circle to the data set.
	 */
	private void addCircle(int index, double x, double y, double width, double height,double border) {
		
		double r; 
		r = border ;
		// The circle enclosing the node rectangle
		r += Math.sqrt(width * width + height * height) * 0.5d;
		// The weight of 2 scales the repulsive force of every circle equally.
		NodeCircle circle = new NodeCircle(index,x+width/2,y+height/2,  r, 2/*weight*/);
		circles.add(circle);
		insertIntoGrid(circle);
	}

	/**
	 * Adds the given circle to all cells of the spatial hash grid that its
	 * bounding box covers.
	 */
	private void insertIntoGrid(NodeCircle circle) {
		// ensure cell coordinates are in valid range
		int minColumn = Math.max(0, (int) ((circle.centerX - circle.radius - bounds.x) / cellWidth));
		int minRow = Math.max(0, (int) ((circle.centerY - circle.radius - bounds.y) / cellHeight));
		int maxColumn = Math.min(gridColumns-1, (int) ((circle.centerX + circle.radius - bounds.x) / cellWidth));
		int maxRow = Math.min(gridRows-1, (int) ((circle.centerY + circle.radius - bounds.y) / cellHeight));

		for (int row = minRow; row <= maxRow; row++) { 
			for (int column = minColumn; column <= maxColumn; column++) {
				grid[row][column].add(circle);
			}
		}
	}

	/**
	 * Determines whether the line segment between <code>(x1, y1)</code> and 
	 * <code>(x2, y2)</code> intersects any of the NodeCircles.
	 * @param srcNode index of the edge's source node, which is skipped
	 * @param tgtNode index of the edge's target node, which is skipped
	 */
	private boolean intersectsCircles(double x1, double y1, double x2, double y2, int srcNode, int tgtNode) {
		double lineVectX = x2 - x1;
		double lineVectY = y2 - y1;
		double length = Math.sqrt(lineVectX * lineVectX + lineVectY * lineVectY);

		// the narrow bounds of the line segment
		int minC = (int) Math.floor((Math.min(x1, x2) - bounds.x - influenceRange) / cellWidth); 
		int minD = (int) Math.floor((Math.min(y1, y2) - bounds.y - influenceRange) / cellHeight);
		int maxC = (int) Math.floor((Math.max(x1, x2) - bounds.x + influenceRange) / cellWidth) + 1; 
		int maxD = (int) Math.floor((Math.max(y1, y2) - bounds.y + influenceRange) / cellHeight) + 1;

		minC = Math.max(0, minC);
		minD = Math.max(0, minD);
		maxC = Math.min(maxC, grid[0].length);
		maxD = Math.min(maxD, grid.length);
		
		// A new stamp marks each query, so a circle listed in several cells is tested only once.
		visitStamp ++;
				
        for (int y = minD; y < maxD; y++) {
        	ArrayList[] row = grid[y];
			for (int x = minC; x < maxC;x++) {
				ArrayList cell = row[x];
				
				int nextIndex = cell.size() - 1;
				while (nextIndex >= 0) {
					NodeCircle circle = (NodeCircle) cell.get(nextIndex);
				
					if (circle.visitStamp != visitStamp) {
						// remember that we visited the circle
						circle.visitStamp = visitStamp;

						if (circle.index == srcNode || circle.index == tgtNode) {
							// skip processing check for the source and target of the edge
						} else{
							double ccX = circle.centerX - x1;
							double ccY = circle.centerY - y1;
							// outFactor is the projection of the center onto the segment
							// direction; a value in [0, length) means the foot of the
							// perpendicular lies inside the segment.
							double outFactor = (ccX * lineVectX + ccY * lineVectY) / length;
							double lineFactor = -outFactor / length;
							double interX = ccX + lineFactor * lineVectX;
							double interY = ccY + lineFactor * lineVectY;
							double distance = Math.sqrt(interX*interX+interY*interY);
							if (distance > circle.radius) {
								// the line is farther away than the radius, so there is no
								// intersection
							} else{
								double sourceToCenter = Math.sqrt(ccX*ccX+ccY*ccY);
								if (sourceToCenter < circle.radius) {
									return true;
								}
								ccX = circle.centerX - x2;
								ccY = circle.centerY - y2;
								double targetToCenter = Math.sqrt(ccX*ccX+ccY*ccY);
								if (targetToCenter < circle.radius) {
									return true;
								}
								// test if the projection lies inside the line segment 
								// and not only on the line.
								else if(outFactor >= 0 && outFactor < length && distance < circle.radius) {
									return true;
								}
							}
						}
					}
					nextIndex --;
				}
			}
        }

        return false;
	}

	
	/**
	 * Updates parameters which depend on the minimum distance to be kept between
	 * edges and nodes.
	 * 
	 * @param minDistance the offset value
	 */
	private void updateParameters(double minDistance) {
		forceScale = 1.5 + 0.05 * minDistance;
		minimumDistance = minDistance;
		maxStep = 0.6 * minDistance;
		minStep = 0.1;

		// These are the squares of 2 and 0.5 times the distance; e.g. distance 10 gives 400 and
		// 25.
		maxSpacingSq = 2 * minDistance;
		maxSpacingSq *= maxSpacingSq;

		minSpacingSq = 0.5 * minDistance;
		minSpacingSq *= minSpacingSq;
		
		// range around a path segment in which nodes are considered as obstacles
		influenceRange = 2 * minDistance + 100;
	}

	/**
	 * Releases all temporary data used in the calculation.
	 */
	private void releaseState() {
		layoutGraph = null;
		pathPoints = null;
		grid = null;
		pointPool = null;
	}


	// ============================================================================

	//	PRIVATE METHODS
	// ============================================================================

	/**
	 * The method calculates the route between the source and target nodes.
	 * 
	 * @param edge
	 *            The edge to route
	 */
	private void routeEdge(Edge edge) {
		sourceIndex = edge.source().index();
		targetIndex = edge.target().index();
		
		IEdgeLayout edgeLayout = layoutGraph.getEdgeLayout(edge);
		pathPoints.clear();

		// initialize helpers for the main loop
		YPoint targetPoint = edgeLayout.getTargetPoint();
		Node nt = edge.target();
		INodeLayout targetLayout = layoutGraph.getNodeLayout(nt);
		// Edge source and target points are stored relative to the node center, so the node center
		// is added to get absolute coordinates.
		YPoint tp = new YPoint(targetLayout.getX()+targetLayout.getWidth()*0.5d+targetPoint.x, targetLayout.getY()+targetLayout.getHeight()*0.5d+targetPoint.y);
		
		YPoint sourcePoint = edgeLayout.getSourcePoint();
		Node ns = edge.source();
		INodeLayout sourceLayout = layoutGraph.getNodeLayout(ns);
		// Same conversion as for the target point: a relative port offset plus the source node
		// center gives the absolute start of the path.
		YPoint sp = new YPoint(sourceLayout.getX()+sourceLayout.getWidth()*0.5d+sourcePoint.x, sourceLayout.getY()+sourceLayout.getHeight()*0.5d+sourcePoint.y);
		
		ListCell currentCell;

		RouterPoint splitPoint;
		YPoint lastBend;
		YPoint bend;
		// start with the bigger influence

		int divs = 6;
		double opDist = minimumDistance;		
		// The routing starts coarse: the working distance is scaled by 2^6 = 64, so with a minimum
		// distance of 10 the first subdivision spacing is 640, and each later refinement halves
		// it.
		minimumDistance = opDist*(1 << divs);
		updateParameters(minimumDistance);
		energy = 0.0;

		// start with a straight line
		splitPoint = obtainPoint(tp.x, tp.y);
		splitPoint.cell = pathPoints.addLast(splitPoint);

		if (edgeLayout.pointCount() > 0){
			lastBend = new YPoint(tp.x,tp.y);
			// Bends are walked backwards and prepended, so the list ends up in source-to-target
			// order with the target point last.
			for (int i = edgeLayout.pointCount()-1; i >= 0; i--) {
				bend = edgeLayout.getPoint(i);
				// A bend closer than the minimum distance plus 20 to the previously kept point is
				// dropped when node overlaps are allowed; otherwise every bend is kept.
				if (!edgeNodeOverlapAllowed || YPoint.distance(lastBend, bend) >= opDist + 20) {
					splitPoint = obtainPoint(bend.x, bend.y);
					splitPoint.cell = pathPoints.addFirst(splitPoint);
					lastBend = bend;
				}
			}
			splitPoint = obtainPoint(sp.x, sp.y);
			splitPoint.cell = pathPoints.addFirst(splitPoint);
		}else {
			splitPoint = obtainPoint(sp.x, sp.y);
			splitPoint.cell = pathPoints.addFirst(splitPoint);
		}

		// check if we should route this edge
		boolean intersects = routeAllEdges;
		if (!intersects) 
		{
			// test if there is an intersection with one of the NodeCircles
			ListCell tailCell = pathPoints.lastCell();
			for (ListCell cell = pathPoints.firstCell(); cell != tailCell; cell = cell.succ()){
				RouterPoint p1 = (RouterPoint) cell.getInfo();
				RouterPoint p2 = (RouterPoint) cell.succ().getInfo();
				intersects = intersectsCircles(p1.x, p1.y, p2.x, p2.y, sourceIndex, targetIndex);
				if (intersects)	break;		
			}
		}

		if (intersects) {
			// subdivide the path until it has enough points
			while (pathPoints.size() < 8 && divs > 0) {
				divs--;
				minimumDistance = opDist*(1 << divs);
				updateParameters(minimumDistance);
				insertIntermediatePoints(minimumDistance);
			}

			// route edge
			DeltaVector deltaPoint = new DeltaVector();
			initSpeeds(forceScale);
			int numberOfIterations = Math.max(divs,1);
			boolean firstRound = true;

			// Refinement ends once the spacing drops to this radius, which is never below 10; e.g.
			// opDist 10 gives radius 10, so the loop runs while 10 * 2^k > 10, that is while k >=
			// 1.
			double rejectionRadius = Math.max(10, opDist * 0.2);
			// refine the path until the subdivision distance gets small enough
			while(opDist * (1 << numberOfIterations) > rejectionRadius){
				if (numberOfIterations < 0) {
					break;
				}
				abortHandler.check();

				// the first round works with the current subdivision
				if (!firstRound) {
					minimumDistance = opDist*(1 << numberOfIterations);
					updateParameters(minimumDistance);
					insertIntermediatePoints(minimumDistance);
					initSpeeds(forceScale);
				}
				firstRound = false;
				numberOfIterations --;
		
				// Coarser rounds get fewer relaxation steps: with numberOfIterations 3 the budget
				// is 150 - 60 = 90 steps after the first 30 unconditional ones.
				int n = 150 - numberOfIterations*20;
		
				int counter=30;
				while(true){
					// after the first rounds, continue only while enough energy is left
					if (counter-- <= 0) {
						// After 30 steps, relaxation continues only while the average energy per
						// point stays at or above 1.2 * (numberOfIterations + 2); the negated
						// comparison also stops the loop on a NaN energy.
						if (n-- <= 0 || !(energy / pathPoints.size() >= RELAX_FACTOR*(numberOfIterations+2))) {
							break;
						}
					}
					// enough iteration points left?
					if (pathPoints.size() > 2) {
						ListCell lastCell = pathPoints.lastCell();
		
						//position of the first point is fixed
						RouterPoint firstPoint = (RouterPoint) pathPoints.firstCell().getInfo();
						firstPoint.pull = 0;
						firstPoint.forceY = 0;
						firstPoint.forceX = 0;
		
						// calculation of the repulsive force for each point
						for (currentCell = pathPoints.firstCell().succ(); currentCell != null; currentCell = currentCell.succ()) {
							accumulateObstacleForce((RouterPoint)currentCell.getInfo());
						}
		
						// calculate neighbor forces for each point
						for (currentCell = pathPoints.firstCell().succ(); currentCell != lastCell ;currentCell = currentCell.succ()){
							RouterPoint currentPoint = (RouterPoint)currentCell.getInfo();
							double stepLength = computeDisplacement(currentPoint, deltaPoint);
							updateVelocity(currentPoint, deltaPoint,stepLength);
						}
		
						// move the points according to the calculated forces
						for (currentCell = pathPoints.firstCell().succ(); currentCell != lastCell; currentCell = currentCell.succ())
							movePoint((RouterPoint)currentCell.getInfo());
					}
					// With only the two end points left there is nothing to move, so the step
					// budget is exhausted to leave the loop.
					if (pathPoints.size() < 3) {
						n = 0;
					}
				}
			}
		}

		// Only the inner points become bends; the first and last points are the ports, and a path
		// with two points leaves the edge straight.
		edgeLayout.clearPoints();
		if(pathPoints.size() > 2){
			simplifyPath();
			// transform the inner path points back to bends
			for (ListCell cell = pathPoints.firstCell().succ(); cell != pathPoints.lastCell() ; cell = cell.succ()) {
				RouterPoint lrp = (RouterPoint)cell.getInfo();
				edgeLayout.addPoint(lrp.x,lrp.y);
			}
		}

		// recycle the points for the next edge
		releasePoints();
		// minimumDistance is overwritten while routing; it must be restored here, otherwise the
		// next edge and the public getter would see the scaled value.
		minimumDistance = opDist;
	}

	private void simplifyPath() {
		if (pathPoints.size() < 3) return;

		RouterPoint pred = (RouterPoint) pathPoints.firstCell().getInfo();
		double predX = pred.x;
		double predY = pred.y;

		ListCell current = pathPoints.firstCell().succ();
		RouterPoint currentP = (RouterPoint) current.getInfo();
		double currentX = currentP.x;
		double currentY = currentP.y;

		ListCell succ = current.succ();
		RouterPoint succP = null;

		while (succ != null) {
			succP = (RouterPoint) succ.getInfo();

			//calculates the distance of the successor to the line spanned by the predecessor and the current point
			double d1X = currentX - predX;
			double d1Y = currentY - predY;

			double d2X = succP.x - predX;
			double d2Y = succP.y - predY;

			double projection = -(d1X * d2X + d1Y * d2Y) / (d1X * d1X + d1Y * d1Y);

			double distX = d2X + projection * d1X;
			double distY = d2Y + projection * d1Y;

			// The middle point is removed when the successor lies within 0.5 of the line through
			// the predecessor and the current point.
			if (distX * distX + distY * distY < 0.25) {
				//remove useless point
				recyclePoint((RouterPoint) pathPoints.removeCell(succ.pred()));
				currentX = succP.x;
				currentY = succP.y;
			} else {
				predX = currentX;
				predY = currentY;
				currentX = succP.x;
				currentY = succP.y;
			}
			
			succ = succ.succ();
		}	
	}
  
	private RouterPoint obtainPoint(double x, double y) {
		if (pointPool.size() > 0) {
			RouterPoint p = (RouterPoint) pointPool.pop();
			p.reset();
			p.x = x;
			p.y = y;
			return p;
		}else {
			return new RouterPoint(x, y);
		}
	}

	private void recyclePoint(RouterPoint point) {
		pointPool.push(point);
	}

	private void releasePoints() {
		// All path points go back to the pool, so the next edge reuses them instead of allocating
		// new ones.
		pointPool.splice(pathPoints);
	}

	private void initSpeeds(double initialSpeed) {
		ListCell currentCell = pathPoints.lastCell();
		// each point moves with a given initial speed
		for (ListCell cell = pathPoints.firstCell().succ(); cell != currentCell; cell = cell.succ()) {
			RouterPoint crp = (RouterPoint) cell.getInfo();
			crp.reset();
			crp.speed = initialSpeed;
		}
		// initial energy
		energy = 2.4d+(pathPoints.size()-2) * (initialSpeed*initialSpeed);
	}

	/**
	 * insert intermediate points between all points that have a bigger distance than <code>opDist</code>
	 * @param opDist
	 */
	private void insertIntermediatePoints(double opDist) {
		ListCell currentCell = pathPoints.firstCell().succ();
		while (currentCell != null) {
			RouterPoint p = (RouterPoint) currentCell.pred().getInfo(); 
			RouterPoint q = (RouterPoint) currentCell.getInfo();
			insertBetween(p,q,opDist);
			currentCell = currentCell.succ();
		}
	}

	private void insertBetween(RouterPoint p, RouterPoint q, double opDist) {
		double vecX = q.x - p.x; 
		double vecY = q.y - p.y;
		double length = Math.sqrt(vecX*vecX+vecY*vecY);
	    
		if (length > opDist) {
			// At most 10 points are inserted per segment; e.g. length 35 with spacing 10 gives
			// ceil(3.5) - 1 = 3 points, 8.75 apart.
			int numSplitPoints = Math.min(10,(int)Math.ceil(length / opDist)-1);
			double xoff = vecX / (numSplitPoints+1);
			double yoff = vecY / (numSplitPoints+1);

			double xpos = p.x + xoff;
			double ypos = p.y + yoff;
			for (int i = 0; i < numSplitPoints; i++) {
				RouterPoint splitPoint = obtainPoint(xpos, ypos);
				splitPoint.cell = pathPoints.insertBefore(splitPoint,q.cell);
				xpos += xoff;
				ypos += yoff;
			}
		}
	}

	/**
	 * Accumulates the repulsive forces of the nearby node circles on the segment
	 * ending at the given point.
	 */
	private void accumulateObstacleForce(RouterPoint point) {
		// A new stamp per segment keeps a circle stored in several grid cells from adding its
		// force twice.
		visitStamp ++;
		RouterPoint p = (RouterPoint) point.cell.pred().getInfo(); 
		RouterPoint q = point;

		double partialForceX=0;
		double partialForceY=0;

		double dx = q.x - p.x; 
		double dy = q.y - p.y;
		double length = Math.sqrt(dx*dx+dy*dy);
		if (length > 1e-6) {
			// calculate normalized path
			double inverseLength = 1.0 / length;
			double lineVectorX = dx * inverseLength;
			double lineVectorY = dy * inverseLength;

			// the narrow bounds of the edgesegment
			int minC = (int) Math.floor((Math.min(q.x, p.x) - bounds.x - influenceRange) / cellWidth); 
			int minD = (int) Math.floor((Math.min(q.y, p.y) - bounds.y - influenceRange) / cellHeight);
			int maxC = (int) Math.floor((Math.max(q.x, p.x) - bounds.x + influenceRange) / cellWidth) + 1; 
			int maxD = (int) Math.floor((Math.max(q.y, p.y) - bounds.y + influenceRange) / cellHeight) + 1;

			minC = Math.max(0, minC);
			minD = Math.max(0, minD);
			maxC = Math.min(maxC, grid[0].length);
			maxD = Math.min(maxD, grid.length);
		
	        for (int y = minD; y < maxD; y++) { 
	        	ArrayList[] row = grid[y];
				for (int x = minC; x < maxC; x++) {
					ArrayList cell = row[x];
					int nextIndex = cell.size() - 1;
					while (nextIndex >= 0) {
						NodeCircle circle = (NodeCircle) cell.get(nextIndex);
						if (circle.visitStamp != visitStamp) {
							circle.visitStamp = visitStamp;
			
							if (circle.index == sourceIndex || circle.index == targetIndex) {
								// skip processing check for the source and target of the edge
								nextIndex --;
								continue;
							}
					
							double currDX = circle.centerX - p.x;
							double currDY = circle.centerY - p.y;
							double currLength = Math.sqrt(currDX * currDX + currDY * currDY);

							double nextDX = circle.centerX - q.x;
							double nextDY = circle.centerY - q.y;
							double nextLength = Math.sqrt(nextDX * nextDX + nextDY * nextDY);

							// A short segment ignores a circle when both of its end points are
							// farther than the radius plus the influence range from it.
							if (length < influenceRange && currLength > circle.radius + influenceRange && nextLength > circle.radius + influenceRange) {
								// the circle is too far away from a short segment
							} else {
								
								// the projection of the circle center onto the path
								double virtualOutFactor = (currDX * dx + currDY * dy) / length;
								double virtualLineFactor = -virtualOutFactor / length;
		
								// build orthogonal vector to the path, which directly
								// connects the central node point
								// with the path
								double interX = currDX + virtualLineFactor * dx;
								double interY = currDY + virtualLineFactor * dy;
								
								double interLength = Math.sqrt(interX * interX + interY * interY);
								
								double outNormalFactor;
								double outNormalX;
								double outNormalY;
								// If the center lies exactly on the segment line, the segment
								// normal is used as the push direction, and a tiny length avoids
								// division by zero.
								if (interLength == 0) {
									// the center of the node lies directly on the path, so
									// take the orthogonal vector of the path direction
									outNormalX = lineVectorY;
									outNormalY = -lineVectorX;	
									interLength = 0.00001d;
								} else {
									outNormalFactor= -1.0 / interLength;
									outNormalX = interX * outNormalFactor;
									outNormalY = interY * outNormalFactor;	
								}
								

								double normalLength;
								double startPosition;
								double endPosition;
								double almostOne = 0.999999;
								
								if (!(interLength > 0)) {
									// degenerate distance
									normalLength = 1e-07 * (interLength + circle.radius);
									startPosition = -virtualOutFactor;
								} else if (virtualOutFactor < 0) {
									// the center projection lies behind p
									if (circle.radius < currLength){
										startPosition = -virtualOutFactor + virtualOutFactor * circle.radius / currLength;
										normalLength = interLength * (1-circle.radius/currLength);
									} else {
										startPosition = -virtualOutFactor + virtualOutFactor * almostOne;
										normalLength = interLength * (1-almostOne);
									}								  					
								} else if (virtualOutFactor > length) {
									// the center projection lies behind q
									if (circle.radius < nextLength){
										startPosition = -virtualOutFactor + (virtualOutFactor-length) * circle.radius / nextLength;
										normalLength = interLength * (1-circle.radius/nextLength);
									} else {
										startPosition = -virtualOutFactor + (virtualOutFactor-length) * almostOne;
										normalLength = interLength * (1-almostOne);
									}								  					
								} else {
									// the center projection lies on the path
									startPosition = -virtualOutFactor;
									if (circle.radius < interLength) {
										// clamp the normal line to the circle
										normalLength = interLength - circle.radius;
									} else {
										normalLength = interLength * (1-almostOne);
									}								  					
								}

								
								endPosition = startPosition + length;
						
								double pathPointToCircle = normalLength * normalLength;
								double firstAlong = startPosition * startPosition;
								double endAlong = endPosition * endPosition;
								double first = Math.sqrt(firstAlong + pathPointToCircle);
								double endLength = Math.sqrt(endAlong + pathPointToCircle);
								
								// The along and orthogonal components are the closed form of a
								// 1/r² force integrated along the segment, measured from the
								// circle boundary rather than from its center.
								double along = circle.weight * (1 / first - 1 / endLength);
								double ortho = circle.weight * (normalLength*(endPosition/(pathPointToCircle*endLength)-startPosition/(pathPointToCircle*first)));

								partialForceX += lineVectorX * along + outNormalX * ortho;
								partialForceY += lineVectorY * along + outNormalY * ortho;										
							}
						}
						nextIndex --;
					}
				}
	        }
		} 
		
		// The predecessor accumulates this segment's force on top of its own, while the current
		// point's force is overwritten; this relies on the segments being visited from first to
		// last.
		p.forceX += partialForceX;
		p.forceY += partialForceY;

		point.forceX = partialForceX;
		point.forceY = partialForceY;
	}

	/**
	 * Calculates the displacement of a point from the spring forces towards its
	 * neighbors, the obstacle forces and a small random offset.
	 */
	private double computeDisplacement(RouterPoint point, DeltaVector result) {
		double DeflectionC = 3.0;

	  	// spring forces towards both neighbors
	  	RouterPoint pred = (RouterPoint) point.cell.pred().getInfo();
	  	double springforceX = (pred.x - point.x) * DeflectionC;
	  	double springforceY = (pred.y - point.y) * DeflectionC;
			
	  	RouterPoint succ = (RouterPoint) point.cell.succ().getInfo();
	  	springforceX += (succ.x - point.x) * DeflectionC;
	  	springforceY += (succ.y - point.y) * DeflectionC;
			
	  	double totalForceX = springforceX + point.forceX;
	  	double totalForceY = springforceY + point.forceY;

	  	double rnd = 0.5d;
	  	// A small random offset in [-0.5, 0.5] breaks symmetric stalemates; the fixed seed 42
	  	// makes the runs repeatable.
	  	totalForceX += random.nextDouble(-rnd,rnd);
	  	totalForceY += random.nextDouble(-rnd,rnd);
	  	result.deltaX = totalForceX;
	  	result.deltaY = totalForceY;

	  	return Math.sqrt(totalForceX * totalForceX + totalForceY * totalForceY);
	}

	/**
	 * Updates the direction and speed of the point before it is moved.
	 */
	private void updateVelocity(RouterPoint point, DeltaVector targetMove, double targetLength) {
		// calculate new speed at the point
		if (targetLength > 1e-05) {
			// keep the old directions
			point.prevLength = point.length;
			point.prevDirX = point.dirX;
			point.prevDirY = point.dirY;

			// set the new length
			point.length = targetLength;
			point.dirX = targetMove.deltaX;
			point.dirY = targetMove.deltaY;
			
			
			double cosinus = ((point.dirX * point.prevDirX + point.dirY * point.prevDirY) /
							  (point.length*point.prevLength));

			energy -= point.speed*point.speed;

			// The speed grows by 0.45 * cosine when the direction change keeps the sign of the
			// previous one, otherwise by 0.15 * cosine; the result is clamped to [0.1, 0.6 *
			// distance], and the energy tracks the sum of squared speeds.
			if (point.lastRotation * cosinus > 0.0) {
				point.speed += cosinus * 0.45;
			}else {
				point.speed += cosinus * 0.15;
			}

			if (point.speed > maxStep) {
				point.speed = maxStep;
			}else if (point.speed < minStep) {
				point.speed = minStep;
			}
			energy += point.speed*point.speed;
			point.lastRotation = cosinus;
		}
	}

	/**
	 * Moves the point by its calculated distance.
	 */
	private void movePoint (RouterPoint point) {
		if (point.length > 0) {
			double step = point.speed / point.length;
			if (step > 0) {
				point.x += step*point.dirX;
				point.y += step*point.dirY;
			}
		} 
	}

 
	// ============================================================================

	//	PUBLIC PROPERTIES
	// ============================================================================

	/**
	 * Returns the core layout algorithm that is executed before the edges are
	 * routed. The default is <code>null</code>, which means that only the edge
	 * routes are calculated.
	 * @see #setCoreLayout(ILayoutAlgorithm)
	 */
	@Override
	@Nullable    
	public ILayoutAlgorithm getCoreLayout() {
		return coreLayout;
	}
	
	/**
	 * Sets the core layout algorithm that is executed before the edges are
	 * routed.
	 */
	@Override
	public void setCoreLayout(@Nullable ILayoutAlgorithm value) {
		coreLayout = value;
	}

	/**
	 * Returns the minimum distance on which the router tries to keep between
	 * the edges and the nodes.
	 */
	public double getMinimumDistance() 
	{
		return this.minimumDistance;
	}
	
	/**
	 * Sets the minimum distance on which the router tries to keep between
	 * the edges and the nodes. The given value must be greater or equal to zero.
	 */
	public void setMinimumDistance(double value) 
	{
		// Zero is allowed and disables the extra clearance; only negative values are rejected.
		if (value < 0) 
		{
			throw new IllegalArgumentException("Negative minimum distance: "+value);
		}
		minimumDistance = value;
	}
	
    /**
     * Determines whether bends are kept.
     */
	public boolean isKeepingExistingBendsEnabled() 
	{
      return keepExistingBends;
	}
	
	/**
	 * Sets whether bends are kept.
	 */
	public void setKeepingExistingBendsEnabled(boolean value) 
	{
		keepExistingBends = value;
	}

	/**
	 * Specifies whether to consider existing edge bends when routing an edge
	 */
	public boolean isExistingBendsConsiderationEnabled() 
	{
		return considerExistingBends;
	}
	
	/**
	 * Sets whether existing edge bends are taken into account when routing an edge.
	 */
	public void setExistingBendsConsiderationEnabled(boolean value) 
	{
		considerExistingBends = value;
	}
	
	/**
	 * Specifies whether to route all edges or just those that intersect a node.
	 * 
	 * @return Whether or not to route all edges
	 */
	public boolean isRoutingAllEdgesEnabled() {
		return routeAllEdges;
	}
	
	/**
	 * Sets whether to route all edges or just those that intersect a node.
	 * 
	 * @param routeAllEdges Whether or not to route all edges
	 */
	public void setRoutingAllEdgesEnabled(boolean routeAllEdges) {
		this.routeAllEdges = routeAllEdges;
	}

	/**
	 * Provides a stage which enlarges the node sizes while its core layout
	 * is calculated.
	 * 
	 * @return A node enlargement stage that will operate on this instance
	 */
	@Nonnull
	public ILayoutStage createNodeEnlargementStage()
	{ 
		return new NodeEnlargementStage(this); 
	}


}
