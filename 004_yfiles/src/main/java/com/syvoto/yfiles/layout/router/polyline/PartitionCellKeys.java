package com.syvoto.yfiles.layout.router.polyline;

/**
 * Keys of the data that the extensions of the path search store in the {@link PartitionCell}s
 * (with {@link PartitionCell#putData(Object, Object)}).
 */
public final class PartitionCellKeys {
  /**
   * Only holds constants. Each key is a string starting with the class name. Keys are compared as
   * strings, so data stored under an equal string from elsewhere would share the entry. Values are
   * lists except for the partition grid id, row and column keys.
   */
  private PartitionCellKeys() {
  }

  /** The nodes that cover the cell (a list). */
  public static final Object NODES_KEY = "PartitionCellKeys.NODES_KEY";

  /** The nodes whose node-to-edge distance area covers the cell (a list). */
  public static final Object NODES_IN_NODE_TO_EDGE_DISTANCE_KEY = "PartitionCellKeys.NODES_IN_NODE_TO_EDGE_DISTANCE_KEY";

  /** The layouts of the node labels that cover the cell (a list). */
  public static final Object NODE_LABEL_LAYOUTS_KEY = "PartitionCellKeys.NODE_LABEL_LAYOUTS_KEY";

  /** The crossing cost factors of the node labels that cover the cell (a list). */
  public static final Object NODE_LABEL_CROSSING_COST_FACTORS_KEY = "PartitionCellKeys.NODE_LABEL_CROSSING_COST_FACTORS_KEY";

  /** The crossing cost factors of the edge labels that cover the cell (a list). */
  public static final Object EDGE_LABEL_CROSSING_COST_FACTORS_KEY = "PartitionCellKeys.EDGE_LABEL_CROSSING_COST_FACTORS_KEY";

  /** The id of the partition grid cell the cell lies in. */
  public static final Object PARTITION_GRID_CELL_ID_KEY = "PartitionCellKeys.PARTITION_GRID_CELL_ID_KEY";

  /** The index of the partition grid row the cell lies in. */
  public static final Object PARTITION_GRID_ROW_INDEX_KEY = "PartitionCellKeys.PARTITION_GRID_ROW_INDEX_KEY";

  /** The index of the partition grid column the cell lies in. */
  public static final Object PARTITION_GRID_COLUMN_INDEX_KEY = "PartitionCellKeys.PARTITION_GRID_COLUMN_INDEX_KEY";
}
