/*
 * Adds path-search costs that discourage self-loops from reaching their target with too few bends.
 * initializeCurrentEdge caches, per edge, whether it is a self-loop, the single-side self-loop
 * penalty, and whether both the source and target candidates include a port with a direction other
 * than ANY. The cost hooks read these fields, so it has to run for an edge before they do. A start
 * entrance is charged the penalty when the source ports are unconstrained and its enter direction
 * matches a constrained target candidate. Entering the target cell is charged when fewer than
 * three bends were counted on the way.
 */
package com.syvoto.yfiles.layout.router.polyline;

import com.syvoto.yfiles.algorithms.Edge;
import com.syvoto.yfiles.layout.Direction;
import com.syvoto.yfiles.layout.PortCandidate;
import com.syvoto.yfiles.layout.PortDirections;

import java.util.List;

/**
 * Adds a penalty for self-loops that reach their target with fewer than three bends, and for
 * start entrances that match the directions of constrained target ports when the source ports
 * are unconstrained.
 */
class SelfLoopCostExtension extends PathSearchExtension {

  private double selfLoopPenalty;
  private boolean bothSidesRestricted;
  private boolean selfLoop;

  @Override
  protected void initializeCurrentEdge(PathSearchContext context) {
    Edge currentEdge = context.getCurrentEdge();
    selfLoop = currentEdge.isSelfLoop();
    if (!selfLoop) {
      return;
    }

    // Only set for self-loops, so for other edges this field still holds the value from an earlier
    // self-loop.
    selfLoopPenalty = context.getCurrentEdgeLayoutDescriptor().getPenaltySettings()
        .getSingleSideSelfLoopPenalty();
    bothSidesRestricted = false;

    EdgePortCandidates portCandidates = getConfiguration().getState(currentEdge);
    if (portCandidates != null) {
      List sourcePorts = portCandidates.getCandidates(true);
      List targetPorts = portCandidates.getCandidates(false);
      this.bothSidesRestricted = hasConstrainedPort(sourcePorts)
          && hasConstrainedPort(targetPorts);
    }
  }

  @Override
  protected double calculateStartEntranceCost(CellEntrance startEntrance) {
    if (!selfLoop) {
      return 0;
    }

    double startCosts = 0;
    Edge currentEdge = getContext().getCurrentEdge();
    EdgePortCandidates portCandidates = getConfiguration().getState(currentEdge);
    if (portCandidates != null) {
      List sourcePorts = portCandidates.getCandidates(true);
      List targetPorts = portCandidates.getCandidates(false);

      // Only an unconstrained source with a constrained target is charged. One matching target
      // candidate is enough, and the loop stops there.
      if (!hasConstrainedPort(sourcePorts) && hasConstrainedPort(targetPorts)) {
        for (Object candidate : targetPorts) {
          PortCandidate targetCandidate = (PortCandidate) candidate;
          int direction = targetCandidate.getDirection().value();
          boolean matches = matchesPortDirection(direction, startEntrance.getEnterDirection());
          if (matches) {
            startCosts = selfLoopPenalty;
            break;
          }
        }
      }
    }

    return startCosts;
  }

  /**
   * The values 1, 2, 4 and 8 map to UP, DOWN, RIGHT and LEFT. Any other value, such as ANY,
   * matches every direction.
   */
  private boolean matchesPortDirection(int directionValue, Direction direction) {
    boolean matches;
    switch (directionValue) {
      case 1:
        matches = direction == Direction.UP;
        break;
      case 2:
        matches = direction == Direction.DOWN;
        break;
      case 4:
        matches = direction == Direction.RIGHT;
        break;
      case 8:
        matches = direction == Direction.LEFT;
        break;
      default:
        matches = true;
    }
    return matches;
  }

  private boolean hasConstrainedPort(List<Object> ports) {
    if (ports == null || ports.isEmpty()) {
      return false;
    }

    for (Object candidate : ports) {
      PortCandidate portCandidate = (PortCandidate) candidate;
      int directionValue = portCandidate.getDirection().value();
      // A single candidate with a fixed direction makes the whole list count as constrained. An
      // empty or null list counts as unconstrained.
      if (directionValue != PortDirections.ANY.value()) {
        return true;
      }
    }

    return false;
  }

  @Override
  void b(CellEntrance context, PartitionCell nextCell, OrthogonalInterval[] fromRanges,
      EdgeCellInfo[] edgeCellInfos, double[] firstCosts, double[] lastCosts) {
    // not a self-loop => no penalty
    if (!selfLoop) {
      c("missing selfloop bend penalty", 0, false);
      return;
    }

    // A zero penalty would add nothing. With both ends restricted, the ports already fix the
    // sides, so the penalty is skipped in that case.
    if (selfLoopPenalty == 0 || bothSidesRestricted) {
      // no selfloop restrictions at all, or both sides restricted => no selfloops penalty at all
      c("missing selfloop bend penalty", 0, false);
      return;
    }

    // the penalty only applies when entering the target cell
    if (!getContext().isTargetCell(nextCell)) {
      c("missing selfloop bend penalty", 0, false);
      return;
    }

    super.b(context, nextCell, fromRanges, edgeCellInfos, firstCosts, lastCosts);
  }

  @Override
  protected double calculateCosts(CellEntrance nextEntrance, PartitionCell nextCell,
      OrthogonalInterval nextSubIntervalBounds, EdgeCellInfo nextEdgeCellInfo, double dist) {
    double costs = 0;
    if (getContext().isTargetCell(nextCell)) {
      // penalize routes that reach the target with fewer than three bends
      costs = countBends(nextEntrance) < 3 ? selfLoopPenalty : 0;
    }
    b("missing selfloop bend penalty", costs, false);
    return costs;
  }

  /**
   * Walks back through the chain of previous entrances and stops at the first one that has no
   * previous entrance or no previous edge cell info.
   */
  private int countBends(CellEntrance enterInfo) {
    CellEntrance info = enterInfo;
    int bends = 0;
    while (info.getPreviousEntrance() != null && info.getPreviousEdgeCellInfo() != null) {
      EdgeCellInfo edgeCellInfo = info.getPreviousEdgeCellInfo();
      info = info.getPreviousEntrance();
      switch (edgeCellInfo.getType()) {
        // U_TURN and STRAIGHT_BENDING add two bends each, BENDING adds one, and every other type
        // adds none.
        case U_TURN:
          bends += 2;
          break;
        case STRAIGHT_BENDING:
          bends += 2;
          break;
        case BENDING:
          bends += 1;
          break;
        default:
          break;
      }
    }
    return bends;
  }
}
