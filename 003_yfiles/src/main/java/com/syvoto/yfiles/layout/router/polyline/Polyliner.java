/*
 * Turns orthogonal edge routes into octilinear ones by cutting selected bends with a 45-degree
 * segment whose length, the offset, is chosen by one global optimisation. assignSegmentOffsets
 * builds a SegmentChainBuilder for each routed edge, which turns its consecutive orthogonal
 * segment pairs into single or combined segment infos. Edges outside the edited set get fixed
 * infos that keep their stored offsets and act only as obstacles. The infos are split by diagonal
 * direction. For each group a constraint graph of grid knots, offset nodes and intersection
 * constraints is built and solved with network simplex, and offsets are read back from the node
 * ranks. Only the edited edges then get their new points, and the configuration field is valid
 * only during that call.
 */
package com.syvoto.yfiles.layout.router.polyline;

import com.syvoto.yfiles.algorithms.AbortHandler;
import com.syvoto.yfiles.algorithms.AffineTransform;
import com.syvoto.yfiles.algorithms.Edge;
import com.syvoto.yfiles.algorithms.EdgeDpKey;
import com.syvoto.yfiles.algorithms.EdgeList;
import com.syvoto.yfiles.algorithms.Graph;
import com.syvoto.yfiles.algorithms.ICursor;
import com.syvoto.yfiles.algorithms.IDataProvider;
import com.syvoto.yfiles.algorithms.IEdgeCursor;
import com.syvoto.yfiles.algorithms.IEdgeMap;
import com.syvoto.yfiles.algorithms.INodeCursor;
import com.syvoto.yfiles.algorithms.INodeMap;
import com.syvoto.yfiles.algorithms.IPlaneObject;
import com.syvoto.yfiles.algorithms.IntersectionAlgorithm;
import com.syvoto.yfiles.algorithms.LineSegment;
import com.syvoto.yfiles.algorithms.Maps;
import com.syvoto.yfiles.algorithms.Node;
import com.syvoto.yfiles.algorithms.NodeList;
import com.syvoto.yfiles.algorithms.Point2D;
import com.syvoto.yfiles.algorithms.RankAssignments;
import com.syvoto.yfiles.algorithms.YList;
import com.syvoto.yfiles.algorithms.YPoint;
import com.syvoto.yfiles.algorithms.YRectangle;
import com.syvoto.yfiles.layout.LayoutGraph;
import com.syvoto.yfiles.layout.NodeHalo;
import com.syvoto.yfiles.layout.PortCandidate;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

/** 
 * Utility class for the edge router that determines the final 
 * positions of the bend points for the routes of the edges. 
*/
class Polyliner 
{ 
	
  /**
   * Set at the start of assignSegmentOffsets and cleared at its end; the descriptor getters, the
   * minimum-distance lookup and SegmentChainBuilder all read it, so they only work while that call
   * runs.
   */
  private PathSearchConfiguration pathSearchConfiguration;

  /**
   * limit passed to the simplex solver
   */
  long maxRank = Long.MAX_VALUE;
  
  /**
   * Used to turn a length along an axis into a diagonal length, for example the preferred offset
   * in SegmentChainBuilder.
   */
  private static final double SQRT_2 = Math.sqrt(2);
  
  private static final double DEFAULT_RATIO_FACTOR = 4;
  /**
   * About 2.83 with the factor 4; in solveSegmentOffsets a simple bend whose solved offset is
   * below this is not cut at all.
   */
  private static final double  PREFERRED_DIAGONAL_STEP = DEFAULT_RATIO_FACTOR / SQRT_2;
  
  
  /**
   * Edge weights for the simplex, where a higher weight makes the solver keep that edge's length
   * nearer its minimum: MIN for the pull toward a preferred offset, LOW and MEDIUM for crossing
   * constraints, FIXED for knot spacing and for bends that must not move.
   */
  private static final int MIN_WEIGHT = 1;
  private static final int LOW_WEIGHT = 10;
  private static final int MEDIUM_WEIGHT = 100;
  private static final int FIXED_WEIGHT = 100000;


  /**
   * Keys under which buildOffsetGraph registers the minimum-length and weight maps on the
   * constraint graph, so chainRankedNodes and solveSegmentOffsets can fetch the same maps from the
   * graph.
   */
  private static final EdgeDpKey<Integer> MIN_EDGE_LENGTH_KEY = 
    new EdgeDpKey<>(Integer.class, Polyliner.class, "Polyliner", "MinEdgeLengthDpKey");
  private static final EdgeDpKey<Integer> EDGE_WEIGHT_KEY = 
    new EdgeDpKey<>(Integer.class, Polyliner.class, "Polyliner", "EdgeWeightDpKey");
  /**
   * Tolerance for treating a length or coordinate difference as zero.
   */
  private final static double EPSILON = 1.0e-6;
  
  /**
   * Upper bound on an offset as a multiple of the leg it is cut from; used in canCombine and
   * applyMaxOffsetLimit.
   */
  final double getMaxSegmentRatio(Edge edge) {
    return pathSearchConfiguration.getDescriptorProvider().getDescriptor(edge).getMaximumOctilinearSegmentRatio();
  }
  
  /**
   * Also sets the preferred offset (half of it times the square root of 2) and the longest shared
   * line that canCombine still merges.
   */
  final double getPreferredSegmentLength(Edge edge) {
    return pathSearchConfiguration.getDescriptorProvider().getDescriptor(edge).getPreferredOctilinearSegmentLength();
  }
  
  
  /**
   * Determines the final bend positions for the specified edges.
   * @param edges the edges for which to determine final bend points
   * @param pathSearchResult the result info with edges' initial paths
   * @param pathSearchConfiguration the path search configuration object
   * @param pathDataMap contains the information on path requests of the edges
   */  
  public void assignSegmentOffsets(EdgeList edges, PathSearchResult pathSearchResult,  
      PathSearchConfiguration pathSearchConfiguration, HashMap pathDataMap){
    
    // Must be stored before any chain builder is created, because OctilinearSegmentInfo.create and
    // the descriptor getters read it.
    this.pathSearchConfiguration = pathSearchConfiguration;
    LayoutGraph graph = pathSearchConfiguration.getGraph();
    // Maps each edge to its SegmentChainBuilder so that the final loop can rebuild points after
    // both solves have written offsets into the shared info objects.
    IEdgeMap sourceSegments = Maps.createHashedEdgeMap();

    YList ascendingSegments = new YList();
    YList descendingSegments = new YList();

    //collect all affected edges in a set for filtering
    HashSet editedEdges = new HashSet(edges);
    // Walks all graph edges, not only the edited ones, so that unedited routes still take part in
    // the crossing constraints as fixed obstacles.
    for(IEdgeCursor iec= graph.getEdgeCursor();iec.ok();iec.next()) {
      Edge edge = iec.edge();
      EdgeInfo edgeInfo = pathSearchResult.getEdgeInfo(edge);
      if (edgeInfo == null) {
        continue;
      }

      // Must run before the degeneracy check, since it may replace the source points that
      // calculateLineSegments uses.
      collectPortPoints(edgeInfo, pathDataMap);
      
      //add all segments to the appropriate data structures; segments of edges
      //that are not edited keep their offsets
      boolean onlyIfInvolved = !editedEdges.contains(edge);
      // Edges whose segments are shorter than EPSILON even after falling back to the real ports
      // get no chain and keep their current points.
      if (hasValidSegmentsAfterPorts(edgeInfo, graph)) {
        SegmentChainBuilder segmentChainBuilder  = 
            new SegmentChainBuilder(this, edgeInfo, onlyIfInvolved);
        sourceSegments.set(edge, segmentChainBuilder);
        for (Iterator iter = segmentChainBuilder.getSegments().iterator(); iter.hasNext();) {
          AbstractOctilinearSegmentInfo segment  = (AbstractOctilinearSegmentInfo) iter.next();
          // Ascending and descending bends are cut along different diagonals and are solved in
          // separate runs with a shear of matching sign.
          if(segment.isAscending()) { 
            ascendingSegments.add(segment);
            continue;
          }
          descendingSegments.add(segment);
        }
      }
    }

    //solve offsets separately for ascending and descending segments
    
    //create shear matrix for bend rank calculation
    AffineTransform ascendingTransformation = new AffineTransform();
    // Shearing mixes y into x, so the x of a transformed point is a coordinate across one diagonal
    // direction; the factor -1 below does the same for the other diagonal.
    ascendingTransformation.shear( 1, 0 );
    solveSegmentOffsets(ascendingSegments, ascendingTransformation);
    
    AffineTransform descendingTransformation = new AffineTransform();
    descendingTransformation.shear( -1, 0 );
    solveSegmentOffsets(descendingSegments, descendingTransformation);

    //now all segments have their offsets, so they can be applied to the actual routing
    for(IEdgeCursor ec = edges.edges();ec.ok();ec.next()) {
      Edge edge  = ec.edge();
      SegmentChainBuilder segmentChain = (SegmentChainBuilder) sourceSegments.get(edge);
      if (segmentChain != null) {
        graph.setPoints(edge, segmentChain.buildPoints());
      }
    }

    //finally clean up
    this.pathSearchConfiguration = null;
  }

  /**
   * Returns whether the edge has a usable route; as a side effect it may overwrite the edge info's
   * strong ports with the absolute port points from the layout graph.
   */
  private static boolean hasValidSegmentsAfterPorts(EdgeInfo edgeInfo, LayoutGraph graph) {
    if (hasNonDegenerateSegments(edgeInfo)) {
      return true;
    }
    
    //fall back to the actual port locations of the edge
    Edge edge = edgeInfo.getEdge();
    // Second attempt: with the real port points, a first or last segment that was too short may
    // become long enough.
    edgeInfo.setStrongSourcePort(graph.getSourcePointAbs(edge));
    edgeInfo.setStrongTargetPort(graph.getTargetPointAbs(edge));
    
    return hasNonDegenerateSegments(edgeInfo);
  }

  /**
   * False as soon as any segment of the route is shorter than EPSILON, because a bend next to a
   * zero-length segment has no leg to cut from.
   */
  private static boolean hasNonDegenerateSegments(EdgeInfo edgeInfo) {
    //check that no segment is degenerated
    LineSegment[] lineSegments = edgeInfo.calculateLineSegments();
    for (int i = 0; i < lineSegments.length; i++) {
      // Double.compare also orders NaN above every value, so a NaN length does not count as
      // degenerate here.
      int comparison = Double.compare( lineSegments[i].length(), EPSILON );
      if ( comparison < 0 ) {
        return false;
      }
    }
    return true;
  }
  
  /**
   * For edges with several path requests, gathers one source port location for each request that
   * starts at a port entrance and hands the list to the edge info; on a missing map, missing data
   * or one request it leaves the edge info untouched.
   */
  private void collectPortPoints(EdgeInfo edgeInfo, HashMap pathDataMap) {
    EdgePathData edgePathData = null;
    if (pathDataMap != null) { 
      edgePathData = (EdgePathData)pathDataMap.get(edgeInfo.getEdge());
    }
    if (edgePathData == null) {
      return;
    }
    List pathRequests = edgePathData.getPathRequests();
    //only edges with more than one path request are handled
    if (pathRequests == null || pathRequests.size() <= 1) {
      return;
    }
    
    List sourcePoints = null;
    // Requests whose source is not a port entrance, or whose candidate list is empty, add no
    // point; if none add one, the edge info keeps its previous source points.
    for(Iterator iter = pathRequests.iterator();iter.hasNext();) {
      PathRequest pathRequest = (PathRequest)iter.next();
      if (pathRequest.getSource().getData() instanceof PortSupport.PortEntrance) {
        EdgePortCandidates epc = pathRequest.getEdgePortCandidates();
        List c = epc.getCandidates(true);
        if (c != null && !c.isEmpty()) {
          // Only the first source candidate of each request is used for the port location.
          PortCandidate portCandidate = (PortCandidate)c.get(0);
          YPoint sourcePort = epc.getPortLocation(portCandidate,true);
          if (sourcePoints == null) { 
            sourcePoints = new ArrayList();
          }
          sourcePoints.add(sourcePort);
        }
      }
    }
    if (sourcePoints != null) {
      edgeInfo.setSourcePoints(sourcePoints);
    }
  }

  /**
   * Computes the offsets of one diagonal group: builds the constraint graph, runs simplex over it,
   * and reads each free segment's offset back from its node rank relative to the anchor node; an
   * empty or null list returns without building anything.
   */
  private void solveSegmentOffsets(  YList segmentInfos, AffineTransform transformToGridIndex)
  {
    if (segmentInfos == null || segmentInfos.isEmpty()) {
      return;
    }

    //build the constraint graph for the simplex
    Graph g = new Graph();
    // The returned anchor is the reference rank; ranks of a simplex solution are only meaningful
    // relative to each other, so every offset is measured from it.
    Node rootNode = buildOffsetGraph(g, segmentInfos, transformToGridIndex);

    //solve the simplex graph
    INodeMap nodeRankMap = Maps.createHashedNodeMap();
    IEdgeMap edgeMinLengthMap = (IEdgeMap) g.getDataProvider(MIN_EDGE_LENGTH_KEY);
    IEdgeMap edgeWeightMap = (IEdgeMap) g.getDataProvider(EDGE_WEIGHT_KEY);

    //pass abort handler to graph for controlled shut down
    AbortHandler.copyHandler(pathSearchConfiguration.getGraph(), g); 
    //run simplex in order to distribute offsets on free dimension
    RankAssignments.simplex(g, nodeRankMap, edgeWeightMap, edgeMinLengthMap, maxRank);

    // Reference rank subtracted from every offset node's rank so that the result is in the same
    // units as transformedBendRank.
    int offset = nodeRankMap.getInt(rootNode);
    //extract offsets by retrieving coordinates from simplex graph
    for(ICursor cursor = segmentInfos.cursor(); cursor.ok();cursor.next())
    {
      AbstractOctilinearSegmentInfo segmentInfo = (AbstractOctilinearSegmentInfo) cursor.current();
      if (segmentInfo.isFixed()) {
        continue;
      }
      // Distance along the diagonal between the solved offset node and the bend itself; for
      // example offset node rank 105, anchor rank 0 and bend rank 100 give 5.
      double newOffset = nodeRankMap.getInt(segmentInfo.offsetNode) 
      - offset - segmentInfo.transformedBendRank;
      // The sign only tells on which side of the bend the node landed; the offset itself is a
      // length.
      if(newOffset < 0) {
        newOffset = -newOffset;
      }
      //offsets below the preferred diagonal step are dropped for simple segments
      if(!(segmentInfo instanceof CombinedOctilinearSegmentInfo) &&
          newOffset < PREFERRED_DIAGONAL_STEP) {
        // Simple bends are either cut by at least the diagonal step or not at all; with a solved
        // offset of 2 the bend stays a right angle, while 5 is kept. Combined bends keep small
        // offsets because their minimum may come from the shared line.
        newOffset = 0;
      }
      //assure offset is inside allowed bounds
      newOffset = Math.min(Math.max(newOffset, segmentInfo.getMinOffset()),
          segmentInfo.getMaxOffset());

      // Fixed segments were skipped above and keep the offset they were created with.
      segmentInfo.setOffset(newOffset);
    }
  }

  /**
   * Builds the simplex graph for one group: an anchor knot, shared knots for the min- and
   * max-offset grid indices of each segment, one offset node per segment tied between its knots,
   * chain edges that keep the knots in order, and crossing constraints between segments. It also
   * writes offsetNode and transformedBendRank into each segment info, which solveSegmentOffsets
   * and the crossing handler read later.
   */
  private Node buildOffsetGraph(Graph g,  YList segmentInfos, AffineTransform transformToGridIndex) {
    IEdgeMap edgeMinLength = Maps.createHashedEdgeMap();
    g.addDataProvider(MIN_EDGE_LENGTH_KEY, edgeMinLength);
    IEdgeMap edgeWeight = Maps.createHashedEdgeMap();
    g.addDataProvider(EDGE_WEIGHT_KEY, edgeWeight);

    NodeList nodes = new NodeList();
    INodeMap nodeRank = Maps.createHashedNodeMap();
    // Keyed by integer grid index so that segments whose bounds round to the same index share one
    // knot and stay aligned after solving.
    HashMap gridIndexToNodeMap = new HashMap();

    //generate ceiling of round-off value as anchor knot
    int anchorKey =  (int) Math.ceil(transformCoordinate(0, 0, transformToGridIndex));
    // Anchor knot at the transformed origin, rounded up; solveSegmentOffsets measures every rank
    // from it.
    Node anchor = g.createNode();
    nodes.add(anchor);
    nodeRank.setInt(anchor, anchorKey);
    gridIndexToNodeMap.put(anchorKey, anchor);

    // Records each offset node's max-offset grid index; the crossing handler uses it to decide
    // which of two segments goes first.
    INodeMap segmentInfos2Knots = Maps.createHashedNodeMap();
    
    //the knots mark the boundaries for possible offsets for each segment;
    //nodes for equal grid indices are shared
    for(ICursor cursor = segmentInfos.cursor(); cursor.ok(); cursor.next())
    {
      AbstractOctilinearSegmentInfo segmentInfo = 
          (AbstractOctilinearSegmentInfo) cursor.current();
      double bendX = segmentInfo.getBendX();
      double bendY = segmentInfo.getBendY();
      //store bending point location
      segmentInfo.transformedBendRank = transformCoordinate(bendX, bendY, transformToGridIndex);
      
      // The min and max bounds are taken at the midpoint between the bend and the cut corner,
      // which projects onto the diagonal where the cut segment lies.
      double minOffsetX = segmentInfo.getMinOffsetX();
      double minOffsetY = segmentInfo.getMinOffsetY();
      // Rounds toward the inside of the allowed range: up for bends right of the bend point, down
      // for left ones; the max bound below rounds the other way.
      Number minOffsetGridIndex = 
          toGridIndex((bendX + minOffsetX)/2, (bendY + minOffsetY)/2, transformToGridIndex, !segmentInfo.isLeftOfBend());

       Node minOffsetNode = null;
      // Fixed segments get no min knot; they are tied only to their max knot, which equals the
      // fixed offset since min and max are the same.
      if (!segmentInfo.isFixed()) {
        //get or create node for minimal offset
        minOffsetNode = (Node) gridIndexToNodeMap.get(minOffsetGridIndex);
        if (minOffsetNode == null) { 
          minOffsetNode = g.createNode();
          gridIndexToNodeMap.put(minOffsetGridIndex, minOffsetNode);
          nodeRank.setInt(minOffsetNode, minOffsetGridIndex.intValue());
          nodes.add(minOffsetNode);
        }
      }

      // The max knot is created for fixed segments too, since it anchors their offset node.
      Number maxOffsetGridIndex =  toGridIndex(
          (bendX + segmentInfo.getMaxOffsetX())/2, 
          (bendY + segmentInfo.getMaxOffsetY())/2, 
          transformToGridIndex, segmentInfo.isLeftOfBend());

      //get or create node for maximal offset
      Node maxOffsetNode = (Node) gridIndexToNodeMap.get(maxOffsetGridIndex);
      // Knots enter the node list once per distinct grid index, so chainRankedNodes never chains
      // two knots with equal rank.
      if(maxOffsetNode == null) {
        maxOffsetNode = g.createNode();
        gridIndexToNodeMap.put(maxOffsetGridIndex, maxOffsetNode); 
        nodeRank.setInt(maxOffsetNode, maxOffsetGridIndex.intValue());
        nodes.add(maxOffsetNode);
      }

      //create node for real offset
      Node offsetNode = g.createNode();
      // Stored under the offset node so the crossing handler can compare two segments by their
      // max-offset grid index.
      segmentInfos2Knots.setInt(offsetNode, maxOffsetGridIndex.intValue());
      segmentInfo.offsetNode = offsetNode;

      Edge e;
      Edge e2;
      //fixed segments are bound to the maximal offset node
      if (segmentInfo.isFixed()) {
        // A fixed segment's offset node hangs off its max knot with a very high weight, which
        // keeps it at that rank.
        e = g.createEdge(maxOffsetNode, offsetNode);
        edgeWeight.setInt(e, FIXED_WEIGHT);
      } 
      else 
        //  check if minimal and maximal offset are not already equal
        if (minOffsetGridIndex.intValue() - maxOffsetGridIndex.intValue() == 0) {
          // Min and max round to the same grid index, so there is no freedom: the offset node is
          // pulled onto that knot.
          e = g.createEdge(minOffsetNode, offsetNode);
          edgeWeight.setInt(e, FIXED_WEIGHT);
        }
      else {
	// The split knot pairs with the edge e2 to pull the offset node toward the preferred offset at
	// low weight, while the plain edges keep it on the correct side of the min knot.
	Node splitKnotNode = g.createNode();
        // The orientation of the edges depends on which bound has the larger grid index, so the
        // same structure works for either sign of the diagonal.
        if (minOffsetGridIndex.intValue() - maxOffsetGridIndex.intValue() > 0) {
          g.createEdge(offsetNode, minOffsetNode);
          g.createEdge(maxOffsetNode, splitKnotNode);
          e = g.createEdge(splitKnotNode, offsetNode);
          e2 = g.createEdge(splitKnotNode, minOffsetNode);
        } 
        else {
          g.createEdge(minOffsetNode, offsetNode);
          g.createEdge(splitKnotNode, maxOffsetNode);
          e = g.createEdge(offsetNode, splitKnotNode);
          e2 = g.createEdge(minOffsetNode, splitKnotNode);
        }
        // Both pulling edges get the smallest weight, so crossing and knot constraints win over
        // the preferred offset.
        edgeWeight.setInt(e, MIN_WEIGHT);
        // The minimum length is the preferred distance from the min bound, capped by the width of
        // the range; with y zero the shear leaves x as it is, so for preferred 14.14, min offset 0
        // and a range of 10 grid steps this gives min(15, 10) = 10.
        edgeMinLength.setInt(e2, 
            Math.min(toGridIndex(segmentInfo.getPreferredOffset() - segmentInfo.minOffset, 
            0, transformToGridIndex, true), Math.abs(minOffsetGridIndex.intValue() - 
            maxOffsetGridIndex.intValue())));
        edgeWeight.setInt(e2, MIN_WEIGHT);
      }
    }

    // Chaining must run after all knots exist, since it sorts the complete knot list.
    chainRankedNodes(g, nodes, nodeRank);

    // Crossing constraints need the offset nodes and the grid index map filled by the loop above.
    addIntersectionConstraints(segmentInfos, g, edgeMinLength, edgeWeight, segmentInfos2Knots);
    return anchor;
  }

  /**
   * Maps a point to its diagonal coordinate and rounds it to an integer rank, up or down as
   * requested, since simplex ranks are integers.
   */
  private int toGridIndex(double x, double y, AffineTransform transformToGridIndex, boolean roundUp) {
    double gridIndexDouble = transformCoordinate(x, y, transformToGridIndex);
    return roundUp ? (int) Math.ceil(gridIndexDouble) : (int) Math.floor(gridIndexDouble);
  }
  
  /**
   * a place to store intermediate calculation results
   */
  private Point2D scratchPoint = new Point2D();
  /**
   * translates a coordinate to a value corresponding to 
   * the diagonal position at 45 degree
   */
  private double transformCoordinate(double x, double y, AffineTransform transformToGridIndex){
    // Reuses one scratch point for every call instead of allocating a point for each coordinate.
    scratchPoint.setLocation(x, y);
    transformToGridIndex.transform(scratchPoint, scratchPoint);
    return scratchPoint.getX();
  }
    
  /**
   * Sorts the knots by their grid index and links each to the next with a heavy edge whose minimum
   * length is their index difference, so the solver keeps the knots' relative spacing; for knots
   * at 3, 7 and 12 the edges get minimum lengths 4 and 5.
   */
  private void chainRankedNodes(Graph g, NodeList nodes, INodeMap nodeRankMap) {
    //sort all nodes and chain the current one with the next in the sorting via rank difference
    nodes.sort(new NodeRankComparator( nodeRankMap) );

    // These are the same maps buildOffsetGraph registered on the graph.
    IEdgeMap edgeMinLength = (IEdgeMap) g.getDataProvider(MIN_EDGE_LENGTH_KEY);
    IEdgeMap edgeWeight = (IEdgeMap) g.getDataProvider(EDGE_WEIGHT_KEY);
      
    Node lastNode = null;
    for(INodeCursor cursor = nodes.nodes();cursor.ok();cursor.next())
    {
      Node currentNode = cursor.node();
      if (lastNode != null) {
        Edge e = g.createEdge(lastNode, currentNode);
        edgeWeight.setInt(e, FIXED_WEIGHT);
        edgeMinLength.setInt(e, nodeRankMap.getInt(currentNode) - nodeRankMap.getInt(lastNode));
      }
      lastNode = currentNode;
    }
  }

  /**
   * Orders nodes by ascending value in the given int map; equal values compare as 0, so their
   * relative order is left to the sort.
   */
  private final static class NodeRankComparator implements Comparator<Object> {

    private final INodeMap nodeLocsMap;

    public NodeRankComparator(INodeMap nodeLocsMap) {
      this.nodeLocsMap = nodeLocsMap;
    }
    @Override
    public final int compare(Object value1,  Object value2) {
      int r1 = nodeLocsMap.getInt(value1);
      int r2 = nodeLocsMap.getInt(value2);
      if (r1 < r2) {
        return -1;
      }
      else if (r1 > r2) {
        return 1;
      }
      else {
        return 0;
      }
    }
  }

  /**
   * Lets the intersection algorithm report pairs of segments in the group and adds a separation
   * constraint to the graph for each pair through the handler.
   */
  private void addIntersectionConstraints(YList ascendingSegments, Graph g,
      IEdgeMap edgeMinLengthMap, IEdgeMap edgeWeightMap, IDataProvider gridIndexMap) 
  {
    IntersectionAlgorithm.IIntersectionHandler handler = new IntersectionConstraintHandler(this,
        g, edgeMinLengthMap, edgeWeightMap, gridIndexMap);
    IntersectionAlgorithm.intersect(ascendingSegments, handler);
  }
 
  /**
   * Turns each reported pair of segments into constraint-graph edges that either keep the two cut
   * segments a minimum distance apart or, for bends in the same segment group, pull their offsets
   * together.
   */
  private final static class IntersectionConstraintHandler  implements IntersectionAlgorithm.IIntersectionHandler
  {
    
    private final Graph graph;
    private final IEdgeMap lengthMap;
    private final IEdgeMap weightMap;
    private final IDataProvider rankProvider;    
    private final Polyliner polyliner;
    
    public IntersectionConstraintHandler(Polyliner polyliner, Graph graph, IEdgeMap lengthMap, IEdgeMap weightMap, IDataProvider rankProvider)
    {
      this.polyliner = polyliner;
      this.graph = graph; 
      this.lengthMap = lengthMap;
      this.weightMap = weightMap;
      this.rankProvider = rankProvider;
    }

    @Override
    public final void checkIntersection(Object value1,  Object value2) {
      AbstractOctilinearSegmentInfo segmentInfo1 = (AbstractOctilinearSegmentInfo)value1;
      AbstractOctilinearSegmentInfo segmentInfo2 = (AbstractOctilinearSegmentInfo)value2;

      //two fixed segments cannot be offset anyway, so skip intersection tests
      if (segmentInfo1.isFixed() && segmentInfo2.isFixed()) {
        // Both offsets are already final, so no constraint between them could change anything.
        return; 
      }
      
      // Offset nodes were assigned in buildOffsetGraph, which must therefore run for both segments
      // before this handler.
      Node node1 = segmentInfo1.offsetNode;
      Node node2 =  segmentInfo2.offsetNode;
      int minDist = 0;
      
      // A pair of two free segments is weighted more than a pair with one fixed segment.
      int edgeWeight;
      if (!segmentInfo1.isFixed() && !segmentInfo2.isFixed()) {
        edgeWeight = MEDIUM_WEIGHT;
      } 
      else {
        //one of the segments is fixed
        edgeWeight = LOW_WEIGHT;
      }

      Edge edge1, edge2;
      // Bends of the same segment group should run in parallel: both offset nodes point into one
      // split knot with minimum length 0, so the weighted cost is smallest when their ranks are
      // equal.
      if (segmentInfo1.getSegmentGroup() != null && segmentInfo1.getSegmentGroup() == segmentInfo2.getSegmentGroup()) {
        Node splitKnot = graph.createNode();
        edge1 = graph.createEdge(node1, splitKnot);
        edge2 = graph.createEdge(node2, splitKnot);
        lengthMap.setInt(edge1, 0);
        weightMap.setInt(edge1,edgeWeight); 
        lengthMap.setInt(edge2, 0);
        weightMap.setInt(edge2,edgeWeight);
        return;
      }
      
      // Two split knots give a soft ordering: the edge with minimum length minDist sets the
      // required gap, and the weighted edges charge the solver when the other node does not keep
      // that gap.
      Node splitKnot = graph.createNode();
      edge1 = graph.createEdge(node1, splitKnot);
      edge2 = graph.createEdge(node2, splitKnot);

      Node splitKnot2 = graph.createNode();
      Edge edge3 = graph.createEdge(node1, splitKnot2);
      Edge edge4 = graph.createEdge(node2, splitKnot2);
 
      // Uses the larger of the two edges' minimum edge-to-edge distances, rounded up to whole grid
      // steps.
      minDist = (int) Math.ceil(polyliner.getMinEdgeDistance(segmentInfo1, segmentInfo2));
      // Bends of the same type are ordered by their position along the diagonal: dx + dy for
      // ascending and dx - dy for descending, matching the sign of the shear used for each group.
      if (segmentInfo1.getType() == segmentInfo2.getType()) {
        double dx1 = segmentInfo2.getBendX() - segmentInfo1.getBendX();
        double dy1 = segmentInfo2.getBendY() - segmentInfo1.getBendY();
        if (segmentInfo1.isAscending() && dx1 + dy1 > 0 || !segmentInfo1.isAscending() && dx1 - dy1 > 0) {
          // The second bend lies further along the diagonal, so its offset node should sit at
          // least minDist past the first.
          lengthMap.setInt(edge1, minDist);
          lengthMap.setInt(edge2, 0);
          weightMap.setInt(edge2, LOW_WEIGHT);
          weightMap.setInt(edge4, edgeWeight);
        }
        else {
          // Mirror case: the first bend lies further along, so the roles of the two nodes swap.
          lengthMap.setInt(edge2, minDist);
          lengthMap.setInt(edge1, 0);
          weightMap.setInt(edge1, LOW_WEIGHT);
          weightMap.setInt(edge3, edgeWeight);
        }
        return;
      }

      // Bends that came from segments of a common original segment group get no separation
      // constraint, so grouped edges may share their diagonal.
      List list1 = segmentInfo1.getOriginalSegmentGroups();
      List list2 = segmentInfo2.getOriginalSegmentGroups();
      if (!list1.isEmpty() && !list2.isEmpty()) { 
        //segments that share an original segment group get no further constraints
        for(Iterator iter = list1.iterator();iter.hasNext();) {
          Object segmentGroup1 = iter.next();
          if (list2.contains(segmentGroup1 )) {
            return;
          }
        }
      }
      
      // Bends of different types are ordered by their max-offset grid index from the map built in
      // buildOffsetGraph.
      boolean node1LessThenNode2 = rankProvider.getInt(node1) < rankProvider.getInt(node2);

      // On either side of the bend the node with the smaller index gets minDist on its edge and
      // the other node takes the low-weight edge.
      if(segmentInfo1.isLeftOfBend()) {
        if(node1LessThenNode2) {  
          lengthMap.setInt(edge1, minDist);
          lengthMap.setInt(edge2, 0);
          weightMap.setInt(edge2, LOW_WEIGHT);
          weightMap.setInt(edge4, MEDIUM_WEIGHT);
          return;
        }
        else {
          lengthMap.setInt(edge2, minDist);
          lengthMap.setInt(edge1, 0);
          weightMap.setInt(edge1, LOW_WEIGHT);
          weightMap.setInt(edge3, MEDIUM_WEIGHT);
          return;
        }
      }
      else {
        if(node1LessThenNode2) {
          lengthMap.setInt(edge1, minDist);
          lengthMap.setInt(edge2, 0);
          weightMap.setInt(edge2, LOW_WEIGHT);
          weightMap.setInt(edge4, MEDIUM_WEIGHT);
          return;
        }
        else {
          lengthMap.setInt(edge2, minDist);
          lengthMap.setInt(edge1, 0);
          weightMap.setInt(edge1, LOW_WEIGHT);
          weightMap.setInt(edge3, MEDIUM_WEIGHT);
          return;
        }
      }
    }
  }
  
  /**
   * Takes the larger of the two edges' minimum edge-to-edge distances, so the stricter edge
   * decides the gap; needs pathSearchConfiguration to be set.
   */
  private double getMinEdgeDistance(AbstractOctilinearSegmentInfo segmentInfo1, AbstractOctilinearSegmentInfo segmentInfo2) {
    EdgeLayoutDescriptor left = pathSearchConfiguration.getEdgeRouter().getEdgeLayoutDescriptor(segmentInfo1.getEdge());
    EdgeLayoutDescriptor right = pathSearchConfiguration.getEdgeRouter().getEdgeLayoutDescriptor(segmentInfo2.getEdge());
    return Math.max(left.getMinimumEdgeToEdgeDistance(), right.getMinimumEdgeToEdgeDistance());
  }

  public Polyliner() {
  }
  

  /**
   * Turns the route of one edge into the list of segment infos for its bends, merging some
   * neighbouring bends into one combined info, and later concatenates their points into the new
   * route.
   */
  static class SegmentChainBuilder  {
    private final Polyliner polyliner;
    private final List segments;
    /**
     * When onlyAddIntersections is set, every bend becomes a fixed info using the edge's stored
     * offsets in order, and no max-offset limits are applied.
     */
    SegmentChainBuilder(Polyliner polyliner, EdgeInfo edgeInfo, boolean onlyAddIntersections ) 
    {
      this.polyliner = polyliner;
      List outSegments = new ArrayList();
      //create all individual segment objects
      LineSegment[] lineSegments = edgeInfo.calculateLineSegments();
      OctilinearSegmentInfo lastSegment = null;
      OctilinearSegmentInfo info = null;
      // Preferred offset for free bends: half the preferred segment length turned into a diagonal
      // distance, so a preferred length of 20 gives about 14.14.
      double offset = polyliner.getPreferredSegmentLength(edgeInfo.getEdge()) / 2 * SQRT_2;
      
      // Stored offsets are consumed one per bend in route order; once they run out the remaining
      // bends get offset 0.
      Iterator ascendingIterator = onlyAddIntersections && edgeInfo.segmentOffsets != null
          ? edgeInfo.segmentOffsets.iterator() : Collections.EMPTY_LIST.iterator(); 
      // Looks at each pair of consecutive segments; a route with n segments has at most n - 1
      // bends.
      for(int i = 0;i < lineSegments.length -1;i++) 
      {
        LineSegment segment = lineSegments[i];
        LineSegment next = lineSegments[i+1];
        boolean segmentIsAscending = (EdgeRouter.isHorizontal(segment));
        // Two horizontal or two non-horizontal segments in a row form no corner, so there is
        // nothing to cut.
        if (segmentIsAscending == EdgeRouter.isHorizontal(next)) { 
          continue; 
        }

        if(onlyAddIntersections) {
          boolean hasOffset = ascendingIterator.hasNext();
          double o = hasOffset ? ((Number)ascendingIterator.next()).doubleValue() : 0.0d;
          // Consumes the next stored offset only for an actual corner, which keeps stored offsets
          // aligned with the corners they came from.
          info = OctilinearSegmentInfo.createFixed(segment,next, edgeInfo, i, o);
        }
        else {
          info = OctilinearSegmentInfo.create(segment,next, edgeInfo, i, lineSegments.length-1, polyliner.pathSearchConfiguration);
          info.setPreferredOffset(offset);
        }
        // A bend can merge only with the one directly before it; after a merge lastSegment is
        // cleared, so each bend is part of at most one combined info.
        if (canCombine(lastSegment,info) ) {
          if(!onlyAddIntersections) {
            applyMaxOffsetLimit(lastSegment, true, false);
            applyMaxOffsetLimit(info, false, true);
          }
          // The shared line is not counted in the limits above: the first bend is limited by its
          // own first line and the second by its own second line, because the combined diagonal
          // replaces the shared line.
          outSegments.add(new CombinedOctilinearSegmentInfo(lastSegment, info, onlyAddIntersections));
          lastSegment = null;
          continue;
        }
        // The previous bend did not merge, so it stays a simple bend limited by both of its lines.
        if (lastSegment != null) {
          if(!onlyAddIntersections) {
            applyMaxOffsetLimit(lastSegment, true, true);
          }
          outSegments.add(lastSegment);
        }
        lastSegment = info;
      }
      // The last pending bend is added and limited the same way; the list holds the same object,
      // so limiting it after adding still takes effect.
      if (lastSegment != null) {
        if(onlyAddIntersections) {
          outSegments.add(lastSegment);
        }
        else {
          outSegments.add(lastSegment);
          applyMaxOffsetLimit(lastSegment, true, true);
        }
      }
      segments = outSegments;
    }

    /**
     * Two bends merge only when they share the same line object, that line is no longer than the
     * preferred segment length, the two legs can together cover it, and the bends turn to opposite
     * sides both vertically and horizontally.
     */
    private boolean canCombine(OctilinearSegmentInfo lastSegment, OctilinearSegmentInfo info) {
      if (lastSegment == null) {
        return false;
      }
      if(lastSegment.secondLine != info.firstLine) {
        return false;
      }
      // The shared line disappears in a merge and is replaced by one diagonal across it.
      double distanceOfRemovedKnot = lastSegment.secondLine.length();
      double ratio = polyliner.getMaxSegmentRatio(lastSegment.getEdge());

      // Each side can offer at most its max offset and at most the ratio times its outer leg; for
      // example a shared line of 15 with ratio 1, outer legs 10 and 20 and max offsets 10 and 8
      // gives 10 + 8 = 18, which covers 15.
      double lastSegmentActualMaxOffset = Math.min(lastSegment.getMaxOffset(), lastSegment.firstLine.length() * ratio);
      double d2 = Math.min(info.getMaxOffset(), info.secondLine.length() * ratio);
 
      if ( distanceOfRemovedKnot > polyliner.getPreferredSegmentLength(lastSegment.getEdge())
          || lastSegmentActualMaxOffset + d2 < distanceOfRemovedKnot) {
        return false;
      }
      // Opposite vertical and horizontal sides mean the route turns back, so one diagonal can
      // replace both bends.
      return (lastSegment.isAboveBend() != info.isAboveBend() && lastSegment.isLeftOfBend() != info.isLeftOfBend());
    }
    
    /**
     * Lowers the segment's max offset to the ratio times the shorter of the chosen lines; with
     * neither line chosen the bound is Double.MAX_VALUE and the max offset stays as it is.
     */
    private void applyMaxOffsetLimit(OctilinearSegmentInfo segment, boolean firstLine, boolean secondLine) {
      double minAvailableLength = Double.MAX_VALUE;
      if (firstLine) {
        minAvailableLength = segment.firstLine.length();
      }
      if (secondLine) {
        minAvailableLength = Math.min(minAvailableLength, segment.secondLine.length());
      }
      
      segment.setMaxOffset(Math.min(polyliner.getMaxSegmentRatio(segment.getEdge()) * minAvailableLength, segment.getMaxOffset()));
    }

    public  List getSegments() {
      return segments;
    }
    
    /**
     * Concatenates the points of every segment info in route order; each simple bend adds one or
     * two points and each combined bend adds two, so the returned list replaces all inner bends of
     * the edge.
     */
    public YList buildPoints() {
      YList points = new YList();
      //generate the knots for all bends
      if (!(segments == null || segments.isEmpty())) {
        for (Iterator iter = segments.iterator(); iter.hasNext();) {
          AbstractOctilinearSegmentInfo segment = (AbstractOctilinearSegmentInfo) iter.next();
          points.splice(segment.getPoints());
        }
      }
      return points;
    }
  }
  
  /**
   * Common state of a bend to be cut: the bend point, its type telling on which sides its two legs
   * leave the bend, the offset bounds and result, and the solver node and rank that the offset
   * graph attaches.
   */
  static public abstract class AbstractOctilinearSegmentInfo  implements IPlaneObject { 
    /**
     * The four types combine right or left with above or below; isLeftOfBend, isAboveBend and
     * isAscending all derive from this single byte.
     */
    public static final byte TYPE_RIGHT_ABOVE_BEND = 0;
    public static final byte TYPE_LEFT_ABOVE_BEND = 1;
    public static final byte TYPE_RIGHT_BELOW_BEND = 2;
    public static final byte TYPE_LEFT_BELOW_BEND = 3;

    private final Edge edge;
    private final double bendX;
    private final double bendY;
    
    private final byte type;

    /**
     * Fixed segments keep their offset and only act as obstacles for other segments.
     */
    private boolean fixed;
    /**
     * Package-visible so buildOffsetGraph can read it directly when it computes the
     * preferred-offset length.
     */
    double minOffset;
    private double maxOffset;
    private double offset;
    
    private double preferredOffset;
    /**
     * Set by buildOffsetGraph and read by the solver and the crossing handler; it is null until
     * that graph is built.
     */
    Node offsetNode;
    /**
     * Diagonal coordinate of the bend in the current group's shear; solveSegmentOffsets subtracts
     * it to turn a node rank back into an offset.
     */
    double transformedBendRank;

    protected AbstractOctilinearSegmentInfo(Edge edge, double bendX, double bendY, byte type) {
      this.edge = edge;
      this.bendX = bendX;
      this.bendY = bendY;
      this.type = type;
    }

    public byte getType() {
      return type;
    }
    
    /**
     * True when the horizontal leg leaves the bend to the left.
     */
    public boolean isLeftOfBend() {
      return type == TYPE_LEFT_ABOVE_BEND || type == TYPE_LEFT_BELOW_BEND;
    }
    
    public boolean isAboveBend() {
      return type == TYPE_RIGHT_ABOVE_BEND || type == TYPE_LEFT_ABOVE_BEND;
    }
    
    /**
     * True for left-above and right-below; these bends are cut by a diagonal of the same direction
     * and are solved together.
     */
    public boolean isAscending() {
      return type == TYPE_LEFT_ABOVE_BEND || type == TYPE_RIGHT_BELOW_BEND;
    }
    
    public Edge getEdge() {
      return edge;
    }
    public double getBendX() {
      return bendX;
    }
    public double getBendY() {
      return bendY;
    }
    /**
     * The corner points at the min and max offset are the bend moved by that offset toward the
     * legs on both axes; for a left-above bend at (100, 100) and offset 10 this is (90, 90).
     */
    public double getMinOffsetX() {
      return isLeftOfBend() ? bendX - minOffset : bendX + minOffset;
      }
    public double getMinOffsetY() {
      return isAboveBend() ? bendY - minOffset: bendY + minOffset;
    }
    public double getMaxOffsetX() {
      return isLeftOfBend() ? bendX - maxOffset : bendX + maxOffset;
    }
    public double getMaxOffsetY() {
      return isAboveBend() ? bendY - maxOffset: bendY + maxOffset;
    }

    protected double getMinOffset() {
      return minOffset;
    }

    protected void setMinOffset(double d) {
      minOffset = d;
    }

    protected double getMaxOffset() {
      return maxOffset;
    }

    protected void setMaxOffset(double d) {
      maxOffset = d;
    }

    public double getOffset() {
      return offset;
    }

    public void setOffset(double d) {
      offset = d;
    }
    
    public double getPreferredOffset() {
      return preferredOffset;
    }

    public void setPreferredOffset(double d) {
      preferredOffset = d;
    }

    public Object getSegmentGroup() {
      return (null);
    }
    
    public List<Object> getOriginalSegmentGroups() {
      return Collections.EMPTY_LIST;
    }

    public boolean isFixed() {
      return fixed;
    }

    protected void setFixed(boolean b) {
      fixed = b;
    }
    
    public abstract YList getPoints();
    @Override
    public abstract YRectangle getBoundingBox();
    
    /**
     * Expects the horizontal part first and the vertical part second; above means the vertical
     * part reaches more than EPSILON above the horizontal line, left means the horizontal part
     * reaches more than EPSILON left of the vertical line's x.
     */
    public final static byte determineType(LineSegment segment1, LineSegment segment2) { 
      boolean above = Math.min(segment2.getFirstEndPoint().y, segment2.getSecondEndPoint().y) + EPSILON < segment1.getFirstEndPoint().y;
      boolean left  = Math.min(segment1.getFirstEndPoint().x, segment1.getSecondEndPoint().x) + EPSILON < segment2.getFirstEndPoint().x ;
      if (above && !left) {
        return TYPE_RIGHT_ABOVE_BEND;
      }
      else if (above) {
        return TYPE_LEFT_ABOVE_BEND;
      }
      else if (!left) {
        return  TYPE_RIGHT_BELOW_BEND;
      }
      else {
        return TYPE_LEFT_BELOW_BEND;
      }
    }
  }

  /**
   * Instances of this class represent bends of an edge. 
   */
  static public class OctilinearSegmentInfo extends AbstractOctilinearSegmentInfo{ 
    /**
     * Lazily created square of side maxOffset toward the legs; it is computed once, so maxOffset
     * must be final before the intersection algorithm first asks for it.
     */
    private YRectangle boundingBox;
    final  LineSegment firstLine;
    final  LineSegment secondLine;
    private EdgeInfo edgeInfo;
    private int segmentIndex;
    private Object segmentGroup;
    private List<Object> originalSegmentGroups;
    
    /**
     * Creates a free bend whose max offset is the room available between nodes, segment groups and
     * the route's partition cells.
     */
    public static final OctilinearSegmentInfo create(
        LineSegment firstLine, LineSegment secondLine, 
        EdgeInfo edgeInfo, int segmentIndex, int numberOfSegments, 
        PathSearchConfiguration pathSearchConfiguration) 
    {
      OctilinearSegmentInfo info = createInfo(firstLine, secondLine, edgeInfo, segmentIndex, false);
      info.setMaxOffset(info.calculateAvailableLength(numberOfSegments, pathSearchConfiguration));
      return info;
    }
    
    /**
     * Creates a bend whose offset, min and max are all the given value, so the solver cannot move
     * it.
     */
    public static final OctilinearSegmentInfo createFixed(
        LineSegment firstLine, LineSegment secondLine, 
        EdgeInfo edgeInfo, int segmentIndex, double offset) 
    { 
      OctilinearSegmentInfo info = createInfo(firstLine, secondLine, edgeInfo, segmentIndex, true);
      info.setOffset(offset);
      info.setMinOffset(offset);
      info.setMaxOffset(offset);
      return info;
    }
    
    private static OctilinearSegmentInfo createInfo(
        LineSegment firstLine, LineSegment secondLine, 
        EdgeInfo edgeInfo, int segmentIndex, boolean fixed) 
    {
      // The bend's x comes from the vertical line and its y from the horizontal one, whichever of
      // the two comes first in the route.
      LineSegment lineKnotPart  = EdgeRouter.isHorizontal(firstLine)? firstLine : secondLine;
      LineSegment lineBendPart =  EdgeRouter.isVertical(firstLine)? firstLine : secondLine;
      double bendX = lineBendPart.getFirstEndPoint().x;
      double bendY = lineKnotPart.getFirstEndPoint().y;
      byte type = determineType(lineKnotPart, lineBendPart);
      return new OctilinearSegmentInfo(firstLine, secondLine, edgeInfo, segmentIndex, bendX, bendY, type, fixed);
    }
    
    OctilinearSegmentInfo( 
        LineSegment firstLine, LineSegment secondLine, 
        EdgeInfo edgeInfo, int segmentIndex, 
        double bendX, double bendY, byte type, boolean fixed)
    {
      super(edgeInfo.getEdge(), bendX, bendY, type);
      this.edgeInfo = edgeInfo;
      this.firstLine = firstLine;
      this.secondLine = secondLine;
      this.segmentIndex = segmentIndex;
      
      setFixed(fixed);
      // Looks up the groups of the segments before and after the bend; only the second is reported
      // as this bend's group, but both are kept as original groups.
      SegmentGroup segmentGroup1 = edgeInfo.getSegmentInfo(segmentIndex).getSegmentGroup();  
      SegmentGroup segmentGroup2 = edgeInfo.getSegmentInfo(segmentIndex + 1).getSegmentGroup();
      segmentGroup = segmentGroup2;
      // The shared empty list is used when neither segment has a group, and a fresh list only when
      // something will be added to it.
      if(segmentGroup1 != null || segmentGroup2 != null) {
        originalSegmentGroups = new ArrayList();
      } 
      else {
        originalSegmentGroups = Collections.EMPTY_LIST;
      }
      
      if (segmentGroup1 != null) {
        originalSegmentGroups.add(segmentGroup1);
      }
      if (segmentGroup2 != null) {
        originalSegmentGroups.add(segmentGroup2);
      }
    }

    @Override
    public  Object getSegmentGroup() {
      return segmentGroup;
    }
    
    @Override
    public List<Object> getOriginalSegmentGroups() {
      return originalSegmentGroups;
    }
   
    /**
     * The box is anchored at the bend and grows toward the legs, covering every possible cut of
     * this bend.
     */
    private YRectangle createBoundingBox() {
      double maxOffset = getMaxOffset();
      return new YRectangle(
          getBendX() - (isLeftOfBend() ? maxOffset : 0),
          getBendY() - (isAboveBend() ? maxOffset : 0),
          maxOffset, maxOffset);
    }
    
    @Override
    public YRectangle getBoundingBox() {
      if (boundingBox == null) {
        boundingBox = createBoundingBox();
      }
      return boundingBox;
    }
    
    /**
     * Limits the offset by the room on both legs: the leg length, minus a node margin on the first
     * and last segment, further cut by group bend points on the legs and by the partition cells
     * around the bend.
     */
    private double calculateAvailableLength(int numberOfSegments, PathSearchConfiguration pathSearchConfiguration) {
      double minLeftAvailableLength = firstLine.length();
      // The first segment leaves the source node, so it must keep the larger of the minimum first
      // segment length and the node-to-edge distance, plus the source halo on the side the segment
      // leaves; for a leg of 50 going right with values 10, 5 and halo 3 this leaves 37.
      if (segmentIndex == 0) {
        NodeHalo halo = NodeHalo.getHalo(pathSearchConfiguration.getGraph(), getEdge().source());
        double margin = Math.max(
            pathSearchConfiguration.getEdgeRouter().getEdgeLayoutDescriptor(getEdge()).getMinimumFirstSegmentLength(),
            pathSearchConfiguration.getEdgeRouter().getMinimumNodeToEdgeDistance());
        if (firstLine.getDeltaX() > EPSILON) {
          margin += halo.right;
        } 
        else if (firstLine.getDeltaX() < -EPSILON) {
          margin += halo.left;
        } 
        else if (firstLine.getDeltaY() > EPSILON) {
          margin += halo.bottom;
        } 
        else {
          margin += halo.top;
        }
        minLeftAvailableLength = Math.max(0, minLeftAvailableLength - margin);
      }

      double minRightAvailableLength = secondLine.length();
      // The last segment enters the target, so the halo side is the opposite of its direction: a
      // segment running right enters at the node's left side.
      if (segmentIndex == numberOfSegments - 1) {
        NodeHalo halo = NodeHalo.getHalo(pathSearchConfiguration.getGraph(), getEdge().target());
        double margin = Math.max(
            pathSearchConfiguration.getEdgeRouter().getEdgeLayoutDescriptor(getEdge()).getMinimumLastSegmentLength(),
            pathSearchConfiguration.getEdgeRouter().getMinimumNodeToEdgeDistance());
        if (secondLine.getDeltaX() > EPSILON) {
          margin += halo.left;
        } else if (secondLine.getDeltaX() < -EPSILON) {
          margin += halo.right;
        } else if (secondLine.getDeltaY() > EPSILON) { 
          margin += halo.top;
        } else {
          margin += halo.bottom;
        }
        minRightAvailableLength = Math.max(0, minRightAvailableLength - margin);
      }
      
      // A point where a segment group joins or leaves the route must not be cut away, so the leg
      // only counts up to that point, measured from the bend.
      List combined = mergeSegmentGroups(edgeInfo);
      if (combined != null) {
        for (Iterator iter = combined.iterator(); iter.hasNext();) {
          YPoint groupBendPoint = (YPoint) iter.next();
          if (firstLine.contains(groupBendPoint)) {
            minLeftAvailableLength = Math.min(minLeftAvailableLength,
                firstLine.getSecondEndPoint().distanceTo(groupBendPoint));
          }
          if (secondLine.contains(groupBendPoint)) {
            minRightAvailableLength = Math.min(minRightAvailableLength,
                secondLine.getFirstEndPoint().distanceTo(groupBendPoint));
          }
        }
      }
      // The smaller of the two legs limits the offset, because a 45-degree cut uses the same
      // length on both.
      double ret = Math.min(minLeftAvailableLength, minRightAvailableLength);

      // Partition cells at this bend keep the cut inside free space: the offset may not exceed the
      // distance to the cell border in the leg's direction, nor the sum of the distances to the
      // far borders, so the diagonal stays in the cell.
      PartitionCell bendPartitionCell = edgeInfo.firstCells[segmentIndex];
      PartitionCell secondPartitionCell = edgeInfo.secondCells[segmentIndex];
      if (bendPartitionCell != null) {
        double dyMin = Math.abs(getBendY() - bendPartitionCell.getMinY());
        double dyMax = Math.abs(getBendY() - bendPartitionCell.getMaxY());
        double verticalPos;
        if (isAboveBend()) {
          ret = Math.min(ret, dyMin);
          verticalPos = dyMax;
        }
        else {
          ret = Math.min(ret, dyMax);
          verticalPos = dyMin;
        }
        double horizontalPos;
        if (isLeftOfBend()) {
          horizontalPos = Math.abs(getBendX() - bendPartitionCell.getMinX());
        }
        else {
         horizontalPos = Math.abs(getBendX() - bendPartitionCell.getMaxX());
        }
        ret = Math.min(ret, horizontalPos + verticalPos);
      }
      // Same check for the second cell, with the roles of x and y swapped.
      if (secondPartitionCell != null) {
        double dxMin = Math.abs(getBendX() - secondPartitionCell.getMinX());
        double dxMax = Math.abs(getBendX() - secondPartitionCell.getMaxX());
        double horizontalPos;
        if (isLeftOfBend()) {
          ret = Math.min(ret, dxMin);
          horizontalPos = dxMax;
        }
        else {
          ret = Math.min(ret, dxMax);
          horizontalPos = dxMin;
        }
        double verticalPos;
        if (isAboveBend()) {
          verticalPos = Math.abs(getBendY() - secondPartitionCell.getMinY());
        }
        else {
         verticalPos = Math.abs(getBendY() - secondPartitionCell.getMaxY());
        }
        ret = Math.min(ret, verticalPos + horizontalPos);
      }

      return  ret;
    }

    /**
     * Returns all group bend points of the edge, ingoing and outgoing; null only when both lists
     * are null.
     */
    private List mergeSegmentGroups(EdgeInfo edgeInfo) {
      List ingoing = edgeInfo.getIngoingGroupPoints();
      ArrayList outgoing = edgeInfo.getOutgoingGroupPoints();

      if(ingoing == null) {
        return outgoing;
      }
      if(outgoing == null) {
        return ingoing;
      }
      List ret = new ArrayList(ingoing);
      ret.addAll(outgoing);
      return ret;
    }

    /**
     * An offset below EPSILON keeps the right angle as one point; otherwise two points at the
     * given distance on each leg are returned, for a left-above bend at (100, 100) with offset 10
     * these are (100, 90) and (90, 100).
     */
    @Override
    public YList getPoints() {
      YList knots = new YList();
      double bendX = getBendX();
      double bendY = getBendY();
      double offset = getOffset();
      if (offset < EPSILON) {
        knots.add(new YPoint(bendX, bendY));
        return knots;
      }

      double x1 = bendX;
      double y1 = isAboveBend() ? bendY - offset : bendY + offset;
      double x2 = isLeftOfBend() ? bendX - offset : bendX + offset;
      double y2 = bendY;

      if (EdgeRouter.isVertical(firstLine)) {
        //the first line is vertical, so its offset point comes first
        knots.add(new YPoint(x1, y1));
        knots.add(new YPoint(x2, y2));
      } 
      else {
        // The horizontal line comes first in the route, so the point on it comes first.
        knots.add(new YPoint(x2, y2));
        knots.add(new YPoint(x1, y1));
      }
      return knots;
    }
  }

  /**
   * Instances of this class represent two consecutive bends of one edge that are 
   * combined and offset together.
   */
  static public class CombinedOctilinearSegmentInfo extends AbstractOctilinearSegmentInfo {
    /**
     * The two merged bends; the combined info takes its bend point and type from the first one.
     */
    private OctilinearSegmentInfo firstSegment;
    private OctilinearSegmentInfo secondSegment;

    private YRectangle boundingBox;

    /**
     * Creates an instance of this class using two consecutive segments of one edge.
     */
    public CombinedOctilinearSegmentInfo( OctilinearSegmentInfo firstSegment, 
                                          OctilinearSegmentInfo secondSegment,
                                          boolean onlyAddIntersections) 
    {
      // Merged bends are fixed exactly when the chain is only adding intersections; their offset
      // is not set here.
      super(firstSegment.getEdge(), firstSegment.getBendX(), firstSegment.getBendY(), firstSegment.getType());
      this.firstSegment = firstSegment;
      this.secondSegment = secondSegment;
      setFixed(onlyAddIntersections);
      final LineSegment knotSegment = firstSegment.secondLine;
      double bendSegmentLength = knotSegment.length();

      double secondSegmentOffsetLimit = secondSegment.getMaxOffset();
      // The offset is measured from the first bend; the second bend must not be cut further than
      // its max, so with a shared line of 15 and a second max of 8 the offset must be at least 7.
      double minOffset = bendSegmentLength - secondSegmentOffsetLimit;
      setMinOffset(minOffset);

      double maxOffset = firstSegment.getMaxOffset();
      setMaxOffset(maxOffset);
      
      double offsetRange = maxOffset - minOffset;
      // Prefers half the shared line, clamped into the range; with min 7, max 10 and a shared line
      // of 15 this gives 7.5.
      setPreferredOffset(Math.max( minOffset, Math.min(maxOffset, bendSegmentLength / 2)));

      // The box spans the shared line along its own axis and the whole range of possible offsets
      // across it.
      if(EdgeRouter.isHorizontal(knotSegment)) {
        double x1 = Math.min(knotSegment.getFirstEndPoint().getX(), knotSegment.getSecondEndPoint().getX());
        if (isAboveBend()) {
          boundingBox = new YRectangle(x1, getBendY() - maxOffset, bendSegmentLength, bendSegmentLength + offsetRange);
        } 
        else {
          boundingBox = new YRectangle(x1, getBendY() - bendSegmentLength + minOffset, bendSegmentLength, bendSegmentLength + offsetRange);
        }
      } 
      else {
        double y1 = Math.min(knotSegment.getFirstEndPoint().getY(), knotSegment.getSecondEndPoint().getY());
        if (isLeftOfBend()) {
          boundingBox = new YRectangle(getBendX() - maxOffset, y1, bendSegmentLength + offsetRange, bendSegmentLength);
        } 
        else {
          boundingBox = new YRectangle(getBendX() - bendSegmentLength + minOffset, y1, bendSegmentLength + offsetRange, bendSegmentLength);
        }
      }
    }
    
    @Override
    public YRectangle getBoundingBox() {
      return boundingBox;
    }

    /**
     * only first is used for grouping access
     */
    @Override
    public  Object getSegmentGroup() {
      return firstSegment.getSegmentGroup();
    }

    /**
     * Joins the original groups of both bends; a shared list is returned as it stands when one
     * side is empty.
     */
    @Override
    public List<Object> getOriginalSegmentGroups() {
      List l1 = firstSegment.getOriginalSegmentGroups();
      List l2 = secondSegment.getOriginalSegmentGroups();

      if (l1.isEmpty()) {
        return l2;
      }
      if (l2.isEmpty()) {
        return l1;
      }

      ArrayList ret  = new ArrayList(l1.size() + l2.size());
      ret.addAll(l1);
      ret.addAll(l2);
      return ret;
    }

    /**
     * Replaces both bends with two points joined by one diagonal across the shared line: the first
     * lies at the offset on the first bend's leg, the second at offset minus the shared length on
     * the far side; with a horizontal shared line of 15, above and offset 10 the second point lies
     * 5 below the bend's y, which gives a 45-degree segment.
     */
    @Override
    public YList getPoints() {
      YList knots = new YList();
      double offset = getOffset();
      double bendX = getBendX();
      double bendY = getBendY();
      
      LineSegment knotSegment = firstSegment.secondLine;
      double offset2 = offset - knotSegment.length();
      if(EdgeRouter.isHorizontal(knotSegment)) {
        knots.add(new YPoint(bendX, bendY + (isAboveBend() ? -offset : offset)));
        knots.add(new YPoint(secondSegment.getBendX(), bendY + (isAboveBend() ? -offset2 : offset2)));
      }
      else {
        knots.add(new YPoint(bendX + (isLeftOfBend() ? -offset : offset), bendY));
        knots.add(new YPoint(bendX + (isLeftOfBend() ? -offset2 : offset2), secondSegment.getBendY()));
      }
      return knots;
    }
  }
}
