/*
 * Builds a second planar graph in which each node with more than degreeThreshold outgoing edges
 * becomes a ring of split nodes, one per outgoing edge, enclosing a face. It then transfers that
 * graph's layout back to the input graph. setPlanarInfo must come first. buildPlanarGraph fills
 * the shared maps nodeToFace, edgeToPlanarEdge, edgeSourceNode and edgeTargetNode, and creates
 * resultInfo around the new graph. applyLayout later reads the planar node centers through those
 * maps to place the original nodes. Depending on mode, it then either moves edge end points onto
 * split nodes or reroutes edges along the borders of split nodes.
 */
package com.syvoto.yfiles.layout.orthogonal;

import com.syvoto.yfiles.algorithms.Comparators;
import com.syvoto.yfiles.algorithms.DataProviderAdapter;
import com.syvoto.yfiles.algorithms.Edge;
import com.syvoto.yfiles.algorithms.EdgeList;
import com.syvoto.yfiles.algorithms.Graph;
import com.syvoto.yfiles.algorithms.GraphElementInsertion;
import com.syvoto.yfiles.algorithms.ICursor;
import com.syvoto.yfiles.algorithms.IEdgeCursor;
import com.syvoto.yfiles.algorithms.IEdgeMap;
import com.syvoto.yfiles.algorithms.INodeCursor;
import com.syvoto.yfiles.algorithms.INodeMap;
import com.syvoto.yfiles.algorithms.Maps;
import com.syvoto.yfiles.algorithms.Node;
import com.syvoto.yfiles.algorithms.NodeDpKey;
import com.syvoto.yfiles.algorithms.Rectangle2D;
import com.syvoto.yfiles.algorithms.YDimension;
import com.syvoto.yfiles.algorithms.YList;
import com.syvoto.yfiles.algorithms.YPoint;
import com.syvoto.yfiles.layout.DefaultLayoutGraph;
import com.syvoto.yfiles.layout.LayoutGraph;

import java.util.Comparator;

/**
 * Builds a planar graph in which every node whose degree exceeds a threshold is replaced
 * by a face, and transfers the layout of that planar graph back to the original graph.
 * Every edge has a reverse edge, one for each direction.
 */
class FixedSizeNodeSplitter
implements OrthogonalLayoutStage
{
	/** Node size information is stored in the result information graph with this key. */
	public static final NodeDpKey< Object > sizeKey = new NodeDpKey<Object>( Object.class,FixedSizeNodeSplitter.class, "FixedSizeNodeSplitter", "NodeSizeDpKey" );

	/** Mode in which the end points of edges at split nodes are adjusted. */
	public static final short COMPACT_MODE = 2;
	/** Mode in which edge paths are routed along the borders of split nodes. */
	public static final short EXPAND_MODE = 3;

	private LayoutGraph	inputGraph;
	private SimplePlanarInformation	planarInfo;
	private LayoutGraph planarGraph;
	private PlanarInformation	resultInfo;
	/**
	 * Only COMPACT_MODE and EXPAND_MODE are acted on in applyLayout. The default value 0 matches
	 * neither, so under it no node centers are set and only resizing and edge recovery happen.
	 */
	private short	mode;
	private int	margin;

	/**
	 * For nodes at or under the threshold this holds their planar Node. For nodes above it,
	 * buildPlanarGraph first stores one ring Edge and later replaces it with the Face that edge
	 * bounds, so readers must cast according to the node's out-degree.
	 */
	private INodeMap	nodeToFace;
	/**
	 * Maps each input edge to its single copy in the planar graph, which runs between the split
	 * endpoints of that edge.
	 */
	private IEdgeMap	edgeToPlanarEdge;
	/**
	 * Planar node standing for the source side of each input edge. For a split node it is that
	 * edge's own ring node; otherwise it is the node's only planar node.
	 */
	private IEdgeMap	edgeSourceNode;
	/**
	 * Planar node standing for the target side of each input edge, taken from the source entry of
	 * its reverse edge.
	 */
	private IEdgeMap	edgeTargetNode;
	/**
	 * A node is split when its out-degree is strictly greater than this value, so with 4 a node
	 * with 5 outgoing edges is split and one with 4 is not.
	 */
	private int degreeThreshold = 4;
	/**
	 * The four SIDE values index the first dimension of the EXPAND_MODE buckets and select the
	 * ordering in EdgeOrderComparator.
	 */
	private static final int SIDE_TOP = 0;
	private static final int SIDE_LEFT = 1;
	private static final int SIDE_BOTTOM = 2;
	private static final int SIDE_RIGHT = 3;
	/**
	 * Holds sizes for unsplit planar nodes. It is created in buildPlanarGraph and disposed at the
	 * end of applyLayout.
	 */
	private INodeMap nodeSizes;
	private ShapeDescriptor	listener;

	public FixedSizeNodeSplitter( ) {
	}

	/**
	 * Sets the planar representation to be processed.
	 */
  @Override
  public void setPlanarInfo(PlanarInformation info) {
    // Takes the input graph from the planar information; the cast requires that graph to be a
    // LayoutGraph.
    inputGraph = (LayoutGraph) info.getGraph();
    planarInfo = info;
  }

  @Override
  public void setListener(ShapeDescriptor l) {
    listener = l;
  }

	public void setMode( short mode ) {
		this.mode = mode;
	}

	/**
	 * Sets the margins.
	 */
  @Override
  public void setMargin(int m) {
    margin = m;
  }

	/**
	 * Return the planar representation.
	 */
  @Override
  public PlanarInformation getResultInfo() {
    return resultInfo;
  }

  /**
   * Replaces all nodes of degree > degreeThreshold in the given graph with a face of the planar graph.
   */
  @Override
  public void buildPlanarGraph() {
    // Remembers one edge on the input's outer face so that, once faces are computed, the face of
    // its planar copy can become the new outer face.
    final Face	outerFace = planarInfo.getOuterFace();
    final Edge	aEdge = outerFace.edges().edge();
    planarGraph = new DefaultLayoutGraph();
    resultInfo = new PlanarInformation(planarGraph);
    // Both maps are indexed by node or edge index, so they are sized to the current counts of the
    // input graph.
    nodeToFace = Maps.createIndexNodeMap(new Object[inputGraph.nodeCount()]);
    edgeToPlanarEdge = Maps.createIndexEdgeMap(new Object[inputGraph.edgeCount()]);
    Node	currentNode;
    Node	newSource;
    Edge	newEdge;
    Edge	newReverseEdge;
    // Gives each unsplit node exactly one planar node. Split nodes get none here; getSplitNode
    // later creates one per outgoing edge instead.
    for(INodeCursor nc = inputGraph.getNodeCursor(); nc.ok(); nc.next()) {
      Node origin = nc.node();
      if( origin.outDegree() > degreeThreshold ) {
        continue;
      }
      Node newNode = planarGraph.createNode();
      nodeToFace.set(origin, newNode);
    }
    edgeSourceNode = Maps.createIndexEdgeMap(new Object[inputGraph.edgeCount()]);
    edgeTargetNode = Maps.createIndexEdgeMap(new Object[inputGraph.edgeCount()]);
    // Must follow the first pass, because getSplitNode reads the planar nodes that pass stored in
    // nodeToFace.
    mapReversedEdges(edgeSourceNode, edgeTargetNode);
    for(INodeCursor nc = inputGraph.getNodeCursor(); nc.ok(); nc.next()) {
      currentNode = nc.node();
      // Nodes without outgoing edges have no edge to copy and no ring to build, so they are
      // skipped.
      if(currentNode.outDegree() == 0) {
        continue;
      }
      IEdgeCursor outCursor;
      outCursor = currentNode.getOutEdgeCursor(null);
      Edge edge = outCursor.edge();
      Edge firstEdge = edge;
      // currentNode is source
      newSource = (Node) edgeSourceNode.get((Object)edge);
      newReverseEdge = null;
      // Starts at the second outgoing edge, wraps cyclically and stops after handling the first,
      // so every outgoing edge is processed once. Each step links the previous edge's split node
      // to the current one, which closes a ring. For 6 outgoing edges this yields 6 ring edge
      // pairs; for an unsplit node both ends are the same node, so no ring edge is made.
      for( outCursor.cyclicNext(); outCursor.ok(); outCursor.cyclicNext() ) {
        edge = outCursor.edge();
        Node oldSource = (Node) edgeSourceNode.get((Object) edge);
        Node oldTarget = (Node) edgeTargetNode.get((Object) edge);
        // For an unsplit node newSource and oldSource coincide and this returns null.
        newReverseEdge = createConnectingEdge(newSource, oldSource);
        if( currentNode.outDegree() > degreeThreshold ) {
          // Any ring edge serves, since all of them lie on the face that will represent the node;
          // it is turned into that face after calcFaces.
          nodeToFace.set(currentNode, newReverseEdge);
        }
        newSource = (Node) edgeSourceNode.get((Object) edge);
        // Each input edge is seen once, from its source node, so exactly one planar copy is
        // created per input edge.
        newEdge = planarGraph.createEdge(oldSource, oldTarget);
        edgeToPlanarEdge.set(edge, newEdge);
        if( edge == firstEdge ) {
          break;
        }
      }
    }
    // Runs only after all copies exist, since the reverse of an edge may belong to a node visited
    // later.
    for(IEdgeCursor ec = inputGraph.getEdgeCursor(); ec.ok(); ec.next()) {
      Edge orgEdge = ec.edge();
      if(planarInfo.isInsertedEdge(orgEdge)) {
        resultInfo.markAsInsertedEdge((Edge) edgeToPlanarEdge.get((Object) orgEdge));
      } else {
        resultInfo.markAsOriginalEdge((Edge) edgeToPlanarEdge.get((Object) orgEdge));
      }
      Edge orgReverseEdge = planarInfo.getReverse(orgEdge);
      resultInfo.setReverse(
          (Edge) edgeToPlanarEdge.get((Object) orgEdge),
          (Edge) edgeToPlanarEdge.get((Object) orgReverseEdge)
          );
    } // for
    // The first face map flags which faces stand for split nodes; the second holds their sizes.
    FaceFlagMap map = resultInfo.createFaceMap();
    planarGraph.addDataProvider(FaceDataKeys.NODE_FACE_DP_KEY, map);	
    FaceFlagMap sizeMap = resultInfo.createFaceMap();
    planarGraph.addDataProvider(sizeKey, sizeMap);
    // Node sizes go into a node map on the planar graph, and FaceOrNodeDataProvider answers size
    // queries for both faces and nodes.
    nodeSizes = resultInfo.getGraph().createNodeMap();
    planarGraph.addDataProvider(sizeKey, new FaceOrNodeDataProvider(sizeMap, nodeSizes));
    // Faces can only be computed once every planar edge, including the ring edges, has been
    // created.
    resultInfo.calcFaces();
    Edge newEdgeOuterFace = (Edge) edgeToPlanarEdge.get((Object) aEdge);
    Face newOuterFace = resultInfo.faceOf(newEdgeOuterFace);
    resultInfo.setOuterFace(newOuterFace);

    // Clears every flag first, so only faces set in the next loop count as split-node faces.
    for(IFaceCursor fc = resultInfo.faces(); fc.ok(); fc.next()) {
      map.setBool(fc.getFace(), false);
    }
    // Remember the node face relationship.
    for(INodeCursor nc = inputGraph.getNodeCursor(); nc.ok(); nc.next()) {
      Node n = nc.node();
      if( n.outDegree() > degreeThreshold ) {
        Edge splitEdge = (Edge) nodeToFace.get((Object) n);
        Face nodeFace = resultInfo.faceOf(splitEdge); 
        // Replaces the temporary ring edge with its face, so from here on nodeToFace holds a Face
        // for every split node.
        nodeToFace.set(n, nodeFace);
        map.setBool(nodeFace, true);
        double dimW = inputGraph.getWidth(n);
        double dimH = inputGraph.getHeight(n);
        // Sizes are truncated to int, so a width of 30.7 is stored as 30.
        sizeMap.set(nodeFace, new int[] { (int)dimW, (int)dimH} );
        continue;
      }
      YDimension size = inputGraph.getSize(n);
      // Unsplit nodes whose width and height are both zero or less get no nodeSizes entry.
      if( ! (size.width > 0 || size.height > 0) ) {
        continue;
      }
      Node v = (Node) nodeToFace.get((Object)n);
      nodeSizes.set(v, inputGraph.getSize(n));
    }
    IFaceCursor iter = resultInfo.faces();
    while(iter.ok()) {
      Face f = (Face) iter.current();
      if(map.getBool((Object) f)) {
        for(IEdgeCursor ec = f.edges(); ec.ok(); ec.next()) {
          Edge orgEdge = ec.edge();
          resultInfo.markAsInsertedEdge(resultInfo.getReverse(orgEdge));
          resultInfo.markAsOriginalEdge(orgEdge);
        }
      }
      iter.next();
    }
  } // buildPlanarGraph

	/**
	 * Creates a new edge between <code>newSource</code> and <code>oldSource</code> together with its reverse edge.
	 * @param newSource the new planar node
	 * @param oldSource the original node
	 * @return the reverse edge from <code>oldSource</code> to <code>newSource</code>,
	 * or <code>null</code> if both nodes are the same
	 */
	private Edge createConnectingEdge(Node newSource, Node oldSource) {
	  // Returning null signals that both ends are the same node and no ring edge is needed.
	  if( newSource.equals( oldSource ) ) {
	    return null;
	  }
		Edge edge = planarGraph.createEdge(newSource, oldSource);
		// The reverse edge is inserted relative to an existing out-edge of oldSource rather than
		// simply appended, which fixes its place in oldSource's edge order.
		IEdgeCursor oec = oldSource.getOutEdgeCursor(null);
		Edge reverseEdge = null;
		if (!oec.ok()) {
		  reverseEdge = planarGraph.createEdge(oldSource, newSource);
		} else {
	    oec.next();
	    reverseEdge = planarGraph.createEdge(oldSource, oec.edge(), newSource, 
	        null, 
	        GraphElementInsertion.BEFORE, 
	        GraphElementInsertion.fromOrdinal(0));
		}
		resultInfo.setReverse(edge, reverseEdge);
	  return reverseEdge;
	}

	/**
	 * Maps every original edge to its corresponding new source and target node.
	 * @param newSources Maps in an original edge to the corresponding new source node in the new graph.
	 * @param newTargets Maps in an original edge to the corresponding new target node in the new graph.
	 */
  private void mapReversedEdges(IEdgeMap newSources, IEdgeMap newTargets) {
    // The first pass assigns source nodes only. Targets must wait until every edge, including each
    // reverse, has a source entry.
    for(INodeCursor nc = inputGraph.getNodeCursor(); nc.ok(); nc.next()) {
      for(IEdgeCursor ec = nc.node().getOutEdgeCursor(null); ec.ok(); ec.next()) {
        Edge oldEdge = ec.edge();
        newSources.set(oldEdge, getSplitNode(oldEdge));
      }
    }
    Edge oldEdge;
    for(IEdgeCursor ec = inputGraph.getEdgeCursor(); ec.ok(); ec.next()) {
      oldEdge = ec.edge();
      Edge oldReverse = planarInfo.getReverse(oldEdge);
      // An edge ends where its reverse starts, so each target is the reverse edge's source node.
      // Both directions are written, so a pair is filled even if only one of its edges is visited
      // first.
      newTargets.set(oldEdge, newSources.get(oldReverse));
      newTargets.set(oldReverse, newSources.get(oldEdge));
    }
  }

  /**
   * Returns the node of the new graph that stands for the source of the given edge.
   * If the degree of the source does not exceed the threshold, this is the node created for it;
   * otherwise a new node is created.
   * @param edge the original adjacent edge.
   * @return the new (pseudo)node associated with this edge
   */
	private Node getSplitNode(Edge edge) {
    Node s = edge.source();
    // Unsplit sources share the single node from the first pass of buildPlanarGraph. A split
    // source gets a fresh node on every call, so it must be called once per edge, which
    // mapReversedEdges does.
    if( s.outDegree() <= degreeThreshold ) {
      return (Node) nodeToFace.get((Object) edge.source());
    }
    return planarGraph.createNode();
  }

	/**
	 * Transfers the layout of the planar graph to the original graph: places the original nodes
	 * and sets the edge paths according to the current mode.
	 */
	@Override
	public void applyLayout() {
	  /*
	   * give all nodes of the planar graph the size (10, 10), keeping their centers
	   */
	  for(INodeCursor nc = planarGraph.getNodeCursor(); nc.ok(); nc.next()) {
	    YPoint center = planarGraph.getCenter(nc.node());
	    // Every planar node gets the same 10 by 10 size around its unchanged center, so only the
	    // centers matter from here on.
	    planarGraph .setSize(nc.node(), 10 , 10 );
	    planarGraph .setCenter(nc.node(), center);
	  }
	  INodeMap points2faces = inputGraph.createNodeMap();

	  // Collects, for each input node, the planar centers that represent it: every ring node on
	  // its face for a split node, or the single planar node's center otherwise.
	  for(INodeCursor nc = inputGraph.getNodeCursor(); nc.ok(); nc.next()) {
	    Node node = nc.node();
	    YList list = new YList();
	    if (node.outDegree() > degreeThreshold) {
	      for(IEdgeCursor ec = ((Face) nodeToFace.get((Object) node)).edges(); ec.ok(); ec.next()) {
	        Edge e = ec.edge();
	        list.add(planarGraph.getCenter(e.source()));
	      }
	    } else {
	      Node newNode = (Node) nodeToFace.get((Object) node);
	      list.add(planarGraph.getCenter(newNode));
	    }
	    points2faces.set(node, list);
	  }

	  /*
	   * Calculate for each node its center from the bounding box
	   * of its planar representation.
	   */

	  for(INodeCursor nc = inputGraph.getNodeCursor(); nc.ok(); nc.next()) {
	    Node currentNode = nc.node();
	    // In this loop top receives the smallest x, right the largest x, bottom the smallest y and
	    // left the largest y. For points (10,5), (40,5) and (40,25) that gives top 10, right 40,
	    // bottom 5 and left 25.
	    int top = Integer.MAX_VALUE;
	    int right = Integer.MIN_VALUE;
	    int bottom = Integer.MAX_VALUE;
	    int left = Integer.MIN_VALUE;
	    for(ICursor c = ((YList)points2faces.get(currentNode)) .cursor(); c.ok(); c.next()) {
	      YPoint point = (YPoint) c.current();
	      if (point.getX() < top)
	        top = (int) point.getX();
	      if (point.getY() < bottom)
	        bottom = (int) point.getY();
	      if (point.getX() > right)
	        right = (int) point.getX();
	      if (point.getY() > left)
	        left = (int) point.getY();
	    }
	    if ( (mode == EXPAND_MODE) || (mode == COMPACT_MODE)) {
	      double dimW = inputGraph.getWidth(currentNode);
	      double dimH = inputGraph.getHeight(currentNode);
	      YDimension dim = inputGraph.getSize(currentNode);
	      
	      YList edgesTop = new YList();
	      YList edgesBottom = new YList();
	      YList edgesLeft = new YList();
	      YList edgesRight = new YList();
	      if (currentNode.outDegree() > degreeThreshold) {
	        // Sorts the ring node centers that lie on the bounding box: those at the smallest y go
	        // to edgesTop, at the largest y to edgesBottom, at the smallest x to edgesLeft and at
	        // the largest x to edgesRight. Their coordinates along that side are used as median
	        // candidates.
	        for(IEdgeCursor ec = ((Face)nodeToFace.get((Object) currentNode)).edges(); ec.ok(); ec.next()) {
	          Edge e = ec.edge();
	          Node source = e.source();
	          YPoint center = planarGraph.getCenter(source);
	          if ( ( (center.getX() >= top) && (center.getX() <= right))) {
	            if (center.getY() == bottom)
	              edgesTop.add(Integer.valueOf( (int) (center.getX())));
	            if (center.getY() == left)
	              edgesBottom.add(Integer.valueOf( (int) center.getX()));
	          }
	          if ( ( (center.getY() >= bottom) && (center.getY() <= left))) {
	            if (center.getX() == top)
	              edgesLeft.add(Integer.valueOf( (int) center.getY()));
	            if (center.getX() == right)
	              edgesRight.add(Integer.valueOf( (int) center.getY()));
	          }
	        }
	        // The x coordinate follows the ring nodes on the horizontal sides and the y coordinate
	        // those on the vertical sides, each clamped so the node's size fits within the box
	        // where possible.
	        int x = computeCoordinate(edgesTop, edgesBottom, top, right, (int) dim.width);
	        int y = computeCoordinate(edgesLeft, edgesRight, bottom, left, (int) dim.height);
	        inputGraph.setCenter(currentNode, x, y);
	      }
	      else {
	        // An unsplit node has only one collected point, so this midpoint is that planar node's
	        // own center.
	        inputGraph.setCenter(currentNode, (top + right) / 2, (bottom + left) / 2);
	      }
	    }
	  }
	  // Runs after all node centers are placed and before edge end points are adjusted.
	  resultInfo.doEdgeRecovery();
	  /*
	   * Set source and target points of edges.
	   */
	  if( mode == COMPACT_MODE ) {
	    Rectangle2D rect = new Rectangle2D();
	    for(IEdgeCursor ec = inputGraph.getEdgeCursor() ; ec.ok(); ec.next()) {
	      Edge currentEdge = ec.edge();
	      Node originalSource = currentEdge.source();
	      Edge newEdge = (Edge) edgeToPlanarEdge.get((Object) currentEdge) ;
	      YList points = planarGraph.getPointList(newEdge);      
	      // If the split ring node lies within one unit of the source node's bounds, it becomes
	      // the edge's source point. Otherwise it is prepended as a bend, but only when it differs
	      // from the current source point in both x and y.
	      if (originalSource.outDegree() > degreeThreshold) {
	       Node newSource = ((Node)edgeSourceNode.get((Object) currentEdge));
	        YPoint newSourcePoint = planarGraph.getCenter(newSource);
	        rect.setFrame(
	            inputGraph.getX(originalSource) -1, 
	            inputGraph.getY(originalSource) -1, 
	            inputGraph.getWidth(originalSource) +2, 
	            inputGraph.getHeight(originalSource) +2
	            );
	        if( ! rect.contains(newSourcePoint.x, newSourcePoint.y) ) {
	          YPoint currentSourcePoint = inputGraph.getSourcePointAbs(currentEdge);
	          if( currentSourcePoint.getX() != newSourcePoint.getX() &&
	              currentSourcePoint.getY() != newSourcePoint.getY()
	          ) {
	            points.addFirst(newSourcePoint);
	          }
	        } else {
	          inputGraph.setSourcePointAbs(currentEdge, newSourcePoint);    		    			  
	        }
	      }
	      Node originalTarget = currentEdge.target();
	      // Same treatment at the target end, except the outside ring node is appended as the last
	      // bend.
	      if (originalTarget.outDegree() > degreeThreshold) {
	        Node newTarget = ((Node)edgeTargetNode.get((Object) currentEdge));
	        YPoint newTargetPoint = planarGraph.getCenter(newTarget);
	        rect.setFrame(
	            inputGraph.getX(originalTarget) -1, 
	            inputGraph.getY(originalTarget) -1, 
	            inputGraph.getWidth(originalTarget) +2, 
	            inputGraph.getHeight(originalTarget) +2
	            );
	        if( ! rect.contains(newTargetPoint.x, newTargetPoint.y) ) {
	          YPoint currentTargetPoint = inputGraph.getTargetPointAbs(currentEdge);
	          if( currentTargetPoint.getX() != newTargetPoint.getX() &&
	              currentTargetPoint.getY() != newTargetPoint.getY()
	          ) {
	            points.addLast(newTargetPoint);
	          }
	        } else {
	          inputGraph.setTargetPointAbs(currentEdge, newTargetPoint);    		    			  
	        }
	      }
	      // The bends come from the planar copy, together with any ring node centers added above.
	      inputGraph.setPoints(currentEdge, points);
	    }
	  }
	  else if (mode == EXPAND_MODE) {
	    Rectangle2D rect = new Rectangle2D();
	    for(IEdgeCursor ec = inputGraph.getEdgeCursor() ; ec.ok(); ec.next()) {
	      Edge currentEdge = ec.edge();
	      Edge newEdge = (Edge) edgeToPlanarEdge.get((Object) currentEdge) ;
	      YList points = planarGraph.getPathList(newEdge);
	      // Inserted edges are skipped; setEdgePath gives the reverse of each original edge the
	      // reversed path.
	      if( ! planarInfo.isInsertedEdge(currentEdge) ) {
	        setEdgePath(currentEdge, points);
	      }
	    }
	    EdgeOrderComparator comparator = new EdgeOrderComparator();
	    comparator.graph = inputGraph;
	    for(INodeCursor nc = inputGraph.getNodeCursor(); nc.ok(); nc.next()) {
	      Node currentNode = nc.node();
	      // Here top and left are the node's smallest x and y, and right and bottom are its
	      // largest x and y.
	      double top = inputGraph.getX(currentNode);
	      double left = inputGraph.getY(currentNode);
	      double right = top + inputGraph.getWidth(currentNode);
	      double bottom = left + inputGraph.getHeight(currentNode);
	      if(currentNode.outDegree() > degreeThreshold) {
	        // The first index is the side the first segment leaves toward (SIDE_TOP to
	        // SIDE_RIGHT). The second is 0, 1 or 2 depending on whether the edge starts before,
	        // within or beyond the node's extent along that side.
	        EdgeList[][] buckets = new EdgeList[][] {
	            new EdgeList[3],
	            new EdgeList[3],
	            new EdgeList[3],
	            new EdgeList[3]
	        };
	        // We first create the buckets required for sorting the edges.
	        for(int i = 0; i < buckets.length; i++) {
	          for(int j = 0; j < buckets[i].length; j++) {
	            buckets[i][j] = new EdgeList();
	          }
	        }
	        // classify the outgoing edges by side and position.
	        for(IEdgeCursor ec = currentNode.getOutEdgeCursor(null); ec.ok(); ec.next()) {
	          Edge currentEdge = ec.edge();
	          YList usedPoints = inputGraph.getPathList(currentEdge);
	          YPoint newPoint = (YPoint)usedPoints.pop();
	          YPoint next =  (YPoint)usedPoints.pop();
	          // A first segment whose x values differ by less than 0.1 counts as vertical. If it
	          // moves to smaller y it goes to the top buckets, otherwise to the bottom. Horizontal
	          // segments moving to smaller x go to the left buckets, otherwise to the right.
	          if (Math.abs(newPoint.x - next.x) < 0.1) {
	            int bucketNum;
	            if (newPoint.x < top) {
	              bucketNum = 0;
	            } else if (newPoint.x > right) {
	              bucketNum = 2;
	            } else {
	              bucketNum = 1;
	            }
	            if (newPoint.y > next.y) {
	              buckets[0][bucketNum].add(currentEdge);
	            } else {
	              buckets[2][bucketNum].add(currentEdge);
	            }
	          } else {
	            int bucketNum;
	            if (newPoint.y < left) {
	              bucketNum = 0;
	            } else if (newPoint.y > bottom) {
	              bucketNum = 2;
	            } else {
	              bucketNum = 1;
	            }
	            if (newPoint.x > next.x) {
	              buckets[1][bucketNum].add(currentEdge);
	            } else {
	              buckets[3][bucketNum].add(currentEdge);
	            }
	          }
	        }
	        // now sort the buckets.
	        for(int i = 0; i < buckets.length; i++) {
	          for(int j = 0; j < buckets[i].length; j++) {
	            // sortSide must be set before each sort, because the comparator reads it on every
	            // comparison.
	            comparator.sortSide = i;
	            buckets[i][j].sort(comparator);
	          }
	        }
	        /*
	         * Stage 1, move the first point of the edges in the middle buckets
	         * onto the corresponding border of the node.
	         */
	        for(int i = SIDE_TOP; i < buckets.length; i++) {
	          for(IEdgeCursor ec = buckets[i][1].edges(); ec.ok(); ec.next()) {
	            Edge currentEdge = ec.edge();
	            YList usedPoints = inputGraph.getPathList(currentEdge);
	            YPoint newPoint = (YPoint)usedPoints.pop();
	            if (i == SIDE_TOP) {
	              usedPoints.push(new YPoint(newPoint.x, left));
	            }
	            if (i == SIDE_LEFT) {
	              usedPoints.push(new YPoint(top, newPoint.y));
	            }
	            if (i == SIDE_BOTTOM) {
	              usedPoints.push(new YPoint(newPoint.x, bottom));
	            }
	            if (i == SIDE_RIGHT) {
	              usedPoints.push(new YPoint(right, newPoint.y));
	            }
	            setEdgePath(currentEdge, usedPoints);
	          }
	        }
	        // Edges leaving upward but starting left of the node are moved to the left border.
	        // They share the span from the top edge of the node down to the topmost left-side
	        // port, or the full height if there is none, in equal steps. Node y from 0 to 60, no
	        // left ports and 3 edges gives step 20 and ports at y 50, 30 and 10.
	        EdgeList currentBucket = buckets[0][0];
	        if (!currentBucket.isEmpty()) {
	          double step;
	          int elementCount = currentBucket.size();
	          double top_left = bottom - left;
	          EdgeList newBucket = buckets[1][1];
	          if (!newBucket.isEmpty()) {
	            Edge e = newBucket.lastEdge();
	            YPoint p = inputGraph.getSourcePointAbs(e);
	            top_left = p.y - left;
	          }
	          step = top_left / (elementCount);
	          double pos = left + top_left - (0.5) * step;
	          while (!currentBucket.isEmpty()) {
	            Edge e = currentBucket.popEdge();
	            YList points = inputGraph.getPathList(e);
	            YPoint p = (YPoint)points.pop();
	            // Two points replace the first one: the path now starts on the left border at pos
	            // and runs horizontally to the old x before continuing upward.
	            points.push(new YPoint(p.x, pos));
	            points.push(new YPoint(top, pos));
	            setEdgePath(e, points);
	            // Adding moved edges to the middle bucket lets the later corner passes, which read
	            // that bucket's first or last edge, measure their free space against these new
	            // ports too.
	            newBucket.addLast(e);
	            pos -= step;
	          }
	        }
	        // Edges leaving upward to the right of the node go to the right border, below the top
	        // edge of the node and above the topmost right-side port.
	        currentBucket = buckets[0][2];
	        if (!currentBucket.isEmpty()) {
	          double step;
	          int elementCount = currentBucket.size();
	          double top_left = bottom - left;
	          EdgeList newBucket = buckets[3][1];
	          if (!newBucket.isEmpty()) {
	            Edge e = newBucket.firstEdge();
	            YPoint p = inputGraph.getSourcePointAbs(e);
	            top_left = p.y - left;
	          }
	          step = top_left / (elementCount);
	          double pos = left + top_left - (0.5) * step;
	          while (!currentBucket.isEmpty()) {
	            Edge e = (Edge)currentBucket.popLast();
	            YList points = inputGraph.getPathList(e);
	            YPoint p = (YPoint)points.pop();
	            points.push(new YPoint(p.x, pos));
	            points.push(new YPoint(right, pos));
	            setEdgePath(e, points);
	            newBucket.addFirst(e);
	            pos -= step;
	          }
	        }
	        // Edges leaving leftward above the node go to the top border. They are spread between
	        // the left edge of the node and the leftmost top-side port.
	        currentBucket = buckets[1][0];
	        if (!currentBucket.isEmpty()) {
	          double step;
	          int elementCount = currentBucket.size();
	          double top_left = right - top;
	          EdgeList newBucket = buckets[0][1];
	          if (!newBucket.isEmpty()) {
	            Edge e = newBucket.firstEdge();
	            YPoint p = inputGraph.getSourcePointAbs(e);
	            top_left = p.x - top;
	          }
	          step = top_left / (elementCount);
	          double pos = top + top_left - (0.5) * step;
	          while (!currentBucket.isEmpty()) {
	            Edge e = (Edge)currentBucket.popLast();
	            YList points = inputGraph.getPathList(e);
	            YPoint p = (YPoint)points.pop();
	            points.push(new YPoint(pos, p.y));
	            points.push(new YPoint(pos, left));
	            setEdgePath(e, points);
	            newBucket.addFirst(e);
	            pos -= step;
	          }
	        }
	        // Edges leaving leftward below the node go to the bottom border, left of the leftmost
	        // bottom-side port.
	        currentBucket = buckets[1][2];
	        if (!currentBucket.isEmpty()) {
	          double step;
	          int elementCount = currentBucket.size();
	          double top_left = right - top;
	          EdgeList newBucket = buckets[2][1];
	          if (!newBucket.isEmpty()) {
	            Edge e = newBucket.lastEdge();
	            YPoint p = inputGraph.getSourcePointAbs(e);
	            top_left = p.x - top;
	          }
	          step = top_left / (elementCount);
	          double pos = top + top_left - (0.5) * step;
	          while (!currentBucket.isEmpty()) {
	            Edge e = (Edge)currentBucket.pop();
	            YList points = inputGraph.getPathList(e);
	            YPoint p = (YPoint)points.pop();
	            points.push(new YPoint(pos, p.y));
	            points.push(new YPoint(pos, bottom));
	            setEdgePath(e, points);
	            newBucket.addLast(e);
	            pos -= step;
	          }
	        }
	        // Edges leaving rightward above the node go to the top border. Ports are placed from
	        // the rightmost top-side port toward the right edge of the node, with pos increasing.
	        currentBucket = buckets[3][0];
	        if (!currentBucket.isEmpty()) {
	          double step;
	          int elementCount = currentBucket.size();
	          double top_left = right - top;
	          EdgeList oldBucket = buckets[0][1];
	          if (!oldBucket.isEmpty()) {
	            Edge e = oldBucket.lastEdge();
	            YPoint p = inputGraph.getSourcePointAbs(e);
	            top_left = right - p.x;
	          }
	          step = top_left / (elementCount);
	          double pos = right - top_left + (0.5) * step;
	          while (!currentBucket.isEmpty()) {
	            Edge e = (Edge)currentBucket.pop();
	            YList points = inputGraph.getPathList(e);
	            YPoint p = (YPoint)points.pop();
	            points.push(new YPoint(pos, p.y));
	            points.push(new YPoint(pos, left));
	            setEdgePath(e, points);
	            oldBucket.addLast(e);
	            pos += step;
	          }
	        }
	        // Edges leaving rightward below the node go to the bottom border, right of the
	        // rightmost bottom-side port.
	        currentBucket = buckets[3][2];
	        if (!currentBucket.isEmpty()) {
	          double step;
	          int elementCount = currentBucket.size();
	          double top_left = right - top;
	          EdgeList oldBucket = buckets[2][1];
	          if (!oldBucket.isEmpty()) {
	            Edge e = oldBucket.firstEdge();
	            YPoint p = inputGraph.getSourcePointAbs(e);
	            top_left = right - p.x;
	          }
	          step = top_left / (elementCount);
	          double pos = right - top_left + (0.5) * step;
	          while (!currentBucket.isEmpty()) {
	            Edge e = (Edge)currentBucket.popLast();
	            YList points = inputGraph.getPathList(e);
	            YPoint p = (YPoint)points.pop();
	            points.push(new YPoint(pos, p.y));
	            points.push(new YPoint(pos, bottom));
	            setEdgePath(e, points);
	            oldBucket.addLast(e);
	            pos += step;
	          }
	        }
	        // Edges leaving downward left of the node go to the left border. They are spread
	        // between the bottommost left-side port and the bottom edge of the node.
	        currentBucket = buckets[2][0];
	        if (!currentBucket.isEmpty()) {
	          double step;
	          int elementCount = currentBucket.size();
	          double top_left = bottom - left;
	          EdgeList oldBucket = buckets[1][1];
	          if (!oldBucket.isEmpty()) {
	            Edge e = oldBucket.firstEdge();
	            YPoint p = inputGraph.getSourcePointAbs(e);
	            top_left = bottom - p.y;
	          }
	          step = top_left / (elementCount);
	          double pos = bottom - top_left + (0.5) * step;
	          while (!currentBucket.isEmpty()) {
	            Edge e = (Edge)currentBucket.popLast();
	            YList points = inputGraph.getPathList(e);
	            YPoint p = (YPoint)points.pop();
	            points.push(new YPoint(p.x, pos));
	            points.push(new YPoint(top, pos));
	            setEdgePath(e, points);
	            oldBucket.addLast(e);
	            pos += step;
	          }
	        }
	        // Edges leaving downward right of the node go to the right border, below the
	        // bottommost right-side port.
	        currentBucket = buckets[2][2];
	        if (!currentBucket.isEmpty()) {
	          double step;
	          int elementCount = currentBucket.size();
	          double top_left = bottom - left;
	          EdgeList oldBucket = buckets[3][1];
	          if (!oldBucket.isEmpty()) {
	            Edge e = oldBucket.lastEdge();
	            YPoint p = inputGraph.getSourcePointAbs(e);
	            top_left = bottom - p.y;
	          }
	          step = top_left / (elementCount);
	          double pos = bottom - top_left + (0.5) * step;
	          while (!currentBucket.isEmpty()) {
	            Edge e = (Edge)currentBucket.pop();
	            YList points = inputGraph.getPathList(e);
	            YPoint p = (YPoint)points.pop();
	            points.push(new YPoint(p.x, pos));
	            points.push(new YPoint(right, pos));
	            setEdgePath(e, points);
	            oldBucket.addLast(e);
	            pos += step;
	          }
	        }
	      } // if
	    } // for
	  }
	  // Both temporary node maps are released. nodeSizes is also set to null so that a second call
	  // does not dispose it again.
	  inputGraph.disposeNodeMap(points2faces);
	  if( nodeSizes != null ) {
	    resultInfo.getGraph().disposeNodeMap(nodeSizes);
	    nodeSizes = null;
	  }
	}

	/**
	 * Sets the path of the specified edge in the original graph. The reverse
	 * edge receives the same path in reverse order.
	 */
	void setEdgePath(Edge currentEdge, YList points) {
	  // The list is reversed in place after the first call, so callers end up holding it in
	  // reverse order and must not reuse it as the forward path.
	  inputGraph.setPath(currentEdge, points);
	  Edge rev = planarInfo.getReverse(currentEdge);
	  points.reverse();
	  inputGraph.setPath(rev, points);
	}

	/**
	 * Returns the median of the values in both lists, or the middle of
	 * <code>min</code> and <code>max</code> if both lists are empty.
	 */
  private int computeMedian(YList list1, YList list2, int min, int max) {
    // Both lists hold Integer coordinates. With no candidates the middle of the range is returned,
    // so for 0 and 100 the result is 50.
    YList toSort = new YList();
    toSort.addAll(list1);
    toSort.addAll(list2);
    if (toSort.size() == 0)
      return (max + min) / 2;
    toSort.sort();
    return median(toSort);
  }

	/**
	 * Computes a coordinate close to the median of the given values such that an extent of
	 * <code>height</code> around it stays within <code>bottom</code> and <code>top</code> where possible.
	 */
	private int computeCoordinate(YList listTop, YList listBottom, int bottom, int top, int height) {
	  // Bounds run from bottom (smaller) to top (larger). When the extent does not fit, it starts
	  // at bottom. Otherwise the median is clamped: range 0 to 100 with height 40 and values 10,
	  // 20, 90 gives median 20, which fits. A single value 5 is raised to 20.
	  if (height >= top - bottom) {
	    return bottom + height / 2;
	  }
	  int y = computeMedian(listTop, listBottom, bottom, top);
	  if (y - height / 2 < bottom) { // determine the smallest feasible y.
	    y = bottom + height / 2;
	    return y;
	  }
	  if (y + height / 2 > top) {
	    y = top - height / 2;
	  }
	  return y;
  }

  /**
   * Retrieves the median of the elements in the given list.
   * @return the median of the elements in the given list.
   */
  private int median(YList list) {
    // After sorting, the cursor advances size/2 times, so for an even count the upper middle value
    // is returned: 10, 20, 30, 40 gives 30. Callers must not pass an empty list.
    list.sort(new ValueComparator());
    ICursor cursor = list.cursor();
    int count = 0;
    while (count < list.size() /2) {
      cursor.next();
      ++count;
    }
    return ((Number) cursor.current()).intValue();
   }

  /**
   * Compares integer values.
   * Used for sorting in the median method.
   */
  static class ValueComparator implements Comparator<Object> {
    @Override
    public int compare(Object o1, Object o2) {
      // Elements must be Integer values, as computeMedian's inputs are built with Integer.valueOf;
      // other types fail the cast.
      Number a = (Integer) o1;
      Number b = (Integer) o2;
      return Comparators.compare(a.intValue(),
                                 b.intValue());
    }
  }
  /**
   * Orders edges by their source points along the given side of a node.
   */
  class EdgeOrderComparator implements Comparator<Object> {
    int sortSide;
    Graph graph;
    @Override
    public int compare(Object o1, Object o2) {
      YPoint src1 = inputGraph.getSourcePointAbs((Edge)o1);
      YPoint src2 = inputGraph.getSourcePointAbs((Edge)o2);
      switch(sortSide) {
      case SIDE_TOP:
        return Comparators.compare(src1.x, src2.x);
      case SIDE_LEFT:
        return Comparators.compare(src2.y, src1.y);
      case SIDE_BOTTOM:
        return Comparators.compare(src2.x, src1.x);
      case SIDE_RIGHT:
        return Comparators.compare(src1.y, src2.y);
      }
      return 0;
    }
  }
  /**
   * Combines two data provider maps, one for Faces and one for Nodes
   */
  static class FaceOrNodeDataProvider extends DataProviderAdapter {
    FaceFlagMap faceMap;
    INodeMap nodeMap;

    FaceOrNodeDataProvider(FaceFlagMap faceMap, INodeMap nodeMap) {
      this.faceMap = faceMap;
      this.nodeMap = nodeMap;
    }

    @Override
    public Object get(Object dataHolder) {
      if (dataHolder instanceof Face) {
        return faceMap.get(dataHolder);
      }
      if (dataHolder instanceof Node) {
        return nodeMap.get(dataHolder);
      }
      // Only faces and nodes are supported; any other holder, including null, raises this
      // exception.
      throw new IllegalStateException("Illegal Type " + dataHolder);
    }
  }

}
