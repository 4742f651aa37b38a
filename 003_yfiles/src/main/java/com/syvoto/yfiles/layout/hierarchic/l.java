package com.syvoto.yfiles.layout.hierarchic;

import com.syvoto.yfiles.algorithms.IDataProvider;
import com.syvoto.yfiles.algorithms.Node;
import com.syvoto.yfiles.layout.LayoutGraph;
import com.syvoto.yfiles.layout.PartitionCellId;
import com.syvoto.yfiles.layout.PartitionGrid;

/**
 * The partition rows a node may lie in: the first and the last row of its partition cell (a cell
 * can span several rows). A node without a cell may lie in every row; without a partition grid of
 * more than one row there is only row 0.
 */
final class l {

  private final int first;
  private final int last;

  private l(int first, int last) {
    this.first = first;
    this.last = last;
  }

  /**
   * Returns the rows the given node of the graph may lie in.
   */
  static l b(Node node, LayoutGraph graph) {
    final PartitionGrid grid = PartitionGrid.getPartitionGrid(graph);
    // Without a grid the row count is 0, which is treated like a single row.
    final int rowCount = grid != null ? grid.getRowsInternal().size() : 0;
    if (rowCount <= 1) {
      return new l(0, 0);
    }
    final IDataProvider cellIds = graph.getDataProvider(PartitionGrid.PARTITION_CELL_ID_DPKEY);
    final PartitionCellId id = cellIds != null ? (PartitionCellId) cellIds.get(node) : null;
    if (id == null) {
      // A node without a cell id may lie in any row.
      return new l(0, rowCount - 1);
    }
    // Start values, so that any row index found replaces them.
    int first = Integer.MAX_VALUE;
    int last = -1;
    for (PartitionCellId.Cell cell : id.getCells()) {
      // Cells without a row do not narrow the range.
      if (cell.getRow() != null) {
        first = Math.min(first, cell.getRow().getIndex());
        last = Math.max(last, cell.getRow().getIndex());
      }
    }
    // Example: cells in rows 2 and 4 give first 2 and last 4. If no cell has a row, every row is
    // allowed.
    return last < 0 ? new l(0, rowCount - 1) : new l(first, last);
  }

  /** Returns the last row. */
  int b() {
    return last;
  }

  /** Returns the first row. */
  int c() {
    return first;
  }
}
