/*
 * Holds the layout data of one grid column: an index fixed at creation, a minimum width whose sign
 * is checked, insets, and the computed and original geometry that callers set and read. Columns
 * sort by original position, so sorting the columns of a grid gives their order before the layout.
 */
package y.G.B;

/**
 * A column of a {@link A_2} grid: its index, the minimum width and insets a layout must keep,
 * the position and width the layout computed, and the position and width it had before.
 */
public class B_2 implements Comparable {
  /**
   * Assigned by the grid from its column count and never changed, so it is unique within one grid.
   */
  private final int index;
  /**
   * All sizes and positions start at 0 until a setter changes them.
   */
  private double minimumWidth;
  private double leftInset;
  private double rightInset;
  private double computedPosition;
  private double computedWidth;
  private double originalPosition;
  private double originalWidth;
  /**
   * False by default, so every column may be moved unless it is marked.
   */
  private boolean indexFixed;

  B_2(int index) {
    this.index = index;
  }

  /** Returns the index of this column in its grid. */
  public int getIndex() {
    return index;
  }

  /** Returns the minimum width of the column. */
  public double getMinimumWidth() {
    return minimumWidth;
  }

  /** Sets the minimum width of the column; negative values are not allowed. */
  public void Ą(double width) {
    // Zero is accepted. Only a value below zero throws, and the previous width is kept in that
    // case.
    if (width < 0) {
      throw new IllegalArgumentException("Negative minimum width: " + width);
    }
    this.minimumWidth = width;
  }

  /** Returns the inset kept free to the left of the content of the column. */
  public double getLeftInset() {
    return leftInset;
  }

  /** Sets the inset kept free to the left of the content of the column. */
  public void setLeftInset(double inset) {
    this.leftInset = inset;
  }

  /** Returns the inset kept free to the right of the content of the column. */
  public double getRightInset() {
    return rightInset;
  }

  /** Sets the inset kept free to the right of the content of the column. */
  public void setRightInset(double inset) {
    this.rightInset = inset;
  }

  /** Returns the position the layout computed for the column. */
  public double getComputedPosition() {
    return computedPosition;
  }

  /** Sets the position computed for the column. */
  public void setComputedPosition(double position) {
    this.computedPosition = position;
  }

  /** Returns the width the layout computed for the column. */
  public double getComputedWidth() {
    return computedWidth;
  }

  /** Sets the width computed for the column. */
  public void setComputedWidth(double width) {
    this.computedWidth = width;
  }

  /** Returns the position of the column before the layout. */
  public double getOriginalPosition() {
    return originalPosition;
  }

  /** Sets the position of the column before the layout. */
  public void setOriginalPosition(double position) {
    this.originalPosition = position;
  }

  /** Returns the width of the column before the layout. */
  public double getOriginalWidth() {
    return originalWidth;
  }

  /** Sets the width of the column before the layout. */
  public void setOriginalWidth(double width) {
    this.originalWidth = width;
  }

  /** Returns whether the index of the column must not change when columns are reordered. */
  public boolean isIndexFixed() {
    return indexFixed;
  }

  /** Sets whether the index of the column must not change when columns are reordered. */
  public void setIndexFixed(boolean fixed) {
    this.indexFixed = fixed;
  }

  /** Orders columns by their original position, then by index. */
  public int compareTo(Object o) {
    // Comparing with anything but a column throws ClassCastException.
    B_2 other = (B_2) o;
    int result = Double.compare(originalPosition, other.originalPosition);
    // Ties in original position fall back to the index, so two columns of one grid never compare
    // equal; columns at 50 with indices 3 and 1 sort index 1 first.
    return result != 0 ? result : Integer.compare(index, other.index);
  }
}
