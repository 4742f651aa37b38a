package com.syvoto.yfiles.layout.router.polyline;

import com.syvoto.yfiles.algorithms.Edge;
import com.syvoto.yfiles.layout.Direction;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * The path search extension of the {@link EdgeRouter} that adds the costs of edge crossings: a
 * path that passes a cell straight across the direction in which an already routed edge passes
 * that cell straight pays the edge crossing penalty, or the adjacent edge crossing penalty if the
 * two edges share an end node. A path that crosses itself pays the self crossing penalty.
 */
class tb extends PathSearchExtension {
  /**
   * Per cell: the edges whose paths pass the cell straight, each with whether they pass it
   * vertically.
   */
  private final Map<PartitionCell, List<Object[]>> passes = new HashMap<>();

  private double edgeCrossingPenalty;
  private double adjacentEdgeCrossingPenalty;
  private double selfCrossingPenalty;

  @Override
  protected void cleanUp() {
    super.cleanUp();
    passes.clear();
  }

  @Override
  protected void initializeCurrentEdge(PathSearchContext context) {
    super.initializeCurrentEdge(context);
    PenaltySettings penalties = context.getCurrentEdgeLayoutDescriptor().getPenaltySettings();
    edgeCrossingPenalty = penalties.getEdgeCrossingPenalty();
    adjacentEdgeCrossingPenalty = penalties.getAdjacentEdgeCrossingPenalty();
    selfCrossingPenalty = penalties.getSelfCrossingPenalty();
    // an edge that is routed again no longer crosses anything with its old path
    removePasses(context.getCurrentEdge());
  }

  @Override
  protected void finalizePath(Path path) {
    super.finalizePath(path);
    // Passes are removed before they are added, so finalizing the same edge twice does not
    // duplicate them.
    removePasses(path.getEdge());
    for (int i = 0; i + 1 < path.length(); i++) {
      CellEntrance entrance = path.getEntrance(i);
      Direction enter = entrance.getEnterDirection();
      Direction exit = path.getEntrance(i + 1).getEnterDirection();
      // The next entrance's direction is the exit from this cell; an exit on the same axis as the
      // entrance means the path passes the cell straight.
      if (enter != null && exit != null && enter.isVertical() == exit.isVertical()) {
        List<Object[]> cellPasses = passes.get(entrance.getCell());
        if (cellPasses == null) {
          cellPasses = new ArrayList<>();
          passes.put(entrance.getCell(), cellPasses);
        }
        cellPasses.add(new Object[]{path.getEdge(), Boolean.valueOf(enter.isVertical())});
      }
    }
  }

  private void removePasses(Edge edge) {
    for (Iterator<List<Object[]>> it = passes.values().iterator(); it.hasNext(); ) {
      List<Object[]> cellPasses = it.next();
      cellPasses.removeIf(pass -> pass[0] == edge);
      if (cellPasses.isEmpty()) {
        it.remove();
      }
    }
  }

  /**
   * The crossing costs are charged in the cell the path leaves, once the path has passed it
   * straight, that is, when it leaves the cell in the direction it entered it.
   */
  @Override
  protected double calculateCosts(CellEntrance entrance, PartitionCell cell, OrthogonalInterval interval,
                                  EdgeCellInfo info, double maxAllowedCosts) {
    Direction enter = entrance.getEnterDirection();
    if (enter == null) {
      return 0;
    }
    // A step with no direction between the two cells is charged nothing.
    Direction exit = PathSearch.directionBetween(entrance.getCell(), cell);
    if (exit == null || enter.isVertical() != exit.isVertical()) {
      return 0;
    }
    boolean vertical = enter.isVertical();
    double costs = 0;

    List<Object[]> cellPasses = passes.get(entrance.getCell());
    // The loop over other edges is skipped when neither penalty is positive.
    if (cellPasses != null && (edgeCrossingPenalty > 0 || adjacentEdgeCrossingPenalty > 0)) {
      Edge current = getContext().getCurrentEdge();
      for (Object[] pass : cellPasses) {
        Edge other = (Edge) pass[0];
        // Only passes of other edges along the other axis cross; parallel passes cost nothing.
        // Example: one crossing pass of an adjacent edge and one of an unrelated edge cost the
        // adjacent penalty plus the edge crossing penalty.
        if (other != current && ((Boolean) pass[1]).booleanValue() != vertical) {
          costs += isAdjacent(current, other) ? adjacentEdgeCrossingPenalty : edgeCrossingPenalty;
        }
      }
    }

    if (selfCrossingPenalty > 0) {
      // an earlier part of the path that passed the same cell straight across
      CellEntrance later = entrance;
      // Each entrance is visited with the entrance after it (later); later's direction is the exit
      // from earlier's cell. Every earlier straight pass across this cell adds the penalty once
      // more.
      for (CellEntrance earlier = entrance.getPreviousEntrance(); earlier != null;
           later = earlier, earlier = earlier.getPreviousEntrance()) {
        if (earlier.getCell() == entrance.getCell() && earlier.getEnterDirection() != null
            && later.getEnterDirection() != null
            && earlier.getEnterDirection().isVertical() == later.getEnterDirection().isVertical()
            && earlier.getEnterDirection().isVertical() != vertical) {
          costs += selfCrossingPenalty;
        }
      }
    }

    b("punish edge crossings", costs, false);
    return costs;
  }

  private static boolean isAdjacent(Edge edge, Edge other) {
    // Sharing any end node counts as adjacent.
    return edge.source() == other.source() || edge.source() == other.target()
        || edge.target() == other.source() || edge.target() == other.target();
  }
}
