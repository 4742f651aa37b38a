package com.syvoto.yfiles.graph.styles;

/**
 * The order in which a {@link TableNodeStyleRenderer} paints the rows and columns of a table.
 */
public enum TableRenderingOrder {
  /**
   * The columns are painted first, the rows on top of them.
   */
  COLUMNS_FIRST,

  /**
   * The rows are painted first, the columns on top of them.
   */
  ROWS_FIRST;
}
