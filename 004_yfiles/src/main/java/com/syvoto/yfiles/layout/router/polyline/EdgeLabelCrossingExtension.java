package com.syvoto.yfiles.layout.router.polyline;

import java.util.Iterator;
import java.util.List;

/**
 * Path search extension that punishes edge-label crossings.
 */
class EdgeLabelCrossingExtension extends PathSearchExtension {
  private double edgeLabelCrossingPenalty;
  private boolean hasLabelPenalty;

  /**
   * Initializes the information that is valid for the current edge.
   */
  protected void initializeCurrentEdge(PathSearchContext searchContext) {
    super.initializeCurrentEdge(searchContext);
    this.edgeLabelCrossingPenalty = getContext().getCurrentEdgeLayoutDescriptor().getPenaltySettings().getEdgeLabelCrossingPenalty();
    this.hasLabelPenalty = this.edgeLabelCrossingPenalty > 0.0d;
  }

  /**
   * Adds the edge label crossing cost of the next cell to all intervals of that cell.
   */
  void b(CellEntrance nextEntrance,
                             PartitionCell nextCell,
                             OrthogonalInterval[] nextCellIntervals,
                             EdgeCellInfo[] info,
                             double[] estimationTable,
                             double[] routeTable) {
    double edgeLabelCrossingCost = getEdgeLabelCrossingCost(nextCell);
    c("punish edge label crossing", edgeLabelCrossingCost, false);
    // The table is only updated when the cost is positive, so a zero cost leaves estimationTable
    // untouched.
    if (edgeLabelCrossingCost > 0.0d) {
      for (int i = 0; i < estimationTable.length; i++) {
        estimationTable[i] += edgeLabelCrossingCost;
      }
    }
  }

  /**
   * Sums the edge label crossing cost factors stored at the given cell, weighted by the penalty.
   */
  private double getEdgeLabelCrossingCost(PartitionCell cell) {
    if (!this.hasLabelPenalty) {
      return 0.0d;
    }
    List crossingFactors = (List)cell.getData(PartitionCellKeys.EDGE_LABEL_CROSSING_COST_FACTORS_KEY);
    if (crossingFactors == null || crossingFactors.size() == 0) {
      return 0.0d;
    }
    double result = 0.0d;
    for (Iterator it = crossingFactors.iterator(); it.hasNext(); ) {
      double factor = ((Double)it.next()).doubleValue();
      // For example, factors 0.5 and 1.0 with a penalty of 2 give 3.
      result += factor * this.edgeLabelCrossingPenalty;
      if (z) {
        break;
      }
    }
    return result;
  }
}
