/*
 * Sorts the edge segments that share routing channels into one consistent order. The constructor
 * walks the channels, compares every pair of segments in a channel and turns each pair into a
 * signed constraint, where a negative value puts the first segment before the second. Constraints
 * that must hold inside a channel go into a pair cache and immediately reorder that channel's
 * segment list. Constraints meant to hold across channels go into an order graph with two nodes
 * per graph edge, one per pointing sign. That graph is made acyclic, numbered topologically and
 * split into the primary and secondary rank arrays that compare falls back on when a pair is not
 * cached.
 */
package com.syvoto.yfiles.layout.router.polyline;

import com.syvoto.yfiles.algorithms.AbortHandler;
import com.syvoto.yfiles.algorithms.Comparators;
import com.syvoto.yfiles.algorithms.Cycles;
import com.syvoto.yfiles.algorithms.DataProviderAdapter;
import com.syvoto.yfiles.algorithms.Edge;
import com.syvoto.yfiles.algorithms.EdgeList;
import com.syvoto.yfiles.algorithms.Graph;
import com.syvoto.yfiles.algorithms.GraphChecker;
import com.syvoto.yfiles.algorithms.IDataProvider;
import com.syvoto.yfiles.algorithms.IEdgeCursor;
import com.syvoto.yfiles.algorithms.IEdgeMap;
import com.syvoto.yfiles.algorithms.INodeMap;
import com.syvoto.yfiles.algorithms.INodePriorityQueue;
import com.syvoto.yfiles.algorithms.ListCell;
import com.syvoto.yfiles.algorithms.Maps;
import com.syvoto.yfiles.algorithms.Node;
import com.syvoto.yfiles.algorithms.NodePriorityQueue;
import com.syvoto.yfiles.algorithms.YList;
import com.syvoto.yfiles.layout.Direction;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Compares edge segments by a total order.
 * <p/>
 * For each channel, pairwise constraints between the segments are collected. Constraints that have to be enforced within
 * the channel are cached and used to sort the segments of the channel, all constraints are added to an order graph over
 * the edges. A topological numbering of that order graph yields the final order.
 */

class TotalEdgeOrderingComparator implements Comparator<Object> {

  /**
   * Channels processed in list order; each supplies its segment list through b(), and those lists
   * are reordered in place.
   */
  private final YList channels;

  /**
   * Source of each edge's previous and next segment, used for the neighbor signs and for
   * constraints on following segments.
   */
  private final PathSearchResult searchResult;

  /**
   * Maps a SegmentPair of group representatives to a boxed int constraint, where a negative value
   * means the pair's first segment comes first; filled only during construction.
   */
  private final Map<Object, Object> orderCache;

  /**
   * Supplies the graph whose edge count sizes the rank arrays, its abort handler and the remaining
   * time budget.
   */
  private final PathSearchConfiguration searchConfiguration;

  /**
   * Indexed by edge index: the negated topological position of the node for segments pointing up
   * or right (primary) or down or left (secondary); a lower value sorts first.
   */
  private int[] primaryOrder;
  private int[] secondaryOrder;

  /**
   * All ordering work happens here, so when the constructor returns the channel segment lists are
   * already sorted and both rank arrays are filled; compare only reads that state.
   */
  public TotalEdgeOrderingComparator(YList channels, PathSearchResult searchResult, final PathSearchConfiguration searchConfiguration ) {
    this.channels = channels;
    this.searchResult = searchResult;
    this.searchConfiguration = searchConfiguration;
    orderCache = new HashMap<Object, Object>();
    buildOrderGraph();
  }

  /**
   * Looks up the representatives of both segments' groups in the cache, negating the value when
   * only the reverse pair is stored; otherwise returns the difference of the edge ranks picked by
   * each segment's own pointing sign. Example: ranks -3 and -7 give 4, so the second segment sorts
   * first.
   */
  public int compare(final Object o1, final Object o2) {
    final SegmentInfo s1 = (SegmentInfo) o1;
    final SegmentInfo s2 = (SegmentInfo) o2;

    //take the representative segment of the group as basis for further deliberation
    final SegmentInfo first;
    if(s1.getSegmentGroup() != null){
       first = s1.getSegmentGroup().getCommonSegmentInfo();
    }else{
       first = s1;
    }
    final SegmentInfo second;
    if(s2.getSegmentGroup() != null){
      second = s2.getSegmentGroup().getCommonSegmentInfo();
    }else{
     second = s2;
    }

    //return cached result
    SegmentPair p = new SegmentPair(this, first, second);
    // addConstraint stores a pair under one orientation only, so both orders are probed.
    if (orderCache.containsKey(p)) {
      return ((Number) orderCache.get(p)).intValue();
    }
    p = new SegmentPair(this, second, first);
    if (orderCache.containsKey(p)) {
      return -((Number) orderCache.get(p)).intValue();
    }

    //check whether the segments point in positive direction
    final boolean pos1;
    final boolean pos2;
    // Up and right count as positive, matching the first half of the order graph's nodes.
    if (s1.isVertical()) {
      pos1 = Direction.UP == s1.getDirection();
    } else {
      pos1 = Direction.RIGHT == s1.getDirection();
    }
    if (s2.isVertical()) {
      pos2 = Direction.UP == s2.getDirection();
    } else {
      pos2 = Direction.RIGHT == s2.getDirection();
    }

    //get the computed order of the edges of the segments
    final int rank1;
    if (pos1) {
      rank1 = primaryOrder[s1.getEdge().index()];
    } else {
      rank1 = secondaryOrder[s1.getEdge().index()];
    }
    final int rank2;
    if (pos2) {
      rank2 = primaryOrder[s2.getEdge().index()];
    } else {
      rank2 = secondaryOrder[s2.getEdge().index()];
    }

    // Ranks are bounded by the order graph's node count, so the subtraction stays within int
    // range.
    return rank1 - rank2;
  }

  /**
   * Collects constraints from each channel for which c() is false, then loads the ranks; channel
   * lists are sorted as a side effect of addChannelConstraints.
   */
  private void buildOrderGraph() {
    final EdgeOrderGraph graph = new EdgeOrderGraph(this, searchConfiguration.getGraph());
    ListCell currentCell = channels.firstCell();

    // for each channel: add an edge for edge segment pairs, if necessary
    while (currentCell != null) {
      Channel currentChannel = (Channel) currentCell.getInfo();
      // Channels for which c() returns true contribute no constraints and keep their segment
      // order.
      if (currentChannel.c()){
        currentCell = currentCell.succ();
        continue;
      }
      addChannelConstraints(currentChannel, graph);
      currentCell = currentCell.succ();
    }
    loadOrder(graph);
  }

  /**
   * Compares each unordered pair of segments once (i < j) and routes the resulting constraint
   * according to how the two edges' segments sit in this channel: into the pair cache, into the
   * order graph, or into both.
   */
  private void addChannelConstraints(Channel channel, EdgeOrderGraph graph) {
    java.util.ArrayList segments = channel.b();

    // sideNegs and edgeStatus are parallel to the segment list, so index i fetches the precomputed
    // data for segment i.
    SegmentSideSigns[] sideNegs = new SegmentSideSigns[segments.size()];
    ChannelEdgeStatus[] edgeStatus = createEdgeStatuses(channel);
    for (int i = 0; i < segments.size(); i++) {
      SegmentInfo si = (SegmentInfo) segments.get(i);

      sideNegs[i] = createNeighbors(si);
    }

    //pairs whose order is enforced within this channel
    java.util.ArrayList srcSegments = new java.util.ArrayList();

    for (int i = 0; i < segments.size(); i++) {
      SegmentInfo first = (SegmentInfo) segments.get(i);
      SegmentSideSigns firstNeg = sideNegs[i];
      Edge firstEdge = first.getEdge();
      Interval firstInt = first.getLocationRange();
      ChannelEdgeStatus firstChannelStatus = edgeStatus[i];
      // Segments of one group are ordered as their group, so pairs inside a group get no
      // constraint.
      for (int j = i + 1; j < segments.size(); j++) {
        final SegmentInfo second = (SegmentInfo) segments.get(j);
        //don't compare segments which belong to the same segment group
        if(null != first.getSegmentGroup() && first.getSegmentGroup() == second.getSegmentGroup()) continue;
        SegmentInfo second2 = second;
        SegmentSideSigns secondNeg = sideNegs[j];
        Edge secondEdge = second2.getEdge();
        Interval secondInt = second2.getLocationRange();
        ChannelEdgeStatus secondChannelStatus = edgeStatus[j];

        //non overlapping location ranges give a fixed order
        int constraint = 0;
        boolean strict = false;
        // Disjoint location ranges: the lower range comes first with weight 5. Example: [0,2]
        // against [3,4] gives -5, [3,4] against [0,2] gives 5, and two equal single points give 0
        // and no order.
        if (firstInt.getMax() <= secondInt.getMin() || firstInt.getMin() >= secondInt.getMax()) {
          constraint = firstInt.getMin() < secondInt.getMax() ? -5 : (secondInt.getMin() < firstInt.getMax() ? 5 : 0);
          strict = constraint != 0;
        } else {
          // Overlapping ranges: the primary and secondary intervals are the stretches of each
          // segment's maximal extension beyond its minimal extension, or the whole maximal
          // extension when there is no minimal one.
          Interval firstMin = getPrimaryInterval(first);
          Interval firstMax = getSecondaryInterval(first);
          Interval secondMin = getPrimaryInterval(second2);
          Interval secondMax = getSecondaryInterval(second2);

          //deflection counts the neighboring segments that lie within the minimal extension of the other segment,
          //weakDeflection the ones that only lie near its maximal extension
          int deflection = 0;
          int weakDeflection = 0;

          // Each of the four checks tests one end interval of a segment against the other segment
          // and adds that end's neighbor sign. The first segment's signs count positively and the
          // second's negatively, so a first-segment sign of -1 inside the second's minimal
          // extension pushes toward first-before-second.
          if(isNearMaxExtension(firstMin, second2)){
            if(overlapsMinExtension(firstMin, second2)){
              deflection += firstNeg.getNegativeSign();
            } else {
              weakDeflection += firstNeg.getNegativeSign();}
          }
          if(isNearMaxExtension(firstMax, second2)){
            if(overlapsMinExtension(firstMax, second2)){
              deflection += firstNeg.getPositiveSign();
            } else {
              weakDeflection += firstNeg.getPositiveSign();}
          }
          if(isNearMaxExtension(secondMin, first)){
            if(overlapsMinExtension(secondMin, first)){
              deflection -= secondNeg.getNegativeSign();
            } else {
              weakDeflection -= secondNeg.getNegativeSign();}
          }
          if(isNearMaxExtension(secondMax, first)){
            if(overlapsMinExtension(secondMax, first)){
              deflection -= secondNeg.getPositiveSign();
            } else {
              weakDeflection -= secondNeg.getPositiveSign();}
          }
          // Only a nonzero deflection marks the constraint strict; weak deflection, centers and
          // alignment yield non-strict values, which some edge statuses below still cache.
          if(0 != deflection){
            constraint += deflection;
            strict = true;
          }else if(0 != weakDeflection){
            constraint += weakDeflection;
          }else{
            //no neighboring segment decides the order: compare the centers
            int center = compareCenters(firstInt, secondInt);
            if(0 != center ){
              constraint += center;
            } else{
              //finally use the preferred alignment
              constraint += ((byte) first.getPreferredAlignment().value() - (byte) second2.getPreferredAlignment().value());
            }

          }

        }
        // A zero constraint leaves the pair unordered in both the cache and the graph.
        if (constraint != 0) {
          // Both edges have a single segment in this channel: strict constraints are cached for
          // the channel sort, and every constraint also enters the order graph.
          if (firstChannelStatus.type == ChannelEdgeStatus.UNSPECIFIED && secondChannelStatus.type == ChannelEdgeStatus.UNSPECIFIED) {
            if (strict) {
              addConstraint(first, second2, constraint, srcSegments);
            }
            graph.addEdgeConstraint(first, second2, constraint);
          } else if (firstChannelStatus.equals(secondChannelStatus)) {
            //both segments belong to the same edge
            if (firstChannelStatus.type == ChannelEdgeStatus.SAME_DIRECTION) {
              // Statuses are shared per edge by createEdgeStatuses and equals is not overridden,
              // so reaching here means both segments belong to one edge; when it runs the same way
              // in both, the constraint is cached as is.
              addConstraint(first, second2, constraint, srcSegments);
            } else if (strict) {
              addConstraint(first, second2, constraint, srcSegments);
            } else {
              // Same edge doubling back with no strict reason: the weak constraint is inverted
              // before caching.
              constraint = -constraint;
              addConstraint(first, second2, constraint, srcSegments);
            }
          } else if (firstChannelStatus.type == ChannelEdgeStatus.OPPOSITE_DIRECTION &&
                     secondChannelStatus.type == ChannelEdgeStatus.OPPOSITE_DIRECTION) {
            // Two different edges each doubling back here: if their representative segments point
            // the same way the constraint only enters the order graph, otherwise it is only
            // cached.
            if (firstChannelStatus.segment.getDirection() == secondChannelStatus.segment.getDirection()) {
              graph.addEdgeConstraint(first, second2, constraint);
            } else {
              addConstraint(first, second2, constraint, srcSegments);
            }
          } else if (firstChannelStatus.type == ChannelEdgeStatus.OPPOSITE_DIRECTION ||
                     secondChannelStatus.type == ChannelEdgeStatus.OPPOSITE_DIRECTION) {
            // One edge doubles back and the other runs the same way twice. Besides caching, the
            // segments following each edge's representative get a graph constraint with the
            // doubling edge's follower as first argument, negative magnitude when its
            // representative points right or down. Example: constraint 3 with representative LEFT
            // adds +3.
            if (firstChannelStatus.type == ChannelEdgeStatus.SAME_DIRECTION ||
                secondChannelStatus.type == ChannelEdgeStatus.SAME_DIRECTION) {
              addConstraint(first, second2, constraint, srcSegments);
              SegmentInfo firstOther = searchResult.getEdgeInfo(firstEdge).getNextSegment(firstChannelStatus.segment);
              SegmentInfo secondOther = searchResult.getEdgeInfo(secondEdge).getNextSegment(secondChannelStatus.segment);
              if (firstChannelStatus.type == ChannelEdgeStatus.OPPOSITE_DIRECTION) {
                int add = Direction.RIGHT == firstChannelStatus.segment.getDirection() || Direction.DOWN == firstChannelStatus.segment.getDirection() ? -Math.abs(constraint) : Math.abs(constraint);
                graph.addEdgeConstraint(firstOther, secondOther, add);
              } else {
                int add = Direction.RIGHT == secondChannelStatus.segment.getDirection() || Direction.DOWN == secondChannelStatus.segment.getDirection() ? -Math.abs(constraint) : Math.abs(constraint);
                graph.addEdgeConstraint(secondOther, firstOther, add);
              }
            } else {
              // One edge doubles back and the other has a single segment here: the constraint is
              // only cached.
              addConstraint(first, second2, constraint, srcSegments);
            }
          } else {
            // Remaining mixes of single-segment and same-direction edges are treated like two
            // single-segment edges.
            if (strict) {
              addConstraint(first, second2, constraint, srcSegments);
            }
            graph.addEdgeConstraint(first, second2, constraint);
          }
        }
      }
    }

    // The channel list is rewritten only when at least one pair was cached.
    if (srcSegments.size() > 0) {
      sortByOrder(segments, srcSegments);
    }
  }

  /**
   * True only when the interval lies strictly inside the segment's minimal extension widened by 1
   * plus 1e-6 on each side; a segment without a minimal extension never matches. Example: minimal
   * extension [10,20] accepts [9,21] but not [8,12].
   */
  private boolean overlapsMinExtension(final Interval interval, final SegmentInfo segment) {
     if(null == segment.getMinExtension()) return false;
    //minimal extension widened by one unit and a small epsilon
    final double min = segment.getMinExtension().getMin() - 1.0 - 1e-06;
    final double max = segment.getMinExtension().getMax() + 1.0 + 1e-06;
    if(min < interval.getMin() && interval.getMax() < max){
      return true;
    }
    return false;
  }

  /**
   * Near means a distance of at most 1.0 to the segment's maximal extension, as measured by
   * Interval.distanceTo.
   */
  private boolean isNearMaxExtension(final Interval interval,final SegmentInfo maxInfo) {
    return interval.distanceTo(maxInfo.getMaxExtension()) <= 1.0;
  }

  /**
   * Caches the constraint under the two group representatives and records the pair in precedence
   * order for sortByOrder, where a negative constraint puts edgeInfo1 first. Pairs that collapse
   * to one representative are dropped. A repeated ordered pair overwrites the cached value but
   * adds a second precedence record.
   */
  private void addConstraint(SegmentInfo first, SegmentInfo second, int constraint, ArrayList srcEdges) {

    final SegmentInfo edgeInfo1;
    if(first.getSegmentGroup() != null){
      edgeInfo1 = first.getSegmentGroup().getCommonSegmentInfo();
    }else{
      edgeInfo1 = first;
    }
    final SegmentInfo edgeInfo2;
    if(second.getSegmentGroup() != null){
      edgeInfo2 = second.getSegmentGroup().getCommonSegmentInfo();
    }else{
      edgeInfo2 = second;
    }
    if (edgeInfo1 == edgeInfo2) {
      return;
    }

    orderCache.put(new SegmentPair(this, edgeInfo1, edgeInfo2), constraint);
    if (constraint < 0) {
      srcEdges.add(new SegmentPair(this, edgeInfo1, edgeInfo2));
    } else {
      srcEdges.add(new SegmentPair(this, edgeInfo2, edgeInfo1));
    }
  }

  /**
   * Builds a small graph with one node per distinct segment in the precedence pairs and a weight-1
   * edge from each earlier segment to its later one, then numbers it. The channel list is rebuilt
   * from ranked segments in topological order, group representatives expanded to all their group's
   * segments, with unconstrained segments reinserted at their old indices.
   */
  private void sortByOrder(java.util.ArrayList segments, java.util.ArrayList srcPairs) {
    Graph orderGraph;
    IEdgeMap weights;
    ArrayList nodes;
    int[] order;

    //Graph------------------
    orderGraph = new Graph();
    weights = orderGraph.createEdgeMap();
    nodes = new ArrayList();

    // First marks segments that got a node, later also every member of an expanded group, so the
    // final pass reinserts only segments that appear in no pair.
    Collection processedSrc = new HashSet(segments.size());
    INodeMap nodeToSrc = orderGraph.createNodeMap();
    Map srcToNode = new HashMap();
    Object o;

    ArrayList ordered = new ArrayList();

    // Nodes are created in first-seen order, so a node's index equals its position in nodes, which
    // is how order[i] is matched below.
    for (int i = 0; i < srcPairs.size(); i++) {
      SegmentPair p = (SegmentPair) srcPairs.get(i);
      o = p.first;
      if (processedSrc.add(o)) {
        Node n = orderGraph.createNode();
        nodes.add(n);
        srcToNode.put(o, n);
        nodeToSrc.set(n, o);
        ordered.add(o);
      }
      o = p.second;
      if (processedSrc.add(o)) {
        Node n = orderGraph.createNode();
        nodes.add(n);
        srcToNode.put(o, n);
        nodeToSrc.set(n, o);
        ordered.add(o);
      }
      weights.setInt(orderGraph.createEdge((Node) srcToNode.get(p.first), (Node) srcToNode.get(p.second)), 1);
    }
    order = computeTopologicalNumbers(orderGraph, nodes, weights);
    //we sort the segments

    //Map from SegmentInfo to Number
    Map h = new HashMap();
    for (int i = 0; i < nodes.size(); i++) {
      Node n = (Node) nodes.get(i);
      h.put(nodeToSrc.get(n), order[i]);
    }
    // RankComparator sorts by descending rank; since ranks are negated queue positions, this is
    // the order in which the queue released the nodes.
    Comparators.sort(ordered, new RankComparator(h));

    java.util.ArrayList result = new java.util.ArrayList(ordered.size());
    for (int i = 0; i < ordered.size(); i++) {
      SegmentInfo si = (SegmentInfo) ordered.get(i);
      if(null != si.getSegmentGroup()){
        List l = si.getSegmentGroup().getSegmentInfos();
        processedSrc.addAll(l);
        result.addAll(l);
      }else{
        result.add(si);
      }
    }
    //segments without constraints keep their position
    for (int i = 0; i < segments.size(); i++) {
      SegmentInfo si = (SegmentInfo) segments.get(i);
      if (processedSrc.add(si)) {
        // Inserting at the original index keeps each free segment at its old position counted from
        // the list start.
        result.add(i, si);
      }
    }
    segments.clear();
    segments.addAll(result);
  }

  /**
   * Returns an array parallel to the segment list in which all segments of one graph edge share a
   * single ChannelEdgeStatus, so a status stays UNSPECIFIED only when its edge has one segment in
   * the channel.
   */
  private ChannelEdgeStatus[] createEdgeStatuses(Channel c) {
    ArrayList srcInfos = c.b();
    ChannelEdgeStatus[] babInfos = new ChannelEdgeStatus[srcInfos.size()];
    Map edgeMap = new HashMap();
    int counter = 0;
    for (Iterator i = srcInfos.iterator(); i.hasNext(); counter++) {
      SegmentInfo si = (SegmentInfo) i.next();
      Edge e = si.getEdge();
      ChannelEdgeStatus bi;
      if (edgeMap.containsKey(e)) {
        bi = (ChannelEdgeStatus) edgeMap.get(e);
        bi.add(si);
      } else {
        bi = new ChannelEdgeStatus(si);
        edgeMap.put(e, bi);
      }
      babInfos[counter] = bi;
    }
    return babInfos;
  }

  private SegmentSideSigns createNeighbors(SegmentInfo si) {
    //signs of the previous and the next segment of the same edge
    EdgeInfo edgeInfo = searchResult.getEdgeInfo(si.getEdge());

    // A null neighbor gets sign 0 in SegmentSideSigns.
    SegmentInfo neg = edgeInfo.getPreviousSegment(si);
    SegmentInfo pos = edgeInfo.getNextSegment(si);
    return new SegmentSideSigns(neg, si, pos);
  }

  /**
   * Returns the stretch of the maximal extension beyond the minimal one: above it for vertical
   * segments, below it for horizontal ones. Example: vertical, minimal [4,6], maximal [0,10] gives
   * [6,10].
   */
  private Interval getPrimaryInterval(SegmentInfo segInfo) {
    if (segInfo.getMinExtension() == null) {
      return segInfo.getMaxExtension();
    }
    if (segInfo.isVertical()) {
      return new Interval(segInfo.getMinExtension().getMax(), segInfo.getMaxExtension().getMax());
    }
    return new Interval(segInfo.getMaxExtension().getMin(), segInfo.getMinExtension().getMin());
  }

  /**
   * Mirror of getPrimaryInterval: the vertical example gives [0,4], and horizontal segments get
   * the upper stretch.
   */
  private Interval getSecondaryInterval(SegmentInfo segInfo) {
    if (segInfo.getMinExtension() == null) {
      return segInfo.getMaxExtension();
    }
    if (segInfo.isVertical()) {
      return new Interval(segInfo.getMaxExtension().getMin(), segInfo.getMinExtension().getMin());
    }
    return new Interval(segInfo.getMinExtension().getMax(), segInfo.getMaxExtension().getMax());
  }

  /**
   * Returns -1, 0 or 1; a NaN difference becomes 0 through the int cast.
   */
  private int compareCenters(Interval firstInt, Interval secondInt) {
    double dif = firstInt.getCenter() - secondInt.getCenter();
    return (int) TotalEdgeOrderingComparator.sign(dif);
  }

  /**
   * Zero is returned unchanged, so -0.0 keeps its sign.
   */
  private static double sign(double d) {
    if (Double.isNaN(d)) {
      return Double.NaN;
    }
    if (d > 0) {
      return 1.0;
    } else if (d < 0) {
      return -1.0;
    } else {
      return d;
    }
  }

  /**
   * The order graph numbers nodes 0 to edgeCount-1 for up or right pointing segments and their
   * partner nodes after them, so the result splits into two arrays indexed by edge index. Example:
   * 3 edges give 6 ranks, 0-2 primary and 3-5 secondary.
   */
  private void loadOrder(EdgeOrderGraph graph) {
    int[] tmp = graph.computeOrder();
    primaryOrder = new int[searchConfiguration.getGraph().edgeCount()];
    secondaryOrder = new int[searchConfiguration.getGraph().edgeCount()];
    System.arraycopy(tmp, 0, primaryOrder, 0, primaryOrder.length);
    System.arraycopy(tmp, primaryOrder.length, secondaryOrder, 0, secondaryOrder.length);
  }

  /**
   * Removes edges until the graph is acyclic, then runs Kahn's algorithm with a priority queue;
   * the result holds, per node index, the negated position at which the node left the queue. Nodes
   * pair up as i and i + nodeCount/2, and a node whose partner already has a rank is queued with
   * the negated partner rank, ahead of all counter priorities.
   */
  final int[] computeTopologicalNumbers(Graph orderGraph, ArrayList nodes, IEdgeMap weights) {
    AbortHandler ah = AbortHandler.getFromGraph(searchConfiguration.getGraph());
    long remainingTime = searchConfiguration.getRemainingTime();
    // Example: 3000 edges with 20000 remaining is not too expensive, while 1200 edges with 9000
    // remaining is; a true check() from the abort handler alone also selects the single-pass
    // removal.
    boolean tooExpensive =
               ah.check() ||
               (orderGraph.edgeCount() > 1000 && remainingTime < 10000L) ||
               (remainingTime < 50000L && orderGraph.edgeCount() > 5000);

    if (tooExpensive) {
        // remove the cycle edges found in a single pass
        removeCycleEdges(orderGraph, weights);
    } else {
        // break the cycles one by one based on the weights provided
        reverseCycleEdges(orderGraph, weights);
    }

    INodePriorityQueue q = new NodePriorityQueue(orderGraph);

    int counter = 1;
    Node n;
    Edge e;
    Node m;
    // Entries stay 0 for initial sources; other nodes count down until their last incoming edge is
    // consumed.
    int[] inDegrees = new int[orderGraph.nodeCount()];
    int[] ranks = new int[orderGraph.nodeCount()];
    int halfCount = orderGraph.nodeCount() / 2;

    // add all nodes with indegree zero to the queue
    for (int i = 0; i < nodes.size(); i++) {
      n = (Node) nodes.get(i);
      if (n.inDegree() == 0) {
        // Example with 8 nodes: node 1 pairs with 5, and node 6 with 2.
        int partnerIndex = i < halfCount ? i + halfCount : i - halfCount;
        if (ranks[partnerIndex] != 0) {
          ranks[i] = -ranks[partnerIndex];
          q.add(n, ranks[i]);
        } else {
          ranks[i] = counter;
          q.add(n, counter++);
        }
      } else {
        inDegrees[i] = n.inDegree();
      }
    }

    int currentRank = 1;
    // iterate queue sequentially
    while (!q.isEmpty()) {
      n = q.removeMin();
      // The final rank is the release position starting at 1, replacing any priority stored
      // earlier.
      ranks[n.index()] = currentRank++;

      // reduce indegree of successors
      e = n.firstOutEdge();
      while (e != null) {
        m = e.target();
        int t = inDegrees[m.index()];
        inDegrees[m.index()]--;
        // t == 1 means this was the target's last incoming edge, so the target becomes ready.
        if (t == 1) {
          int partnerIndex = m.index() < halfCount ? m.index() + halfCount : m.index() - halfCount;
          Node partner = (Node) nodes.get(partnerIndex);
          // A ready node whose partner is ranked already gets a negative priority and leaves the
          // queue before nodes with counter priorities.
          if (ranks[partner.index()] != 0) {
            q.add(m, -ranks[partner.index()]);
          } else {
            ranks[m.index()] = counter;
            q.add(m, counter++);
          }
        }
        e = e.nextOutEdge();
      }
    }
    // After negation a later release gives a smaller value, the convention compare and
    // RankComparator read.
    for (int i = 0; i < ranks.length; i++) {
      ranks[i] = -ranks[i];
    }

    return ranks;
  }

  /**
   * Couples an order-graph edge with its partner edge so both leave and return together; the
   * partner is only touched when its presence differs from the target state, since another pair
   * may have handled it.
   */
  private static class EdgePair {
    final Edge edge;
    private final Edge referTo;
    private final Graph graph;

    EdgePair(final Graph graph, final Edge edge, final Edge referTo) {
      this.edge = edge;
      this.referTo = referTo;
      this.graph = graph;
    }

    void reinsert() {
      graph.reInsertEdge(edge);
      if (referTo != null) {
        if(!graph.contains(referTo)){
          graph.reInsertEdge(referTo);
        }
      }
    }

    void remove() {
      graph.removeEdge(edge);
      if (referTo != null) {
        if(graph.contains(referTo)){
          graph.removeEdge(referTo);
        }
      }
    }
  }

  /**
   * Sorts pairs by their edge's weight from the provider, heaviest first.
   */
  static final class EdgePairComparator implements Comparator<Object> {
    private IDataProvider provider;
    EdgePairComparator(IDataProvider provider) {
     this.provider = provider;
    }
    public final int compare(final Object o0, final Object o1) {
      final EdgePair p0 = (EdgePair) o0;
      final EdgePair p1 = (EdgePair) o1;

      final int weight0 = provider.getInt(p0.edge);
      final int weight1 = provider.getInt(p1.edge);
      return weight1 - weight0;
    }
  }

  /**
   * Works on a copy of the weights, leaving p intact for the reinsertion order. Each round finds a
   * cycle, subtracts its smallest weight from every cycle edge, copies the result to the partner
   * edge, and removes edges that reach zero with their partners. Example: cycle weights 3, 5, 2
   * become 1, 3, 0, and the weight-2 edge is removed. The removed pairs are then reinserted
   * heaviest first, each kept only if the graph stays acyclic.
   */
  static final void reverseCycleEdges(final Graph graph, final IDataProvider p) {

    if (GraphChecker.isAcyclic(graph)) return;

    IEdgeMap weights = Maps.createHashedEdgeMap();
    IEdgeCursor edges = graph.getEdgeCursor();
    while (edges.ok()) {
      Edge e = edges.edge();
      weights.setInt(e, p.getInt(e));
      edges.next();
    }
    int sourceKey = 0;
    int min;
    int weight;
    final Node[] nodes = graph.getNodeArray();
    final int halfCount = graph.nodeCount() / 2;
    boolean anotherRun = true;

    ArrayList edgePairs = new ArrayList();

    while (anotherRun) {
      EdgeList cycle = Cycles.findCycle(graph, true);
      // A one-edge cycle is a self-loop, which this method rejects with an exception.
      if (!cycle.isEmpty() && cycle.size() == 1) {
        throw new IllegalStateException("Selfloop in Order Graph!");
      }
      if (!cycle.isEmpty()) {
        // find minimum weight of cycle.
        min = Integer.MAX_VALUE;
        for (IEdgeCursor c = cycle.edges(); c.ok(); c.next()) {
          weight = weights.getInt(c.edge());
          if (weight < min) {
            min = weight;
          }
        }

        for (IEdgeCursor c = cycle.edges(); c.ok(); c.next()) {
          Edge e = c.edge();
          sourceKey = e.source().index();
          int targetKey = e.target().index();
          // Partner nodes lie half the node count apart, so the partner edge joins the partners of
          // this edge's endpoints.
          int antiSource = sourceKey >= halfCount ? sourceKey - halfCount : sourceKey + halfCount;
          int antiTarget = targetKey >= halfCount ? targetKey - halfCount : targetKey + halfCount;
          final Edge antiRelation = nodes[antiSource].getEdgeFrom(nodes[antiTarget]);

          // subtract minimum weight of cycle from the weights of the cycle edges and their partner edges,
          // edges with zero weight are removed together with their partner edge
          weight = weights.getInt(e) - min;
          weights.setInt(e, weight);
          weights.setInt(antiRelation, weight);
          if (weight == 0) {
            EdgePair ep = new EdgePair(graph, e, antiRelation);
            ep.remove();
            edgePairs.add(ep);
          }
        }
      } else {
        anotherRun = false;
      }
    }

    // Pairs are ordered by their original weights, not the reduced copies.
    Comparators.sort(edgePairs, new EdgePairComparator(p));

    // reinsert removed edges as long as the graph stays acyclic
    for (int currentEdgePairIndex = 0;
         currentEdgePairIndex < edgePairs.size();
         currentEdgePairIndex++) {
      final EdgePair p1 = (EdgePair) edgePairs.get(currentEdgePairIndex);
      p1.reinsert();
      if(!GraphChecker.isAcyclic(graph)){
        p1.remove();
      }
    }
  }

  /**
   * Removes the cycle edges found by {@link Cycles#findCycleEdges} together with their partner edges.
   *
   * @param graph the order graph
   * @param weights the edge weights
   */
  static final void removeCycleEdges(Graph graph, IDataProvider weights) {
    if (GraphChecker.isAcyclic(graph)) return;

    // findCycleEdges marks cycle edges using the int weights read as doubles.
    IEdgeMap cycleEdges = graph.createEdgeMap();
    Cycles.findCycleEdges(graph, cycleEdges, new IntToDoubleProvider(weights));
    final Node[] nodes = graph.getNodeArray();
    //the partner of a node lies half the node count away
    int halfCount = graph.nodeCount() / 2;

    for (IEdgeCursor c = graph.getEdgeCursor(); c.ok(); c.next()) {
      Edge u = c.edge();
      // A cycle edge may already be gone as the partner of an earlier removed edge.
      if (!graph.contains(u)) continue;
      boolean isCycle = cycleEdges.getBool(u);
      if (isCycle) {
        graph.removeEdge(u);

        // also remove the edge between the partner nodes
        int s = u.source().index();
        int t = u.target().index();
        int ss = s >= halfCount ? s - halfCount : s + halfCount;
        int tt = t >= halfCount ? t - halfCount : t + halfCount;
        Edge referTo = nodes[ss].getEdgeFrom(nodes[tt]);
        if (referTo != null) {
          if(graph.contains(referTo)){
            graph.removeEdge(referTo);
          }
        }
      }
    }
    graph.disposeEdgeMap(cycleEdges);
  }

  /**
   * Tracks whether the segments of an edge in a channel point in the same or in opposite directions.
   */
  public static final class ChannelEdgeStatus {
    static final byte UNSPECIFIED = 0;
    static final byte SAME_DIRECTION = 1;
    static final byte OPPOSITE_DIRECTION = 2;
    /**
     * Reflects only the comparison made by the most recent add.
     */
    byte type;
    /**
     * The segment of this edge in the channel with the smallest segment index seen so far, used as
     * the edge's representative.
     */
    SegmentInfo segment;

    public ChannelEdgeStatus(SegmentInfo segment) {
      type = UNSPECIFIED;
      this.segment = segment;
    }

    public final void add(SegmentInfo other) {
      if (segment.getDirection() == other.getDirection()) {
        type = SAME_DIRECTION;
      } else {
        type = OPPOSITE_DIRECTION;
      }
      if(other.getSegmentIndex() < segment.getSegmentIndex() ){
        segment = other;
      }
    }

  }

  /**
   * Order graph with 2 * edgeCount nodes: node k for segments of edge k pointing up or right, node
   * k + edgeCount for down or left. Every constraint is entered twice with opposite signs, and
   * constraints between the same nodes accumulate on one edge.
   */
  private static class EdgeOrderGraph {
    final Graph graph;
    IEdgeMap weights;
    final ArrayList nodes;
    private final int nodeCount;
    private final TotalEdgeOrderingComparator owner;

    EdgeOrderGraph(TotalEdgeOrderingComparator owner, Graph targetGraph) {
      this.owner = owner;
      // we have two nodes for each edge, one for each direction sign
      nodeCount = 2 * targetGraph.edgeCount();
      this.graph = new Graph();
      nodes = new ArrayList(nodeCount);
      for (int i = 0; i < nodeCount; i++) {
        nodes.add(graph.createNode());
      }
      weights = graph.createEdgeMap();
    }

    int getNodeCount() {
      return nodeCount;
    }

    /**
     * Example: 4 graph edges, f on edge 1 pointing LEFT, g on edge 2 pointing UP, i = -3: weight
     * -3 goes between nodes 5 and 2, and weight 3 between nodes 1 and 6.
     */
    void addEdgeConstraint(SegmentInfo f, SegmentInfo g, int i) {
      boolean fRight =  Direction.UP == f.getDirection() || Direction.RIGHT == f.getDirection();
      boolean gRight =  Direction.UP == g.getDirection() || Direction.RIGHT == g.getDirection();
      // segments pointing up or right use the nodes of the first half
      addWeightedEdge(f.getEdge().index() + (fRight ? 0 : nodeCount / 2), g.getEdge().index() + (gRight ? 0 : nodeCount / 2), i);
      // the partner nodes get the opposite weight
      addWeightedEdge(f.getEdge().index() + (fRight ? nodeCount / 2 : 0), g.getEdge().index() + (gRight ? nodeCount / 2 : 0), -i);
    }

    /**
     * Keeping one orientation per node pair lets opposite constraints cancel. Example: x=3, y=7,
     * w=5 becomes edge 7 to 3 with -5; if that edge already held 2, it now holds -3.
     */
    void addWeightedEdge(int x, int y, int w) {
      // edges point from the higher to the lower index, otherwise swap and negate the weight
      if (x < y) {
        int t = x;
        x = y;
        y = t;
        w = -w;
      }

      Node src = (Node) nodes.get(x);
      Node tgt = (Node) nodes.get(y);
      Edge e = null;
      int weight = 0;
      if (src.outDegree() > 0) {
        for (IEdgeCursor c = src.getOutEdgeCursor((Edge) null); c.ok(); c.next()) {
          Edge d = c.edge();
          if (d.target().equals(tgt)) {
            e = d;
            weight = weights.getInt(e);
            break;
          }
        }
      }
      if (e == null) {
        e = graph.createEdge(src, tgt);
      }
      weights.setInt(e, weight + w);
    }

    /**
     * Called once after all constraints are added; normalization and cycle removal leave the graph
     * modified.
     */
    int[] computeOrder() {
      normalizeEdges();
      return owner.computeTopologicalNumbers(graph, nodes, weights);
    }

    /**
     * Afterwards every remaining edge has a positive weight and points from the segment that
     * should come later to the one that should come earlier.
     */
    private void normalizeEdges() {
      Edge e;
      int weight;
      for (IEdgeCursor c = graph.getEdgeCursor(); c.ok(); c.next()) {
        e = c.edge();
        weight = weights.getInt(e);
        if (weight == 0) {
          graph.removeEdge(e);
         continue;
        }
        if (weight < 0) {
          graph.reverseEdge(e);
          weights.setInt(e, -weight);
        }
      }
    }

    /**
     * Lists each node's out-edges as signed weights padded to two digits, with a blank line
     * between the two node halves. Example: weight 7 prints as +07.
     */
    public String toString() {
      StringBuilder sb = new StringBuilder();
      sb.append("Edge Order Graph:\n");
      for (int i = 0; i < nodeCount; i++) {
        Node n1 = (Node) nodes.get(i);
        if (i == nodeCount / 2) {
          sb.append("\n");
        }
        sb.append(n1.toString());
        for (IEdgeCursor c = n1.getOutEdgeCursor((Edge) null); c.ok(); c.next()) {
          Edge e = c.edge();
          int weight = weights.getInt(e);
          if (weight >= 0) {
            sb.append("+");
          } else {
            sb.append("-");
          }
          if (Math.abs(weight) < 10) {
            sb.append(0);
          }
          sb.append(Math.abs(weight));
          sb.append(" (");
          sb.append(e.target().toString());
          sb.append(")  ");
        }
        sb.append("\n");
      }
      return sb.toString();
    }
  }

  /**
   * Ordered pair key: (a, b) and (b, a) are different keys, which is why compare probes both
   * orders.
   */
  private static final class SegmentPair {
    final SegmentInfo first;
    final SegmentInfo second;
    private final TotalEdgeOrderingComparator owner;

    public SegmentPair(TotalEdgeOrderingComparator owner, final SegmentInfo first, final SegmentInfo second) {
      this.owner = owner;
      this.first = first;
      this.second = second;
    }

    public boolean equals(final Object o) {
      if (this == o) return true;
      if (o == null || getClass() != o.getClass()) return false;

      final SegmentPair pair = (SegmentPair) o;

      return (first.equals(pair.first) && second.equals(pair.second));
    }

    public int hashCode() {
      int result;
      result = first.hashCode();
      result = 31 * result + second.hashCode();
      return result;
    }
  }

  /**
   * Lets Cycles.findCycleEdges read the int weights as doubles.
   */
  private static final class IntToDoubleProvider extends DataProviderAdapter {
    private final IDataProvider provider;

    public IntToDoubleProvider(final IDataProvider provider) {
      this.provider = provider;
    }

    public double getDouble(final Object edge) {
      return provider.getInt(edge);
    }
  }

  /**
   * Orders segments by descending mapped rank; every compared segment needs an entry, or unboxing
   * the missing value throws.
   */
  private static final class RankComparator implements Comparator<Object> {
    private final Map<Object, Object> ranks;

    public RankComparator(final Map<Object, Object> ranks) {
      this.ranks = ranks;
    }

    public final int compare(final Object o0, final Object o1) {
      final SegmentInfo s0 = (SegmentInfo)o0;
      final SegmentInfo s1 = (SegmentInfo)o1;
      final int rank0 = ((Number) ranks.get(s0)).intValue();
      final int rank1 = ((Number) ranks.get(s1)).intValue();
      return rank1 - rank0;
    }
  }

  /**
   * Holds for each end of a segment a sign derived from the direction of the neighboring segment
   * at that end, in the segment's own coordinate sense; a missing neighbor gives 0.
   */
  private static class SegmentSideSigns {
    private static final int POSITIVE = 1;
    private static final int NEGATIVE = -1;
    private int negativeSign;
    private int positiveSign;

    /**
     * Returns POSITIVE for RIGHT and UP, NEGATIVE otherwise.
     */
    private int directionSign(SegmentInfo segment) {
      Direction dir = segment.getDirection();
      return (Direction.RIGHT == dir || Direction.UP == dir) ? POSITIVE : NEGATIVE;
    }

    private SegmentInfo selectNeighbor(int direction, SegmentInfo neg, SegmentInfo pos) {
      return direction > 0 ? pos : neg;
    }


    private int multiply(int sign1, int sign2) {
      return sign1 * sign2;
    }

    /**
     * The grouping differs from directionSign: UP counts as negative here but as positive there.
     */
    private int sideSign(SegmentInfo segment) {
      if (segment == null) {
        return 0;
      }
      Direction dir = segment.getDirection();

      return (Direction.LEFT == dir || Direction.UP == dir) ? NEGATIVE : POSITIVE;
    }

    SegmentSideSigns(int negativeSign, int positiveSign) {
      this.negativeSign = negativeSign;
      this.positiveSign = positiveSign;
    }

    /**
     * For segments pointing left or down, the previous segment feeds positiveSign. Example: a
     * RIGHT segment whose next segment points UP and previous points DOWN gets positiveSign 1 * -1
     * = -1 and negativeSign -1 * 1 = -1.
     */
    SegmentSideSigns(SegmentInfo neg, SegmentInfo middle, SegmentInfo pos) {
      final int dirSign = directionSign(middle);

      final int posDir = multiply(dirSign, POSITIVE);
      final int posSideSign = sideSign(selectNeighbor(posDir, neg, pos));
      positiveSign = multiply(posDir, posSideSign);

      final int negDir = multiply(dirSign, NEGATIVE);
      final int negSideSign = sideSign(selectNeighbor(negDir, neg, pos));
      negativeSign = multiply(negDir, negSideSign);
    }

    public int getNegativeSign() {
      return negativeSign;
    }

    public int getPositiveSign() {
      return positiveSign;
    }
  }
}
