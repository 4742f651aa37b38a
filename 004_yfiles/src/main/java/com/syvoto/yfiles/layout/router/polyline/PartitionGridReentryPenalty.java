/*
 * Charges a fixed penalty when a path step moves backward within the partition grid, judged by the
 * row and column indices stored on each cell. The grid is fetched once per run in initialize and
 * the penalty once per edge in initializeCurrentEdge. b then compares the entered cell with the
 * cell being left against the direction from the first source cell to the first target cell.
 */
package com.syvoto.yfiles.layout.router.polyline;

import com.syvoto.yfiles.layout.PartitionGrid;

import java.util.Arrays;

/**
 * A {@link PathSearchExtension} implementation that 'punishes' edges that reenter partition grid
 * cells after having left them.
 */
class PartitionGridReentryPenalty extends PathSearchExtension {
  private double reentryPenalty;
  private boolean penaltyEnabled;
  private PartitionGrid partitionGrid;

  @Override
  protected void cleanUp() {
    super.cleanUp();
    partitionGrid = null;
  }

  @Override
  protected void initialize(PathSearchConfiguration configuration) {
    super.initialize(configuration);
    partitionGrid = PartitionGrid.getPartitionGrid(configuration.getGraph());
  }

  @Override
  protected void initializeCurrentEdge(PathSearchContext context) {
    super.initializeCurrentEdge(context);
    reentryPenalty = getContext().getCurrentEdgeLayoutDescriptor().getPenaltySettings()
        .getPartitionGridCellReentrancePenalty();
    // Both a partition grid on the graph and a positive penalty are needed; otherwise b leaves
    // defaultCosts untouched.
    penaltyEnabled = partitionGrid != null && (reentryPenalty > 0);
  }

  @Override
  void b(CellEntrance entrance, PartitionCell cell, OrthogonalInterval[] intervals,
         EdgeCellInfo[] entranceInfos, double[] defaultCosts, double[]
             positionDependentCosts) {
    double penalty = 0;
    if(penaltyEnabled) {
      // An entrance without an enter direction is never treated as a reentry.
      if(entrance.getEnterDirection() != null && isReentry(entrance, cell)) {
        penalty = reentryPenalty;
      }
    }
    c("punish reentering partition grid cells", penalty, false);
    // A reentry overwrites every default cost with the penalty.
    if (penalty > 0) {
      Arrays.fill(defaultCosts, penalty);
    }
  }

  private boolean isReentry(CellEntrance cellEntrance, PartitionCell cell) {
    // determine source and target row and column indices
    PartitionCell sourceCell = getContext().getSourceCell(0);
    int sourceRow = rowIndex(sourceCell);
    int sourceCol = columnIndex(sourceCell);
    PartitionCell targetCell = getContext().getTargetCell(0);
    int targetRow = rowIndex(targetCell);
    int targetCol = columnIndex(targetCell);

    // For example, with the column unchanged, source row 1 and target row 3, stepping from row 2
    // into row 1 is a reentry; with source and target both in row 2, stepping from row 3 into row
    // 4 is one too, while stepping from row 3 into row 2 is not.
    PartitionCell entranceCell = cellEntrance.getCell();

    // moving to a row or column against the direction from source to target, or further away
    // from the row or column shared by source and target, is classified as a reentry.
    return ((sourceRow < targetRow && rowIndex(cell) < rowIndex(entranceCell))
        || (sourceRow > targetRow && rowIndex(cell) > rowIndex(entranceCell))
        || ((sourceRow == targetRow) && rowIndex(entranceCell) > targetRow && rowIndex(entranceCell) < rowIndex(cell))
        || ((sourceRow == targetRow) && rowIndex(entranceCell) < targetRow && rowIndex(entranceCell) > rowIndex(cell))
        || (sourceCol < targetCol && columnIndex(cell) < columnIndex(entranceCell))
        || (sourceCol > targetCol && columnIndex(cell) > columnIndex(entranceCell))
        || ((sourceCol == targetCol) && columnIndex(entranceCell) > targetCol && columnIndex(entranceCell) < columnIndex(cell))
        || ((sourceCol == targetCol) && columnIndex(entranceCell) < targetCol && columnIndex(entranceCell) > columnIndex(cell))
    );
  }

  /**
   * Cells without a stored row index report -1, which then compares as smaller than any
   * non-negative index.
   */
  private int rowIndex(PartitionCell sourceCell) {
    Integer i = (Integer) sourceCell.getData(PartitionCellKeys.PARTITION_GRID_ROW_INDEX_KEY);
    return i != null ? i : -1;
  }

  private int columnIndex(PartitionCell sourceCell) {
    Integer i = (Integer) sourceCell.getData(PartitionCellKeys.PARTITION_GRID_COLUMN_INDEX_KEY);
    return i != null ? i : -1;
  }
}
