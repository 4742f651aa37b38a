/*
 * Holds the layout data of one grid row, the vertical counterpart of the column class: an index
 * fixed at creation, a minimum height whose sign is checked, insets, and the computed and original
 * position and height. Rows sort by original position and then by index.
 */
package y.G.B;

/**
 * A row of a {@link A_2} grid: its index, the minimum height and insets a layout must keep, the
 * position and height the layout computed, and the position and height it had before.
 */
public class D_2 implements Comparable {
  /**
   * Set by the grid from its row count when the row is appended; it is final and unique within one
   * grid.
   */
  private final int index;
  /**
   * The sizes and positions are 0 and the flag is false until a setter changes them.
   */
  private double minimumHeight;
  private double topInset;
  private double bottomInset;
  private double computedPosition;
  private double computedHeight;
  private double originalPosition;
  private double originalHeight;
  private boolean indexFixed;

  D_2(int index) {
    this.index = index;
  }

  /** Returns the index of this row in its grid. */
  public int getIndex() {
    return index;
  }

  /** Returns the minimum height of the row. */
  public double getMinimumHeight() {
    return minimumHeight;
  }

  /** Sets the minimum height of the row; negative values are not allowed. */
  public void ā(double height) {
    // Only a negative height throws, and the stored minimum is then unchanged; zero is allowed.
    if (height < 0) {
      throw new IllegalArgumentException("Negative minimum height: " + height);
    }
    this.minimumHeight = height;
  }

  /** Returns the inset kept free above the content of the row. */
  public double getTopInset() {
    return topInset;
  }

  /** Sets the inset kept free above the content of the row. */
  public void setTopInset(double inset) {
    this.topInset = inset;
  }

  /** Returns the inset kept free below the content of the row. */
  public double getBottomInset() {
    return bottomInset;
  }

  /** Sets the inset kept free below the content of the row. */
  public void setBottomInset(double inset) {
    this.bottomInset = inset;
  }

  /** Returns the position the layout computed for the row. */
  public double getComputedPosition() {
    return computedPosition;
  }

  /** Sets the position computed for the row. */
  public void setComputedPosition(double position) {
    this.computedPosition = position;
  }

  /** Returns the height the layout computed for the row. */
  public double getComputedHeight() {
    return computedHeight;
  }

  /** Sets the height computed for the row. */
  public void setComputedHeight(double height) {
    this.computedHeight = height;
  }

  /** Returns the position of the row before the layout. */
  public double getOriginalPosition() {
    return originalPosition;
  }

  /** Sets the position of the row before the layout. */
  public void setOriginalPosition(double position) {
    this.originalPosition = position;
  }

  /** Returns the height of the row before the layout. */
  public double getOriginalHeight() {
    return originalHeight;
  }

  /** Sets the height of the row before the layout. */
  public void setOriginalHeight(double height) {
    this.originalHeight = height;
  }

  /** Returns whether the index of the row must not change when rows are reordered. */
  public boolean isIndexFixed() {
    return indexFixed;
  }

  /** Sets whether the index of the row must not change when rows are reordered. */
  public void setIndexFixed(boolean fixed) {
    this.indexFixed = fixed;
  }

  /** Orders rows by their original position, then by index. */
  public int compareTo(Object o) {
    // An argument of another type throws ClassCastException.
    D_2 other = (D_2) o;
    // Double.compare orders positions totally and puts NaN after every number. Example: rows at
    // 10.0 and 10.0 with indices 2 and 4 compare by index, so row 2 comes first.
    int result = Double.compare(originalPosition, other.originalPosition);
    return result != 0 ? result : Integer.compare(index, other.index);
  }
}
