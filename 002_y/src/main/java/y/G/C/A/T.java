package y.G.C.A;

/**
 * Keys under which data is stored at the cells of a partition.
 */
public final class T {
  private T() {
  }

  /**
   * Key for the label intersection data of a cell: the list of labels the cell lies in.
   */
  public static final Object Ă = "y.G.C.A.T.NODE_LABEL_LAYOUTS_KEY";

  /**
   * Key for the crossing cost factors of the labels a cell lies in.
   */
  public static final Object ą = "y.G.C.A.T.LABEL_CROSSING_COST_FACTORS_KEY";

  /**
   * Key for the partition grid cell of an edge.
   */
  public static final Object ă = "y.G.C.A.T.PARTITION_GRID_CELL_ID_KEY";

  /**
   * Key for the column index of the partition grid cell of an edge.
   */
  public static final Object Ć = "y.G.C.A.T.PARTITION_GRID_COLUMN_INDEX_KEY";

  /**
   * Key for the row index of the partition grid cell of an edge.
   */
  public static final Object Ą = "y.G.C.A.T.PARTITION_GRID_ROW_INDEX_KEY";
}
