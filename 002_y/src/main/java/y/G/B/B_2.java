package y.G.B;

/**
 * A column of a {@link A_2} grid: its index, the minimum width and insets a layout must keep,
 * the position and width the layout computed, and the position and width it had before.
 */
public class B_2 implements Comparable {
  /**
   * Fixed when the grid appends the column; compareTo uses it to break ties.
   */
  private final int index;
  private double minimumWidth;
  private double leftInset;
  private double rightInset;
  private double computedPosition;
  private double computedWidth;
  private double originalPosition;
  private double originalWidth;
  private boolean indexFixed;

  /**
   * Columns come from A_2.Ă(), which passes the current column count as the index.
   */
  B_2(int index) {
    this.index = index;
  }

  /** Returns the index of this column in its grid. */
  public int ā() {
    return index;
  }

  /** Returns the minimum width of the column. */
  public double Ċ() {
    return minimumWidth;
  }

  /** Sets the minimum width of the column; negative values are not allowed. */
  public void Ą(double width) {
    // Only the minimum width is checked; the insets and the computed and original values take any
    // number.
    if (width < 0) {
      throw new IllegalArgumentException("Negative minimum width: " + width);
    }
    this.minimumWidth = width;
  }

  /** Returns the inset kept free to the left of the content of the column. */
  public double ĉ() {
    return leftInset;
  }

  /** Sets the inset kept free to the left of the content of the column. */
  public void ā(double inset) {
    this.leftInset = inset;
  }

  /** Returns the inset kept free to the right of the content of the column. */
  public double Ć() {
    return rightInset;
  }

  /** Sets the inset kept free to the right of the content of the column. */
  public void ą(double inset) {
    this.rightInset = inset;
  }

  /** Returns the position the layout computed for the column. */
  public double ă() {
    return computedPosition;
  }

  /** Sets the position computed for the column. */
  public void ć(double position) {
    this.computedPosition = position;
  }

  /** Returns the width the layout computed for the column. */
  public double Ĉ() {
    return computedWidth;
  }

  /** Sets the width computed for the column. */
  public void Ĉ(double width) {
    this.computedWidth = width;
  }

  /** Returns the position of the column before the layout. */
  public double Ą() {
    return originalPosition;
  }

  /** Sets the position of the column before the layout. */
  public void Ć(double position) {
    this.originalPosition = position;
  }

  /** Returns the width of the column before the layout. */
  public double ą() {
    return originalWidth;
  }

  /** Sets the width of the column before the layout. */
  public void Ă(double width) {
    this.originalWidth = width;
  }

  /** Returns whether the index of the column must not change when columns are reordered. */
  public boolean Ă() {
    return indexFixed;
  }

  /** Sets whether the index of the column must not change when columns are reordered. */
  public void ā(boolean fixed) {
    this.indexFixed = fixed;
  }

  /** Orders columns by their original position, then by index. */
  public int compareTo(Object o) {
    // Any other type throws ClassCastException here.
    B_2 other = (B_2) o;
    // Ties on original position fall back to the index, so columns at 10.0 with indices 3 and 1
    // sort as 1 then 3, and two columns of one grid never compare equal.
    int result = Double.compare(originalPosition, other.originalPosition);
    return result != 0 ? result : Integer.compare(index, other.index);
  }
}
