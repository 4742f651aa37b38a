package com.syvoto.yfiles.layout.seriesparallel;

import com.syvoto.yfiles.algorithms.Edge;
import com.syvoto.yfiles.algorithms.Node;
import com.syvoto.yfiles.algorithms.YPoint;
import com.syvoto.yfiles.layout.LayoutGraph;

import java.util.List;

/**
 * The route shape of the edges that leave a component downwards. The edge points are the source ends of the edges in
 * the upper component; the edges end at their target node in the given lower component, where they fork.
 */
class SourceRouteShape extends RouteShape
{
  /**
   * Creates the shape.
   * @param sourcePoints the source ends of the edges in the upper component
   * @param lowerBorders the borders of the lower component holding the targets
   * @param context the layout context
   */
  SourceRouteShape(List<Object> sourcePoints, ComponentBorders lowerBorders, SeriesParallelContext context)
  {
    // With the lower top at 200, a longest last segment of 15 and a minimum node-to-edge distance
    // of 10, the channel ends at 185. With no source points, only the distance counts.
    super(sourcePoints, lowerBorders, context);
    // The channel ends before the last segments above the lower component.
    channelEnd = lowerBorders.getTop() - Math.max(sourcePoints.isEmpty() ? 0d
        : SeriesParallelNodeLayout.maxLastSegmentLength(sourcePoints, context), context.getMinimumNodeToEdgeDistance());
    // This must follow channelEnd because the channel reaches upwards from it by its computed
    // width.
    channelStart = channelEnd - computeChannelWidth(false);
  }

  @Override
  public YPoint getSourcePoint(LayoutGraph graph, ComponentBorders.EdgePoint edgePoint)
  {
    return edgePoint.toPoint();
  }

  @Override
  public YPoint getTargetPoint(LayoutGraph graph, ComponentBorders.EdgePoint edgePoint)
  {
    return graph.getTargetPointAbs(edgePoint.getEdge());
  }

  @Override
  public Node getNode(Edge edge)
  {
    return edge.target();
  }

  @Override
  protected boolean isForkAtSource()
  {
    return false;
  }
}
