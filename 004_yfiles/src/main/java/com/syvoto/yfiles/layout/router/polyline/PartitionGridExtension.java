/*
 * Turns the graph's partition grid, when there is one, into one obstacle per row-and-column cell,
 * and later tags each finalized partition cell with the grid data of the obstacles that cover it.
 * preparePartition sorts columns and rows by original position and places them edge to edge. It
 * writes the computed positions and sizes back to the descriptors and attaches a GridCellData with
 * cell id and indices to each obstacle. onCellFinalized reads that data back from the obstacles of
 * a cell, so the tags exist only for obstacles created by preparePartition.
 */
package com.syvoto.yfiles.layout.router.polyline;

import com.syvoto.yfiles.algorithms.YList;
import com.syvoto.yfiles.algorithms.YRectangle;
import com.syvoto.yfiles.layout.ColumnDescriptor;
import com.syvoto.yfiles.layout.PartitionCellId;
import com.syvoto.yfiles.layout.PartitionGrid;
import com.syvoto.yfiles.layout.RowDescriptor;

import java.util.Comparator;
import java.util.List;

/**
 * This extension creates obstacles for the {@link com.syvoto.yfiles.layout.PartitionGrid partition
 * grid}, if available, and enriches the partition cells with grid information.
 */
class PartitionGridExtension extends GraphPartitionExtensionAdapter {

  @SuppressWarnings("unchecked")
  @Override
  public void preparePartition(PathSearchConfiguration configuration, GraphPartition partition) {
    super.preparePartition(configuration, partition);

    PartitionGrid grid = PartitionGrid.getPartitionGrid(configuration.getGraph());
    // Without a grid no obstacles are added, and onCellFinalized then finds no GridCellData to
    // copy.
    if (grid == null) {
      return;
    }

    YList columns = grid.getColumns();
    YList rows = grid.getRows();

    // sort columns and rows
    columns.sort(new ColumnComparator());
    // Sorting first makes the column and row indices stored in GridCellData follow left-to-right
    // and top-to-bottom order.
    rows.sort(new RowComparator());

    // create grid cells (= obstacles)
    ColumnDescriptor lastColumn = null;
    int rowIndex = 0;
    int columnIndex = 0;
    for (Object columnObject : columns) {
      ColumnDescriptor column = (ColumnDescriptor) columnObject;
      // The first column keeps its original position, and each later one starts where the previous
      // ends. For example, columns at 10 (width 50) and 70 (width 30) are placed at 10 and 60, so
      // any gap between original columns is closed.
      double l = lastColumn != null ? lastColumn.getComputedPosition()
          + lastColumn.getComputedWidth() : column.getOriginalPosition();
      double w = column.getOriginalWidth();

      RowDescriptor lastRow = null;

      for (Object rowObject : rows) {
        RowDescriptor row = (RowDescriptor) rowObject;
        // Rows are placed the same way, starting again from the first row's original position for
        // every column, so each column gets identical row bounds.
        double t = lastRow != null
            ? lastRow.getComputedPosition() + lastRow.getComputedHeight() : row
                .getOriginalPosition();
        double h = row.getOriginalHeight();

        PartitionCellId cellId = grid.createCellId(row, column);
        getGraphPartition().createObstacle(new YRectangle(l, t, w, h),
            new GridCellData(cellId, columnIndex, rowIndex));

        // Later columns and rows read these computed values, so they must be set before the loop
        // moves on.
        row.setComputedPosition(t);
        row.setComputedHeight(h);
        lastRow = row;
        rowIndex++;
      }

      column.setComputedPosition(l);
      column.setComputedWidth(w);
      lastColumn = column;

      columnIndex++;
      // The row index restarts per column, so a cell is identified by the pair of indices.
      rowIndex = 0;
    }
  }

  @Override
  public void onCellFinalized(PartitionCell cell) {
    List<Obstacle> obstacles = (List<Obstacle>) (List) getGraphPartition().getObstacles(cell);
    for (Obstacle obstacle : obstacles) {
      Object data = obstacle.getData();
      if (data instanceof GridCellData) {
        GridCellData gridCellData = (GridCellData) data;
        // If several grid obstacles cover one cell, each overwrites the keys, and the last one in
        // the obstacle list wins.
        cell.putData(PartitionCellKeys.PARTITION_GRID_CELL_ID_KEY, gridCellData.cellId);
        cell.putData(PartitionCellKeys.PARTITION_GRID_ROW_INDEX_KEY, gridCellData.row);
        cell.putData(PartitionCellKeys.PARTITION_GRID_COLUMN_INDEX_KEY, gridCellData.column);
      }
    }
  }

  private static class GridCellData {
    final int row;
    final int column;
    final PartitionCellId cellId;

    GridCellData(PartitionCellId cellId, int column, int row) {
      this.cellId = cellId;
      this.column = column;
      this.row = row;
    }
  }

  private static final class ColumnComparator implements Comparator<Object> {
    @Override
    public final int compare(Object o1, Object o2) {
      double x1 = ((ColumnDescriptor) o1).getOriginalPosition();
      double x2 = ((ColumnDescriptor) o2).getOriginalPosition();
      if (x1 < x2) {
        return -1;
      }
      if (x1 > x2) {
        return 1;
      }
      return 0;
    }
  }

  private static final class RowComparator implements Comparator<Object> {
    @Override
    public final int compare(Object o1, Object o2) {
      double y1 = ((RowDescriptor) o1).getOriginalPosition();
      double y2 = ((RowDescriptor) o2).getOriginalPosition();
      if (y1 < y2) {
        return -1;
      }
      if (y1 > y2) {
        return 1;
      }
      return 0;
    }
  }
}
