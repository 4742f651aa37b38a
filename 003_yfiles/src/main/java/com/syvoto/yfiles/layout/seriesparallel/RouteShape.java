package com.syvoto.yfiles.layout.seriesparallel;

import com.syvoto.yfiles.algorithms.Edge;
import com.syvoto.yfiles.algorithms.Node;
import com.syvoto.yfiles.algorithms.YPoint;
import com.syvoto.yfiles.layout.LayoutGraph;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Describes the channel between two components through which a bundle of edges runs, and computes the bend points of
 * these edges. The layout runs from top to bottom: every edge starts in the upper component and ends in the lower one.
 * The horizontal segments of the edges lie in the channel, which starts below the upper component after the first
 * segments and ends above the lower component before the last segments.
 * <p>
 * The bundle has one node at which the edges fork (see {@link #getNode(Edge)}). With the at-node fork style the
 * horizontal segments lie next to this node, otherwise at the other side of the channel.
 */
abstract class RouteShape
{
  /** The edge points of the bundle, one {@link ComponentBorders.EdgePoint} per edge. */
  protected final List<Object> edgePoints;
  /** The borders of the component at the other end of the bundle. */
  protected final ComponentBorders otherBorders;
  protected final SeriesParallelContext context;
  /** The y-coordinate at which the channel starts, below the upper component. */
  protected double channelStart;
  /** The y-coordinate at which the channel ends, above the lower component. */
  protected double channelEnd;

  RouteShape(List<Object> edgePoints, ComponentBorders otherBorders, SeriesParallelContext context)
  {
    this.edgePoints = edgePoints;
    this.otherBorders = otherBorders;
    this.context = context;
  }

  /**
   * Returns the edge points of the bundle.
   */
  public List<Object> getEdges()
  {
    return edgePoints;
  }

  /**
   * Returns the point at which the edge of the given edge point starts, in the upper component.
   */
  public abstract YPoint getSourcePoint(LayoutGraph graph, ComponentBorders.EdgePoint edgePoint);

  /**
   * Returns the point at which the edge of the given edge point ends, in the lower component.
   */
  public abstract YPoint getTargetPoint(LayoutGraph graph, ComponentBorders.EdgePoint edgePoint);

  /**
   * Returns the node at which the edges of the bundle fork.
   */
  public abstract Node getNode(Edge edge);

  /**
   * Returns whether the fork node lies in the upper component, i.e. whether the edges fork at their sources.
   */
  protected abstract boolean isForkAtSource();

  /**
   * Returns the minimum length the descriptor asks for the segment at the fork node.
   */
  protected double getForkSegmentLength(EdgeLayoutDescriptor descriptor)
  {
    // A fork in the upper component sits at the edges' sources, so the first segment is the one at
    // the fork.
    return isForkAtSource() ? descriptor.getMinimumFirstSegmentLength() : descriptor.getMinimumLastSegmentLength();
  }

  /**
   * Computes the y-coordinate of the horizontal segment of the given edge that runs from p1 to p2.
   * <p>
   * With the at-node fork style, the segment lies at the side of the channel next to the fork node. Otherwise it lies
   * at the opposite side; when the fork node distributes its ports, the edges that bend in the same direction are
   * stacked with the edge-to-edge distance, so that their horizontal segments do not cross the vertical ones of the
   * others.
   */
  public double computeMiddleY(YPoint p1, YPoint p2, Edge edge)
  {
    Node atNode = getNode(edge);
    if (context.hasAtNodeForkStyle(atNode)) {
      // With the at-node style, the segment lies at the channel side nearer the fork node:
      // channelStart when the fork is above, otherwise channelEnd.
      return isForkAtSource() ? channelStart : channelEnd;
    }
    double base = isForkAtSource() ? channelEnd : channelStart;
    // Vertical edges (within EPSILON) and centered ports need no stacking.
    if (!context.usesDistributedPorts(atNode) || Math.abs(p2.getX() - p1.getX()) <= SeriesParallelNodeLayout.EPSILON) {
      return base;
    }
    LayoutGraph graph = context.getGraph();
    boolean rightward = p1.getX() < p2.getX();
    // For edges bending to the right, an edge whose source lies further right must turn earlier (higher), and for
    // edges bending to the left one whose source lies further left; otherwise the routes would cross.
    int rank = 0;
    // Each call scans the whole bundle, so routing a bundle of n edges costs O(n²) point lookups.
    for (Iterator it = edgePoints.iterator(); it.hasNext(); ) {
      ComponentBorders.EdgePoint other = (ComponentBorders.EdgePoint) it.next();
      if (other.getEdge() == edge) {
        continue;
      }
      double x1 = getSourcePoint(graph, other).getX();
      double x2 = getTargetPoint(graph, other).getX();
      // Vertical edges and edges bending the other way never cross this one's vertical segments,
      // so they add no rank.
      if (Math.abs(x2 - x1) <= SeriesParallelNodeLayout.EPSILON || (x1 < x2) != rightward) {
        continue;
      }
      boolean turnsEarlier = rightward ? x1 > p1.getX() : x1 < p1.getX();
      boolean turnsLater = rightward ? x1 < p1.getX() : x1 > p1.getX();
      // Stacked from the bottom of the channel, the edges turning later lie below this one; stacked from the top, the
      // edges turning earlier lie above it.
      if (isForkAtSource() ? turnsLater : turnsEarlier) {
        rank++;
      }
    }
    // Rank 2 with an edge distance of 15 moves the segment 30 from the base: upward from
    // channelEnd for a fork at the source, downward from channelStart otherwise.
    double offset = rank * context.getMinimumEdgeToEdgeDistance();
    return isForkAtSource() ? base - offset : base + offset;
  }

  /**
   * Returns whether an edge from x1 to x2 needs a detour: its horizontal segment at the fork node would be shorter than
   * the segment length the descriptor asks for at the fork node.
   */
  public boolean needsDetour(double x1, double x2, EdgeLayoutDescriptor descriptor)
  {
    double dx = Math.abs(x2 - x1);
    // A vertical edge (dx within EPSILON) never needs a detour. A dx exactly equal to the fork
    // segment length does not need one either.
    return dx > SeriesParallelNodeLayout.EPSILON && dx < getForkSegmentLength(descriptor);
  }

  /**
   * Returns the bends of a detour route from x1 to x2. The horizontal segment at the fork node gets the full segment
   * length of the descriptor, running past the other end, and a second horizontal segment, one edge-to-edge distance
   * further into the channel, leads back.
   */
  public List<Object> detourPoints(double x1, double x2, double centerY, EdgeLayoutDescriptor descriptor)
  {
    double length = getForkSegmentLength(descriptor);
    // Equal x counts as rightward.
    double dir = x2 >= x1 ? 1d : -1d;
    // The step is at least EPSILON, so the two horizontal segments stay apart even when the edge
    // distance is 0.
    double step = Math.max(context.getMinimumEdgeToEdgeDistance(), SeriesParallelNodeLayout.EPSILON);
    List<Object> points = new ArrayList<Object>();
    if (isForkAtSource()) {
      // x1 0, x2 5, length 10, centerY 100 and step 15 give (0,100), (10,100), (10,115), (5,115).
      double farX = x1 + dir * length;
      points.add(new YPoint(x1, centerY));
      points.add(new YPoint(farX, centerY));
      points.add(new YPoint(farX, centerY + step));
      points.add(new YPoint(x2, centerY + step));
    } else {
      // For a fork at the target, the full-length segment lies at centerY next to the lower
      // component. The segment that leads there runs one step above it.
      double farX = x2 + dir * length;
      points.add(new YPoint(x1, centerY - step));
      points.add(new YPoint(farX, centerY - step));
      points.add(new YPoint(farX, centerY));
      points.add(new YPoint(x2, centerY));
    }
    return points;
  }

  /**
   * Returns the two bends of an orthogonal route from x1 to x2 with its horizontal segment at centerY.
   */
  public List<Object> straightPoints(double x1, double x2, double centerY)
  {
    List<Object> points = new ArrayList<Object>();
    points.add(new YPoint(x1, centerY));
    points.add(new YPoint(x2, centerY));
    return points;
  }

  /**
   * Returns the bends of a polyline route from x1 to x2: vertical up to the channel start, then a sloped segment
   * through the channel, then vertical again from the channel end. Vertically aligned ends need no bends.
   */
  public List<Object> stepPoints(Edge edge, double x1, double x2)
  {
    List<Object> points = new ArrayList<Object>();
    // Ends that are vertically aligned get no bends, which makes the edge a straight vertical
    // line.
    if (Math.abs(x2 - x1) > SeriesParallelNodeLayout.EPSILON) {
      points.add(new YPoint(x1, channelStart));
      points.add(new YPoint(x2, channelEnd));
    }
    return points;
  }

  /**
   * Returns the channel width the bundle needs; empty bundles need none.
   */
  protected double computeChannelWidth(boolean targetSide)
  {
    // With an empty bundle the shared computation is skipped.
    if (edgePoints.isEmpty()) {
      return 0d;
    }
    return SeriesParallelNodeLayout.computeChannelWidth(edgePoints, context.getGraph(), targetSide, context,
        otherBorders);
  }
}
