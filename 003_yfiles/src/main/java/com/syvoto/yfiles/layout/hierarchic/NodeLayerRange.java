package com.syvoto.yfiles.layout.hierarchic;

import com.syvoto.yfiles.algorithms.Graph;
import com.syvoto.yfiles.algorithms.IDataProvider;
import com.syvoto.yfiles.algorithms.Node;
import com.syvoto.yfiles.layout.PartitionCellId;
import com.syvoto.yfiles.layout.PartitionGrid;

/**
 * The rows of the partition grid a node lies in: from the first to the last row of its
 * partition cell. A node without a cell may lie in any row.
 */
final class NodeLayerRange {

  private final int firstRow;
  private final int lastRow;

  private NodeLayerRange(int firstRow, int lastRow) {
    this.firstRow = firstRow;
    this.lastRow = lastRow;
  }

  /**
   * Returns the row range of the node, read from the partition grid and the cell ids of the graph.
   */
  static NodeLayerRange of(Node node, Graph graph) {
    PartitionGrid grid = PartitionGrid.getPartitionGrid(graph);
    // Without a grid there is one row, so the range is 0..0.
    int rowCount = grid != null ? grid.getRowsInternal().size() : 1;
    IDataProvider cellIds = graph.getDataProvider(PartitionGrid.PARTITION_CELL_ID_DPKEY);
    Object id = cellIds != null ? cellIds.get(node) : null;
    // No provider, no id, an id of another type, or an id with no cells all mean "any row".
    if (!(id instanceof PartitionCellId) || ((PartitionCellId) id).getCells().isEmpty()) {
      // Math.max keeps lastRow at 0 or above when the grid has no rows, giving 0..0.
      return new NodeLayerRange(0, Math.max(0, rowCount - 1));
    }
    // The cells are not empty here, so both sentinels are always replaced.
    int first = Integer.MAX_VALUE;
    int last = Integer.MIN_VALUE;
    for (PartitionCellId.Cell cell : ((PartitionCellId) id).getCells()) {
      // Only rows count, not columns. Cells in rows 2 and 4 give 2..4, including row 3 even
      // without a cell there.
      int row = cell.getRow().getIndex();
      first = Math.min(first, row);
      last = Math.max(last, row);
    }
    return new NodeLayerRange(first, last);
  }

  /** Returns the index of the first row of the node. */
  int getFirstRow() {
    return firstRow;
  }

  /** Returns the index of the last row of the node. */
  int getLastRow() {
    return lastRow;
  }

  /** Returns the index of the first row of the node; the same as {@link #getFirstRow()}. */
  int getMinLayer() {
    return firstRow;
  }

  /** Returns the index of the last row of the node; the same as {@link #getLastRow()}. */
  int getMaxLayer() {
    return lastRow;
  }
}
