package y.I;

/**
 * A cursor over points.
 */
public interface T extends y.A.I {
  /** Returns the point at the current position. */
  O ę();
}
