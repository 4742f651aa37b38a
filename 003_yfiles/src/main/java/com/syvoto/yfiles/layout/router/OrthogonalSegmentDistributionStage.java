package com.syvoto.yfiles.layout.router;

import com.syvoto.yfiles.algorithms.AbortHandler;
import com.syvoto.yfiles.algorithms.BorderLine;
import com.syvoto.yfiles.algorithms.Comparators;
import com.syvoto.yfiles.algorithms.Cycles;
import com.syvoto.yfiles.algorithms.DataProviderAdapter;
import com.syvoto.yfiles.algorithms.Edge;
import com.syvoto.yfiles.algorithms.EdgeDpKey;
import com.syvoto.yfiles.algorithms.Graph;
import com.syvoto.yfiles.algorithms.GraphChecker;
import com.syvoto.yfiles.algorithms.IDataProvider;
import com.syvoto.yfiles.algorithms.IEdgeCursor;
import com.syvoto.yfiles.algorithms.IEdgeMap;
import com.syvoto.yfiles.algorithms.ILineSegmentCursor;
import com.syvoto.yfiles.algorithms.INodeCursor;
import com.syvoto.yfiles.algorithms.INodePriorityQueue;
import com.syvoto.yfiles.algorithms.LineSegment;
import com.syvoto.yfiles.algorithms.ListCell;
import com.syvoto.yfiles.algorithms.Node;
import com.syvoto.yfiles.algorithms.NodePriorityQueue;
import com.syvoto.yfiles.algorithms.YList;
import com.syvoto.yfiles.algorithms.YPoint;
import com.syvoto.yfiles.layout.AbstractLayoutStage;
import com.syvoto.yfiles.layout.ILayoutAlgorithm;
import com.syvoto.yfiles.layout.INodeLayout;
import com.syvoto.yfiles.layout.LayoutGraph;
import com.syvoto.yfiles.layout.LayoutOrientation;
import com.syvoto.yfiles.layout.OrientationLayout;
import com.syvoto.yfiles.layout.PortCandidate;
import com.syvoto.yfiles.layout.PortConstraint;
import com.syvoto.yfiles.layout.PortConstraintKeys;
import com.syvoto.yfiles.utils.ICloneable;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.annotation.Nonnull;

public class OrthogonalSegmentDistributionStage extends AbstractLayoutStage {

  /**
   * Data provider key for determining which edge should be considered for segment distribution.
   * Edge data providers registered with this key should return true for every relevant edge.
   * Per default, all edges are considered.
   */
  @Nonnull
  public static final EdgeDpKey<Boolean> DEFAULT_AFFECTED_EDGES_DPKEY = new EdgeDpKey<>(Boolean.class, OrthogonalSegmentDistributionStage.class, "OrthogonalSegmentDistributionStage", "DefaultAffectedEdgesDpKey");

  public OrthogonalSegmentDistributionStage() {
    super((ILayoutAlgorithm)null);
    affectedEdgesDpKey = DEFAULT_AFFECTED_EDGES_DPKEY;
    flexibleGridSpacing = true;
    flexiblePreferredDistance = true;
    segmentComparator = new SegmentComparator(this);
  }

  @Override
  public void applyLayout(@Nonnull LayoutGraph layoutGraph) {
    this.layoutGraph = layoutGraph;
    // delegate to core layout if set
    applyLayoutCore(layoutGraph);

    // do nothing, if there are no edges
    if(layoutGraph.edgeCount() == 0) {
      return;
    }

    abortHandler = AbortHandler.getFromGraph(layoutGraph);

    // Square matrix with one row and column per segment end: indices [0, edgeCount) hold one
    // direction of each edge and [edgeCount, 2*edgeCount) the opposite one, as laid out by
    // addConstraint. Memory grows with the square of the edge count, so 1000 edges already need
    // 4,000,000 bytes.
    byte[][] constraints = new byte[layoutGraph.edgeCount() * 2][layoutGraph.edgeCount() * 2];
    layoutOrientation = (byte)LayoutOrientation.TOP_TO_BOTTOM.value();
    OrientationLayout runner;
    // create primary ordering

    {
      // Constraints are collected twice: once here in the plain orientation for vertical segments,
      // and once by FirstPassLayout inside the rotated run for the segments that are vertical
      // there. Both passes add their votes to the same matrix.
      buildConstraints(layoutGraph, constraints);
      runner = new OrientationLayout(LayoutOrientation.RIGHT_TO_LEFT);
      runner.setCoreLayout(new FirstPassLayout(this, constraints));

      runner.applyLayout(layoutGraph);
    }
    abortHandler.check();

    // create secondary ordering
    computeSegmentOrder(constraints);
    abortHandler.check();

    // move segments
    {
      // The flag is read by assignTracks to pick gridOriginX; it is reset before the rotated run
      // so that run picks gridOriginY.
      secondPass = true;
      layoutOrientation = (byte)LayoutOrientation.TOP_TO_BOTTOM.value();
      // Moves the segments that are vertical in the current orientation; SecondPassLayout then
      // does the same for the other direction inside the rotated layout.
      prepareGridItems(layoutGraph);
      abortHandler.check();
      runner = new OrientationLayout(LayoutOrientation.RIGHT_TO_LEFT);
      secondPass = false;
      runner.setCoreLayout(new SecondPassLayout(this));
      runner.applyLayout(layoutGraph);
    }
  }

  /**
   * Segments and node sides are sorted together by x, so a single sweep sees each group of nearly
   * collinear segments next to the nodes around it.
   */
  private void buildConstraints(LayoutGraph graph, byte[][] constraints) {
    List<Object> items = createSegmentItems(graph);
    items.addAll(createEndpointItems(graph));
    Comparators.sort(items, null);
    sweepConstraints(items, constraints);
  }

  private void prepareGridItems(LayoutGraph graph) {
    List<Object> items = createSegmentItems(graph);
    items.addAll(createEndpointItems(graph));

    Comparators.sort(items, null);
    sweepGridLines(items);
  }

  /**
   * Sweeps by x, gathers segments whose x lies within GROUP_GAP of the first segment of the group,
   * and hands each group to flushGroup. lowerLine collects the node sides and the placed segments
   * met so far, which later groups must stay clear of.
   */
  private void sweepGridLines(List<Object> items) {
    List<Object> currentSegments = new ArrayList<>();

    int checkInterval = CHECK_INTERVAL;
    double x = -Double.MAX_VALUE;

    BorderLine lowerLine = new BorderLine(-Double.MAX_VALUE);

    // The abort check runs only every CHECK_INTERVAL items to keep its cost low on big graphs.
    for(int i = 0; i < items.size(); ++i, --checkInterval) {
      if (checkInterval == 0) {
        abortHandler.check();
        checkInterval = CHECK_INTERVAL;
      }

      SweepItem item = (SweepItem)items.get(i);
      byte kind = item.getKind();

      // start new list?
      if(kind == SweepItem.KIND_SEGMENT
              && Math.abs(item.getPosition() - x) < GROUP_GAP) {
        // no
        currentSegments.add(item);
        continue;
      }
      // start new list
      if(currentSegments.size() > 0) {
        // Any non-segment item, or a segment too far away, ends the current group. flushGroup is
        // given i so the border for the group is built only from items after it.
        flushGroup(currentSegments, lowerLine, i, items);
      }
      // restart sweeping
      if(kind == SweepItem.KIND_SEGMENT) {
        currentSegments.add(item);
        x = item.getPosition();
        continue;
      }

      // update lower border line with the node side
      if(kind == SweepItem.KIND_WEST) {
        NodeSideItem nsItem = (NodeSideItem)item;
        // West sides are widened by SEGMENT_MARGIN at both ends; east sides below are not. With a
        // side from y = 10 to y = 50 the stored range is 8 to 52.
        lowerLine.setValue(nsItem.getSide().getFirstEndPoint().getY() - SEGMENT_MARGIN,
                nsItem.getSide().getSecondEndPoint().getY() + SEGMENT_MARGIN, item.getPosition());
        continue;
      }

      if(kind == SweepItem.KIND_EAST) {
        NodeSideItem nsItem = (NodeSideItem)item;
        lowerLine.setValue(nsItem.getSide().getFirstEndPoint().getY(),
                nsItem.getSide().getSecondEndPoint().getY(), item.getPosition());
        continue;
      }
    }

    // process last group
    flushGroup(currentSegments, lowerLine, items.size(), items);
  }

  /**
   * Same grouping as sweepGridLines, but it only records order constraints and moves nothing.
   * Groups with a single segment cannot hold a pair, so they are skipped.
   */
  private void sweepConstraints(List<Object> items, byte[][] constraints) {
    List<Object> currentSegments = new ArrayList<>();

    double x = -Double.MAX_VALUE;

    // sweep all items
    for(int i = 0; i < items.size(); i++) {
      SweepItem item = (SweepItem)items.get(i);
      byte kind = item.getKind();

      // start new list?
      if(kind == SweepItem.KIND_SEGMENT
              && Math.abs(item.getPosition() - x) < GROUP_GAP) {
        // no
        currentSegments.add(item);
        continue;
      }
      // start new list
      if(currentSegments.size() > 1) {
        processGroup(currentSegments, constraints);
      }
      currentSegments.clear();
      // restart sweeping
      if(kind == SweepItem.KIND_SEGMENT) {
        currentSegments.add(item);
        x = item.getPosition();
        continue;
      }
    }

    // process last group
    if(currentSegments.size() > 1) {
      processGroup(currentSegments, constraints);
    }
    currentSegments.clear();
  }

  /**
   * Builds a graph with one node per matrix index and an edge for every nonzero entry, with the
   * direction given by its sign. After breaking cycles it sorts the nodes topologically. Each of
   * the two ends of an edge takes the negated rank of its partner when that partner is already
   * ranked, so the two directions of an edge stay mirror images.
   */
  private void computeSegmentOrder(byte[][] constraints) {
    Graph graph = new Graph();
    int numberOfConstraints = layoutGraph.edgeCount();
    Node[] nodes = new Node[numberOfConstraints * 2];

    for(int i = 0; i < numberOfConstraints * 2; i++) {
      nodes[i] = graph.createNode();
    }

    // Only the lower triangle is read; addConstraint always writes with the larger index first.
    for(int i = 1; i < numberOfConstraints * 2; i++) {
      for(int j = 0; j < i; j++) {
        byte ctype = constraints[i][j];
        if(ctype > 0) {
          graph.createEdge(nodes[i], nodes[j]);
        } else if(ctype < 0) {
          graph.createEdge(nodes[j], nodes[i]);
        }
      }
    }

    // Equals the edge count; node i and node i +/- this value are the two ends of the same edge.
    int numberOfNodesPerSequence = graph.nodeCount() / 2;

    // make graph acyclic
    breakCycles(graph, nodes, numberOfNodesPerSequence);

    INodePriorityQueue zeroInDegreeQueue = new NodePriorityQueue(graph);
    int nextOrder = 1;
    int[] inDegrees = new int[graph.nodeCount()];
    int[] nodeOrder = new int[graph.nodeCount()];

    // enqueue the sources, a node takes the negated order of its partner if that one is already ordered
    for(int i = 0; i < nodes.length; i++) {
      Node n = nodes[i];
      if(n.inDegree() == 0) {
        // Index of the same edge in the other half of the matrix.
        int partNode = i < numberOfNodesPerSequence ? i + numberOfNodesPerSequence : i - numberOfNodesPerSequence;
        if(nodeOrder[partNode] != 0) {
          nodeOrder[i] = -nodeOrder[partNode];
          zeroInDegreeQueue.add(n, nodeOrder[i]);
        } else {
          nodeOrder[i] = nextOrder;
          zeroInDegreeQueue.add(n, nextOrder++);
        }
      } else {
        inDegrees[i] = n.inDegree();
      }
    }

    // topsort
    int position = 1;
    while(!zeroInDegreeQueue.isEmpty()) {
      Node n = zeroInDegreeQueue.removeMin();
      // The rank written when the node is taken from the queue overwrites any order it was given
      // when queued, so the final order is the order in which nodes are removed.
      nodeOrder[n.index()] = position++;

      for(Edge edge = n.firstOutEdge(); edge != null; edge = edge.nextOutEdge()) {
        Node m = edge.target();
        int i = m.index();
        // Post-decrement: value holds the in-degree before this edge is removed, so 1 means this
        // was the last incoming edge.
        int value = inDegrees[i]--;
        if(value == 1) {
          int key;
          Node p;
          if(i < numberOfNodesPerSequence) {
            p = nodes[i + numberOfNodesPerSequence];
          } else {
            p = nodes[i - numberOfNodesPerSequence];
          }
          key = p.index();
          if(nodeOrder[key] != 0) {
            // Unlike the source case, nodeOrder[i] is not set here; the node only gets its rank
            // when it is removed from the queue.
            zeroInDegreeQueue.add(m, -nodeOrder[key]);
          } else {
            nodeOrder[i] = nextOrder;
            zeroInDegreeQueue.add(m, nextOrder++);
          }
        }
      }
    }

    // invert nodeOrder
    for(int i = 0; i < nodeOrder.length; i++) {
      nodeOrder[i] = -nodeOrder[i];
    }

    // create final primary, secondary order
    primaryOrder = new int[layoutGraph.edgeCount()];
    secondaryOrder = new int[layoutGraph.edgeCount()];
    // The first half of nodeOrder goes to primaryOrder and the second half to secondaryOrder, each
    // indexed by edge.
    System.arraycopy(nodeOrder, 0, primaryOrder, 0, primaryOrder.length);
    System.arraycopy(nodeOrder, primaryOrder.length, secondaryOrder, 0, secondaryOrder.length);
  }

  private IDataProvider getAffectedEdges(LayoutGraph graph) {
    IDataProvider dp = graph.getDataProvider(affectedEdgesDpKey);
    if(dp == null) {
      dp = new DefaultDataProvider();
    }
    return dp;
  }


  /**
   * Splits a group of nearly collinear segments into clusters whose y ranges overlap and lets
   * assignTracks spread each cluster with more than one segment. A locked segment, and a group
   * holding only one segment, only add their span to lowerLine, which blocks later groups.
   */
  private void flushGroup(List<Object> items, BorderLine lowerLine, int endIndex, List<Object> sweepLine) {
    if(items.size() >= 2) {
      // overlap problem
      // system endpoints
      ArrayList<Object> borderItems = new ArrayList<>(items.size() * 2);
      for(Iterator<Object> it = items.iterator(); it.hasNext(); ) {
        SegmentItem item = (SegmentItem)it.next();
        if(item.isLocked()) {
          // locked segments only update the border
          setSegmentRange(lowerLine, item);
          continue;
        }

        LineSegment s = item.getSegment();
        double y1 = s.getFirstEndPoint().getY();
        double y2 = s.getSecondEndPoint().getY();
        if(y1 <= y2) {
          borderItems.add(new SegmentEndItem(SweepItem.KIND_START, y1, item));
          borderItems.add(new SegmentEndItem(SweepItem.KIND_END, y2, item));
        } else {
          borderItems.add(new SegmentEndItem(SweepItem.KIND_START, y2, item));
          borderItems.add(new SegmentEndItem(SweepItem.KIND_END, y1, item));
        }
      }
      // sort endpoints
      Comparators.sort(borderItems, null);
      // sweep endpoints
      int balance = 0;
      // A cluster starts when balance goes from 0 to 1 and ends when it falls back to 0, so
      // segments that only touch through a chain of overlaps end up in one cluster.
      double x1 = 0;
      double x2 = 0;
      List<Object> currentItems = new ArrayList<>();
      for(Iterator<Object> it = borderItems.iterator(); it.hasNext(); ) {
        SegmentEndItem ei = (SegmentEndItem)it.next();
        if(ei.getKind() == SweepItem.KIND_START) {
          if(balance == 0) {
            x1 = ei.getPosition();
          } else {
            x1 = Math.min(ei.getPosition(), x1);
          }
          currentItems.add(ei.getItem());
          balance++;
        } else {
          balance--;
          // x2 is not reset between clusters, so a later cluster keeps the largest end seen so far
          // even if it reaches less far.
          x2 = Math.max(ei.getPosition(), x2);
          if(balance == 0) {
            if(currentItems.size() > 1) {
              // The y range of the cluster is widened by 10 on both sides before the border on the
              // far side is built.
              assignTracks(currentItems, lowerLine, computeLineForGroup(endIndex, sweepLine, currentItems, x1 -10, x2 + 10));
            }
            currentItems.clear();
          }
        }
      }
      items.clear();
    } else {
      // no overlap or single edge
      if(items.size() > 0) {
        SegmentItem item = (SegmentItem)items.get(0);
        setSegmentRange(lowerLine, item);
      }
      items.clear();
    }
  }

  private void setSegmentRange(BorderLine lowerLine, SegmentItem item) {
    LineSegment s = item.getSegment();
    double y1 = s.getFirstEndPoint().getY();
    double y2 = s.getSecondEndPoint().getY();
    lowerLine.setValue(Math.min(y1, y2), Math.max(y1, y2), s.getFirstEndPoint().getX());
  }

  /**
   * Same clustering of y ranges as flushGroup, but each cluster of two or more segments only votes
   * on the pairwise order of its segments in the constraint matrix.
   */
  private void processGroup(List<Object> items, byte[][] constraints) {
    // overlap problem

    // system endpoints
    ArrayList<Object> borderItems = new ArrayList<>(items.size() * 2);
    for(Iterator<Object> it = items.iterator(); it.hasNext(); ) {
      SegmentItem item = (SegmentItem)it.next();
      if(item.isLocked()) {
        // item does not affect the border
        continue;
      }

      LineSegment s = item.getSegment();
      double y1 = s.getFirstEndPoint().getY();
      double y2 = s.getSecondEndPoint().getY();
      if(y1 <= y2) {
        borderItems.add(new SegmentEndItem(SweepItem.KIND_START, y1, item));
        borderItems.add(new SegmentEndItem(SweepItem.KIND_END, y2, item));
      } else {
        borderItems.add(new SegmentEndItem(SweepItem.KIND_START, y2, item));
        borderItems.add(new SegmentEndItem(SweepItem.KIND_END, y1, item));
      }
    }
    // sort endpoints
    Comparators.sort(borderItems, null);
    // sweep endpoints
    int balance = 0;
    double x1 = 0;
    double x2 = 0;
    List<Object> currentItems = new ArrayList<>();
    for(Iterator<Object> it = borderItems.iterator(); it.hasNext(); ) {
      SegmentEndItem ei = (SegmentEndItem)it.next();
      if(ei.getKind() == SweepItem.KIND_START) {
        if(balance == 0) {
          x1 = ei.getPosition();
        } else {
          x1 = Math.min(ei.getPosition(), x1);
        }
        currentItems.add(ei.getItem());
        balance++;
      } else {
        balance--;
        x2 = Math.max(ei.getPosition(), x2);
        if(balance == 0) {
          if(currentItems.size() > 1) {
            addPairConstraints(currentItems, constraints);
          }
          currentItems.clear();
        }
      }

    }
  }

  /**
   * Computes the border that the segments of a group must not cross, taken from the node sides
   * that follow the group in the sweep line within the range <code>[y1, y2]</code>.
   */
  private BorderLine computeLineForGroup(int firstLeftItemIndex, List<Object> sweepLine, List<Object> items, double y1, double y2) {
    // compute limit from the nodes at the first and last segments
    double minXOffset = -Double.MAX_VALUE;
    // A first or last segment of an edge forces the scan to go past the right side of the node it
    // is attached to, plus 1.
    for(Iterator<Object> it = items.iterator(); it.hasNext(); ) {
      SegmentItem item = (SegmentItem)it.next();
      Edge edge = item.getEdge();
      if(item.isFirst()) {
        INodeLayout sourceBox = ((LayoutGraph)edge.getGraph()).getNodeLayout(edge.source());
        minXOffset = Math.max(minXOffset, sourceBox.getX() + sourceBox.getWidth() + 1);
      }
      if(item.isLast()) {
        INodeLayout targetBox = ((LayoutGraph)edge.getGraph()).getNodeLayout(edge.target());
        minXOffset = Math.max(minXOffset, targetBox.getX() + targetBox.getWidth() + 1);
      }
    }

    BorderLine requiredLine = new BorderLine(Double.MAX_VALUE);
    // firstLeftItemIndex is at least 1 here: a group is always opened by an earlier segment item,
    // so index - 1 points at a real item.
    double xLimit = ((SweepItem)sweepLine.get(firstLeftItemIndex - 1)).getPosition() + getPreferredDistance() * (items.size() + 1);
    // gather node sides
    double positionUsed = xLimit;
    for(int index = firstLeftItemIndex; index < sweepLine.size(); index++) {
      SweepItem item = (SweepItem)sweepLine.get(index);
      positionUsed = item.getPosition();
      if(minXOffset > -Double.MAX_VALUE) {
        if(positionUsed > minXOffset) {
          break;
        }
      } else {
        if(positionUsed > xLimit) {
          break;
        }
      }
      byte kind = item.getKind();
      if(kind == SweepItem.KIND_EAST) {
        LineSegment s = ((NodeSideItem)item).getSide();
        double s1 = s.getFirstEndPoint().getY() - SEGMENT_MARGIN;
        double s2 = s.getSecondEndPoint().getY() + SEGMENT_MARGIN;
        // Only node sides whose widened y range overlaps [y1, y2] count, and only for the
        // overlapping part.
        if(s2 > y1 && s1 < y2) {
          requiredLine.setMinValue(Math.max(s1, y1), Math.min(s2, y2), item.getPosition());
        }
      } else if(kind == SweepItem.KIND_WEST) {
        LineSegment s = ((NodeSideItem)item).getSide();
        double s1 = s.getFirstEndPoint().getY();
        double s2 = s.getSecondEndPoint().getY();
        if(s2 > y1 && s1 < y2) {
          requiredLine.setMinValue(Math.max(y1, s1), Math.min(s2, y2), item.getPosition());
        }
      }
    }
    // Closes the border 20 beyond both ends of the range at the last x scanned, so the border is
    // never unbounded.
    requiredLine.setMinValue(y1 - 20, y2 + 20, positionUsed);
    return requiredLine;
  }

  /**
   * Places the segments of one cluster between the upper border of what is already placed and the
   * lower border from computeLineForGroup. When nothing fits, the preferred distance and then the
   * grid spacing are lowered step by step.
   */
  private void assignTracks(List<Object> items, BorderLine upperEdges, BorderLine lowerEdges) {
    // NaN is used as the fallback: segments without an assigned value return NaN and are left
    // where they are.
    double infinity = Double.NaN;

    double curGridSpacing;
    int maxiter = 0;
    int gridLoops = 0;
    TrackAssigner ta = new TrackAssigner();
    ta.setNanFallback(infinity);
    ta.setOrdering(segmentComparator);
    if(gridRouting) {
      ta.setGridStep(gridSpacing);
      ta.setGridOrigin(secondPass ? gridOriginX : gridOriginY);
    }
    curGridSpacing = gridSpacing;
    do {
      double curPrefSpacing = getPreferredDistance();

      do {
        ta.reset();
        for(Iterator<Object> it = items.iterator(); it.hasNext(); ) {
          SegmentItem item = (SegmentItem)it.next();
          LineSegment segment = item.getSegment();
          ta.addItemWithFlag(item, 0.0D, curPrefSpacing,
                  segment.getFirstEndPoint().getY(), item.leansBackward(),
                  segment.getSecondEndPoint().getY(), item.leansForward(), item.isBent());
        }
        ta.setUpperBorder(upperEdges);
        ta.setLowerBorder(lowerEdges);
        ta.solveBoth();
        // decrease preferred distance

        curPrefSpacing -= ta.getBestValue() / (items.size() + 1);

        ++maxiter;
      }
      while(flexiblePreferredDistance && ta.getBestValue() > EPSILON && curPrefSpacing > 0.1 && maxiter <= 20);

      // decrement grid spacing, if enabled and necessary
      curGridSpacing /= 2.0;
      ta.setGridStep(curGridSpacing);
    }
    while(gridRouting && flexibleGridSpacing && ta.getBestValue() > 0.0 && curGridSpacing >= 1.0 && gridLoops <= 20);

    // If an overlap is left, no segment of the cluster is moved.
    if(ta.getBestValue() > EPSILON) {
      // give up
      return;
    }

    // store values
    for(Iterator<Object> it = items.iterator(); it.hasNext(); ) {
      SegmentItem item = (SegmentItem)it.next();
      double value = ta.getValueFor(item);
      // update edge
      Edge edge = item.getEdge();
      if(item.isLocked()
              || Double.isNaN(value)) {
        continue;
      }

      YList path = ((LayoutGraph)edge.getGraph()).getPathList(edge);
      int index = item.getSegmentIndex();
      ListCell current = path.getCell(index);
      YPoint p1 = (YPoint)current.getInfo();
      ListCell next = path.getCell(index + 1);
      YPoint p2 = (YPoint)next.getInfo();
      YPoint np1 = new YPoint(value, p1.y);
      YPoint np2 = new YPoint(value, p2.y);
      double s1 = Math.min(np1.y, np2.y);
      double s2 = Math.max(np1.y, np2.y);
      // Only segments longer than 2 * SEGMENT_MARGIN are shortened by 1 at each end before they
      // are added to the upper border. This lets segments that touch at their ends share an x.
      // Example: a segment from y = 0 to y = 10 blocks only 1 to 9.
      if(s1 + SEGMENT_MARGIN < s2 - SEGMENT_MARGIN) {
        s1 += 1;
        s2 -= 1;
      }
      // Later clusters in the same sweep must stay to the right of this placed segment.
      upperEdges.setMaxValue(s1, s2, value);
      current.setInfo(np1);
      next.setInfo(np2);
      layoutGraph.setPath(edge, path);
    }
    ta.reset();
  }

  /**
   * Orders every pair of segments from different edges in a cluster with the comparator used by
   * the track assigner, and adds two mirrored votes: one for the ends as they run and the opposite
   * vote for both edges reversed.
   */
  private void addPairConstraints(List<Object> items, byte[][] constraints) {
    TrackAssigner trackAssigner = new TrackAssigner();
    TrackAssigner.Breakpoint[] breakpoints = new TrackAssigner.Breakpoint[items.size()];
    int index = 0;
    for(Iterator<Object> it = items.iterator(); it.hasNext(); ) {
      SegmentItem item = (SegmentItem)it.next();
      LineSegment segment = item.getSegment();
      breakpoints[index] = trackAssigner.addBreakpoint(item, 0.0D, 10.0D,
              segment.getFirstEndPoint().getY(), item.leansBackward(),
              segment.getSecondEndPoint().getY(), item.leansForward());
      index++;
    }

    TrackAssigner.BreakpointComparator breakpointComparator = new TrackAssigner.BreakpointComparator(null);
    int numberOfEdges = layoutGraph.edgeCount();
    for(int i = 0; i < breakpoints.length; i++) {
      TrackAssigner.Breakpoint a = breakpoints[i];
      for(int j = i + 1; j < breakpoints.length; j++) {
        TrackAssigner.Breakpoint b = breakpoints[j];
        int aEdgeIndex = ((SegmentItem)a.getKey()).edge.index();
        int bEdgeIndex = ((SegmentItem)b.getKey()).edge.index();
        if(aEdgeIndex == bEdgeIndex) {
          // same edge, skip
          continue;
        }

        int cmp = breakpointComparator.compare(a, b);
        boolean aBackward = ((SegmentItem)a.getKey()).getSegment().getFirstEndPoint().getY() >=
                ((SegmentItem)a.getKey()).getSegment().getSecondEndPoint().getY();
        boolean bBackward = ((SegmentItem)b.getKey()).getSegment().getFirstEndPoint().getY() >=
                ((SegmentItem)b.getKey()).getSegment().getSecondEndPoint().getY();
        if(a.getType() == TrackAssigner.Breakpoint.TYPE_NONE &&
                b.getType() == TrackAssigner.Breakpoint.TYPE_NONE) {
          cmp = -cmp;
        }

        addConstraint(aEdgeIndex, bEdgeIndex, aBackward, bBackward, numberOfEdges, cmp, constraints);
        aBackward = !aBackward;
        bBackward = !bBackward;
        addConstraint(aEdgeIndex, bEdgeIndex, aBackward, bBackward, numberOfEdges, -cmp, constraints);
      }
    }
  }

  /**
   * Adds a vote of <code>i</code>'s sign for the relative order of two segment ends to the constraint matrix.
   */
  private void addConstraint(int aEdgeIndex, int bEdgeIndex, boolean aBackward, boolean bBackward, int numberOfEdges, int i, byte[][] constraints) {
    int a = aEdgeIndex;
    int b = bEdgeIndex;
    if(!aBackward) {
      a += numberOfEdges;
    }
    if(!bBackward) {
      b += numberOfEdges;
    }
    if(a < b) {
      int swap = b;
      b = a;
      a = swap;
      i = -i;

    }
    if(i != 0) {
      byte ov = constraints[a][b];
      if(i > 0) {
        if(ov < 127) {
          constraints[a][b] = (byte)(ov + 1);
        }
      } else {
        if(ov > -128) {
          constraints[a][b] = (byte)(ov - 1);
        }
      }
    }
  }

  private List<Object> createEndpointItems(LayoutGraph graph) {
    List<Object> itemList = new ArrayList<>(graph.nodeCount() * 2);
    for(INodeCursor nc = graph.getNodeCursor(); nc.ok(); nc.next()) {
      Node n = nc.node();
      itemList.add(new NodeSideItem(n, NodeSideItem.EAST_SIDE));
      itemList.add(new NodeSideItem(n, NodeSideItem.WEST_SIDE));
    }
    return itemList;
  }

  /**
   * Collects the vertical segments of all edges; horizontal and zero-length segments are skipped.
   * A segment is locked when its edge is not affected, when end locking is on and it is a first or
   * last segment, or when its end touches a node with a strong port constraint or a fixed port
   * candidate at that point.
   */
  private List<Object> createSegmentItems(LayoutGraph graph) {
    IDataProvider affectedEdges = getAffectedEdges(graph);
    List<Object> resultList = new ArrayList<>();
    IDataProvider sourceConstraints = graph.getDataProvider(
            PortConstraintKeys.SOURCE_PORT_CONSTRAINT_DPKEY);
    IDataProvider targetConstraints = graph.getDataProvider(
            PortConstraintKeys.TARGET_PORT_CONSTRAINT_DPKEY);
    IDataProvider sourceCandidates = graph.getDataProvider(
            PortCandidate.SOURCE_PORT_CANDIDATE_COLLECTION_DPKEY);
    IDataProvider targetCandidates = graph.getDataProvider(
            PortCandidate.TARGET_PORT_CANDIDATE_COLLECTION_DPKEY);
    boolean locked;
    for(INodeCursor nc = graph.getNodeCursor(); nc.ok(); nc.next()) {
      Node n = nc.node();
      for(IEdgeCursor ec = n.getOutEdgeCursor((Edge)null); ec.ok(); ec.next()) {
        Edge edge = ec.edge();
        int segIndex = 0;
        // segCount is the index of the last segment (point count minus 2), so a path of one
        // segment is both first and last, which the nested check at segIndex == 0 handles.
        int segCount = graph.getPath(edge).length() - 2;
        for(ILineSegmentCursor segCursor = graph.getPath(edge).lineSegments(); segCursor.ok();
            segCursor.next(), segIndex++) {
          locked = false;
          LineSegment s = segCursor.lineSegment();
          if(!affectedEdges.getBool(edge)) {
            locked = true;
          } else if(firstAndLastSegmentLocking
                  && (segIndex == 0 || segIndex + 1 == segCursor.size())) {
            locked = true;
          } else if(segIndex == 0) {
            if(hasSideConstraint(edge, sourceConstraints)) {
              locked = true;
            } else if(hasCandidateAt(graph, edge, sourceCandidates, true)) {
              locked = true;
            }
            if(!locked && segIndex == segCount) {
              if(hasSideConstraint(edge, targetConstraints)) {
                locked = true;
              } else if(hasCandidateAt(graph, edge, targetCandidates, false)) {
                locked = true;
              }
            }
          } else if(segIndex == segCount) {
            if(hasSideConstraint(edge, targetConstraints)) {
              locked = true;
            } else if(hasCandidateAt(graph, edge, targetCandidates, false)) {
              locked = true;
            }
          }

          if(Math.abs(s.getFirstEndPoint().getX() - s.getSecondEndPoint().getX()) < EPSILON
                  && Math.abs(s.getFirstEndPoint().getY() - s.getSecondEndPoint().getY()) >= EPSILON) {

            resultList.add(new SegmentItem(SweepItem.KIND_SEGMENT, s, edge, locked, segIndex, segIndex == 0, segIndex == segCount));
          }
        }
      }
    }
    return resultList;
  }

  /**
   * True if any fixed candidate, shifted for the current orientation, lies within EPSILON of the
   * actual end point of the path.
   */
  private boolean hasCandidateAt(LayoutGraph graph, Edge edge, IDataProvider candidates, boolean atSource) {
    if(candidates != null) {
      Iterable collectionImpl = (Iterable)candidates.get(edge);
      if(collectionImpl == null) {
        return false;
      }
      Iterator it = collectionImpl.iterator();
      while(it.hasNext()) {
        PortCandidate pc = (PortCandidate)it.next();
        if(pc.isFixed()) {
          INodeLayout nl = atSource ? graph.getNodeLayout(edge.source()) : graph.getNodeLayout(edge.target());
          YPoint location = atSource ? graph.getPath(edge).getFirst() : graph.getPath(edge).getLast();
          double cx = nl.getX() + (0.5 * nl.getWidth()) + pc.getXOffsetForLayoutOrientation(LayoutOrientation.fromOrdinal(layoutOrientation));
          double cy = nl.getY() + (0.5 * nl.getHeight()) + pc.getYOffsetForLayoutOrientation(LayoutOrientation.fromOrdinal(layoutOrientation));
          if(Math.abs(cx - location.getX()) < EPSILON && Math.abs(cy - location.getY()) < EPSILON) {
            return true;
          }
        }

      }
    }
    return false;
  }

  private boolean hasSideConstraint(Edge edge, IDataProvider constraints) {
    if(constraints != null) {
      PortConstraint pc = (PortConstraint)constraints.get(edge);
      if(pc != null && pc.isStrong()) {
        return true;
      }
    }
    return false;
  }

  /**
   * Each cycle edge is removed together with the mirrored edge between the partner nodes, so both
   * ends of every edge keep the same constraints.
   */
  private static void breakCycles(Graph graph, Node[] sOpposite, int numberOfNodesPerSequence) {
    // removes the cycle edges together with their counterparts between the partner nodes
    if (!GraphChecker.isAcyclic(graph)) {
      IEdgeMap isFeedback = graph.createEdgeMap();
      Cycles.findCycleEdges(graph, isFeedback, (IDataProvider)null);

      Edge remove;
      int m;
      for (IEdgeCursor ec = graph.getEdgeCursor(); ec.ok(); ec.next()) {
        Edge e = ec.edge();
        // The contains check skips an edge that was already removed as the mirror of an earlier
        // one.
        if (graph.contains(e) && isFeedback.getBool(e)) {
          graph.removeEdge(e);
          int i = e.source().index();
          int j = e.target().index();
          int k = i >= numberOfNodesPerSequence ? i - numberOfNodesPerSequence : i + numberOfNodesPerSequence;
          m = j >= numberOfNodesPerSequence ? j - numberOfNodesPerSequence : j + numberOfNodesPerSequence;
          remove = sOpposite[k].getEdgeFrom(sOpposite[m]);
          if (graph.contains(remove)) {
            graph.removeEdge(remove);
          }
        }
      }

      graph.disposeEdgeMap(isFeedback);
    }
  }

  private static final double EPSILON = 1.0E-3D; // tolerance for coordinate comparisons
  private AbortHandler abortHandler; // object to check the cancel status
  private static final double GROUP_GAP = 5.0D; // segments closer than this distance to each other belong to the same group
  private static final double SEGMENT_MARGIN = 2.0D; // margin added around node sides
  private static final int CHECK_INTERVAL = 100; // number of items processed before a cancel check occurs

  private LayoutGraph layoutGraph;
  /**
   * Whether the first and last segments of the edge may be moved or not.
   */
  private boolean firstAndLastSegmentLocking;

  private Comparator<Object> segmentComparator; // comparator to order edge segments
  private int[] primaryOrder; // primary order for quick access during sorting phase
  private int[] secondaryOrder; // secondary order for quick access during sorting phase
  private double preferredDistance = 10.0D; //preferred distance
  private Object affectedEdgesDpKey; // edges to consider

  private boolean gridRouting;
  private double gridSpacing = 10.0D;
  private double gridOriginX = 0;
  private double gridOriginY = 0;
  private boolean secondPass;

  private boolean flexibleGridSpacing;// whether grid spacing may be decreased to find a solution

  private boolean flexiblePreferredDistance;// whether the preferred distance may be decreased to find a solution

  private byte layoutOrientation;

  /**
   * Returns the currently set data provider key for finding edges to be considered.
   * @return The data provider key for edges.
   */
  @Nonnull
  public Object getAffectedEdgesDpKey() {
    return affectedEdgesDpKey;
  }

  /**
   * Sets the specified data provider key to mark edges to be considered for segment distribution.
   * @param dpKey the IDataProvider key to set
   */
  public void setAffectedEdgesDpKey(@Nonnull Object dpKey) {
    // The check is on the current key, not on the argument, so a null dpKey is accepted here.
    if(this.affectedEdgesDpKey == null) {
      throw new IllegalArgumentException("The given data provider key is null.");
    }
    this.affectedEdgesDpKey = dpKey;
  }

  /**
   * Returns the flexiblePreferredDistance.
   * @return the flexiblePreferredDistance.
   */
  public boolean isFlexiblePreferredDistance() {
    return flexiblePreferredDistance;
  }

  /**
   * Sets the flexiblePreferredDistance.
   * @param flexiblePreferredDistance The flexiblePreferredDistance to set.
   */
  public void setFlexiblePreferredDistance(boolean flexiblePreferredDistance) {
    this.flexiblePreferredDistance = flexiblePreferredDistance;
  }

  /**
   * Returns the flexibleGridSpacing.
   * @return the flexibleGridSpacing.
   */
  public boolean isFlexibleGridSpacing() {
    return flexibleGridSpacing;
  }

  /**
   * Sets the flexibleGridSpacing.
   * @param flexibleGridSpacing The flexibleGridSpacing to set.
   */
  public void setFlexibleGridSpacing(boolean flexibleGridSpacing) {
    this.flexibleGridSpacing = flexibleGridSpacing;
  }

  /**
   * Returns the gridRouting.
   * @return the gridRouting.
   */
  public boolean isGridRouting() {
    return gridRouting;
  }

  /**
   * Sets the gridRouting.
   * @param gridRouting The gridRouting to set.
   */
  public void setGridRouting(boolean gridRouting) {
    this.gridRouting = gridRouting;
  }

  /**
   * Returns the gridSpacing.
   * @return the gridSpacing.
   */
  public double getGridSpacing() {
    return gridSpacing;
  }

  /**
   * Sets the gridSpacing.
   * @param gridSpacing The gridSpacing to set.
   */
  public void setGridSpacing(double gridSpacing) {
    if(gridSpacing < 0) {
      throw new IllegalArgumentException("Negative grid spacing: " + gridSpacing);
    }
    this.gridSpacing = gridSpacing;
  }

  public void setGridOrigin(double x, double y) {
    gridOriginX = x;
    gridOriginY = y;
  }

  public double getGridOriginX() {
    return gridOriginX;
  }

  public double getGridOriginY() {
    return gridOriginY;
  }

  public boolean isFirstAndLastSegmentLockingEnabled() {
    return firstAndLastSegmentLocking;
  }

  public void setFirstAndLastSegmentLockingEnabled(boolean firstAndLastSegmentLocking) {
    this.firstAndLastSegmentLocking = firstAndLastSegmentLocking;
  }

  /**
   * Returns the preferred distance between segments.
   * @return the preferred distance.
   */
  public double getPreferredDistance() {
    return preferredDistance;
  }

  /**
   * Sets the preferred distance between segments.
   * @param distance The preferred distance to set.
   */
  public void setPreferredDistance(double distance) {
    if(distance < 0) {
      throw new IllegalArgumentException("Negative minimum distance: " + distance);
    }
    this.preferredDistance = distance;
  }


  /**
   * Assigns positions to overlapping segments between a lower and an upper border.
   */
  static class TrackAssigner {

    private double initialSpacing = 10;
    private double defaultGap = 10.0;
    private boolean snapEnabled = true;
    private double minSpacing = 1.0;
    private double snapTolerance = 0.5;

    private double minimumValue = -Double.MAX_VALUE;
    private double baseValue = 0;
    /**
     * Used as a marker value for unbounded offsets.
     */
    private double bigValue = Double.MAX_VALUE;

    /**
     * The breakpoints indexed by their keys.
     */
    private Map<Object, Object> breakpointsByKey;

    /**
     * The lists of breakpoints indexed by their list keys.
     */
    private Map<Object, Object> listByKey;

    /**
     * All lists of breakpoints.
     */
    private List<Object> lists;

    /**
     * Maps each item added to a list to that list.
     */
    private Map<Object, Object> itemToKey;

    /**
     * Contains all items that have been registered with this assigner.
     */
    private Set<Object> registeredItems;

    private BorderLine lowerBorder;

    private BorderLine upperBorder;

    /**
     * Returned by <code>getValueFor(Object)</code> instead of <code>Double.NaN</code>.
     */
    private double nanFallback;
    private double minBreak;
    private double maxBreak;
    /**
     * Breakpoints of type <code>TYPE_NONE</code>.
     */
    private List<Object> typeThreeList;
    private List<Object> otherList;

    private double bestValue;

    private double gridStep;
    private double gridOrigin;

    private static final boolean VERIFY = false;

    private Comparator<Object> breakpointOrder;

    private YList lowerList;
    private YList upperList;

    TrackAssigner() {
      listByKey = new HashMap<>();
      lists = new ArrayList<>();
      itemToKey = new HashMap<>();
      registeredItems = new HashSet<>();
      breakpointsByKey = new HashMap<>(11);
      typeThreeList = new ArrayList<>(62);
      otherList = new ArrayList<>(62);
    }

    public double getGridStep() {
      return gridStep;
    }

    public void setGridStep(double gridStep) {
      this.gridStep = gridStep;
    }

    public double getGridOrigin() {
      return gridOrigin;
    }

    public void setGridOrigin(double gridOrigin) {
      this.gridOrigin = gridOrigin;
    }

    /**
     * Returns the order metric used.
     *
     * @return the order metric used.
     */
    public Comparator<Object> getOrdering() {
      return ordering;
    }

    /**
     * Set the order metric for this assigner.
     *
     * @param ordering
     */
    public void setOrdering(Comparator<Object> ordering) {
      this.ordering = ordering;
    }

    /**
     * This is the comparator to be used as the order metric.
     */
    private Comparator<Object> ordering;

    void setMinimumValue(double minimumValue) {
      this.minimumValue = minimumValue;
    }

    /**
     * Reset the state of the <code>TrackAssigner</code> to prepare for adding new breakpoints.
     */
    public void reset() {
      this.bestValue = 0;
      registeredItems.clear();
      itemToKey.clear();
      lists.clear();
      listByKey.clear();
      breakpointsByKey.clear();
      typeThreeList.clear();
      otherList.clear();
      baseValue = 0;
      lastPosition = -1;
    }

    /**
     * Returns the fallback value that is returned when no value for a breakpoint has
     * been computed.
     *
     * @return The fallback value to use if the computed value is <code>NaN</code>
     */
    public double getNanFallback() {
      return nanFallback;
    }

    /**
     * Sets the return value for <code>Double.NaN</code> values to fallback.
     *
     * @param fallback
     */
    public void setNanFallback(double fallback) {
      this.nanFallback = fallback;
    }

    /**
     * Returns the base value.
     *
     * @return The base value.
     */
    public double getBaseValue() {
      return baseValue;
    }

    /**
     * Sets the base value, used as margin of the border markers.
     *
     * @param v The base value to set.
     */
    public void setBaseValue(double v) {
      baseValue = v;
    }

    /**
     * Returns the lowerBorder.
     *
     * @return The lowerBorder.
     */
    public BorderLine getLowerBorder() {
      return lowerBorder;
    }

    /**
     * Sets the lowerBorder.
     *
     * @param lowerBorder The lowerBorder to set.
     */
    public void setLowerBorder(BorderLine lowerBorder) {
      this.lowerBorder = lowerBorder;
    }

    /**
     * Returns the upperBorder.
     *
     * @return The upperBorder.
     */
    public BorderLine getUpperBorder() {
      return upperBorder;
    }

    /**
     * Sets the upperBorder.
     *
     * @param upperBorder The upperBorder to set.
     */
    public void setUpperBorder(BorderLine upperBorder) {
      this.upperBorder = upperBorder;
    }

    /**
     * Adds an item with the given range using the default margin.
     */
    public void addItem(Object item, double bottom, boolean initialFlag, double top, boolean bottomFlag) {
      addBreakpoint(item, 0.0D, this.initialSpacing, bottom, initialFlag, top, bottomFlag);
    }

    /**
     * Adds an item with the given range and sets the flag of its breakpoint.
     */
    public Breakpoint addItemWithFlag(Object item, double width, double margin, double bottom, boolean initialFlag, double top, boolean bottomFlag, boolean flag) {
      Breakpoint b = addBreakpoint(item, width, margin, bottom, initialFlag, top, bottomFlag);
      b.setFlag(flag);
      return b;
    }

    /**
     * Creates and registers the breakpoint for the given item.
     *
     * @param item                   The item that will have the received breakpoint.
     * @param width                  The base width required by this item.
     * @param margin                 The extra independent distance added.
     * @param bottom                 The bottom y bound.
     * @param initialValue           Whether the bottom bound is accepted.
     * @param top                    The top y bound.
     * @param bottomFlag             Whether the top bound is accepted.
     */
    public Breakpoint addBreakpoint(Object item, double width, double margin, double bottom, boolean initialValue, double top, boolean bottomFlag) {

      // Create breakpoint and put into lookup table

      Breakpoint currentBreakpoint;
      // Low and high are ordered here, and their accept flags are swapped along with them.
      if(bottom > top) {
        currentBreakpoint = Breakpoint.createBreakpoint(item, width, margin, top, bottomFlag, bottom, initialValue);
      } else {
        currentBreakpoint = Breakpoint.createBreakpoint(item, width, margin, bottom, initialValue, top, bottomFlag);
      }
      breakpointsByKey.put(item, currentBreakpoint);
      if(currentBreakpoint.type == Breakpoint.TYPE_NONE) {
        typeThreeList.add(currentBreakpoint);
      } else {
        otherList.add(currentBreakpoint);
      }
      registeredItems.add(item);
      return currentBreakpoint;
    }

    public Breakpoint addToList(Object item, Object onList, double initialValue, boolean initialFlag, double bottom, boolean bottomFlag) {
      return addToListWithRange(item, onList, 0.0D, this.initialSpacing, initialValue, initialFlag, bottom, bottomFlag);
    }

    public Breakpoint addToListWithRange(Object item, Object onList,
                                         double width, double margin,
                                         double initialValue, boolean initialFlag,
                                         double bottom, boolean bottomFlag) {
      YList l = (YList)listByKey.get(onList);
      if(l == null) {
        l = new YList();
        listByKey.put(onList, l);
        lists.add(l);
      }
      Breakpoint currentBreakpoint = Breakpoint.createBreakpoint(item, width, margin, initialValue, initialFlag, bottom, bottomFlag);
      l.add(currentBreakpoint);
      itemToKey.put(item, l);
      return currentBreakpoint;
    }


    /**
     * Returns the iterator (instance of <code>Iterator</code>) of all
     * registered items.
     *
     * @return An iterator of all items registered with this assigner interface.
     */
    public Iterator registeredIterator() {
      return registeredItems.iterator();
    }

    /**
     * Checks if <code>item</code> has been registered with this assigner.
     *
     * @param item The item to test.
     * @return Whether the specified item has been registered.
     */
    public boolean isRegistered(Object item) {
      return registeredItems.contains(item);
    }

    /**
     * Checks if a breakpoint has been created for the list of <code>item</code>.
     *
     * @param item The item for which to perform the test.
     * @return Whether there is a breakpoint for the specified item.
     */
    public boolean hasBreakpointFor(Object item) {
      item = listByKey.get(item);
      return item != null && breakpointsByKey.containsKey(item);
    }

    /**
     * Builds the data structures used internally for the pair assignment.
     */
    public void build() {
      // create the breakpoints for the lists
      if(listByKey.size() > 0) {
        buildListBreakpoints();
      }

      // determine boundaries of assignment problem.
      typeThreeArray = new Breakpoint[typeThreeList.size()];
      otherArray = new Breakpoint[otherList.size()];
      minBreak = Double.MAX_VALUE;
      maxBreak = -Double.MAX_VALUE;

      for(int i = typeThreeList.size() - 1; i >= 0; i--) {
        Breakpoint b = (Breakpoint)typeThreeList.get(i);
        maxBreak = Math.max(maxBreak, b.high);
        minBreak = Math.min(minBreak, b.low);
        typeThreeArray[i] = b;
      }

      for(int i = otherList.size() - 1; i >= 0; i--) {
        Breakpoint b = (Breakpoint)otherList.get(i);
        maxBreak = Math.max(maxBreak, b.high);
        minBreak = Math.min(minBreak, b.low);
        otherArray[i] = b;
      }

      breakpointOrder = new BreakpointComparator(ordering);
      Comparators.sort(typeThreeArray, breakpointOrder);
      Comparators.sort(otherArray, breakpointOrder);
      buildBorders();
    }

    private void verifyOrder(Object[] array, Comparator<Object> order) {
      for(int i = 0; i < array.length; i++) {
        Object current = array[i];
        for(int j = i; j < array.length; j++) {
          int value = order.compare(current, array[j]);
          if(value > 0) {
            throw new RuntimeException("WooHaa!");
          }
        }
      }
    }


    /**
     * Builds the marker lists of the lower and the upper border.
     */
    private void buildBorders() {
      // Builds the two border lists from the BorderLines. Both lists are padded with markers at
      // minBreak and maxBreak, so every breakpoint range falls inside a marker. Lower offsets are
      // negated, which lets both lists grow in the same direction.
      lowerList = new YList();
      if(lowerBorder != null) {
        BorderLine.Segment currentSegment = lowerBorder.firstSegment();
        if(lowerBorder.getMin(currentSegment) > minBreak) {
          lowerList.addFirst(new Marker(minBreak, -bigValue, 0, baseValue, false));
        }
        currentSegment = lowerBorder.firstSegment();
        while(currentSegment != null) {
          double value = lowerBorder.getValue(currentSegment);
          double lPoint = lowerBorder.getMin(currentSegment);

          // segments without a value get the big value
          double offset;
          if(value == Double.MAX_VALUE) {
            offset = -bigValue;
          } else {
            offset = -value;
          }
          lowerList.addLast(new Marker(lPoint, offset, 0, baseValue, false));
          currentSegment = lowerBorder.next(currentSegment);
        }
        currentSegment = lowerBorder.lastSegment();
        if(lowerBorder.getMin(currentSegment) < maxBreak) {
          lowerList.addLast(new Marker(maxBreak, -bigValue, 0, baseValue, false));
        }
      } else {
        lowerList.addFirst(new Marker(minBreak, -bigValue, 0, baseValue, false));
        lowerList.addLast(new Marker(maxBreak, -bigValue, 0, baseValue, false));
      }
      upperList = new YList();
      if(upperBorder != null) {
        BorderLine.Segment currentSegment = upperBorder.firstSegment();
        if(upperBorder.getMin(currentSegment) > minBreak) {
          upperList.addFirst(new Marker(minBreak, minimumValue, 0, baseValue, false));
        }
        currentSegment = upperBorder.firstSegment();
        while(currentSegment != null) {
          double value = upperBorder.getValue(currentSegment);
          double lPoint = upperBorder.getMin(currentSegment);
          double offset;
          if(value == -Double.MAX_VALUE) {
            offset = minimumValue;
          } else {
            offset = value;
          }
          upperList.addLast(new Marker(lPoint, offset, 0, baseValue, false));
          currentSegment = upperBorder.next(currentSegment);
        }
        currentSegment = upperBorder.lastSegment();
        if(upperBorder.getMin(currentSegment) < maxBreak) {
          upperList.addLast(new Marker(maxBreak, minimumValue, 0, baseValue, true));
        }
      } else {
        upperList.addFirst(new Marker(minBreak, minimumValue, 0, baseValue, true));
        upperList.addLast(new Marker(maxBreak, minimumValue, 0, baseValue, true));
      }
    }


    /**
     * Walks both marker lists in position order and returns the negated largest shortfall between
     * the required margin and the free space between the opposite markers.
     */
    private double computeOverlap(YList l1, YList l2) {
      ListCell c1 = l1.firstCell(), c2 = l2.firstCell();
      double maxsize = -Double.MAX_VALUE;

      while((c1 != null) && (c2 != null)) {
        Marker s = (Marker)c1.getInfo(), t = (Marker)c2.getInfo();
        double size = -(t.offset + t.width) - (s.offset + s.width);
        maxsize = Math.max(maxsize, Math.max(s.margin, t.margin) - size);
        if((c1.succ() != null) && (c2.succ() != null)) {
          if(((Marker)c1.succ().getInfo()).position < ((Marker)c2.succ().getInfo()).position) {
            c1 = c1.succ();
          } else {
            c2 = c2.succ();
          }
        } else if(c2.succ() != null) {
          c2 = c2.succ();
        } else if(c1.succ() != null) {
          c1 = c1.succ();
        } else {
          break;
        }
      }
      return -maxsize;
    }

    /**
     * Computes the maximum overlap between the two marker lists.
     *
     * @param l1 upper list
     * @param l2 lower list
     * @return the maximum overlap, at least the best value found so far.
     */
    public double maxOverlap(YList l1, YList l2) {
      // maxSize equals -Double.MAX_VALUE only when both lists were empty; it is treated as zero
      // overlap.
      double maxSize = Math.max(bestValue, -computeOverlap(l1, l2));

      // avoid err value
      if(maxSize == -Double.MAX_VALUE) {
        maxSize = 0;
      }
      return maxSize;
    }

    /**
     * Assigns the breakpoints to the borders. If neither side is fixed, the breakpoints of type
     * <code>TYPE_NONE</code> are mirrored into the lower list, otherwise the other breakpoints of the
     * matching type are added to the upper list.
     *
     * @param left  specifies whether edges attached to the left are fixed.
     * @param right specifies whether edges attached to the right are fixed.
     */
    public void assignSides(boolean left, boolean right) {

      int type;
      if(!left && !right) {
        for(int i = 0; i < typeThreeArray.length; i++) {
          Breakpoint b = typeThreeArray[i];
          double itemExtent = b.getExtent();
          double itemOffset = b.getOffset();

          // Extent and offset are swapped and negated so the breakpoint can be inserted into the
          // mirrored lower list. The value is then negated back into normal coordinates and the
          // fields are restored.
          b.setOffset(-itemExtent);
          b.setExtent(-itemOffset);
          addToList(lowerList, b, 0.0D, false);
          b.setValue(-b.value);
          b.setExtent(itemExtent);
          b.setOffset(itemOffset);
        }
        return;
      } else {
        type = left ? (right ? Breakpoint.TYPE_BOTH : Breakpoint.TYPE_LOWER) : (right ? Breakpoint.TYPE_UPPER : Breakpoint.TYPE_NONE);
      }
      for(int i = 0; i < otherArray.length; i++) {
        Breakpoint b = otherArray[i];
        if(b.type == type) {
          addToList(upperList, otherArray[i], 0, false);
        }

      }
    }

    /**
     * Mirrors the breakpoints of type <code>TYPE_NONE</code> into the lower list and all others into the upper list.
     */
    public void solveLeft() {
      build();
      // mirror left side
      for(int i = 0; i < typeThreeArray.length; i++) {
        Breakpoint b = typeThreeArray[i];
        double itemExtent = b.getExtent();
        double itemOffset = b.getOffset();
        b.setOffset(-itemExtent);
        b.setExtent(-itemOffset);
        addToList(lowerList, b, 0.0D, false);
        b.setValue(-b.value);
        b.setExtent(itemExtent);
        b.setOffset(itemOffset);
      }

      //assign all others to upper list
      for(int i = 0; i < otherArray.length; i++) {
        Breakpoint b = otherArray[i];
        addToList(upperList, b, 0, false);
      }
      bestValue = Math.max(bestValue, maxOverlap(upperList, lowerList));
    }

    /**
     * Assigns the positions of unflagged breakpoints first and then places the flagged ones.
     */
    public void solveBoth() {
      // Unflagged breakpoints are placed on their own sides first. Flagged ones are tried against
      // copies of the lists from both sides, and their value is set to the midpoint of the two
      // trial positions.
      build();

      // mirror unflagged breakpoints of type TYPE_NONE into the lower list
      for(int i = 0; i < typeThreeArray.length; i++) {
        Breakpoint b = typeThreeArray[i];
        if(b.isFlag()) {
          continue;
        }
        double itemExtent = b.getExtent();
        double itemOffset = b.getOffset();
        b.setOffset(-itemExtent);
        b.setExtent(-itemOffset);
        addToList(lowerList, b, 0.0D, false);
        b.setValue(-b.getValue());
        b.setExtent(itemExtent);
        b.setOffset(itemOffset);
      }

      // unflagged breakpoints of type TYPE_BOTH go to the upper list
      for(int i = 0; i < otherArray.length; i++) {
        Breakpoint b = otherArray[i];
        if((b.getType() == Breakpoint.TYPE_BOTH) && !b.isFlag()) {
          addToList(upperList, b, 0.0D, false);
        }
      }

      YList tmpLeftList = cloneList(lowerList);
      YList tmpRightList = cloneList(upperList);
      for(int i = 0; i < otherArray.length; i++) {
        Breakpoint b = otherArray[i];
        if(b.isFlag()) {
          addToList(tmpRightList, b, 0, false);
        }
      }
      for(int i = typeThreeArray.length - 1; i >= 0; i--) {
        Breakpoint b = typeThreeArray[i];
        if(b.isFlag()) {
          addToList(tmpRightList, b, 0, false);
        }
      }
      bestValue = Math.max(bestValue, maxOverlap(tmpRightList, lowerList));

      // place flagged breakpoints in the middle of both assignments
      for(int i = 0; i < typeThreeArray.length; i++) {
        Breakpoint b = typeThreeArray[i];
        if(!b.isFlag()) {
          continue;
        }
        double itemExtent = b.getExtent();
        double itemOffset = b.getOffset();
        b.setOffset(-itemExtent);
        b.setExtent(-itemOffset);
        double val = b.getValue();
        addToList(tmpLeftList, b, val, true);
        b.setValue(-b.getValue());
        // val is the position on the upper side; the negated lower position is averaged with it.
        // Example: upper 30 and lower 20 give 25.
        b.setValue((b.value + val) * 0.5);
        b.setExtent(itemExtent);
        b.setOffset(itemOffset);
      }

      for(int i = otherArray.length - 1; i >= 0; i--) {
        Breakpoint b = otherArray[i];
        if(!b.isFlag()) {
          continue;
        }
        double itemExtent = b.getExtent();
        double itemOffset = b.getOffset();
        b.setOffset(-itemExtent);
        b.setExtent(-itemOffset);
        double val = b.getValue();
        addToList(tmpLeftList, b, val, true);
        b.setValue(-b.getValue());
        b.setValue((b.getValue() + val) * 0.5);
        b.setExtent(itemExtent);
        b.setOffset(itemOffset);
      }
      // compute size
      bestValue = Math.max(bestValue, maxOverlap(upperList, tmpLeftList));
    }

    /**
     * Clones list by copying cells and marker.
     *
     * @param list The list to clone.
     * @return Returns a copy of <code>list</code> in which the markers have been cloned.
     */
    private YList cloneList(YList list) {
      YList result = new YList(list);
      for(ListCell cell = result.firstCell(); cell != null; cell = cell.succ()) {
        cell.setInfo(((Marker)cell.getInfo()).clone());
      }
      return result;
    }

    /**
     * Returns the value of the upper border at <code>x</code>.
     */
    public double upperValueAt(double x) {
      return upperValueAtLeast(x, 0.0);
    }

    /**
     * Returns the value of the upper border at <code>x</code> with at least the given offset.
     */
    public double upperValueAtLeast(double x, double minOffset) {
      Marker m = findSegmentAt(upperList, x);
      return m.offset + Math.max(m.margin, minOffset);
    }

    /**
     * Returns the value of the lower border at <code>x</code>.
     */
    public double lowerValueAt(double x) {
      return lowerValueAtLeast(x, 0.0);
    }

    /**
     * Returns the value of the lower border at <code>x</code> with at least the given offset.
     */
    public double lowerValueAtLeast(double x, double minOffset) {
      Marker m = findSegmentAt(lowerList, x);
      return -(m.offset + Math.max(m.margin, minOffset));
    }

    public double upperRangeValue(double x, double fromY, double toY) {
      return findRangeValue(upperList, x, fromY, toY);
    }

    public double lowerRangeValue(double x, double fromY, double toY) {
      return -findRangeValue(lowerList, x, fromY, toY);
    }

    /**
     * Returns the maximum value of the markers from <code>x</code> up to <code>limit</code>,
     * or <code>NaN</code> if there is no marker after <code>x</code>.
     */
    private double findRangeValue(YList list, double x, double limit, double minOffset) {
      double nextValue = Double.NaN;
      Marker previousSegment = (Marker)list.first();
      // The loop starts at the second cell, so list.first() must exist; all lists built by
      // buildBorders have at least two markers.
      for(ListCell cell = list.firstCell().succ(); cell != null; cell = cell.succ()) {
        Marker nextSegment = (Marker)cell.getInfo();
        if(!(nextSegment.position > x)) {
          previousSegment = nextSegment;
        } else {
          double curMax = previousSegment.offset + Math.max(previousSegment.margin, minOffset);
          for(; cell != null; cell = cell.succ()) {
            Marker current = (Marker)cell.getInfo();
            if(current.position >= limit) {
              return curMax;
            }
            curMax = Math.max(curMax, current.offset + Math.max(nextSegment.margin, minOffset));
          }
          return curMax;
        }
      }
      return nextValue;
    }

    /**
     * Returns the marker of the segment of <code>list</code> that contains <code>x</code>
     * or <code>null</code> if there is none.
     */
    private Marker findSegmentAt(YList list, double x) {
      Marker previousSegment = (Marker)list.first();
      for(ListCell cell = list.firstCell().succ(); cell != null; cell = cell.succ()) {
        Marker nextSegment = (Marker)cell.getInfo();
        if((previousSegment.position <= x) && (nextSegment.position >= x)) {
          return previousSegment;
        }
        previousSegment = nextSegment;
      }
      return null;
    }

    /**
     * Shifts the lower border and the assigned values by the given distance.
     *
     * @param dist The distance to shift by.
     */
    public void shiftBy(double dist) {
      if(dist == 0) {
        return;
      }

      if(lowerBorder != null) {
        lowerBorder.addValueOffset(dist);
      }

      for(int i = typeThreeList.size() - 1; i >= 0; i--) {
        Breakpoint b = (Breakpoint)typeThreeList.get(i);
        // Ignore breakpoints for which an assignment hasn't been computed.
        if(!Double.isNaN(b.getValue())) {
          b.setValue(b.getValue() + dist);
        }
      }

      for(ListCell cell = lowerList.firstCell(); cell != null; cell = cell.succ()) {
        Marker m = (Marker)cell.getInfo();
        m.offset -= dist;
      }
    }

    public double getBestValue() {
      return bestValue;
    }

    /**
     * Creates one breakpoint for each list that covers all breakpoints of the list.
     */
    private void buildListBreakpoints() {
      for(int i = lists.size() - 1; i >= 0; i--) {
        double low = Double.MAX_VALUE;
        double high = -Double.MAX_VALUE;
        double extent = -Double.MAX_VALUE;
        double offset = Double.MAX_VALUE;
        boolean lowAccepted = true;
        boolean highAccepted = true;
        YList list = (YList)lists.get(i);
        double margin = 0.0;
        double halfWidth = 0.0;
        for(ListCell cell = list.firstCell(); cell != null; cell = cell.succ()) {
          Breakpoint b = (Breakpoint)cell.getInfo();
          extent = Math.max(extent, b.getExtent());
          offset = Math.min(offset, b.getOffset());
          halfWidth = Math.max(halfWidth, b.halfWidth);
          margin = Math.max(margin, b.margin);
          if(b.low < low) {
            low = b.low;
            byte type = b.getType();
            lowAccepted = type == Breakpoint.TYPE_LOWER || type == Breakpoint.TYPE_BOTH;
          }
          if(b.high > high) {
            high = b.high;
            byte type = b.getType();
            highAccepted = type == Breakpoint.TYPE_UPPER || type == Breakpoint.TYPE_BOTH;
          }
          registeredItems.add(b.getKey());
        }
        Breakpoint listBreakpoint = Breakpoint.createBreakpoint(list, halfWidth * 2.0, margin, low, lowAccepted, high, highAccepted);
        listBreakpoint.setExtent(extent);
        listBreakpoint.setOffset(offset);
        breakpointsByKey.put(list, listBreakpoint);
        if(listBreakpoint.type == Breakpoint.TYPE_NONE) {
          typeThreeList.add(listBreakpoint);
        } else {
          otherList.add(listBreakpoint);
        }
      }
    }

    public boolean hasLastPosition() {
      return lastPosition > 0.0;
    }

    private Breakpoint findBreakpoint(Object key) {
      Breakpoint result = (Breakpoint)breakpointsByKey.get(key);
      if(result == null) {
        // there is not such direct key but maybe this one has been added as a list element
        key = itemToKey.get(key);
        if(key != null) {
          result = (Breakpoint)breakpointsByKey.get(key);
        } else {
          throw new IllegalArgumentException("No such key registered!");
        }
      }
      return result;
    }

    /**
     * Returns the value for the breakpoint of item.
     *
     * @param item The item to search for.
     * @return The assigned value or the fallback value if none has been assigned.
     */
    public double getValueFor(Object item) {
      double result = findBreakpoint(item).getValue();
      if(Double.isNaN(result)) {
        return nanFallback;
      } else {
        return result;
      }
    }

    /**
     * Returns the low value of the breakpoint of item.
     *
     * @param item The item to search for.
     * @return The low value of the breakpoint.
     */
    public double getLowFor(Object item) {
      return findBreakpoint(item).low;
    }

    /**
     * Returns the high value of the breakpoint of item.
     *
     * @param item The item to search for.
     * @return The high value of the breakpoint.
     */
    public double getHighFor(Object item) {
      return findBreakpoint(item).high;
    }

    /**
     * Returns <code>getValueFor</code> of the list registered for <code>item</code>.
     *
     * @param item The list key.
     * @return The value assigned to the list.
     */
    public double getListValue(Object item) {
      return getValueFor(listByKey.get(item));
    }

    /**
     * Inserts the breakpoint into the marker list and assigns its value.
     *
     * @param list
     * @param bp
     * @param value
     * @param centered whether the value is centered between <code>value</code> and the new position on the grid
     */
    private void addToList(YList list, Breakpoint bp, double value, boolean centered) {
      // Breakpoints shorter than snapTolerance are not placed and keep NaN as their value.
      if(snapEnabled && Math.abs(bp.high - bp.low) < snapTolerance) {
        bp.setValue(Double.NaN);
        return;
      }

      boolean flagForTop, flagForBottom;

      byte type = bp.getType();
      flagForTop = type == Breakpoint.TYPE_BOTH || type == Breakpoint.TYPE_LOWER;
      flagForBottom = type == Breakpoint.TYPE_UPPER || type == Breakpoint.TYPE_BOTH;

      Marker n1, n2;
      n1 = new Marker(bp.low, 0.0, bp.halfWidth, bp.margin, flagForTop);
      n2 = new Marker(bp.high, 0.0, bp.halfWidth, bp.margin, flagForBottom);
      ListCell current = list.firstCell();
      Marker previousSeg = (Marker)current.getInfo();
      // find the first marker that may interfere with the new segment
      double newOffset = previousSeg.offset + previousSeg.width + Math.max(previousSeg.margin, bp.margin);
      Marker lastSeg = previousSeg;
      // Skips the markers that lie wholly below the new range, widened by halfWidth, and keeps the
      // offset they require.
      while(bp.low - bp.halfWidth > previousSeg.position + previousSeg.width) {
        newOffset = previousSeg.offset + previousSeg.width + Math.max(previousSeg.margin, bp.margin);
        lastSeg = previousSeg;
        current = current.succ();
        previousSeg = (Marker)current.getInfo();
      }
      newOffset = Math.max(newOffset, bp.getExtent());
      while(current != null && bp.low > previousSeg.position) {
        newOffset = Math.max(newOffset, previousSeg.offset + previousSeg.width + Math.max(previousSeg.margin, bp.margin));
        lastSeg = previousSeg;
        current = current.succ();
        previousSeg = (Marker)current.getInfo();
      }

      ListCell newCell = list.insertBefore(n1, current);
      // remove all markers covered by the new segment
      while(bp.high >= previousSeg.position) {
        lastSeg = previousSeg;
        newOffset = Math.max(previousSeg.offset + previousSeg.width + Math.max(previousSeg.margin, bp.margin), newOffset);
        list.removeCell(current);
        current = current.succ();
        if(current == null) {
          break;
        }
        previousSeg = (Marker)current.getInfo();
      }
      // consider the markers that are within the half width after the segment
      while(current != null && bp.high + bp.halfWidth > previousSeg.position - previousSeg.width) {
        newOffset = Math.max(previousSeg.offset + previousSeg.width + Math.max(previousSeg.margin, bp.margin), newOffset);
        current = current.succ();
        if(current == null) {
          break;
        }
        previousSeg = (Marker)current.getInfo();
      }
      // consider close neighbors with a different flag
      if(newCell.pred() != null) {
        Marker pred = (Marker)newCell.pred().getInfo();
        if(pred.position + minSpacing > bp.low && pred.flag != n1.flag && newCell.pred().pred() != null) {
          Marker predPred = (Marker)newCell.pred().pred().getInfo();
          newOffset = Math.max(newOffset, predPred.offset + predPred.width + Math.max(predPred.margin, bp.margin));
        }
      }
      if(newCell.succ() != null) {
        Marker succ = (Marker)newCell.succ().getInfo();
        if(succ.position - minSpacing < bp.high && succ.flag != n2.flag) {
          newOffset = Math.max(newOffset, succ.offset + succ.width + Math.max(succ.margin, bp.margin));
        }
      }
      // snap to grid
      if(gridStep > 0.0) {
        // Rounds up to the next grid line at or above the offset. Example: origin 0, step 10 and
        // offset 13 give 20. A centered breakpoint moves one more step when the midpoint with
        // value is off the grid.
        newOffset = Math.ceil((newOffset - gridOrigin) / gridStep) * gridStep + gridOrigin;
        if(centered && Math.abs(((newOffset + value) * 0.5 - gridOrigin) % gridStep) > 0.0) {
          newOffset += gridStep;
        }
      }
      double maxOffset = newOffset + bp.halfWidth;
      newCell.setInfo(new Marker(bp.low, maxOffset, bp.halfWidth * 2.0, bp.margin,
              bp.type == Breakpoint.TYPE_LOWER || bp.type == Breakpoint.TYPE_BOTH));
      // The closing marker brings back the offset of the last marker removed, so the border
      // outside the range is unchanged.
      list.insertAfter(new Marker(bp.high, lastSeg.offset, lastSeg.width, lastSeg.margin,
              bp.type == Breakpoint.TYPE_BOTH || bp.type == Breakpoint.TYPE_UPPER), newCell);
      bp.setValue(maxOffset);

      if(maxOffset - bp.getOffset() > bestValue) {
        bestValue = Math.max(bestValue, maxOffset - bp.getOffset());
      }
      lastPosition = Math.max(lastPosition, maxOffset);
    }

    private double lastPosition;

    public boolean isSnapEnabled() {
      return snapEnabled;
    }

    public void setSnapEnabled(boolean snapEnabled) {
      this.snapEnabled = snapEnabled;
    }

    public double getSnapTolerance() {
      return snapTolerance;
    }

    public void setSnapTolerance(double snapTolerance) {
      this.snapTolerance = snapTolerance;
    }

    /**
     * The range of an item together with its type, width, margin and assigned value.
     */
    static class Breakpoint {

      /**
       * Both bounds are accepted.
       */
      static final byte TYPE_BOTH = 0;

      /**
       * Only the upper bound is accepted.
       */
      static final byte TYPE_UPPER = 1;

      /**
       * Only the lower bound is accepted.
       */
      static final byte TYPE_LOWER = 2;

      /**
       * No bound is accepted.
       */
      static final byte TYPE_NONE = 3;

      /**
       * The item that owns this breakpoint.
       */
      private final Object key;

      private final byte type;

      final double low;
      final double high;
      /**
       * The assigned position of this breakpoint.
       */
      double value;
      final double halfWidth;
      final double margin;
      private double extent;
      private double offset;
      private boolean flag;
      /**
       * Create a breakpoint object with the given parameters.
       *
       * @param key    The object that is related to this breakpoint.
       * @param width  The width of this breakpoint.
       * @param margin The margin of this breakpoint.
       * @param low    The lower bound.
       * @param high   The upper bound.
       * @param type   The type of this breakpoint.
       * @param extent The initial extent.
       * @param offset The initial offset.
       */
      private Breakpoint(Object key, double width, double margin, double low, double high, byte type, double extent, double offset) {
        setExtent(extent);
        setOffset(offset);
        halfWidth = width * 0.5;
        this.margin = margin;
        this.key = key;
        setValue(Double.NaN);
        this.type = type;
        this.low = low;
        this.high = high;

        switch(type) {
          case (TYPE_BOTH):
            setFlag(false);
            break;
          case (TYPE_NONE):
            setFlag(false);
            break;
          case (TYPE_LOWER):
            setFlag(true);
            break;
          case (TYPE_UPPER):
            setFlag(true);
            break;
          default:
            setFlag(true);
        }
      }

      public byte getType() {
        return type;
      }

      public static final Breakpoint createBreakpoint(Object key, double width, double margin, double low, boolean lowAccepted, double high, boolean highAccepted) {
        return createBreakpointWithLimits(key, width, margin, low, lowAccepted, high, highAccepted, -Double.MAX_VALUE, Double.MAX_VALUE);
      }

      public static final Breakpoint createBreakpointWithLimits(Object key, double width, double margin, double low, boolean lowAccepted, double high, boolean highAccepted, double extent, double offset) {
        // The type is always worked out from the bounds in ascending order; for reversed input the
        // accept flags are swapped.
        if(low <= high) {
          return new Breakpoint(key, width, margin, low, high, lowAccepted ? (highAccepted ? TYPE_BOTH : TYPE_LOWER) : (highAccepted ? TYPE_UPPER : TYPE_NONE), extent, offset);
        } else {
          return new Breakpoint(key, width, margin, high, low, highAccepted ? (lowAccepted ? TYPE_BOTH : TYPE_LOWER) : (lowAccepted ? TYPE_UPPER : TYPE_NONE), extent, offset);
        }
      }

      /**
       * Returns the flag.
       *
       * @return The flag.
       */
      public boolean isFlag() {
        return flag;
      }

      /**
       * Sets the flag.
       *
       * @param flag Flag to set.
       */
      public void setFlag(boolean flag) {
        this.flag = flag;
      }

      public Object getKey() {
        return key;
      }

      public double getValue() {
        return value;
      }

      public void setValue(double value) {
        this.value = value;
      }

      public double getExtent() {
        return extent;
      }

      public void setExtent(double extent) {
        this.extent = extent;
      }

      public double getOffset() {
        return offset;
      }

      public void setOffset(double offset) {
        this.offset = offset;
      }
    }

    /**
     * An entry of a border list.
     */
    static class Marker implements ICloneable, Cloneable {
      /**
       * The position at which the marked range starts.
       */
      final double position;

      /**
       * The offset of the marked range.
       */
      double offset;

      final double width;

      final double margin;

      final boolean flag;

      Marker(double position, double offset) {
        this(position, offset, 0, 0, true);
      }

      Marker(double position, double offset, double width, double margin) {
        this(position, offset, width, margin, true);
      }

      Marker(double position, double offset, boolean flag) {
        this(position, offset, 0, 0, flag);
      }

      Marker(double position, double offset, double width, double margin, boolean flag) {
        this.margin = margin;
        this.position = position;
        this.width = width;
        this.offset = offset;
        this.flag = flag;
      }

      @Override
      public Marker clone() {
        try {
          return (Marker)super.clone();
        } catch(CloneNotSupportedException cnse) {
          throw new RuntimeException("Class doesn't implement java.lang.Cloneable");
        }
      }
    }
    private Breakpoint[] otherArray;

    private Breakpoint[] typeThreeArray;

    /**
     * Orders breakpoints first by type, then by their ranges and finally by the given ordering of their keys.
     */
    static class BreakpointComparator implements Comparator<Object>, Comparators.IPartialOrder {
      private Comparator<Object> ordering;

      /**
       * Creates a new <code>BreakpointComparator</code> object.
       */
      public BreakpointComparator(Comparator<Object> assigner) {
        this.ordering = assigner;
      }

      /**
       * Different types are ordered by type value first. Within a type, equal ranges fall back to
       * the key ordering, which is reversed for TYPE_NONE. A range that lies inside another comes
       * first for TYPE_BOTH and TYPE_NONE.
       */
      public int compare(Object o1, Object o2) {
        Breakpoint b1 = (Breakpoint)o1;
        Breakpoint b2 = (Breakpoint)o2;
        byte type1 = b1.getType();
        byte type2 = b2.getType();
        if(type1 != type2) {
          return Comparators.compare(type1, type2);
        }
        switch(type1) {
          case Breakpoint.TYPE_BOTH:
            if(b1.low == b2.low && b1.high == b2.high) {
              return ordering != null ? ordering.compare(b1.getKey(), b2.getKey()) : 0;
            } else if(b1.low >= b2.low && b1.high <= b2.high) {
              // b1 lies within b2
              return -1;
            } else if(b2.low >= b1.low && b2.high <= b1.high) {
              // b2 lies within b1
              return 1;
            } else if(b1.low < b2.low) {
              return -1;
            } else if(b2.low < b1.low) {
              return 1;
            } else {
              return 0;
            }
          case Breakpoint.TYPE_UPPER:
            if(b1.low == b2.low && b1.high == b2.high) {
              return ordering != null ? ordering.compare(b1.getKey(), b2.getKey()) : 0;
            } else if(b1.low > b2.low && b1.high < b2.high) {
              return 1;
            } else if(b2.low > b1.low && b2.high < b1.high) {
              return -1;
            } else if(b2.low == b1.low) {
              return b1.high < b2.high ? -1 : 1;
            } else if(b2.high == b1.high) {
              return b1.low < b2.low ? -1 : 1;
            } else if(b1.low < b2.low) {
              return -1;
            } else if(b2.low < b1.low) {
              return 1;
            } else {
              return 0;
            }
          case Breakpoint.TYPE_LOWER:
            if(b1.low == b2.low && b1.high == b2.high) {
              return ordering != null ? ordering.compare(b1.getKey(), b2.getKey()) : 0;
            } else if(b1.low > b2.low && b1.high < b2.high) {
              return -1;
            } else if(b2.low > b1.low && b2.high < b1.high) {
              return 1;
            } else if(b2.low == b1.low) {
              return b1.high < b2.high ? 1 : -1;
            } else if(b2.high == b1.high) {
              return b1.low < b2.low ? 1 : -1;
            } else if(b1.low < b2.low) {
              return 1;
            } else if(b2.low < b1.low) {
              return -1;
            } else {
              return 0;
            }
          case Breakpoint.TYPE_NONE:
            if(b1.low == b2.low && b1.high == b2.high) {
              return ordering != null ? ordering.compare(b2.getKey(), b1.getKey()) : 0;
            } else if(b1.low >= b2.low && b1.high <= b2.high) {
              // b1 lies within b2
              return -1;
            } else if(b2.low >= b1.low && b2.high <= b1.high) {
              // b2 lies within b1
              return 1;
            } else if(b1.low < b2.low) {
              return -1;
            } else if(b2.low < b1.low) {
              return 1;
            } else {
              return 0;
            }
          default: // unknown types may be ignored
            return 0;
        }
      }

    }
  }

  private abstract static class SweepItem implements Comparable, Comparators.IPartialOrder {
    private byte kind;
    private double position;

    static final byte KIND_SEGMENT = 0;
    static final byte KIND_EAST = 1;
    static final byte KIND_WEST = 2;
    static final byte KIND_START = 3;
    static final byte KIND_END = 4;

    protected SweepItem(byte kind, double position) {
      this.kind = kind;
      this.position = position;
    }

    public double getPosition() {
      return position;
    }

    public void setPosition(double position) {
      this.position = position;
    }

    public byte getKind() {
      return kind;
    }

    public void setKind(byte kind) {
      this.kind = kind;
    }

    /**
     * At equal x, east sides sort before segments and segments before west sides. Segments of a
     * node side that ends at the same x are therefore seen after that east side and before the
     * west sides starting there.
     */
    public int compareTo(Object object) {
      SweepItem item = (SweepItem)object;
      int xDiff = Comparators.compare(position, item.getPosition());
      if(xDiff != 0) {
        return xDiff;
      } else {
        switch(getKind()) {
          case SweepItem.KIND_SEGMENT:
            switch(item.getKind()) {
              case SweepItem.KIND_SEGMENT:
                return 0;
              case SweepItem.KIND_EAST:
                return 1;
              case SweepItem.KIND_WEST:
                return -1;
            }
            break;
          case SweepItem.KIND_EAST:
            switch(item.getKind()) {
              case SweepItem.KIND_SEGMENT:
                return -1;
              case SweepItem.KIND_EAST:
                return 0;
              case SweepItem.KIND_WEST:
                return 1;
            }
            break;
          case SweepItem.KIND_WEST:
            switch(item.getKind()) {
              case SweepItem.KIND_SEGMENT:
                return 1;
              case SweepItem.KIND_EAST:
                return -1;
              case SweepItem.KIND_WEST:
                return 0;
            }
            break;
        }
      }
      return 0;
    }
  }

  /**
   * Stores the edge which segment is containing this item, the specific segment
   * index in it, and whether the segment is locked during assignment or not.
   */
  private static class SegmentItem extends SweepItem {
    private LineSegment segment;
    Edge edge;
    private boolean locked;
    private int segmentIndex;
    private final boolean first;
    private final boolean last;

    /**
     * Creates a new segment item for the specified segment of given edge.
     */
    public SegmentItem(byte kind, LineSegment segment, Edge edge, boolean locked, int segmentIndex, boolean first, boolean last) {
      super(kind, segment.getFirstEndPoint().getX());
      this.segment = segment;
      this.edge = edge;
      this.locked = locked;
      this.segmentIndex = segmentIndex;
      this.first = first;
      this.last = last;
    }

    public LineSegment getSegment() {
      return segment;
    }

    /**
     * Decides whether the segment has a predecessor segment in the path.
     */
    private boolean hasPrevious() {
      return getSegmentIndex() > 0;
    }

    /**
     * Checks whether the previous segment runs in increasing x-direction. Without a previous
     * segment, the result depends on the next segment.
     */
    public boolean leansBackward() {
      YList points = ((LayoutGraph)getEdge().getGraph()).getPathList(edge);

      if(hasPrevious()) {
        YPoint previousPoint = (YPoint)points.getCell(getSegmentIndex() - 1).getInfo();
        YPoint nextPoint = (YPoint)points.getCell(getSegmentIndex()).getInfo();
        return previousPoint.getX() <= nextPoint.getX();
      } else {
        return !hasNext() || leansForward();
      }
    }

    /**
     * Decides whether the segment has a successor segment in the path.
     */
    private boolean hasNext() {
      YList points = ((LayoutGraph)getEdge().getGraph()).getPathList(edge);

      return getSegmentIndex() < points.size() - 2;
    }

    /**
     * Checks whether the next segment runs in decreasing x-direction. Without a next
     * segment, the result depends on the previous segment.
     */
    public boolean leansForward() {
      YList points = ((LayoutGraph)getEdge().getGraph()).getPathList(edge);

      if(hasNext()) {
        YPoint previousPoint = (YPoint)points.getCell(getSegmentIndex() + 1).getInfo();
        YPoint nextPoint = (YPoint)points.getCell(getSegmentIndex() + 2).getInfo();
        return previousPoint.getX() <= nextPoint.getX() ? false : true;
      } else {
        return !hasPrevious() || leansBackward();
      }
    }

    /**
     * Returns <code>true</code> for first and last segments and for segments whose neighbors lean differently.
     */
    public boolean isBent() {
      return (!hasPrevious() || !hasNext() || (hasPrevious() && hasNext() && (leansBackward() != leansForward())));
    }

    /**
     * Returns the edge to which this segment item belongs to.
     *
     * @return The edge to which this segment item belongs to.
     */
    public Edge getEdge() {
      return edge;
    }

    /**
     * Returns whether this segment must not be moved.
     */
    public boolean isLocked() {
      return locked;
    }

    public int getSegmentIndex() {
      return segmentIndex;
    }

    public String toString() {
      return "Edge: " + edge.source() + " -> " + edge.target() + ", " + (isLocked() ? "locked" : "unlocked") + " segment " + getSegmentIndex() + ", " + segment.toString();
    }

    public boolean isFirst() {
      return first;
    }

    public boolean isLast() {
      return last;
    }

  }

  private static class SegmentEndItem extends SweepItem {

    private final SegmentItem item;

    SegmentEndItem(byte kind, double position, SegmentItem item) {
      super(kind, position);
      this.item = item;
    }

    SegmentItem getItem() {
      return item;
    }

    /**
     * At equal y, end items sort before start items, so ranges that only touch do not join one
     * cluster.
     */
    public int compareTo(Object object) {
      SweepItem item = (SweepItem)object;
      int xDiff = Comparators.compare(getPosition(), item.getPosition());
      if(xDiff != 0) {
        return xDiff;
      } else {
        switch(getKind()) {
          case SweepItem.KIND_START:
            switch(item.getKind()) {
              case SweepItem.KIND_END:
                return 1;
              case SweepItem.KIND_START:
                return 0;
            }
            break;
          case SweepItem.KIND_END:
            switch(item.getKind()) {
              case SweepItem.KIND_END:
                return 0;
              case SweepItem.KIND_START:
                return -1;
            }
            break;
        }

      }
      return 0;
    }

    public String toString() {
      return "x = " + getPosition() + ", type = " + (getKind() == SweepItem.KIND_START ? "Start" : "End");
    }

  }

  /**
   * Sweep item for the east or west side of a node.
   */
  private static class NodeSideItem extends SweepItem {
    /**
     * Flags for constructing instance for east and west side.
     */
    static final byte EAST_SIDE = 0;
    static final byte WEST_SIDE = 1;

    private Node node;

    /**
     * The east or west side of the node.
     */
    private LineSegment side;

    /**
     * Creates a new sort item for the specified side of the given node.
     *
     * @param n the node
     * @param howAmISide side to create the item for (EAST_SIDE, WEST_SIDE).
     */
    NodeSideItem(Node n, byte howAmISide) {
      // The kind and position given here are replaced below for both valid side flags.
      super(SweepItem.KIND_EAST, 0);
      node = n;
      INodeLayout box = ((LayoutGraph)node.getGraph()).getNodeLayout(node);
      double minX = box.getX();
      double minY = box.getY();
      double h = box.getHeight();
      double w = box.getWidth();
      YPoint p0 = new YPoint(minX, minY);
      YPoint p1 = new YPoint(minX + w, minY);
      YPoint p2 = new YPoint(minX, minY + h);
      YPoint p3 = new YPoint(minX + w, minY + h);
      // check which side this item represents
      if(howAmISide == EAST_SIDE) {
        setKind(SweepItem.KIND_EAST);
        side = new LineSegment(p1, p3);
        setPosition(side.getFirstEndPoint().getX());
      }
      if(howAmISide == WEST_SIDE) {
        setKind(SweepItem.KIND_WEST);
        side = new LineSegment(p0, p2);
        setPosition(side.getFirstEndPoint().getX());
      }
    }

    public Node getNode() {
      return node;
    }

    /**
     * Returns the side for which this item has been created.
     *
     * @return The side for which this item has been created.
     */
    public LineSegment getSide() {
      return side;
    }

    public String toString() {
      return "Node: " + getNode().index() + ", Side: " + (getKind() == SweepItem.KIND_EAST ? "EAST" : "WEST");
    }

  }

  private static class DefaultDataProvider extends DataProviderAdapter {
    @Override
    public boolean getBool(Object dataHolder) {
      if(dataHolder instanceof Edge) {
        return true;
      }
      return false;
    }
  }

  private static final class FirstPassLayout implements ILayoutAlgorithm {
    public FirstPassLayout(OrthogonalSegmentDistributionStage owner, byte[][] constraints) {
      this.owner = owner;
      this.constraints = constraints;
    }

    public final void applyLayout(LayoutGraph graph) {
      owner.layoutOrientation = (byte)LayoutOrientation.RIGHT_TO_LEFT.value();
      owner.buildConstraints(graph, constraints);
    }

    private final byte[][] constraints;
    private final OrthogonalSegmentDistributionStage owner;
  }

  private static final class SecondPassLayout implements ILayoutAlgorithm {
    public SecondPassLayout(OrthogonalSegmentDistributionStage owner) {
      this.owner = owner;
    }

    public final void applyLayout(LayoutGraph graph) {
      owner.layoutOrientation = (byte)LayoutOrientation.RIGHT_TO_LEFT.value();
      owner.prepareGridItems(graph);
    }

    private final OrthogonalSegmentDistributionStage owner;
  }

  private static final class SegmentComparator implements Comparator<Object> {
    public final int compare(Object o1, Object o2) {
      int o1First;
      int o2First;

      SegmentItem item1 = (SegmentItem)o1;
      o1First = item1.getSegment().getFirstEndPoint().getY() >= item1.getSegment().getSecondEndPoint().getY() ? 1 : 0;

      SegmentItem item2 = (SegmentItem)o2;
      o2First = item2.getSegment().getFirstEndPoint().getY() >= item2.getSegment().getSecondEndPoint().getY() ? 1 : 0;

      // Reads the order arrays, so it may only be used after computeSegmentOrder has run. Segments
      // whose first end point is at or below the second use primaryOrder, the others
      // secondaryOrder.
      return Comparators.compare(o1First != 0 ? owner.primaryOrder[item1.edge.index()] : owner.secondaryOrder[item1.edge.index()],
              o2First != 0 ? owner.primaryOrder[item2.edge.index()] : owner.secondaryOrder[item2.edge.index()]);
    }

    private final OrthogonalSegmentDistributionStage owner;

    public SegmentComparator(OrthogonalSegmentDistributionStage owner) {
      this.owner = owner;
    }
  }

}
