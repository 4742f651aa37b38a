package com.syvoto.yfiles.layout.router.polyline;

import com.syvoto.yfiles.algorithms.Edge;
import com.syvoto.yfiles.algorithms.YPoint;
import com.syvoto.yfiles.layout.LayoutGraph;

/**
 * The path search extension of the {@link EdgeRouter} that adds the sketch violation penalty to
 * paths that do not keep the ends of the edge as it is drawn: a path that starts in a source cell
 * without the current source point of the edge, or that reaches a target cell without its
 * current target point, pays the penalty once for each such end.
 */
class bc extends PathSearchExtension {
  private static final double EPSILON = 1e-6;

  private double sketchViolationPenalty;
  private YPoint sourcePoint;
  private YPoint targetPoint;

  @Override
  protected void cleanUp() {
    super.cleanUp();
    // The points are cleared so that the next edge never reuses them.
    sourcePoint = null;
    targetPoint = null;
  }

  @Override
  protected void initializeCurrentEdge(PathSearchContext context) {
    super.initializeCurrentEdge(context);
    // The penalty is read once per edge from its own descriptor.
    sketchViolationPenalty = context.getCurrentEdgeLayoutDescriptor().getPenaltySettings().getSketchViolationPenalty();
    Edge edge = context.getCurrentEdge();
    LayoutGraph graph = getConfiguration().getGraph();
    // Absolute points, so they can be compared with the cell bounds.
    sourcePoint = graph.getSourcePointAbs(edge);
    targetPoint = graph.getTargetPointAbs(edge);
  }

  @Override
  protected double calculateStartEntranceCost(CellEntrance entrance) {
    // A penalty of zero or less turns the check off; otherwise every start cell without the source
    // point pays the full penalty.
    if (sketchViolationPenalty <= 0 || sourcePoint == null || contains(entrance.getCell(), sourcePoint)) {
      return 0;
    }
    return sketchViolationPenalty;
  }

  @Override
  protected double calculateCosts(CellEntrance entrance, PartitionCell cell, OrthogonalInterval interval,
                                  EdgeCellInfo info, double maxAllowedCosts) {
    double costs = 0;
    // Only the step from a non-target cell into a target cell is charged, so moving on between
    // target cells costs nothing more.
    if (sketchViolationPenalty > 0 && targetPoint != null && getContext().isTargetCell(cell)
        && !getContext().isTargetCell(entrance.getCell()) && !contains(cell, targetPoint)) {
      costs = sketchViolationPenalty;
    }
    b("punish sketch violations", costs, false);
    return costs;
  }

  private static boolean contains(PartitionCell cell, YPoint p) {
    // The borders are inclusive with EPSILON, so a point on a shared border lies in both cells.
    return p.getX() >= cell.getMinX() - EPSILON && p.getX() <= cell.getMaxX() + EPSILON
        && p.getY() >= cell.getMinY() - EPSILON && p.getY() <= cell.getMaxY() + EPSILON;
  }
}
