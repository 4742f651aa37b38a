package y.A;

/**
 * A cursor over nodes.
 */
public interface F extends I {
  /** Returns the node at the current position. */
  V ĉ();
}
