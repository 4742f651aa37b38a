/*
 * For edges whose layout descriptor sets a positive minimum node corner distance and a positive
 * penalty, this adds that penalty to routes that leave the source node or enter the target node
 * too close to a corner. It also offers extra enter intervals clipped to the part of each node
 * side that keeps the distance from the corners. While enabled for an edge, it registers itself as
 * an additional enter interval calculator and must be removed again on cancel or finalize. The
 * target node's bounds and limits are cached in fields by initializeCurrentEdge, while the source
 * side's limits are worked out again from the source bounds on each call.
 */
package com.syvoto.yfiles.layout.router.polyline;

import com.syvoto.yfiles.algorithms.Node;
import com.syvoto.yfiles.algorithms.YRectangle;
import com.syvoto.yfiles.layout.Direction;
import com.syvoto.yfiles.layout.LayoutGraph;

import java.util.Iterator;
import java.util.List;

class MinNodeCornerDistanceExtension extends PathSearchExtension implements IEnterIntervalCalculator {
  private static final double EPSILON = 1e-06;
  private double minCornerDistance;
  private double cornerPenalty;
  /**
   * This flag is set per edge. cancelCurrentEdge and finalizeCurrentEdge read it so that they
   * remove the calculator only when initializeCurrentEdge registered it.
   */
  private boolean enabled = false;
  /**
   * This holds the bounds of the current edge's target node and is cleared in cleanUp.
   */
  private YRectangle nodeBox;
  /**
   * The top and bottom limits bound the allowed part of vertical intervals and the left and right
   * limits bound horizontal ones. For example, a target at y = 100 with height 60 and a distance
   * of 10 gives topLimit 110 and bottomLimit 150.
   */
  private double topLimit;
  private double bottomLimit;
  private double leftLimit;
  private double rightLimit;

  @Override
  protected void initializeCurrentEdge(PathSearchContext context) {
    super.initializeCurrentEdge(context);
    // Initializes the minCornerDistance and the corner penalty from the current edge
    minCornerDistance = context.getCurrentEdgeLayoutDescriptor().getMinimumNodeCornerDistance();
    cornerPenalty = context.getCurrentEdgeLayoutDescriptor().getPenaltySettings().getMinimumNodeCornerDistancePenalty();
    // Both values must be positive; a zero distance or a zero penalty turns every hook of this
    // extension off for the edge.
    enabled = cornerPenalty > 0 && minCornerDistance > 0;
    if (enabled) {
      // Add an enter interval calculator that starts a new branch at the minCornerDistance
      context.getPathSearch().addAdditionalEnterIntervalCalculator(this);
      // Update the bounds of the target node
      nodeBox = getConfiguration().getGraph().getBoundingBox(getContext().getCurrentEdge().target());
      topLimit = nodeBox.getY() + minCornerDistance;
      bottomLimit = nodeBox.getY() + nodeBox.getHeight() - minCornerDistance;
      leftLimit = nodeBox.getX() + minCornerDistance;
      rightLimit = nodeBox.getX() + nodeBox.getWidth() - minCornerDistance;
    }
  }

  @Override
  protected void cancelCurrentEdge(PathSearchContext context) {
    super.cancelCurrentEdge(context);

    // Remove the enter interval calculator
    if (enabled) {
      // Removal uses the same flag as registration, so a disabled edge never removes a calculator
      // it did not add.
      context.getPathSearch().removeAdditionalEnterIntervalCalculator(this);
    }
  }

  @Override
  protected void finalizeCurrentEdge(PathSearchContext context) {
    super.finalizeCurrentEdge(context);

    // Remove the enter interval calculator
    if (enabled) {
      context.getPathSearch().removeAdditionalEnterIntervalCalculator(this);
    }
  }

  @Override
  protected void cleanUp() {
    super.cleanUp();
    nodeBox = null;
  }

  @Override
  protected double calculateStartEntranceCost(CellEntrance startEntrance) {
    if (!enabled) {
      return 0;
    }
    // Only entrances that leave a source cell are penalized
    if (!getContext().isSourceCell(startEntrance.getCell()) &&
            startEntrance.getPreviousEntrance() != null &&
            getContext().isSourceCell(startEntrance.getPreviousEntrance().getCell())) {
      Node sourceNode = getContext().getCurrentEdge().source();
      YRectangle bounds = getConfiguration().getGraph().getBoundingBox(sourceNode);
      double topLimit;
      double bottomLimit;
      {
        OrthogonalInterval interv = startEntrance.getEnterInterval();
        // A vertical interval is checked against the source's y range and a horizontal one against
        // its x range.
        if (interv.isVertical()) {
          topLimit = bounds.getY() + minCornerDistance;
          bottomLimit = bounds.getY() + bounds.getHeight() - minCornerDistance;
        } else {
          topLimit = bounds.getX() + minCornerDistance;
          bottomLimit = bounds.getX() + bounds.getWidth() - minCornerDistance;
        }
        // Reaching past either limit by more than EPSILON costs the full penalty. For example,
        // with bounds at y = 0, height 40 and a distance of 10, the limits are 10 and 30; an
        // interval [5, 20] is penalized and [12, 28] is not.
        if (interv.getMin() + EPSILON < topLimit ||
                interv.getMax() - EPSILON > bottomLimit) {
          return cornerPenalty;
        }
      }
    }
    return 0;
  }

  @Override
  protected void appendStartEntrances(List<Object> seList) {
    if (!enabled) {
      return;
    }
    LayoutGraph graph = getConfiguration().getGraph();
    PathSearchContext context = getContext();
    Node sourceNode = context.getCurrentEdge().source();
    YRectangle bounds = graph.getBoundingBox(sourceNode);
    {
      // For each source cell, one base entrance is shared as the previous entrance of every start
      // entrance built into its neighbors that are not source cells.
      int n = context.sourceCellCount();
      for (int i = 0; i < n; i++) {
        PartitionCell startCell = context.getSourceCell(i);

        CellEntrance se = new CellEntrance(startCell);
        for (Iterator it = getConfiguration().getEdgeRouter().getPartition().getNeighbors(startCell).iterator();
             it.hasNext(); ) {
          PartitionCell adjCell = (PartitionCell) it.next();
          // if the adjacent cell is not one of the source cells, then one...
          if (!context.isSourceCell(adjCell)) {
            //add one enter interval and a subsequent cell entrance!
            OrthogonalInterval inter = PathSearch.getCommonInterval(startCell, adjCell);

            // add horizontal entrance
            if (inter.isVertical()) {
              // A side no longer than twice the distance has no part that is clear of the corners,
              // so no entrance is added.
              if (bounds.getHeight() > minCornerDistance * 2) {
                double min = Math.max(inter.getMin(), (bounds.getY() + minCornerDistance));
                double max = Math.min(inter.getMax(), (bounds.getY() + bounds.getHeight() - minCornerDistance));
                // An overlap that is empty or a single point gives no entrance.
                if (min < max) {
                  OrthogonalInterval interval = new OrthogonalInterval(
                          min, max, inter.getLocation(), true);
                  Direction dir = PathSearch.getEnterDirection(se, adjCell);
                  CellEntrance startSE = new CellEntrance(adjCell);
                  // Linking back to the source cell makes calculateStartEntranceCost inspect this
                  // entrance, and since its interval is already clipped to the limits, it costs
                  // nothing.
                  startSE.setPreviousEntrance(se);
                  startSE.setEnterInterval(interval);
                  startSE.setEnterDirection(dir);
                  seList.add(startSE);
                }
              }
            } else {
              // add vertical entrance
              if (bounds.getWidth() > minCornerDistance * 2) {
                double min = Math.max(inter.getMin(), (bounds.getX() + minCornerDistance));
                double max = Math.min(inter.getMax(), (bounds.getX() + bounds.getWidth() - minCornerDistance));
                if (min < max) {
                  OrthogonalInterval interval = new OrthogonalInterval(
                          min, max, inter.getLocation(), false);
                  Direction dir = PathSearch.getEnterDirection(se, adjCell);
                  CellEntrance startSE = new CellEntrance(adjCell);
                  startSE.setPreviousEntrance(se);
                  startSE.setEnterInterval(interval);
                  startSE.setEnterDirection(dir);
                  seList.add(startSE);
                }
              }
            }
          }
        }
      }
    }
  }

  @Override
  void applyCellCosts(CellEntrance entrance, PartitionCell cell,
                      OrthogonalInterval[] verticalIntervals, EdgeCellInfo[] verticalEdgeCellInfos,
                      double[] horizontalIntervalArray, double[] minimumIntervalArray) {
    // A disabled edge records a zero corner penalty and skips the base cost logic.
    if (!enabled) {
      c("min node corner dist penalty", 0, false);
      return;
    }
    PartitionCell startcell = entrance.getCell();

    // The penalty applies only when a step goes from a cell that is not wholly inside the target
    // box into one that is, which means entering the target node.
    boolean penalize = !isCellWithinRectangle(nodeBox, startcell) && isCellWithinRectangle(nodeBox, cell);

    if (!penalize) {
      c("min node corner dist penalty", 0, false);
      return;
    }
    super.applyCellCosts(entrance,cell,verticalIntervals,verticalEdgeCellInfos,horizontalIntervalArray,minimumIntervalArray);
  }

    @Override
    protected double calculateCosts(CellEntrance entrance, PartitionCell cell, OrthogonalInterval interval, EdgeCellInfo edgeCellInfo, double preferredLength) {
        double penalty = 0;
        // The cached target limits are picked by orientation, the same way as in
        // calculateStartEntranceCost.
        double topLimit = interval.isVertical() ? this.topLimit : this.leftLimit;
        double bottomLimit = interval.isVertical() ? this.bottomLimit : this.rightLimit;
        // For example, with target limits 110 and 150, an interval [105, 140] costs cornerPenalty
        // and [110, 150] costs nothing.
        if (interval.getMin() + EPSILON < topLimit ||
                interval.getMax() - EPSILON > bottomLimit) {
            penalty += cornerPenalty;
        }
        b("min node corner dist penalty", penalty, false);
        return penalty;
    }

    @Override
  public void appendEnterIntervals(CellEntrance startCellEntrance, PartitionCell cell,
                                   OrthogonalInterval enterInterval, List<Object> list, PathSearchContext context) {
    // Restricts the enter interval of the target node to the part that keeps the minCornerDistance to its corners.
    if (minCornerDistance <= 0) {
      // The calculator is registered only while enabled, so past this check nodeBox and the limits
      // have been set for the current edge.
      return;
    }

    final boolean vertEnter = enterInterval.isVertical();
    final double horLimit = nodeBox.getHeight();
    final double verLimit = nodeBox.getWidth();
    final double limitLength = vertEnter ? horLimit : verLimit;
    // A branch is added only for a side longer than twice the distance and only when the step
    // enters the target node from outside.
    boolean branch = limitLength > 2 * minCornerDistance
            && !isCellWithinRectangle(nodeBox, startCellEntrance.getCell())
            && isCellWithinRectangle(nodeBox, cell);

    if (branch) {
      double top = vertEnter ? topLimit : leftLimit;
      double bottom = vertEnter ? bottomLimit : rightLimit;
      // The enter interval is clipped to the corner-free part. For example, [95, 170] with limits
      // 110 and 150 becomes [110, 150].
      double min = Math.max(enterInterval.getMin(), top);
      double max = Math.min(enterInterval.getMax(), bottom);
      if (min < max) {
        OrthogonalInterval interval = new OrthogonalInterval(min, max, enterInterval.getLocation(), vertEnter);
        list.add(interval);
      }
    }
  }

  /**
   * The comparisons are strict, but EPSILON lets a cell edge lying exactly on the rectangle's
   * border still count as within it.
   */
  private static boolean isCellWithinRectangle(YRectangle r, PartitionCell cell) {
    return r.getX() - EPSILON < cell.getMinX() &&
            r.getY() - EPSILON < cell.getMinY() &&
            cell.getMaxX() < r.getX() + r.getWidth() + EPSILON &&
            cell.getMaxY() < r.getY() + r.getHeight() + EPSILON;
  }
}
