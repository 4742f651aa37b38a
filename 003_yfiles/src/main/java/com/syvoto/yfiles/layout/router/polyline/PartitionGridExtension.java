/*
 * Turns each cell of the graph's partition grid into an obstacle in the routing partition and
 * copies grid cell data onto partition cells as they are finalized. Columns and rows are sorted by
 * original position and laid out edge to edge: each starts where the previous one's computed
 * extent ends and keeps its original size. These computed positions and sizes are written back to
 * the descriptors. The cell id and indices attached to an obstacle are stored on the partition
 * cell when it is finalized and removed again when it is unlocked.
 */
package com.syvoto.yfiles.layout.router.polyline;

import com.syvoto.yfiles.algorithms.YList;
import com.syvoto.yfiles.algorithms.YRectangle;
import com.syvoto.yfiles.layout.ColumnDescriptor;
import com.syvoto.yfiles.layout.PartitionCellId;
import com.syvoto.yfiles.layout.PartitionGrid;
import com.syvoto.yfiles.layout.RowDescriptor;

import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

/**
 * Extension that receives information about a graph needed to route edges considering a
 * {@link com.syvoto.yfiles.layout.PartitionGrid}.
 */
class PartitionGridExtension extends GraphPartitionExtensionAdapter {
  /**
   * Payload attached to each grid cell obstacle so a finalized partition cell can recover which
   * grid cell it belongs to.
   */
  private static class GridCellObstacleData {
    final PartitionCellId cellId;
    final int columnIndex;
    final int rowIndex;

    GridCellObstacleData(PartitionCellId cellId, int columnIndex, int rowIndex) {
      this.cellId = cellId;
      this.columnIndex = columnIndex;
      this.rowIndex = rowIndex;
    }
  }

  @Override
  public void preparePartition(PathSearchConfiguration context, GraphPartition partition) {
    // The adapter's preparation runs first so getGraphPartition is available for creating
    // obstacles.
    super.preparePartition(context, partition);

    PartitionGrid grid = PartitionGrid.getPartitionGrid(context.getGraph());
    if (grid != null) {
      final YList columns = grid.getColumnsInternal();
      final YList rows = grid.getRowsInternal();

      // Sorting lets each column or row follow its predecessor, with indices counting in position
      // order.
      columns.sort(new ColumnOriginalPositionComparator());
      rows.sort(new RowOriginalPositionComparator());

      ColumnDescriptor predColumn = null;
      for (int columnIndex = 0, columnCount = columns.size(); columnIndex < columnCount; columnIndex++) {
        ColumnDescriptor column = (ColumnDescriptor)columns.get(columnIndex);

        // E.g. columns at original positions 0 (width 50) and 80 (width 30) are placed at 0 and
        // 50, so no gap remains between them.
        final double columnPos =
            predColumn != null ? predColumn.getComputedPosition() + predColumn.getComputedWidth()
                : column.getOriginalPosition();

        final double columnWidth = column.getOriginalWidth();

        RowDescriptor predRow = null;
        for (int rowIndex = 0, rowCount = rows.size(); rowIndex < rowCount; rowIndex++) {
          RowDescriptor row = (RowDescriptor)rows.get(rowIndex);

          final double rowPos =
              predRow != null ? predRow.getComputedPosition() + predRow.getComputedHeight()
                  : row.getOriginalPosition();

          final double rowHeight = row.getOriginalHeight();

          PartitionCellId cellId = grid.createCellId(row, column);
          getGraphPartition().createObstacle(
              new YRectangle(columnPos, rowPos, columnWidth, rowHeight),
              new GridCellObstacleData(cellId, columnIndex, rowIndex));

          // Written after creating the obstacle; the next row reads these computed values as its
          // predecessor.
          row.setComputedPosition(rowPos);
          row.setComputedHeight(rowHeight);
          predRow = row;
        }

        column.setComputedPosition(columnPos);
        column.setComputedWidth(columnWidth);
        predColumn = column;
      }
    }
  }

  @Override
  public void onCellFinalized(PartitionCell cell) {
    // If a cell has several grid obstacles, the last one iterated sets the stored values.
    List obstacles = getGraphPartition().getObstacles(cell);
    for (Iterator it = obstacles.iterator(); it.hasNext();) {
      Obstacle cellObstacle = (Obstacle)it.next();
      if (cellObstacle.getData() instanceof GridCellObstacleData) {
        GridCellObstacleData data = (GridCellObstacleData)cellObstacle.getData();
        cell.putData(PartitionCellKeys.PARTITION_GRID_CELL_ID_KEY, data.cellId);
        cell.putData(PartitionCellKeys.PARTITION_GRID_ROW_INDEX_KEY, data.rowIndex);
        cell.putData(PartitionCellKeys.PARTITION_GRID_COLUMN_INDEX_KEY, data.columnIndex);
      }
    }
  }

  @Override
  public void onCellUnlocked(PartitionCell cell) {
    // Clears the keys set in onCellFinalized, so an unlocked cell carries no grid data until it is
    // finalized again.
    cell.removeData(PartitionCellKeys.PARTITION_GRID_CELL_ID_KEY);
    cell.removeData(PartitionCellKeys.PARTITION_GRID_ROW_INDEX_KEY);
    cell.removeData(PartitionCellKeys.PARTITION_GRID_COLUMN_INDEX_KEY);
  }

  private static final class ColumnOriginalPositionComparator implements Comparator<Object> {
    public ColumnOriginalPositionComparator() {
    }

    @Override
    public final int compare(Object o1, Object o2) {
      final double xPos1 = ((ColumnDescriptor)o1).getOriginalPosition();
      final double xPos2 = ((ColumnDescriptor)o2).getOriginalPosition();
      // Orders columns ascending by original position; equal positions compare as 0.
      if (xPos1 < xPos2) {
        return -1;
      } else if (xPos1 > xPos2) {
        return 1;
      } else {
        return 0;
      }
    }
  }

  private static final class RowOriginalPositionComparator implements Comparator<Object> {
    public RowOriginalPositionComparator() {
    }

    @Override
    public final int compare(Object o1, Object o2) {
      final double yPos1 = ((RowDescriptor)o1).getOriginalPosition();
      final double yPos2 = ((RowDescriptor)o2).getOriginalPosition();
      // Same ordering for rows by original position.
      if (yPos1 < yPos2) {
        return -1;
      } else if (yPos1 > yPos2) {
        return 1;
      } else {
        return 0;
      }
    }
  }
}
