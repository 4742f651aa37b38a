/*
 * Turns the graph's partition grid, if one is registered, into routing obstacles. preparePartition
 * sorts columns and rows by original position, places them side by side with no gaps, writes the
 * computed positions and sizes back onto the descriptors, and adds one obstacle per cell tagged
 * with its cell id and indices. When a partition cell is finalized, that grid data is copied from
 * its obstacles onto the cell under the partition grid keys. It is removed again when the cell is
 * unlocked.
 */
package com.syvoto.yfiles.layout.router.polyline;

import com.syvoto.yfiles.algorithms.YList;
import com.syvoto.yfiles.algorithms.YRectangle;
import com.syvoto.yfiles.layout.ColumnDescriptor;
import com.syvoto.yfiles.layout.LayoutGraph;
import com.syvoto.yfiles.layout.PartitionCellId;
import com.syvoto.yfiles.layout.PartitionGrid;
import com.syvoto.yfiles.layout.RowDescriptor;

import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

/**
 * Creates obstacles from the cell partition grid rows and columns.
 */
class PartitionGridExtension extends GraphPartitionExtensionAdapter {

  public void preparePartition( PathSearchConfiguration context, GraphPartition partition ) {
    super.preparePartition( context, partition );

    boolean flagC = PathSearchExtension.c();

    LayoutGraph graph = context.getGraph();

    // Without a registered grid no obstacles are added, and the partition stays as the superclass
    // prepared it.
    PartitionGrid pg = PartitionGrid.getPartitionGrid( graph );
    if (pg != null) {
      YList columns = pg.getColumnsInternal();
      YList rows = pg.getRowsInternal();
      // Sorting reorders the grid's own internal lists in place, so the running x and y counters
      // below follow ascending original position.
      columns.sort( new ColumnOrderComparator() );
      rows.sort( new RowOrderComparator() );

      ColumnDescriptor previousColumn = null;
      int x = 0; // the column index
      for (Object o : columns) {
        RowDescriptor previousRow = null;
        ColumnDescriptor column = (ColumnDescriptor) o;
        int y = 0; // the row index
        // Each column starts where the previous one ends in computed coordinates, so only the
        // first keeps its original position. For example, columns at 0 with width 100 and at 120
        // with width 50 give cells at x 0 and x 100, which closes the gap.
        double colX = previousColumn != null ? previousColumn.getComputedPosition() + previousColumn.getComputedWidth()
                                             : column.getOriginalPosition();
        double colWidth = column.getOriginalWidth();

        for (Iterator rows1 = rows.iterator(); rows1.hasNext(); ) {
          RowDescriptor row = (RowDescriptor) rows1.next();

          if (!flagC)
            break;

          // Rows are chained the same way as columns. Because the rows are walked again for every
          // column, their computed positions are rewritten with the same values each time.
          double rowY = previousRow != null ? previousRow
              .getComputedPosition() + previousRow.getComputedHeight() : row.getOriginalPosition();
          double rowHeight = row.getOriginalHeight();

          PartitionCellId cellId = pg.createCellId( row, column );
          //noinspection SuspiciousNameCombination
          GraphPartition gp = getGraphPartition();
          // Each cell becomes one obstacle spanning its column and row, tagged so that
          // onCellFinalized can recognise it later.
          gp.createObstacle( new YRectangle( colX, rowY, colWidth, rowHeight ), new GridCellData( cellId, x, y ) );

          // These values must be stored before the next row reads them through previousRow.
          row.setComputedPosition( rowY );
          row.setComputedHeight( rowHeight );
          previousRow = row;
          y++;
        }

        column.setComputedPosition( colX );
        column.setComputedWidth( colWidth );
        previousColumn = column;
        x++;
        y = 0;

        if (!flagC) return;
      }
    }
  }

  public void onCellFinalized( final PartitionCell cell ) {
    boolean flagB = PathSearchExtension.b();
    // Only obstacles carrying GridCellData are used; if several do, the last one's values remain
    // in the cell.
    for (Obstacle obstacle : (List<Obstacle>) (List) getGraphPartition().getObstacles( cell )) {
      if (obstacle.getData() instanceof GridCellData) {
        GridCellData data = (GridCellData) obstacle.getData();
        cell.putData( PartitionCellKeys.PARTITION_GRID_CELL_ID_KEY, data.cellId );
        cell.putData( PartitionCellKeys.PARTITION_GRID_ROW_INDEX_KEY, data.rowIndex );
        cell.putData( PartitionCellKeys.PARTITION_GRID_COLUMN_INDEX_KEY, data.columnIndex );
      }
      if (flagB) break;
    }
  }

  /**
   * Clears exactly the three keys that onCellFinalized writes.
   */
  public void onCellUnlocked( PartitionCell cell ) {
    cell.removeData( PartitionCellKeys.PARTITION_GRID_CELL_ID_KEY );
    cell.removeData( PartitionCellKeys.PARTITION_GRID_ROW_INDEX_KEY );
    cell.removeData( PartitionCellKeys.PARTITION_GRID_COLUMN_INDEX_KEY );
  }


  private static class GridCellData {
    final int rowIndex;
    final int columnIndex;
    final PartitionCellId cellId;

    /**
     * x is the column index and y the row index, matching the counters in preparePartition.
     */
    GridCellData( PartitionCellId cellId, int x, int y ) {
      this.cellId = cellId;
      this.columnIndex = x;
      this.rowIndex = y;
    }
  }

  private static final class RowOrderComparator
      implements Comparator {

    public RowOrderComparator() {
    }

    /**
     * Orders rows by ascending original position; equal positions compare as 0.
     */
    public final int compare( Object r0, Object r1 ) {
      double y0 = ((RowDescriptor) r0).getOriginalPosition();
      double y1 = ((RowDescriptor) r1).getOriginalPosition();
      if (y0 < y1) {
        return -1;
      }
      if (y0 > y1) {
        return 1;
      }
      return 0;
    }
  }

  private static final class ColumnOrderComparator
      implements Comparator {

    public ColumnOrderComparator() {
    }

    /**
     * Orders columns by ascending original position, in the same way as rows.
     */
    public final int compare( Object c0, Object c1 ) {
      double x0 = ((ColumnDescriptor) c0).getOriginalPosition();
      double x1 = ((ColumnDescriptor) c1).getOriginalPosition();
      if (x0 < x1) {
        return -1;
      }
      if (x0 > x1) {
        return 1;
      }
      return 0;
    }
  }
}
