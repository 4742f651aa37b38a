package y.J;

/**
 * A cursor over bends.
 */
public interface KA extends y.A.I {
  /** Returns the bend at the current position. */
  QB Č();
}
