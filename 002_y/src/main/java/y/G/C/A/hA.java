package y.G.C.A;

/**
 * Gives the object the level of a cell is stored under during a path search (see
 * {@link PathState#getLevel(e)}).
 */
interface hA {
  /**
   * Returns the object that stands for the given cell.
   */
  Object ā(e cell);
}
