package com.syvoto.yfiles.layout;

/**
 * A row of a {@link PartitionGrid}: its index, the minimum height and insets a layout
 * must keep, and the position and height the layout computed.
 */
public class RowDescriptor implements Comparable<Object> {

  /**
   * Not final because assignIndex renumbers the row when the grid reorders it. This also changes
   * how compareTo breaks ties.
   */
  private int index;
  private final PartitionGrid grid;
  private double minimumHeight;
  private double topInset;
  private double bottomInset;
  private double computedPosition;
  private double computedHeight;
  private double originalPosition;
  private double originalHeight;
  private boolean indexFixed;
  /**
   * Defaults to 0 until set.
   */
  private double tightness;

  /**
   * Creates the row with the given index of the grid.
   */
  RowDescriptor(int index, PartitionGrid grid) {
    this.index = index;
    this.grid = grid;
  }

  /**
   * Returns the index of this row in its grid.
   */
  public int getIndex() {
    return index;
  }

  /**
   * Changes the index after the rows of the grid were reordered.
   */
  void assignIndex(int index) {
    this.index = index;
  }

  /**
   * Returns the grid this row belongs to.
   */
  public PartitionGrid getGrid() {
    return grid;
  }

  public double getMinimumHeight() {
    return minimumHeight;
  }

  public void setMinimumHeight(double value) {
    this.minimumHeight = value;
  }

  public double getTopInset() {
    return topInset;
  }

  public void setTopInset(double value) {
    this.topInset = value;
  }

  public double getBottomInset() {
    return bottomInset;
  }

  public void setBottomInset(double value) {
    this.bottomInset = value;
  }

  /**
   * The position of the row computed by the last layout.
   */
  public double getComputedPosition() {
    return computedPosition;
  }

  public void setComputedPosition(double value) {
    this.computedPosition = value;
  }

  /**
   * The height of the row computed by the last layout.
   */
  public double getComputedHeight() {
    return computedHeight;
  }

  public void setComputedHeight(double value) {
    this.computedHeight = value;
  }

  /**
   * The position of the row before the layout; free rows are ordered by it.
   */
  public double getOriginalPosition() {
    return originalPosition;
  }

  public void setOriginalPosition(double value) {
    this.originalPosition = value;
  }

  public double getOriginalHeight() {
    return originalHeight;
  }

  public void setOriginalHeight(double value) {
    this.originalHeight = value;
  }

  /**
   * Whether the index of the row is kept when the layout orders the rows.
   */
  public boolean isIndexFixed() {
    return indexFixed;
  }

  public void setIndexFixed(boolean value) {
    this.indexFixed = value;
  }

  /**
   * How strongly the layout shrinks the row to its minimum height (0 to 1).
   */
  public double getTightness() {
    return tightness;
  }

  public void setTightness(double value) {
    // Both bounds are accepted: 0 and 1 are valid.
    if (value < 0 || value > 1) {
      throw new IllegalArgumentException("Tightness must lie between 0 and 1: " + value);
    }
    this.tightness = value;
  }

  /**
   * Orders rows by their original position, then by index.
   */
  public int compareTo(Object o) {
    // Throws a ClassCastException for anything but a RowDescriptor, even though the type allows
    // any Object.
    RowDescriptor other = (RowDescriptor) o;
    // Double.compare gives a total order (-0.0 before 0.0). Equal positions fall back to the
    // index, so distinct rows of one grid never compare as 0.
    int result = Double.compare(originalPosition, other.originalPosition);
    return result != 0 ? result : Integer.compare(index, other.index);
  }
}
