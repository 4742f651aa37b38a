package y.G.R.A;

/**
 * An element of a constraint layout ({@link A_2}): a box that the layout may move to keep the
 * distances between the elements.
 */
public interface C_2 {
  /** Returns the current box of the element; null counts as an empty box at the origin. */
  y.I.M ā();

  /** Moves the element to the given box. */
  void ā(y.I.M box);

  /** Returns whether the element keeps its place. */
  boolean ď();

  /**
   * Returns the weight of the element: of two movable elements whose distance is too small, the
   * one with the smaller weight is moved.
   */
  double ć();
}
