package com.syvoto.yfiles.layout.seriesparallel;

import com.syvoto.yfiles.algorithms.Edge;
import com.syvoto.yfiles.algorithms.Node;
import com.syvoto.yfiles.algorithms.YPoint;
import com.syvoto.yfiles.layout.LayoutGraph;

import java.util.List;

/**
 * The route shape of the edges that enter a component from above. The edge points are the target ends of the edges in
 * the lower component; the edges start at their source node in the given upper component, where they fork.
 */
class TargetRouteShape extends RouteShape
{
  /**
   * Creates the shape.
   * @param targetPoints the target ends of the edges in the lower component
   * @param upperBorders the borders of the upper component holding the sources
   * @param context the layout context
   */
  TargetRouteShape(List<Object> targetPoints, ComponentBorders upperBorders, SeriesParallelContext context)
  {
    // With the upper bottom at 100, a longest first segment of 15 and a minimum node-to-edge
    // distance of 10, the channel begins at 115. With no target points, only the distance counts.
    super(targetPoints, upperBorders, context);
    // The channel begins after the first segments below the upper component.
    channelStart = upperBorders.getBottom() + Math.max(targetPoints.isEmpty() ? 0d
        : SeriesParallelNodeLayout.maxFirstSegmentLength(targetPoints, context), context.getMinimumNodeToEdgeDistance());
    // This must follow channelStart because the channel reaches downwards from it by its computed
    // width.
    channelEnd = channelStart + computeChannelWidth(true);
  }

  @Override
  public YPoint getSourcePoint(LayoutGraph graph, ComponentBorders.EdgePoint edgePoint)
  {
    return graph.getSourcePointAbs(edgePoint.getEdge());
  }

  @Override
  public YPoint getTargetPoint(LayoutGraph graph, ComponentBorders.EdgePoint edgePoint)
  {
    return edgePoint.toPoint();
  }

  @Override
  public Node getNode(Edge edge)
  {
    return edge.source();
  }

  @Override
  protected boolean isForkAtSource()
  {
    return true;
  }
}
