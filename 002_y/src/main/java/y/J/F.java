package y.J;

/**
 * Supplies the size limits of a node realizer ({@link LA#getSizeConstraintProvider()}). Either
 * limit may be <code>null</code>, which means there is none.
 */
public interface F {
  /** Returns the smallest size the node may get, or <code>null</code>. */
  y.I.K getMinimumSize();

  /** Returns the largest size the node may get, or <code>null</code>. */
  y.I.K getMaximumSize();
}
