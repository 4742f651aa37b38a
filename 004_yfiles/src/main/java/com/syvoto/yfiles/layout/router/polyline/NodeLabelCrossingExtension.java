package com.syvoto.yfiles.layout.router.polyline;

import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

/**
 Adds a penalty if a path crosses a node label.
 The penalty is the sum of the node label crossing cost factors of the partition cell,
 each multiplied by the node label crossing penalty.
 */
class NodeLabelCrossingExtension extends PathSearchExtension {

  private double labelCrossingPenalty;
  private boolean labelPenaltyActive;

  @Override
  protected void initializeCurrentEdge(PathSearchContext context) {
    super.initializeCurrentEdge(context);
    // A zero or negative penalty disables the cost, so factor lists are not even read.
    labelCrossingPenalty = getContext().getCurrentEdgeLayoutDescriptor().getPenaltySettings().getNodeLabelCrossingPenalty();
    labelPenaltyActive = labelCrossingPenalty > 0;
  }

  @Override
  void assignCrossingCosts(CellEntrance entrance, PartitionCell neighbour, OrthogonalInterval[] ranges, EdgeCellInfo[] crossingInformations, double[] crossingCosts, double[] bendCosts) {
    double cost = getLabelCrossingCost(neighbour);
    c("punish node label crossing", cost, false);
    if (cost > 0) {
      Arrays.fill(crossingCosts, cost);
    }
  }

  private double getLabelCrossingCost(PartitionCell cell) {
    if (!labelPenaltyActive) {
      return 0.0;
    }
    List factors = (List) cell.getData(PartitionCellKeys.NODE_LABEL_CROSSING_COST_FACTORS_KEY);
    // Cells without stored factors cost nothing.
    if (factors == null || factors.size() == 0) {
      return 0;
    }
    double result = 0.0;
    for (Iterator iterator = factors.iterator(); iterator.hasNext();) {
      Double doubleValue = (Double) iterator.next();
      // Each factor is one label crossed; e.g. factors 1.0 and 0.5 with penalty 4 give 6.
      result += doubleValue.doubleValue() * labelCrossingPenalty;
    }
    return result;
  }
}
