package com.syvoto.yfiles.layout.router.polyline;

import com.syvoto.yfiles.algorithms.Edge;
import com.syvoto.yfiles.algorithms.IEdgeCursor;
import com.syvoto.yfiles.algorithms.YPoint;
import com.syvoto.yfiles.layout.PortCandidate;

import java.util.ArrayList;
import java.util.List;

/**
 * The path search extension of the {@link EdgeRouter} that adds the port crossing penalty to paths
 * that run over the fixed port of another edge: through a cell that holds the port inside, or
 * through a cell border interval on which the port lies.
 */
class y extends PathSearchExtension {
  private static final double EPSILON = 1e-6;

  /**
   * The fixed ports of the edges of the graph: pairs of the edge and the absolute port location.
   */
  private final List<Object[]> ports = new ArrayList<>();

  private double portCrossingPenalty;

  @Override
  protected void cleanUp() {
    super.cleanUp();
    ports.clear();
  }

  @Override
  protected void initializeEdges(PathSearchContext context) {
    super.initializeEdges(context);
    // Clearing here keeps ports from an earlier initialization from being counted twice.
    ports.clear();
    for (IEdgeCursor ec = getConfiguration().getGraph().getEdgeCursor(); ec.ok(); ec.next()) {
      Edge edge = ec.edge();
      EdgePortCandidates candidates = getConfiguration().getState(edge);
      if (candidates == null) {
        continue;
      }
      for (int end = 0; end < 2; end++) {
        boolean source = end == 0;
        // Only fixed candidates have a known location; both the source and target ends are
        // collected.
        for (PortCandidate candidate : EdgePortCandidates.getFixedCandidates(candidates.getSpecifiedCandidates(source))) {
          ports.add(new Object[]{edge, candidates.getPortPoint(candidate, source)});
        }
      }
    }
  }

  @Override
  protected void initializeCurrentEdge(PathSearchContext context) {
    super.initializeCurrentEdge(context);
    portCrossingPenalty = context.getCurrentEdgeLayoutDescriptor().getPenaltySettings().getPortCrossingPenalty();
  }

  @Override
  protected double calculateCosts(CellEntrance entrance, PartitionCell cell, OrthogonalInterval interval,
                                  EdgeCellInfo info, double maxAllowedCosts) {
    if (portCrossingPenalty <= 0 || ports.isEmpty()) {
      return 0;
    }
    Edge current = getContext().getCurrentEdge();
    double costs = 0;
    for (Object[] port : ports) {
      // An edge is never charged for crossing its own ports.
      if (port[0] == current) {
        continue;
      }
      YPoint p = (YPoint) port[1];
      // Every port is charged separately, so two ports inside one cell cost twice the penalty.
      if (liesInside(p, cell) || liesOn(p, interval)) {
        costs += portCrossingPenalty;
      }
    }
    b("punish port crossings", costs, false);
    return costs;
  }

  private static boolean liesInside(YPoint p, PartitionCell cell) {
    // A port on the border, or within 1e-6 of it, is not inside; liesOn handles it instead.
    return p.getX() > cell.getMinX() + EPSILON && p.getX() < cell.getMaxX() - EPSILON
        && p.getY() > cell.getMinY() + EPSILON && p.getY() < cell.getMaxY() - EPSILON;
  }

  private static boolean liesOn(YPoint p, OrthogonalInterval interval) {
    if (interval == null) {
      return false;
    }
    double along = interval.isVertical() ? p.getY() : p.getX();
    double across = interval.isVertical() ? p.getX() : p.getY();
    // Example: for a vertical interval at x=100 running from y 0 to 50, a port at (100,
    // 50.0000005) lies on it.
    return Math.abs(across - interval.getLocation()) < EPSILON
        && along >= interval.getMin() - EPSILON && along <= interval.getMax() + EPSILON;
  }
}
