package com.syvoto.yfiles.layout;

/**
 * A column of a {@link PartitionGrid}: its index, the minimum width and insets a layout
 * must keep, and the position and width the layout computed.
 */
public class ColumnDescriptor implements Comparable<Object> {

  private int index;
  /**
   * Final, so a column never moves to another grid; only its index changes.
   */
  private final PartitionGrid grid;
  private double minimumWidth;
  private double leftInset;
  private double rightInset;
  private double computedPosition;
  private double computedWidth;
  private double originalPosition;
  private double originalWidth;
  private boolean indexFixed;
  /**
   * Sizes, positions and tightness all start at 0 until set.
   */
  private double tightness;

  /**
   * Creates the column with the given index of the grid.
   */
  ColumnDescriptor(int index, PartitionGrid grid) {
    this.index = index;
    this.grid = grid;
  }

  /**
   * Returns the index of this column in its grid.
   */
  public int getIndex() {
    return index;
  }

  /**
   * Changes the index after the columns of the grid were reordered.
   */
  void assignIndex(int index) {
    // compareTo reads the index, so reassigning it while columns sit in a sorted collection
    // silently changes their order.
    this.index = index;
  }

  /**
   * Returns the grid this column belongs to.
   */
  public PartitionGrid getGrid() {
    return grid;
  }

  public double getMinimumWidth() {
    return minimumWidth;
  }

  public void setMinimumWidth(double value) {
    this.minimumWidth = value;
  }

  public double getLeftInset() {
    return leftInset;
  }

  public void setLeftInset(double value) {
    this.leftInset = value;
  }

  public double getRightInset() {
    return rightInset;
  }

  public void setRightInset(double value) {
    this.rightInset = value;
  }

  /**
   * The position of the column computed by the last layout.
   */
  public double getComputedPosition() {
    return computedPosition;
  }

  public void setComputedPosition(double value) {
    this.computedPosition = value;
  }

  /**
   * The width of the column computed by the last layout.
   */
  public double getComputedWidth() {
    return computedWidth;
  }

  public void setComputedWidth(double value) {
    this.computedWidth = value;
  }

  /**
   * The position of the column before the layout; free columns are ordered by it.
   */
  public double getOriginalPosition() {
    return originalPosition;
  }

  public void setOriginalPosition(double value) {
    this.originalPosition = value;
  }

  public double getOriginalWidth() {
    return originalWidth;
  }

  public void setOriginalWidth(double value) {
    this.originalWidth = value;
  }

  /**
   * Whether the index of the column is kept when the layout orders the columns.
   */
  public boolean isIndexFixed() {
    return indexFixed;
  }

  public void setIndexFixed(boolean value) {
    this.indexFixed = value;
  }

  /**
   * How strongly the layout shrinks the column to its minimum width (0 to 1).
   */
  public double getTightness() {
    return tightness;
  }

  public void setTightness(double value) {
    // Rejects values outside [0, 1]; NaN passes both comparisons and is stored.
    if (value < 0 || value > 1) {
      throw new IllegalArgumentException("Tightness must lie between 0 and 1: " + value);
    }
    this.tightness = value;
  }

  /**
   * Orders columns by their original position, then by index.
   */
  public int compareTo(Object o) {
    // Anything but a ColumnDescriptor fails with ClassCastException, and null with
    // NullPointerException.
    ColumnDescriptor other = (ColumnDescriptor) o;
    // Double.compare gives a total order: -0.0 sorts before 0.0, and NaN after every number.
    int result = Double.compare(originalPosition, other.originalPosition);
    // Ties fall back to the index, so two columns at position 0.0 with indices 3 and 1 sort as 1,
    // then 3.
    return result != 0 ? result : Integer.compare(index, other.index);
  }
}
