package y.G.H;

import y.A.I;

/**
 * A cursor over faces.
 */
public interface Z extends I {
  /** Returns the face at the current position. */
  P ĕ();
}
