package com.syvoto.yfiles.layout.hierarchic;

import com.syvoto.yfiles.algorithms.Comparators;
import com.syvoto.yfiles.algorithms.Edge;
import com.syvoto.yfiles.algorithms.ListCell;
import com.syvoto.yfiles.algorithms.Node;
import com.syvoto.yfiles.algorithms.YPoint;
import com.syvoto.yfiles.layout.LayoutGraph;
import com.syvoto.yfiles.layout.PortConstraint;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;

/**
 * Central registry for all Comparators working on a LayoutGraph used by the hierarchical layouter.
 */
final class EdgeOrdering {
  /**
   * If an edge has a missing or any-side port constraint it will be listed with this value as port side.
   */
  public static final byte ANY_SIDE = -2;

  public static final byte WEST = -1, NO_SIDE = 0, EAST = 1;
  private final Comparator<Object> nodeOrder;
  private final Comparator<Object> sourcePointOrder;
  private final Comparator<Object> sourceRankOrder;
  private final Comparator<Object> targetRankOrder;
  private final Comparator<Object> targetPointOrder;
  private final Comparator<Object> sourcePortOrder;
  private final int[] layerOfNode;

  /** side order that treats edges without side as centered. */
  public static final byte SORT_BY_INDEX = 0;
  /** side order that puts edges without side first. */
  public static final byte SORT_BY_SIDE = 1;
  /** side order that puts edges without side last. */
  public static final byte SORT_BY_PORT = 2;
  /** partial side order that does not order edges without side. */
  public static final byte SORT_BY_OFFSET = 3;
  /** rank order that puts edges without positive rank first. */
  public static final byte CONSTRAINT_NONE = 0;
  /** rank order that puts edges without positive rank last. */
  public static final byte CONSTRAINT_ONE = 1;
  /** rank order that only orders edges which both have a positive rank. */
  public static final byte CONSTRAINT_THREE = 3;

  /**
   * Convenience factory for EdgeOrdering defining the default side and ranking behavior.
   */
  public static final EdgeOrdering forArrays(int[] layerOfNode,
                        int[] orderOfNode,
                        byte[] sourceSides,
                        int[] sourceRanks,
                        byte[] targetSides,
                        int[] targetRanks,
                        byte sortType,
                        byte rankType)
  {
    // Any sortType other than the three listed, including SORT_BY_SIDE, puts edges without side
    // first.
    Comparator sourceSideOrder;
    Comparator targetSideOrder;
    switch(sortType) {
      case SORT_BY_INDEX:
        sourceSideOrder = new ByteSideOrderZeroNeutral(sourceSides);
        targetSideOrder = new ByteSideOrderZeroNeutral(targetSides);
        break;
      case SORT_BY_PORT:
        sourceSideOrder = new ByteSideOrderSentinelLast(sourceSides);
        targetSideOrder = new ByteSideOrderSentinelLast(targetSides);
        break;
      case SORT_BY_OFFSET:
        sourceSideOrder = new ByteSidePartialOrder(sourceSides);
        targetSideOrder = new ByteSidePartialOrder(targetSides);
        break;
      default:
        sourceSideOrder = new ByteSideOrderSentinelFirst(sourceSides);
        targetSideOrder = new ByteSideOrderSentinelFirst(targetSides);
        break;
    }
    Comparator sourceRankOrder;
    Comparator targetRankOrder;
    // rankType is matched by value; 3 selects the both-positive order, and any other value than 1
    // or 3, including CONSTRAINT_NONE, puts unranked edges first.
    switch(rankType) {
      case CONSTRAINT_ONE:
        sourceRankOrder = new EdgeRankPositiveFirst(sourceRanks);
        targetRankOrder = new EdgeRankPositiveFirst(targetRanks);
        break;
      case SORT_BY_OFFSET :
        sourceRankOrder = new EdgeRankBothPositive(sourceRanks);
        targetRankOrder = new EdgeRankBothPositive(targetRanks);
        break;
      default:
        sourceRankOrder = new EdgeRankPositiveLast(sourceRanks);
        targetRankOrder = new EdgeRankPositiveLast(targetRanks);
        break;
    }
    // The side comparators are passed in the rank-order positions and the rank comparators in the
    // point-order and port-order positions.
    return new EdgeOrdering(
      layerOfNode,
      new NodeRankOrder(layerOfNode),
      new NodeValueOrder(orderOfNode),
      sourceSideOrder,
      sourceRankOrder,
      targetSideOrder,
      targetRankOrder);
  }

  /**
   * Computes the side and rank arrays from the port constraints and port positions of the edges
   * in the given layers and creates an EdgeOrdering from them.
   */
  public static final EdgeOrdering forGraph(LayoutGraph graph,  ILayers layers, ILayoutDataProvider ldp,
                          int[] layerOfNode, int[] orderOfNode,
                          byte[] sourceSides, int[] sourceRanks,
                          byte[] targetSides, int[] targetRanks,
                          byte sortType, byte rankType)
  {
    // Shared scratch array sized for every edge, so each toArray call below fits and only the
    // first size() slots of it are sorted and read.
    final Edge[] bucket = new Edge[graph.edgeCount()];
    // Per-node buckets of strong-constrained edges, split by side; they are cleared before each
    // node and each direction.
    final ArrayList right = new ArrayList(31);
    final ArrayList left = new ArrayList(31);
    final ArrayList not = new ArrayList(31);
    // These comparators swap their arguments, so every sort below is descending by the chosen
    // coordinate.
    final PointCoordinateOrder xComparatorSource = new PointCoordinateOrder(graph, true, true);
    final PointCoordinateOrder yComparatorSource = new PointCoordinateOrder(graph, true, false);
    final PointCoordinateOrder xComparatorTarget = new PointCoordinateOrder(graph, false, true);
    final PointCoordinateOrder yComparatorTarget = new PointCoordinateOrder(graph, false, false);

    // allocate the arrays the caller did not provide
    if (sourceSides == null) {
      sourceSides = new byte[graph.edgeCount()];
    }
    // Every side entry starts as ANY_SIDE, including in arrays passed in by the caller, so edges
    // not reached by the layer walk below keep that value.
    Arrays.fill(sourceSides, ANY_SIDE);
    // A newly allocated rank array is all zero, and zero counts as "no positive rank" in the rank
    // comparators.
    if (sourceRanks == null) {
      sourceRanks = new int[graph.edgeCount()];
    }
    if (targetSides == null) {
      targetSides = new byte[graph.edgeCount()];
    }
    Arrays.fill(targetSides, ANY_SIDE);
    if (targetRanks == null) {
      targetRanks = new int[graph.edgeCount()];
    }

    // store layer and order of each node and compute side and rank of its edges
    for (int i = 0; i < layers.size(); i++) {
      final ILayer layer = layers.getLayer(i);
      int order = 0;
      for (ListCell cell = layer.getList().firstCell(); cell!=null; cell = cell.succ()) {
        final Node node = (Node)cell.getInfo();
        final int ui = node.index();
        // Node indices must be below the length of layerOfNode and orderOfNode, because both are
        // indexed directly.
        layerOfNode[ui] = i;
        // Order is the position of the node inside its layer list, starting at 0.
        orderOfNode[ui] = order;

        right.clear();
        left.clear();
        not.clear();
        // Ranks grow in steps of degree + 1, so a node with degree 3 gives its distinct port
        // coordinates ranks 4, 8, 12; a rank is never 0 and stays distinct from the default 0 of
        // unranked edges.
        final int increment = node.degree() + 1;
        for (Edge edge = node.firstOutEdge(); edge!=null; edge = edge.nextOutEdge()) {
          int edgeIndex = edge.index();
          PortConstraint pc = ldp.getEdgeData(edge).getSourcePortConstraint();
          // A missing or any-side constraint leaves the edge unranked, as do weak constraints
          // below; only strong constraints reach a side bucket.
          if (pc == null || pc.isAtAnySide()) {
            sourceSides[edgeIndex] = ANY_SIDE;
          } else if (!pc.isStrong()) {
            // weak constraints get a side but no rank
            if (pc.isAtEast()) {
              sourceSides[edgeIndex] = EAST;
            } else if (pc.isAtWest()) {
              sourceSides[edgeIndex] = WEST;
            } else {
              sourceSides[edgeIndex] = NO_SIDE;
            }
          } else if (pc.isAtEast()) {
            sourceSides[edgeIndex] = EAST;
            right.add(edge);
          } else if (pc.isAtWest()) {
            sourceSides[edgeIndex] = WEST;
            left.add(edge);
          } else {
            sourceSides[edgeIndex] = NO_SIDE;
            not.add(edge);
          }
        }
        if (right.size()>0) {
          right.toArray(bucket);
          // After the descending sort, walking upward from index 0 gives the largest y the
          // smallest rank.
          Comparators.sort(bucket, 0, right.size(), yComparatorSource);
          int rnk=0;
          double y = -Double.MAX_VALUE;
          for (int k=0;k<right.size();k++) {
            Edge edge = bucket[k];
            final double ys = graph.getSourcePointRel(edge).y;
            // Edges with equal y get the same rank; the start value -Double.MAX_VALUE makes the
            // first edge always open a new rank.
            if (ys != y) {
              y = ys;
              rnk += increment;
            }
            sourceRanks[edge.index()] = rnk;
          }
        }
        if (left.size()>0) {
          left.toArray(bucket);
          Comparators.sort(bucket,0,left.size(),yComparatorSource);
          int rnk = 0;
          double y = -Double.MAX_VALUE;
          // Walking backward over the descending sort gives the smallest y the smallest rank, the
          // reverse of the east side.
          for (int k = left.size() - 1;k >= 0;--k) {
            Edge edge = bucket[k];
            final double ys = graph.getSourcePointRel(edge).y;
            if (ys != y) {
              y = ys;
              rnk += increment;
            }
            sourceRanks[edge.index()] = rnk;
          }
        }
        if (not.size()>0) {
          not.toArray(bucket);
          Comparators.sort(bucket,0,not.size(),xComparatorSource);
          int rnk = 0;
          double x = -Double.MAX_VALUE;
          // Walking backward gives the smallest x the smallest rank.
          for (int k = not.size() - 1; k >= 0; --k) {
            Edge edge = bucket[k];
            final double c = graph.getSourcePointRel(edge).x;
            if (c != x) {
              x = c;
              rnk += increment;
            }
            sourceRanks[edge.index()] = rnk;
          }
        }

        // The buckets are reused for the in-edges of the same node with the same increment.
        right.clear();
        left.clear();
        not.clear();
        for (Edge edge = node.firstInEdge(); edge!=null; edge = edge.nextInEdge()) {
          int edgeIndex = edge.index();
          PortConstraint pc = ldp.getEdgeData(edge).getTargetPortConstraint();
          if (pc == null || pc.isAtAnySide()) {
            targetSides[edgeIndex] = ANY_SIDE;
          } else if (!pc.isStrong()) {
            // weak constraints get a side but no rank
            if (pc.isAtEast()) {
              targetSides[edgeIndex] = EAST;
            } else if (pc.isAtWest()) {
              targetSides[edgeIndex] = WEST;
            } else {
              targetSides[edgeIndex] = NO_SIDE;
            }
          } else if (pc.isAtEast()) {
            targetSides[edgeIndex] = EAST;
            right.add(edge);
          } else if (pc.isAtWest()) {
            targetSides[edgeIndex] = WEST;
            left.add(edge);
          } else {
            targetSides[edgeIndex] = NO_SIDE;
            not.add(edge);
          }
        }
        if (right.size()>0) {
          right.toArray(bucket);
          Comparators.sort(bucket,0,right.size(),yComparatorTarget);
          int rnk = 0;
          double y = -Double.MAX_VALUE;
          // For target ports the directions are mirrored: on the east side the smallest y gets the
          // smallest rank.
          for (int k = right.size() - 1;k >= 0;--k) {
            Edge edge = bucket[k];
            final double c = graph.getTargetPointRel(edge).y;
            if (c != y) {
              y = c;
              rnk += increment;
            }
            targetRanks[edge.index()] = rnk;
          }
        }
        if (left.size()>0) {
          left.toArray(bucket);
          Comparators.sort(bucket,0,left.size(),yComparatorTarget);
          int rnk = 0;
          double y = -Double.MAX_VALUE;
          // On the west side the largest y gets the smallest rank.
          for (int k = 0;k < left.size();++k) {
            Edge edge = bucket[k];
            final double c = graph.getTargetPointRel(edge).y;
            if (c != y) {
              y = c;
              rnk += increment;
            }
            targetRanks[edge.index()] = rnk;
          }
        }
        if (not.size()>0) {
          not.toArray(bucket);
          Comparators.sort(bucket,0,not.size(),xComparatorTarget);
          int rnk = 0;
          double x = -Double.MAX_VALUE;
          for (int k = not.size() - 1; k >= 0; --k) {
            Edge edge = bucket[k];
            final double c = graph.getTargetPointRel(edge).x;
            if (c != x) {
              x = c;
              rnk += increment;
            }
            targetRanks[edge.index()] = rnk;
          }
        }
        order++;
      }
    }
    // The arrays filled above are held by reference by the comparators, so later changes to them
    // change the ordering.
    return forArrays(layerOfNode, orderOfNode,
                     sourceSides, sourceRanks,
                     targetSides, targetRanks,
                     sortType, rankType);
  }

  /**
   * Creates an EdgeOrdering from the given comparators.
   */
  public static final EdgeOrdering forComparators(
    int[] layerOfNode,
    Comparator<Object> nodeOrder,
    Comparator<Object> sourcePointOrder,
    Comparator<Object> sourceRankOrder,
    Comparator<Object> targetRankOrder,
    Comparator<Object> targetPointOrder,
    Comparator<Object> sourcePortOrder
  ) {
    // The target point and rank comparators are passed in the order the private constructor
    // expects.
    return new EdgeOrdering(
        layerOfNode, nodeOrder, sourcePointOrder, sourceRankOrder, targetPointOrder, targetRankOrder,
        sourcePortOrder);
  }

  private EdgeOrdering(
    int[] layerOfNode,
    Comparator<Object> nodeOrder,
    Comparator<Object> sourcePointOrder,
    Comparator<Object> sourceRankOrder,
    Comparator<Object> targetPointOrder,
    Comparator<Object> targetRankOrder,
    Comparator<Object> sourcePortOrder) {
    this.nodeOrder = nodeOrder;
    this.layerOfNode = layerOfNode;
    this.sourcePointOrder = sourcePointOrder;
    this.sourceRankOrder = sourceRankOrder;
    this.targetRankOrder = targetRankOrder;
    this.targetPointOrder = targetPointOrder;
    this.sourcePortOrder = sourcePortOrder;
  }

  /**
   * Returns a new Edge Comparator that orders edges by their source nodes if
   * <code>considerSides</code> is set, and by their target nodes otherwise.
   */
  public final Comparator<Object> sourceSideOrder(boolean considerSides) {
    // Each call creates a new comparator over the shared arrays.
    return
      considerSides ?
      new OutEdgeSourceOrder(layerOfNode, sourcePointOrder, sourceRankOrder, targetPointOrder) :
      new InEdgeOrder(layerOfNode, sourcePointOrder, targetRankOrder, sourcePortOrder);
  }

  /**
   * Returns a new Edge Comparator that first compares the port ranks and sides of the edges
   * and then the end nodes of the edges.
   */
  public final Comparator<Object> portOrder(boolean considerSides,ILayoutDataProvider ldp) {
    return
      considerSides ?
      new PortedInEdgeSourceOrder(layerOfNode, nodeOrder, sourcePointOrder, sourceRankOrder, targetPointOrder, targetRankOrder, sourcePortOrder, ldp) :
      new PortedOutEdgeOrder(layerOfNode, nodeOrder, sourcePointOrder, targetRankOrder, sourcePortOrder, sourceRankOrder, targetPointOrder, ldp);
  }

  /**
   * Returns a new Edge Comparator that orders edges by their target nodes if
   * <code>considerSide</code> is set, and by their source nodes otherwise.
   */
  public final Comparator<Object> targetSideOrder(boolean considerSide) {
    return
      considerSide ?
      new PortedInEdgeTargetOrder(layerOfNode, nodeOrder, sourcePointOrder, sourceRankOrder, targetPointOrder, targetRankOrder, sourcePortOrder) :
      new OutEdgeOrder(layerOfNode, nodeOrder, sourcePointOrder, targetRankOrder, sourcePortOrder, sourceRankOrder, targetPointOrder);
  }


  /**
   * Returns the result of the specified comparator, or 0 if one of the edges has an end node
   * with negative layer value and no side port constraint.
   */
  static final int compareUnlessUnported(Edge c0,
                               Edge c1,
                               Comparator<Object> comparator,
                               int[] lons,
                               ILayoutDataProvider ldp)
  {
    // An end node with a negative layer value marks the edge as touching a node outside the
    // regular layers.
    boolean c0rEdge = hasUnrankedEnd(c0, lons);
    boolean c1rEdge = hasUnrankedEnd(c1, lons);
    boolean c0sEdge = hasStrongPort(c0, ldp);
    boolean c1sEdge = hasStrongPort(c1, ldp);
    // Both edges must either avoid such nodes or carry a side constraint; otherwise the comparison
    // is suppressed and reported as equal.
    if ( (!c0rEdge || c0sEdge) &&
         (!c1rEdge || c1sEdge)) {
      return comparator.compare(c0, c1);
    }
    return 0;
  }

  private static boolean hasUnrankedEnd(Edge e, int[] lons) {
    return lons[e.source().index()] < 0 || lons[e.target().index()] < 0;
  }

  private static boolean hasStrongPort(Edge e, ILayoutDataProvider ldp) {
    // A missing provider or missing edge data counts as no port constraint.
    if (ldp == null || ldp.getEdgeData(e) == null) {
      return false;
    }
    IEdgeData d  = ldp.getEdgeData(e);
    PortConstraint cs = d.getSourcePortConstraint();
    PortConstraint ct = d.getTargetPortConstraint();
    // A constraint at either end suffices, and strength is not checked here.
    return (cs != null && !cs.isAtAnySide()) ||
           (ct != null && !ct.isAtAnySide());
  }

  /**
   * Compares edge objects according to their port offset at node-of-target-side object.
   */
  static final class TargetPortOrder implements Comparator<Object> {
    private final ILayoutDataProvider provider;
    private final LayoutGraph graph;
    private final ILayers layers;

    public TargetPortOrder(LayoutGraph g,  ILayers ls, ILayoutDataProvider ldp) {
      graph = g;
      provider = ldp;
      layers = ls;

    }

    /**
     * The offset is node position plus a fraction of the port point; dividing by 10000 keeps small
     * coordinates inside one position step, e.g. position 5 with an east port at y = 20 gives 5 +
     * 0.3 + 0.002 = 5.302.
     */
    final float targetOffset(Edge e) {
      PortConstraint pc = provider.getEdgeData(e).getTargetPortConstraint();
      YPoint p = graph.getTargetPointRel(e);
      if (pc == null || pc.isAtAnySide()) {
        final float x = (float)(p.x / 10000.0d);
        return provider.getNodeData(e.target()).getPosition() +  x;
      }
      float y;
      switch(pc.getSide()) {
        case EAST:
          // East ports are shifted right by 0.3 and west ports left by 0.3, so side ports sort
          // outside the top and bottom ports of the same node when the coordinate term is small.
          y = 0.3f + (float)(p.y / 10000.0d);
          return provider.getNodeData(e.target()).getPosition() +  y;
        case WEST:
          // On the west side the y term is subtracted, so a larger y moves the port further left.
          y = -0.3f - (float)(p.y / 10000.0d);
          return provider.getNodeData(e.target()).getPosition() +  y;
        default:
          final float x = (float)(p.x / 10000.0d);
          return provider.getNodeData(e.target()).getPosition() +  x;
      }
    }

    @Override
    public final int compare(Object a1, Object a2) {
        Edge edge1 = (Edge) a1;
        Edge edge2 = (Edge) a2;
        // The type is read from the source of the first edge only; group begin and end nodes are
        // handled before offsets.
        byte l1 = (byte)provider.getNodeData(
                edge1.source()).getType().value();
        if (l1 == (byte)NodeDataType.GROUP_BEGIN.value() ||
            l1 == (byte)NodeDataType.GROUP_END.value())
        {
            boolean beg = l1 == (byte)NodeDataType.GROUP_BEGIN.value();
            INodeData d1 = provider.getNodeData(edge1.target());
            INodeData d2 = provider.getNodeData(edge2.target());
            // When only the first edge ends at a node of the same group type, it is placed after
            // the other for group begin and before it for group end.
            if (l1 == (byte)d1.getType().value() && l1 != (byte)d2.getType().value()) {
                return beg ? 1 : -1;
            }
            if (l1 != (byte)d1.getType().value() && l1 == (byte)d2.getType().value()) {
                return beg ? -1 : 1;
            }
        }

        float s1 = targetOffset(edge1);
        float s2 = targetOffset(edge2);
        return Comparators.compare(s1,s2);
    }
  }

  /**
   * Compares edge objects according to their port offset at node-of-target-side object.
   */
  static final class TargetOffsetOrder implements Comparator<Object> {
    private final float[] offsets;

    public TargetOffsetOrder(LayoutGraph g, ILayers ls, ILayoutDataProvider ldp) {
    super();
    // Offsets are computed once here, so later changes to ports or layers are not seen by compare.
    this.offsets = new float[g.edgeCount()];

    // the offset of an edge is the order of its target node in its layer plus its port offset
        for (int i = 0; i < ls.size(); i++) {
          final ILayer layer = ls.getLayer(i);
          int order = 0;
          for (ListCell cell = layer.getList().firstCell(); cell!=null; cell = cell.succ()) {
            final Node node = (Node)cell.getInfo();
            for (Edge edge = node.firstInEdge(); edge!=null; edge =  edge.nextInEdge()) {
              PortConstraint pc = ldp.getEdgeData(edge).getTargetPortConstraint();
              YPoint p = g.getTargetPointRel(edge);
              float offset;
              if (pc == null || pc.isAtAnySide()) {
                offset = (float)(p.x / 10000.0d);
              } else {
                switch(pc.getSide()) {
                  case EAST:
                    offset = 0.3f + (float)(p.y / 10000.0d);
                    break;
                  case WEST:
                    offset = -0.3f - (float)(p.y / 10000.0d);
                    break;
                  default:
                    offset = (float)(p.x / 10000.0d);
                    break;
                }
              }
              // Here the node order within its layer replaces the node position used in
              // TargetPortOrder; e.g. order 2 with a west port at y = 30 gives 2 - 0.3 - 0.003 =
              // 1.697.
              offsets[edge.index()] = order + offset;
            }
            order++;
          }
        }
  }

    @Override
    public final int compare(Object a1, Object a2) {
        float s1 = offsets[((Edge) a1).index()];
        float s2 = offsets[((Edge) a2).index()];
        return Comparators.compare(s1,s2);
    }
  }

  /**
   * Compares edge objects according to their port offset at node-of-source-side object.
   */
  static final class SourcePortOrder implements Comparator<Object> {
    private final ILayoutDataProvider provider;
    private final LayoutGraph graph;
    private final ILayers layers;

    public SourcePortOrder(LayoutGraph g,  ILayers ls, ILayoutDataProvider ldp) {
      graph = g;
      provider = ldp;
      layers = ls;
    }

    final float sourceOffset(Edge e) {
      PortConstraint pc = provider.getEdgeData(e).getSourcePortConstraint();
      YPoint p = graph.getSourcePointRel(e);
      if (pc == null || pc.isAtAnySide()) {
        final float x = (float)(p.x / 10000.0d);
        return provider.getNodeData(e.source()).getPosition() +  x;
      }
      float y;
      switch(pc.getSide()) {
        case EAST:
          // At the source the y term is subtracted on the east side and added on the west side,
          // mirroring the target case.
          y = 0.3f - (float)(p.y / 10000.0d);
          return provider.getNodeData(e.source()).getPosition() +  y;
        case WEST:
          y = -0.3f + (float)(p.y / 10000.0d);
          return provider.getNodeData(e.source()).getPosition() +  y;
        default:
          final float x = (float)(p.x / 10000.0d);
          return provider.getNodeData(e.source()).getPosition() +  x;
      }
    }

    @Override
    public final int compare(Object a1, Object a2) {
        Edge edge1 = (Edge) a1;
        Edge edge2 = (Edge) a2;
        byte l1 = (byte)provider.getNodeData(
                edge1.target()).getType().value();
        if (l1 == (byte)NodeDataType.GROUP_BEGIN.value() ||
            l1 == (byte)NodeDataType.GROUP_END.value()) {
            boolean beg = l1 == (byte)NodeDataType.GROUP_BEGIN.value();
            INodeData d1 = provider.getNodeData(edge1.source());
            INodeData d2 = provider.getNodeData(edge2.source());
            if (l1 == (byte)d1.getType().value() && l1 != (byte)d2.getType().value()) {
                // Signs are the reverse of TargetPortOrder: the edge whose source has the same
                // group type goes first for group begin.
                return beg ? -1: 1;
            }
            if (l1 != (byte)d1.getType().value() && l1 == (byte)d2.getType().value()) {
                return beg ? 1 : -1;
            }
        }

        float s1 = sourceOffset(edge1);
        float s2 = sourceOffset(edge2);

        return Comparators.compare(s1,s2);
    }
  }

  /**
   * Compares edge objects according to their port offset at node-of-source-side object.
   */
  static final class SourceOffsetOrder implements Comparator<Object> {
    private final float[] offsets;

    public SourceOffsetOrder(LayoutGraph g, ILayers ls, ILayoutDataProvider ldp) {
      super();
      this.offsets = new float[g.edgeCount()];

    // the offset of an edge is the order of its source node in its layer plus its port offset
        for (int i = 0; i < ls.size(); i++) {
          final ILayer layer = ls.getLayer(i);
          int order = 0;
          for (ListCell cell = layer.getList().firstCell(); cell!=null; cell = cell.succ()) {
            final Node node = (Node)cell.getInfo();
            for (Edge edge = node.firstOutEdge(); edge!=null; edge = edge.nextOutEdge()) {
              PortConstraint pc = ldp.getEdgeData(edge).getSourcePortConstraint();
              YPoint p = g.getSourcePointRel(edge);
              float offset;
              if (pc == null || pc.isAtAnySide()) {
                offset = (float)(p.x / 10000.0d);
              } else {
                switch(pc.getSide()) {
                  case EAST:
                    // Same offsets as SourcePortOrder but with layer order instead of node
                    // position.
                    offset = 0.3f - (float)(p.y / 10000.0d);
                    break;
                  case WEST:
                    offset = -0.3f + (float)(p.y / 10000.0d);
                    break;
                  default:
                    offset = (float)(p.x / 10000.0d);
                    break;
                }
              }
              offsets[edge.index()] = order + offset;
            }
            order++;
          }
        }
    }

    @Override
    public final int compare(Object a1, Object a2) {
        float s1 = offsets[((Edge) a1).index()];
        float s2 = offsets[((Edge) a2).index()];
        return Comparators.compare(s1,s2);
    }
  }

  /**
   * Compares edges by the x- or y-coordinate of their relative source or target points,
   * in descending order.
   * @see Comparators
   */
  static final class PointCoordinateOrder implements Comparator<Object> {
    boolean back;
    boolean useX;
    LayoutGraph graph;

    PointCoordinateOrder(LayoutGraph graph, boolean back,  boolean useX) {
      this.back = back;
      this.graph = graph;
      this.useX = useX;
    }

    @Override
    public final int compare(Object c0, Object c1) {
      // The arguments are swapped on purpose so the resulting order is descending.
      Edge e0 = (Edge) c1;
      Edge e1 = (Edge) c0;
      if (back) {
        if (useX) {
          final YPoint p0 = graph.getSourcePointRel(e0);
          final YPoint p1 = graph.getSourcePointRel(e1);
          return Comparators.compare(p0.x, p1.x);
        } else {
          final YPoint p0 = graph.getSourcePointRel(e0);
          final YPoint p1 = graph.getSourcePointRel(e1);
          return Comparators.compare(p0.y, p1.y);
        }
      } else {
        if (useX) {
          final YPoint p0 = graph.getTargetPointRel(e0);
          final YPoint p1 = graph.getTargetPointRel(e1);
          return Comparators.compare(p0.x, p1.x);
        } else {
          final YPoint p0 = graph.getTargetPointRel(e0);
          final YPoint p1 = graph.getTargetPointRel(e1);
          return Comparators.compare(p0.y, p1.y);
        }
      }
    }
  }

    /**
     * Compares nodes by their values in the given array; a negative value v counts as -(v + 1).
     */
    static final class NodeRankOrder implements Comparator<Object> {
        final int[] ranks;
        NodeRankOrder(int[] ranks) {
            this.ranks = ranks;
        }
        @Override
        public final int compare(Object a1, Object a2) {
            int r1 = ranks[((Node) a1).index()];
            int r2 = ranks[((Node) a2).index()];
            // A negative value v is mapped to -(v + 1), so -1 compares like 0 and -3 like 2.
            if (r1 < 0) {
              r1 = -(r1+1);
            }
            if (r2 < 0) {
              r2 = -(r2+1);
            }
            return Comparators.compare(r1, r2);
        }
    }

    /**
     * Compares edges by rank; edges without positive rank come last.
     */
    static final class EdgeRankPositiveFirst implements Comparator<Object> {
        final int[] ranks;
        EdgeRankPositiveFirst(int[] ranks) {
            this.ranks = ranks;
        }
        @Override
        public final int compare(Object a1, Object a2) {
            int s1 = (ranks[((Edge) a1).index()]);
            int s2 = (ranks[((Edge) a2).index()]);
            // Non-positive ranks are equal to each other and sort after all positive ranks.
            if (s1 <= 0) {
                if (s2 <= 0) {
                    return  0;
                }
                return  1;
            }
            if (s2 <= 0) {
                return  - 1;
            }
            return Comparators.compare(s1, s2);
        }
    }

  /**
   * Compares edges by rank; edges without positive rank come first.
   */
  static final class EdgeRankPositiveLast implements Comparator<Object> {
    final int[] ranks;
    EdgeRankPositiveLast(int[] ranks) {
      this.ranks = ranks;
    }
    @Override
    public final int compare(Object a1, Object a2) {
      int s1 = (ranks[((Edge) a1).index()]);
      int s2 = (ranks[((Edge) a2).index()]);
      // Non-positive ranks are equal to each other and sort before all positive ranks.
      if (s1 <= 0) {
        if (s2 <= 0) {
          return  0;
        }
        return  - 1;
      }
      if (s2 <= 0) {
        return  1;
      }
      return Comparators.compare(s1, s2);
    }
  }

  /**
   * Compares edges by rank if both have a positive rank; otherwise they are considered equal.
   */
  static final class EdgeRankBothPositive implements Comparator<Object> {
    final int[] ranks;
    EdgeRankBothPositive(int[] ranks) {
      this.ranks = ranks;
    }
    @Override
    public final int compare(Object a1, Object a2) {
      int s1 = (ranks[((Edge) a1).index()]);
      int s2 = (ranks[((Edge) a2).index()]);
      // This order is partial: any non-positive rank makes the pair equal, so it is not transitive
      // when mixed ranks occur.
      if (s1 <= 0 || s2 <= 0) {
        return  0;
      }
      return Comparators.compare(s1, s2);
    }
  }

  /**
   * Compares edges by side; edges without side count as centered.
   */
  static final class ByteSideOrderZeroNeutral implements Comparator<Object> {
    final byte[] sides;
    ByteSideOrderZeroNeutral(byte[] sides) {
      this.sides = sides;
    }

    @Override
    public final int compare(Object a1, Object a2) {
      byte s1 = (sides[((Edge) a1).index()]);
      byte s2 = (sides[((Edge) a2).index()]);
      // ANY_SIDE is compared as 0, which places it between WEST and EAST and equal to NO_SIDE.
      if (s1 == ANY_SIDE) {
        if (s2 == ANY_SIDE) {
          return  0;
        }
        return  Comparators.compare(0, s2);
      }
      if (s2 == ANY_SIDE) {
        return  Comparators.compare(s1, 0);
      }
      return Comparators.compare(s1, s2);
    }
  }

  /**
   * Compares edges by side; edges without side come last.
   */
  static final class ByteSideOrderSentinelLast implements Comparator<Object> {
    final byte[] sides;
    ByteSideOrderSentinelLast(byte[] sides) {
      this.sides = sides;
    }
    @Override
    public final int compare(Object a1, Object a2) {
      byte s1 = (sides[((Edge) a1).index()]);
      byte s2 = (sides[((Edge) a2).index()]);
      // ANY_SIDE sorts after WEST, NO_SIDE and EAST.
      if (s1 == ANY_SIDE) {
        if (s2 == ANY_SIDE) {
          return  0;
        }
        return  1;
      }
      if (s2 == ANY_SIDE) {
        return  - 1;
      }
      return Comparators.compare(s1, s2);
    }
  }

  /**
   * Compares edges by side; edges without side come first.
   */
  static final class ByteSideOrderSentinelFirst implements Comparator<Object> {
    final byte[] sides;
    ByteSideOrderSentinelFirst(byte[] sides) {
      this.sides = sides;
    }
    @Override
    public final int compare(Object a1, Object a2) {
      byte s1 = (sides[((Edge) a1).index()]);
      byte s2 = (sides[((Edge) a2).index()]);
      // ANY_SIDE sorts before all real sides.
      if (s1 == ANY_SIDE) {
        if (s2 == ANY_SIDE) {
          return  0;
        }
        return  - 1;
      }
      if (s2 == ANY_SIDE) {
        return  1;
      }
      return Comparators.compare(s1, s2);
    }
  }

  /**
   * Compares edges by side if both have one; otherwise they are considered equal.
   */
  static final class ByteSidePartialOrder implements Comparator<Object>, Comparators.IPartialOrder {
    final byte[] sides;
    ByteSidePartialOrder(byte[] sides) {
      this.sides = sides;
    }
    @Override
    public final int compare(Object a1, Object a2) {
      byte s1 = (sides[((Edge) a1).index()]);
      byte s2 = (sides[((Edge) a2).index()]);
      // Equal whenever either side is ANY_SIDE, so this is only a partial order.
      if (s1 == ANY_SIDE || s2 == ANY_SIDE) {
        return  0;
      }
      return Comparators.compare(s1, s2);
    }
  }

    /**
     * Compares nodes by their values in the given array.
     */
    static final class NodeValueOrder implements Comparator<Object> {
        final int[] values;
        NodeValueOrder(int[] values) {
            this.values = values;
        }
        @Override
        public final int compare(Object a1, Object a2) {
            int s1 = values[((Node) a1).index()];
            int s2 = values[((Node) a2).index()];
            return Comparators.compare(s1, s2);
        }
    }

    /**
   * Compares edges according to their port  side attached to the edge data
   * by looking at the geometric relationship between the layout edge endpoints
   * and backing node.
   */
  static final class OutEdgeOrder implements Comparator<Object>, Comparators.IPartialOrder {
    private final Comparator<Object> targetOrder;
    private final Comparator<Object> nodeOrder;
    private final Comparator<Object> rankOrder;
    private final Comparator<Object> pointOrder;
    private final Comparator<Object> portOrder;
    private Comparator<Object> tieBreaker;
    private final int[] layerOfNode;

    OutEdgeOrder(
      int[] layerOfNode,
      Comparator<Object> targetOrder,
      Comparator<Object> nodeOrder,
      Comparator<Object> rankOrder,
      Comparator<Object> pointOrder,
      Comparator<Object> portOrder,
      Comparator<Object> tieBreaker
    ) {
      this.layerOfNode = layerOfNode;
      this.targetOrder = targetOrder;
      this.nodeOrder = nodeOrder;
      this.rankOrder = rankOrder;
      this.pointOrder = pointOrder;
      this.tieBreaker = tieBreaker;
      this.portOrder = portOrder;
    }

    final Comparator<Object> getTieBreaker() {
      return tieBreaker;
    }

    final void setTieBreaker(Comparator<Object> tieBreaker) {
      this.tieBreaker = tieBreaker;
    }

    @Override
    public final int compare(Object a1, Object a2) {
      Edge edge1 = (Edge) a1;
      Edge edge2 = (Edge) a2;
      Node tar1 = edge1.target();
      Node tar2 = edge2.target();
      Node src1 = edge1.source();
      Node src2 = edge2.source();

      // A negative layer marks a dummy source; such a node must have a second out-edge, since the
      // other edge is read without a null check.
      int l1 = layerOfNode[src1.index()];
      if (l1 < 0) {
        //source of edge1 is dummy node
        Edge t1 = edge1.nextOutEdge() == null ? edge1.prevOutEdge() : edge1.nextOutEdge();
        Node t1t = t1.target();
        int l2 = layerOfNode[src2.index()];
        if (l2 < 0) {
          //both edges start at dummies
          Edge t2 = edge2.nextOutEdge() == null ? edge2.prevOutEdge() : edge2.nextOutEdge();
          Node t2t = t2.target();
          //now we can look if the origins of both dummies cross
          int nodeCompare1 = nodeOrder.compare(tar1, t1t);
          int nodeCompare2 = nodeOrder.compare(tar2, t2t);
          // Opposite directions on the two dummies decide the order directly; otherwise the
          // sibling targets decide.
          if (nodeCompare1 < 0) {
            if (nodeCompare2 > 0) {
              return 1;
            }
          }
          else if (nodeCompare2 < 0) {
            return -1;
          }
          //now we can use the targets of the given edges if node rank does not defined that
          int nC =  nodeOrder.compare(t2t, t1t);
          if (nC == 0) {
            int rC = rankOrder.compare(t2, t1);
            if (rC == 0) {
              int pC = pointOrder.compare(t2, t1);
              // As a last resort the dummy indices decide, with the sign flipped by the direction
              // of the first dummy; if that direction is 0 the result is 0.
              return pC == 0 ? Comparators.compare(src1.index(), src2.index()) * nodeCompare1 : pC;
            }
            return rC;
          }
          return nC;
        }
        //now only edge1 starts at a dummy
        else {
          // Only edge1 starts at a dummy: it is placed by the relation of its sibling target to
          // its own target.
          return nodeOrder.compare(t1t, tar1);
        }
      } //(l1 >= 0)
      else {
        int l2 = layerOfNode[src2.index()];
        if (l2 < 0) {
          // Only edge2 starts at a dummy, and its sibling is read the same way.
          Node t2 = edge2.nextOutEdge() == null ? edge2.prevOutEdge().target() : edge2.nextOutEdge().target();
          return nodeOrder.compare(tar2, t2);
        }
        else {
          // Regular sources are ordered by node, then port, then the tie breaker, and finally edge
          // index, so distinct regular edges never compare equal here.
          int nC = nodeOrder.compare(src1, src2);
          if (nC == 0) {
            int pC = portOrder.compare(edge1, edge2);
            if (pC == 0) {
              int tC = tieBreaker.compare(edge1, edge2);
              return tC == 0 ? Comparators.compare(edge1.index(), edge2.index()) : tC;
            }
            return pC;
          }
          return nC;
        }
      }
    }
  }

  /**
   * Compares edges according to their port  side attached to the edge data
   * by looking at the geometric relationship between the layout edge endpoints
   * and backing node.
   */
  static final class PortedOutEdgeOrder implements Comparator<Object>, Comparators.IPartialOrder {
    private final Comparator<Object> targetOrder;
    private final Comparator<Object> nodeOrder;
    private final Comparator<Object> rankOrder;
    private final Comparator<Object> pointOrder;
    private final Comparator<Object> portOrder;
    private Comparator<Object> tieBreaker;
    private final int[] layerOfNode;
    private final ILayoutDataProvider provider;

    PortedOutEdgeOrder(
      int[] layerOfNode,
      Comparator<Object> targetOrder,
      Comparator<Object> nodeOrder,
      Comparator<Object> rankOrder,
      Comparator<Object> pointOrder,
      Comparator<Object> portOrder,
      Comparator<Object> tieBreaker,
      ILayoutDataProvider provider
    ) {
      this.layerOfNode = layerOfNode;
      this.provider = provider;
      this.targetOrder = targetOrder;
      this.nodeOrder = nodeOrder;
      this.rankOrder = rankOrder;
      this.pointOrder = pointOrder;
      this.tieBreaker = tieBreaker;
      this.portOrder = portOrder;
    }

    public final Comparator<Object> getTieBreaker() {
      return tieBreaker;
    }

    public final void setTieBreaker(Comparator<Object> tieBreaker) {
      this.tieBreaker = tieBreaker;
    }

    @Override
    public final int compare(Object a1, Object a2) {
      Edge e0 = (Edge) a1;
      Edge e1 = (Edge) a2;
      Node tar1 = e0.target();
      Node tar2 = e1.target();
      // Ranks are compared first, but only between edges that pass the dummy and port test;
      // otherwise ranks are skipped.
      int rnkC = compareUnlessUnported(e0, e1, rankOrder, layerOfNode, provider);
      if (rnkC != 0) {
        return rnkC;
      }
      // The point order is applied before any node order, so side decides ahead of node positions.
      int pntC = pointOrder.compare(e0, e1);
      if (pntC != 0) {
        return pntC;
      }
      Node src1 = e0.source();
      Node src2 = e1.source();

      int l1 = layerOfNode[src1.index()];
      if (l1 < 0) {
        //source of edge1 is dummy node
        Edge t1 = e0.nextOutEdge() == null ? e0.prevOutEdge() : e0.nextOutEdge();
        Node t1t = t1.target();
        int l2 = layerOfNode[src2.index()];
        if (l2 < 0) {
          //both edges start at dummies
          Edge t2 = e1.nextOutEdge() == null ? e1.prevOutEdge() : e1.nextOutEdge();
          Node t2t = t2.target();
          //now we can look if the origins of both dummies cross
          int nodeCompare1 = nodeOrder.compare(tar1, t1t);
          int nodeCompare2 = nodeOrder.compare(tar2, t2t);
          if (nodeCompare1 < 0) {
            if (nodeCompare2 > 0) {
              return 1;
            }
          }
          else if (nodeCompare2 < 0) {
            return -1;
          }
          //now we can use the targets of the given edges if node rank does not defined that
          int nC =  nodeOrder.compare(t2t, t1t);
          if (nC == 0) {
            int rC = rankOrder.compare(t2, t1);
            if (rC == 0) {
              int pC = pointOrder.compare(t2, t1);
              return pC == 0 ? Comparators.compare(src1.index(), src2.index()) * nodeCompare1 : pC;
            }
            return rC;
          }
          return nC;
        }
        //now only edge1 starts at a dummy
        else {
          return nodeOrder.compare(t1t, tar1);
        }
      } //(l1 >= 0)
      else {
        int l2 = layerOfNode[src2.index()];
        if (l2 < 0) {
          Node t2 = e1.nextOutEdge() == null ? e1.prevOutEdge().target() : e1.nextOutEdge().target();
          return nodeOrder.compare(tar2, t2);
        }
        else {
          int nC = nodeOrder.compare(src1, src2);
          if (nC == 0) {
            int pC = portOrder.compare(e0, e1);
            if (pC == 0) {
              int tC = tieBreaker.compare(e0, e1);
              // Edge index makes the final result total for two regular edges.
              return tC == 0 ? Comparators.compare(e0.index(), e1.index()) : tC;
            }
            return pC;
          }
          return nC;
        }
      }
    }
  }


  /**
   * Compares edges according to their port side attached to the edge data
   * by looking at the geometric relationship between the layout edge endpoints
   * and backing node.
   * @see Comparators
   */
  static final class InEdgeOrder implements Comparator<Object>, Comparators.IPartialOrder {
    final Comparator<Object> nodeOrder;
    final Comparator<Object> rankOrder;
    final Comparator<Object> pointOrder;
    final int[] layerOfNode;

    InEdgeOrder(
      int[] layerOfNode,
      Comparator<Object> nodeOrder,
      Comparator<Object> rankOrder,
      Comparator<Object> pointOrder
    ) {
      this.layerOfNode = layerOfNode;
      this.nodeOrder = nodeOrder;
      this.rankOrder = rankOrder;
      this.pointOrder = pointOrder;
    }

    @Override
    public final int compare(Object a1, Object a2) {
      Edge edge1 = (Edge) a1;
      Edge edge2 = (Edge) a2;
      Node tar1 = edge1.target();
      Node tar2 = edge2.target();
      // Edges into the same target are ordered only by rank and then point; the result may be 0.
      if (tar1 == tar2) {
        int c = rankOrder.compare(edge1, edge2);
        return c == 0 ? pointOrder.compare(edge1, edge2) : c;
      }
      Node src1 = edge1.source();
      Node src2 = edge2.source();

      // Here dummies are detected at the target and resolved through their in-edge siblings.
      int l1 = layerOfNode[tar1.index()];
      if (l1 < 0) {
        //target of edge1 is dummy node
        Edge t1 = edge1.nextInEdge() == null ? edge1.prevInEdge() : edge1.nextInEdge();
        Node t1t = t1.source();
        int l2 = layerOfNode[tar2.index()];
        if (l2 < 0) {
          //both edges end at dummies
          Edge t2 = edge2.nextInEdge() == null ? edge2.prevInEdge() : edge2.nextInEdge();
          Node t2t = t2.source();
          //now we can look of the origins of both dummies cross
          int nodeCompare1 = nodeOrder.compare(src1, t1t);
          int nodeCompare2 = nodeOrder.compare(src2, t2t);
          if (nodeCompare1 < 0) {
            if (nodeCompare2 > 0) {
              return 1;
            }
          }
          else if (nodeCompare2 < 0) {
            return -1;
          }
          //now we can use the targets of the given edges if node rank does not defined that
          int nC =  nodeOrder.compare(t2t, t1t);
          if (nC == 0) {
            int rC = rankOrder.compare(t2, t1);
            if (rC == 0) {
              int pC = pointOrder.compare(t2, t1);
              // Target indices decide last, scaled by the direction of the first dummy.
              return pC == 0 ? Comparators.compare(tar1.index(), tar2.index()) * nodeCompare1 : pC;
            }
            return rC;
          }
          return nC;
        }
        //now only edge1 ends at a dummy
        else {
          return nodeOrder.compare(t1t, src1);
        }
      } else {
        int l2 = layerOfNode[tar2.index()];
        if (l2 < 0) {
          Node t2 = edge2.nextInEdge() == null ? edge2.prevInEdge().source() : edge2.nextInEdge().source();
          return nodeOrder.compare(src2, t2);
        }
        else {
          // Two regular targets are ordered by node only, so edges into different regular nodes at
          // equal order compare equal.
          return nodeOrder.compare(tar1, tar2);
        }
      }
    }
  }


  /**
   * Compares edges according to their port  side attached to the edge data
   * by looking at the geometric relationship between the layout edge endpoints
   * and backing node.
   */
  static final class PortedInEdgeTargetOrder implements Comparator<Object>, Comparators.IPartialOrder {
    private final Comparator<Object> targetOrder;
    private final Comparator<Object> nodeOrder;
    private final Comparator<Object> rankOrder;
    private final Comparator<Object> pointOrder;
    private final Comparator<Object> portOrder;
    private Comparator<Object> tieBreaker;
    private final int[] layerOfNode;

    PortedInEdgeTargetOrder(
      int[] layerOfNode,
      Comparator<Object> targetOrder,
      Comparator<Object> nodeOrder,
      Comparator<Object> rankOrder,
      Comparator<Object> pointOrder,
      Comparator<Object> portOrder,
      Comparator<Object> tieBreaker
    ) {
      this.layerOfNode = layerOfNode;
      this.targetOrder = targetOrder;
      this.nodeOrder = nodeOrder;
      this.rankOrder = rankOrder;
      this.pointOrder = pointOrder;
      this.tieBreaker = tieBreaker;
      this.portOrder = portOrder;
    }

    final Comparator<Object> getTieBreaker() {
      return tieBreaker;
    }

    final void setTieBreaker(Comparator<Object> tieBreaker) {
      this.tieBreaker = tieBreaker;
    }

    @Override
    public final int compare(Object a1, Object a2) {
      Edge edge1 = (Edge) a1;
      Edge edge2 = (Edge) a2;
      // The names are reversed here: tar holds the source and src the target of each edge.
      Node tar1 = edge1.source();
      Node tar2 = edge2.source();
      Node src1 = edge1.target();
      Node src2 = edge2.target();

      // The dummy test uses the target, whose in-edge sibling must exist.
      int l1 = layerOfNode[src1.index()];
      if (l1 < 0) {
        //target of edge1 is dummy node
        Edge t1 = edge1.nextInEdge() == null ? edge1.prevInEdge() : edge1.nextInEdge();
        Node t1t = t1.source();
        int l2 = layerOfNode[src2.index()];
        if (l2 < 0) {
          //both edges end at dummies
          Edge t2 = edge2.nextInEdge() == null ? edge2.prevInEdge() : edge2.nextInEdge();
          Node t2t = t2.source();
          //now we can look if the origins of both dummies cross
          int nodeCompare1 = nodeOrder.compare(tar1, t1t);
          int nodeCompare2 = nodeOrder.compare(tar2, t2t);
          if (nodeCompare1 < 0) {
            if (nodeCompare2 > 0) {
              return 1;
            }
          }
          else if (nodeCompare2 < 0) {
            return -1;
          }
          //now we can use the targets of the given edges if node rank does not defined that
          int nC =  nodeOrder.compare(t2t, t1t);
          if (nC == 0) {
            int rC = rankOrder.compare(t2, t1);
            if (rC == 0) {
              int pC = pointOrder.compare(t2, t1);
              return pC == 0 ? Comparators.compare(src1.index(), src2.index()) * nodeCompare1 : pC;
            }
            return rC;
          }
          return nC;
        }
        //now only edge1 ends at a dummy
        else {
          return nodeOrder.compare(t1t, tar1);
        }
      } //(l1 >= 0)
      else {
        int l2 = layerOfNode[src2.index()];
        if (l2 < 0) {
          Node t2 = edge2.nextInEdge() == null ? edge2.prevInEdge().source() : edge2.nextInEdge().source();
          return nodeOrder.compare(tar2, t2);
        }
        else {
          int nC = nodeOrder.compare(src1, src2);
          if (nC == 0) {
            int pC = portOrder.compare(edge1, edge2);
            if (pC == 0) {
              int tC = tieBreaker.compare(edge1, edge2);
              // Edge index makes the final result total for two regular targets.
              return tC == 0 ? Comparators.compare(edge1.index(), edge2.index()) : tC;
            }
            return pC;
          }
          return nC;
        }
      }
    }
  }

  /**
   * Compares edges according to their port  side attached to the edge data
   * by looking at the geometric relationship between the layout edge endpoints
   * and backing node.
   */
  static final class PortedInEdgeSourceOrder implements Comparator<Object>, Comparators.IPartialOrder {
    private final Comparator<Object> sourceOrder;
    private final Comparator<Object> nodeOrder;
    private final Comparator<Object> rankOrder;
    private final Comparator<Object> pointOrder;
    private final Comparator<Object> portOrder;
    private Comparator<Object> tieBreaker;
    private final int[] layerOfNode;
    private final ILayoutDataProvider provider;

    PortedInEdgeSourceOrder(
      int[] layerOfNode,
      Comparator<Object> sourceOrder,
      Comparator<Object> nodeOrder,
      Comparator<Object> rankOrder,
      Comparator<Object> pointOrder,
      Comparator<Object> portOrder,
      Comparator<Object> tieBreaker,
      ILayoutDataProvider provider
    ) {
      this.layerOfNode = layerOfNode;
      this.provider = provider;
      this.sourceOrder = sourceOrder;
      this.nodeOrder = nodeOrder;
      this.rankOrder = rankOrder;
      this.pointOrder = pointOrder;
      this.tieBreaker = tieBreaker;
      this.portOrder = portOrder;
    }

    public final Comparator<Object> getTieBreaker() {
      return tieBreaker;
    }

    public final void setTieBreaker(Comparator<Object> tieBreaker) {
      this.tieBreaker = tieBreaker;
    }

    @Override
    public final int compare(Object a1, Object a2) {
      Edge e0 = (Edge) a1;
      Edge e1 = (Edge) a2;

      Node tar1 = e0.source();
      Node tar2 = e1.source();
      // Rank and point orders run first, as in PortedOutEdgeOrder, before the dummy handling.
      int rnkC = compareUnlessUnported(e0, e1, rankOrder, layerOfNode, provider);
      if (rnkC != 0) {
        return rnkC;
      }
      int pntC = pointOrder.compare(e0, e1);
      if (pntC != 0) {
        return pntC;
      }
      Node src1 = e0.target();
      Node src2 = e1.target();

      int l1 = layerOfNode[src1.index()];
      if (l1 < 0) {
        //target of edge1 is dummy node
        Edge t1 = e0.nextInEdge() == null ? e0.prevInEdge() : e0.nextInEdge();
        Node t1t = t1.source();
        int l2 = layerOfNode[src2.index()];
        if (l2 < 0) {
          //both edges end at dummies
          Edge t2 = e1.nextInEdge() == null ? e1.prevInEdge() : e1.nextInEdge();
          Node t2t = t2.source();
          //now we can look if the origins of both dummies cross
          int nodeCompare1 = nodeOrder.compare(tar1, t1t);
          int nodeCompare2 = nodeOrder.compare(tar2, t2t);
          if (nodeCompare1 < 0) {
            if (nodeCompare2 > 0) {
              return 1;
            }
          }
          else if (nodeCompare2 < 0) {
            return -1;
          }
          //now we can use the targets of the given edges if node rank does not defined that
          int nC =  nodeOrder.compare(t2t, t1t);
          if (nC == 0) {
            int rC = rankOrder.compare(t2, t1);
            if (rC == 0) {
              int pC = pointOrder.compare(t2, t1);
              return pC == 0 ? Comparators.compare(src1.index(), src2.index()) * nodeCompare1 : pC;
            }
            return rC;
          }
          return nC;
        }
        //now only edge1 ends at a dummy
        else {
          return nodeOrder.compare(t1t, tar1);
        }
      } //(l1 >= 0)
      else {
        int l2 = layerOfNode[src2.index()];
        if (l2 < 0) {
          Node t2 = e1.nextInEdge() == null ? e1.prevInEdge().source() : e1.nextInEdge().source();
          return nodeOrder.compare(tar2, t2);
        }
        else {
          int nC = nodeOrder.compare(src1, src2);
          if (nC == 0) {
            int pC = portOrder.compare(e0, e1);
            if (pC == 0) {
              int tC = tieBreaker.compare(e0, e1);
              // Edge index makes the final result total for two regular targets.
              return tC == 0 ? Comparators.compare(e0.index(), e1.index()) : tC;
            }
            return pC;
          }
          return nC;
        }
      }
    }
  }

  /**
   * Compares edges according to their port side attached to the edge data
   * by looking at the geometric relationship between the layout edge endpoints
   * and backing Node.
   */
  static final class OutEdgeSourceOrder implements Comparator<Object>, Comparators.IPartialOrder {
    final int[] layerOfNode;
    final Comparator<Object> nodeOrder;
    final Comparator<Object> pointOrder;
    final Comparator<Object> portOrder;

    OutEdgeSourceOrder(
      int[] layerOfNode,
      Comparator<Object> nodeOrder,
      Comparator<Object> pointOrder,
      Comparator<Object> portOrder
    ) {
      this.layerOfNode = layerOfNode;
      this.nodeOrder = nodeOrder;
      this.pointOrder = pointOrder;
      this.portOrder = portOrder;
    }

    @Override
    public final int compare(Object a1, Object a2) {
      Edge edge1 = (Edge) a1;
      Edge edge2 = (Edge) a2;
      // The names are reversed here: tar holds the source and src the target of each edge.
      Node tar1 = edge1.source();
      Node tar2 = edge2.source();
      // Edges from the same source are ordered by point and then port; the result may be 0.
      if (tar1 == tar2) {
        int c = pointOrder.compare(edge1, edge2);
        return c == 0 ? portOrder.compare(edge1, edge2) : c;
      }
      Node src1 = edge1.target();
      Node src2 = edge2.target();

      int l1 = layerOfNode[tar1.index()];
      if (l1 < 0) {
        //source of edge1 is dummy node
        Edge t1 = edge1.nextOutEdge() == null ? edge1.prevOutEdge() : edge1.nextOutEdge();
        Node t1t = t1.target();
        int l2 = layerOfNode[tar2.index()];
        if (l2 < 0) {
          //both edges start at dummies
          Edge t2 = edge2.nextOutEdge() == null ? edge2.prevOutEdge() : edge2.nextOutEdge();
          Node t2t = t2.target();
          //now we can look of the origins of both dummies cross
          int nodeCompare1 = nodeOrder.compare(src1, t1t);
          int nodeCompare2 = nodeOrder.compare(src2, t2t);
          if (nodeCompare1 < 0) {
            if (nodeCompare2 > 0) {
              return 1;
            }
          }
          else if (nodeCompare2 < 0) {
            return -1;
          }
          //now we can use the targets of the given edges if node rank does not defined that
          int nC =  nodeOrder.compare(t2t, t1t);
          if (nC == 0) {
            // In this class pointOrder and portOrder fill the roles rank and point play elsewhere.
            int rC = pointOrder.compare(t2, t1);
            if (rC == 0) {
              int pC = portOrder.compare(t2, t1);
              return pC == 0 ? Comparators.compare(tar1.index(), tar2.index()) * nodeCompare1 : pC;
            }
            return rC;
          }
          return nC;
        }
        //now only edge1 starts at a dummy
        else {
          return nodeOrder.compare(t1t, src1);
        }
      } else {
        int l2 = layerOfNode[tar2.index()];
        if (l2 < 0) {
          Node t2 = edge2.nextOutEdge() == null ? edge2.prevOutEdge().target() : edge2.nextOutEdge().target();
          return nodeOrder.compare(src2, t2);
        }
        else {
          // Two regular sources are ordered by node only.
          return nodeOrder.compare(tar1, tar2);
        }
      }
    }
  }

}
