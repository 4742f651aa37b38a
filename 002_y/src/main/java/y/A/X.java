package y.A;

/**
 * A cursor over edges.
 */
public interface X extends I {
  /** Returns the edge at the current position. */
  J ċ();

  /** Moves the cursor cyclically to the next edge: after the last edge it goes to the first one. */
  void Ċ();
}
