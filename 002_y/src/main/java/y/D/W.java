package y.D;

/**
 * The root of an option table: a composite editor whose elements are the rows of the table, group
 * rows ({@link GroupItem}) and item rows ({@link F}). Its listeners hear of the changes of all rows.
 */
interface W extends hA, CB {
  /**
   * Called when a row of the table has changed, before the row is repainted: the root brings the
   * rows that depend on others up to date.
   */
  void Ż();
}
