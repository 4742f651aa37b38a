package y.I;

/**
 * A cursor over the segments of a path.
 */
public interface G extends y.A.I {
  /** Returns the segment at the current position. */
  I Ę();
}
