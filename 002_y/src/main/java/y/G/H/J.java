package y.G.H;

/**
 * Tells which edge follows a given edge in its face; it replaces the rule of the embedding (the
 * cyclic successor of the reverse edge) when faces are traced.
 */
public interface J {
  /** Returns the edge that follows the given edge in its face. */
  y.A.J ā(y.A.J edge);
}
