/*
 * Penalizes path search steps that move away from the target across partition grid rows or
 * columns. The grid is looked up once per configuration in initialize and released in cleanUp. For
 * each path request, the edge's reentrance penalty is read, and the check is enabled only if a
 * grid exists and the penalty is positive. For each candidate step, calculateCosts compares the
 * row and column indices of the current and adjacent cells with those of the source and target
 * cells. When the step heads the wrong way, it fills every crossing penalty entry with that
 * penalty.
 */
package com.syvoto.yfiles.layout.router.polyline;

import com.syvoto.yfiles.layout.PartitionGrid;

import java.util.Arrays;

/**
 * Extension that penalizes paths that reenter partition grid cells.
 */
class PartitionReentrancePenalty extends PathSearchExtension {

    private double reentrancePenalty;
    private boolean penaltyEnabled;

    private PartitionGrid partitionGrid;

    @Override
    protected void cleanUp() {
        super.cleanUp();

        partitionGrid = null;
    }

    @Override
    protected void initialize(PathSearchConfiguration cfg) {
        super.initialize(cfg);

        partitionGrid = PartitionGrid.getPartitionGrid(cfg.getGraph());
    }

    @Override
    protected void initializeCurrentPathRequest(PathSearchContext context) {
        super.initializeCurrentPathRequest(context);

        reentrancePenalty = this.getContext().getCurrentEdgeLayoutDescriptor().getPenaltySettings().getPartitionGridCellReentrancePenalty();
        // A zero or negative penalty turns the check off, just as a graph without a partition grid
        // does.
        penaltyEnabled = partitionGrid != null && reentrancePenalty > 0 ;
    }

    // applies the reentrance penalty to every crossing penalty entry when entering the adjacent cell moves away from the target
    @Override
    void calculateCosts(CellEntrance entrance, PartitionCell adjacentCell, OrthogonalInterval[] localScans, EdgeCellInfo[] localTopologies, double[] localClearance, double[] localCrossingPenalty) {

        double curCost = 0;

        if(penaltyEnabled) {
            // An entrance without an enter direction is never treated as reentering.
            if (entrance.getEnterDirection() != null) {
                CellEntrance currentPosition = entrance;
                boolean reentering = isReentering(currentPosition, adjacentCell);
                if (reentering) curCost = reentrancePenalty;
            }
        }

        c("punish reentering partition grid cells", curCost, false);

        // With no penalty, the crossing penalty array is left as the earlier extensions set it.
        if (curCost > 0) {
            Arrays.fill(localCrossingPenalty, curCost);
        }
    }

    private boolean isReentering(CellEntrance currentPosition, PartitionCell adjacentCell) {
        boolean reentering;

        // Only the first source cell and the first target cell are used to decide the travel
        // direction.
        PartitionCell sourceCell = this.getContext().getSourceCell(0);
        int sourceRowIndex = rowIndex(sourceCell);
        int sourceColumnIndex = columnIndex(sourceCell);

        PartitionCell targetCell = this.getContext().getTargetCell(0);
        int targetRowIndex = rowIndex(targetCell);
        int targetColumnIndex = columnIndex(targetCell);

        PartitionCell cell = currentPosition.getCell();
        // Example: source row 0 and target row 2 give a current row 1 to adjacent row 0 step,
        // which is reentering. If source and target share row 1, stepping from row 2 to row 3
        // moves further away and is also reentering.
        reentering =
                (sourceRowIndex < targetRowIndex && rowIndex(adjacentCell) < rowIndex(cell)) //source lies above target
                        || (sourceRowIndex > targetRowIndex && rowIndex(adjacentCell) > rowIndex(cell)) //source lies below target
                        || (sourceRowIndex == targetRowIndex && rowIndex(cell) > targetRowIndex && rowIndex(cell) < rowIndex(adjacentCell))
                        || (sourceRowIndex == targetRowIndex && rowIndex(cell) < targetRowIndex && rowIndex(cell) > rowIndex(adjacentCell))
                        || (sourceColumnIndex < targetColumnIndex && columnIndex(adjacentCell) < columnIndex(cell)) //source lies to the left of target
                        || (sourceColumnIndex > targetColumnIndex && columnIndex(adjacentCell) > columnIndex(cell)) //source lies to the right of target
                        || (sourceColumnIndex == targetColumnIndex && columnIndex(cell) > targetColumnIndex && columnIndex(cell)  < columnIndex(adjacentCell))
                        || (sourceColumnIndex == targetColumnIndex && columnIndex(cell) < targetColumnIndex && columnIndex(cell)  > columnIndex(adjacentCell));
        return reentering;
    }

    private int rowIndex(PartitionCell partitionCell) {
        Integer rowIndex = (Integer)partitionCell.getData(PartitionCellKeys.PARTITION_GRID_ROW_INDEX_KEY);
        // Cells without index data get -1, which ranks below every real row index in the
        // comparisons.
        return rowIndex != null ?  rowIndex : -1;
    }

    private int columnIndex(PartitionCell partitionCell) {
        Integer columnIndex = (Integer)partitionCell.getData(PartitionCellKeys.PARTITION_GRID_COLUMN_INDEX_KEY);
        return columnIndex != null ?  columnIndex : -1;
    }
}
